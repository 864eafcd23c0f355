// Stand-in for the FBReader engine's loaded image data.
package org.geometerplus.zlibrary.core.image;

public abstract class ZLImageData {
}
