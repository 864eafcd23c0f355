// Stand-in for the FBReader engine's image type.
package org.geometerplus.zlibrary.core.image;

public interface ZLImage {
}
