/*
 * Relays a favorite change to MoviePlayActivity's static handlers, choosing removed or added by
 * the mode fixed at construction.
 */
package com.pellatro.androidtv.activities;

import com.pellatro.androidtv.helper.RealmChangeItemListener;

public final class MoviePlayItemListener implements RealmChangeItemListener {
   public final int mode;
   public final MoviePlayActivity activity;

   public MoviePlayItemListener(MoviePlayActivity activity, int mode) {
       this.mode = mode;
       this.activity = activity;
   }

   @Override
   public final void onItemChanged() {
       // Mode 0 reports removal; every other mode value falls through to the added handler.
       switch (this.mode) {
           case 0:
               MoviePlayActivity.onFavoriteRemoved(activity);
               return;
           default:
               MoviePlayActivity.onFavoriteAdded(activity);
               return;
       }
   }
}
