/*
 * Calls the terms dialog's agree handler for kind 0 and its exit handler for any other kind; the
 * fragment wires kind 0 to the agree button and 1 to the exit button.
 */
package com.pellatro.androidtv.dlgfragment;

import android.view.View;

public final class TermsClickListener implements View.OnClickListener {
    public final TermsDlgFragment fragment;
    public final int kind;

    public TermsClickListener(TermsDlgFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                fragment.handleAgreeClick(view);
                break;
            default:
                fragment.handleExitClick(view);
                break;
        }
    }
}
