package app.audio.details;

import android.view.View;

public class LoadMoreClickListener implements View.OnClickListener {

	public final CategoryListFragment fragment;

	public LoadMoreClickListener(CategoryListFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.showLoading();
		// Loads the next page from the fragment's current cursor, 20 items at a time.
		fragment.loadCategories(fragment.cursor, 20);
	}

}
