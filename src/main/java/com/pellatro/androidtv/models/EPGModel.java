/*
 * One row of the stored XMLTV guide, read and written through Realm, holding one programme with
 * its channel, times, title and description.
 */
package com.pellatro.androidtv.models;

import io.realm.RealmObject;

/**
 * One programme of the XMLTV guide. Times are epoch milliseconds; epg_channel_id is stored
 * lower-cased.
 */
public class EPGModel extends RealmObject {
    /**
     * Stored lower-cased, so a lookup must lower-case the channel id it searches with, or it finds
     * nothing.
     */
    private String epg_channel_id;
    /**
     * Milliseconds here, unlike the seconds of CatchUpEpg; 90 seconds is stored as 90000.
     */
    private long start_time;
    private long end_time;
    private String programme_title;
    private String programme_desc;

    public String getEpg_channel_id() {
        return epg_channel_id;
    }

    public void setEpg_channel_id(String epg_channel_id) {
        this.epg_channel_id = epg_channel_id;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public String getProgramme_title() {
        return programme_title;
    }

    public void setProgramme_title(String programme_title) {
        this.programme_title = programme_title;
    }

    public void setProgramme_desc(String programme_desc) {
        this.programme_desc = programme_desc;
    }
}
