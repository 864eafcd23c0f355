// Stand-in for the FBReader engine's reader panel: a strip of views laid over the page.
package org.geometerplus.android.fbreader;

import android.content.Context;
import android.widget.LinearLayout;

public class PopupWindow extends LinearLayout {
    public PopupWindow(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }
}
