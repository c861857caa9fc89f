/*
 * Forwards focus changes of an exit dialog button to the fragment, passing the view and the new
 * focus state: kind 0 goes to the OK focus handler, and any other kind to the Cancel one.
 */
package com.pellatro.androidtv.dlgfragment;

import android.view.View;

public final class ExitFocusListener implements View.OnFocusChangeListener {
    public final ExitDlgFragment fragment;
    public final int kind;

    public ExitFocusListener(ExitDlgFragment fragment, int kind) {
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
