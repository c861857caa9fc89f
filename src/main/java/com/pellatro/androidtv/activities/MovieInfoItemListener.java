/*
 * Relays a favorite change to MovieInfoActivity, choosing the removed or added message by the mode
 * fixed at construction.
 */
package com.pellatro.androidtv.activities;

import com.pellatro.androidtv.helper.RealmChangeItemListener;

public final class MovieInfoItemListener implements RealmChangeItemListener {
   public final int mode;
   public final MovieInfoActivity activity;

   public MovieInfoItemListener(MovieInfoActivity activity, int mode) {
       this.mode = mode;
       this.activity = activity;
   }

   @Override
   public final void onItemChanged() {
       // Mode 0 means the favorite was removed; any other value, such as 1, is treated as added.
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
