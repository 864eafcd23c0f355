/*
 * Checks that a BackendClient built from the shared backend URL reads the local catalog server
 * through its service: the home discover page, a two-page book list, a search and one book. Before
 * each test a new CatalogServer is started and the URL it returns is written into
 * AppConfig.BACKEND_URL, which the client then takes. The server is stopped after each test.
 */
package app.network;

import android.content.Context;

import com.torrirel.download.free.ebooks.reader.gson.Book;
import com.torrirel.download.free.ebooks.reader.gson.BooksList;
import com.torrirel.download.free.ebooks.reader.gson.Discover;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.AppConfig;
import catalog.CatalogServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackendClientTest {

    private CatalogServer server;

    @Before
    public void startServer() throws Exception {
        server = new CatalogServer();
        // BACKEND_URL is a static field that every test in the process shares, so setup must
        // overwrite it with this server's URL before any client is built.
        AppConfig.BACKEND_URL = server.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void readsTheCatalogThroughTheService() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendClient client = new BackendClient(AppConfig.BACKEND_URL, context,
                new BackendClient.ApiConfig(context, true, true));

        Discover top = client.service.getBooksHome().execute().body();
        assertEquals("Pride and Prejudice", top.getBooks().get(0).getTitle());
        assertFalse(top.getAudioBooks().isEmpty());

        // The first page is asked for with a null cursor, and the cursor in its body asks for the
        // next page. Together the two pages must hold 7 books, and only the first may report more.
        BooksList first = client.service.getBooks(null, "English", null, null, null, "-downloads").execute().body();
        BooksList second = client.service.getBooks(first.getCursor(), "English", null, null, null, "-downloads")
                .execute().body();
        assertTrue(first.isMore());
        assertFalse(second.isMore());
        assertEquals(7, first.getResults().size() + second.getResults().size());

        BooksList found = client.service.getSearchResults("holmes doyle", null).execute().body();
        assertEquals(1, found.getResults().size());

        Book book = client.service.getBook(found.getResults().get(0).getGutenbergId()).execute().body();
        assertEquals("Arthur Conan Doyle", book.getAuthor().getName());
        // File links are served from the root rather than the API path: a backend URL ending in
        // "v2/" has that part removed before the prefix is compared.
        assertTrue(book.getEpubFormat().getFileUrl().startsWith(AppConfig.BACKEND_URL.replace("v2/", "")));
        // With formats cleared, getEpubFormat must give null rather than fail.
        book.formats = null;
        assertNull(book.getEpubFormat());
        client.requestCompleted();
    }
}
