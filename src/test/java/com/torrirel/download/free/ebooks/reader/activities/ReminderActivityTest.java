/*
 * Checks what the reminder code leaves behind: the alarm_prefs values, the alarm in the shadow
 * alarm manager, the enabled state of the boot receiver and the notification posted under id
 * 123456789. Settings change through taps on the reminder screen and its dialogs, while both
 * receivers are called directly through onReceive. Repeat days are stored as seven 0/1 flags,
 * Monday first.
 */
package com.torrirel.download.free.ebooks.reader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.db.AppUtils;

import com.ebooks.reader.data.db.SavedBook;
import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.receivers.AlarmReceiver;
import com.torrirel.download.free.ebooks.reader.receivers.BootReceiver;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The daily reminder: its settings, the alarm, the boot receiver and the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new test instance is made for each test, so these fields always read the application of
     * the current test.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("alarm_prefs", Context.MODE_PRIVATE);
    /**
     * The shadow keeps posted notifications, which is how remind gets one back by id.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Returns one of the PackageManager COMPONENT_ENABLED_STATE values for the boot receiver.
     */
    private int bootReceiverState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootReceiver.class));
    }

    @Test
    public void reminderSettingsAreStored() {
        ReminderActivity reminder = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) reminder.getSystemService(Context.ALARM_SERVICE));
        // The switch starts checked because the reminder is on by default.
        assertTrue(reminder.notificationSwitch.isChecked());

        // Off: alarm cancelled, boot receiver disabled
        reminder.findViewById(R.id.container_reminder_switch).performClick();
        assertFalse(prefs.getBoolean("alarm_setting", true));
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());

        // A new time is stored, and the reminder stays off
        reminder.findViewById(R.id.text_reminder_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ReminderActivity.TimePickerFragment picker = (ReminderActivity.TimePickerFragment)
                reminder.getSupportFragmentManager().findFragmentByTag("reminder_time_picker");
        // 7:05 is set on the picker directly without its dialog, and the screen shows it in
        // 12-hour form as 07:05 AM.
        picker.onTimeSet(null, 7, 5);
        assertEquals(7, prefs.getInt("alarm_hour", 0));
        assertEquals(5, prefs.getInt("alarm_min", 0));
        assertEquals("07:05 AM", reminder.timeText.getText().toString());
        assertNull(alarms.getNextScheduledAlarm());

        // On: alarm set at the stored time, boot receiver enabled
        reminder.findViewById(R.id.container_reminder_switch).performClick();
        assertTrue(prefs.getBoolean("alarm_setting", false));
        // The alarm fires at 7:05 local time and repeats once per day.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());

        // Repeat days: Monday ticked besides the default Sunday
        reminder.findViewById(R.id.container_repeat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) reminder.getSupportFragmentManager()
                .findFragmentByTag("repeat_dialog")).getDialog();
        // Item 0 is Monday. With Sunday already ticked, "1000001" means Monday and Sunday, in
        // order from Monday to Sunday.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1000001", prefs.getString("repeat_days", null));
        assertEquals("Mon , Sun", reminder.repeatDaysText.getText().toString().trim());

        // Tuesday ticked, then cancelled: the days stay as stored
        reminder.findViewById(R.id.container_repeat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) ((DialogFragment) reminder.getSupportFragmentManager()
                .findFragmentByTag("repeat_dialog")).getDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // repeatDays is static, and the cancelled dialog left index 1 (Tuesday) false.
        assertFalse(ReminderActivity.repeatDays[1]);
    }

    @Test
    public void bootReceiverSetsTheAlarmAgain() {
        // As installed, the receiver takes the boot broadcast: the reminder is on by default.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        // BootReceiver must be the first receiver matched for the boot broadcast, which shows it
        // is enabled as installed.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(boot, 0);
        assertEquals(BootReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new BootReceiver().onReceive(app, boot);
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    /** The repeat-day flags (Monday first) with only today's flag set, or every flag but today's. */
    private static String todayOnly(boolean today) {
        // Calendar numbers Sunday 1 and Monday 2, while the flags start at Monday. So Monday maps
        // to 0 and Sunday to 6; on a Wednesday (4) the index is 2, giving "0010000" for true and
        // "1101111" for false.
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int index = dayOfWeek == Calendar.SUNDAY ? 6 : dayOfWeek - 2;
        StringBuilder flags = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            flags.append((i == index) == today ? '1' : '0');
        }
        return flags.toString();
    }

    /**
     * Fires the alarm receiver directly and returns the notification it posted under that id, or
     * null when it posted none.
     */
    private Notification remind() {
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        return notifications.getNotification(123456789);
    }

    @Test
    public void notificationOnlyOnAnAllowedDay() {
        // When every day but today is allowed, no notification is posted.
        prefs.edit().putString("repeat_days", todayOnly(false)).commit();
        assertNull(remind());

        prefs.edit().putString("repeat_days", todayOnly(true)).commit();
        Notification notification = remind();
        assertNotNull(notification);
        // No book yet: the first rotating title and message
        String[] titles = app.getResources().getStringArray(R.array.titles_reminder_notification);
        String[] messages = app.getResources().getStringArray(R.array.message_reminder_notifications);
        assertEquals(titles[0], notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(messages[0], notification.extras.getString(Notification.EXTRA_TEXT));
        // reminder_count goes up with each notification, so the next reminder shows the second
        // message.
        assertEquals(1, prefs.getInt("reminder_count", 0));
        assertEquals(messages[1], remind().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void notificationShowsTheLastBookAndCover() throws Exception {
        prefs.edit().putString("repeat_days", "1111111").commit();
        SavedBook older = new SavedBook();
        older.title = "Dracula";
        older.filePath = "file:/books/dracula.epub";
        // Download dates of 2000 and 3000 ms make Emma the newer of the two downloads.
        older.downloadDate = new Date(2000);
        AppUtils.saveSavedBook(app, older);
        SavedBook newer = new SavedBook();
        newer.title = "Emma";
        newer.filePath = "file:/books/emma.epub";
        newer.downloadDate = new Date(3000);
        AppUtils.saveSavedBook(app, newer);

        // Nothing read yet: the latest download
        Notification notification = remind();
        assertEquals("Emma", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNull(notification.getLargeIcon());

        // The last read book, with its cover file loaded on Picasso's thread
        File cover = new File(app.getFilesDir(), "dracula.png");
        // A 4 by 6 pixel PNG is written to the files dir as Dracula's cover.
        ImageIO.write(new BufferedImage(4, 6, BufferedImage.TYPE_INT_RGB), "png", cover);
        older.lastReadDate = new Date();
        older.imagePath = Uri.fromFile(cover).toString();
        AppUtils.saveSavedBook(app, older);
        remind();
        System.gc();
        // Picasso hands finished loads to the main thread in batches, 200 ms apart on the clock.
        for (int i = 0; i < 80 && notifications.getNotification(123456789).getLargeIcon() == null; i++) {
            // Each round moves the looper clock 250 ms, past one batch interval, and sleeps 25 ms
            // so Picasso's thread can finish; it stops after 80 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(25);
        }
        assertNotNull(notifications.getNotification(123456789).getLargeIcon());
        assertEquals("Dracula", notifications.getNotification(123456789).extras.getString(Notification.EXTRA_TITLE));

        // A cover that fails to load: the reminder goes out without it.
        older.imagePath = Uri.fromFile(new File(app.getFilesDir(), "missing.png")).toString();
        AppUtils.saveSavedBook(app, older);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        remind();
        // Waits until the reminder is posted again, this time without a cover.
        for (int i = 0; i < 80 && notifications.getNotification(123456789) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(25);
        }
        assertNull(notifications.getNotification(123456789).getLargeIcon());
    }
}
