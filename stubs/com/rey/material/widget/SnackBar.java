// Stand-in for the rey material library's SnackBar: only a type here, a FrameLayout.
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SnackBar extends android.widget.FrameLayout {

    public SnackBar(Context context) {
        super(context);
    }

    public SnackBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnackBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
