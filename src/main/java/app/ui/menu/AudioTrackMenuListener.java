/*
 * Handles the popup menu for one track of an audio book, working on the book's JSON model. Listen
 * serializes the whole book and opens the player at the track index. Download posts a position
 * event, but only for a track that has not started downloading. Delete removes the stored track
 * record, its audio file and its downloaded status, then writes the updated JSON back to the
 * stored book. Every click, whatever the item, ends by posting a book-changed event.
 */
package app.ui.menu;

import android.content.Context;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import app.audio.events.BookChangedEvent;
import app.audio.events.PositionEvent;
import app.db.AppUtils;

import com.ebooks.reader.data.db.AudioBook;
import com.ebooks.reader.data.db.AudioTrack;

import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.activities.AudioPlayerActivity;
import com.torrirel.download.free.ebooks.reader.gson.AudioBookGson;
import com.torrirel.download.free.ebooks.reader.gson.AudioTrackGson;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class AudioTrackMenuListener implements PopupMenu.OnMenuItemClickListener
{
	public AudioTrackGson track;
	public int trackIndex;
	public Context context;
	public AudioBookGson book;

	public AudioTrackMenuListener(Context context, AudioTrackGson track, int trackIndex, AudioBookGson book)
	{
		this.track = track;
		this.context = context;
		this.trackIndex = trackIndex;
		this.book = book;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.action_listen:
				String json = AppUtils.toJson(book, AudioBookGson.class);
				// The book is marked accessed only after the player is launched; when
				// serialization fails, a toast is shown instead.
				if(json != null && context != null)
				{
					AudioPlayerActivity.launch(context, json, trackIndex);
					AppUtils.markAudioBookAccessed(context, book.getLibrivoxId());
				}
				else
				{
					if(context != null)
					{
						Toast.makeText(context, context.getString(R.string.error_unable_to_play_track),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;

			case R.id.action_download:
				if(track.getIsDownloaded() ==  AudioTrackGson.DownloadStatus.NOT_STARTED.ordinal())
					EventBus.getDefault().post(new PositionEvent(trackIndex, book.getLibrivoxId(), false));
				break;

			case R.id.action_delete:
				// Stored tracks are keyed as librivoxId_index; for example, book 52 track 3 gives
				// "52_3". This local variable hides the track field.
				AudioTrack track = AppUtils.findAudioTrack(context, book.getLibrivoxId() + "_" + trackIndex);
				if(track != null)
				{
					AppUtils.deleteAudioTrack(context, track.id);
					File audioFile = new File(Uri.parse(book.getSections().get(trackIndex).getTrackPath()).getPath());
					audioFile.delete();

					// The status is reset on the in-memory model first, so the JSON saved below
					// records the track as not downloaded.
					book.getSections().get(trackIndex).setIsDownloaded(AudioTrackGson.DownloadStatus.NOT_STARTED.ordinal());

					AudioBook audioBook = AppUtils.findAudioBook(this.context, book.getLibrivoxId());

					if(audioBook != null)
					{
						audioBook.bookJson = AppUtils.toJson(book, AudioBookGson.class);
						AppUtils.saveAudioBook(this.context, audioBook);
					}
				}
				break;
		}

		EventBus.getDefault().post(new BookChangedEvent(book));

		// Returning false reports the click as not consumed, for every item.
		return false;
	}
}
