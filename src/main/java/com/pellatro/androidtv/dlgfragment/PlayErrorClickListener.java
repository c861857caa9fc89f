/*
 * Dispatches clicks on the play error dialog's buttons to the fragment, kind 0 to the OK handler
 * and any other kind to the Cancel handler, with the clicked view passed through.
 */
package com.pellatro.androidtv.dlgfragment;

import android.view.View;

public final class PlayErrorClickListener implements View.OnClickListener {
    public final PlayErrorDlgFragment fragment;
    public final int kind;

    public PlayErrorClickListener(PlayErrorDlgFragment fragment, int kind) {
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
