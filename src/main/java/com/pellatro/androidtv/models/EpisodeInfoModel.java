/*
 * Holds an episode's image. Being a RealmObject, it is stored as a linked row when an EpisodeModel
 * that points to it is stored.
 */
package com.pellatro.androidtv.models;

import java.io.Serializable;

import io.realm.RealmObject;

/**
 * The info part of an episode (get_series_info): its image.
 */
public class EpisodeInfoModel extends RealmObject implements Serializable {
    private String movie_image;

    public String getMovie_image() {
        return movie_image;
    }

    public void setMovie_image(String movie_image) {
        this.movie_image = movie_image;
    }
}
