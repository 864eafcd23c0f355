// Stand-in for the FBReader engine's text cursor: a page index.
package org.geometerplus.zlibrary.text.view;

public class ZLTextWordCursor {
    public final int Page;

    public ZLTextWordCursor(int page) {
        Page = page;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ZLTextWordCursor && ((ZLTextWordCursor) o).Page == Page;
    }

    @Override
    public int hashCode() {
        return Page;
    }
}
