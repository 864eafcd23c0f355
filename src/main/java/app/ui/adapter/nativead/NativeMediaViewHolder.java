/*
 * Holds one ad row and fills it with a native ad that carries a media view. bindMediaAd inflates
 * the media layout into the row's NativeAdLayout, adds AdChoices, sizes the media view from the
 * screen width, sets the text, and registers the clickable views. Like the banner holder, it hides
 * the row when a bind starts and shows it when the bind ends.
 */
package app.ui.adapter.nativead;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.download.util.NativeAdLoader;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.torrirel.download.free.ebooks.reader.R;

import java.util.ArrayList;
import java.util.List;

public class NativeMediaViewHolder extends RecyclerView.ViewHolder {

    public NativeAdLayout adContainer;

    public View itemView;
    public Context context;
    /**
     * Only widthPixels is read, to size the media view.
     */
    public DisplayMetrics metrics;


    public NativeMediaViewHolder(View itemView, Context context, DisplayMetrics metrics) {
        super(itemView);
        this.itemView = itemView;
        this.context = context;
        this.metrics = metrics;

        adContainer = (NativeAdLayout) itemView.findViewById(R.id.native_ad_layout_row_list);
    }

    public void bindMediaAd(NativeAdBase nativeAd) {
        // Hidden so a reused row shows nothing until this bind finishes.
        itemView.setVisibility(View.GONE);

        NativeAd ad = (NativeAd) nativeAd;

        // Clears any earlier view registration of this ad before binding it to the new view.
        ad.unregisterView();

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.row_list_native_ad_media_view, adContainer, false);
        // A reused row drops the ad view of its earlier bind.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        TextView nativeAdTitle = adView.findViewById(R.id.na_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.row_na_media);

        TextView nativeAdBody = (TextView) adView.findViewById(R.id.na_body);
        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container_row);
        TextView nativeAdCallToAction =  (TextView) adView.findViewById(R.id.na_call_to_action);

        // Add the AdChoices icon
        AdOptionsView adOptionsView = new AdOptionsView(context, ad, adContainer);
        // Cleared before adding so repeated binds do not stack AdChoices icons.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // NativeAdLoader.createAdLayoutParams gets the ad, the screen width and 0, and the params
        // it returns replace the media view's own.
        LinearLayout.LayoutParams layoutParams = NativeAdLoader.createAdLayoutParams(ad, metrics.widthPixels, 0);
        nativeAdMedia.setLayoutParams(layoutParams);

        nativeAdBody.setText(ad.getAdBodyText());
        nativeAdCallToAction.setText(ad.getAdCallToAction());

        nativeAdTitle.setText(ad.getAdvertiserName());

        // Title, call to action and media are clickable; the body text is not.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        clickableViews.add(nativeAdMedia);

        // The media view is passed as the ad's media target as well as being clickable.
        ad.registerViewForInteraction(adView, nativeAdMedia, clickableViews);

        itemView.setVisibility(View.VISIBLE);
    }
}
