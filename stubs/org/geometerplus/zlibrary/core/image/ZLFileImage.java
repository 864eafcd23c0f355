// Stand-in for the FBReader engine's image stored as an entry of a book archive.
package org.geometerplus.zlibrary.core.image;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;

public class ZLFileImage implements ZLImage {
    public final ZLFile File;
    public final String EntryName;

    public ZLFileImage(ZLFile file, String entryName) {
        File = file;
        EntryName = entryName;
    }

    /** The entry's bytes, or null when the archive or the entry cannot be read. */
    public byte[] readBytes() {
        try (ZipFile zip = new ZipFile(File.getPath())) {
            return readEntry(zip, EntryName);
        } catch (IOException e) {
            return null;
        }
    }

    /** The bytes of an entry of an open archive, or null when it has no entry of that name. */
    public static byte[] readEntry(ZipFile zip, String name) throws IOException {
        final ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            return null;
        }
        try (InputStream in = zip.getInputStream(entry)) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
