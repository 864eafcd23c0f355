/*
 * Shows a paged list of audio books from the backend, filtered by the lang, cat, auth and title
 * arguments and sorted by "-downloads". onCreate sends the first request with an empty cursor
 * before any view exists. Each response comes back through BaseBooksFragment.ResponseCallback,
 * which calls hideLoading and then either onDataLoaded or showError. onDataLoaded appends the page
 * to books, a list the adapter also uses, and saves hasMore and cursor. The scroll listener reads
 * those fields to ask for the next page. hasMore stays null until the first response, which lets
 * onActivityCreated tell "still loading" apart from "loaded but empty".
 */
package app.audio.details;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.activities.ContainerActivity;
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
import java.util.List;

/**
 * SelectionListener toggles cover images in the adapter, and ToolbarHost exposes this fragment's
 * own toolbar.
 */
public class AudioBooksFragment extends BaseBooksFragment implements SelectionListener, ToolbarHost {

    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public ProgressBar progressBar, pagingProgressBar;
    public LinearLayout errorContainer;
    public Button callToActionButton;
    public TextView messageTitle;
    public AudioBookAdapter adapter;
    /**
     * The same list object is handed to the adapter in onActivityCreated. New pages reach the
     * screen by appending here and then calling notifyDataSetChanged. The list lives as long as
     * the fragment instance, so it outlasts a recreated view.
     */
    public List<AudioBookGson> books = new ArrayList<>();
    public int padding;
    /**
     * Has three states: null means no response yet, and true or false is the isMore flag of the
     * last page received.
     */
    public Boolean hasMore = null;
    /**
     * Paging token returned by the backend. The empty string asks for the first page.
     */
    public String cursor = "";
    public String title;
    /**
     * True while the adapter hides covers. onSelectionEnd sets it and onSelectionStart clears it.
     */
    public boolean coversHidden;
    /**
     * A new page is requested only when the last response said more results exist. loading is
     * reset in every branch that sends nothing, because otherwise only a response, through
     * hideLoading or onDataLoaded, would reset it.
     */
    public EndlessScrollListener scrollListener = new EndlessScrollListener() {
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            if (hasMore != null && hasMore) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    showLoading();
                    loadBooks(cursor);
                } else {
                    showError(getString(R.string.error_network), getString(R.string.action_try_again));
                    loading = false;
                }
            } else {
                loading = false;
            }
        }
    };

    /**
     * Starts ContainerActivity with fragment_type 3 and the books type and query as extras.
     * CLEAR_TOP with SINGLE_TOP reuses an existing ContainerActivity on the back stack instead of
     * stacking a new one.
     */
    public static void launch(String books, String query, Context context) {

        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("fragment_type", 3);
        intent.putExtra("books_type", books);
        intent.putExtra("query", query);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onDataLoaded(Object data) {

        // The cast relies on this callback having been built for getAudioBooks, whose body is an
        // AudioBooksList.
        AudioBooksList booksList = (AudioBooksList) data;
        // Appends rather than replaces, so earlier pages stay in the list.
        books.addAll(booksList.getResults());
        hasMore = booksList.isMore();
        // The next scroll-triggered request resumes from this cursor.
        cursor = booksList.getCursor();
        scrollListener.loading = false;
        showResults();
    }

    public final void loadBooks(String cursor) {

        // Builds a new BackendClient for each request and stores it in the inherited client field,
        // which ResponseCallback uses to call requestCompleted. The fragment must be attached
        // here, because getActivity() is dereferenced.
        client = new BackendClient(AppConfig.BACKEND_URL, getActivity().getApplicationContext(), new BackendClient.ApiConfig(getActivity().getApplicationContext(), true, true));

        // Each filter is null when its argument is missing. getArguments() itself must be
        // non-null, so the fragment must be created with an arguments bundle.
        String auth = getArguments().getString("auth", null);
        String lang = getArguments().getString("lang", null);
        String titleQuery = getArguments().getString("title", null);
        String cat = getArguments().getString("cat", null);

        // The callback holds this fragment only through a weak reference.
        client.service.getAudioBooks(cursor, lang, cat, auth, titleQuery, "-downloads").enqueue(new BaseBooksFragment.ResponseCallback<>(this));
    }

    /**
     * Shows the inline error panel with the message. The button always reads the try-again string.
     */
    @Override
    public void showError(String message, String tryAgain) {

        messageTitle.setText(message);
        callToActionButton.setText(getString(R.string.action_try_again));
        callToActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Retries from the stored cursor, so a failed later page does not restart from the
                // first page. The panel stays visible until showResults hides it after a
                // successful response.
                showLoading();
                loadBooks(cursor);
            }
        });
        errorContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSelectionStart() {

        // coversHidden avoids a redundant refresh when selection starts twice. onSelectionEnd
        // re-enables whenever an adapter exists.
        if (coversHidden) {
            adapter.hideCovers = false;
            adapter.notifyDataSetChanged();
            coversHidden = false;
        }
    }

    @Override
    public void onSelectionEnd() {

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

    /**
     * ResponseCallback calls this before handling either outcome. It hides both spinners and
     * clears the listener's loading flag.
     */
    @Override
    public void hideLoading() {

        progressBar.setVisibility(View.GONE);
        pagingProgressBar.setVisibility(View.GONE);
        scrollListener.loading = false;
    }

    /**
     * Hides any error, then shows the no-books error again only when no book has arrived at all.
     * An empty later page that follows non-empty ones shows nothing extra.
     */
    public final void showResults() {

        errorContainer.setVisibility(View.GONE);

        if (books.size() == 0) {

            showError(getResources().getString(R.string.error_no_books), null);
        }

        // The null check covers a response handled after onCreateView but before onActivityCreated
        // has built the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The full-screen spinner is for the first page. Once books exist, the smaller paging spinner
     * is used so the list stays visible.
     */
    public void showLoading() {

        if (books.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            pagingProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Binds the adapter to the shared books list.
        adapter = new AudioBookAdapter(getActivity(), books);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // The scroll listener is given the same layout manager that the RecyclerView uses.
        scrollListener.layoutManager = linearLayoutManager;

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(scrollListener);

        // books and hasMore outlive a recreated view, so the initial state comes from them.
        // Existing books are shown. hasMore set with no books means an empty result, so the error
        // shows. hasMore still null means the first request is in flight, so the spinner shows.
        if (books.size() != 0) {
            showResults();
        } else if (hasMore != null) {
            showError(getResources().getString(R.string.error_no_books), null);
        } else {
            showLoading();
        }

        // Needed for onOptionsItemSelected to receive the home item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A value of 0, the default, means "use the action bar height", which onCreateView
        // resolves.
        padding = getArguments().getInt("fragment_padding", 0);
        // The first page is requested once per fragment instance, not once per view.
        loadBooks("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_books, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.books_recycler_view);

        // Without a padding argument, leave room for the action bar plus 8dp.
        padding = (padding == 0) ? AppUtils.getActionBarSize(getActivity()) + (int) AppUtils.dpToPx(8, getActivity()) : padding;
        // Only the top padding changes, which keeps the first row below the toolbar.
        recyclerView.setPadding(
                recyclerView.getPaddingLeft(),
                padding,
                recyclerView.getPaddingRight(),
                recyclerView.getPaddingBottom()
        );

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        pagingProgressBar = (ProgressBar) view.findViewById(R.id.progressBarPaging);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        View dropshadow = view.findViewById(R.id.toolbar_dropshadow);
        // Before Lollipop there is no elevation shadow, so a separate drop-shadow view is shown
        // instead.
        if (!AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            dropshadow.setVisibility(View.VISIBLE);
        }

        View toolbarContainer = view.findViewById(R.id.container_toolbar);
        // The fragment's own toolbar is shown only inside ContainerActivity. Other hosts leave it
        // as the layout sets it.
        if (getActivity() != null && getActivity() instanceof ContainerActivity) {
            toolbarContainer.setVisibility(View.VISIBLE);
        }

        errorContainer = (LinearLayout) view.findViewById(R.id.container_error);
        errorContainer.setVisibility(View.GONE);
        callToActionButton = (Button) view.findViewById(R.id.message_call_to_action);
        messageTitle = (TextView) view.findViewById(R.id.message_title);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Up navigation acts as back only when this fragment is the one in R.id.container.
        // Returning false in any other case leaves the event unhandled here.
        if (itemId == android.R.id.home) {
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
}
