/*
 * Shows a paged list of categories, languages or authors from the backend, choosing the endpoint
 * by the "books_type" argument. onCreate sends the first request at offset 0 before any view
 * exists. BooksByCallback holds the fragment only weakly, appends each page to books and records
 * totalResults; onActivityCreated then binds books to a new adapter and shows anything that
 * already arrived. Later pages are requested by the scroll listener while the adapter's non-ad
 * count is below totalResults. Failures show an inline error whose button retries from that same
 * count, and tapping a row opens BooksFragment with that row's title.
 */
package app.audio.details;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.gson.BooksByItem;
import com.torrirel.download.free.ebooks.reader.gson.BooksByItemsList;
import com.torrirel.download.free.ebooks.reader.web.BackendService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.db.AppConfig;
import app.db.AppUtils;
import app.network.BackendClient;
import app.ui.adapter.BooksByItemAdapter;
import app.ui.menu.EndlessScrollListener;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Books by category, language or author screen
 */
public class BooksByFragment extends Fragment implements View.OnClickListener{

    public RecyclerView recyclerView;

    public Button errorButton;
    public LinearLayout errorContainer;
    public TextView errorTitle;
    public ProgressBar progressBar, pagingProgressBar;
    /**
     * Replaced by a new client on every loadPage call; both callback methods call cancel on
     * whichever client this field holds when they run.
     */
    public BackendClient backend;

    public BooksByItemAdapter adapter;
    /**
     * Outlives the view: pages that arrive while detached are kept here, and each adapter built in
     * onActivityCreated wraps this same list, so additions appear after notifyDataSetChanged.
     */
    public ArrayList<BooksByItem> books = new ArrayList<BooksByItem>();
    /**
     * Set by onFailure even without a view and cleared by any successful response, so
     * onActivityCreated can show the network error for an empty list.
     */
    public boolean loadFailed;
    /**
     * Stays -1 until the first successful page, so the scroll check (count < -1) cannot pass
     * before it; a server total of 0 makes hideLoading show the no-books toast.
     */
    public int totalResults = -1;

    //Paging
    public EndlessScrollListener scrollListener = new EndlessScrollListener() {
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            // Example: with 20 non-ad rows and totalResults 45, a request at offset 20 is sent;
            // once the count reaches 45, only the loading flag is cleared.
            if (adapter.getNonAdCount() < totalResults) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    // The adapter's non-ad count is passed as the page argument, so the request
                    // position follows the rows already loaded, not the listener's page number.
                    loadPage(adapter.getNonAdCount());
                } else {
                    showError(getResources().getString(R.string.error_network));
                    loading = false;
                }
            }
            else
            {
                loading = false;
            }
        }
    };

    public BooksByFragment() {
        //empty constructor mandatory
    }

    public void showError(String message) {
        errorTitle.setText(message);
        errorButton.setText(getString(R.string.action_try_again));
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows the full-screen spinner when nothing is loaded yet and the paging
                // spinner otherwise, then requests again from the current non-ad count.
                if (books.size() == 0)
                    progressBar.setVisibility(View.VISIBLE);
                else
                    pagingProgressBar.setVisibility(View.VISIBLE);
                loadPage(adapter.getNonAdCount());
            }
        });

        errorContainer.setVisibility(View.VISIBLE);
    }

    public final void loadPage(int page) {
        // Needs an attached activity; the first call comes from onCreate.
        Context context = getActivity().getApplicationContext();
        BackendClient.ApiConfig config = new BackendClient.ApiConfig(context,
                true,
                true);

        backend = new BackendClient(AppConfig.BACKEND_URL, context, config);

        BackendService api = backend.service;
        BooksByCallback callback = new BooksByCallback(this);
        Call<BooksByItemsList> request;
        // Defaults to "cat" when the argument is absent; any value other than "cat" or "lang" uses
        // the author endpoint.
        String type = getArguments().getString("books_type", "cat");
        if (type.equals("cat"))
        request = api.getBooksByCatItems(page);
        else if (type.equals("lang"))
            request = api.getBooksByLangItems(page);
        else
        request = api.getBooksByAuthItems(page);
        // Asynchronous: the result reaches BooksByCallback later, possibly after the view is gone.
        request.enqueue(callback);
    }

    /**
     * Hides both spinners and the error. The toast appears only when the server reported zero
     * results and nothing is loaded, and the adapter check covers calls made before
     * onActivityCreated.
     */
    public final void hideLoading() {
        progressBar.setVisibility(View.GONE);
        pagingProgressBar.setVisibility(View.INVISIBLE);
        errorContainer.setVisibility(View.GONE);
        if (books.size() == 0 && totalResults == 0)
            Toast.makeText(getActivity(), getResources().getString(R.string.error_no_books),
                    Toast.LENGTH_LONG).show();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Static and holding a WeakReference, so a pending request does not keep the fragment alive;
     * if the fragment has been collected, the response is dropped.
     */
    public static class BooksByCallback implements Callback<BooksByItemsList> {
        public WeakReference<BooksByFragment> fragmentRef;

        public BooksByCallback(BooksByFragment fragment) {
            this.fragmentRef = new WeakReference<BooksByFragment>(fragment);
        }


            @Override
            public void onResponse(Call<BooksByItemsList> call, Response<BooksByItemsList> response) {
                BooksByFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    fragment.backend.cancel();
                    // When the fragment is detached or has no view, a page is still added to books,
                    // and onActivityCreated shows it once a view exists again.
                    if (fragment.isAdded() && fragment.getView() != null) {
                        // Success replaces totalResults with the latest reported total and appends
                        // the page's results to books rather than replacing them.
                        if (response.isSuccessful()) {
                            BooksByItemsList booksByItemsList = response.body();
                            fragment.loadFailed = false;
                            fragment.totalResults = booksByItemsList.getTotalResultsNum();
                            fragment.books.addAll(booksByItemsList.getResults());
                            fragment.scrollListener.loading = false;
                            fragment.hideLoading();
                        } else {
                            // On a non-success HTTP response, both spinners are hidden and the
                            // message from AppUtils.getErrorMessage is shown with a retry button.
                            fragment.scrollListener.loading = false;
                            fragment.progressBar.setVisibility(View.GONE);
                            fragment.pagingProgressBar.setVisibility(View.INVISIBLE);
                            fragment.showError(AppUtils.getErrorMessage(response));
                        }
                    } else if (response.isSuccessful()) {
                        fragment.loadFailed = false;
                        fragment.totalResults = response.body().getTotalResultsNum();
                        fragment.books.addAll(response.body().getResults());
                    }
                }
            }


        @Override
        public void onFailure(Call<BooksByItemsList> call, Throwable t) {
            BooksByFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.backend.cancel();

                // Set before the view check, so the failure is remembered while the fragment is
                // detached.
                fragment.loadFailed = true;
                if (fragment.isAdded() && fragment.getView() != null) {
                    fragment.scrollListener.loading = false;
                    // Only a failed first page shows the error container; a failed later page just
                    // hides the paging spinner and leaves the loaded rows as they are.
                    if (fragment.books.size() == 0) {
                        fragment.showError(t.getMessage());
                        fragment.progressBar.setVisibility(View.GONE);
                    } else {
                        fragment.pagingProgressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

		// Built on every activity creation over the same books list, with this fragment as the row
		// click listener.
		adapter = new BooksByItemAdapter(getActivity(),
                books, this,
                AppUtils.getDisplayMetrics(getActivity()));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // The scroll listener is given the same layout manager that the RecyclerView uses.
        scrollListener.layoutManager = layoutManager;
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        // Shows a page that arrived before the view existed, or the network error if the only
        // request so far failed.
        if (books.size() != 0) {
            hideLoading();
        } else {
            if (loadFailed)
                showError(getResources().getString(R.string.error_network));
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            default:
                // Every click takes the default branch; the clicked view must be a row
                // LinearLayout that contains the title TextView.
                LinearLayout linearLayout = (LinearLayout) v;
                TextView textView = (TextView) linearLayout.findViewById(R.id.title_row_books_by_item);
                String info = textView.getText().toString();
                // Maps books_type to the filter kind: "cat" gives "cat", "lang" gives "lang", and
                // any other value gives "auth". The row title is passed as the selected value.
                BooksFragment.startBooks(getArguments().getString("books_type", "cat").equals("cat") ? "cat" : getArguments().getString("books_type", "lang").equals("lang") ? "lang" : "auth", info, getActivity());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started here, before onCreateView, so the callback may arrive with no view and only
        // store the page.
        loadPage(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_books_by, container, false);

		recyclerView = (RecyclerView) view.findViewById(R.id.books_by_recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        pagingProgressBar = (ProgressBar) view.findViewById(R.id.progressBarPaging);

        errorContainer = (LinearLayout) view.findViewById(R.id.container_error);
        errorTitle = (TextView) view.findViewById(R.id.message_title);
        errorButton = (Button) view.findViewById(R.id.message_call_to_action);
        errorContainer.setVisibility(View.GONE);

        //Add padding to the recyclerviews
        int topPadding = AppUtils.getActionBarSize(getActivity()) + getResources().getDimensionPixelSize(R.dimen.tab_indicator_height);
        recyclerView.setPadding(recyclerView.getPaddingLeft(), topPadding, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());

        return view;
    }

	@Override
    public void onDestroy() {
        // The adapter is null if onActivityCreated never ran, hence the check before destroyAds.
        if (adapter != null)
            adapter.destroyAds();
        super.onDestroy();
    }

	@Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }
}
