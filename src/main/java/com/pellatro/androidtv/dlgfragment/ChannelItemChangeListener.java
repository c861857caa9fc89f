package com.pellatro.androidtv.dlgfragment;

import com.pellatro.androidtv.helper.RealmChangeItemListener;

public final class ChannelItemChangeListener implements RealmChangeItemListener {
    public final LiveChannelDlgFragment owner;
    public final int position;

    public ChannelItemChangeListener(LiveChannelDlgFragment owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onItemChanged() {
        // A favourite added or removed: redraws the row and stores the favourites.
        owner.notifyFavChanged(position);
    }
}
