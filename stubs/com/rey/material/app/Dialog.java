// Stand-in for the rey material library's Dialog: a framework Dialog whose Builder lays out a title, a content view and two action buttons.
package com.rey.material.app;

import android.content.Context;
import android.support.v4.widget.TextViewCompat;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Dialog extends android.app.Dialog {

    public Dialog(Context context, int style) {
        super(style == 0 ? context : new ContextThemeWrapper(context, style));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Sets the width and height of the dialog's window. */
    public Dialog layoutParams(int width, int height) {
        getWindow().setLayout(width, height);
        return this;
    }

    public static class Builder {
        private int mStyleId;
        private CharSequence mTitle, mPositiveAction, mNegativeAction;
        private int mContentViewId;

        public Builder() {
        }

        public Builder(int styleId) {
            mStyleId = styleId;
        }

        public Builder title(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder positiveAction(CharSequence action) {
            mPositiveAction = action;
            return this;
        }

        public Builder negativeAction(CharSequence action) {
            mNegativeAction = action;
            return this;
        }

        public Builder contentView(int layoutId) {
            mContentViewId = layoutId;
            return this;
        }

        /** Called once the dialog is built, before it is shown. */
        protected void onBuildDone(Dialog dialog) {
        }

        public void onPositiveActionClicked(DialogFragment fragment) {
            fragment.dismiss();
        }

        public void onNegativeActionClicked(DialogFragment fragment) {
            fragment.dismiss();
        }

        /** Adds what lies between the title and the content view; SimpleDialog adds its message. */
        void buildMessage(LinearLayout root) {
        }

        Dialog build(Context context, final DialogFragment fragment) {
            Dialog dialog = new Dialog(context, mStyleId);
            Context themed = dialog.getContext();
            LinearLayout root = new LinearLayout(themed);
            root.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (16 * themed.getResources().getDisplayMetrics().density);
            root.setPadding(padding, padding, padding, padding / 2);
            if (mTitle != null)
                addText(root, mTitle, android.R.style.TextAppearance_Large);
            buildMessage(root);
            if (mContentViewId != 0)
                LayoutInflater.from(themed).inflate(mContentViewId, root, true);
            LinearLayout actions = new LinearLayout(themed);
            actions.setGravity(Gravity.END);
            if (mNegativeAction != null)
                actions.addView(actionButton(themed, android.R.id.button2, mNegativeAction, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onNegativeActionClicked(fragment);
                    }
                }));
            if (mPositiveAction != null)
                actions.addView(actionButton(themed, android.R.id.button1, mPositiveAction, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPositiveActionClicked(fragment);
                    }
                }));
            root.addView(actions, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(root);
            onBuildDone(dialog);
            return dialog;
        }

        static void addText(LinearLayout root, CharSequence text, int appearance) {
            TextView textView = new TextView(root.getContext());
            TextViewCompat.setTextAppearance(textView, appearance);
            textView.setText(text);
            root.addView(textView);
        }

        private static Button actionButton(Context context, int id, CharSequence text, View.OnClickListener listener) {
            Button button = new Button(context, null, android.R.attr.buttonBarButtonStyle);
            button.setId(id);
            button.setText(text);
            button.setOnClickListener(listener);
            return button;
        }
    }
}
