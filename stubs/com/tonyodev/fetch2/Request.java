// Stand-in for the Fetch2 download library: a small working downloader over HttpURLConnection.
package com.tonyodev.fetch2;

public class Request {

    private final String url;
    private final String file;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    /** The same url and file give the same id. */
    public int getId() {
        return url.hashCode() * 31 + file.hashCode();
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }

    /** One queue in arrival order: the priority is not used. */
    public void setPriority(Priority priority) {
    }

    /** Any network is used. */
    public void setNetworkType(NetworkType networkType) {
    }
}
