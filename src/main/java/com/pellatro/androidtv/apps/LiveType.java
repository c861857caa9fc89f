/*
 * Five live-section states: category, channel, fav, epg, default_channel.
 */
package com.pellatro.androidtv.apps;

public enum LiveType {
    category, channel, fav, epg, default_channel
}
