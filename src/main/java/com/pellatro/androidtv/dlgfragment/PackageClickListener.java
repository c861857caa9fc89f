/*
 * Routes every click it receives to the fragment's Later handler with the clicked view; unlike its
 * sibling listeners, it carries no kind selector.
 */
package com.pellatro.androidtv.dlgfragment;

import android.view.View;

public final class PackageClickListener implements View.OnClickListener {
    public final PackageDlgFragment fragment;

    public PackageClickListener(PackageDlgFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The dialog has one button, Later.
        fragment.onLaterClicked(view);
    }
}
