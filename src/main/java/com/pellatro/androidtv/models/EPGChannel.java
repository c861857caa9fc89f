/*
 * Describes one live channel that Gson fills from JSON and Realm stores as a row. Realm requires
 * any change to a stored instance to run inside a write transaction, while a fresh unmanaged
 * instance can be set freely before it is copied in. No field is a primary key, so storing the
 * same channel twice keeps two rows.
 */
package com.pellatro.androidtv.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import io.realm.RealmObject;

/**
 * A live channel, from get_live_streams or an M3U entry. id is the guide channel id
 * (epg_channel_id, an M3U entry's tvg-id); url is set only for M3U entries. count is the
 * channel's 1-based position in the stored list, is_favorite the user's mark.
 */
public class EPGChannel extends RealmObject implements Serializable {
    private String num;
    private String name;
    private String stream_id;
    private String stream_icon;
    /**
     * This is the guide id, not stream_id. EPGModel keeps its channel id lower-cased, so a match
     * between the two has to lower-case this value too.
     */
    @SerializedName("epg_channel_id")
    private String id;
    private String added;
    private String category_id;
    private String category_name;
    private String url;
    /**
     * Positions start at 1, so the int default 0 means no position has been set.
     */
    private int count;
    private boolean is_favorite;

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public void setStream_icon(String stream_icon) {
        this.stream_icon = stream_icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAdded() {
        return added;
    }

    public void setAdded(String added) {
        this.added = added;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Named without the usual get or is prefix, unlike MovieModel's isIs_favorite for the same
     * flag.
     */
    public boolean is_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }
}
