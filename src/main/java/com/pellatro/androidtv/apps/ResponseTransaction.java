package com.pellatro.androidtv.apps;

import io.realm.Realm;

import java.util.List;

import retrofit2.Response;

// Realm write that hands a network response to the handler selected by kind.
public final class ResponseTransaction implements Realm.Transaction {
   public final int kind;
   public final Response response;

   public ResponseTransaction(Response response, int kind) {
      this.kind = kind;
      this.response = response;
   }

   /**
    * Kind 0 replaces the stored channels and kind 1 the stored movies with the response body.
    */
   @Override
   public final void execute(Realm realm) {
      switch (this.kind) {
         case 0:
            BaseActivity.replaceChannels((List) this.response.body(), realm);
            return;
         case 1:
            BaseActivity.replaceMovies((List) this.response.body(), realm);
            return;
         // Every other kind, including negative values, falls through to the series replacement,
         // so an unrecognised kind still writes.
         default:
            BaseActivity.replaceSeriesList((List) this.response.body(), realm);
            return;
      }
   }
}
