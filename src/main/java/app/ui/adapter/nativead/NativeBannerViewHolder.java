/*
 * Holds one ad row for the recycler lists and fills it with a native banner ad. bindBannerAd
 * inflates the banner layout into the row's NativeAdLayout, adds the AdChoices view, sets the
 * text, and registers the clickable views with the ad. The row is hidden at the start of each bind
 * and shown again only once the ad is fully set up.
 */
package app.ui.adapter.nativead;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;
import com.torrirel.download.free.ebooks.reader.R;

import java.util.ArrayList;
import java.util.List;

public class NativeBannerViewHolder extends RecyclerView.ViewHolder {

    public NativeAdLayout adContainer;
    public View itemView;

    public Context context;

    public NativeBannerViewHolder(View itemView, Context context) {
        super(itemView);
        this.itemView = itemView;
        this.context = context;

        adContainer = (NativeAdLayout) itemView.findViewById(R.id.native_ad_layout_row_list);
    }

    public void bindBannerAd(NativeAdBase nativeAd) {
        // Hidden first so a reused row shows nothing until this bind finishes; a null ad returns
        // while the row is still hidden.
        itemView.setVisibility(View.GONE);

        // Casting null succeeds, so a null ad still reaches the check below.
        NativeBannerAd ad = (NativeBannerAd) nativeAd;

        if(ad == null) return;

        // Clears any earlier view registration of this ad before it is tied to the new view.
        ad.unregisterView();

        LayoutInflater inflater = LayoutInflater.from(context);
        View adView = inflater.inflate(R.layout.row_list_native_ad_banner, adContainer, false);
        // A reused row drops the ad view of its earlier bind.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        TextView nativeAdTitle = adView.findViewById(R.id.na_title);
        AdIconView nativeAdIcon = adView.findViewById(R.id.na_icon);

        TextView nativeAdBody = (TextView) adView.findViewById(R.id.na_social_context);
        TextView nativeAdCallToAction =  (TextView) adView.findViewById(R.id.na_call_to_action);

        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container_row_simple);

        // Add the AdChoices icon
        AdOptionsView adOptionsView = new AdOptionsView(context, ad, adContainer);
        // Cleared before adding so repeated binds do not stack AdChoices icons.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        nativeAdCallToAction.setText(ad.getAdCallToAction());
        nativeAdTitle.setText(ad.getAdvertiserName());

        nativeAdBody.setText(ad.getAdHeadline());

        // Only these three views trigger the ad click; the headline text view is left out.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdCallToAction);
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdIcon);

        // The icon view is passed as the ad's icon target as well as being clickable.
        ad.registerViewForInteraction(adView, nativeAdIcon, clickableViews);

        itemView.setVisibility(View.VISIBLE);
    }
}
