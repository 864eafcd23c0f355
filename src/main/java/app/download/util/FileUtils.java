package app.download.util;

import java.io.File;

public class FileUtils {
    /**
     * The Unix directory separator character.
     */
    private static final char DIR_SEPARATOR_UNIX = '/';

    /**
     * The Windows directory separator character.
     */
    private static final char DIR_SEPARATOR_WINDOWS = '\\';

    /**
     * The system directory separator character.
     */
    public static final char SYSTEM_SEPARATOR = File.separatorChar;

    /**
     * Returns the file name without its directory and extension, or null for null input.
     */
    public static String getBaseName(String filename) {
        // Both '/' and '\\' count as separators on every platform. Example: "C:\\docs\\report.pdf"
        // gives "report", and "a.b/readme" gives "readme" because the directory is cut off before
        // the dot is searched for.
        final String fileName = filename == null ? null : filename.substring(getLastSeparatorIndex(filename) + 1);
        String s;
        if (fileName == null) {
            s = null;
        } else {
            final int extIndex = fileName.lastIndexOf('.');
            if (getLastSeparatorIndex(fileName) > extIndex) {
                s = fileName;
            } else {
                if (extIndex == -1) {
                    s = fileName;
                } else {
                    // Only the last extension is removed: "archive.tar.gz" gives "archive.tar".
                    s = fileName.substring(0, extIndex);
                }
            }
        }
        return s;
    }

    /**
     * Returns -1 for null input or when neither separator occurs.
     */
    public static int getLastSeparatorIndex(final String filename) {
        int lastUnixPos = filename == null ? -1 : filename.lastIndexOf(DIR_SEPARATOR_UNIX);
        int lastWindowsPos = filename == null ? -1 : filename.lastIndexOf(DIR_SEPARATOR_WINDOWS);
        return Math.max(lastUnixPos, lastWindowsPos);
    }
}
