/*
 * Sends focus changes of the terms dialog's buttons to the fragment, kind 0 to the agree focus
 * handler and any other kind to the exit one; both swap the button between the focus colour and
 * its idle colour.
 */
package com.pellatro.androidtv.dlgfragment;

import android.view.View;

public final class TermsFocusListener implements View.OnFocusChangeListener {
    public final TermsDlgFragment fragment;
    public final int kind;

    public TermsFocusListener(TermsDlgFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 0:
                fragment.handleAgreeFocus(view, hasFocus);
                break;
            default:
                fragment.handleExitFocus(view, hasFocus);
                break;
        }
    }
}
