/*
 * Lists imported LocalFile entries with cover, title, author and reading progress, and places
 * banner ads between them through the shared ad-slot logic. Offset 2 and interval 12 put ad slots
 * at positions 2, 15, 28 and so on. A row tap goes to clickCallback, and the overflow button opens
 * a menu whose Delete entry builds a dialog. That dialog's three listeners share the
 * deleteFromPhone flag: the checkbox sets it, confirm passes it to deleteFile and resets it, and
 * cancel resets it. deleteFile removes the database row and files on a new thread and drops the
 * item from the list at once.
 */
package app.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.db.AppUtils;
import com.ebooks.reader.data.db.LocalFile;
import app.ui.adapter.nativead.NativeBannerViewHolder;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.facebook.ads.NativeAdBase;
import com.torrirel.download.free.ebooks.reader.R;

import java.io.File;
import java.net.URI;
import java.util.List;

public class LocalFilesAdapter extends AdRecyclerAdapter {

    /**
     * Whether a confirmed delete also removes the book file; set by the dialog checkbox and reset
     * to false after confirm or cancel.
     */
    public boolean deleteFromPhone;
    /**
     * When false, rows keep an invisible overflow button that still takes up its space.
     */
    public boolean showOverflow = true;
    /**
     * Reference to this adapter passed into each OverflowMenuListener.
     */
    public LocalFilesAdapter self = this;

    public LocalFilesAdapter(Context context, List<LocalFile> items) {
        super(context, items, 2);
    }

    public interface ItemClickCallback {
        void onItemClick(int position);
    }

    /**
     * Must be set before any row is tapped, because row clicks call it without a null check.
     */
    public ItemClickCallback clickCallback;

    @Override
    public RecyclerView.ViewHolder createBookViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.row_list_card_view_imported_files, parent, false);
        return new LocalFileViewHolder(itemView);
    }

    @Override
    public void bindAdViewHolder(RecyclerView.ViewHolder holder, NativeAdBase nativeAd) {
        NativeBannerViewHolder adHolder = (NativeBannerViewHolder) holder;
        adHolder.bindBannerAd(nativeAd);
    }

    @Override
    public RecyclerView.ViewHolder createAdViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View adView = inflater.inflate(R.layout.row_list_native_ad, parent, false);
        return new NativeBannerViewHolder(adView, context);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        LocalFileViewHolder viewHolder = (LocalFileViewHolder) holder;
        // Stored so the row's click handler can report the position it was last bound to.
        viewHolder.position = position;
        LocalFile b = (LocalFile) items.get(position);
        viewHolder.titleView.setText(b.title);
        viewHolder.authorView.setText(b.author);

        String imageUrl = b.imagePath;
        // An imagePath that is not an absolute file URI makes fileExists throw rather than return
        // false.
        if (imageUrl != null && fileExists(imageUrl)) {
            RequestCreator request = Picasso.get()
                    .load(b.imagePath);
            request.fit();
            request.placeholder(R.drawable.book_cover_placeholder);
            request.error(R.drawable.book_cover_placeholder);
            request.into(viewHolder.coverView, null);
        } else {
            RequestCreator request = Picasso.get()
                    .load(R.drawable.book_cover_placeholder);
            request.fit();
            request.into(viewHolder.coverView, null);
        }

        // A missing read progress shows as 0 rather than keeping a recycled row's value.
        if (b.readProgress != null) {
            viewHolder.progressBar.setProgress(b.readProgress);
        } else {
            viewHolder.progressBar.setProgress(0);
        }

        if (showOverflow) {
            viewHolder.menuButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.menuButton.setVisibility(View.INVISIBLE);
        }
        // A new listener is created on each bind so the menu acts on the file currently shown in
        // this row.
        viewHolder.menuButton
                .setOnClickListener(new OverflowMenuListener(b, context, self));

    }

    @Override
    public int getAdOffset() {
        return 2;
    }

    @Override
    public int getAdInterval() {
        // With offset 2, ad slots fall on positions 2, 15 and 28, since (15-2) % 13 is 0.
        return 12;
    }

    /**
     * Caches the row's views and makes the whole row clickable, forwarding taps to clickCallback.
     */
    public class LocalFileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View itemView;
        public TextView titleView;
        public ImageView coverView;
        public TextView authorView;
        public NumberProgressBar progressBar;
        public ImageView menuButton;
        public int position;

        public LocalFileViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.title_saved_book);
            coverView = (ImageView) itemView.findViewById(R.id.image_saved_book);
            authorView = (TextView) itemView.findViewById(R.id.text_author_name_sb);
            menuButton = (ImageView) itemView.findViewById(R.id.button_overflow_user_sb);
            progressBar = (NumberProgressBar) itemView.findViewById(R.id.number_progress_bar);
            this.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            clickCallback.onItemClick(position);
        }
    }

    /**
     * The flag controls deleting the book file at pathUri; the cover at imagePath is removed
     * whenever it exists. Database and disk work run on a new thread. Failed file deletes are not
     * reported.
     */
    public void deleteFile(final boolean alsoDeleteBookFile, final LocalFile item) {
        // delete on DB
        Thread deleteThread = new Thread(new Runnable() {
            @Override
            public void run() {
                AppUtils.deleteLocalFile(context, item.id);
                if (item.imagePath != null) {
                    if (AppUtils.fileExists(item.imagePath)) {
                        new File(Uri.parse(item.imagePath).getPath()).delete();
                    }
                }
                if (alsoDeleteBookFile) {
                    if (item.pathUri != null) {
                        new File(Uri.parse(item.pathUri).getPath()).delete();
                    }
                }
            }
        });
        // The list update does not wait for the thread, so the row disappears before the disk and
        // database work ends.
        deleteThread.start();
        // Removes the first list entry equal to item.
        items.remove(item);
        notifyDataSetChanged();
    }

    /**
     * The string must be an absolute file URI for URI.create and the File constructor to accept
     * it; it is checked on the disk directly.
     */
    public final boolean fileExists(String filePath) {
        File file = new File(URI.create(filePath));
        return file.exists();
    }

    /**
     * Handles the overflow button for one LocalFile, showing a popup menu whose Delete entry opens
     * the confirmation dialog.
     */
    public class OverflowMenuListener
            implements View.OnClickListener {

        public LocalFile item;
        public Context context;

        public OverflowMenuListener(LocalFile item, Context context, LocalFilesAdapter owner) {
            this.item = item;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            PopupMenu popupMenu = new PopupMenu(context, v);
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.menu_item_local_file,
                    popupMenu.getMenu());
            popupMenu.show();

            popupMenu.setOnMenuItemClickListener(
                    new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_delete: {
                            LocalFilesAdapter owner = LocalFilesAdapter.this;
                            // The qualified access is needed because the callback's parameter item
                            // shadows the item field.
                            LocalFile localFile = OverflowMenuListener.this.item;
                            // The single option sits at index 0, which is the index
                            // DeleteOptionListener maps to deleteFromPhone.
                            String[] options =
                                    new String[]{ owner.context.getResources().getString(R.string.message_delete_from_phone) };

                            AlertDialog.Builder builder = new AlertDialog.Builder(owner.context,
                                    R.style.Theme_AppCompat_Light_Dialog_Alert);
                            builder.setTitle(R.string.message_confirm_delete);
                            // The checkbox starts from the current deleteFromPhone value, which is
                            // false after any earlier confirm or cancel.
                            builder.setMultiChoiceItems(options, new boolean[] { owner.deleteFromPhone }, new DeleteOptionListener(owner));
                            builder.setPositiveButton(R.string.action_delete, new ConfirmDeleteListener(owner, localFile));
                            builder.setNegativeButton(R.string.action_cancel, new CancelDeleteListener(owner));
                            builder.create().show();
                            // Returning true marks the menu click as handled; any other item falls
                            // through to return false.
                            return true;
                        }
                        default:
                            break;
                    }
                    return false;
                }
            });

        }
    }
}
