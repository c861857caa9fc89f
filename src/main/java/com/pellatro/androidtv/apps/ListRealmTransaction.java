package com.pellatro.androidtv.apps;

import io.realm.Realm;

import java.util.List;

public final class ListRealmTransaction implements Realm.Transaction {
    public final int type;
    public final List list;

    public ListRealmTransaction(List paramList, int paramInt) {
        this.type = paramInt;
        this.list = paramList;
    }

    @Override
    public void execute(Realm paramRealm) {
        switch (this.type) {

            case 0:
                paramRealm.insertOrUpdate(this.list);
                break;
            case 1:
                BaseActivity.replaceMovies(this.list, paramRealm);
                break;
            case 2:
                BaseActivity.replaceChannels(this.list, paramRealm);
                break;
            default:
                BaseActivity.replaceSeriesList(this.list, paramRealm);
                break;
        }
    }
}
