package com.pellatro.androidtv.activities;

import com.pellatro.androidtv.helper.RealmChangeItemListener;

public final class SearchActivity4ItemListener implements RealmChangeItemListener {
   public final int mode;
   public final SearchActivity activity;
   public final int position;

   /**
    * The arguments are owner, position, mode. The second int is the position passed on, and the
    * third picks the handler.
    */
   public SearchActivity4ItemListener(SearchActivity owner, int i, int i2) {
       this.mode = i2;
       this.activity = owner;
       this.position = i;
   }

   @Override
   public final void onItemChanged() {
       // Mode 0 calls the primary handler and any other value the secondary. Both receive the
       // fixed position.
       switch (this.mode) {
           case 0:
               activity.notifySeriesFavChanged(position);
               return;
           default:
               activity.notifySeriesFavChanged(position);
               return;
       }
   }
}
