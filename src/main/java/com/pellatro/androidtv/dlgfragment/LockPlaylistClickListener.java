/*
 * Lets one click listener class serve both lock-playlist dialog buttons: kind 0 calls the
 * fragment's OK handler, and any other kind, not only 1, calls its Cancel handler with the clicked
 * view.
 */
package com.pellatro.androidtv.dlgfragment;

import android.view.View;

public final class LockPlaylistClickListener implements View.OnClickListener {
    public final LockPlaylistDlgFragment fragment;
    public final int kind;

    public LockPlaylistClickListener(LockPlaylistDlgFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                fragment.onOkClicked(view);
                break;
            default:
                fragment.onCancelClicked(view);
                break;
        }
    }
}
