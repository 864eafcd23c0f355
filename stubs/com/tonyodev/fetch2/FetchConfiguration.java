// Stand-in for the Fetch2 download library: a small working downloader over HttpURLConnection.
package com.tonyodev.fetch2;

import android.content.Context;

public class FetchConfiguration {

    final int concurrentLimit;

    FetchConfiguration(int concurrentLimit) {
        this.concurrentLimit = concurrentLimit;
    }

    public static class Builder {

        private int concurrentLimit = 1;

        /**
         * Ignores the context, which Fetch2 uses for its download database.
         */
        public Builder(Context context) {
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            this.concurrentLimit = limit;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(concurrentLimit);
        }
    }
}
