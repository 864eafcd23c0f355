/*
 * Scans external storage for .epub files, lists them by name, and opens a tapped one in the
 * FBReader activity. On first creation GetStorageEpubsTask walks the storage tree in the
 * background through getEpubsFromStorage. That walk skips the app's own book folders and records
 * each file's URI in epubFilesMap, keyed by its name without extension. The task adds the result
 * through the adapter built over ePubFiles and sets scanFinished so onResume can restore the
 * progress and empty-state views. The fragment is retained, so a configuration change keeps the
 * list and map and does not start a second scan.
 */
package com.torrirel.download.free.ebooks.reader.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrirel.download.free.ebooks.reader.TorrirelApplication;
import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.activities.NavDrawerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.geometerplus.android.fbreader.FBReader;

/**
 * Displays a list of Epub files stored on the device
 * <br>
 * Opens selected .epub file in Reader app
 */
public class LocalFilesFragment extends ListFragment implements AdapterView.OnItemClickListener,
        NavigationDrawerFragment.GetTitleCallback {
    private ProgressBar progressBar;
    private TextView noFilesFound;
    private ArrayAdapter<String> adapter = null;
    /**
     * Null means no scan has started; after that the same list backs each adapter created for a
     * new view.
     */
    private ArrayList<String> ePubFiles = null;
    /**
     * Maps display name to file URI; two files with the same name in different folders both appear
     * in the list but map to whichever was found last.
     */
    private HashMap<String, Uri> epubFilesMap = new HashMap<>();
    /**
     * Set only by the scan task's onPostExecute; onResume reads it to fix the views of a view
     * recreated after the scan.
     */
    private boolean scanFinished = false;
    private SharedPreferences mPrefs;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library_local_files, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        noFilesFound = (TextView) view.findViewById(R.id.text_no_epub_files_found);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TorrirelApplication.sendScreenView((TorrirelApplication) getActivity().getApplication(), getClass().getSimpleName());
        // Retaining the instance keeps ePubFiles non-null across recreation, so the check below
        // skips a new scan and the adapter is rebuilt over the existing list.
        setRetainInstance(true);
        getListView().setOnItemClickListener(this);
        mPrefs = getActivity().getSharedPreferences("showInterstitialPrefs", Context.MODE_PRIVATE);

        if(ePubFiles == null) {
            ePubFiles = new ArrayList<>();
            new GetStorageEpubsTask().execute();
        }


        // ArrayAdapter keeps the list it is given, so addAll in the task fills ePubFiles too.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                ePubFiles);
        setListAdapter(adapter);
    }

    private ArrayList<String> getEpubsFromStorage(File parentDir) {
        ArrayList<String> inFiles = new ArrayList<>();
        // listFiles returns null for an unreadable folder or a non-directory, which here yields an
        // empty result.
        File[] files = parentDir.listFiles();
        if(files != null) {
            for (File file : files) {
                    // App folders are not searched, and because their names do not end in ".epub",
                    // the else branch ignores them too.
                    if(file.isDirectory() && !isTorrirelDirectory(file)) {
                        inFiles.addAll(getEpubsFromStorage(file));
                    } else {
                        // The match is case-sensitive, so a file named "Book.EPUB" is not listed.
                        if (file.getName().endsWith(".epub")) {
                            inFiles.add(getCleanFileName(file.getName()));
                            epubFilesMap.put(getCleanFileName(file.getName()), Uri.fromFile(file));
                        }
                    }
            }
        }
        return inFiles;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((NavDrawerActivity)getActivity()).setActionBarTitle(getString(R.string.title_fragment_local_files));

        // Once the scan has finished, a new view hides the spinner here and shows the empty-state
        // text again if nothing was found. Until then the scan task does both when it finishes.
        if(scanFinished) {
            progressBar.setVisibility(View.GONE);
            if(ePubFiles.isEmpty()) {
                noFilesFound.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Strips the file extension from supplied fileName
     * @param fileName File name to be stripped
     * @return file name without file extension
     */
    private String getCleanFileName(String fileName) {
        // For "Moby Dick.epub", lastIndexOf finds the final dot and the result is "Moby Dick";
        // only names ending in ".epub" reach here, so a dot is always present.
        return fileName.substring(0, fileName.lastIndexOf("."));
    }

    private boolean isTorrirelDirectory(File file) {
        // Three folders are matched by exact absolute path: "torrirel/books" and "Torrirel ebooks"
        // under the storage root, and "torrirel/books" under the public Downloads folder.
        String newFolderV30 = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + "torrirel/books";
        String oldFolderV28 = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + "Torrirel ebooks";
        String newFolderV31 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() +
                File.separator + "torrirel/books";

        return file.getAbsolutePath().equals(newFolderV30) ||
                file.getAbsolutePath().equals(newFolderV31) ||
                file.getAbsolutePath().equals(oldFolderV28);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        mPrefs.edit().putBoolean("showExitInterstitial", false).apply();

        Intent intent = new Intent(getActivity(), FBReader.class);
        String fileName = (String) adapterView.getItemAtPosition(position);
        // The tapped row's text is the key, so the URI is the one last stored for that display
        // name.
        Uri fileUri = epubFilesMap.get(fileName);
        intent.setData(fileUri);
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_fragment_local_files);
    }

    /**
     * Asynctask to fetch epub file uris from device in background
     */
    private class GetStorageEpubsTask extends AsyncTask<Void, String, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(Void... voids) {
            // Scanning starts at the external storage root, so every readable folder below it is
            // visited.
            File parentDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            return getEpubsFromStorage(parentDir);
        }

        @Override
        protected void onPostExecute(ArrayList<String> found) {
            super.onPostExecute(found);
            // This runs on the UI thread after the scan, so the list and the adapter over it are
            // changed only here.
            adapter.addAll(found);
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            scanFinished = true;

            // ePubFiles was filled through the adapter, so it holds the found names at this point.
            if(ePubFiles.size() == 0) {
                noFilesFound.setVisibility(View.VISIBLE);
            }
        }
    }
}
