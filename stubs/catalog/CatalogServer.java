// Stand-in for the app's catalog backend: a small HTTPS server that answers the v2 API and the older
// api/v34 paths from its own data file (stubs/catalog/catalog.json), and serves the EPUB, cover and
// audio files the answers point at, generated from the same data.
package catalog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CatalogServer {

    private static final int PAGE = 5;
    private static final int GROUPS = 3;
    private static final int TOP = 6;
    private static final int SIMILAR = 4;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    private final Map<String, String> users = new HashMap<>();
    private List<JsonObject> books;
    private List<JsonObject> audioBooks;
    private HttpsServer server;
    private ExecutorService executor;
    private String origin;

    /**
     * Reads the data file named by the system property "catalog.data", by default
     * stubs/catalog/catalog.json under the working directory.
     */
    public CatalogServer() throws IOException {
        File file = new File(System.getProperty("catalog.data", "stubs/catalog/catalog.json"));
        data = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /**
     * Listens over HTTPS on 127.0.0.1 (port 0 picks a free one) and returns the v2 base URL. The
     * certificate for 127.0.0.1 is in the keystore named by the system property "catalog.keystore",
     * by default stubs/catalog/catalog.p12 (password "catalog"); clients trust it as a trust store.
     */
    public String start(int port) throws IOException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        origin = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
        books = new ArrayList<>();
        audioBooks = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("audio_books")) {
            audioBooks.add(decorateAudioBook(e.getAsJsonObject().deepCopy()));
        }
        for (JsonElement e : data.getAsJsonArray("books")) {
            books.add(decorateBook(e.getAsJsonObject().deepCopy()));
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return origin + "v2/";
    }

    private static SSLContext sslContext() throws IOException {
        char[] password = "catalog".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("catalog.keystore", "stubs/catalog/catalog.p12"))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        String url = new CatalogServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Catalog server at " + url);
    }

    // ---- HTTP

    private static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/");
            List<String> segments = new ArrayList<>();
            for (String s : path.split("/")) {
                if (!s.isEmpty()) segments.add(URLDecoder.decode(s, "UTF-8"));
            }
            Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
            if (exchange.getRequestMethod().equals("POST")) {
                try (InputStream in = exchange.getRequestBody()) {
                    query.putAll(params(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                }
            }
            reply = route(exchange.getRequestMethod(), segments, query);
        } catch (IllegalArgumentException e) {
            reply = error(400, e.getMessage());
        } catch (Exception e) {
            reply = error(500, String.valueOf(e));
        }
        if (reply == null) reply = error(404, "Not found.");
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private Reply json(JsonElement element) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(element).getBytes(StandardCharsets.UTF_8));
    }

    private Reply error(int code, String detail) {
        JsonObject o = new JsonObject();
        o.addProperty("detail", detail);
        return new Reply(code, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private Reply route(String method, List<String> s, Map<String, String> q) throws IOException {
        if (s.size() >= 2 && s.get(0).equals("v2")) {
            return api(s.subList(1, s.size()), q);
        }
        if (s.size() >= 3 && s.get(0).equals("api") && s.get(1).equals("v34")) {
            return legacy(method, s.subList(2, s.size()), q);
        }
        if (s.size() >= 3 && s.get(0).equals("files")) {
            return file(s.subList(1, s.size()));
        }
        return null;
    }

    // ---- v2 API

    private Reply api(List<String> s, Map<String, String> q) {
        if (s.size() == 1 && s.get(0).equals("settings")) {
            return json(data.get("settings"));
        }
        if (s.size() == 2 && s.get(0).equals("discover") && s.get(1).equals("top")) {
            JsonObject o = new JsonObject();
            o.add("books", array(sort(books, "-downloads").subList(0, Math.min(TOP, books.size()))));
            o.add("audio_books", array(sort(audioBooks, "-downloads").subList(0, Math.min(TOP, audioBooks.size()))));
            return json(o);
        }
        List<JsonObject> items = s.get(0).equals("books") ? books : s.get(0).equals("audio-books") ? audioBooks : null;
        if (items == null || s.size() > 2) return null;
        if (s.size() == 1) {
            return json(page(sort(filter(items, q), q.get("order_by")), offset(q.get("cursor")), PAGE));
        }
        switch (s.get(1)) {
            case "search":
                return json(page(search(items, q.get("query")), offset(q.get("cursor")), PAGE));
            case "cat_tags":
                Set<String> tags = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
                for (JsonObject o : items) {
                    for (JsonElement e : list(o, "subjects")) tags.add(e.getAsString());
                }
                List<String> sorted = new ArrayList<>(tags);
                int from = Math.min(offset(q.get("cursor")), sorted.size());
                int to = Math.min(from + Math.max(q.containsKey("limit") ? number(q.get("limit")) : 20, 1), sorted.size());
                JsonObject page = new JsonObject();
                page.addProperty("more", to < sorted.size());
                page.addProperty("cursor", to < sorted.size() ? String.valueOf(to) : null);
                page.add("categories", gson.toJsonTree(sorted.subList(from, to)));
                return json(page);
            case "auth":
                return json(groups(items, q, o -> Arrays.asList(author(o))));
            case "cat":
                return json(groups(items, q, CatalogServer::categories));
            case "lang":
                return json(groups(items, q, o -> Arrays.asList(text(o, "language"))));
            default:
                JsonObject item = find(items, s.get(1));
                return item == null ? null : json(details(items, item));
        }
    }

    private static String idKey(JsonObject o) {
        return o.has("librivox_id") ? "librivox_id" : "gutenberg_id";
    }

    private static JsonObject find(List<JsonObject> items, String id) {
        for (JsonObject o : items) {
            if (text(o, idKey(o)).equals(id)) return o;
        }
        return null;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String author(JsonObject o) {
        return o.has("author") ? text(o.getAsJsonObject("author"), "name") : "";
    }

    private static JsonArray list(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }

    /**
     * The parts of every subject, split on " -- ": "Fiction -- Horror" gives Fiction and Horror.
     */
    private static List<String> categories(JsonObject o) {
        Set<String> parts = new LinkedHashSet<>();
        for (JsonElement e : list(o, "subjects")) {
            for (String part : e.getAsString().split(" -- ")) parts.add(part.trim());
        }
        return new ArrayList<>(parts);
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a number: " + value);
        }
    }

    private static int offset(String cursor) {
        return cursor == null || cursor.isEmpty() ? 0 : number(cursor);
    }

    private static boolean containsIgnoreCase(String text, String part) {
        return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    private static List<JsonObject> filter(List<JsonObject> items, Map<String, String> q) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : items) {
            if (q.get("language") != null && !text(o, "language").equalsIgnoreCase(q.get("language"))) continue;
            if (q.get("author") != null && !containsIgnoreCase(author(o), q.get("author"))) continue;
            if (q.get("title") != null && !containsIgnoreCase(text(o, "title"), q.get("title"))) continue;
            if (q.get("category") != null
                    && categories(o).stream().noneMatch(c -> c.equalsIgnoreCase(q.get("category")))) continue;
            out.add(o);
        }
        return out;
    }

    /**
     * Orders by a field, "-" in front for descending; numbers compare as numbers, the rest as text.
     */
    private static List<JsonObject> sort(List<JsonObject> items, String orderBy) {
        List<JsonObject> out = new ArrayList<>(items);
        if (orderBy == null || orderBy.isEmpty()) return out;
        String field = orderBy.startsWith("-") ? orderBy.substring(1) : orderBy;
        Comparator<JsonObject> comparator = (a, b) -> {
            JsonElement x = a.get(field), y = b.get(field);
            if (x != null && y != null && x.isJsonPrimitive() && y.isJsonPrimitive()
                    && x.getAsJsonPrimitive().isNumber() && y.getAsJsonPrimitive().isNumber()) {
                return Double.compare(x.getAsDouble(), y.getAsDouble());
            }
            return text(a, field).compareToIgnoreCase(text(b, field));
        };
        out.sort(orderBy.startsWith("-") ? comparator.reversed() : comparator);
        return out;
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) words.add(w);
        }
        return words;
    }

    /**
     * Items where every word of the query begins a word of the title or the author's name, most
     * downloaded first.
     */
    private static List<JsonObject> search(List<JsonObject> items, String query) {
        List<String> wanted = words(query == null ? "" : query);
        List<JsonObject> out = new ArrayList<>();
        if (wanted.isEmpty()) return out;
        for (JsonObject o : items) {
            List<String> have = words(text(o, "title") + " " + author(o));
            if (wanted.stream().allMatch(w -> have.stream().anyMatch(h -> h.startsWith(w)))) out.add(o);
        }
        return sort(out, "-downloads");
    }

    private static JsonObject page(List<JsonObject> items, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), items.size());
        int to = Math.min(from + Math.max(limit, 1), items.size());
        JsonObject o = new JsonObject();
        o.addProperty("more", to < items.size());
        o.addProperty("cursor", to < items.size() ? String.valueOf(to) : null);
        o.addProperty("limit", limit);
        o.add("results", array(items.subList(from, to)));
        return o;
    }

    private static JsonObject groups(List<JsonObject> items, Map<String, String> q,
                                     Function<JsonObject, List<String>> headings) {
        Map<String, List<JsonObject>> groups = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (JsonObject o : sort(items, "-downloads")) {
            for (String heading : headings.apply(o)) {
                if (!heading.isEmpty()) groups.computeIfAbsent(heading, h -> new ArrayList<>()).add(o);
            }
        }
        int skip = q.containsKey("skip") ? number(q.get("skip")) : 0;
        JsonArray results = new JsonArray();
        List<String> keys = new ArrayList<>(groups.keySet());
        for (int i = Math.max(skip, 0); i < keys.size() && i < skip + GROUPS; i++) {
            JsonObject group = new JsonObject();
            group.addProperty("heading", keys.get(i));
            group.add("books", array(groups.get(keys.get(i))));
            results.add(group);
        }
        JsonObject o = new JsonObject();
        o.addProperty("limit", GROUPS);
        o.addProperty("skip", skip);
        o.addProperty("total_results", keys.size());
        o.add("results", results);
        return o;
    }

    /**
     * The item with the most downloaded others that share a category (and, for audiobooks, the
     * others by the same author).
     */
    private static JsonObject details(List<JsonObject> items, JsonObject item) {
        JsonObject o = item.deepCopy();
        List<String> cats = categories(item);
        List<JsonObject> similar = new ArrayList<>(), related = new ArrayList<>();
        for (JsonObject other : sort(items, "-downloads")) {
            if (other == item) continue;
            if (similar.size() < SIMILAR && categories(other).stream().anyMatch(cats::contains)) similar.add(other);
            if (author(other).equals(author(item))) related.add(other);
        }
        o.add("similar_books", array(similar));
        if (o.has("librivox_id")) {
            JsonObject relatedBooks = new JsonObject();
            relatedBooks.add("books", array(related));
            o.add("related_books", relatedBooks);
            o.addProperty("related_title", "More by " + author(item));
        }
        return o;
    }

    private JsonObject decorateBook(JsonObject b) {
        String id = text(b, "gutenberg_id");
        b.addProperty("images_base_url", origin + "files/covers/");
        JsonArray images = new JsonArray();
        for (String size : new String[]{"large", "medium"}) {
            JsonObject image = new JsonObject();
            image.addProperty("file_name", id + ".png");
            image.addProperty("amazon_url", "");
            image.addProperty("size", size);
            images.add(image);
        }
        b.add("images", images);
        JsonObject epub = new JsonObject();
        epub.addProperty("format_name", "epub");
        epub.addProperty("file_url", origin + "files/books/" + id + ".epub");
        epub.addProperty("mime_type", "application/epub+zip");
        JsonArray formats = new JsonArray();
        formats.add(epub);
        b.add("formats", formats);
        for (JsonObject a : audioBooks) {
            if (text(a, "book_id").equals(id)) b.addProperty("audio_book_id", text(a, "librivox_id"));
        }
        return b;
    }

    private JsonObject decorateAudioBook(JsonObject a) {
        String id = text(a, "librivox_id");
        a.addProperty("base_url", origin + "files/audio/" + id + "/");
        JsonArray images = new JsonArray();
        for (String size : new String[]{"large", "medium"}) {
            JsonObject image = new JsonObject();
            image.addProperty("file_name", "a" + id + ".png");
            image.addProperty("url", origin + "files/covers/" + size + "/a" + id + ".png");
            image.addProperty("size", size);
            image.addProperty("width", size.equals("large") ? 300 : 150);
            image.addProperty("height", size.equals("large") ? 450 : 225);
            images.add(image);
        }
        a.add("images", images);
        int total = 0;
        for (JsonElement e : list(a, "sections")) {
            JsonObject section = e.getAsJsonObject();
            section.addProperty("listen_url", origin + "files/audio/" + id + "/" + text(section, "section_number") + ".wav");
            total += seconds(text(section, "length"));
        }
        a.addProperty("total_time", String.format(Locale.ROOT, "%d:%02d:%02d", total / 3600, total / 60 % 60, total % 60));
        return a;
    }

    private static int seconds(String length) {
        int total = 0;
        for (String part : length.split(":")) total = total * 60 + number(part.trim());
        return total;
    }

    // ---- older api/v34 paths

    private Reply legacy(String method, List<String> s, Map<String, String> q) {
        if (method.equals("POST") && s.size() == 1 && s.get(0).equals("users")) {
            String key = q.getOrDefault("gplus_id", q.getOrDefault("fb_id", q.get("email")));
            if (key == null || key.isEmpty()) throw new IllegalArgumentException("gplus_id, fb_id or email is required.");
            JsonObject o = new JsonObject();
            synchronized (users) {
                o.addProperty("id", users.computeIfAbsent(key, k -> String.valueOf(users.size() + 1)));
            }
            return json(o);
        }
        if (s.size() < 2 || !s.get(0).equals("books")) return null;
        if (s.size() == 2 && s.get(1).equals("search")) {
            int skip = q.containsKey("skip") ? number(q.get("skip")) : 0;
            List<JsonObject> found = search(books, q.get("query"));
            JsonObject page = page(found, skip, PAGE);
            page.remove("cursor");
            page.addProperty("total_results", found.size());
            return json(page);
        }
        String id = s.size() == 2 ? s.get(1) : s.size() == 3 && s.get(1).equals("old_book") ? s.get(2) : null;
        JsonObject book = id == null ? null : find(books, id);
        return book == null ? null : json(details(books, book));
    }

    // ---- files

    /**
     * files/books/{id}.epub, files/covers/{large|medium}/{id}.png (a{id} for an audiobook) and
     * files/audio/{id}/{section}.wav.
     */
    private Reply file(List<String> p) throws IOException {
        String kind = p.get(0), dir = p.get(1), name = p.get(p.size() - 1);
        if (kind.equals("books") && p.size() == 2 && name.endsWith(".epub")) {
            JsonObject book = find(books, name.substring(0, name.length() - 5));
            return book == null ? null : new Reply(200, "application/epub+zip", epub(book));
        }
        if (p.size() != 3) return null;
        if (kind.equals("covers") && (dir.equals("large") || dir.equals("medium")) && name.endsWith(".png")) {
            String id = name.substring(0, name.length() - 4);
            JsonObject item = id.startsWith("a") ? find(audioBooks, id.substring(1)) : find(books, id);
            return item == null ? null : new Reply(200, "image/png", cover(text(item, "title"), dir.equals("large") ? 300 : 150));
        }
        if (kind.equals("audio") && name.endsWith(".wav")) {
            JsonObject audioBook = find(audioBooks, dir);
            if (audioBook == null) return null;
            for (JsonElement e : list(audioBook, "sections")) {
                JsonObject section = e.getAsJsonObject();
                if (name.equals(text(section, "section_number") + ".wav")) {
                    return new Reply(200, "audio/wav", wav(seconds(text(section, "length")), section.get("section_number").getAsInt()));
                }
            }
        }
        return null;
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String languageCode(String name) {
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase(name)) return locale.getLanguage();
        }
        return "en";
    }

    /**
     * An EPUB 2 book: container, OPF with title, creator and cover, an NCX, one chapter and the
     * cover image.
     */
    private byte[] epub(JsonObject book) throws IOException {
        String id = text(book, "gutenberg_id"), title = xml(text(book, "title")), author = xml(author(book));
        // The chapter holds only the title, the author and the data file's descriptions, whereas a
        // Project Gutenberg EPUB carries the full text of the book.
        StringBuilder body = new StringBuilder("<h1>" + title + "</h1><p>" + author + "</p>");
        for (JsonElement e : list(book, "descriptions")) body.append("<p>").append(xml(e.getAsString())).append("</p>");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry entry = new ZipEntry("mimetype");
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(mimetype);
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n<container version=\"1.0\" "
                    + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile "
                    + "full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<package xmlns=\"http://www.idpf.org/2007/opf\" "
                    + "version=\"2.0\" unique-identifier=\"bookid\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:title>" + title + "</dc:title><dc:creator>" + author + "</dc:creator>"
                    + "<dc:language>" + languageCode(text(book, "language")) + "</dc:language>"
                    + "<dc:identifier id=\"bookid\">catalog-" + id + "</dc:identifier><meta name=\"cover\" content=\"cover\"/></metadata>"
                    + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + "<item id=\"chapter\" href=\"chapter.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"cover\" href=\"cover.png\" media-type=\"image/png\"/></manifest>"
                    + "<spine toc=\"ncx\"><itemref idref=\"chapter\"/></spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" "
                    + "version=\"2005-1\"><head><meta name=\"dtb:uid\" content=\"catalog-" + id + "\"/></head>"
                    + "<docTitle><text>" + title + "</text></docTitle><navMap><navPoint id=\"chapter\" playOrder=\"1\">"
                    + "<navLabel><text>" + title + "</text></navLabel><content src=\"chapter.xhtml\"/></navPoint></navMap></ncx>");
            put(zip, "OEBPS/chapter.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\">"
                    + "<head><title>" + title + "</title></head><body>" + body + "</body></html>");
            zip.putNextEntry(new ZipEntry("OEBPS/cover.png"));
            zip.write(cover(text(book, "title"), 300));
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A plain cover, width by 1.5 width, in a colour taken from the title.
     */
    private static byte[] cover(String title, int width) throws IOException {
        // The cover is a flat colour chosen from the title's hash, with one white band, rather
        // than the book's cover art; the width is 300 or 150 and the height is always 1.5 times
        // the width.
        BufferedImage image = new BufferedImage(width, width * 3 / 2, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((title.hashCode() & 0xff) / 255f, 0.5f, 0.7f));
        g.fillRect(0, 0, width, width * 3 / 2);
        g.setColor(Color.WHITE);
        g.fillRect(width / 10, width / 2, width * 8 / 10, width / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * A mono 8 kHz, 8-bit PCM WAV of a tone, seconds long (at most 10).
     */
    private static byte[] wav(int seconds, int tone) {
        // Every section plays a plain sine tone, clamped to between 1 and 10 seconds whatever its
        // listed length (a "0:45:00" section still lasts 10 seconds), instead of a recorded
        // reading as LibriVox sections are.
        int rate = 8000, samples = rate * Math.min(Math.max(seconds, 1), 10);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + samples, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, rate, 4);
        le(out, rate, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(out, samples, 4);
        for (int i = 0; i < samples; i++) {
            out.write(128 + (int) (60 * Math.sin(2 * Math.PI * (220 + 110 * tone) * i / rate)));
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(value >>> (8 * i) & 0xff);
    }
}
