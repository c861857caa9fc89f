/*
 * Routes time format dialog clicks to the fragment: kind 0, the OK button, saves the selection and
 * closes; any other kind, the Cancel button, closes without saving.
 */
package com.pellatro.androidtv.dlgfragment;

import android.view.View;

public final class TimeFormatClickListener implements View.OnClickListener {
    public final TimeFormatDlgFragment fragment;
    public final int kind;

    public TimeFormatClickListener(TimeFormatDlgFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                fragment.handleOkClick(view);
                break;
            default:
                fragment.handleCancelClick(view);
                break;
        }
    }
}
