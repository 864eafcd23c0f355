/*
 * Handles the popup menu for a saved book. Details opens the book's details screen by its book id,
 * and delete hands the book to the downloads fragment for confirmation. Both return true to mark
 * the click handled, and any other item returns false.
 */
package app.ui.menu;

import android.content.Context;
import android.view.MenuItem;
import android.widget.PopupMenu;

import app.audio.details.BookDetailsFragment;
import app.audio.details.LibraryDownloadsFragment;

import com.ebooks.reader.data.db.SavedBook;

import com.torrirel.download.free.ebooks.reader.R;

public class BookMenuListener implements PopupMenu.OnMenuItemClickListener 
{
	public SavedBook book;
	public LibraryDownloadsFragment callback;
	public Context context;
	
	public BookMenuListener(Context context, SavedBook book, LibraryDownloadsFragment callback)
	{
		this.book = book;
		this.callback = callback;
		this.context = context;

	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) 
	{
		switch(item.getItemId())
		{
			case R.id.action_details:
				BookDetailsFragment.launchBookDetails(book.bookId, context);
				return true;
			case R.id.action_delete:
				callback.confirmDelete(book);
				return true;
		}
		
		return false;
	}
}
