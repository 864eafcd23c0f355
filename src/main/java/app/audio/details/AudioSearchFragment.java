/*
 * Runs a free-text audio book search and lists the results with paging. onCreate retains the
 * instance across configuration changes and requests the first page for the query argument.
 * Responses pass through BaseBooksFragment.ResponseCallback, which calls hideLoading and then
 * either onDataLoaded or showError. onDataLoaded appends to books, which the adapter shares, and
 * saves hasMore and cursor. While hasMore is true, the scroll listener asks for the next page with
 * the same query. Errors appear as a Snackbar instead of an inline panel, and they carry a retry
 * action only when a try-again label is passed.
 */
package app.audio.details;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.gson.AudioBookGson;
import com.torrirel.download.free.ebooks.reader.gson.AudioBooksList;

import app.db.AppConfig;
import app.db.AppUtils;
import app.model.contracts.SelectionListener;
import app.model.contracts.ToolbarHost;
import app.network.BackendClient;
import app.ui.adapter.AudioBookAdapter;
import app.ui.menu.EndlessScrollListener;

import java.util.ArrayList;

public class AudioSearchFragment extends BaseBooksFragment implements SelectionListener, ToolbarHost {

    public RecyclerView recyclerView;
    public ProgressBar progressBar, pagingProgressBar;
    public AudioBookAdapter adapter;
    public Snackbar snackbar;
    public Toolbar toolbar;
    /**
     * The adapter uses this same list. Because the instance is retained, the list survives
     * rotation and onActivityCreated shows it again.
     */
    public ArrayList<AudioBookGson> books = new ArrayList<>();
    public String query = "";
    /**
     * null until the first response arrives.
     */
    public Boolean hasMore = null;
    /**
     * Paging token sent with every request. Empty means the first page.
     */
    public String cursor = "";
    public boolean coversHidden;
    /**
     * Same paging rule as the book list: a request goes out only when the last response reported
     * more results. loading is cleared in each branch that sends nothing.
     */
    public EndlessScrollListener scrollListener = new EndlessScrollListener() {
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            if (hasMore != null && hasMore) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    showLoading();
                    loadResults(query);
                } else {
                    showError(getString(R.string.error_network), getString(R.string.action_try_again));
                    loading = false;
                }
            } else {
                loading = false;
            }
        }
    };

    @Override
    public void onDataLoaded(Object data) {

        // loading is not cleared here, because ResponseCallback has already called hideLoading
        // before this method runs.
        AudioBooksList listData = (AudioBooksList) data;
        books.addAll(listData.getResults());
        hasMore = listData.isMore();
        cursor = listData.getCursor();
        showResults();
    }

    /**
     * The query is sent together with the cursor field, so repeated calls with the same query
     * fetch successive pages. Each call replaces client with a new BackendClient.
     */
    public void loadResults(String query) {

        client = new BackendClient(AppConfig.BACKEND_URL, getActivity().getApplicationContext(), new BackendClient.ApiConfig(getActivity().getApplicationContext(), true, true));

        client.service.getAudioSearchResults(query, cursor).enqueue(new BaseBooksFragment.ResponseCallback<>(this));

    }

    /**
     * A null tryAgain gives a Snackbar that dismisses itself. A label gives an indefinite Snackbar
     * whose action retries from the current cursor. The Snackbar is kept in a field so onDestroy
     * can dismiss it. getView() must be non-null here.
     */
    @Override
    public void showError(String message, String tryAgain) {

        if (tryAgain == null) {
            snackbar = Snackbar.make(getView(), message, Snackbar.LENGTH_LONG);
        } else {
            snackbar = Snackbar.make(getView(), message, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(tryAgain, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    loadResults(query);
                }
            });

        }

        snackbar.show();
    }

    @Override
    public void onSelectionStart() {

        // Restores covers only if onSelectionEnd hid them. coversHidden is set only when an
        // adapter existed, so adapter is non-null inside this branch.
        if (coversHidden) {
            adapter.hideCovers = false;
            adapter.notifyDataSetChanged();
            coversHidden = false;
        }
    }

    @Override
    public void onSelectionEnd() {

        // Hides covers for every row by setting the flag and refreshing the whole list.
        if (adapter != null) {
            adapter.hideCovers = true;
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

        scrollListener.loading = false;
        progressBar.setVisibility(View.GONE);
        pagingProgressBar.setVisibility(View.GONE);
    }

    /**
     * Supplies the toolbar title in onCreateView.
     */
    public String getQuery() {
        return query;
    }

    /**
     * Hides the first-page spinner. The paging bar is set INVISIBLE, which keeps its layout space,
     * whereas hideLoading uses GONE. An empty first result set shows the no-results Snackbar.
     */
    public final void showResults() {

        progressBar.setVisibility(View.GONE);
        pagingProgressBar.setVisibility(View.INVISIBLE);

        if (books.size() == 0) {
            showError(getString(R.string.error_no_search_results), null);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void showLoading() {

        if (books.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            pagingProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new AudioBookAdapter(getActivity(), books);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        scrollListener.layoutManager = linearLayoutManager;

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(scrollListener);

        // Because the instance is retained, a recreated view can find books and hasMore already
        // set. It shows the books, the empty error, or the spinner while the first request is
        // still pending.
        if (books.size() > 0) {
            showResults();
        } else if (books.size() == 0 && hasMore != null) {
            showError(getString(R.string.error_no_books),null);
        } else {
            showLoading();
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps books, cursor and the pending request across rotation, so onCreate and
        // the first request run once, not on every configuration change.
        setRetainInstance(true);
        // getArguments() must be non-null. A missing query key yields null.
        query = getArguments().getString("query");

        loadResults(query);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_books_search, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        pagingProgressBar = (ProgressBar) view.findViewById(R.id.progressBarPaging);

        recyclerView = (RecyclerView) view.findViewById(R.id.search_results_recycler_view);
        // The top padding here is exactly the action bar height, with no extra margin.
        int padding = AppUtils.getActionBarSize(getActivity());
        recyclerView.setPadding(
                recyclerView.getPaddingLeft(),
                padding,
                recyclerView.getPaddingRight(),
                recyclerView.getPaddingBottom()
        );

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(getQuery());
        View dropshadow = view.findViewById(R.id.toolbar_dropshadow);
        // Before Lollipop there is no elevation shadow, so the drop-shadow view is shown instead.
        if (!AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            dropshadow.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onDestroy() {

        // Dismissing here keeps an indefinite retry prompt from outliving the fragment.
        if (snackbar != null) {
            snackbar.dismiss();
        }

        if (adapter != null) {
            // Lets the adapter release its ads before the fragment goes away.
            adapter.destroyAds();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            // Go back only when this fragment is the one shown in the container.
            try {
                Fragment f = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
                if (f.equals(this)) {
                    getActivity().onBackPressed();
                    return true;
                }
                return false;
            } catch (IllegalStateException e) {
                return false;
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }
}
