/*
 * Lists the tracks of one audiobook; each row shows a title, a length and a download state, and
 * offers tap and overflow-menu actions. onBindViewHolder reads the track from audioBook's sections
 * and picks the status icon, the spinner and a TrackAction from its download status. It then
 * attaches listeners that remember the row position. A tap plays a completed track or posts a
 * PositionEvent on the EventBus. The overflow menu hides the entries that do not fit the action
 * and passes the choice to AudioTrackMenuListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.audio.events.PositionEvent;
import app.db.AppUtils;
import app.ui.menu.AudioTrackMenuListener;

import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.activities.AudioPlayerActivity;
import com.torrirel.download.free.ebooks.reader.gson.AudioBookGson;
import com.torrirel.download.free.ebooks.reader.gson.AudioTrackGson;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AudioTrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * Book whose sections supply the rows at bind and click time; it must be assigned before the
     * list binds, because the constructor sets only context and tracks.
     */
    public AudioBookGson audioBook;
    /**
     * Read here only for the item count.
     */
    public List<AudioTrackGson> tracks;

    /**
     * Decides which overflow menu entries stay visible for a row.
     */
    public enum TrackAction
    {
        DOWNLOAD,
        LISTEN
    }

    public AudioTrackAdapter(Context context, List<AudioTrackGson> audioTracks) {
        this.context = context;
        this.tracks = audioTracks;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_audio_track, parent, false);
        return new AudioTrackViewHolder(view);
    }

    public class AudioTrackViewHolder extends RecyclerView.ViewHolder
    {
        public View rootView;
        public TextView titleView;
        public TextView lengthView;
        public TextView statusView;
        public ProgressBar progressBar;
        public ImageView overflowButton;

        public AudioTrackViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.title_track);
            lengthView = (TextView) itemView.findViewById(R.id.text_track_length);
            statusView = (TextView)itemView.findViewById(R.id.ic_download_status);
            progressBar = (ProgressBar)itemView.findViewById(R.id.progress_bar);
            overflowButton = (ImageView)itemView.findViewById(R.id.button_overflow);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final AudioTrackViewHolder viewHolder = (AudioTrackViewHolder) holder;
        AudioTrackGson audioTrack = audioBook.getSections().get(position);

        viewHolder.titleView.setText(audioTrack.getTitle());
        viewHolder.lengthView.setText(audioTrack.getLength());
        TrackAction action;

        //toggle ui for track status
        if(audioTrack.getIsDownloaded() == AudioTrackGson.DownloadStatus.NOT_STARTED.ordinal())
        {
            // Not started: the download icon shows, the spinner is hidden and the menu offers
            // download.
            viewHolder.statusView.setText(context.getString(R.string.ic_file_download));
            viewHolder.statusView.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setVisibility(View.GONE);
            action = TrackAction.DOWNLOAD;
        }
        else if(audioTrack.getIsDownloaded() == AudioTrackGson.DownloadStatus.COMPLETED.ordinal())
        {
            viewHolder.statusView.setText(context.getString(R.string.ic_play_arrow));
            viewHolder.statusView.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setVisibility(View.GONE);
            action = TrackAction.LISTEN;
        }
        else
        {
            // Any other status shows the spinner and makes the icon INVISIBLE rather than GONE, so
            // the row keeps its layout space; the menu still offers download.
            viewHolder.statusView.setText(context.getString(R.string.ic_check_circle_outline));
            viewHolder.statusView.setVisibility(View.INVISIBLE);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            action = TrackAction.DOWNLOAD;
        }

        // One listener serves both the icon and the whole row, so a tap on either does the same
        // thing.
        TrackClickListener trackClickListener = new TrackClickListener(position);
        viewHolder.statusView.setOnClickListener(trackClickListener);
        viewHolder.statusView.setTag(position);
        viewHolder.rootView.setOnClickListener(trackClickListener);
        viewHolder.overflowButton.setOnClickListener(new TrackMenuClickListener(context, position, action));
    }

    /**
     * Every row uses the same single view type.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    public class TrackClickListener implements View.OnClickListener{

        /**
         * The position is fixed when the row binds; if sections are reordered or removed without a
         * rebind, taps reach whichever track now sits at that index.
         */
        public int position;

        public TrackClickListener(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View view)
        {
            AudioTrackGson track = audioBook.getSections().get(position);
            // A completed track opens the player at this position, with the book passed as JSON,
            // and marks the book accessed; if serialization yields null, a toast reports the
            // failure instead.
            if(track.getIsDownloaded() == AudioTrackGson.DownloadStatus.COMPLETED.ordinal())
            {
                //open player
                String bookJson = AppUtils.toJson(audioBook, AudioBookGson.class);
                if(bookJson != null && context != null) {
                    AudioPlayerActivity.launch(context, bookJson, position);
                    AppUtils.markAudioBookAccessed(context, audioBook.getLibrivoxId());
                }
                else
                {
                    Toast.makeText(context, context.getString(R.string.error_unable_to_play_track), Toast.LENGTH_SHORT).show();
                }
            }
            else if(track.getIsDownloaded() == AudioTrackGson.DownloadStatus.NOT_STARTED.ordinal())
            {
                // A not-started track posts a PositionEvent with this position, the book id and
                // false on the default EventBus; taps on a track in any other state do nothing.
                EventBus.getDefault().post(new PositionEvent(position, audioBook.getLibrivoxId(), false));
            }
        }
    }

    public class TrackMenuClickListener implements View.OnClickListener{

        public Context context;
        public int position;
        public TrackAction action;

        public TrackMenuClickListener(Context context, int position, TrackAction action)
        {
            this.context = context;
            this.position = position;
            this.action = action;
        }

        @Override
        public void onClick(final View view)
        {
            PopupMenu popupMenu = new PopupMenu(context, view);
            popupMenu.getMenuInflater().inflate(R.menu.menu_item_audio_track, popupMenu.getMenu());
            // DOWNLOAD hides listen and delete, leaving download; LISTEN hides only download,
            // leaving listen and delete.
            switch (action)
            {
                case DOWNLOAD:
                    popupMenu.getMenu().findItem(R.id.action_listen).setVisible(false);
                    popupMenu.getMenu().findItem(R.id.action_delete).setVisible(false);
                break;
                case LISTEN: //options to delete or listen
                    popupMenu.getMenu().findItem(R.id.action_download).setVisible(false);
                break;
            }

            popupMenu.show();
            // The menu listener gets the track, its position and the whole book, all looked up
            // again when the menu opens.
            popupMenu.setOnMenuItemClickListener(new AudioTrackMenuListener(this.context, audioBook.getSections().get(this.position), this.position, audioBook));
        }
    }
}
