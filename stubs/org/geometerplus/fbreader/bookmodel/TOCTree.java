// Stand-in for the FBReader engine's table-of-contents entry.
package org.geometerplus.fbreader.bookmodel;

public class TOCTree {
    private final String text;

    public TOCTree(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
