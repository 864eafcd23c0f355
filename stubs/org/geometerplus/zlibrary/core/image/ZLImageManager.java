// Stand-in for the FBReader engine's image manager: reads an image's bytes for Android.
package org.geometerplus.zlibrary.core.image;

import org.geometerplus.zlibrary.ui.android.image.ZLAndroidImageData;

public class ZLImageManager {
    private static final ZLImageManager INSTANCE = new ZLImageManager();

    public static ZLImageManager Instance() {
        return INSTANCE;
    }

    /** Null when the image cannot be read. */
    public ZLImageData getImageData(ZLImage image) {
        if (image instanceof ZLFileImageProxy) {
            image = ((ZLFileImageProxy) image).getRealImage();
        }
        if (!(image instanceof ZLFileImage)) {
            return null;
        }
        final byte[] bytes = ((ZLFileImage) image).readBytes();
        return bytes == null ? null : new ZLAndroidImageData(bytes);
    }
}
