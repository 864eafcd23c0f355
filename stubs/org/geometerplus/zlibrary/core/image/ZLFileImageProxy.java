// Stand-in for the FBReader engine's proxy of an image inside a book file.
package org.geometerplus.zlibrary.core.image;

public class ZLFileImageProxy extends ZLImageProxy {
    private final ZLFileImage image;

    public ZLFileImageProxy(ZLFileImage image) {
        this.image = image;
    }

    public ZLFileImage getRealImage() {
        return image;
    }

    @Override
    public String getId() {
        return image.File.getPath() + ":" + image.EntryName;
    }
}
