/*
 * Builds a minimal EPUB 2 zip with the usual layout: a mimetype entry, META-INF/container.xml
 * naming OEBPS/content.opf, the OPF with title, creator and a one-item spine, and OEBPS/ch1.xhtml
 * holding the paragraphs. When cover bytes are given, a cover meta, a manifest item and the PNG
 * entry are added. The paragraph text is what ReadProgressTest searches for on screen.
 */
package org.geometerplus.android.fbreader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Writes a small EPUB: one chapter of the given paragraphs, and a cover when one is given. */
final class TestEpub {
    static File write(File dir, String name, String title, String author, int paragraphs, byte[] coverPng)
            throws IOException {
        final File file = new File(dir, name);
        final StringBuilder body = new StringBuilder();
        // Paragraphs are numbered from 1; with 3 the body holds Paragraph 1, 2 and 3, each in its
        // own p element, and 0 leaves the chapter body empty.
        for (int i = 1; i <= paragraphs; i++) {
            body.append("<p>Paragraph ").append(i).append(" of the first chapter, long enough to fill some lines.</p>");
        }
        // try-with-resources closes the zip, writing its central directory, before the file is
        // returned.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "mimetype", "application/epub+zip");
            // container.xml is where a reader looks up the path of the package file.
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\""
                    + " xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                    + "</rootfiles></container>");
            // The cover meta points at the manifest id cover, the EPUB 2 way of naming a cover
            // image; both appear only when a PNG is given.
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\""
                    + " version=\"2.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:title>" + title + "</dc:title><dc:creator>" + author + "</dc:creator>"
                    + (coverPng != null ? "<meta name=\"cover\" content=\"cover\"/>" : "") + "</metadata><manifest>"
                    + "<item id=\"ch1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + (coverPng != null ? "<item id=\"cover\" href=\"images/cover.png\" media-type=\"image/png\"/>" : "")
                    + "</manifest><spine><itemref idref=\"ch1\"/></spine></package>");
            put(zip, "OEBPS/ch1.xhtml", "<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\">"
                    + "<head><title>Chapter 1</title></head><body>" + body + "</body></html>");
            if (coverPng != null) {
                // Binary bytes go in directly rather than through put, which takes a string.
                zip.putNextEntry(new ZipEntry("OEBPS/images/cover.png"));
                zip.write(coverPng);
            }
        }
        return file;
    }

    /**
     * Opens one entry and writes the text as UTF-8; the next putNextEntry or the close ends the
     * entry.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
