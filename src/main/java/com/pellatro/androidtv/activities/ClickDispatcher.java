/*
 * Lets one listener class serve two unrelated click targets. The int fixed at construction decides
 * which cast and call onClick makes, so the index and the target's type must match or the cast
 * throws.
 */
package com.pellatro.androidtv.activities;

import android.view.View;

import com.pellatro.androidtv.dlgfragment.NoConnectionDlgFragment;

// Routes a click to the handler selected by index.
public final class ClickDispatcher implements View.OnClickListener {
    public final int index;
    public final Object target;

    public ClickDispatcher(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0:
                ((DemoPlaylistActivity) target).showPackageModelDlgFragment();
                return;
            // Every index other than 0 lands here, so the target must then be a
            // NoConnectionDlgFragment.
            default:
                ((NoConnectionDlgFragment) target).onRetryClicked(view);
                return;
        }
    }
}
