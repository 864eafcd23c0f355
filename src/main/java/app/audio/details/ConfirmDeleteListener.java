/*
 * Handles Yes in the delete dialog: it starts a worker thread that deletes the book's stored data,
 * shows a success toast, and removes the book from the shared list at once, so the list updates
 * before deletion finishes.
 */
package app.audio.details;

import android.content.DialogInterface;
import android.widget.Toast;

import com.torrirel.download.free.ebooks.reader.R;

import com.ebooks.reader.data.db.AudioBook;

public class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    public ConfirmDeleteListener(AudioLibraryFragment fragment, AudioBook audioBook) {
        this.fragment = fragment;
        this.audioBook = audioBook;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        Thread deleteFiles = new Thread(new DeleteFilesRunnable(this));
        deleteFiles.start();

        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.message_delete_success),
                Toast.LENGTH_SHORT).show();
        fragment.audioBooks.remove(this.audioBook);
        fragment.adapter.notifyDataSetChanged();
    }

    public final AudioLibraryFragment fragment;
    public final AudioBook audioBook;
}
