// Stand-in for the FBReader engine's list of book formats: EPUB only.
package org.geometerplus.fbreader.formats;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;

public class PluginCollection {
    private static final PluginCollection INSTANCE = new PluginCollection();
    private final FormatPlugin epub = new FormatPlugin();

    public static PluginCollection Instance() {
        return INSTANCE;
    }

    /** Null for a file of a format the stand-in cannot read. */
    public FormatPlugin getPlugin(ZLFile file) {
        return file != null && "epub".equals(file.getExtension()) ? epub : null;
    }
}
