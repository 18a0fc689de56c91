// Stand-in for the rey material demo's RippleView: a RelativeLayout that reports each tap to its OnRippleCompleteListener.
package com.rey.material.demo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RippleView extends RelativeLayout {

    private OnRippleCompleteListener onCompletionListener;

    public RippleView(Context context) {
        super(context);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        onCompletionListener = listener;
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (onCompletionListener != null) {
            onCompletionListener.onComplete(this);
            return true;
        }
        return handled;
    }

    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }
}
