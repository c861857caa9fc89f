package com.pellatro.androidtv.activities;

import com.pellatro.androidtv.helper.RealmChangeItemListener;

public final class MoviePlayItemListener implements RealmChangeItemListener {
   public final int mode;
   public final MoviePlayActivity activity;

   public MoviePlayItemListener(MoviePlayActivity moviePlayActivity, int i) {
       this.mode = i;
       this.activity = moviePlayActivity;
   }

   @Override
   public final void onItemChanged() {
       // Mode 0 calls the primary handler. Any other value, negatives included, calls the
       // secondary one.
       switch (this.mode) {
           case 0:
               MoviePlayActivity.onPrimaryItemChanged(activity);
               return;
           default:
               MoviePlayActivity.onSecondaryItemChanged(activity);
               return;
       }
   }
}
