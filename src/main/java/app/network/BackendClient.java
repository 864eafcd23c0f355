package app.network;

import android.content.Context;

import com.torrirel.download.free.ebooks.reader.web.BackendService;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The backend API over OkHttp, with a 2 MiB response cache in the app cache directory.
 */
public class BackendClient {

    public final BackendService service;

    private final OkHttpClient httpClient;

    public BackendClient(String baseUrl, Context context, ApiConfig apiConfig) {
        httpClient = new OkHttpClient.Builder()
                .addInterceptor(apiConfig)
                .cache(new Cache(context.getCacheDir(), 1024 * 1024 * 2))
                .build();
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(BackendService.class);
    }

    /**
     * A request has ended: its idle connections are let go.
     */
    public void requestCompleted() {
        httpClient.connectionPool().evictAll();
    }

    /**
     * Cancels every request of this client that is still queued or running.
     */
    public void cancel() {
        httpClient.dispatcher().cancelAll();
        requestCompleted();
    }

    /**
     * Interceptor for every backend request: sends the app's language when sendLanguage is set,
     * and skips the response cache when useCache is not.
     */
    public static class ApiConfig implements Interceptor {
        private final boolean sendLanguage;
        private final boolean useCache;

        public ApiConfig(Context context, boolean sendLanguage, boolean useCache) {
            this.sendLanguage = sendLanguage;
            this.useCache = useCache;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder request = chain.request().newBuilder();
            if (sendLanguage) {
                request.header("Accept-Language", Locale.getDefault().getLanguage());
            }
            if (!useCache) {
                request.cacheControl(CacheControl.FORCE_NETWORK);
            }
            return chain.proceed(request.build());
        }
    }
}
