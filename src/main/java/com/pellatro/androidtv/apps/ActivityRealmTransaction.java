/*
 * Runs one of three cleanup writes inside a Realm transaction: clearing episodes and series,
 * clearing EPG models, or deleting the whole database.
 */
package com.pellatro.androidtv.apps;

import io.realm.Realm;

public final class ActivityRealmTransaction implements Realm.Transaction {

    public final int type;

    public ActivityRealmTransaction(int type) {
        this.type = type;
    }

    @Override
    public void execute(Realm realm) {
        switch (this.type) {
            case 0:
                BaseActivity.clearEpisodesAndSeries(realm);
                break;
            case 3:
                BaseActivity.clearEpgModels(realm);
                break;
            // Every type other than 0 and 3, including 1 and 2, wipes all Realm data.
            default:
                realm.deleteAll();
                break;
        }
    }
}
