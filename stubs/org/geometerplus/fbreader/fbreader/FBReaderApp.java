// Stand-in for the FBReader engine's application object: the open book, its text view, the
// options and the actions the reader window runs by id.
package org.geometerplus.fbreader.fbreader;

import java.util.HashMap;
import java.util.Map;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public class FBReaderApp {

    /** The reader screen the application draws on and closes. */
    public interface Window extends ZLViewWidget {
        void close();

        void applyOrientation(String orientation);
    }

    private static FBReaderApp instance;

    public final ViewOptions ViewOptions = new ViewOptions();
    public BookModel Model;
    private final ZLTextView textView = new ZLTextView();
    private final Map<String, FBAction> actions = new HashMap<>();
    private Window window;

    public FBReaderApp() {
        instance = this;
        addAction("increaseFont", new FontSizeAction(this, 2));
        addAction("decreaseFont", new FontSizeAction(this, -2));
        addAction("screenOrientationSensor", new OrientationAction(this, "sensor"));
        addAction("screenOrientationPortrait", new OrientationAction(this, "portrait"));
        addAction("screenOrientationLandscape", new OrientationAction(this, "landscape"));
    }

    public static FBReaderApp Instance() {
        return instance;
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    public void addAction(String id, FBAction action) {
        actions.put(id, action);
    }

    public FBAction getAction(String id) {
        return actions.get(id);
    }

    /** Runs the action if it is visible and enabled; an unknown id does nothing. */
    public void runAction(String id, Object... params) {
        final FBAction action = actions.get(id);
        if (action != null && action.isVisible() && action.isEnabled()) {
            action.run(params);
        }
    }

    /** A null model leaves no book open. */
    public void openBook(BookModel model) {
        Model = model;
        textView.setText(model == null ? "" : model.Text);
    }

    public Book getCurrentBook() {
        return Model == null ? null : Model.Book;
    }

    public ZLTextView getTextView() {
        return textView;
    }

    /** The stand-in keeps no table of contents. */
    public TOCTree getCurrentTOCElement() {
        return null;
    }

    /** A bookmark on the current page holding at most maxWords of its words. */
    public Bookmark createBookmark(int maxWords, boolean visible) {
        final String[] words = textView.getPageText().trim().split("\\s+");
        final StringBuilder text = new StringBuilder();
        for (int i = 0; i < Math.min(maxWords, words.length); i++) {
            text.append(i > 0 ? " " : "").append(words[i]);
        }
        final Book book = getCurrentBook();
        return new Bookmark(book == null ? null : book.getTitle(), textView.pagePosition().Current, text.toString());
    }

    public ZLViewWidget getViewWidget() {
        return window;
    }

    public void clearTextCaches() {
    }

    /** The window takes up option changes made since its last paint, such as the orientation. */
    public void onRepaintFinished() {
        if (window != null) {
            window.applyOrientation(ZLibrary.Instance().getOrientationOption().getValue());
        }
    }

    public void closeWindow() {
        if (window != null) {
            window.close();
        }
    }

    private static final class FontSizeAction extends FBAction {
        private final int delta;

        FontSizeAction(FBReaderApp reader, int delta) {
            super(reader);
            this.delta = delta;
        }

        @Override
        protected void run(Object... params) {
            Reader.ViewOptions.FontSize.setValue(Reader.ViewOptions.FontSize.getValue() + delta);
            Reader.clearTextCaches();
            if (Reader.window != null) {
                Reader.window.repaint();
            }
        }
    }

    private static final class OrientationAction extends FBAction {
        private final String orientation;

        OrientationAction(FBReaderApp reader, String orientation) {
            super(reader);
            this.orientation = orientation;
        }

        @Override
        protected void run(Object... params) {
            ZLibrary.Instance().getOrientationOption().setValue(orientation);
            Reader.onRepaintFinished();
        }
    }
}
