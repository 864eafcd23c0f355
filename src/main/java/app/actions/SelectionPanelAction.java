/*
 * Shows the selection panel on the reader activity; the action reports itself enabled only while
 * the text view has a non-empty selection.
 */
package app.actions;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class SelectionPanelAction extends ReaderActionBase {
    public SelectionPanelAction(FBReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    public void run(Object... params) {
        readerRef.get().showSelectionPanel();
    }

    @Override
    public boolean isEnabled() {
        return !Reader.getTextView().isSelectionEmpty();
    }
}
