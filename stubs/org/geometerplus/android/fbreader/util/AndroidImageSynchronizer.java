// Stand-in for the FBReader engine's image loader: images inside book files are already local,
// so the follow-up runs at once.
package org.geometerplus.android.fbreader.util;

import android.app.Activity;

import org.geometerplus.zlibrary.core.image.ZLImageProxy;

public class AndroidImageSynchronizer {
    public AndroidImageSynchronizer(Activity activity) {
    }

    public void startImageLoading(ZLImageProxy image, Runnable postAction) {
        postAction.run();
    }
}
