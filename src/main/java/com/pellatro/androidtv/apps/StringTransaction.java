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
      // Kinds 0 to 2 update by key through three different handlers.
      switch (this.kind) {
         case 0:
            BaseActivityResumeCallback.updateByKey(this.value, realm);
            return;
         case 1:
            BaseActivityKeyCallback.updateByKey(this.value, realm);
            return;
         case 2:
            BaseActivity.updateByKey(this.value, realm);
            return;
         // Every other kind, including negative values, deletes by key rather than updating.
         default:
            BaseActivity.deleteByKey(this.value, realm);
            return;
      }
   }
}
