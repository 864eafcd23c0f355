// Stand-in for the Fetch2 download library: a small working downloader over HttpURLConnection.
package com.tonyodev.fetch2core;

public interface DownloadBlock {
}
