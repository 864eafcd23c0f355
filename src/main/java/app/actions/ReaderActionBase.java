/*
 * Base for reader actions that need the hosting activity: the app goes to the parent action, and
 * the activity is kept weakly in readerRef for subclasses.
 */
package app.actions;

import java.lang.ref.WeakReference;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBAction;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public abstract class ReaderActionBase extends FBAction {
    public final WeakReference<FBReader> readerRef;

    public ReaderActionBase(FBReader baseActivity, FBReaderApp fbreader) {
        super(fbreader);
        readerRef = new WeakReference<FBReader>(baseActivity);
    }
}
