// Stand-in for the Fetch2 download library: a small working downloader over HttpURLConnection.
package com.tonyodev.fetch2;

public enum Error {
    /** The server answered with a status outside 2xx. */
    REQUEST_NOT_SUCCESSFUL,
    /** The connection or the file failed. */
    UNKNOWN_IO_ERROR
}
