/*
 * Produces a cover thumbnail on disk: the constructor only stores the image and the target
 * directory and file name, and run resolves the image's underlying file, decodes it through
 * ZLImageManager and writes the bitmap via AppUtils.saveBitmap.
 */
package app.download.util;

import android.graphics.Bitmap;

import app.db.AppUtils;

import org.geometerplus.zlibrary.core.image.ZLFileImage;
import org.geometerplus.zlibrary.core.image.ZLFileImageProxy;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.core.image.ZLImageData;
import org.geometerplus.zlibrary.core.image.ZLImageManager;
import org.geometerplus.zlibrary.ui.android.image.ZLAndroidImageData;

/**
 * Saves a scaled bitmap of a book cover image.
 */
public final class CoverImageTask implements Runnable {
    public final ZLImage image;
    public final String directory;
    public final String fileName;



    public CoverImageTask(final ZLImage image, String directory, String fileName) {
        this.image = image;
        this.directory = directory;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        // The image must be a ZLFileImageProxy, or this cast throws a ClassCastException out of
        // run.
        final ZLFileImage fileImage = ((ZLFileImageProxy) image).getRealImage();
        final ZLImageData imageData = ZLImageManager.Instance().getImageData(fileImage);
        // When no image data is found, run ends without writing anything.
        if (imageData != null) {
            Bitmap bmp = ((ZLAndroidImageData) imageData).getBitmap(125, 200);
            try {
            
                // Any exception from saving is swallowed, so run ends without a file and without
                // reporting failure.
                AppUtils.saveBitmap(directory, fileName, bmp);

            } catch (Exception e) {
                return;
            }
        }
    }

}
