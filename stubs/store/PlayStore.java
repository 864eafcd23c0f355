// Stand-in for the app store's billing service: nothing is ever bought, so every answer is unpaid.
package store;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PlayStore {

    public interface PurchaseListener {
        void onPurchaseResult(boolean purchased, String signedData, String signature);
    }

    /** The store the app talks to. */
    public static PlayStore instance = new PlayStore();

    /** Answers, on the main thread, whether the item was bought. */
    public void queryPurchase(Activity activity, String sku, PurchaseListener listener) {
        answer(listener);
    }

    /** Starts a purchase; this store completes none. */
    public void purchase(Activity activity, String sku, PurchaseListener listener) {
        answer(listener);
    }

    protected void answer(final PurchaseListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResult(false, null, null);
            }
        });
    }
}
