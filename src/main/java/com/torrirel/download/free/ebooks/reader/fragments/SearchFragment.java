/*
 * Shows a paged list of book search results fetched from a remote endpoint. onActivityCreated
 * reads the query from the fragment arguments, builds the adapter and sends the first request. An
 * endless-scroll listener then asks for more rows, using the number already loaded as the skip
 * offset. Each request gets its own SearchBooksCallback, which captures a search counter when it
 * is created. onNewSearch bumps that counter, so results from earlier queries are ignored. Tapping
 * a row opens the details screen for that book's Gutenberg id.
 */
package com.torrirel.download.free.ebooks.reader.fragments;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrirel.download.free.ebooks.reader.TorrirelApplication;
import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.activities.NavDrawerActivity;
import com.torrirel.download.free.ebooks.reader.adapters.SearchResultsAdapter;
import com.torrirel.download.free.ebooks.reader.gson.Book;
import com.torrirel.download.free.ebooks.reader.gson.BooksList;
import com.torrirel.download.free.ebooks.reader.listeners.EndlessScrollListener;

import app.db.AppConfig;
import app.audio.details.BookDetailsFragment;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public class SearchFragment extends ListFragment implements AdapterView.OnItemClickListener,
		NavigationDrawerFragment.GetTitleCallback {

	private SearchResultsAdapter adapter;
	/**
	 * success reassigns this field to each page's results. The adapter was built from the list
	 * held here at that time, and new rows reach it only through adapter.addAll.
	 */
	private ArrayList<Book> books = new ArrayList<Book>();
	private TextView noResultsFound;
	private TextView failureToLoad;
	private ProgressBar progressBar;
	/**
	 * Total reported by the server for the current query. It starts at 0, so scrolling loads
	 * nothing until the first response arrives.
	 */
	private int totalResults = 0;
	private String query = "";
	/**
	 * Generation number of the current search. Each callback compares its captured copy against
	 * this to tell whether it is stale.
	 */
	private int searchNumber = 0;

	public static final String QUERY = "query";

	@Override
	public void onResume() {
		super.onResume();
		((NavDrawerActivity)getActivity()).setActionBarTitle(query);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_search, container, false);

		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		failureToLoad = (TextView) view.findViewById(R.id.text_failure_cannot_load);
		noResultsFound = (TextView) view.findViewById(R.id.text_no_search_results);

		// The spinner stays visible until the first success or failure of the current search hides
		// it.
		progressBar.setVisibility(View.VISIBLE);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		TorrirelApplication.sendScreenView((TorrirelApplication)getActivity().getApplication(), getClass().getSimpleName());

		// The adapter must exist before doMySearch runs, because both callback methods use it.
		adapter = new SearchResultsAdapter(getActivity(), R.layout.row_list_search_page, R.id.title_search_result, books);

		setListAdapter(adapter);
		getListView().setOnItemClickListener(this);

		// getArguments must carry QUERY; with no arguments this call throws.
		query = getArguments().getString(QUERY);
		doMySearch(query, 0);

		getListView().setOnScrollListener(new EndlessScrollListener() {
			@Override
			public void onLoadMore(int page, int loadedItemsCount) {
				// With a total of 45 and 20 rows loaded, this asks with skip=20. At 45 loaded the
				// condition fails and requests stop.
				if (loadedItemsCount < totalResults) {
					doMySearch(query, loadedItemsCount);
				}
			}
		});
	}

	/**
	 * Must not run before onActivityCreated, since adapter and progressBar are used here. Clearing
	 * first makes success take its "begin new list" branch.
	 */
	public void onNewSearch(String query) {
		this.query = query;
		// Answers to the earlier query that are still on their way are dropped from now on.
		searchNumber++;
		adapter.clear();
		progressBar.setVisibility(View.VISIBLE);
		doMySearch(query, 0);
	}

	public void doMySearch(String query, int loadedItemsCount) {

		// A new RestAdapter is built on every call, with its endpoint from AppConfig.legacyUrl().
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint(AppConfig.legacyUrl())
				.build();

		SearchBooksService service = restAdapter.create(SearchBooksService.class);
		// Created after any counter bump in onNewSearch, so it captures the new search number.
		SearchBooksCallback cb = new SearchBooksCallback();

		// Asynchronous; the result arrives in SearchBooksCallback, and results of the current
		// search are shown in the order the responses come back.
		service.getSearchResults(query, loadedItemsCount, cb);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		// Rows hold Book objects, so the item can be cast directly.
		Book b = (Book)adapterView.getItemAtPosition(position);
		BookDetailsFragment.launchBookDetails(b.getGutenbergId(), getActivity());
	}

	@Override
	public String getTitle() {
		return query;
	}

	public interface SearchBooksService {
		/**
		 * Example request: GET /books/search?query=dickens&skip=20. The void return with a
		 * Callback makes Retrofit run the call asynchronously.
		 */
		@GET("/books/search")
		void getSearchResults(@Query("query") String query, @Query("skip") int skip, Callback<BooksList> cb);
	}

	private class SearchBooksCallback implements Callback<BooksList> {

		/**
		 * This initializer runs when the callback is constructed, so it snapshots the counter at
		 * request time.
		 */
		private final int search = searchNumber;

		@Override
		public void success(BooksList booksList, Response response) {
			// Dropped when a newer search began, or when the screen was left (no view to show it in).
			if (search != searchNumber || getView() == null) return;

			failureToLoad.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);

			books = booksList.getResults();
			// A total of 0 shows the "no results" text below. Any other total hides it and lets
			// scrolling fetch further pages.
			totalResults = booksList.getTotalResultsNum();
			if (totalResults == 0) {
				noResultsFound.setVisibility(View.VISIBLE);
			} else {
				noResultsFound.setVisibility(View.GONE);
			}
			
			// no adapter = nowhere to add books
			if (adapter != null) {
				// begin new list
				if (adapter.getCount() == 0) {
					progressBar.setVisibility(View.GONE);
					getListView().setVisibility(View.VISIBLE);
					adapter.clear();
				}
				// New rows are appended after the rows already in the list, then the list view is
				// told to redraw.
				adapter.addAll(books);
				adapter.notifyDataSetChanged();
			}

		}

		@Override
		public void failure(RetrofitError retrofitError) {
			// Stale failures are ignored. A failure of the current search empties the list, shows
			// the failure text and hides the spinner.
			if (search != searchNumber) return;
			adapter.clear();
			failureToLoad.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
	}
}
