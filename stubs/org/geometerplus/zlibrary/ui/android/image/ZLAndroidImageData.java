// Stand-in for the FBReader engine's Android image data: decodes the bytes with BitmapFactory.
package org.geometerplus.zlibrary.ui.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.geometerplus.zlibrary.core.image.ZLImageData;

public class ZLAndroidImageData extends ZLImageData {
    private final byte[] bytes;

    public ZLAndroidImageData(byte[] bytes) {
        this.bytes = bytes;
    }

    /** The image scaled down to fit maxWidth x maxHeight, or null when the bytes are no image. */
    public Bitmap getBitmap(int maxWidth, int maxHeight) {
        final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }
        final float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
