/*
 * Base activity that shows banner and interstitial ads from AdMob or Audience Network and drops
 * them once the remove-ads purchase is confirmed. The ad-free flag is read from SortPreferences at
 * creation and re-queried from the store on each onStart. onPurchaseResult rewrites it and hides
 * any banners already created. loadAds and loadInterstitial check the stored flag and pick the
 * network from the "use_admob" preference. They skip any format whose resource id from
 * getAdUnitResId is 0. The ad views are destroyed together with the activity.
 */
package app.ads.base;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.db.AppUtils;
import app.download.util.SortPreferences;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import store.PlayStore;

/**
 * Base of the app's main screens: banner and interstitial ads, and the remove-ads purchase.
 * Ad unit ids come from {@link #getAdUnitResId(int)}: 0 AdMob banner, 1 Audience Network banner,
 * 2 AdMob interstitial, 3 Audience Network interstitial (0 means none).
 */
public abstract class AdBillingActivity extends LocaleToolbarActivity implements PlayStore.PurchaseListener {

    /**
     * Product id used both by the purchase query in onStart and by the purchase flow in
     * purchaseRemoveAds.
     */
    public static final String SKU_REMOVE_ADS = "remove_ads";

    /**
     * The store's public key for this app. None is shipped, so no purchase verifies.
     */
    public static String base64PublicKey = "";

    /**
     * True while the screen treats ads as removed.
     */
    public boolean adsPending;
    public boolean ratingShown;
    public AdView admobBanner;
    public com.facebook.ads.AdView fbBanner;
    public InterstitialAd admobInterstitial;
    public com.facebook.ads.InterstitialAd fbInterstitial;

    /**
     * Subclasses return a string resource id; getString is called only on non-zero values.
     */
    public abstract int getAdUnitResId(int adFormat);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored verified state holds until the store answers in onStart.
        adsPending = SortPreferences.isAdFree(this);
        // Screens with @Subscribe methods receive events for their whole life; the others have
        // nothing to register.
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException ignored) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the stored flag is re-checked each time the screen becomes
        // visible; the answer arrives in onPurchaseResult.
        PlayStore.instance.queryPurchase(this, SKU_REMOVE_ADS, this);
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
        if (admobBanner != null) admobBanner.destroy();
        if (fbBanner != null) fbBanner.destroy();
        if (fbInterstitial != null) fbInterstitial.destroy();
        super.onDestroy();
    }

    public void purchaseRemoveAds() {
        PlayStore.instance.purchase(this, SKU_REMOVE_ADS, this);
    }

    /**
     * The store's answer: ads go only for a purchase whose signature verifies.
     */
    @Override
    public void onPurchaseResult(boolean purchased, String signedData, String signature) {
        // A false purchase flag short-circuits before verification, and a signature that fails
        // verification stores false, which also clears an earlier ad-free state.
        boolean adFree = purchased && AppUtils.verifyPurchase(base64PublicKey, signedData, signature);
        SortPreferences.setAdFree(this, adFree);
        onAdsStateChanged(adFree);
    }

    /**
     * Only the true case touches views; false updates the field and leaves existing banners as
     * they are.
     */
    public void onAdsStateChanged(boolean isAdsRemoved) {
        adsPending = isAdsRemoved;
        if (isAdsRemoved) {
            if (admobBanner != null) admobBanner.setVisibility(View.GONE);
            if (fbBanner != null) fbBanner.setVisibility(View.GONE);
        }
    }

    public void loadAds() {
        // Reads the stored flag rather than the field, so a screen whose store answer has not
        // arrived yet follows the last saved result.
        if (SortPreferences.isAdFree(this)) {
            return;
        }
        // When "use_admob" is unset or false, the Audience Network unit is used instead.
        if (useAdmob()) {
            if (getAdUnitResId(0) != 0) {
                admobBanner = new AdView(this);
                admobBanner.setAdUnitId(getString(getAdUnitResId(0)));
                admobBanner.loadAd(new AdRequest.Builder().build());
            }
        } else if (getAdUnitResId(1) != 0) {
            fbBanner = new com.facebook.ads.AdView(this, getString(getAdUnitResId(1)),
                    com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            fbBanner.loadAd();
        }
    }

    public void loadInterstitial() {
        if (SortPreferences.isAdFree(this)) {
            return;
        }
        if (useAdmob()) {
            if (getAdUnitResId(2) != 0) {
                admobInterstitial = new InterstitialAd(this);
                admobInterstitial.setAdUnitId(getString(getAdUnitResId(2)));
                admobInterstitial.loadAd(new AdRequest.Builder().build());
            }
        } else if (getAdUnitResId(3) != 0) {
            fbInterstitial = new com.facebook.ads.InterstitialAd(this, getString(getAdUnitResId(3)));
            fbInterstitial.loadAd();
        }
    }

    public void showInterstitialIfLoaded() {
        // AdMob is tried first; the Audience Network interstitial is shown only when no AdMob one
        // is ready, and this method never loads a new one after showing.
        if (admobInterstitial != null && admobInterstitial.isLoaded()) {
            admobInterstitial.show();
        } else if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
            fbInterstitial.show();
        } else {
            Log.d("ebook_app_logs", "no interstitial loaded");
        }
    }

    public boolean useAdmob() {
        // Defaults to false when the key is absent.
        return getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getBoolean("use_admob", false);
    }

    public void hideKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
