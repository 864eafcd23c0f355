/*
 * Requests the next page when a downward scroll brings the last visible item within threshold
 * items of the list's end. Subclasses implement onLoadMore and assign layoutManager before
 * scrolling starts. Because loading starts true and is only ever set true here, a subclass has to
 * clear it, and advance currentPage, when a page arrives, or no page is requested.
 */
package app.ui.menu;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener 
{
	// How many items past the last visible one may remain before the next page is loaded
	public int threshold = 6;
	public int currentPage = 0;
	public boolean loading = true;
	public LinearLayoutManager layoutManager;

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState)
	{
	}

	@Override
	public void onScrolled(RecyclerView view, int dx, int dy)
	{
		if(dy > 0)
		{
			int totalItemCount = layoutManager.getItemCount();
			int lastVisible = layoutManager.findLastVisibleItemPosition();

			// With 20 items, the last visible at position 14 and a threshold of 6, 20 <= 20
			// triggers a load; scrolls with dy <= 0 never do.
			if (!loading && totalItemCount <= lastVisible + threshold)
			{
				loading = true;
				onLoadMore(currentPage + 1, totalItemCount);
			}
		}
	}

	public abstract void onLoadMore(int page, int totalItemsCount);
}
