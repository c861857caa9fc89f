/*
 * A Realm change callback tied to one SearchActivity and one row position; onItemChanged passes
 * that position to notifySeriesFavChanged.
 */
package com.pellatro.androidtv.activities;

import com.pellatro.androidtv.helper.RealmChangeItemListener;

public final class SearchSeriesItemListener implements RealmChangeItemListener {
   public final SearchActivity activity;
   public final int position;

   public SearchSeriesItemListener(SearchActivity owner, int position) {
       this.activity = owner;
       this.position = position;
   }

   @Override
   public final void onItemChanged() {
       // Redraws the row at the fixed position.
       activity.notifySeriesFavChanged(position);
   }
}
