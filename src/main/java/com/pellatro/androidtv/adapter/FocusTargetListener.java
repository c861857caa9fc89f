/*
 * Forwards a focus change either to the package list's background updater or to the no-connection
 * dialog's retry handler, chosen by a type code. The target object is the package view holder for
 * type 0 and the dialog fragment for any other type.
 */
package com.pellatro.androidtv.adapter;

import android.view.View;

import com.pellatro.androidtv.dlgfragment.NoConnectionDlgFragment;

public final class FocusTargetListener implements
        View.OnFocusChangeListener {

    public final int type;
    public final Object target;

    public FocusTargetListener(int paramType, Object paramTarget) {
        this.type = paramType;
        this.target = paramTarget;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (this.type) {
            case 0:
                PackageRecyclerAdapter.updateFocusBackground(
                        (PackageRecyclerAdapter.PackageViewHolder) this.target,
                        view, hasFocus);
                break;
            // Any non-zero type casts target to NoConnectionDlgFragment, so a holder passed with
            // the wrong type fails here.
            default:
                ((NoConnectionDlgFragment) this.target).onRetryFocusChanged(view,
                        hasFocus);
                break;
        }
    }

}
