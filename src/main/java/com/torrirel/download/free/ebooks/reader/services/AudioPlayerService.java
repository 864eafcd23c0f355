/*
 * Plays an audio book's local track files through one MediaPlayer, in a service that clients bind
 * to through LocalBinder and that also takes play, pause and stop intents from its own
 * notification. playTrack sets the book, track index and cover path, and the other methods then
 * read this shared state. playNext, playPrevious and onCompletion move the index; when the
 * neighbouring track has no file they post a PositionEvent or a RefreshEvent instead. saveProgress
 * writes the position into the current section, stores the book as JSON and posts
 * BookChangedEvent. The service registers with EventBus in onCreate and unregisters in onDestroy,
 * where the player and media session are also released.
 */
package com.torrirel.download.free.ebooks.reader.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.Action;

import androidx.core.app.NotificationCompat.Builder;
import androidx.core.content.ContextCompat;

import androidx.media.app.NotificationCompat.MediaStyle;

import com.ebooks.reader.data.db.AudioBook;
import app.db.AppUtils;
import app.audio.events.BookChangedEvent;
import app.audio.events.BookLoadedEvent;
import app.audio.events.TrackChangedEvent;
import app.audio.events.PositionEvent;
import app.audio.events.RefreshEvent;
import app.receiver.NoOpReceiver;

import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.activities.ContainerActivity;
import com.torrirel.download.free.ebooks.reader.gson.AudioBookGson;
import com.torrirel.download.free.ebooks.reader.gson.AudioTrackGson;

import java.io.IOException;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

public class AudioPlayerService extends Service implements MediaPlayer.OnCompletionListener {

  /**
   * Created in initMediaPlayer during onCreate, then released and set back to null in onDestroy.
   */
  public MediaPlayer mediaPlayer;
  // Index of the current track
  public int currentTrack = -1;
  /**
   * Cover path of the book in play; it becomes the notification's large icon and the image path of
   * a record that saveProgress creates.
   */
  public String imagePath;
  // AudioBook that is currently playing
  public AudioBookGson audioBook;
  // Binder given to clients
  public final IBinder mBinder = new LocalBinder();
  public MediaSessionCompat mediaSession;

  // Binder given to clients
  public class LocalBinder extends Binder {
    public AudioPlayerService getService() {
      return AudioPlayerService.this;
    }
  }

  @Override public void onCreate() {
    super.onCreate();
    EventBus.getDefault().register(this);
    initMediaPlayer();
  }

  // Initialize the mediaplayer
  public void initMediaPlayer() {
    // Set up MediaPlayer event listeners
    if (mediaPlayer == null) {
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setOnCompletionListener(this);

      // The session is given a media button component and the broadcast PendingIntent of type 6.
      // That type needs no book, whereas type 5 reads audioBook.
      mediaSession = new MediaSessionCompat(getApplicationContext(), "AudioService", new ComponentName(getApplicationContext(), NoOpReceiver.class), createPendingIntent(6));
    }
  }

  // Exits service
  public void shutdown() {

    // Stop playing within thread
    stopMediaPlayer();

    // Save progress
    saveProgress();

    // Stop service
    stopSelf();
  }

  // Saves the position of the current track
  public void saveProgress() {

    // Nothing is written unless a book is set and the position is short of the duration, so a
    // position equal to the duration keeps the section's earlier saved time.
    if (audioBook != null && mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration()) {
      // While currentTrack is still -1, get throws IndexOutOfBoundsException and the empty catch
      // drops the whole save, the event included.
      try {
        // Save it
        audioBook.getSections().get(currentTrack).setLastReadTime(mediaPlayer.getCurrentPosition());

        // A record that already exists only has its JSON replaced, so its title, cover, author and
        // last listen date stay as first stored.
        AudioBook audioBookRecord = AppUtils.findAudioBook(this, audioBook.getLibrivoxId());

        String json = AppUtils.toJson(audioBook, AudioBookGson.class);

        if (audioBookRecord != null) {
          audioBookRecord.bookJson = json;
        } else {

          audioBookRecord = new AudioBook();
          audioBookRecord.audioBookId = audioBook.getLibrivoxId();
          audioBookRecord.title = audioBook.getTitle();
          audioBookRecord.imagePath = imagePath;
          audioBookRecord.author = audioBook.getAuthor().getName();
          audioBookRecord.lastListenDate = new Date();
          audioBookRecord.bookType = 1;
          audioBookRecord.bookJson = json;
        }

        AppUtils.saveAudioBook(this, audioBookRecord);

        // Listeners receive the book that now carries the updated section time.
        EventBus.getDefault().post(new BookChangedEvent(audioBook));
      } catch (IndexOutOfBoundsException ignored) {
      }
    }
  }

  // Stop MediaPlayer
  public void stopMediaPlayer() {
    if (mediaPlayer != null) mediaPlayer.stop();
  }

  // Pause MediaPlayer
  public void pausePlayback(boolean showNotification) {
    // Only a real pause saves progress and swaps the notification button to play (type 2); on a
    // paused player nothing happens.
    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
      saveProgress();
      if (showNotification) showNotification(this.createAction(2));
    }
  }

  // Resume MediaPlayer
  public void resumePlayback(boolean showNotification) {
    if (mediaPlayer != null) {
      // Starts without checking the current state, and the notification then shows the pause
      // button (type 3).
      mediaPlayer.start();
      if (showNotification) showNotification(createAction(3));
    }
  }

  // Returns the current track's position in milliseconds
  public int getCurrentPosition() {
    return mediaPlayer != null ?
            mediaPlayer.getCurrentPosition()
            : 0;
  }

  // Set the current position, measured in milliseconds since the start of the
  // track
  public void seekTo(int mills) {
    if (mediaPlayer != null) mediaPlayer.seekTo(mills);
  }

  // Get the total duration of the track, measured in milliseconds
  public int getDuration() {
    return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
  }

  public boolean isPlaying() {
    return mediaPlayer.isPlaying();
  }

  // When the track is finished playing
  @Override public void onCompletion(MediaPlayer mp) {
    if (audioBook != null) {
      // Continue with the next track if it is available
      if (currentTrack < audioBook.getSections().size() - 1) {

        if (isTrackPlayable(currentTrack + 1)) {

          playTrack(currentTrack + 1, audioBook, imagePath);
          // The notification is rebuilt only while the service is foreground, because
          // showNotification would otherwise make it foreground again.
          if (isForeground) showNotification(this.createAction(3));
        } else {

          // The next track has no file, so playback ends here and listeners are told to refresh.
          EventBus.getDefault().post(new RefreshEvent());
        }
      } else {
        EventBus.getDefault().post(new RefreshEvent());
      }
    }
  }
  public boolean isTrackPlayable(int index) {
    // A track is playable only with a non-empty path that AppUtils.fileExists accepts. The index
    // must lie inside the sections list, or get throws.
    return audioBook.getSections().get(index).getTrackPath() != null && !audioBook.getSections().get(index).getTrackPath().isEmpty()&&
            AppUtils.fileExists(audioBook.getSections().get(index).getTrackPath());
  }
  // Plays the next track
  public void playNext() {
    // On the last track this does nothing. Unlike onCompletion, it posts a PositionEvent carrying
    // the next index when that track has no file.
    if (currentTrack < audioBook.getSections().size() - 1) {

      if (isTrackPlayable(currentTrack + 1)) {

        playTrack(currentTrack + 1, this.audioBook, this.imagePath);
      } else {

        EventBus.getDefault().post(new PositionEvent(currentTrack + 1, audioBook.getLibrivoxId(), true));
      }
    }
  }

  // Plays the previous track
  public void playPrevious() {
    // If current position is above 10 seconds
    // Resets this track's position
    if (mediaPlayer.getCurrentPosition() > 10000) {
      // Past 10 seconds the current track restarts, for example at 12000 ms. At 8000 ms on track 2
      // the last branch moves to track 1. On track 0 the track always restarts.
      this.seekTo(0);
    } else if (currentTrack == 0) {
      this.seekTo(0);
    } else {
      if (isTrackPlayable(currentTrack - 1)) {
        playTrack(currentTrack - 1, this.audioBook, this.imagePath);
      } else {
        EventBus.getDefault().post(new PositionEvent(currentTrack - 1, audioBook.getLibrivoxId(), true));
      }
    }
  }

  // Rewind the track
  public void rewind() {
    if (mediaPlayer != null) {
      // Within the limits of this track?
      // Convert seconds to ms
      if ((mediaPlayer.getCurrentPosition() - 30 * 1000) >= 0) {
        // At 45000 ms this seeks to 15000. At 20000 ms the difference is negative, so the seek
        // goes to 0.
        seekTo(mediaPlayer.getCurrentPosition() - 30 * 1000);
      } else {
        seekTo(0);
      }
    }
  }

  // Forward the track
  public void fastForward() {
    if (mediaPlayer != null) {
      // Jumps 30000 ms ahead but never past the end: with a duration of 100000 and a position of
      // 80000, the seek lands on 100000.
      if ((mediaPlayer.getCurrentPosition() + 30 * 1000) <= mediaPlayer.getDuration()) {
        seekTo(mediaPlayer.getCurrentPosition() + 30 * 1000);
      } else {
        seekTo(mediaPlayer.getDuration());
      }
    }
  }

  // Create action item
  public Action createAction(int actionType) {
    // Turns a type code into a button with an empty title and the PendingIntent of the same code;
    // codes outside 1 to 4 return null.
    Action action = null;
    switch (actionType) {
      case 3: // pause
        action = new Action(R.drawable.ic_pause_white, "", createPendingIntent(actionType));
        break;
      case 2: // play
        action = new Action(R.drawable.ic_play_white, "", createPendingIntent(actionType));
        break;
      case 1: // stop
        action = new Action(R.drawable.ic_close_white, "", createPendingIntent(actionType));
        break;
      case 4: // bookmark
        action = new Action(R.drawable.ic_bookmark_white, "", createPendingIntent(actionType));
        break;
      default:
        break;
    }
    return action;
  }

  // Create pending intent

  public final PendingIntent createPendingIntent(int intentType) {
    // Each type uses its own code as the request code, so these PendingIntents never replace one
    // another. The service actions come back through onStartCommand.
    PendingIntent pendingIntent = null;
    Intent actionIntent;
    ComponentName componentName = new ComponentName(this, AudioPlayerService.class);
    switch (intentType) {
      case 5: // open the player
        Intent openPlayerIntent = new Intent("action_open");
        openPlayerIntent.setComponent(new ComponentName(this, ContainerActivity.class));
        // This reads audioBook and currentTrack, so a book must be set. FLAG_UPDATE_CURRENT puts
        // the current extras in place each time the notification is rebuilt.
        openPlayerIntent.putExtra("book_id", audioBook.getLibrivoxId());
        openPlayerIntent.putExtra("track_no", currentTrack);
        openPlayerIntent.putExtra("fragment_type", 4);
        pendingIntent = PendingIntent.getActivity(this, intentType, openPlayerIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        break;
      case 3: // pause
        actionIntent = new Intent("action_pause");
        actionIntent.setComponent(componentName);
        pendingIntent = PendingIntent.getService(this, intentType, actionIntent, PendingIntent.FLAG_IMMUTABLE);
        break;
      case 2: // play
        actionIntent = new Intent("action_play");
        actionIntent.setComponent(componentName);
        pendingIntent = PendingIntent.getService(this, intentType, actionIntent, PendingIntent.FLAG_IMMUTABLE);
        break;
      case 1: // stop
        actionIntent = new Intent("action_stop");
        actionIntent.setComponent(componentName);
        pendingIntent = PendingIntent.getService(this, intentType, actionIntent, PendingIntent.FLAG_IMMUTABLE);
        break;
      case 6: // media session button receiver
        Intent mediaButtonIntent = new Intent("action_media_button");
        mediaButtonIntent.setComponent(new ComponentName(this, NoOpReceiver.class));
        pendingIntent = PendingIntent.getBroadcast(this, intentType, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE);
        break;
      default:
        break;
    }
    return pendingIntent;
  }

  @Override public IBinder onBind(Intent intent) {
    // Clients get the LocalBinder and call methods on the service object directly.
    return mBinder;
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    // Handle Intents
    if (intent != null && intent.getAction() != null) {
      String action = intent.getAction();
      // Matches the action strings built in createPendingIntent. Play and pause pass true so the
      // notification is rebuilt with the opposite button.
      if (action.equalsIgnoreCase("action_stop")) {
        shutdown();
      } else if (action.equalsIgnoreCase("action_play")) {
        resumePlayback(true);
      } else if (action.equalsIgnoreCase("action_pause")) {
        pausePlayback(true);
      }
    }
    // After the system kills the service, it is not recreated unless start intents are still
    // pending.
    return START_NOT_STICKY;
  }

  @Override public void onDestroy() {
    if (mediaPlayer != null) {
      mediaPlayer.release();
      // With the field set to null, the null-checked methods above return 0 or do nothing after
      // destroy.
      mediaPlayer = null;
    }
    if (mediaSession != null) mediaSession.release();

    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  // Plays the given track of the audio book
  public void playTrack(int index, AudioBookGson audioBook, String imagePath) {
    // The player is reset only when something differs: another book, another index, no player, or
    // a player that is not playing. Asking for the track that is already playing leaves it
    // running.
    if (this.audioBook == null || !this.audioBook.getLibrivoxId()
            .equals(audioBook.getLibrivoxId()) || this.currentTrack != index || this.mediaPlayer == null || !this.mediaPlayer.isPlaying()) {
      currentTrack = index;

      AudioTrackGson selectedTrack = null;
      try {
        // An index outside the sections, such as -1 or one past the end, falls back to track 0; an
        // empty list still throws here.
        selectedTrack = audioBook.getSections().get(currentTrack);
      } catch (IndexOutOfBoundsException ex) {
        currentTrack = 0;
        selectedTrack = audioBook.getSections().get(currentTrack);
      }
      // Set the data source to the mediaFile location
      try {
        // reset lets a stopped or playing player take a new source. prepare is synchronous and
        // blocks until the file is open, and the following seek resumes from the section's saved
        // time.
        mediaPlayer.reset();

        mediaPlayer.setDataSource(selectedTrack.getTrackPath());
        mediaPlayer.prepare();
        // Try to seek last position
        mediaPlayer.seekTo(selectedTrack.getLastReadTime());
        // Start playing
        mediaPlayer.start();

        // The book and cover path are set only after start, so the shared fields and the event
        // match what is now playing.
        this.audioBook = audioBook;
        this.imagePath = imagePath;
        EventBus.getDefault().post(new TrackChangedEvent(currentTrack));
      } catch (IllegalArgumentException | IllegalStateException | IOException e) {
        // On failure the book, the cover path and the TrackChangedEvent are still applied, so listeners
        // see the chosen track even though nothing plays.
        this.audioBook = audioBook;
        this.imagePath = imagePath;
        EventBus.getDefault().post(new TrackChangedEvent(currentTrack));
      }
    }
  }

  /**
   * With no thread mode given, EventBus calls this on the thread that posted the event, whatever
   * the method's name.
   */
  @Subscribe
  public void onEventMainThread(BookLoadedEvent event) {
    // Reload the current audio book from its saved record
    if (audioBook != null && audioBook.getLibrivoxId().equals(event.bookId)) {
      // This runs only for the book being played; before any book is set there is nothing to
      // reload. The track index and player position are left unchanged.
      AudioBook audioBookRecord = AppUtils.findAudioBook(this, event.bookId);
      // The stored JSON replaces the in-memory book, so changes saved to the record, such as
      // section times, are picked up here.
      audioBook = AppUtils.fromJson(audioBookRecord.bookJson, AudioBookGson.class);
    }
  }

  /**
   * Set to true after startForeground in showNotification and cleared by removeForeground;
   * onCompletion reads it.
   */
  public boolean isForeground;
  public void removeForeground() {
    // Passing true also removes the notification.
    stopForeground(true);
    isForeground = false;
  }
  public void showNotification(Action playPauseAction) {
    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    // Channels exist only from Android O. Creating a channel that already exists leaves its
    // settings in place, so this can run on every update.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

      String CHANNEL_AUDIO_ID = getString(R.string.channel_id_audio_player);
      CharSequence name = "audio_player_channel";
      int importance = NotificationManager.IMPORTANCE_LOW;
      NotificationChannel mChannel = new NotificationChannel(CHANNEL_AUDIO_ID, name, importance);
      mNotificationManager.createNotificationChannel(mChannel);
    }

    // Create the notification
    try {
      Builder notificationBuilder = new Builder(getApplicationContext(), getString(R.string.channel_id_audio_player));

      notificationBuilder.setShowWhen(false);
      notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
      notificationBuilder.setSmallIcon(R.drawable.ic_app_notification);
      notificationBuilder.setContentTitle( audioBook.getTitle());
    notificationBuilder.setContentText(audioBook.getSections().get(currentTrack).getTitle());
      notificationBuilder.setColor(ContextCompat.getColor( this, R.color.app_primary ));
      MediaStyle  mediaStyle = new MediaStyle();
      mediaStyle.setMediaSession(mediaSession.getSessionToken());
      // The compact view shows actions 0 and 1: the close button and then the play/pause button,
      // added below in that order.
      mediaStyle.setShowActionsInCompactView(0, 1);
      notificationBuilder.setStyle( mediaStyle );
     notificationBuilder.setContentIntent(createPendingIntent(5));
      notificationBuilder.setDeleteIntent(createPendingIntent(1));
      notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
      System.gc();
      System.gc();
      // An empty path, or one that AppUtils.fileExists rejects, gets the placeholder cover. A null
      // imagePath throws here and is handled by the catch below.
      if (!imagePath.isEmpty() && AppUtils.fileExists(imagePath)) {
        notificationBuilder.setLargeIcon( BitmapFactory.decodeFile( Uri.parse(imagePath).getPath()));
      } else {
        notificationBuilder.setLargeIcon( BitmapFactory.decodeResource(getResources(), R.drawable.book_cover_placeholder));
      }
      // Add the close and play/pause buttons
        notificationBuilder
              .addAction(createAction(1));

      notificationBuilder.addAction(
              playPauseAction);
      // The fixed id 1111 means each call replaces the same notification rather than adding a new
      // one.
      startForeground(1111,
              notificationBuilder.build());
      isForeground = true;
    } catch (NullPointerException ignored) {
      // Leave the foreground if the book data or image path is missing
      removeForeground();
    }
  }
}
