/*
 * Defines the callback RealmController calls after it commits a favourite change.
 */
package com.pellatro.androidtv.helper;

/**
 * Told by RealmController once a favourite change has been written.
 */
public interface RealmChangeItemListener {
    void onItemChanged();
}
