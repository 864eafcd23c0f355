/*
 * Base for fragments that load book lists over Retrofit and share one callback type for the
 * result. A subclass stores its BackendClient in client and then enqueues a call with a
 * ResponseCallback. The callback marks the request complete on that client. Then, only if the
 * fragment is still added and has a view, it calls hideLoading followed by either onDataLoaded
 * with the response body or showError with a try-again label.
 */
package app.audio.details;

import androidx.fragment.app.Fragment;

import com.torrirel.download.free.ebooks.reader.R;

import app.db.AppUtils;
import app.network.BackendClient;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseBooksFragment extends Fragment {
    public BackendClient client;

    public abstract void onDataLoaded(Object data);

    public abstract void showError(String title, String callToAction);

    public abstract void hideLoading();

    public static class ResponseCallback<T> implements Callback {
        /**
         * Held weakly so a pending request does not keep a closed fragment alive. Once the
         * fragment is collected, both callbacks do nothing.
         */
        public WeakReference<BaseBooksFragment> fragment;

        public ResponseCallback(BaseBooksFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            BaseBooksFragment f = fragment.get();
            if (f == null) return;

            // Runs before the added and view checks, so the client is told the request finished
            // even when the result is dropped.
            f.client.requestCompleted();

            if (!f.isAdded() || f.getView() == null) {
                return;
            }

            f.showError(t.getMessage(), f.getString(R.string.action_try_again));
            f.hideLoading();
        }

        @Override
        public void onResponse(Call call, Response response) {
            BaseBooksFragment f = fragment.get();
            if (f == null) return;
            f.client.requestCompleted();
            if (!f.isAdded() || f.getView() == null) {
                return;
            }

            f.hideLoading();

            if (response.isSuccessful()) {
                f.onDataLoaded(response.body());
            } else {
                f.showError(AppUtils.getErrorMessage(response), f.getString(R.string.action_try_again));
            }
        }
    }
}
