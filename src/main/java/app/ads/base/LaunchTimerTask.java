/*
 * Timer task that, when its Timer runs it, sends the activity given at construction home through
 * LaunchActivity.goToHome.
 */
package app.ads.base;

import com.torrirel.download.free.ebooks.reader.activities.LaunchActivity;

import java.util.TimerTask;

public class LaunchTimerTask extends TimerTask {

    public final LaunchActivity activity;

    public LaunchTimerTask(LaunchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run() {
        LaunchActivity.goToHome(this.activity);
    }
}
