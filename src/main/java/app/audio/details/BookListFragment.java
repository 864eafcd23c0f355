/*
 * Shows a paged list of audio book categories or authors, chosen by the "books_type" argument, and
 * fetches further pages as the user scrolls. loadPage builds a fresh BackendClient and enqueues a
 * request whose BookListCallback appends results to the shared books list and records
 * totalResults. showBooks then hides the progress bars and error panel and refreshes the adapter.
 * The first request starts in onCreate, before any views exist, so onActivityCreated decides from
 * books and totalResults whether to show the list, a no-results error or the loading bar. The
 * scroll listener and the retry button both request the next page, using the count of non-ad rows
 * already shown as the offset, and tapping a row opens AudioBooksFragment for that row's title.
 */
package app.audio.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.gson.AudioBooksByItem;
import com.torrirel.download.free.ebooks.reader.gson.AudioBooksByItemsList;
import com.torrirel.download.free.ebooks.reader.web.BackendService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.db.AppConfig;
import app.db.AppUtils;
import app.ui.adapter.AudioBooksByItemAdapter;
import app.ui.menu.EndlessScrollListener;
import app.network.BackendClient;

public class BookListFragment extends Fragment implements View.OnClickListener {
    public RecyclerView recyclerView;
    public AudioBooksByItemAdapter adapter;
    public BackendClient backendClient;
    /**
     * -1 means no response has arrived yet. 0 means the server reported no results, which
     * onActivityCreated and showBooks turn into the no-results error.
     */
    public int totalResults = -1;
    /**
     * The callback appends each page here and onActivityCreated hands this list to the adapter.
     * Its size decides between showing the list, the error and the loading bar.
     */
    public ArrayList<AudioBooksByItem> books = new ArrayList<>();

    public ProgressBar loadingBar;
    public ProgressBar pagingBar;
    public LinearLayout errorContainer;
    public Button errorAction;
    public TextView errorTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts before the views exist. Of a response that arrives while getView() is null, the
        // callback keeps only the page.
        loadPage(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_books_by, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.books_by_recycler_view);
        loadingBar = (ProgressBar)view.findViewById(R.id.progress_bar);
        pagingBar = (ProgressBar)view.findViewById(R.id.progressBarPaging);

        // Top padding is the action bar height plus the tab indicator height, so the first row
        // starts below both. For example, a 56px bar and a 4px indicator give 60px.
        int margin = AppUtils.getActionBarSize(getActivity()) +
                getResources().getDimensionPixelSize(R.dimen.tab_indicator_height);
        recyclerView.setPadding(recyclerView.getPaddingLeft(), margin,
                recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        errorContainer = (LinearLayout)view.findViewById(R.id.container_error);
        errorTitle = (TextView) view.findViewById(R.id.message_title);
        errorAction = (Button) view.findViewById(R.id.message_call_to_action);
        // Stays hidden until showError makes it visible.
        errorContainer.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new AudioBooksByItemAdapter(getActivity(), books, this, AppUtils.getDisplayMetrics(getActivity()));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // The listener is given the same layout manager that is set on the RecyclerView below,
        // before it is attached.
        scrollListener.layoutManager = linearLayoutManager;
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(scrollListener);

        // Because loading starts in onCreate, a page may already be stored by the time the view
        // exists. This picks what to show from what the callback kept.
        if(books.size() != 0) {
            showBooks();
        }
        else if(totalResults == 0) {
            showError(getResources().getString(R.string.error_no_search_results));
        }
        else {
            loadingBar.setVisibility(View.VISIBLE);
        }

        setHasOptionsMenu(true);
    }

    /**
     * Once the fragment is detached or its view is gone, only a page of results is kept.
     */
    public static class BookListCallback implements Callback<AudioBooksByItemsList> {
        /**
         * Held weakly so a pending request does not keep the fragment reachable; get() returns
         * null once it has been collected.
         */
        public WeakReference<BookListFragment> fragmentRef;

        public BookListCallback(BookListFragment fragment) {
            this.fragmentRef = new WeakReference<BookListFragment>(fragment);
        }

        @Override
        public void onResponse(Call<AudioBooksByItemsList> call, Response<AudioBooksByItemsList> response) {
            BookListFragment fragment = fragmentRef.get();
            // Views are touched only while the fragment is attached and has its view. Otherwise
            // the else-if branch below stores the data without touching any view.
            if (fragment != null && fragment.isAdded() && fragment.getView() != null) {
                if (response.isSuccessful()) {
                    AudioBooksByItemsList booksByItemsList = response.body();
                    // cancel pending requests if there are no results
                    if(booksByItemsList.getTotalResultsNum() == 0) {
                        // A count of 0 is also stored below, which makes showBooks show the
                        // no-results error when books is empty.
                        fragment.backendClient.cancel();
                    }
                    fragment.totalResults = booksByItemsList.getTotalResultsNum();
                    // add the results and notify the adapter
                    fragment.books.addAll(booksByItemsList.getResults());
                    // Resets the listener's loading flag, which onLoadMore also clears whenever it
                    // does not request a page.
                    fragment.scrollListener.loading = false;
                    fragment.showBooks();
                } else {
                    fragment.backendClient.cancel();
                    fragment.scrollListener.loading = false;
                    // The error panel appears only when nothing is listed yet. A failed later page
                    // just hides the progress bars and keeps the rows on screen.
                    if (fragment.books.size() == 0) {
                        fragment.loadingBar.setVisibility(View.GONE);
                        fragment.showError(AppUtils.getErrorMessage(response));
                    }
                    fragment.loadingBar.setVisibility(View.GONE);
                    fragment.pagingBar.setVisibility(View.INVISIBLE);
                }
            } else if (fragment != null && response.isSuccessful()) {
                // A page that arrives while the view is gone is kept; onActivityCreated shows it.
                fragment.totalResults = response.body().getTotalResultsNum();
                fragment.books.addAll(response.body().getResults());
            }
        }

        @Override
        public void onFailure(Call<AudioBooksByItemsList> call, Throwable t) {
            BookListFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded() && fragment.getView() != null) {
                fragment.backendClient.cancel();
                fragment.scrollListener.loading = false;
                fragment.loadingBar.setVisibility(View.GONE);
                fragment.pagingBar.setVisibility(View.INVISIBLE);
                // Unlike an unsuccessful response, a failure shows the error panel even when books
                // are already listed.
                fragment.showError(t.getMessage());
            }
        }
    }

    @Override
    public void onClick(View v) {
        LinearLayout checkedView  = (LinearLayout)v;
        TextView titleTextView = (TextView) checkedView.findViewById(R.id.title_row_books_by_item);
        String title = titleTextView.getText().toString();
        String queryParam = "";
        // A missing books_type counts as "cat". "auth" gives the auth query, and any other value
        // leaves queryParam empty.
        if(getArguments().getString("books_type","cat").equals("cat")) {
            queryParam = "cat";
        }
        else if(getArguments().getString("books_type", "auth").equals("auth")) {
            queryParam = "auth";
        }
        AudioBooksFragment.launch(queryParam, title, getActivity());
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            // adapter is still null if onActivityCreated never ran.
            adapter.destroyAds();
        }
        super.onDestroy();
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Pages by offset. onLoadMore ignores its page argument and requests from the number of non-ad
     * rows shown. For example, with 20 books shown and totalResults 45 it asks for offset 20. Once
     * 45 are shown, or while totalResults is still -1, nothing is requested.
     */
    public EndlessScrollListener scrollListener = new EndlessScrollListener() {
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            // check if we are already showing all the results
            if(adapter.getNonAdCount() < totalResults) {
                if(AppUtils.isNetworkAvailable(getActivity())) {
                    pagingBar.setVisibility(View.VISIBLE);
                    loadPage(adapter.getNonAdCount());
                }
                else {
                    // No request is sent without a network, so the flag is cleared here to let a
                    // later scroll try again.
                    loading = false;
                    showError(getString(R.string.error_network));
                }
            }
            else {
                loading = false;
            }
        }
    };

    /**
     * The retry button reuses the scrolling offset, so a failed later page resumes where the list
     * ends instead of starting over. It shows the full loading bar only when nothing is listed
     * yet.
     */
    public final void showError(String message) {
        errorTitle.setText(message);
        errorAction.setText(getString(R.string.action_try_again));
        errorAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(books.size() == 0) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
                else {
                    pagingBar.setVisibility(View.VISIBLE);
                }
                loadPage(adapter.getNonAdCount());
            }
        });
        errorContainer.setVisibility(View.VISIBLE);
    }

    public final void loadPage(int page) {
        // Each call replaces backendClient, so cancel in the callback acts on the latest
        // client. The argument goes unchanged to the API, and callers pass the number of books
        // already loaded.
        backendClient = new BackendClient(AppConfig.BACKEND_URL, getActivity().getApplicationContext(),
                new BackendClient.ApiConfig(getActivity().getApplicationContext(), true, true));
        BackendService api = backendClient.service;

        BookListCallback cb = new BookListCallback(this);
        Call<AudioBooksByItemsList> call = null;

        // Only "cat" and "auth" make a request. For any other books_type, call stays null, nothing
        // is enqueued and no callback runs.
        if (getArguments().getString("books_type","cat").equals("cat")) {
            call = api.getAudioBooksByCat(page);
        }
        else if (getArguments().getString("books_type","cat").equals("auth")) {
            call = api.getAudioBooksByAuth(page);
        }

        if (call != null) {
            call.enqueue(cb);
        }
    }

    public final void showBooks() {
        loadingBar.setVisibility(View.GONE);
        pagingBar.setVisibility(View.INVISIBLE);
        errorContainer.setVisibility(View.GONE);

        // The no-results error needs both an empty list and a server count of zero.
        if(books.size() == 0 && totalResults == 0) {
            showError(getResources().getString(R.string.error_no_search_results));
        }

        // notify adapter
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }
}
