package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that ignores every broadcast it gets.
 */
public class NoOpReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent){}
}
