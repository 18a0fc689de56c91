// Stand-in for the rey material library's DialogFragment: a support DialogFragment showing the Dialog its builder builds.
package com.rey.material.app;

import android.os.Bundle;

public class DialogFragment extends android.support.v4.app.DialogFragment {

    private Dialog.Builder mBuilder;

    public static DialogFragment newInstance(Dialog.Builder builder) {
        DialogFragment fragment = new DialogFragment();
        fragment.mBuilder = builder;
        return fragment;
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        return mBuilder.build(getActivity(), this);
    }
}
