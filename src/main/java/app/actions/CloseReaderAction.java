/*
 * Closes the reading window, first hiding any visible bars and showing an interstitial ad if one
 * has finished loading, then posting read progress.
 */
package app.actions;

import com.google.android.gms.ads.InterstitialAd;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class CloseReaderAction extends ReaderActionBase {

    public CloseReaderAction(final FBReader baseActivity, final FBReaderApp readerApp) {
        super(baseActivity, readerApp);
    }

    @Override
    public void run(Object... objects) {
        if (readerRef.get().barsAreShown()) {
            readerRef.get().hideBars();
        }
        // The first ad source takes priority; the second is shown only when the first is absent or
        // not loaded, so at most one ad shows per close.
        if (readerRef.get().interstitial != null && readerRef.get().interstitial.isLoaded()) {
            InterstitialAd interstitial = readerRef.get().interstitial;
            interstitial.show();
        } else if (readerRef.get().fbInterstitialAd != null && readerRef.get().fbInterstitialAd.isAdLoaded()) {
            com.facebook.ads.InterstitialAd fbInterstitialAd = readerRef.get().fbInterstitialAd;
            fbInterstitialAd.show();
            // The second ad is destroyed and its field cleared right after showing, so a later
            // close cannot show the same object again.
            readerRef.get().fbInterstitialAd.destroy();
            readerRef.get().fbInterstitialAd = null;
        }
        readerRef.get().postReadProgress();
        Reader.closeWindow();
    }
}
