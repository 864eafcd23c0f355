/*
 * Edits the daily reminder: its time, its repeat days and an on/off switch. All of them are stored
 * in "alarm_prefs" under alarm_hour, alarm_min, repeat_days and alarm_setting. The hour, minute,
 * day names and repeat flags sit in static fields so the static dialog fragments can read and
 * write them. onCreate fills these fields, so it must run before either dialog. Switching on
 * schedules through AppUtils.scheduleDailyAlarm and enables BootReceiver; switching off cancels
 * the AlarmReceiver broadcast and disables BootReceiver. A new time reschedules only while the
 * switch is on, and repeat days are only stored.
 */
package com.torrirel.download.free.ebooks.reader.activities;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import app.ads.base.LocaleToolbarActivity;
import app.db.AppUtils;
import app.download.util.SortPreferences;

import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.receivers.AlarmReceiver;
import com.torrirel.download.free.ebooks.reader.receivers.BootReceiver;

import java.util.Calendar;

public class ReminderActivity extends LocaleToolbarActivity implements View.OnClickListener {
    /**
     * These are static state shared with TimePickerFragment and set from preferences in onCreate.
     */
    public static int alarmHour;
    public static int alarmMinute;
    public TextView timeText;
    public TextView repeatDaysText;
    public SwitchCompat notificationSwitch;
    /**
     * Day labels are indexed in parallel with repeatDays, so they need at least as many entries.
     */
    public static String[] dayNames;
    public static boolean[] repeatDays;

    /**
     * Converts the 24-hour statics to two-digit 12-hour text. For example, 0:05 becomes "12:05
     * AM", 12:30 becomes "12:30 PM" and 13:05 becomes "01:05 PM".
     */
    public static String formatAlarmTime() {
        int hour = alarmHour;
        int minute = alarmMinute;

        final Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);

        final String amPm;

        // Calendar recomputes AM_PM from the HOUR_OF_DAY just set, so hours 0 to 11 are AM and 12
        // to 23 are PM.
        if (c.get(Calendar.AM_PM) == Calendar.AM) {
            amPm = "AM";
            hour = hour == 0 ? 12 : hour;
        } else if (c.get(Calendar.AM_PM) == Calendar.PM) {
            amPm = "PM";
            hour = hour > 12 ? (hour % 12) : hour;
        } else {
            amPm = null;
        }

        // Single digits get a leading zero, so 9 becomes "09".
        final String hourString = hour < 10 ? "0" + hour : String.valueOf(hour);
        final String minuteString = minute < 10 ? "0" + minute : String.valueOf(minute);
        return hourString + ":" + minuteString + " " + amPm;
    }

    /**
     * Joins the names of the ticked days with " , ". If every day is ticked, the result is the
     * "everyday" string. If none are ticked, it is an empty string.
     */
    public final String getRepeatDaysSummary() {
        final StringBuilder builder = new StringBuilder();
        int totalSelected = 0;

        // For example, ticking only the first and third days of Mon, Tue, Wed gives "Mon , Wed , "
        // here.
        for (int i = 0; i < repeatDays.length; i++) {
            if (repeatDays[i]) {
                builder.append(dayNames[i]).append(" , ");
                totalSelected++;
            }
        }

        if (totalSelected == repeatDays.length) {
            builder.delete(0, builder.length()).append(getString(R.string.message_everyday));
        } else if (builder.length() != 0) {
            // Only the last two characters are removed, so "Mon , Wed , " becomes "Mon , Wed ".
            builder.delete(builder.length() - 2, builder.length());
        }

        return builder.toString();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.container_reminder_switch:
                // Toggling the switch fires AlarmSwitchListener, which schedules or cancels and
                // stores the setting.
                notificationSwitch.setChecked(!notificationSwitch.isChecked());
                break;

            case R.id.text_reminder_time:
                showTimePicker();
                break;

            case R.id.container_repeat:
                showRepeatDialog();
                break;

            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
        setupToolbar();

        // The statics are refreshed on every create because they outlive the activity instance.
        dayNames = getResources().getStringArray(R.array.message_days);
        alarmHour = SortPreferences.getAlarmHour(this);
        alarmMinute = SortPreferences.getAlarmMinute(this);
        final SharedPreferences prefs = getSharedPreferences("alarm_prefs", Context.MODE_PRIVATE);

        final String reminderString =
                prefs.getString("repeat_days", "0000001");
        // When nothing is stored, the default flag string is handed to AppUtils.parseDayFlags.
        repeatDays = AppUtils.parseDayFlags(reminderString);

        timeText = findViewById(R.id.text_reminder_time);
        timeText.setOnClickListener(this);
        timeText.setText(formatAlarmTime());

        repeatDaysText = (TextView) findViewById(R.id.text_repeat_days);
        repeatDaysText.setText(getRepeatDaysSummary());

        final View repeatView = findViewById(R.id.container_repeat);
        repeatView.setOnClickListener(this);

        final View notifView = findViewById(R.id.container_reminder_switch);
        notifView.setOnClickListener(this);

        notificationSwitch =
                (SwitchCompat) findViewById(R.id.switch_reminder_notifications);
        final boolean alarmSet = prefs.getBoolean("alarm_setting", true);
        // The default matches LaunchActivity's, so an unset reminder shows as on.
        notificationSwitch.setChecked(alarmSet);
        // The listener is attached after the stored state is restored, so setChecked here neither
        // schedules, cancels nor rewrites the setting.
        notificationSwitch.setOnCheckedChangeListener(new AlarmSwitchListener());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            try {
                finish();
            } catch (IllegalStateException e) {
                return false;
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void cancelAlarm() {
        // Cancels the daily alarm and disables BootReceiver so it is not restored after a reboot.
        final AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);

        final Intent intent = new Intent(this, AlarmReceiver.class);
        // AlarmManager.cancel removes alarms whose PendingIntent matches this one: the same
        // AlarmReceiver intent and request code 0.
        final PendingIntent alarmIntent =
                PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        alarmMgr.cancel(alarmIntent);

        final ComponentName receiver = new ComponentName(this, BootReceiver.class);
        // DONT_KILL_APP changes the component state without stopping the running app.
        getPackageManager().setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public void scheduleAlarm() {
        AppUtils.scheduleDailyAlarm(this);

        // Enable BootReceiver so the alarm is restored when the device is rebooted.
        final ComponentName receiver = new ComponentName(this, BootReceiver.class);
        getPackageManager().setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public void showTimePicker() {
        final DialogFragment timePicker = new TimePickerFragment();
        timePicker.show(getSupportFragmentManager(), "reminder_time_picker");
    }

    public void showRepeatDialog() {
        final DialogFragment repeatDialog = new RepeatDaysDialog();
        repeatDialog.show(getSupportFragmentManager(), "repeat_dialog");
    }

    /**
     * Multi-choice dialog for the repeat days. It reads and replaces the static repeatDays and
     * relies on being hosted by a ReminderActivity.
     */
    public static class RepeatDaysDialog extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.title_repeat);
            // The dialog edits a copy of the static array; only OK puts the ticks into repeatDays,
            // refreshes the summary and stores the days, so Cancel leaves them as they were.
            final boolean[] selectedDays = ReminderActivity.repeatDays.clone();

            final DialogInterface.OnMultiChoiceClickListener listener =
                    new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which, boolean status) {
                            selectedDays[which] = status;
                        }
                    };

            // Multi-choice list of the repeat days
            builder.setMultiChoiceItems(R.array.menu_alarm_repeat, selectedDays, listener);

            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The edited copy becomes the shared array, then the summary text is
                            // rebuilt from it.
                            ReminderActivity.repeatDays = selectedDays;
                            ((ReminderActivity) getActivity())
                                    .repeatDaysText.setText(((ReminderActivity) getActivity()).getRepeatDaysSummary());

                            // One '1' or '0' per day
                            final StringBuilder daysBuilder = new StringBuilder();
                            // One character per day in array order. For example, ticks on only the
                            // first two of seven days give "1100000".
                            final boolean[] days = ReminderActivity.repeatDays;
                            for (int i = 0; i < days.length; i++) {
                                if (days[i]) {
                                    daysBuilder.append("1");
                                } else {
                                    daysBuilder.append("0");
                                }
                            }
                            final String repeatDays = daysBuilder.toString();

                            // Only the stored days change. The alarm is not rescheduled here.
                            getActivity().getSharedPreferences("alarm_prefs", Context.MODE_PRIVATE)
                                    .edit()
                                    .putString("repeat_days", repeatDays)
                                    .apply();
                        }
                    });

            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    });

            return builder.create();
        }
    }

    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker starts from the stored time rather than the statics. false gives a
            // 12-hour view.
            final Dialog pickerDialog =
                    new TimePickerDialog(getActivity(), this, SortPreferences.getAlarmHour(getActivity()),
                    SortPreferences.getAlarmMinute(getActivity()), false);
            return pickerDialog;
        }

        @Override
        public void onTimeSet(TimePicker view, int newHour, int newMinute) {
            // The statics are updated first because formatAlarmTime reads them for the label
            // below.
            ReminderActivity.alarmHour = newHour;
            ReminderActivity.alarmMinute = newMinute;

            // Hour and minute are written with separate editors, each applied on its own.
            getActivity().getSharedPreferences("alarm_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("alarm_hour", newHour)
                    .apply();

            getActivity().getSharedPreferences("alarm_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("alarm_min", newMinute)
                    .apply();

            ((ReminderActivity) getActivity()).timeText.setText(ReminderActivity.formatAlarmTime());

            // apply() updates the in-memory preferences at once, so anything reading them from
            // here on sees the new time. A reminder that is off stays off.
            if (((ReminderActivity) getActivity()).notificationSwitch.isChecked()) {
                AppUtils.scheduleDailyAlarm(getActivity());
            }
        }
    }

    /**
     * Keeps the alarm, BootReceiver and the stored alarm_setting in line with the switch.
     */
    public class AlarmSwitchListener implements CompoundButton.OnCheckedChangeListener {
        private AlarmSwitchListener() {}

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Scheduling or cancelling happens before the new setting is written.
            if (isChecked) {
                scheduleAlarm();
            } else {
                cancelAlarm();
            }

            // The saved value is what LaunchActivity and onCreate read on their next run.
            getSharedPreferences("alarm_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("alarm_setting", isChecked)
                    .apply();
        }
    }
}
