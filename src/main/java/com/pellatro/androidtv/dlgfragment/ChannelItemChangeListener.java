package com.pellatro.androidtv.dlgfragment;

import com.pellatro.androidtv.helper.RealmChangeItemListener;

public final class ChannelItemChangeListener implements RealmChangeItemListener {
    public final int kind;
    public final LiveChannelDlgFragment owner;
    public final int position;

    public ChannelItemChangeListener(LiveChannelDlgFragment owner, int position, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onItemChanged() {
        // Kind 0 reports an unfavourite change for this position and every other value a favourite
        // change; both redraw the row and store the favourites alike.
        owner.notifyFavChanged(position);
    }
}
