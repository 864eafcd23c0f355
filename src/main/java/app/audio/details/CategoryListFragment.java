/*
 * Shows category names from the backend as tappable tags, fetched page by page with a cursor and
 * appended to one growing list. loadCategories starts an asynchronous request for book or audio
 * book categories, chosen by the action argument, and the reply reaches onDataLoaded, which
 * records the new names and next cursor and then calls populateTags to add views or show the
 * error. Tapping a tag opens the matching book list for that category.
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

import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.gson.CategoryList;
import com.torrirel.download.free.ebooks.reader.views.HorizontalFlowLayout;
import com.torrirel.download.free.ebooks.reader.views.NotifyingScrollView;
import com.torrirel.download.free.ebooks.reader.web.BackendService;

import app.db.AppConfig;
import app.db.AppUtils;
import app.network.BackendClient;

import java.util.ArrayList;

import retrofit2.Call;

public class CategoryListFragment extends BaseBooksFragment implements View.OnClickListener {

    //controller
    //----------

    @Override
    public void onDataLoaded(Object data) {
        // A null body or missing category list counts as a failure; names, cursor and more keep
        // their values, so a retry asks for the same page.
        CategoryList categoryList = (CategoryList) data;

        if (categoryList == null || categoryList.getCategories() == null) {
            loadFailed = true;

        } else {
            loadFailed = false;
            // Taken before appending so populateTags can pass the first new index to addTextViews;
            // with 20 names held and a page of 20 arriving, previousCount is 20 and the list grows
            // to 40.
            previousCount = categoryNames.size();
            categoryNames.addAll(AppUtils.splitUnique(categoryList.getCategories()));
            cursor = categoryList.getCursor();
            more = categoryList.isMore();
        }

        populateTags();
    }

    /**
     * The client and service are built on the first call and reused. action must already be set,
     * as onCreate does; any value other than books_category asks for audio book categories. An
     * empty cursor requests the first page.
     */
    public final void loadCategories(String cursor, int limit) {

        if (client == null) {
            client = new BackendClient(AppConfig.BACKEND_URL, getActivity().getApplicationContext(),
                    new BackendClient.ApiConfig(getActivity().getApplicationContext(), true, true));
            backendService = client.service;
        }

        ResponseCallback<CategoryList> callback = new ResponseCallback<>(this);

        Call<CategoryList> call;

        if (action.equals("books_category")) {
            call = backendService.getCategories(cursor, limit);
        } else {
            call = backendService.getAudioBooksCategories(cursor, limit);
        }

        call.enqueue(callback);
    }

    @Override
    public void showError(String message, String callToAction) {
        // Retry shows loading and requests the page at the current cursor with size 20, so a
        // failed page is asked for again.
        errorMessage.setText(message);
        retryButton.setText(getString(R.string.action_try_again));
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadCategories(cursor, 20);
            }
        });
        errorContainer.setVisibility(View.VISIBLE);
    }


    @Override
    public void hideLoading() {
        loadingProgress.setVisibility(View.GONE);
        loadMoreProgress.setVisibility(View.GONE);
        loadMoreButton.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
    }

    //views
    //-----

    public final void populateTags() {
        // A failure shows the retry box and leaves the existing tags and load-more state as they
        // are.
        if (loadFailed) {
            showError(getString(R.string.error_unable_to_load)
                    , getString(R.string.action_try_again));
        } else {

            if (action.equals("books_category")) {
                AppUtils.addTextViews(this, tagsLayout, R.layout.view_tags_category, categoryNames, previousCount);
            } else {
                AppUtils.addTextViews(this, tagsLayout, R.layout.view_tags_category, categoryNames, previousCount);
            }

            // The list stops offering more at 200 names, or when the server has no more. For
            // example, 180 names plus a page of 20 hides the container. INVISIBLE keeps its space.
            if (categoryNames.size() >= 200 || !more) {
                loadMoreContainer.setVisibility(View.INVISIBLE);
            } else {
                loadMoreContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The full progress bar shows only for the first page; later pages use the smaller one near
     * the button, and the button is hidden in both cases.
     */
    public void showLoading() {

        if (categoryNames.size() == 0) {
            loadingProgress.setVisibility(View.VISIBLE);
        } else {
            loadMoreProgress.setVisibility(View.VISIBLE);
        }

        loadMoreButton.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Top padding is the action bar plus the tab indicator, placing the tags below the
        // overlaid header.
        final int headerHeight = AppUtils.getActionBarSize(getActivity())
                + getResources().getDimensionPixelSize(R.dimen.tab_indicator_height);

        scrollView.setPadding(
                scrollView.getPaddingLeft()
                , headerHeight
                , scrollView.getPaddingRight()
                , scrollView.getPaddingBottom()
        );

        // When names are already held, for example by an instance kept across recreation, tags are
        // added from them instead of showing the loading state.
        if (categoryNames.size() > 0) {
            populateTags();
        } else {
            showLoading();
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            // Each tag carries its category name as its view tag, passed with the type cat to the
            // books or audio books list depending on action.
            case R.id.text:
                if (action.equals("books_category")) {
                    BooksFragment.startBooks("cat"
                            , String.valueOf(view.getTag())
                            , getActivity());
                } else {
                    AudioBooksFragment.launch("cat"
                            , String.valueOf(view.getTag())
                            , getActivity());
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be present and should hold action. A retained instance keeps its
        // names, cursor and client across activity recreation; nested fragments are not retained
        // because the platform does not allow it.
        boolean isNested = getArguments().getBoolean("is_nested", false);
        action = getArguments().getString("action");

        if (!isNested) setRetainInstance(true);

        // The first page is requested here, before any view exists, with the empty starting
        // cursor.
        loadCategories(cursor, 20);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_list, container, false);
        scrollView = (NotifyingScrollView) view.findViewById(R.id.notifyingScrollView);
        tagsLayout = (HorizontalFlowLayout) view.findViewById(R.id.tags_layout);
        loadMoreContainer = view.findViewById(R.id.container_load_more);
        loadingProgress = (ProgressBar) view.findViewById(R.id.progress_bar);
        loadMoreProgress = (ProgressBar) view.findViewById(R.id.progress_bar_load_more);
        loadMoreButton = (Button) view.findViewById(R.id.button_load_more);
        loadMoreButton.setOnClickListener(new LoadMoreClickListener(this));
        errorContainer = (LinearLayout) view.findViewById(R.id.container_error);
        errorMessage = (TextView) view.findViewById(R.id.message_title);
        retryButton = (Button) view.findViewById(R.id.message_call_to_action);
        // The error box starts hidden until showError reveals it.
        errorContainer.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    //fields
    //------

    public ArrayList<String> categoryNames = new ArrayList<>();
    /**
     * Index of the first name from the latest page.
     */
    public int previousCount = 0;

    public ProgressBar loadingProgress;
    public ProgressBar loadMoreProgress;
    public Button loadMoreButton;
    public LinearLayout errorContainer;
    public TextView errorMessage;
    public Button retryButton;
    public String action;

    public NotifyingScrollView scrollView;
    public HorizontalFlowLayout tagsLayout;
    public View loadMoreContainer;

    public BackendService backendService;
    /**
     * Set by onDataLoaded and read by populateTags.
     */
    public boolean loadFailed;

    public String cursor = "";
    /**
     * Starts true so the first page can offer more; afterwards it follows the server's isMore.
     */
    public boolean more = true;

}
