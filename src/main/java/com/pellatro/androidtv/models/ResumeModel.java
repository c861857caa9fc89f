/*
 * Records one resume point in Realm, found only by name. No field is a primary key, so lookups
 * must search by name, and saving again under the same name adds a second row unless the old one
 * is updated.
 */
package com.pellatro.androidtv.models;

import io.realm.RealmObject;

/**
 * Where the user stopped watching: name is the movie name or the episode key, pro the percent
 * watched, last_position the position in ms.
 */
public class ResumeModel extends RealmObject {
    private String name;
    private int pro;
    private long last_position;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPro() {
        return pro;
    }

    public void setPro(int pro) {
        this.pro = pro;
    }

    public long getLast_position() {
        return last_position;
    }

    public void setLast_position(long last_position) {
        this.last_position = last_position;
    }
}
