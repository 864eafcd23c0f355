// Stand-in for the FontManager of com.fontviews.core: holds the assets folder of the fonts.
package com.fontviews.core;

import android.content.Context;

public class FontManager {

    private static FontManager instance;

    /** Folder under the assets where font files are looked up. */
    public String fontFolder;

    public static synchronized FontManager getInstance(Context context) {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }
}
