/*
 * Keeps its own checked flag and, each time that flag is set, pushes the same value to every
 * Checkable view nested inside it. A list that checks the row therefore also checks the box it
 * holds.
 */
package com.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.rey.material.demo.RippleView;

/**
 * A ripple row that can be checked. The checked state is passed on to the checkable views inside
 * it, such as the check box of a language row.
 */
public class CheckableRelativeLayout extends RippleView implements Checkable {

    /**
     * Held here rather than read back from the children, so isChecked still answers when no child
     * is Checkable.
     */
    private boolean checked;

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        setChildrenChecked(this, checked);
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * Depth-first walk. A Checkable child is set and not searched further, so its own children are
     * left to it. Any other ViewGroup is searched recursively.
     */
    private static void setChildrenChecked(ViewGroup group, boolean checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            } else if (child instanceof ViewGroup) {
                setChildrenChecked((ViewGroup) child, checked);
            }
        }
    }
}
