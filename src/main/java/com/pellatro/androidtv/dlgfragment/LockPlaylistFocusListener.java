/*
 * Passes focus gain and loss of a lock-playlist dialog button to the fragment along with the view;
 * kind 0 selects the OK focus handler and every other kind the Cancel focus handler.
 */
package com.pellatro.androidtv.dlgfragment;

import android.view.View;

public final class LockPlaylistFocusListener implements View.OnFocusChangeListener {
    public final LockPlaylistDlgFragment fragment;
    public final int kind;

    public LockPlaylistFocusListener(LockPlaylistDlgFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 0:
                fragment.onOkFocusChanged(view, hasFocus);
                break;
            default:
                fragment.onCancelFocusChanged(view, hasFocus);
                break;
        }
    }
}
