// Stand-in for the FBReader engine's library object: the screen orientation option.
package org.geometerplus.zlibrary.core.library;

import java.util.Arrays;

import org.geometerplus.zlibrary.core.options.ZLStringOption;

public class ZLibrary {
    private static final ZLibrary INSTANCE = new ZLibrary();
    private static final String[] ORIENTATIONS = {
            "system", "sensor", "portrait", "landscape", "reversePortrait", "reverseLandscape"
    };

    private final ZLStringOption orientationOption = new ZLStringOption("system");

    public static ZLibrary Instance() {
        return INSTANCE;
    }

    public ZLStringOption getOrientationOption() {
        return orientationOption;
    }

    /** Every Android version the app runs on has the reverse orientations. */
    public boolean supportsAllOrientations() {
        return true;
    }

    public String[] allOrientations() {
        return supportsAllOrientations() ? ORIENTATIONS.clone() : Arrays.copyOf(ORIENTATIONS, 4);
    }
}
