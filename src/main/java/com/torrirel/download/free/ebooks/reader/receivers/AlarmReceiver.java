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
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import b.h.e.BigTextStyle;
import b.h.e.Builder;
import b.h.f.ContextCompat;

import app.ebook.reader.core.common.SavedBook;
import app.db.AppUtils;
import c.k.a.MemoryPolicy;
import c.k.a.Picasso;
import c.k.a.Request;
import c.k.a.RequestCreator;
import c.k.a.Target;
import c.k.a.TargetAction;
import c.k.a.Utils;

import com.torrirel.download.free.ebooks.SavedBookDao;
import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.activities.HomeActivity;

import d.a.a.i.QueryBuilder;
import d.a.a.i.WhereCondition;

import java.util.Calendar;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {

  /**
   * Returns the most recently read saved book, else the most recently downloaded one, else null.
   * The caller casts the result to SavedBook.
   */
  public Object findLastBook(Context context) {


QueryBuilder qb = AppUtils.getSavedBookQuery( context );
qb.a( SavedBookDao.Properties.FilePath.a(), new WhereCondition[0] );
    qb.a( " DESC", SavedBookDao.Properties.LastReadDate );
    List<SavedBook> recentList = qb.b(); 

    if (!recentList.isEmpty()) {
      return recentList.get(0);
    }

    qb.a( SavedBookDao.Properties.FilePath.a(), new WhereCondition[0] );
    qb.a( " DESC", SavedBookDao.Properties.DownloadDate );
    List<SavedBook> downloadedList = qb.b();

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

    String repeatDays = context.getSharedPreferences("alarm_prefs", 0).getString("repeat_days", "0000001");

    boolean[] daysArray = AppUtils.parseDayFlags(repeatDays);
    // Selects which title and message pair is shown, and is advanced after each reminder.
    int reminderIndex = context.getSharedPreferences("alarm_prefs", 0).getInt("reminder_count", 0);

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

      SavedBook book = (SavedBook) findLastBook(context);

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

      pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, reminderIntent, 0);

      notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      Uri notificationSound =
          RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

      Builder builder1 = new Builder  ( context, context.getString(R.string.channel_id_default_notification));

      builder1.N.icon = R.drawable.ic_app_notification;
      builder1.a( messages[reminderIndex] );
      builder1.C = ContextCompat.a( context, R.color.app_primary );
      BigTextStyle  bigTextStyle = new BigTextStyle();
      bigTextStyle.e = Builder.c(messages[reminderIndex]);
      builder1.a( bigTextStyle );

      Notification conoPILA = builder1.N;
      conoPILA.ledARGB = Color.BLUE;
      conoPILA.ledOnMS = 1000;
      conoPILA.ledOffMS = 1000;
      boolean defaults1 = (conoPILA.ledOnMS != 0 && conoPILA.ledOffMS != 0);
      Notification conoPILA1 = builder1.N;
      int onMS = defaults1 ? 1 : 0;
      // Bit 0x1 is Notification.FLAG_SHOW_LIGHTS. It is set only when both LED times are non-zero,
      // here one second on and one second off in blue.
      conoPILA1.flags =onMS | (conoPILA1.flags & ~1);
      builder1.a( 16, true );

      if (notificationSound != null) {
        Notification conoPILA2 = builder1.N;
        conoPILA2.sound =( notificationSound );
        // -1 equals AudioManager.USE_DEFAULT_STREAM_TYPE, and the attributes below carry the
        // usage.
        conoPILA2.audioStreamType =( -1 );
        int sdk = Build.VERSION.SDK_INT;
        conoPILA2.audioAttributes = new AudioAttributes.Builder()
                .setContentType( AudioAttributes.CONTENT_TYPE_SONIFICATION )
                .setUsage( AudioAttributes.USAGE_NOTIFICATION )
                .build();
      }

      builder1.f = pendingIntent;

      boolean isLoadingBitMap = false;

      if (book != null) {

        builder1.b( book.getTitle() );

        if (book.getCoverUrl() != null) {

          RequestCreator requestCreator = Picasso.a( context ).a( book.getCoverUrl() );

          // Shows the notification once the cover has been loaded
          Target notificationTarget = new Target() {
            @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
              builder1.a( bitmap );
              notificationManager.notify(NOTIFICATION_ID, builder1.a());
            }

            @Override public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
          };

          long started = System.nanoTime();
          Utils.a();
          if (requestCreator.d) {
            throw new IllegalStateException("Fit cannot be used with a Target.");
          }
          Request.Builder data = requestCreator.b;
          if (data.a == null && data.b == 0) {
            // Nothing to load
            requestCreator.a.a( notificationTarget );
            if (requestCreator.e) {
              requestCreator.b();
            }
          } else {
            Request request = requestCreator.a( started );
            String requestKey = Utils.a( request );
            Bitmap bitmap;
            if (MemoryPolicy.a( requestCreator.h ) && (bitmap = requestCreator.a.b( requestKey )) != null) {
              requestCreator.a.a( notificationTarget );
              // A memory-cache hit calls the target at once, so the notification is posted before
              // this method returns.
              notificationTarget.onBitmapLoaded( bitmap, Picasso.LoadedFrom.MEMORY );
            } else {
              if (requestCreator.e) {
                requestCreator.b();
              }
              TargetAction action = new TargetAction(requestCreator.a, notificationTarget, request,
                      requestCreator.h, requestCreator.i, requestCreator.k, requestKey, requestCreator.l,
                      requestCreator.g);
              requestCreator.a.a( action );
            }
          }

          // This is set as soon as a cover URL exists, even while the load is still pending. That
          // skips the plain notification below, so only the target posts it, and a cover that
          // fails to load means this alarm shows nothing.
          isLoadingBitMap = true;
        }
      } else {

        builder1.b( titles[reminderIndex] );
      }

      if (!isLoadingBitMap) {

        notificationManager.notify(NOTIFICATION_ID, builder1.a());
      }

      // This stores the next index, e.g. 3 after showing entry 2, and it runs before a pending
      // cover load completes.
      context.getSharedPreferences( "alarm_prefs", 0 ).edit().putInt( "reminder_count", ++reminderIndex ).apply();

    }
  }
}
