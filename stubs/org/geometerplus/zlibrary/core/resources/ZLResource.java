// Stand-in for the FBReader engine's localised resource tree: the few English labels the app asks for.
package org.geometerplus.zlibrary.core.resources;

import java.util.HashMap;
import java.util.Map;

public final class ZLResource {
    /**
     * The labels are a fixed English map held in memory, whereas FBReader loads its resource tree
     * from localized resource files.
     */
    private static final Map<String, String> VALUES = new HashMap<>();

    static {
        VALUES.put("menu/font_size", "Font size");
        VALUES.put("menu/screenOrientation", "Screen orientation");
        VALUES.put("menu/screenOrientationSystem", "System");
        VALUES.put("menu/screenOrientationSensor", "Sensor");
        VALUES.put("menu/screenOrientationPortrait", "Portrait");
        VALUES.put("menu/screenOrientationLandscape", "Landscape");
        VALUES.put("menu/screenOrientationReversePortrait", "Reverse portrait");
        VALUES.put("menu/screenOrientationReverseLandscape", "Reverse landscape");
    }

    private final String path;

    private ZLResource(String path) {
        this.path = path;
    }

    public static ZLResource resource(String key) {
        return new ZLResource(key);
    }

    public ZLResource getResource(String key) {
        return new ZLResource(path + "/" + key);
    }

    /** An unknown key gives its own last part. */
    public String getValue() {
        final String value = VALUES.get(path);
        return value != null ? value : path.substring(path.lastIndexOf('/') + 1);
    }
}
