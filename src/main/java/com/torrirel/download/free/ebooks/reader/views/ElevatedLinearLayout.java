package com.torrirel.download.free.ebooks.reader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The toolbar container of the details screens; their scroll listeners set its elevation.
 */
public class ElevatedLinearLayout extends LinearLayout {

    public ElevatedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
