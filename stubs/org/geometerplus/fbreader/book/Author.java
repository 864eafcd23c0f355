// Stand-in for the FBReader engine's book author.
package org.geometerplus.fbreader.book;

public class Author {
    public final String DisplayName;

    public Author(String displayName) {
        DisplayName = displayName;
    }
}
