package com.torrirel.download.free.ebooks.reader.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat.BigTextStyle;
import androidx.core.app.NotificationCompat.Builder;
import androidx.core.content.ContextCompat;

import com.ebooks.reader.data.db.SavedBook;
import app.db.AppUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import com.torrirel.download.free.ebooks.SavedBookDao;
import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.activities.HomeActivity;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.Calendar;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {

  // Picasso holds targets only weakly, so this keeps the pending cover load's target alive.
  private static Target notificationTarget;

  /**
   * Returns the most recently read saved book, else the most recently downloaded one, else null.
   */
  public SavedBook findLastBook(Context context) {


QueryBuilder qb = AppUtils.getSavedBookQuery( context );
qb.where( SavedBookDao.Properties.FilePath.isNotNull(), SavedBookDao.Properties.LastReadDate.isNotNull() );
    qb.orderDesc( SavedBookDao.Properties.LastReadDate );
    List<SavedBook> recentList = qb.list(); 

    if (!recentList.isEmpty()) {
      return recentList.get(0);
    }

    qb = AppUtils.getSavedBookQuery( context );
    qb.where( SavedBookDao.Properties.FilePath.isNotNull() );
    qb.orderDesc( SavedBookDao.Properties.DownloadDate );
    List<SavedBook> downloadedList = qb.list();

    if (!downloadedList.isEmpty()) {
      return downloadedList.get(0);
    }

    return null;
  }

  @Override public void onReceive(Context context, Intent intent) {
    NotificationManager notificationManager;
    PendingIntent pendingIntent;

    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());
    int dayofweek = calendar.get(Calendar.DAY_OF_WEEK);

    boolean isRepeatAllowed = false;
    boolean canProceed = false;

    String repeatDays = context.getSharedPreferences("alarm_prefs", Context.MODE_PRIVATE).getString("repeat_days", "0000001");

    boolean[] daysArray = AppUtils.parseDayFlags(repeatDays);
    // Selects which title and message pair is shown, and is advanced after each reminder.
    int reminderIndex = context.getSharedPreferences("alarm_prefs", Context.MODE_PRIVATE).getInt("reminder_count", 0);

    // Sunday is the last flag, Monday the first
    if (dayofweek == 1) {

      isRepeatAllowed = daysArray[daysArray.length - 1];
    } else {

      // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so Tuesday (3) reads flag 1 and Saturday
      // (7) reads flag 5.
      isRepeatAllowed = daysArray[dayofweek - 2];
    }

    if (isRepeatAllowed) {

      canProceed = true;
    }

    if (canProceed) {

      SavedBook book = findLastBook(context);

      String[] titles = context.getResources().getStringArray(R.array.titles_reminder_notification);
      String[] messages = context.getResources().getStringArray(R.array.message_reminder_notifications);

      // This wraps the rotation: with 5 titles, index 5 returns to 0. Only titles is checked, so
      // messages needs at least as many entries.
      if (reminderIndex > titles.length - 1) {

        reminderIndex = 0;
      }

      // A fixed ID makes each reminder replace the previous one instead of stacking.
      int NOTIFICATION_ID = 123456789;

      Intent reminderIntent = new Intent(context, HomeActivity.class);
      // SINGLE_TOP reuses a HomeActivity already at the top instead of starting another.
      reminderIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

      pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, reminderIntent, PendingIntent.FLAG_IMMUTABLE);

      notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      Uri notificationSound =
          RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

      Builder builder = new Builder  ( context, context.getString(R.string.channel_id_default_notification));

      builder.setSmallIcon( R.drawable.ic_app_notification );
      builder.setContentText( messages[reminderIndex] );
      builder.setColor( ContextCompat.getColor( context, R.color.app_primary ) );
      BigTextStyle  bigTextStyle = new BigTextStyle();
      bigTextStyle.bigText( messages[reminderIndex] );
      builder.setStyle( bigTextStyle );

      // FLAG_SHOW_LIGHTS is set only when both LED times are non-zero, here one second on and one
      // second off in blue.
      builder.setLights( Color.BLUE, 1000, 1000 );
      builder.setAutoCancel( true );

      if (notificationSound != null) {
        // The default stream type, with notification usage in the audio attributes.
        builder.setSound( notificationSound );
      }

      builder.setContentIntent( pendingIntent );

      boolean isLoadingBitMap = false;

      if (book != null) {

        builder.setContentTitle( book.title );

        if (book.imagePath != null) {

          // Shows the notification once the cover has been loaded
          notificationTarget = new Target() {
            @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
              builder.setLargeIcon( bitmap );
              notificationManager.notify(NOTIFICATION_ID, builder.build());
            }

            @Override public void onBitmapFailed(Exception e, Drawable errorDrawable) {
              // Without its cover the reminder still goes out.
              notificationManager.notify(NOTIFICATION_ID, builder.build());
            }

            @Override public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
          };

          // A memory-cache hit calls the target at once, so the notification is posted before
          // this method returns.
          Picasso.get().load( book.imagePath ).into( notificationTarget );

          // This is set as soon as a cover URL exists, even while the load is still pending. That
          // skips the plain notification below, so only the target posts it.
          isLoadingBitMap = true;
        }
      } else {

        builder.setContentTitle( titles[reminderIndex] );
      }

      if (!isLoadingBitMap) {

        notificationManager.notify(NOTIFICATION_ID, builder.build());
      }

      // This stores the next index, e.g. 3 after showing entry 2, and it runs before a pending
      // cover load completes.
      context.getSharedPreferences( "alarm_prefs", Context.MODE_PRIVATE ).edit().putInt( "reminder_count", ++reminderIndex ).apply();

    }
  }
}
