/*
 * Shows a list of File entries for a file chooser, with a folder or document icon per row and a
 * check box on file rows only. The constructor builds one checked flag per position by matching
 * each Uri from the listener's getCheckedFiles to a file name via the Uri's last path segment.
 * getView then reads those flags whenever it binds a row. The flag array is sized once from the
 * list handed to the constructor, so it lines up with files only while that list keeps its length.
 */
package app.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.audio.details.FileChooserFragment;

import com.torrirel.download.free.ebooks.reader.R;

import java.io.File;
import java.util.ArrayList;

public class LocalFileAdapter extends BaseAdapter {

    public ArrayList<File> files = new ArrayList<>();
    public LayoutInflater inflater;
    public FileChooserFragment.OnDirectorySelectedListener source;
    /**
     * One flag per entry of files, at the same index; filled in the constructor and read by
     * getView.
     */
    public boolean[] checked;
    /**
     * Overwritten on every getView call with the row being bound, so it holds the last bound file
     * rather than any selection.
     */
    public File currentFile;

    // Constructor
    public LocalFileAdapter(Context context,
                            ArrayList<File> files,
                            FileChooserFragment.OnDirectorySelectedListener source) {
        this.files = files;
        this.source = source;
        this.inflater = LayoutInflater.from(context);

        checked = new boolean[files.size()];

        ArrayList<Uri> checkedFiles = this.source.getCheckedFiles();
        // A null or empty list means nothing is pre-checked, and the array stays all false.
        if (checkedFiles != null && checkedFiles.size() != 0) {

            for (Uri uri : checkedFiles) {
                // Check all checked files
                for (int i = 0; i < this.files.size(); i++) {
                    // Each Uri marks only the first file whose name equals its last path segment,
                    // then the inner loop stops; with two files of the same name only the earlier
                    // one is marked, and a Uri with no match marks nothing.
                    if (uri.getLastPathSegment().equals(this.files.get(i).getName())) {
                        checked[i] = true;
                        break;
                    }
                }
            }
        }
    }

    // Implement all base methods
    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an id follows the slot, not the file, if the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileRowHolder holder;

        // A row is inflated only when no recycled view is offered; the holder rides in the view's
        // tag so reuse skips the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_list_import_local_files, parent, false);

            holder = new FileRowHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (FileRowHolder) convertView.getTag();
        }

        currentFile = files.get(position);
        // Both branches set visibility and icon, since a recycled row may still carry the other
        // kind's state; GONE also frees the check box's space.
        if (currentFile.isDirectory()) {
            holder.checkBox.setVisibility(View.GONE);
            holder.icon.setImageResource(R.drawable.ic_folder_grey600_36dp);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.ic_description_grey600_36dp);
        }
        holder.name.setText(currentFile.getName());
        // Set even when the box is hidden, so a recycled row never shows a stale tick.
        holder.checkBox.setChecked(checked[position]);

        return convertView;
    }

    public static class FileRowHolder {
        public ImageView icon;
        public CheckBox checkBox;
        public TextView name;

        public FileRowHolder(View view) {
            icon = view.findViewById(R.id.image_file_type);
            name = view.findViewById(R.id.text_file_name);
            checkBox = view.findViewById(R.id.checkBox);
        }
    }
}
