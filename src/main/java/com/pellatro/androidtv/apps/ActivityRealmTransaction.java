package com.pellatro.androidtv.apps;

import io.realm.Realm;

public final class ActivityRealmTransaction implements Realm.Transaction {

    public final int type;

    public ActivityRealmTransaction(int paramInt) {
        this.type = paramInt;
    }

    @Override
    public void execute(Realm paramRealm) {
        switch (this.type) {
            case 0:
                BaseActivity.clearEpisodesAndSeries(paramRealm);
                break;
            case 1:
                paramRealm.deleteAll();
                break;
            case 2:
                paramRealm.deleteAll();
                break;
            case 3:
                BaseActivity.clearEpgModels(paramRealm);
                break;
            default:
                paramRealm.deleteAll();
                break;
        }
    }
}
