// Stand-in for the FBReader engine's image proxy: an image known by id, loaded later.
package org.geometerplus.zlibrary.core.image;

public abstract class ZLImageProxy implements ZLImage {
    public abstract String getId();
}
