/*
 * Relays a favorite change to SeriesInfoActivity, choosing the removed or added message by the
 * mode fixed at construction.
 */
package com.pellatro.androidtv.activities;

import com.pellatro.androidtv.helper.RealmChangeItemListener;

public final class SeriesInfoItemListener implements RealmChangeItemListener {
   public final int mode;
   public final SeriesInfoActivity activity;

   public SeriesInfoItemListener(SeriesInfoActivity activity, int mode) {
       this.mode = mode;
       this.activity = activity;
   }

   @Override
   public final void onItemChanged() {
       // Mode 0 means removal; any nonzero mode, such as 1, means the favorite was added.
       switch (this.mode) {
           case 0:
               activity.showFavoriteRemoved();
               return;
           default:
               activity.showFavoriteAdded();
               return;
       }
   }
}
