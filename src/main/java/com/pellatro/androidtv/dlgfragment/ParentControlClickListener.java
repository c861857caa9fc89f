/*
 * Hands parental control dialog button clicks to the fragment: kind 0 reaches the OK handler and
 * any other kind the Cancel handler, so the kind chosen when wiring a button decides its action.
 */
package com.pellatro.androidtv.dlgfragment;

import android.view.View;

public final class ParentControlClickListener implements View.OnClickListener {
    public final ParentControlDlgFragment fragment;
    public final int kind;

    public ParentControlClickListener(ParentControlDlgFragment fragment, int kind) {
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
