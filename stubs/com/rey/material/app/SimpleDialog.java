// Stand-in for the rey material library's SimpleDialog: its Builder adds a message to the Dialog.Builder's title, content view and actions.
package com.rey.material.app;

import android.widget.LinearLayout;

public class SimpleDialog {

    public static class Builder extends Dialog.Builder {
        private CharSequence mMessage;

        public Builder() {
        }

        public Builder(int styleId) {
            super(styleId);
        }

        public Builder message(CharSequence message) {
            mMessage = message;
            return this;
        }

        @Override
        void buildMessage(LinearLayout root) {
            if (mMessage != null)
                addText(root, mMessage, android.R.style.TextAppearance_Medium);
        }
    }
}
