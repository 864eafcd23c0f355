/*
 * Opens the book-information screen for the book currently open in the reader and marks the launch
 * as coming from reading mode.
 */
package app.actions;

import android.content.Intent;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.OrientationUtil;
import org.geometerplus.android.fbreader.api.FBReaderIntents;
import org.geometerplus.android.fbreader.library.BookInfoActivity;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class BookInfoAction extends ReaderActionBase {
	public BookInfoAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	public void run(Object ... params) {
		final Intent intent = new Intent(readerRef.get().getApplicationContext(), BookInfoActivity.class)
			.putExtra("fbreader.from.reading.mode", true);
		// Attaches the current book so the info screen knows which book to describe.
		FBReaderIntents.putBookExtra(intent, Reader.getCurrentBook());
		OrientationUtil.startActivity(readerRef.get(), intent);
	}

	@Override
	public boolean isVisible() {
		// Shown only while a book model is loaded; without a model there is no current book to
		// describe.
		return Reader.Model != null;
	}

}
