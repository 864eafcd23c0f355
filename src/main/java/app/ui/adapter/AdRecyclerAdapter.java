/*
 * Turns a list of data rows into a RecyclerView list with native ad rows placed at fixed slots,
 * using two ad loaders taken in turn. getItemViewType marks each row as data (1), ad (0) or empty
 * placeholder (2), from the slot formula and whether a loader has loaded. The first bind of an ad
 * or placeholder slot that still holds a data row inserts a loader into the shared items list at
 * that position and posts a full refresh. Subclasses supply the slot offset and interval, the view
 * holders and the binding, and construction requests both ads unless ads are disabled.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.download.util.NativeAdLoader;
import app.download.util.SortPreferences;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeBannerAd;
import com.torrirel.download.free.ebooks.reader.R;

import java.util.List;

public abstract class AdRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Raw list that holds both the subclass's data objects and NativeAdLoader entries inserted
     * during binding, so indexes shift after each insertion.
     */
    public List items;
    public Context context;
    public boolean adsDisabled;
    /**
     * The two loaders shared by every ad slot in this adapter; each slot takes the one at adIndex.
     */
    public NativeAdLoader[] adHolders = new NativeAdLoader[2];
    /**
     * Index, 0 or 1, of the loader the next slot takes; toggleAdIndex flips it after each pick.
     */
    public int adIndex = 0;

    /**
     * Reads the ad-free preference for the adsDisabled flag; initAds runs last because it reads
     * adsDisabled and context.
     */
    public AdRecyclerAdapter(Context context, List items, int adType) {
        this.context = context;
        this.items = items;
        adsDisabled = SortPreferences.isAdFree(context);
        initAds(adType);
    }

    /**
     * Same as the other constructor, but the caller decides whether ads are disabled.
     */
    public AdRecyclerAdapter(Context context, List items, boolean adsDisabled, int adType) {
        this.context = context;
        this.items = items;
        this.adsDisabled = adsDisabled;
        initAds(adType);
    }

    @Override
    public int getItemCount() {
        // Counts inserted loaders as rows too; getNonAdCount gives the data-only count.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With offset 2 and interval 8, (2-2)%9 and (11-2)%9 are 0, so positions 2, 11, 20 are
        // slots, while 0 and 1 give -2 and -1 and are not.
        boolean isAdSlot =
                ((position - getAdOffset()) % (getAdInterval() + 1) == 0);
        Object object = items.get(position);
        // An inserted loader is typed by its own loaded flag, even after later insertions have
        // moved it off a slot. With ads disabled every row is a data row.
        if (adsDisabled || !isAdSlot && !(object instanceof NativeAdLoader)) {
            return 1;
        } else {
            if (object instanceof NativeAdLoader) {
                if (((NativeAdLoader) object).loaded) {
                    return 0;
                } else {
                    return 2;
                }
            }

            // A slot still holding a data row shows an ad if either loader has loaded, otherwise
            // an empty placeholder.
            if (adHolders[0].loaded || adHolders[1].loaded) {
                return 0;
            } else {
                return 2;
            }
        }
    }

    public abstract int getAdOffset();

    public abstract int getAdInterval();

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        // Maps type 2 to the empty row, 1 to a data row and 0 to an ad row; any other type falls
        // back to a data row.
        switch (viewType) {
            case 2:
                View emptyView = inflater.inflate(R.layout.row_view_empty,
                        parent, false);
                holder = new EmptyViewHolder(emptyView);
                break;
            case 1:
                holder = createBookViewHolder(inflater, parent);
                break;
            case 0:
                holder = createAdViewHolder(inflater, parent);
                break;
            default:
                holder = createBookViewHolder(inflater, parent);
                break;
        }
        return holder;
    }

    public abstract RecyclerView.ViewHolder createAdViewHolder(LayoutInflater inflater, ViewGroup parent);

    public abstract RecyclerView.ViewHolder createBookViewHolder(LayoutInflater inflater, ViewGroup parent);

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NativeAdLoader _adHolder;
        switch (holder.getItemViewType()) {
            case 2:
                // Inserting the loader shifts the data row at this slot to position + 1; the list
                // is told after this bind, so that row is bound too. The adapter back-reference
                // is set only once, and position records the latest slot.
                if (!(items.get(position) instanceof NativeAdLoader)) {
                    _adHolder = adHolders[adIndex];
                    toggleAdIndex();
                    if (_adHolder.adapter == null) {
                        _adHolder.adapter = this;
                    }
                    _adHolder.position = position;
                    items.add(position, _adHolder);
                    new Handler(Looper.getMainLooper()).post(this::notifyDataSetChanged);
                }
                break;
            case 1:
                bindItemViewHolder(holder, position);
                break;
            case 0:
                // For an ad slot the picked loader must be loaded; if the first pick is not, the
                // other one is used, which getItemViewType guarantees was loaded when the type was
                // chosen.
                if (!(items.get(position) instanceof NativeAdLoader)) {
                    _adHolder = adHolders[adIndex];
                    toggleAdIndex();
                    if (!_adHolder.loaded) {
                        // Trace: adIndex 0 picks loader 0 and flips to 1; if loader 0 has not
                        // loaded, loader 1 is taken and the index flips back to 0.
                        _adHolder = adHolders[adIndex];
                        toggleAdIndex();
                    }
                    if (_adHolder.adapter == null) {
                        _adHolder.adapter = this;
                    }
                    _adHolder.position = position;
                    items.add(position, _adHolder);
                    new Handler(Looper.getMainLooper()).post(this::notifyDataSetChanged);
                } else {
                    // After insertion the row itself is the loader, so it is bound directly
                    // without advancing adIndex.
                    _adHolder = (NativeAdLoader) items.get(position);
                }
                bindAdViewHolder(holder, _adHolder.nativeAd);
                break;
        }
    }

    public abstract void bindAdViewHolder(RecyclerView.ViewHolder holder, NativeAdBase nativeAd);

    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * Creates both loaders if they are missing. An ad is requested only while ads are enabled and
     * the loader's requested flag is false; setting the flag afterwards keeps a repeated call from
     * requesting again.
     */
    public final void initAds(int nativeAdType) {
        for (int i = 0; i < 2; i++) {
            if (adHolders[i] == null) {
                adHolders[i] = new NativeAdLoader(context, null, 0);
            }
            if (!adsDisabled && !adHolders[i].requested) {
                NativeAdLoader loader = adHolders[i];
                Context adContext = loader.context;
                // type 1 uses a full native ad, anything else a native banner ad
                if (nativeAdType == 1) {
                    loader.nativeAd = new NativeAd(adContext,
                            adContext.getResources().getString(R.string.property_fb_native_ad_list));
                } else {
                    loader.nativeAd = new NativeBannerAd(adContext,
                            adContext.getResources().getString(R.string.property_fb_native_ad_list_banner));
                }
                loader.nativeAd.setAdListener(loader);
                loader.nativeAd.loadAd();
                loader.requested = true;
            }
        }
    }

    /**
     * Destroys the native ad of both loaders, whether or not a slot has put them in the list.
     */
    public void destroyAds() {
        for (Object ad: adHolders) {
            if (ad instanceof NativeAdLoader && ((NativeAdLoader) ad).nativeAd != null ) {
                ((NativeAdLoader) ad).nativeAd.destroy();
            }
        }
    }

    /**
     * Counts rows that are not NativeAdLoader entries, so 20 items containing 2 inserted loaders
     * gives 18.
     */
    public int getNonAdCount() {
        int count = items.size();
        int adCount = 0;
        for (Object ad: items) {
            if (ad instanceof NativeAdLoader) {
                adCount++;
            }
        }
        return count - adCount;
    }

    public final void toggleAdIndex() {
        // Any value other than 1 becomes 1, so the index stays within the two-element adHolders
        // array.
        if (adIndex == 1) {
            adIndex = 0;
        } else {
            adIndex = 1;
        }
    }

    /**
     * Holder for the placeholder row shown at an ad slot whose loaders have not loaded yet.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
