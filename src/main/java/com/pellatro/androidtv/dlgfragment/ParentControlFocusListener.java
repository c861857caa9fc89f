/*
 * Forwards focus changes of parental control dialog buttons to a single fragment handler, with the
 * view and the focus flag, so it needs no kind selector.
 */
package com.pellatro.androidtv.dlgfragment;

import android.view.View;

public final class ParentControlFocusListener implements View.OnFocusChangeListener {
    public final ParentControlDlgFragment fragment;

    public ParentControlFocusListener(ParentControlDlgFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Both buttons take the same focus tint.
        fragment.onButtonFocusChanged(view, hasFocus);
    }
}
