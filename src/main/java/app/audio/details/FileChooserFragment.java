/*
 * Lets the user browse one directory level at a time and tick files for import, reporting every
 * choice to the host activity. onAttach takes the activity as the listener, onCreate reads the
 * path and root flag from the arguments, onCreateView finds the parent button, and
 * onActivityCreated wires the clicks and fills the list. Opening a subfolder or its parent is not
 * done here: the listener receives the path and decides how to show it. Checkbox state is kept
 * both in the adapter's checked array and through the listener's callbacks.
 */
package app.audio.details;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import app.db.AppUtils;
import app.ui.adapter.LocalFileAdapter;

import com.torrirel.download.free.ebooks.reader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FileChooserFragment extends ListFragment {
    public LocalFileAdapter adapter;
    public ArrayList<File> files = new ArrayList<File>();
    public OnDirectorySelectedListener listener;
    public File currentDir;
    public String currentDirPath;
    public Button parentButton;
    public boolean rootDir;

    /**
     * Must be implemented by the hosting activity; onAttach casts the activity to this type and
     * fails otherwise.
     */
    public interface OnDirectorySelectedListener {
        void onDirectoryOpened(String directory);

        void onParentDirectoryOpened(String path);

        void onFileChecked(File file);

        void onFileUnchecked(File file);

        ArrayList<Uri> getCheckedFiles();
    }

    /**
     * The two argument keys are read back in onCreate, where a missing path becomes "" and a
     * missing flag becomes false.
     */
    public static FileChooserFragment newInstance(String currentDirPath, boolean rootDir) {
        FileChooserFragment fragment = new FileChooserFragment();
        Bundle bundle = new Bundle();
        bundle.putString("current_dir_path", currentDirPath);
        bundle.putBoolean("root_dir", rootDir);
        fragment.setArguments(bundle);
        return fragment;
    }

    public FileChooserFragment() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the fragment and its fields across configuration changes, so files, currentDir and
        // the adapter survive a rotation.
        setRetainInstance(true);
        parentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With rootDir set the button moves to the parent folder through the listener;
                // otherwise it acts like the back key.
                if (rootDir) {
                    // getParent returns null at the filesystem root, so a click there does
                    // nothing.
                    if (currentDir != null && currentDir.getParent() != null) {
                        listener.onParentDirectoryOpened(currentDir.getParent());
                    }
                } else {
                    getActivity().onBackPressed();
                }

            }
        });
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes files, the same list the adapter was built from.
                File file = files.get(position);
                if (file.isDirectory()) {
                    // Unreadable directories are ignored without feedback.
                    if (file.canRead()) {
                        listener.onDirectoryOpened(file.getAbsolutePath());
                    }
                } else {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                    checkBox.toggle();
                    boolean checked = checkBox.isChecked();
                    if (checked) {
                        // The row's new checkbox state is stored in the adapter's array at the
                        // same index as files, then reported to the listener.
                        adapter.checked[position] = true;
                        listener.onFileChecked(file);
                    } else {
                        adapter.checked[position] = false;
                        listener.onFileUnchecked(file);
                    }
                }
            }
        });

        //If a path is not passed for some reason use Environment external dir
        if (currentDirPath.isEmpty()) {
            currentDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        if (AppUtils.isExternalStorageReadable()) {
            currentDir = new File(currentDirPath);
            ImportFileFilter filter = new ImportFileFilter(this);
            if (currentDir != null && currentDir.isDirectory()) {
                // listFiles returns null when the path cannot be listed; in that case the old list
                // and adapter are left as they were.
                if (currentDir.listFiles(filter) != null) {
                    files.clear();
                    files.addAll(Arrays.asList(currentDir.listFiles(filter)));
                    adapter = new LocalFileAdapter(getActivity(), files, listener);
                    setListAdapter(adapter);
                }
            }
            // The button shows the path even when listing failed.
            parentButton.setText(currentDirPath);
        } else {
            Log.d("", getString(R.string.error_external_storage));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnDirectorySelectedListener) activity;
        } catch (ClassCastException ex) {
            // A host that does not implement the interface fails as soon as it attaches, not on
            // the first click.
            throw new ClassCastException(activity.toString() + " must implement OnDirectoryselectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onActivityCreated, which relies on currentDirPath being non-null; the ""
        // default sends it to the external storage root.
        currentDirPath = getArguments().getString("current_dir_path", "");
        rootDir = getArguments().getBoolean("root_dir", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_files_import, container, false);
        parentButton = (Button) view.findViewById(R.id.button_parent_dir);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity once it is detached.
        listener = null;
    }
}
