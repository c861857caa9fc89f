package com.pellatro.androidtv.dlgfragment;

import android.view.View;

public final class PackageClickListener implements View.OnClickListener {
    public final PackageDlgFragment fragment;
    public final int kind;

    public PackageClickListener(PackageDlgFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The dialog has one button, Later, so every kind calls its handler.
        fragment.onLaterClicked(view);
    }
}
