/*
 * Keeps one page of favourite channels in its own Realm file and reads it back sorted.
 * addSubFavChannels records the page's channel names in the singleton and writes the channels in
 * one transaction. getSubFavChannels queries by those remembered names, so it returns only what
 * the last addSubFavChannels stored. The name list is held in memory, not in Realm, so it starts
 * empty in each new process.
 */
package com.pellatro.androidtv.helper;

import com.pellatro.androidtv.models.EPGChannel;

import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

/**
 * A second Realm that holds pages of favourite channels, so a slice of a channel list can be
 * shown as RealmResults. Each addSubFavChannels replaces only the rows of the channels it stores,
 * so a page built earlier keeps its own channels.
 */
public class FavRealmController {
    public static FavRealmController instance = new FavRealmController();
    private String[] pageNames = new String[0];
    /**
     * A schema change deletes this file's data rather than migrating it, and allowWritesOnUiThread
     * lets executeTransaction run on the main thread.
     */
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
        String[] names = new String[channels.size()];
        // The names are the key for both the delete below and the later query in
        // getSubFavChannels.
        for (int i = 0; i < names.length; i++) names[i] = channels.get(i).getName();
        pageNames = names;
        getRealm().executeTransaction(realm -> {
            // Rows carrying this page's names are removed and the page is inserted within one
            // transaction, so the replacement is applied all at once.
            realm.where(EPGChannel.class).in("name", names).findAll().deleteAllFromRealm();
            realm.insertOrUpdate(channels);
        });
    }

    /**
     * The channels of the page last stored, in count order.
     */
    public RealmResults<EPGChannel> getSubFavChannels() {
        // The results are ordered ascending by the count field.
        return getRealm().where(EPGChannel.class).in("name", pageNames).sort("count").findAll();
    }
}
