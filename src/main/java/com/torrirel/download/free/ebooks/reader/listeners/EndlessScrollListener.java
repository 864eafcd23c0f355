package com.torrirel.download.free.ebooks.reader.listeners;

import android.widget.AbsListView;

/**
 * Asks for the next page when a list scrolls within a few rows of its end, once per page: after a
 * request it waits until the list has grown. A list that shrinks (cleared for a new query) starts
 * again from page 0.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private static final int THRESHOLD = 5;

    private int currentPage = 0;
    private int previousTotal = 0;
    private boolean loading = true;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount < previousTotal) {
            currentPage = 0;
            previousTotal = totalItemCount;
            loading = true;
        }
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
            currentPage++;
        }
        if (!loading && firstVisibleItem + visibleItemCount + THRESHOLD >= totalItemCount) {
            loading = true;
            onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public abstract void onLoadMore(int page, int loadedItemsCount);
}
