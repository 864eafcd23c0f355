/*
 * Runs the splash screen. On API 26+ it registers two notification channels. It then starts an
 * asynchronous Retrofit request whose callback copies remote settings into SharedPreferences,
 * marks the application as launched and schedules the daily alarm unless it is switched off.
 * Unless the user is ad free, it starts either AdMob or the Audience Network and MoPub SDKs, then
 * sets a 1.5 second Timer running a LaunchTimerTask. Retrofit delivers the callback on the main
 * thread, which is busy with onCreate, so the "use_admob" flag read during onCreate is always the
 * value saved by an earlier launch, or false on the first.
 */
package com.torrirel.download.free.ebooks.reader.activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import app.ads.base.LaunchSdkListener;
import app.ads.base.LaunchTimerTask;
import app.db.AppConfig;
import app.db.AppUtils;
import app.download.util.SortPreferences;
import app.network.BackendClient;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.torrirel.download.free.ebooks.reader.TorrirelApplication;
import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.gson.Settings;
import com.torrirel.download.free.ebooks.reader.web.BackendService;

import androidx.fragment.app.FragmentActivity;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import java.util.Timer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Launch activity. It shows the splash screen, fetches the remote settings,
 * schedules the reminder alarm when it is enabled, initialises the ad SDKs
 * and then opens the home activity.
 */
public class LaunchActivity extends FragmentActivity {
    /**
     * Kept so that onBackPressed can cancel the pending splash task.
     */
    public Timer splashTimer;

    /**
     * A static route to openHome for classes that hold a reference to the activity.
     */
    public static void goToHome(LaunchActivity activity) {
        activity.openHome();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Cancelling stops the scheduled LaunchTimerTask from running after the user has backed
        // out.
        if (splashTimer != null) {
            splashTimer.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            if (notificationManager != null) {
                // Default notification channel
                NotificationChannel channel = new NotificationChannel(
                        getString(R.string.channel_id_default_notification),
                        getString(R.string.channel_id_default_notification),
                        NotificationManager.IMPORTANCE_DEFAULT);
                // The channel id string is also used as the user-visible name. Creating a channel
                // that already exists with the same id does not make a second one.
                notificationManager.createNotificationChannel(channel);

                // Audio player channel
                NotificationChannel mediaChannel = new NotificationChannel(
                        getString(R.string.channel_id_audio_player),
                        getString(R.string.channel_id_audio_player),
                        NotificationManager.IMPORTANCE_HIGH);

                // The audio player channel uses high importance, while the default channel uses
                // default importance.
                notificationManager.createNotificationChannel(mediaChannel);
            }
        }

        // fetchSettings only enqueues the request and returns before any response arrives.
        fetchSettings();

        final TorrirelApplication app = (TorrirelApplication) getApplication();
        app.appLaunched = true;

        SharedPreferences alarmPrefs = getSharedPreferences("alarm_prefs", Context.MODE_PRIVATE);
        // The default is true, so the daily alarm is scheduled on the first launch before the user
        // has set anything.
        final boolean alarmOn = alarmPrefs.getBoolean("alarm_setting", true);

        if (alarmOn) {
            AppUtils.scheduleDailyAlarm(this);
        }

        SharedPreferences prefs = getSharedPreferences("app_prefs",
                Context.MODE_PRIVATE);
        // This is the value stored from a previous settings response. The response for this launch
        // lands only after onCreate returns.
        final boolean useAdmob = prefs.getBoolean("use_admob", false);
        final boolean hasNoAds = SortPreferences.isAdFree(this);

        // Ad-free users get no ad SDK set up at all. Otherwise AdMob and the Facebook/MoPub pair
        // exclude each other.
        if (!hasNoAds) {
            if (useAdmob) {
                MobileAds.initialize(this,
                        getString(R.string.property_admob_app_id));
            } else {
                AudienceNetworkAds.initialize(this);
                SdkConfiguration configuration = new SdkConfiguration.Builder(getString(
                        R.string.property_mopub_banner_ad_home_activity)).build();
                MoPub.initializeSdk(this, configuration, new LaunchSdkListener(this));
            }
        }

        splashTimer = new Timer();
        // java.util.Timer runs the task on its own background thread after 1500 ms.
        splashTimer.schedule(new LaunchTimerTask(this), 1500L);
    }

    public void fetchSettings() {
        final Context context = getApplicationContext();
        // ApiConfig is added as an OkHttp interceptor, so it sees every request this client makes.
        final BackendClient.ApiConfig apiConfig = new BackendClient.ApiConfig(getApplicationContext(), true, false);
        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // The HTTP response cache is 1024 * 1024 * 2 = 2,097,152 bytes in the app's cache
        // directory.
        final Cache cache = new Cache(context.getCacheDir(), 1024 * 1024 * 2);
        clientBuilder.addInterceptor(apiConfig);
        clientBuilder.cache(cache);
        final OkHttpClient okHttpClient = clientBuilder.build();
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.BACKEND_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        final BackendService service = retrofit.create(BackendService.class);
        final Callback<Settings> callback = new LaunchSettingsCallback(getApplicationContext());
        // enqueue returns at once. The result reaches LaunchSettingsCallback later.
        service.getSettings().enqueue(callback);
    }

    public final void openHome() {
        final Intent homeIntent = new Intent(this, HomeActivity.class);
        startActivity(homeIntent);
        // Finishing removes the splash screen from the back stack, so Back from the home screen
        // does not return here.
        finish();
    }

    public static class LaunchSettingsCallback implements Callback<Settings> {
        /**
         * This is given the application context, so the pending request does not hold on to the
         * activity.
         */
        public Context context;

        public LaunchSettingsCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onResponse(Call<Settings> call,
                               Response<Settings> response) {

            // Only 2xx responses are stored. After a failure or an error status, the values saved
            // earlier stay in place.
            if (response.isSuccessful()) {
                final Settings settings = response.body();
                // Each setting goes through its own editor and apply. Five go to "app_prefs" and
                // the Android version goes to "pushPrefs".
                context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("use_audio_books", settings.isUseAudioBooks())
                        .apply();

                context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("use_admob", settings.isUseAdmob())
                        .apply();

                context.getSharedPreferences("pushPrefs", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("current_version", settings.getAndroidVersion())
                        .apply();

                context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("force_update", settings.isForceUpdate())
                        .apply();

                context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putString("whats_new", settings.getWhatsNew())
                        .apply();

                context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("use_admob_native_ads", settings.isUseAdmobNativeAds())
                        .apply();
            }
        }

        @Override
        public void onFailure(Call<Settings> call, Throwable t) {}
    }
}
