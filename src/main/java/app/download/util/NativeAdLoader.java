/*
 * Tracks the loading of one native ad that fills a slot in a recycler adapter's item list, and
 * holds static helpers for lists that mix ads with real items. When the ad network reports
 * success, the loader keeps the ad and asks its adapter to redraw that slot; an error only clears
 * the loaded flag. sortWithoutAds reorders the real items around the loader entries, which stay in
 * place. createAdLayoutParams sizes an ad view from its cover image.
 */
package app.download.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import app.ui.adapter.AdRecyclerAdapter;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

public class NativeAdLoader implements NativeAdListener
{
	/**
	 * Set on success and cleared on error, so it stays false while a request is pending.
	 */
	public boolean loaded = false;
	public AdRecyclerAdapter adapter;
	/**
	 * Adapter index redrawn once the ad arrives; it has to match this loader's slot in the list,
	 * or a different row is refreshed.
	 */
	public int position;
	public Context context;
	public boolean requested = false;

	public NativeAdBase nativeAd;

	public NativeAdLoader(Context context, AdRecyclerAdapter adapter, int position)
	{
		this.context = context;
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onAdLoaded(Ad ad)
	{
		this.loaded = true;
		this.nativeAd = (NativeAdBase)ad;

		if(this.adapter != null)
		{
			adapter.notifyItemChanged(position);
		}
	}

	public static void sortWithoutAds(List items, Comparator comparator)
	{
		//copy and sort everything that is not an ad, ads keep their positions
		List<Object> itemsToSort = new ArrayList<Object>();

		for(Object item: items)
		{
			if(!(item instanceof NativeAdLoader))
			{
				itemsToSort.add(item);
			}
		}

		Collections.sort(itemsToSort, comparator);

		// index counts every entry, ads included, so each non-ad slot gets the next sorted item
		// and ad slots keep their loader.
		int index = 0;
		ListIterator itemsIterator = itemsToSort.listIterator();
		for(Object item: items)
		{
			if(!(item instanceof NativeAdLoader))
			{
				items.set(index, itemsIterator.next());
			}

			index++;
		}
	}

	/**
	 * Calculate ad view size keeping the cover image's aspect ratio
	 */
	public static LinearLayout.LayoutParams createAdLayoutParams(NativeAd nativeAd, int maxWidth, int maxHeight)
	{
		NativeAdBase.Image coverImage = nativeAd.getAdCoverImage();
		// Worked example: a 1200x600 cover gives ratio 2.0. With maxWidth 1000 and maxHeight 400,
		// width is min(800, 1000) = 800 and height is 400. With maxHeight 0, width is 1000 and
		// height is 500.
		double aspectRatio = (double) coverImage.getWidth() / coverImage.getHeight();
		int width = maxHeight > 0 ? Math.min((int) (maxHeight * aspectRatio), maxWidth) : maxWidth;
		int height = (width == maxWidth || maxHeight <= 0) ? (int) (width / aspectRatio) : maxHeight;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
		layoutParams.gravity = Gravity.CENTER;
		return layoutParams;
	}

	@Override
	public void onError(Ad ad, AdError adError)
	{
		// Only the flag changes; the adapter is not notified.
		this.loaded = false;
	}

	@Override
	public void onAdClicked(Ad ad)
	{

	}

	@Override
	public void onLoggingImpression(Ad ad)
	{

	}

	@Override
	public void onMediaDownloaded(Ad ad)
	{

	}

}
