/*
 * One season as Gson reads it. season_number is an int, and a season built by getListSerieDisp has
 * only its number, with a null name.
 */
package com.pellatro.androidtv.models;

/**
 * A season entry of get_series_info's seasons list.
 */
public class Season {
    private String name;
    private int season_number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSeason_number() {
        return season_number;
    }

    public void setSeason_number(int season_number) {
        this.season_number = season_number;
    }
}
