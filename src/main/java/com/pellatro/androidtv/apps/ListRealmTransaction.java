/*
 * Writes a list to Realm inside a transaction. Type 0 inserts or updates the list directly, 1
 * replaces movies, 2 replaces channels, and any other type replaces series, each through
 * BaseActivity helpers.
 */
package com.pellatro.androidtv.apps;

import io.realm.Realm;

import java.util.List;

public final class ListRealmTransaction implements Realm.Transaction {
    public final int type;
    public final List list;

    public ListRealmTransaction(List list, int type) {
        this.type = type;
        this.list = list;
    }

    @Override
    public void execute(Realm realm) {
        switch (this.type) {

            case 0:
                realm.insertOrUpdate(this.list);
                break;
            case 1:
                BaseActivity.replaceMovies(this.list, realm);
                break;
            case 2:
                BaseActivity.replaceChannels(this.list, realm);
                break;
            // Covers 3 and every other unlisted value.
            default:
                BaseActivity.replaceSeriesList(this.list, realm);
                break;
        }
    }
}
