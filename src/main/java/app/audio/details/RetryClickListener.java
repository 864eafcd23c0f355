package app.audio.details;

import android.view.View;

public class RetryClickListener implements View.OnClickListener {

	public final CategoryListFragment pager;

	public RetryClickListener(CategoryListFragment pager) {
		super();
		this.pager = pager;
	}
	
	@Override
	public void onClick(View v) {
		pager.showLoading();
		// Retries from the pager's current cursor, 20 items at a time.
		pager.loadCategories(pager.cursor, 20);
	}

}
