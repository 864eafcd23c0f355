package com.torrirel.download.free.ebooks.reader.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.db.AppUtils;

/**
 * Sets the daily reminder again after a reboot. ReminderActivity enables this receiver only while
 * the reminder is on.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            AppUtils.scheduleDailyAlarm(context);
        }
    }
}
