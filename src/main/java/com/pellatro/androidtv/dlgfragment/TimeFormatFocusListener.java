/*
 * Passes focus changes of the time format dialog's buttons to the fragment: kind 0 to the OK focus
 * handler and any other kind to the Cancel one, both of which tint a focused button with the
 * stored focus colour.
 */
package com.pellatro.androidtv.dlgfragment;

import android.view.View;

public final class TimeFormatFocusListener implements View.OnFocusChangeListener {
    public final TimeFormatDlgFragment fragment;
    public final int kind;

    public TimeFormatFocusListener(TimeFormatDlgFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 0:
                fragment.handleOkFocus(view, hasFocus);
                break;
            default:
                fragment.handleCancelFocus(view, hasFocus);
                break;
        }
    }
}
