/*
 * Custom font text view. When it is built from XML outside the layout editor, it reads a typeface
 * name and a letter-spacing factor from the MagicFont styleable, applies the typeface obtained
 * through FontManager.getInstance, and rewrites its starting text to imitate spacing. setFont runs
 * the same typeface lookup at runtime. The other two constructors chain into the three-argument
 * one with null attrs, so a view created in code gets neither font nor spacing until setFont is
 * called.
 */
package com.fenrador.magicviews.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.fontviews.core.FontManager;
import com.fontviews.core.StyleAttrs;
import com.fontviews.core.exceptions.FontException;
import com.fontviews.core.interfaces.FontTarget;

public class MagicTextView extends AppCompatTextView implements FontTarget {

    public MagicTextView(Context context) {
        this(context, null);
    }

    public MagicTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagicTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Skipping this block in the layout editor means the preview never loads fonts through
        // FontManager.
        if (!isInEditMode()) {
            Context cxt = getContext();
            if (attrs != null && cxt != null) {
                TypedArray a = cxt.obtainStyledAttributes(attrs, StyleAttrs.MagicFont);

                String fontName = a.getString(StyleAttrs.MagicFont_typeFace);
                // The 0f default covers a missing attribute, and an explicit factor of exactly 0
                // is treated the same way: the text is left untouched.
                float letter_spacing = a.getFloat(StyleAttrs.MagicFont_letter_spacing, 0f);
                if (fontName != null) {
                    setTypeface(FontManager.getInstance(cxt).getTypeface(cxt, fontName));
                }

                if (letter_spacing != 0) {
                    // Only the text present at construction, such as one set by android:text, is
                    // rewritten; later setText calls get no spacing.
                    String origText = getText().toString();
                    if (origText.length() > 1) {
                        // Simulate letter spacing: put a space after every character and scale the text horizontally
                        origText = origText.replaceAll("(.)", "$1 ");
                        SpannableString finalText = new SpannableString(origText);
                        // For "AB" with factor 1.5 the text becomes "A B " (four characters), and
                        // the span stretches each of them, spaces included, to 1.5 times its
                        // width.
                        finalText.setSpan(new ScaleXSpan(letter_spacing), 0, finalText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        setText(finalText, BufferType.SPANNABLE);
                    }
                }

                // The TypedArray is recycled only after every attribute has been read; it must not
                // be touched afterwards.
                a.recycle();
            }
        }
    }

    public void setFont(final String fontName) {
        Context cxt = getContext();
        // Both null and "" throw FontException before any lookup, while a null context makes the
        // call do nothing.
        if (TextUtils.isEmpty(fontName))
            throw new FontException("In order to set the typeface fontName param can not be empty");
        if (cxt != null) {
            Typeface tf = FontManager.getInstance(cxt).getTypeface(cxt, fontName);
            setTypeface(tf);
        }
    }
}
