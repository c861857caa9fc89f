/*
 * Names one category by id and display name. The @SerializedName annotations map the provider's
 * keys onto id and name, and Serializable lets whole instances be written with Java serialization.
 */
package com.pellatro.androidtv.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A live, VOD or series category. The provider sends category_id and category_name; the app adds
 * its own entries with the ids "all_id", "fav_id" and "resume_id".
 */
public class CategoryModel implements Serializable {
    @SerializedName("category_id")
    private String id;
    @SerializedName("category_name")
    private String name;

    public CategoryModel() {
    }

    /**
     * Used for the app's own entries; ids are Strings, so compare them with equals rather than ==.
     */
    public CategoryModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
