/*
 * Describes one episode in a form Realm can store, filled either by Gson from get_series_info or
 * by the app from an M3U entry. Which fields are set depends on the source, so code must expect
 * the other group of fields to be null. Any change to a stored instance needs a Realm write
 * transaction.
 */
package com.pellatro.androidtv.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import io.realm.RealmObject;

/**
 * An episode. From an M3U playlist it carries url, series_name, season, category_name and
 * stream_icon; from get_series_info it carries stream_id (the episode id), title,
 * container_extension and the info (movie_image).
 */
public class EpisodeModel extends RealmObject implements Serializable {
    /**
     * The JSON key is id; the field name matches MovieModel's stream_id.
     */
    @SerializedName("id")
    private String stream_id;
    private String title;
    private String container_extension;
    private String series_name;
    /**
     * Text here, while Season holds its number as an int, so matching the two needs
     * Integer.parseInt or String.valueOf.
     */
    private String season;
    private String category_name;
    private String stream_icon;
    private String url;
    /**
     * Null for M3U episodes, so image lookups must check it before calling getMovie_image.
     */
    @SerializedName("info")
    private EpisodeInfoModel episodeInfoModel;

    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContainer_extension() {
        return container_extension;
    }

    public void setContainer_extension(String container_extension) {
        this.container_extension = container_extension;
    }

    public String getSeries_name() {
        return series_name;
    }

    public void setSeries_name(String series_name) {
        this.series_name = series_name;
    }

    public String getSeason() {
        return season;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public void setStream_icon(String stream_icon) {
        this.stream_icon = stream_icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public EpisodeInfoModel getEpisodeInfoModel() {
        return episodeInfoModel;
    }

    public void setEpisodeInfoModel(EpisodeInfoModel episodeInfoModel) {
        this.episodeInfoModel = episodeInfoModel;
    }
}
