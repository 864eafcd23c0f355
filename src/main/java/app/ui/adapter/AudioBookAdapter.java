/*
 * Binds AudioBookGson cards into a RecyclerView on top of AdRecyclerAdapter, from which it
 * inherits the items list and context. For each book it inflates a card and fills in the title,
 * the author, up to two tags and a cover. Ad rows use a native ad layout and hand the ad to
 * NativeBannerViewHolder. Each bound card gets a click listener that opens that book's details.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.audio.details.AudioBookDetailsFragment;
import app.ui.adapter.nativead.NativeBannerViewHolder;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.facebook.ads.NativeAdBase;
import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.gson.AudioBookGson;

import java.util.List;
import java.util.ListIterator;

public class AudioBookAdapter extends AdRecyclerAdapter {
    /**
     * When true, bind clears the cover instead of loading one; cards already on screen change only
     * when they are bound again.
     */
    public boolean hideCovers;

    public class AudioBookViewHolder extends RecyclerView.ViewHolder
    {
        public View rootView;
        public TextView titleView;
        public ImageView coverView;
        public TextView authorView;
        public TextView tagsView;

        public AudioBookViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.title_audio_book);
            coverView = (ImageView) itemView.findViewById(R.id.image_audio_book);
            authorView = (TextView) itemView.findViewById(R.id.text_author_name_audio_book);
            tagsView = (TextView) itemView.findViewById(R.id.text_tags);
        }
    }

    public class AudioBookClickListener implements View.OnClickListener {

        public int position;

        public AudioBookClickListener(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The id string is parsed as a float, cut to an int and turned back into text, so
            // "123.0" and "123" both become "123".
            AudioBookDetailsFragment.openBook(String.valueOf((int)Float.parseFloat(((AudioBookGson)items.get(position)).getLibrivoxId())), context);
        }
    }

    public AudioBookAdapter(Context context, List<AudioBookGson> items) {
        super(context, items, 2);
    }

    public AudioBookAdapter(Context context, List<AudioBookGson> items, boolean adsDisabled) {
        super(context, items, adsDisabled, 2);
    }

    @Override
    public RecyclerView.ViewHolder createBookViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.row_list_card_view_audio_book, parent, false);
        return new AudioBookViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        AudioBookViewHolder viewHolder = (AudioBookViewHolder) holder;
        AudioBookGson audioBook = ((AudioBookGson) items.get(position));
        viewHolder.titleView.setText(audioBook.getTitle());
        // The author line is formatted with the message_author_by string, so getAuthor must return
        // a non-null author here.
        viewHolder.authorView.setText(context.getString(R.string.message_author_by, audioBook.getAuthor().getName()));
        // Up to maxTags subjects longer than minTagLen characters are joined, each followed by a
        // space; shorter ones are skipped without counting. For subjects "Art", "Fiction",
        // "History", "Poetry" the text is "Fiction History ", because "Art" has only 3 characters
        // and the loop stops after two tags.
        int maxTags = 2;
        int minTagLen = 3;

        // With no subjects the tags text is cleared, so a reused row shows no other book's tags.
        viewHolder.tagsView.setText("");
        if (audioBook.getSubjects().size() > 0)
        {
            String joinedTags = "";
            ListIterator iterator = audioBook.getSubjects().listIterator();
            int tagIter = 0;

            while (iterator.hasNext())
            {
                if (tagIter >= maxTags)
                {
                    break;
                }

                // Elements come from a raw iterator, so they are converted with toString.
                String subject = iterator.next().toString();
                if (subject.length() > minTagLen)
                {
                    ++tagIter;
                    joinedTags = joinedTags + subject + " ";
                }
            }

            viewHolder.tagsView.setText(joinedTags);
        }

        if (!hideCovers)
        {
            // With a cover URL the image loads with the placeholder shown while it is pending;
            // without one the placeholder drawable itself is loaded. In both cases fit() scales
            // the image to the view's measured size.
            if (audioBook.getMediumImage() != null) {
                RequestCreator requestCreator = Picasso.get()
                        .load(audioBook.getMediumImage().getUrl());
                requestCreator.fit();
                requestCreator.placeholder(R.drawable.book_cover_placeholder);
                requestCreator.into(viewHolder.coverView, null);
            } else {
                RequestCreator requestCreator = Picasso.get()
                        .load(R.drawable.book_cover_placeholder);
                requestCreator.fit();
                requestCreator.into(viewHolder.coverView, null);
            }
        }
        else
        {
            // Clearing the bitmap stops a recycled card from showing an earlier book's cover.
            viewHolder.coverView.setImageBitmap(null);
            viewHolder.coverView.destroyDrawingCache();
        }

        // A new listener is made on each bind, so it holds the position from this binding and
        // indexes items with it when clicked.
        viewHolder.rootView.setOnClickListener(new AudioBookClickListener(position));
    }

    /**
     * Ad placement numbers handed to AdRecyclerAdapter: the offset here and the interval below.
     */
    @Override
    public int getAdOffset() {
        return 2;
    }

    @Override
    public int getAdInterval() {
        return 8;
    }

    /**
     * Ad rows inflate the native ad row layout and are bound through bindBannerAd.
     */
    @Override
    public RecyclerView.ViewHolder createAdViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.row_list_native_ad, parent, false);
        return new NativeBannerViewHolder(view, context);
    }

    @Override
    public void bindAdViewHolder(RecyclerView.ViewHolder holder, NativeAdBase ad) {
        NativeBannerViewHolder adViewHolder = (NativeBannerViewHolder) holder;
        adViewHolder.bindBannerAd(ad);
    }
}
