// Stand-in for the Fetch2 download library: a small working downloader over HttpURLConnection.
package com.tonyodev.fetch2;

public class Download {

    private final int id;

    Download(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
