/*
 * Binds saved audiobook records into a RecyclerView whose ad rows are interleaved by
 * AdRecyclerAdapter; this subclass supplies both holder kinds, binds each, and gives the ad offset
 * and interval. For a book row it sets title and author, picks a cover from a local image file or
 * from URLs in the stored JSON, and loads it through Picasso. Tapping a row opens the book's
 * details by id. The overflow icon opens a popup menu whose item clicks go to DeleteMenuListener
 * together with the library fragment.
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

import app.audio.details.AudioBookDetailsFragment;
import app.audio.details.AudioLibraryFragment;
import app.db.AppUtils;
import com.ebooks.reader.data.db.AudioBook;
import app.ui.adapter.nativead.NativeBannerViewHolder;
import app.ui.menu.DeleteMenuListener;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.facebook.ads.NativeAdBase;
import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.gson.AudioBookGson;

import java.util.List;

public class SavedAudioBookAdapter extends AdRecyclerAdapter {

    /**
     * Handed to each DeleteMenuListener created from the overflow menu.
     */
    public AudioLibraryFragment listener;

    // Constructor
    public SavedAudioBookAdapter(Context context,
                                 List<AudioBook> items,
                                 AudioLibraryFragment listener) {
        super(context, items, 2);
        this.listener = listener;
    }

    /*
    ============================================================================================
    AdRecyclerAdapter Overridden Methods
    ============================================================================================
     */
    @Override
    public RecyclerView.ViewHolder createBookViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View v1 = inflater.inflate(R.layout.row_list_card_view_saved_audiobook, parent, false);

        return new AudioBookViewHolder(v1);
    }

    @Override
    public void bindAdViewHolder(RecyclerView.ViewHolder holder, NativeAdBase nativeAd) {
        // The cast matches createAdViewHolder below, which only ever builds NativeBannerViewHolder
        // rows for this adapter.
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
        AudioBookViewHolder bookHolder = (AudioBookViewHolder) holder;
        // Kept so the holder's click handler finds the same entry later; it is an index into
        // items, not the adapter position.
        bookHolder.position = adjustedPosition;

        AudioBook audioBook = (AudioBook) items.get(adjustedPosition);

        bookHolder.titleView.setText(audioBook.title);
        bookHolder.authorView.setText(context.getString(R.string.message_author_by, audioBook.author));

        // Cover source order is an existing local image file, then the large image URL from the
        // stored JSON, then the medium one. For example, a book whose imagePath is set but whose
        // file is gone falls through to the JSON. If none of them yields a value, coverUrl stays
        // null.
        String coverUrl = null;
        if (audioBook.imagePath != null && AppUtils.fileExists(audioBook.imagePath)) {
            coverUrl = audioBook.imagePath;
        } else {
            // The JSON is parsed again on every bind; a null result skips both URL checks.
            AudioBookGson audioBookGson = AppUtils.fromJson(audioBook.bookJson, AudioBookGson.class);

            if (audioBookGson != null) {
                if (audioBookGson.getLargeImage() != null) {
                    coverUrl = audioBookGson.getLargeImage().getUrl();
                } else if (audioBookGson.getMediumImage() != null) {
                    coverUrl = audioBookGson.getMediumImage().getUrl();
                }
            }
        }

        // The same placeholder serves while loading and on failure, so a broken URL still leaves a
        // cover in place.
        if (coverUrl != null) {
            RequestCreator request = Picasso.get().load(coverUrl);
            request.fit();
            request.placeholder(R.drawable.book_cover_placeholder);
            request.error(R.drawable.book_cover_placeholder);
            request.into(bookHolder.coverView, null);
        } else {
            // With no URL the placeholder still goes through Picasso, so the image a recycled row
            // last showed is replaced.
            RequestCreator request = Picasso.get().load(R.drawable.book_cover_placeholder);
            request.fit();
            request.into(bookHolder.coverView, null);
        }
        // A new listener per bind ties the menu to this row's book, so a recycled row does not act
        // on an earlier book.
        bookHolder.menuView.setOnClickListener(new AudioBookMenuListener(audioBook, context));
    }

    @Override
    public int getAdOffset() {
        // Number of items to skip before posting the first ad
        return 2;
    }

    @Override
    public int getAdInterval() {
        // Read by AdRecyclerAdapter, together with getAdOffset, to decide where ad rows go in the
        // list.
        return 12;
    }

    /*
    ============================================================================================
    ViewHolder
    ============================================================================================
     */
    public class AudioBookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;
        public TextView authorView;
        public ImageView coverView;
        public ImageView menuView;
        /**
         * Index into items set by bindItemViewHolder and read on click.
         */
        public int position;

        public View itemView;
        public AudioBookViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            titleView = (TextView) itemView.findViewById(R.id.title_audio_book);
            coverView = (ImageView) itemView.findViewById(R.id.image_audio_book);
            authorView = (TextView) itemView.findViewById(R.id.text_author_name_audio_book);
            menuView = (ImageView) itemView.findViewById(R.id.button_overflow);

            this.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only AudioBook entries open details, looked up by their audioBookId.
            if(items.get(position) instanceof AudioBook)
                AudioBookDetailsFragment.openBook(((AudioBook)items.get(position)).audioBookId, context);
        }
    }

    /*
     ============================================================================================
     Audio Book Card Holder Menu - Click Listener
     ============================================================================================
      */
    public class AudioBookMenuListener implements View.OnClickListener {

        /**
         * The book captured at bind time, passed on to the delete handler.
         */
        public AudioBook audioBook = null;
        public Context context = null;

        public AudioBookMenuListener(AudioBook audioBook, Context context) {

            this.audioBook = audioBook;
            this.context = context;
        }

        @Override
        public void onClick(View v) {

            PopupMenu menu = new PopupMenu(context, v);
            MenuInflater inflater = menu.getMenuInflater();
            inflater.inflate(R.menu.menu_item_audio_book, menu.getMenu());
            menu.show();

            // The item listener is attached after show(); it still takes effect because item taps
            // only come later.
            menu.setOnMenuItemClickListener(new DeleteMenuListener(audioBook, context, listener));
        }
    }
}
