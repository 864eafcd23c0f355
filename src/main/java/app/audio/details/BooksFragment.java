/*
 * Lists books from the backend, filtered by the optional "auth", "lang", "title" and "cat"
 * arguments and paged by a server cursor. onCreate builds the adapter over books and requests the
 * first page with an empty cursor. onDataLoaded appends each BooksList, stores hasMore and
 * nextCursor, and refreshes the list. The scroll listener and the error button both request the
 * page at nextCursor, and the scroll listener does so only while hasMore is true. Selection
 * callbacks switch the adapter's covers on and off, and startBooks opens ContainerActivity with a
 * type and a selected value as extras.
 */
package app.audio.details;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.activities.ContainerActivity;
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

public class BooksFragment extends BaseBooksFragment implements SelectionListener, ToolbarHost{

    public RecyclerView recyclerView;

    //Progress bar for the first loading (when the adapter is empty)
    public ProgressBar progressBar;

    //Smaller progress bar for next pages loading
    public ProgressBar pagingProgressBar;
	public Toolbar toolbar;

    /**
     * Copied into the toolbar when the view is created.
     */
    public String title;

	/**
	 * Comes from the "fragment_padding" argument; 0 means onCreateView computes a default from the
	 * action bar height.
	 */
	public int topPadding;

    //Error container
    public LinearLayout errorContainer;
    public TextView errorTitle;
    public Button errorButton;
	
	public BookAdapter adapter;

    public ArrayList<Book> books = new ArrayList<Book>();

    //Paging
    public Boolean hasMore = null;
    /**
     * Cursor returned with the last page; retries and further pages send it back unchanged.
     */
    public String nextCursor;

	/**
	 * Mirrors the adapter's coversHidden, so onSelectionStart only redraws when covers were
	 * actually hidden.
	 */
	public boolean coversHidden;
    public EndlessScrollListener scrollListener = new EndlessScrollListener() {
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            // The null check comes first because unboxing a null Boolean would throw.
            if (hasMore != null && hasMore) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    showLoading();
                    loadBooks(nextCursor);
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

	
	public BooksFragment() {
		//empty constructor mandatory
	}
	
	public static void startBooks(String type, String selectedFacet, Context context) {
		Intent intent = new Intent(context, ContainerActivity.class);
		intent.putExtra("fragment_type", 2);
		intent.putExtra("books_type", type);
		intent.putExtra("query", selectedFacet);
		// With CLEAR_TOP and SINGLE_TOP, an existing ContainerActivity in the task receives the
		// intent with the activities above it cleared, instead of a new one being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

    @Override
    public void onDataLoaded(Object response) {
        // The response must be a BooksList or the cast throws ClassCastException. Results are
        // appended before hasMore and nextCursor change, and updateContent then shows the no-books
        // error if the list is still empty.
        BooksList booksList = (BooksList) response;
        books.addAll(booksList.getResults());
        hasMore = booksList.isMore();
        nextCursor = booksList.getCursor();
        updateContent();
    }

    public final void loadBooks(String nextCursor) {
        Context context = getActivity().getApplicationContext();
        BackendClient.ApiConfig config = new BackendClient.ApiConfig(context,
                true,
                true);

        // A new client per request, stored in the inherited client field.
        client = new BackendClient(AppConfig.BACKEND_URL, context, config);

        //if not exists, it will return default search (null)
        String authSearch = getArguments().getString("auth", null);
        String langSearch = getArguments().getString("lang", null);
        String titleSearch = getArguments().getString("title", null);
        String catSearch = getArguments().getString("cat", null);
        BackendService api = client.service;
        // ResponseCallback is given this fragment and handles the reply asynchronously.
        ResponseCallback callback = new ResponseCallback(this);
        Call<BooksList> request = api.getBooks(nextCursor, langSearch, catSearch, authSearch, titleSearch,
        "-downloads");
        request.enqueue(callback);
    }

    @Override
    public void showError(String message, String buttonTitle) {
        errorTitle.setText(message);
        errorButton.setText(getString(R.string.action_try_again));
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries from the stored nextCursor, so a failed later page is fetched again
                // rather than the first page.
                showLoading();
                loadBooks(nextCursor);
            }
        });

        errorContainer.setVisibility(View.VISIBLE);
    }

	@Override
	public void onSelectionStart() {
		// Restores covers only if they were hidden, refreshing the adapter so visible rows redraw.
		if (coversHidden) {
			adapter.coversHidden = false;
			adapter.notifyDataSetChanged();
			coversHidden = false;
		}
	}

	@Override
	public void onSelectionEnd() {
		// Hides covers whenever an adapter exists, even if they were already hidden.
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

    @Override
    public void hideLoading() {
        // Both bars are set to GONE and the scroll listener's loading flag is cleared.
        progressBar.setVisibility(View.GONE);
        pagingProgressBar.setVisibility(View.GONE);
        scrollListener.loading = false;
    }

    public final void updateContent() {
        // The error container is hidden first, so an older error disappears once a page arrives;
        // an empty list then shows the no-books message.
        errorContainer.setVisibility(View.GONE);
        if (books.size() == 0)
            showError(getResources().getString(R.string.error_no_books), null);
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        scrollListener.layoutManager = layoutManager;
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);

        // Three cases: loaded rows are shown; an empty list with hasMore set means a response came
        // back empty; otherwise the first request is still pending, so the spinner shows.
        if (books.size() != 0) {
            updateContent();
        } else {
            if (books.size() == 0 && hasMore != null) {
                showError(getResources().getString(R.string.error_no_books), null);
            } else {
                showLoading();
            }
        }
        setHasOptionsMenu(true);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Only top-level instances are retained across configuration changes, which keeps books,
        // cursor and adapter; the framework does not allow retaining nested fragments.
        boolean isNested = getArguments().getBoolean("is_nested", false);
        topPadding = getArguments().getInt("fragment_padding", 0);
        if (!isNested) {
            setRetainInstance(true);
        }

		// Created once per instance, so a retained fragment reattaches the same adapter in
		// onActivityCreated.
		adapter = new BookAdapter(getActivity(), books);
        // An empty cursor requests the first page.
        loadBooks("");

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		//Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_books, container,
				false);

		recyclerView = (RecyclerView) view.findViewById(R.id.books_recycler_view);

		//Default padding when no padding argument was given
        if (topPadding == 0) {
            int pixelSpacingMainGrid = (int) AppUtils.dpToPx(8, getActivity());
            int actionBarSize = AppUtils.getActionBarSize(getActivity());
            topPadding = actionBarSize + pixelSpacingMainGrid;
        }

        recyclerView.setPadding(recyclerView.getPaddingLeft(), topPadding, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        pagingProgressBar = (ProgressBar) view.findViewById(R.id.progressBarPaging);

		toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		toolbar.setTitle(title);
		View dropshadow = view.findViewById(R.id.toolbar_dropshadow);
		// The separate drop shadow view is shown only below Lollipop.
		if (!AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP))
            dropshadow.setVisibility(View.VISIBLE);
		View toolbarContainer = view.findViewById(R.id.container_toolbar);
		// The toolbar container is shown only when the host is ContainerActivity.
		if (getActivity() != null && getActivity() instanceof ContainerActivity)
			toolbarContainer.setVisibility(View.VISIBLE);

		errorContainer = (LinearLayout) view.findViewById(R.id.container_error);
        errorTitle = (TextView) view.findViewById(R.id.message_title);
        errorButton = (Button) view.findViewById(R.id.message_call_to_action);
        errorContainer.setVisibility(View.GONE);

		return view;
	}
	
	@Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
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
