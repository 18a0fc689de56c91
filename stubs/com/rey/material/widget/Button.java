// Stand-in for the rey material library's Button, built on the framework Button.
package com.rey.material.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.TextViewCompat;
import android.util.AttributeSet;

public class Button extends android.widget.Button {

    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Applies the style's text appearance and background. */
    public void applyStyle(int resId) {
        // Applies only text appearance and background; the library version also sets ripple and
        // other attributes.
        TextViewCompat.setTextAppearance(this, resId);
        TypedArray a = getContext().obtainStyledAttributes(resId, new int[]{android.R.attr.background});
        Drawable background = a.getDrawable(0);
        if (background != null)
            setBackground(background);
        a.recycle();
    }
}
