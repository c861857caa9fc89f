package com.pellatro.androidtv.dlgfragment;

import android.view.View;

public final class ParentControlFocusListener implements View.OnFocusChangeListener {
    public final ParentControlDlgFragment fragment;
    public final int kind;

    public ParentControlFocusListener(ParentControlDlgFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Kind 0 forwards focus of the first button. Every other value is handled as the second
        // button's focus change.
        switch (kind) {
            case 0:
                fragment.onButtonFocusChanged(view, hasFocus);
                break;
            default:
                fragment.onButtonFocusChanged(view, hasFocus);
                break;
        }
    }
}
