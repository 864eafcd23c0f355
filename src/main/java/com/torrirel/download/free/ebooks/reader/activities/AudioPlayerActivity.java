/*
 * Plays one section of an audiobook that is passed in as JSON through launch(), and mirrors the
 * state of AudioPlayerService on screen. onCreate parses the book, picks a cover, binds the views,
 * starts the service so it runs independently of this screen, and shows the track info. onStart
 * then binds to the service, and the connection callback starts playback. The playback buttons and
 * the seek bar forward to the service, while a Handler polls it every 100 ms to refresh the times
 * and the seek bar. onStop leaves a notification, unbinds and stops polling, and EventBus events
 * either reset the play toggle or switch the track shown.
 */
package com.torrirel.download.free.ebooks.reader.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ebooks.reader.data.db.AudioBook;
import app.db.AppUtils;
import app.audio.events.TrackChangedEvent;
import app.audio.events.RefreshEvent;
import app.ads.base.AdBillingActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.gson.AudioBookGson;
import com.torrirel.download.free.ebooks.reader.services.AudioPlayerService;

import org.greenrobot.eventbus.Subscribe;

public class AudioPlayerActivity extends AdBillingActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Index into book.getSections() of the track that is shown and played. A TrackChangedEvent
     * overwrites it.
     */
    public int trackIndex;
    public AudioBookGson book;
    public TextView playToggleButton;
    public TextView runningTimeText;
    public TextView remainingTimeText;
    public TextView bookTitleText;
    public TextView trackTitleText;
    public ImageView bookCover;
    public SeekBar seekBar;

    /**
     * True from onServiceConnected until onStop unbinds. onStop uses it to skip the notification
     * and the unbind when no connection was made.
     */
    public boolean bound = false;
    public AudioPlayerService playerService;
    /**
     * Holds a local image path, a remote URL, or stays empty when no cover is known. startPlayback
     * passes only the local form to the service.
     */
    public String coverUrl = "";

    public Handler handler = new Handler();
    /**
     * The runnable reposts itself every 100 ms, so one start keeps the display refreshing until
     * stopProgressUpdates() removes it.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, 100);
        }
    };

    /**
     * onCreate reads back the extras written here. trackNo must index the book's sections, and
     * onCreate falls back to -1 when that extra is absent.
     */
    public static void launch(Context context, String bookJson, int trackNo) {
        Intent intent = new Intent(context, AudioPlayerActivity.class);
        intent.putExtra("audio_book_json", bookJson);
        intent.putExtra("track_no", trackNo);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        book = AppUtils.fromJson(getIntent().getStringExtra("audio_book_json"), AudioBookGson.class);
        if (book == null) {
            Toast.makeText(this, getString(R.string.error_unable_to_play_track), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        trackIndex = getIntent().getIntExtra("track_no", -1);

        if (book != null) {
            // A library record's stored image path is used if that file exists; otherwise the
            // large image URL is used, then the medium one. If the record exists but its file is
            // gone and the book has neither image, the stale stored path is kept.
            AudioBook audioBookDb = AppUtils.findAudioBook(this, book.getLibrivoxId());
            if (audioBookDb != null) {
                coverUrl = audioBookDb.imagePath;
                if (!AppUtils.fileExists(coverUrl)){
                    if (book.getLargeImage() != null) {
                        coverUrl = book.getLargeImage().getUrl();
                    } else if (book.getMediumImage() != null) {
                        coverUrl = book.getMediumImage().getUrl();
                    }
                }
            } else {
                // Books with no library record use the same large-then-medium fallback. With
                // neither image, coverUrl stays empty.
                if (book.getLargeImage() != null) {
                    coverUrl = book.getLargeImage().getUrl();
                } else if (book.getMediumImage() != null) {
                    coverUrl = book.getMediumImage().getUrl();
                }
            }
        }

        setupToolbar();
        loadAds();
        bindViews();

        // Starting the service explicitly keeps it alive after onStop unbinds. Playback itself
        // begins only once the binding made in onStart connects.
        startPlaybackService();
        updateTrackInfo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            try {
                onBackPressed();
                return true;
            } catch (IllegalStateException exception) {
                return false;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getAdUnitResId(int adFormat) {
        switch (adFormat) {
            case 0:
                return R.string.property_admob_banner_ad_audio_player_activity;

            case 1:
                return R.string.property_fb_banner_ad_audio_player_activity;

            case 5:
                return R.string.property_mopub_banner_ad_audio_player_activity;

            default:
                return 0;
        }
    }

    @Override
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            try {
                setSupportActionBar(toolbar);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setTitle("");
                }
            } catch (NoClassDefFoundError exception) {
                // ignored
            }
        }
    }

    public void bindViews() {
        TextView previousButton = (TextView) findViewById(R.id.ic_previous);
        previousButton.setOnClickListener(this);
        TextView nextButton = (TextView) findViewById(R.id.ic_next);
        nextButton.setOnClickListener(this);
        TextView rewindButton = (TextView) findViewById(R.id.ic_rewind);
        rewindButton.setOnClickListener(this);
        TextView forwardButton = (TextView) findViewById(R.id.ic_forward);
        forwardButton.setOnClickListener(this);
        playToggleButton = (TextView) findViewById(R.id.ic_play_toggle);
        playToggleButton.setOnClickListener(this);

        runningTimeText = (TextView) findViewById(R.id.text_running_time);
        remainingTimeText = (TextView) findViewById(R.id.text_remaining_time);

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // This padding is in raw pixels: 8 px at each end.
        seekBar.setPadding(8, 0, 8, 0);

        bookTitleText = (TextView) findViewById(R.id.title_audio_book);
        trackTitleText = (TextView) findViewById(R.id.title_track);
        bookCover = (ImageView) findViewById(R.id.image_book);
    }

    public void updateTrackInfo() {
        // A null or empty cover loads the placeholder directly. Otherwise the placeholder shows
        // while the image loads and replaces it if the load fails.
        if (coverUrl == null || coverUrl.isEmpty()) {
            RequestCreator builder = Picasso.get().load(R.drawable.book_cover_placeholder);
            builder.fit();
            builder.centerInside();
            builder.into(bookCover, null);
        } else {
            RequestCreator builder = Picasso.get().load(coverUrl);
            builder.fit();
            builder.centerInside();
            builder.placeholder(R.drawable.book_cover_placeholder);
            builder.error(R.drawable.book_cover_placeholder);
            builder.into(bookCover, null);
        }
        bookTitleText.setText(book.getTitle());
        // trackIndex has to be a valid index into the book's sections here.
        trackTitleText.setText(book.getSections().get(trackIndex).getTitle());
    }

    public void startPlaybackService() {
        Intent intent = new Intent(this, AudioPlayerService.class);
        startService(intent);
    }

    public void startPlayback() {
        if (playerService != null) {
            // Only a local cover path reaches the service. A cover starting with "http" is
            // replaced by an empty string.
            playerService.playTrack(trackIndex, book, !coverUrl.startsWith("http") ? coverUrl : "");
            // If the service reports playing after playTrack(), the toggle shows pause and polling
            // starts. Otherwise the times are drawn once and resumePlayback(false) is called.
            if (playerService.isPlaying()) {
                playToggleButton.setText(getString(R.string.ic_pause));
                startProgressUpdates();
            } else {
                updateProgress();
                playerService.resumePlayback(false);
            }
            playerService.removeForeground();
        } else {
            // Without a service nothing can play, so the error toast is shown and the screen
            // closes.
            Toast.makeText(this, getString(R.string.error_unable_to_play_track), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    public void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 100);
    }

    public void stopProgressUpdates() {
        handler.removeCallbacks(progressUpdater);
    }

    public final void updateProgress() {
        int duration = playerService.getDuration();
        int currentPosition = playerService.getCurrentPosition();
        remainingTimeText.setText("-" + AppUtils.formatDuration(duration - currentPosition));
        runningTimeText.setText(AppUtils.formatDuration(currentPosition));
        // Both times are cut to whole seconds before dividing, then scaled to 0 to 100. For
        // example, 90,500 ms of 360,000 ms gives 90 / 360 = 0.25, which is progress 25.
        int progress = (int) ((double) (currentPosition / 1000) / (duration / 1000) * 100.0);
        seekBar.setProgress(progress);
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = new Intent(this, AudioPlayerService.class);
        // BIND_AUTO_CREATE creates the service if needed. onServiceConnected then calls
        // startPlayback(), so it runs again on every bind.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // While bound, the service is told to show a notification whose action depends on whether
        // it is playing, before the connection is dropped.
        if (bound) {
            if (playerService.isPlaying()) {
                playerService.showNotification(playerService.createAction(3));
            } else {
                playerService.showNotification(playerService.createAction(2));
            }

            unbindService(serviceConnection);
            bound = false;
        }
        // Polling stops even when nothing was bound, so the handler no longer reads the service
        // after this screen stops.
        stopProgressUpdates();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_previous:
                // After a skip, a playing service gets the pause icon and polling, while a paused
                // one gets a single refresh of the times.
                playerService.playPrevious();
                if (!playerService.isPlaying()) {
                    updateProgress();
                } else {
                    playToggleButton.setText(getString(R.string.ic_pause));
                    startProgressUpdates();
                }
                break;

            case R.id.ic_next:
                playerService.playNext();
                if (!playerService.isPlaying()) {
                    updateProgress();
                } else {
                    playToggleButton.setText(getString(R.string.ic_pause));
                    startProgressUpdates();
                }
                break;

            case R.id.ic_rewind:
                // Rewind and forward refresh the display by hand only when paused. While playing,
                // the polling loop shows the new position.
                playerService.rewind();
                if (!playerService.isPlaying()) {
                    updateProgress();
                }
                break;

            case R.id.ic_forward:
                playerService.fastForward();
                if (!playerService.isPlaying()) {
                    updateProgress();
                }
                break;

            case R.id.ic_play_toggle:
                // The toggle flips between pause and resume, keeping the icon and the polling loop
                // in step with the service state.
                if (playerService.isPlaying()) {
                    playerService.pausePlayback(false);
                    playToggleButton.setText(getString(R.string.ic_play_arrow));
                    stopProgressUpdates();
                } else {
                    playerService.resumePlayback(false);
                    playToggleButton.setText(getString(R.string.ic_pause));
                    startProgressUpdates();
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seeking is done in onStopTrackingTouch().
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Polling pauses while the user drags, so updateProgress() does not move the thumb under
        // their finger.
        stopProgressUpdates();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (playerService != null) {
            // The seek target is whole seconds. For example, progress 25 of a 360,500 ms track
            // gives a duration of 360 s, and 0.25 × 360 = 90 s, so the call is seekTo(90000).
            int duration = playerService.getDuration() / 1000; // in seconds
            int seekPosition = (int) ((seekBar.getProgress() / 100.0) * duration);
            playerService.seekTo(seekPosition * 1000);  // Media Player takes time in msec
        }
        // Polling restarts whether or not a seek happened.
        startProgressUpdates();
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            AudioPlayerService.LocalBinder binder = (AudioPlayerService.LocalBinder) service;
            playerService = binder.getService();
            bound = true;
            // Playback starts as soon as the binder hands over the service.
            startPlayback();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; playerService keeps its last reference.
            bound = false;
        }
    };

    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        // On a RefreshEvent, the toggle resets to the play icon and polling stops.
        playToggleButton.setText(getString(R.string.ic_play_arrow));
        stopProgressUpdates();
    }

    @Subscribe
    public void onEventMainThread(TrackChangedEvent event) {
        trackIndex = event.trackIndex;
        // The new track's title is shown, but the cover is redrawn from the coverUrl already
        // chosen for the whole book.
        updateTrackInfo();
    }
}
