// Stand-in for the Fetch2 download library: a small working downloader over HttpURLConnection.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Downloads each request on a background thread, at most the configured number at once, and
 * reports to the listeners on the main looper.
 */
public class Fetch {

    public static class Impl {

        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Fetch(configuration);
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor executor;
    // Touched on the main looper only.
    private final List<FetchListener> listeners = new ArrayList<>();

    private Fetch(FetchConfiguration configuration) {
        executor = new ThreadPoolExecutor(configuration.concurrentLimit, configuration.concurrentLimit,
                30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
    }

    public void addListener(FetchListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FetchListener listener) {
        listeners.remove(listener);
    }

    /** Enqueueing does not fail here, so onError is never called. */
    public void enqueue(final Request request, final Func<Request> onEnqueued, Func<Error> onError) {
        // This Download carries only the id, whereas a Fetch2 Download also reports its url, file,
        // status and progress.
        final Download download = new Download(request.getId());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onEnqueued.call(request);
                for (FetchListener listener : new ArrayList<>(listeners)) {
                    listener.onAdded(download);
                    listener.onQueued(download, false);
                }
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(request, download);
            }
        });
    }

    /**
     * Each run fetches the whole body from byte zero and keeps nothing between runs, unlike
     * Fetch2, which stores its downloads in a database and can resume a partial file.
     */
    private void download(Request request, Download download) {
        File file = new File(request.getFile());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                reportError(download, Error.REQUEST_NOT_SUCCESSFUL, null);
                return;
            }
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long total = connection.getContentLengthLong();
                long start = System.currentTimeMillis();
                long done = 0;
                long reported = start;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (now - reported >= 200) {
                        reported = now;
                        long perSecond = done * 1000 / Math.max(1, now - start);
                        reportProgress(download, total > 0 ? (total - done) * 1000 / Math.max(1, perSecond) : -1, perSecond);
                    }
                }
            }
            reportCompleted(download);
        } catch (IOException e) {
            // A partly written file is not left behind as if it were the download.
            file.delete();
            reportError(download, Error.UNKNOWN_IO_ERROR, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void reportProgress(final Download download, final long etaInMilliSeconds, final long bytesPerSecond) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FetchListener listener : new ArrayList<>(listeners)) {
                    listener.onProgress(download, etaInMilliSeconds, bytesPerSecond);
                }
            }
        });
    }

    private void reportCompleted(final Download download) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FetchListener listener : new ArrayList<>(listeners)) {
                    listener.onCompleted(download);
                }
            }
        });
    }

    private void reportError(final Download download, final Error error, final Throwable throwable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FetchListener listener : new ArrayList<>(listeners)) {
                    listener.onError(download, error, throwable);
                }
            }
        });
    }
}
