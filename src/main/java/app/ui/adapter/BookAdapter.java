/*
 * Shows Book items as card rows with title, author, up to two subject tags and a cover loaded
 * through Picasso, and puts native banner ads between them using the shared ad-slot logic. Ad type
 * 2 selects banner ads in initAds, and offset 2 with interval 8 puts ad slots at positions 2, 11,
 * 20 and so on. Tapping a book row opens its details through BookDetailsFragment using the book's
 * Gutenberg id.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.audio.details.BookDetailsFragment;
import app.ui.adapter.nativead.NativeBannerViewHolder;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.facebook.ads.NativeAdBase;
import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.gson.Book;

import java.util.List;
import java.util.ListIterator;

public class BookAdapter extends AdRecyclerAdapter {

    /**
     * When true, binding clears the cover image instead of loading one.
     */
    public boolean coversHidden;

    public BookAdapter(Context context, List<Book> items) {
        // Type 2 is not 1, so initAds creates NativeBannerAd loaders, matching the banner holder
        // used for ad rows.
        super(context, items, 2);
    }

    public BookAdapter(Context context, List<Book> items,  boolean adsDisabled) {
        super(context, items, adsDisabled, 2);
    }

    @Override
    public RecyclerView.ViewHolder createBookViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.row_list_card_view_book, parent, false);
        return new BookViewHolder(itemView);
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
        BookViewHolder bookViewHolder = (BookViewHolder) holder;
        // Only type-1 rows reach here, so the item at this position is expected to be a Book
        // rather than an inserted loader.
        Book book = (Book) items.get(position);
        bookViewHolder.titleView.setText(book.getTitle());
        bookViewHolder.authorView.setText(context.getString(R.string.message_author_by,
                book.getAuthor().getName()));
        // Tags are the first two subjects longer than three characters, each followed by a space,
        // so War, Fiction, History gives "Fiction History ". With no subjects, the tag text is
        // cleared.
        bookViewHolder.tagsView.setText("");
        if (book.getSubjects().size() > 0) {
            int c = 0;
            String _subject = "";
            ListIterator<String> it = book.getSubjects().listIterator();
            while (it.hasNext() && c < 2) {
                String _item = it.next().toString();
                // Subjects of three characters or fewer are skipped and do not count toward the
                // limit of two.
                if (_item.length() > 3) {
                    _subject = _subject + _item + " ";
                    c++;
                }
            }
            bookViewHolder.tagsView.setText(_subject);
        }

        if (!coversHidden) {
            // The cover URL is built from the large image and the book's image base URL; without a
            // large image the placeholder itself is loaded as the cover.
            if (book.getLargeImage() != null) {
                RequestCreator request = Picasso.get()
                        .load(book.getLargeImage().getImageUrl(book.getImagesBaseUrl()));
                request.fit();
                request.placeholder(R.drawable.book_cover_placeholder);
                request.into(bookViewHolder.coverView, null);
            } else {
                RequestCreator request = Picasso.get()
                        .load(R.drawable.book_cover_placeholder);
                request.fit();
                request.into(bookViewHolder.coverView, null);
            }
        } else {
            // Clearing the bitmap keeps a recycled row from showing another book's cover.
            bookViewHolder.coverView.setImageBitmap(null);
            bookViewHolder.coverView.destroyDrawingCache();
        }

        // The listener keeps the bind-time position and looks up the item there when clicked.
        bookViewHolder.itemView.setOnClickListener(new BookClickListener(position));

    }

    @Override
    public int getAdOffset() {
        // Together with an interval of 8, the first ad slot is position 2 and every ninth position
        // after it is another slot.
        return 2;
    }

    @Override
    public int getAdInterval() {
        return 8;
    }

    /**
     * Looks up the card's title, cover, author and tag views once so that binding only sets their
     * contents.
     */
    public class BookViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView titleView;
        public ImageView coverView;
        public TextView authorView;
        public TextView tagsView;

        public BookViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.title_book);
            coverView = (ImageView) itemView.findViewById(R.id.image_book);
            authorView = (TextView) itemView.findViewById(R.id.text_author_name);
            tagsView = (TextView) itemView.findViewById(R.id.text_tags);
        }
    }

    /**
     * Opens the details screen for the Book at the stored position, reading the list at click
     * time.
     */
    public class BookClickListener implements View.OnClickListener {

        public int position;

        public BookClickListener(int position) {
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            BookDetailsFragment.launchBookDetails(
                    ((Book) items.get(position)).getGutenbergId(), context);
        }
    }
}
