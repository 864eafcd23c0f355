/*
 * Shows bookmarks for the current book, trying an external bookmarks activity first and falling
 * back to the built-in screen. Both routes go through startIntent, which adds the current book and
 * a bookmark made by the reader to the intent before launching it.
 */
package app.actions;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import org.geometerplus.android.fbreader.BookmarksActivity;
import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.OrientationUtil;
import org.geometerplus.android.fbreader.api.FBReaderIntents;
import org.geometerplus.android.util.PackageUtil;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class BookmarksAction extends ReaderActionBase {
	public BookmarksAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	/**
	 * Fills in whatever intent it is given, so the external and built-in screens receive the same
	 * book and bookmark extras; it is launched through the orientation helper from the activity.
	 */
	public final void startIntent(final Intent intent) {
		FBReaderIntents.putBookExtra(intent, Reader.getCurrentBook());
		FBReaderIntents.putBookmarkExtra(intent, Reader.createBookmark(20, true));
		OrientationUtil.startActivity(readerRef.get(), intent);
	}

	@Override
	public void run(final Object ... params) {
		final Intent showBookmarksIntent = new Intent("android.fbreader.action.EXTERNAL_BOOKMARKS");
		final Intent showSelfBookmarksIntent = new Intent(readerRef.get().getApplicationContext(), BookmarksActivity.class);
		// prefer an external bookmarks activity, fall back to the built-in one
		if (PackageUtil.canBeStarted(readerRef.get(), showBookmarksIntent, true)) {
			try {
				startIntent(showBookmarksIntent);
			} catch (ActivityNotFoundException e) {
				startIntent(showSelfBookmarksIntent);
			}
		} else {
			startIntent(showSelfBookmarksIntent);
		}
	}

	@Override
	public boolean isVisible() {
		return Reader.Model != null;
	}
}
