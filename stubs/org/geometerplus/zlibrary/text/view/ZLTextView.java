// Stand-in for the FBReader engine's text view: the book text cut into pages and the current page.
package org.geometerplus.zlibrary.text.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZLTextView {
    /**
     * Pages here are fixed slices of about this many characters. FBReader's text view instead lays
     * the text out to fit the screen. Selection is also only a stored string.
     */
    private static final int PAGE_CHARS = 1500;

    public static class PagePosition {
        public final int Current;
        public final int Total;

        PagePosition(int current, int total) {
            Current = current;
            Total = total;
        }
    }

    private List<String> pages = Collections.singletonList("");
    private int page;
    private String selection = "";

    /** Cuts the text into pages at a space or line end near PAGE_CHARS characters. */
    public void setText(String text) {
        final List<String> list = new ArrayList<>();
        int start = 0;
        while (start < text.length()) {
            int end = Math.min(text.length(), start + PAGE_CHARS);
            if (end < text.length()) {
                final int space = Math.max(text.lastIndexOf(' ', end), text.lastIndexOf('\n', end));
                if (space > start) {
                    end = space + 1;
                }
            }
            list.add(text.substring(start, end));
            start = end;
        }
        pages = list.isEmpty() ? Collections.singletonList("") : list;
        page = 0;
    }

    public String getPageText() {
        return pages.get(page);
    }

    public void gotoPage(int index) {
        page = Math.max(0, Math.min(pages.size() - 1, index));
    }

    public PagePosition pagePosition() {
        return new PagePosition(page + 1, pages.size());
    }

    public ZLTextWordCursor getStartCursor() {
        return new ZLTextWordCursor(page);
    }

    public void setSelection(String text) {
        selection = text == null ? "" : text;
    }

    public String getSelectedText() {
        return selection;
    }

    public boolean isSelectionEmpty() {
        return selection.isEmpty();
    }
}
