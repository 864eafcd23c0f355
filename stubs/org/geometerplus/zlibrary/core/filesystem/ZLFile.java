// Stand-in for the FBReader engine's file abstraction: a plain file on disk.
package org.geometerplus.zlibrary.core.filesystem;

import java.io.File;

/**
 * This stub handles only plain files on disk, while FBReader's ZLFile also covers archive entries
 * and resources.
 */
public class ZLFile {
    private final File file;

    private ZLFile(File file) {
        this.file = file;
    }

    public static ZLFile createFileByPath(String path) {
        return path == null ? null : new ZLFile(new File(path));
    }

    public String getPath() {
        return file.getPath();
    }

    public String getShortName() {
        return file.getName();
    }

    public String getExtension() {
        final String name = file.getName();
        final int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }
}
