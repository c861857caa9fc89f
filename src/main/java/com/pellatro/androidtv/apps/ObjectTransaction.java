package com.pellatro.androidtv.apps;

import com.pellatro.androidtv.models.ResumeModel;

import io.realm.Realm;
import io.realm.RealmResults;

// Realm write that hands a resume entry or a result set to the handler selected by kind.
public final class ObjectTransaction implements Realm.Transaction {
   public final int kind;
   public final Object target;

   public ObjectTransaction(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * The kind decides the cast. Kinds 0 and 1 need a ResumeModel and every other kind needs
    * RealmResults. A mismatched target throws ClassCastException inside the transaction.
    */
   @Override
   public final void execute(Realm realm) {
      switch (this.kind) {
         case 0:
         case 1:
            BaseActivity.markRecentMovie((ResumeModel) this.target, realm);
            return;
         default:
            ((RealmResults) this.target).deleteAllFromRealm();
            return;
      }
   }
}
