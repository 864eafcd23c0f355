package app.ads.base;

import com.mopub.common.SdkInitializationListener;
import com.torrirel.download.free.ebooks.reader.activities.LaunchActivity;

/**
 * The activity argument is not kept, and finishing initialization triggers nothing.
 */
public class LaunchSdkListener implements SdkInitializationListener {

    public LaunchSdkListener(LaunchActivity activity)
    {
    }

    @Override
    public void onInitializationFinished() {
        // nothing to do once the SDK is initialized
    }
}
