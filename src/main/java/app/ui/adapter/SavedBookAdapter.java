/*
 * Each book row shows a Picasso-loaded cover, the title, a trimmed author line, read progress and
 * a sample tag, plus an overflow icon whose visibility follows showOverflow. This subclass builds
 * and binds the book and ad holders and supplies the ad offset and interval used by the base
 * class. A row tap is passed to clickListener with the item index. The overflow icon opens a popup
 * menu whose item clicks are handled by app.ui.menu.BookMenuListener with the downloads fragment.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.audio.details.LibraryDownloadsFragment;
import com.ebooks.reader.data.db.SavedBook;
import app.ui.adapter.nativead.NativeBannerViewHolder;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.facebook.ads.NativeAdBase;
import com.torrirel.download.free.ebooks.reader.R;

import java.util.List;

/**
 * Downloaded books list (SavedBook items), with native ad rows mixed in by AdRecyclerAdapter.
 */
public class SavedBookAdapter extends AdRecyclerAdapter {

    /**
     * Read on each bind, so a change affects only rows bound afterwards; INVISIBLE keeps the
     * icon's space so the row layout does not shift.
     */
    public boolean showOverflow = true;
    /**
     * Not set by the constructor; it is assigned from outside and receives row taps.
     */
    public ItemClickListener clickListener;

    /**
     * Handed to every menu handler created from the overflow popup.
     */
    public LibraryDownloadsFragment bookListener;
    /**
     * Lets the inner menu listener be given this adapter instance.
     */
    public SavedBookAdapter self = this;

    public SavedBookAdapter(Context context,
                            List<SavedBook> items,
                            LibraryDownloadsFragment listener) {
        super(context, items, 2);

        this.bookListener = listener;
    }

    /*
    ============================================================================================
    AdRecyclerAdapter Overridden Methods
    ============================================================================================
     */
    @Override
    public RecyclerView.ViewHolder createBookViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View v1 = inflater.inflate(R.layout.row_list_card_view_saved_book, parent, false);

        return new SavedBookViewHolder(v1);
    }

    @Override
    public void bindAdViewHolder(RecyclerView.ViewHolder holder, NativeAdBase nativeAd) {
        // Add the Ad to the Native Ad View
        NativeBannerViewHolder adHolder = (NativeBannerViewHolder) holder;
        adHolder.bindBannerAd(nativeAd);
    }

    @Override
    public RecyclerView.ViewHolder createAdViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // custom ad layout
        View v2 = inflater.inflate(R.layout.row_list_native_ad, parent, false);
        return new NativeBannerViewHolder(v2, context);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int adjustedPosition) {

        SavedBookViewHolder bookHolder = (SavedBookViewHolder) holder;
        // Index into items kept for the click handler, not the adapter position.
        bookHolder.position = adjustedPosition;

        SavedBook book = (SavedBook) items.get(adjustedPosition);

        // Only a null imagePath takes the placeholder branch; a non-null path that fails to load
        // still ends on the placeholder through error().
        if(book.imagePath != null) {
            RequestCreator request = Picasso.get().load(book.imagePath);
            request.fit();
            request.placeholder(R.drawable.book_cover_placeholder);
            request.error(R.drawable.book_cover_placeholder);
            request.into(bookHolder.coverView, null);
        }
        else {
            RequestCreator request = Picasso.get().load(R.drawable.book_cover_placeholder);
            request.fit();
            request.into(bookHolder.coverView, null);
        }

        bookHolder.titleView.setText(book.title);

        String authorName = book.author;
        // A null author gives an empty line rather than the format string with nothing in it;
        // setting "" also clears a reused row.
        if(authorName != null) {
            bookHolder.authorView.setText(context.getString(R.string.message_author_by, authorName.trim()));
        } else {
            bookHolder.authorView.setText("");
        }
        // readProgress is boxed, so null shows as 0. Setting it in both branches also clears the
        // value left by a reused row.
        if(book.readProgress != null) {
            bookHolder.progressBar.setProgress(book.readProgress);
        }
        else {
            bookHolder.progressBar.setProgress(0);
        }


        // isSample is a Boolean. The null check comes first so that unboxing cannot throw, and
        // null counts as no sample.
        if(book.isSample != null && book.isSample) {
            bookHolder.sampleView.setVisibility(View.VISIBLE);
        }
        else {
            bookHolder.sampleView.setVisibility(View.GONE);
        }

        // Both states are set on every bind, so a recycled row never keeps the other one.
        if(showOverflow) bookHolder.menuView.setVisibility(View.VISIBLE);
        else bookHolder.menuView.setVisibility(View.INVISIBLE);

        // A new listener per bind ties the menu to this row's book.
        bookHolder.menuView.setOnClickListener(new BookMenuListener(book, context, self));
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public int getAdOffset() {
        // Number of items to skip before posting the first ad
        return 2;
    }

    @Override
    public int getAdInterval() {
        // Read by AdRecyclerAdapter, together with getAdOffset, to place ad rows among the books.
        return 12;
    }

    /*
    ============================================================================================
    ViewHolder
    ============================================================================================
     */
    public class SavedBookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View itemView;
        public ImageView coverView;
        public TextView titleView;
        public TextView authorView;
        public ImageView menuView;
        public TextView sampleView;
        public NumberProgressBar progressBar;
        /**
         * Set by bindItemViewHolder and read when the row is tapped.
         */
        public int position;

        public SavedBookViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            coverView = (ImageView) itemView.findViewById(R.id.image_saved_book);
            titleView = (TextView) itemView.findViewById(R.id.title_saved_book);
            authorView = (TextView) itemView.findViewById(R.id.text_author_name_sb);
            menuView = (ImageView) itemView.findViewById(R.id.button_overflow_user_sb);
            sampleView = (TextView) itemView.findViewById(R.id.text_sample);
            progressBar = (NumberProgressBar) itemView.findViewById(R.id.number_progress_bar);

            this.itemView.setOnClickListener(this);
        }

        // Handles the row being clicked
        @Override
        public void onClick(View view) {

            // Only SavedBook entries are passed on. The listener receives the adjusted item index, not
            // the adapter position.
            if (items.get(position) instanceof SavedBook) {
                clickListener.onItemClick(position);
            }
        }
    }

    /*
     ============================================================================================
     Book Card Holder Menu - Click Listener
     ============================================================================================
      */
    public class BookMenuListener implements View.OnClickListener {

        public SavedBook book = null;
        public Context context = null;

        public BookMenuListener(SavedBook book, Context context, SavedBookAdapter adapter) {

            this.book = book;
            this.context = context;
        }

        @Override
        public void onClick(View v) {

            PopupMenu menu = new PopupMenu(context, v);
            MenuInflater inflater = menu.getMenuInflater();
            inflater.inflate(R.menu.menu_item_saved_book, menu.getMenu());

            // The first menu item is hidden for books from either of two named source values, and
            // the other items stay. Calling equals on the constant means a null source simply
            // keeps the item visible.
            if("Smashwords".equals(book.source) || "All_Romance".equals(book.source)) {
                menu.getMenu().getItem(0).setVisible(false);
            }
            menu.show();

            // Item clicks go to the same-named class in app.ui.menu, not to this inner class, and
            // that handler also receives the downloads fragment.
            menu.setOnMenuItemClickListener(new app.ui.menu.BookMenuListener(context, book, bookListener));
        }
    }
}
