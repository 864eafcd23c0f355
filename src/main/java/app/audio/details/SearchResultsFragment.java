/*
 * Shows book search results for the "query" argument, fetched page by page with a server cursor.
 * onCreate retains the instance, reads the query and sends the first request with an empty cursor.
 * onDataLoaded appends each BooksList, stores hasMore and nextCursor, and refreshes the list,
 * which onActivityCreated binds to a new adapter each time. Errors appear as a Snackbar whose
 * action, when present, repeats the request for the same query from the stored cursor.
 */
package app.audio.details;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.gson.Book;
import com.torrirel.download.free.ebooks.reader.gson.BooksList;
import com.torrirel.download.free.ebooks.reader.web.BackendService;

import java.util.ArrayList;

import app.db.AppConfig;
import app.db.AppUtils;
import app.model.contracts.SelectionListener;
import app.model.contracts.ToolbarHost;
import app.network.BackendClient;
import app.ui.adapter.BookAdapter;
import app.ui.menu.EndlessScrollListener;
import retrofit2.Call;

public class SearchResultsFragment extends BaseBooksFragment implements SelectionListener, ToolbarHost {

    public RecyclerView recyclerView;

    public ProgressBar progressBar;
    public ProgressBar pagingProgressBar;

    public Toolbar toolbar;

    public BookAdapter adapter;


    public ArrayList<Book> books = new ArrayList<Book>();

    //Paging
    public Boolean hasMore = null;
    /**
     * Empty until onCreate reads the argument; it titles the toolbar and is sent with every page
     * request.
     */
    public String query = "";
    /**
     * Empty for the first page, then the cursor from the latest response.
     */
    public String nextCursor = "";

	public boolean coversHidden;
    /**
     * Kept so onDestroy can dismiss a Snackbar still on screen.
     */
    public Snackbar snackbar;

    public EndlessScrollListener scrollListener = new EndlessScrollListener() {
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            // Checks for null before unboxing; more pages are requested for the same query, with
            // the cursor taken from nextCursor.
            if (hasMore != null && hasMore) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    showLoading();
                    loadSearch(query);
                } else {
                    showError(getString(R.string.error_network), getString(R.string.action_try_again));
                    loading = false;
                }
            }
            else
            {
                loading = false;
            }
        }
    };

    @Override
    public void onDataLoaded(Object response) {
        // The response must be a BooksList or the cast throws; results are appended before the
        // paging state changes and the list refreshes.
        BooksList booksList = (BooksList) response;
        books.addAll(booksList.getResults());
        hasMore = booksList.isMore();
        nextCursor = booksList.getCursor();
        updateContent();
    }

    /**
     * Only the query comes from the parameter; the cursor is always the nextCursor field.
     */
    public void loadSearch(String query) {
        Context context = getActivity().getApplicationContext();
        BackendClient.ApiConfig config = new BackendClient.ApiConfig(context,
                true,
                true);

        client = new BackendClient(AppConfig.BACKEND_URL, context, config);

        BackendService api = client.service;
        ResponseCallback callback = new ResponseCallback(this);
        Call<BooksList> request;
        request = api.getSearchResults(query, nextCursor);
        request.enqueue(callback);
    }

    @Override
    public void showError(final String message, String buttonTitle) {
        // A null button title gives a LENGTH_LONG Snackbar with no action, as used for the
        // no-books message; otherwise the Snackbar stays until dismissed and offers a retry. The
        // fragment's view must exist.
        if (buttonTitle == null)
            snackbar = Snackbar.make(this.getView(), message, Snackbar.LENGTH_LONG);
        else {
            snackbar = Snackbar.make(this.getView(), message, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(buttonTitle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the same query from the stored cursor.
                showLoading();
                loadSearch(query);
            }
        });
        }

        snackbar.show();
    }

	@Override
	public void onSelectionStart() {
		if (coversHidden) {
			adapter.coversHidden = false;
			adapter.notifyDataSetChanged();
			coversHidden = false;
		}
	}

	@Override
	public void onSelectionEnd() {
		if (adapter != null) {
			adapter.coversHidden = true;
			adapter.notifyDataSetChanged();
			coversHidden = true;
		}
	}
	
    
	@Override
	public Toolbar getToolbar() {
		return toolbar;
	}
	
    public SearchResultsFragment() {
        //empty constructor mandatory
    }
	
	@Override
	public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        pagingProgressBar.setVisibility(View.GONE);
        scrollListener.loading = false;
    }

    public String getQuery() {
        return query;
    }

    /**
     * No inline error container here: an empty list shows the no-books Snackbar, then the adapter
     * refreshes.
     */
    public final void updateContent() {
        if (books.size() == 0)
            showError(getString(R.string.error_no_books), null);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void showLoading() {
        if (books.size() == 0)
            progressBar.setVisibility(View.VISIBLE);
        else {
            pagingProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Rebuilt on every activity creation over the retained books list, so loaded rows survive
        // while the adapter is new.
        adapter = new BookAdapter(getActivity(), books);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        scrollListener.layoutManager = layoutManager;
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);

        // Three cases: loaded rows are shown; an empty list with hasMore set means the search
        // returned nothing; otherwise the first request is still pending and the spinner shows.
        if (books.size() != 0) {
            updateContent();
        } else {
            if (books.size() == 0 && hasMore != null) {
                showError(getString(R.string.error_no_books), null);
            } else {
                showLoading();
            }
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Always retained, so books, cursor and an in-flight request survive configuration
		// changes.
		setRetainInstance(true);

        // Read without a default, so an absent argument leaves query null.
        query = getArguments().getString("query");
        loadSearch(query);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {


        //Calculate padding and set it for the recyclerview
        View view = inflater.inflate(R.layout.fragment_books_search, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        pagingProgressBar = (ProgressBar) view.findViewById(R.id.progressBarPaging);

        recyclerView = (RecyclerView) view.findViewById(R.id.search_results_recycler_view);
        int actionBarSize = AppUtils.getActionBarSize(getActivity());
        // Only the action bar height is used as top padding here.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), actionBarSize, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());


        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		toolbar.setTitle(getQuery());
		View dropshadow = view.findViewById(R.id.toolbar_dropshadow);
		if (!AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP))
            dropshadow.setVisibility(View.VISIBLE);
        return view;
    }
	
    @Override
    public void onDestroy() {
        // Dismisses the Snackbar and destroys the adapter's ads before the fragment goes away.
        if (snackbar != null)
            snackbar.dismiss();
        if (adapter != null)
            adapter.destroyAds();
        super.onDestroy();
    }

    @Override
	public boolean onOptionsItemSelected (MenuItem item) {
		int id = item.getItemId();
		boolean retValue = false;
		switch (id) {
            case android.R.id.home:
                try {
                        // Goes back only when this fragment occupies R.id.container; otherwise, or
                        // on IllegalStateException, the method returns false.
                        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.container).equals(this)) {
                            getActivity().onBackPressed();
                            retValue = true;
                        }
                } catch (IllegalStateException e) {
                    //Catch it
                }
                break;
            default:
			    retValue = super.onOptionsItemSelected(item);
                break;
		}

		return retValue;
	}
}
