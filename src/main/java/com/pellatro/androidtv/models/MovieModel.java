/*
 * Describes one movie that Gson fills from a VOD list and Realm stores, together with the app's
 * own marks for favourites and viewing progress. The provider's fields and the app's fields share
 * one row, so an object freshly read from JSON has is_favorite false and pro and time 0. Any
 * change to a stored instance needs a Realm write transaction, and no field is a primary key.
 */
package com.pellatro.androidtv.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import io.realm.RealmObject;

/**
 * A movie, from get_vod_streams or an M3U entry (url set only for M3U). extension is the
 * provider's container_extension. is_favorite, is_recent, pro (percent watched) and time (resume
 * position in ms) are the app's own.
 */
public class MovieModel extends RealmObject implements Serializable {
    private String num;
    private String name;
    private String stream_id;
    private String stream_icon;
    private String rating;
    private String added;
    private String category_id;
    private String category_name;
    /**
     * There is only a getter, so the value comes from container_extension in the JSON and stays
     * null for M3U entries, which never set it.
     */
    @SerializedName("container_extension")
    private String extension;
    private String url;
    private boolean is_favorite;
    private boolean is_recent;
    /**
     * A percent, so 0 to 100; 45 minutes into a 90-minute film is 50.
     */
    private int pro;
    /**
     * Milliseconds; 90000 is 1 minute 30 seconds into the film.
     */
    private long time;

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

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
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

    public String getExtension() {
        return extension;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Named isIs_favorite, while EPGChannel uses is_favorite() for the same flag.
     */
    public boolean isIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public void setIs_recent(boolean is_recent) {
        this.is_recent = is_recent;
    }

    public int getPro() {
        return pro;
    }

    public void setPro(int pro) {
        this.pro = pro;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
