package com.common.text.util;

/**
 * Builders for file paths and URLs.
 */
public class PathUtils {

    /**
     * A builder that starts with baseUrl, for appending path segments.
     */
    public static StringBuilder newUrlBuilder(String baseUrl) {
        return new StringBuilder(baseUrl);
    }

    /**
     * Appends the absolute path of the public external directory of the given type, e.g.
     * Environment.DIRECTORY_DOWNLOADS.
     */
    public static StringBuilder appendDirectory(String type, StringBuilder sb) {
        return sb.append(android.os.Environment.getExternalStoragePublicDirectory(type).getAbsolutePath());
    }

    /**
     * The directory in dir, then name, then extension (which carries its dot).
     */
    public static String buildFilePath(StringBuilder dir, String name, String extension) {
        return dir.append(name).append(extension).toString();
    }
}
