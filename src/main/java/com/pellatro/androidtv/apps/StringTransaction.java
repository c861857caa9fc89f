package com.pellatro.androidtv.apps;

import io.realm.Realm;

// Realm write that hands a string key to the handler selected by kind.
public final class StringTransaction implements Realm.Transaction {
   public final int kind;
   public final String value;

   public StringTransaction(String value, int kind) {
      this.kind = kind;
      this.value = value;
   }

   @Override
   public final void execute(Realm realm) {
      // Kinds 0 and 2 mark the movie with that name as favourite, kind 1 the series.
      switch (this.kind) {
         case 0:
         case 2:
            BaseActivity.markMovieFavorite(this.value, realm);
            return;
         // Every other kind, including negative values, marks the series with that name.
         default:
            BaseActivity.markSeriesFavorite(this.value, realm);
            return;
      }
   }
}
