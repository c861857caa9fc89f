/*
 * Groups the episodes shown for one season. The list starts empty rather than null, and the getter
 * returns the list itself, so adding to it changes the model. The setter keeps the list it is
 * given without copying it.
 */
package com.pellatro.androidtv.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A season of a series on screen: its name and its episodes.
 */
public class SeasonModel {
    private String name;
    private List<EpisodeModel> episodeModels = new ArrayList<>();

    public SeasonModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<EpisodeModel> getEpisodeModels() {
        return episodeModels;
    }

    public void setEpisodeModels(List<EpisodeModel> episodeModels) {
        this.episodeModels = episodeModels;
    }
}
