// Stand-in for the FBReader engine's view widget: what the reader window draws on.
package org.geometerplus.zlibrary.core.view;

public interface ZLViewWidget {
    void reset();

    void repaint();
}
