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
        // Kind 0 calls the first button handler. Any other value, not only 1, calls the second
        // button handler.
        switch (kind) {
            case 0:
                PackageDlgFragment.onFirstButtonClicked(fragment, view);
                break;
            default:
                PackageDlgFragment.onSecondButtonClicked(fragment, view);
                break;
        }
    }
}
