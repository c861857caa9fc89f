/*
 * Describes one series that Gson fills from get_series, or that the app builds from M3U episodes,
 * and that Realm stores. series_id, plot, releaseDate and youtube have no setters, so they are
 * filled only from JSON and stay null for series built from M3U entries. Any change to a stored
 * instance needs a Realm write transaction, and no field is a primary key.
 */
package com.pellatro.androidtv.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import io.realm.RealmObject;

/**
 * A series, from get_series or built from an M3U playlist's episodes. stream_icon is the
 * provider's cover and youtube its youtube_trailer; is_favorite is the app's own.
 */
public class SeriesModel extends RealmObject implements Serializable {
    /**
     * Text, so ordering by it puts "10" before "2" unless the values are parsed first.
     */
    private String num;
    private String name;
    private String series_id;
    /**
     * The JSON key is cover; the field shares its name with the image field of MovieModel and
     * EPGChannel.
     */
    @SerializedName("cover")
    private String stream_icon;
    private String plot;
    private String cast;
    private String director;
    private String genre;
    /**
     * Camel case, unlike the other fields, so the JSON key must be releaseDate exactly.
     */
    private String releaseDate;
    private String rating;
    @SerializedName("youtube_trailer")
    private String youtube;
    private String category_id;
    private String category_name;
    /**
     * False in every object freshly read from JSON, unless the JSON carries this key.
     */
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

    public String getSeries_id() {
        return series_id;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public void setStream_icon(String stream_icon) {
        this.stream_icon = stream_icon;
    }

    public String getPlot() {
        return plot;
    }

    public String getCast() {
        return cast;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getYoutube() {
        return youtube;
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

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }
}
