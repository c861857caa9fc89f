package com.pellatro.androidtv.apps;

import io.realm.Realm;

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
    * Kind 0 goes to BaseActivityResponseCallback and kind 1 to BaseActivityResumeCallback.
    */
   @Override
   public final void execute(Realm realm) {
      switch (this.kind) {
         case 0:
            BaseActivityResponseCallback.saveResponse(this.response, realm);
            return;
         case 1:
            BaseActivityResumeCallback.saveResponse(this.response, realm);
            return;
         // Every other kind, including negative values, falls through to BaseActivityKeyCallback,
         // so an unrecognised kind still writes.
         default:
            BaseActivityKeyCallback.saveResponse(this.response, realm);
            return;
      }
   }
}
