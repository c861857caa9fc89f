/*
 * Sends a click on an exit dialog button to the fragment's OK handler when kind is 0 and to its
 * Cancel handler for every other kind, so one class serves both buttons.
 */
package com.pellatro.androidtv.dlgfragment;

import android.view.View;

public final class ExitClickListener implements View.OnClickListener {
    public final ExitDlgFragment fragment;
    public final int kind;

    public ExitClickListener(ExitDlgFragment fragment, int kind) {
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
