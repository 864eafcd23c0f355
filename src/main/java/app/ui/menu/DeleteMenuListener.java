/*
 * Handles the popup menu for an audio book, which has a single action: delete, which asks the
 * library fragment to confirm removing the book. Any other item returns false, leaving the click
 * unhandled.
 */
package app.ui.menu;

import android.content.Context;
import android.view.MenuItem;
import android.widget.PopupMenu;

import app.audio.details.AudioLibraryFragment;

import com.ebooks.reader.data.db.AudioBook;

import com.torrirel.download.free.ebooks.reader.R;

public class DeleteMenuListener implements PopupMenu.OnMenuItemClickListener
{
    public AudioBook book;
    public AudioLibraryFragment actions;

    public DeleteMenuListener(AudioBook book, Context context, AudioLibraryFragment actions)
    {
        this.book = book;
        this.actions = actions;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.action_delete:
                actions.confirmDelete(book);
                return true;
        }
        return false;
    }
}
