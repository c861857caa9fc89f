/*
 * Lets one RealmChangeItemListener type drive two opposite favorite updates on a LivePlayActivity.
 * The index picks which one runs each time onItemChanged fires.
 */
package com.pellatro.androidtv.activities;

import com.pellatro.androidtv.helper.RealmChangeItemListener;

// Routes a Realm item change to the live player handler selected by index.
public final class ItemChangeDispatcher implements RealmChangeItemListener {
    public final int index;
    public final LivePlayActivity activity;

    public ItemChangeDispatcher(LivePlayActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onItemChanged() {
        switch (index) {
            case 0:
                activity.clearFavoriteAndSave();
                return;
            // Every index except 0 sets the favorite, so only 0 clears it.
            default:
                activity.setFavoriteAndSave();
                return;
        }
    }
}
