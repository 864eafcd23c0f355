/*
 * Lists books recorded in the local database as downloaded and opens a tapped one in the FBReader
 * activity. onActivityCreated installs an empty SavedBookAdapter, and refreshAdapter refills it
 * from a database query on every resume and after a stale record is removed. A tap is checked in
 * turn: the record must have a download date, and its file must still exist. The first book opened
 * after that goes to the one-time reader tutorial; later ones start the reader and save the
 * last-read date in the background.
 */
package com.torrirel.download.free.ebooks.reader.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.ebooks.reader.data.db.SavedBook;
import com.torrirel.download.free.ebooks.SavedBookDao;
import com.torrirel.download.free.ebooks.reader.TorrirelApplication;
import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.activities.NavDrawerActivity;
import com.torrirel.download.free.ebooks.reader.activities.ReaderTutorialActivity;
import com.torrirel.download.free.ebooks.reader.adapters.SavedBookAdapter;

import org.greenrobot.greendao.query.QueryBuilder;

import app.db.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;

/**
 * Displays a local library of downloaded books <br>
 * Local library is built by persisting downloaded books to DB
 * <br>
 */
public class LibraryDownloadsFragment extends ListFragment implements AdapterView.OnItemClickListener,
        NavigationDrawerFragment.GetTitleCallback {
    /**
     * Key in the activity's own preferences; it defaults to true, so the first readable book
     * tapped opens the tutorial instead of the reader.
     */
    private static final String SHOW_READER_TUTORIAL = "showReaderTutorial";
    private SavedBookAdapter adapter;
    private TextView noBooksFound;
    private SharedPreferences mPrefs;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library_downloads, container, false);
        noBooksFound = (TextView) view.findViewById(R.id.text_no_books_downloaded_yet);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TorrirelApplication.sendScreenView((TorrirelApplication) getActivity().getApplication(), getClass().getSimpleName());

        // Starts empty; onResume runs after this and fills it through refreshAdapter.
        List<SavedBook> savedBooks = new ArrayList<>();
        adapter = new SavedBookAdapter(getActivity(),
                R.layout.row_list_user_library, R.id.title_book_user_library, savedBooks);

        setListAdapter(adapter);
        getListView().setOnItemClickListener(this);
        // This "showInterstitialPrefs" file is separate from the activity preferences that hold
        // the tutorial flag.
        mPrefs = getActivity().getSharedPreferences("showInterstitialPrefs", Context.MODE_PRIVATE);
    }

    @Override
    public void onResume() {
        // Refreshing on each resume picks up downloads that finished and dates that changed while
        // the fragment was away.
        refreshAdapter();
        super.onResume();
        ((NavDrawerActivity)getActivity()).setActionBarTitle(getString(R.string.title_fragment_downloads));

    }



    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Every tap, whatever its outcome below, sets "showExitInterstitial" to false in the
        // shared file.
        mPrefs.edit().putBoolean("showExitInterstitial", false).apply();

        final SavedBook savedBook = (SavedBook) adapterView.getItemAtPosition(position);

        if(isDownloadComplete(savedBook)) {
            if(checkEbookExists(savedBook)) {

                SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);

                boolean showReaderTutorial = prefs.getBoolean(SHOW_READER_TUTORIAL, true);

                if(showReaderTutorial) {
                    // The flag is cleared before the tutorial starts, so this path runs once; it
                    // passes the file URI and does not update the last-read date.
                    prefs.edit().putBoolean(SHOW_READER_TUTORIAL, false).apply();
                    Intent tutorialIntent = new Intent(getActivity(), ReaderTutorialActivity.class);
                    tutorialIntent.setData(Uri.parse(savedBook.getFilePath()));
                    startActivity(tutorialIntent);

                } else {

                    // The database write runs off the UI thread, and the reader is started without
                    // waiting for it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            savedBook.setLastReadDate(new Date());
                            AppUtils.saveSavedBook(getActivity(), savedBook);
                        }
                    }).start();

                    Intent intent = new Intent(getActivity(), FBReader.class);
                    intent.setData(Uri.parse(savedBook.getFilePath()));
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent);


                }
            } else {
                // A record whose file is gone is removed by id and the list reloaded, so its row
                // disappears.
                AppUtils.deleteSavedBook(getActivity(), savedBook.getId());
                Toast.makeText(getActivity(), "book has been deleted or moved", Toast.LENGTH_LONG).show();
                refreshAdapter();
            }
        } else {
            Toast.makeText(getActivity(), "Download not complete yet", Toast.LENGTH_LONG).show();
        }
    }

    private void refreshAdapter() {
        adapter.clear();
        QueryBuilder qb = AppUtils.getSavedBookQuery(getActivity());
        // Newest download first; LastReadDate only orders books with equal download dates.
        List<SavedBook> savedBooks = qb.orderDesc(SavedBookDao.Properties.DownloadDate, SavedBookDao.Properties.LastReadDate).list();

        if(savedBooks.size() == 0) {
            noBooksFound.setVisibility(View.VISIBLE);
        } else {
            noBooksFound.setVisibility(View.GONE);
        }

        adapter.addAll(savedBooks);
    }

    /**
     * A null download date means the download has not finished, so the book cannot be opened yet.
     */
    private boolean isDownloadComplete(SavedBook savedBook) {
        return savedBook.getDownloadDate() != null;
    }

    public static boolean checkEbookExists(SavedBook savedBook) {
        boolean isPresent = false;
        if(savedBook.getFilePath() != null) {
            File ebookFile = new File(Uri.parse(savedBook.getFilePath()).getPath());
            isPresent = ebookFile.exists();
        }
        return isPresent;
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_fragment_downloads);
    }
}
