// Stand-in for the FBReader engine's EPUB format: reads container.xml, the OPF package file
// (title, authors, cover, spine) and the text of the spine documents.
package org.geometerplus.fbreader.formats;

import android.net.Uri;
import android.text.Html;
import android.util.Xml;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookReadingException;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLFileImage;
import org.geometerplus.zlibrary.core.image.ZLFileImageProxy;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * In FBReader, FormatPlugin is an abstract base with a subclass for each format. This stub is a
 * concrete class that reads only EPUB archives.
 */
public class FormatPlugin {

    /** What the OPF file says; hrefs are archive entry names. */
    private static final class Package {
        String title;
        final List<String> creators = new ArrayList<>();
        String coverEntry;
        final List<String> spineEntries = new ArrayList<>();
    }

    public void readMetainfo(Book book) throws BookReadingException {
        final Package opf = readPackage(book.File);
        book.setTitle(opf.title);
        for (String creator : opf.creators) {
            book.addAuthor(creator);
        }
    }

    /** Null when the file is unreadable or names no cover image. */
    public ZLImage readCover(ZLFile file) {
        try {
            final Package opf = readPackage(file);
            return opf.coverEntry == null ? null : new ZLFileImageProxy(new ZLFileImage(file, opf.coverEntry));
        } catch (BookReadingException e) {
            return null;
        }
    }

    /** The plain text of the spine documents, in reading order. */
    public String readText(ZLFile file) throws BookReadingException {
        final Package opf = readPackage(file);
        final StringBuilder text = new StringBuilder();
        try (ZipFile zip = new ZipFile(file.getPath())) {
            for (String entry : opf.spineEntries) {
                final String xhtml = readEntry(zip, entry);
                if (xhtml == null) {
                    continue;
                }
                final int body = xhtml.indexOf("<body");
                final int start = body < 0 ? 0 : xhtml.indexOf('>', body) + 1;
                final int end = xhtml.lastIndexOf("</body>");
                final String part = Html.fromHtml(xhtml.substring(start, end < start ? xhtml.length() : end)).toString().trim();
                if (!part.isEmpty()) {
                    text.append(part).append("\n\n");
                }
            }
        } catch (IOException e) {
            throw new BookReadingException("Cannot read " + file.getPath(), e);
        }
        return text.toString().trim();
    }

    private static Package readPackage(ZLFile file) throws BookReadingException {
        try (ZipFile zip = new ZipFile(file.getPath())) {
            String opfEntry = null;
            final XmlPullParser container = parser(readEntry(zip, "META-INF/container.xml"));
            while (container.next() != XmlPullParser.END_DOCUMENT) {
                if (container.getEventType() == XmlPullParser.START_TAG && "rootfile".equals(localName(container))) {
                    opfEntry = container.getAttributeValue(null, "full-path");
                    break;
                }
            }
            if (opfEntry == null) {
                throw new BookReadingException("No package file in " + file.getPath());
            }
            final String base = opfEntry.contains("/") ? opfEntry.substring(0, opfEntry.lastIndexOf('/') + 1) : "";
            final Package opf = new Package();
            final Map<String, String> hrefs = new HashMap<>();
            final List<String> spineIds = new ArrayList<>();
            String coverId = null;
            final XmlPullParser parser = parser(readEntry(zip, opfEntry));
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                final String name = localName(parser);
                if ("title".equals(name) && opf.title == null) {
                    opf.title = parser.nextText().trim();
                } else if ("creator".equals(name)) {
                    opf.creators.add(parser.nextText().trim());
                } else if ("meta".equals(name) && "cover".equals(parser.getAttributeValue(null, "name"))) {
                    coverId = parser.getAttributeValue(null, "content");
                } else if ("item".equals(name)) {
                    final String entry = base + Uri.decode(parser.getAttributeValue(null, "href"));
                    hrefs.put(parser.getAttributeValue(null, "id"), entry);
                    final String properties = parser.getAttributeValue(null, "properties");
                    if (properties != null && properties.contains("cover-image")) {
                        opf.coverEntry = entry;
                    }
                } else if ("itemref".equals(name)) {
                    spineIds.add(parser.getAttributeValue(null, "idref"));
                }
            }
            if (opf.coverEntry == null && coverId != null) {
                opf.coverEntry = hrefs.get(coverId);
            }
            for (String id : spineIds) {
                if (hrefs.containsKey(id)) {
                    opf.spineEntries.add(hrefs.get(id));
                }
            }
            return opf;
        } catch (IOException | XmlPullParserException | RuntimeException e) {
            throw new BookReadingException("Cannot read " + file.getPath(), e);
        }
    }

    private static XmlPullParser parser(String xml) throws XmlPullParserException, IOException {
        if (xml == null) {
            throw new IOException("Missing archive entry");
        }
        final XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new java.io.StringReader(xml));
        return parser;
    }

    private static String localName(XmlPullParser parser) {
        final String name = parser.getName();
        return name.substring(name.indexOf(':') + 1);
    }

    private static String readEntry(ZipFile zip, String name) throws IOException {
        final byte[] bytes = ZLFileImage.readEntry(zip, name);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
