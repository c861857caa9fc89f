package com.pellatro.androidtv.helper;

import com.pellatro.androidtv.models.EPGChannel;

import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

/**
 * A second Realm that holds one page of favourite channels, so a slice of a channel list can be
 * shown as RealmResults. Each addSubFavChannels replaces the page held before.
 */
public class FavRealmController {
    public static FavRealmController instance = new FavRealmController();
    private final RealmConfiguration configuration = new RealmConfiguration.Builder()
            .name("PellaTroFav.realm")
            .schemaVersion(1)
            .deleteRealmIfMigrationNeeded()
            .allowWritesOnUiThread(true)
            .build();

    public static FavRealmController with() {
        return instance;
    }

    private Realm getRealm() {
        return Realm.getInstance(configuration);
    }

    public void addSubFavChannels(List<EPGChannel> channels) {
        getRealm().executeTransaction(realm -> {
            realm.where(EPGChannel.class).findAll().deleteAllFromRealm();
            realm.insertOrUpdate(channels);
        });
    }

    /**
     * The page last stored, in count order.
     */
    public RealmResults<EPGChannel> getSubFavChannels() {
        return getRealm().where(EPGChannel.class).sort("count").findAll();
    }
}
