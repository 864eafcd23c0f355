// Stand-in for the FBReader engine's book helpers: the cover image of a book file.
package org.geometerplus.fbreader.book;

import org.geometerplus.fbreader.formats.FormatPlugin;
import org.geometerplus.fbreader.formats.PluginCollection;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;

public class BookUtil {
    /** Null when the file is no readable book or has no cover. */
    public static ZLImage getCover(ZLFile file) {
        final FormatPlugin plugin = PluginCollection.Instance().getPlugin(file);
        return plugin == null ? null : plugin.readCover(file);
    }
}
