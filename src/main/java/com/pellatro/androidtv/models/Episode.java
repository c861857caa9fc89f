/*
 * Reads one episode from get_series_info with the JSON keys kept as they are. EpisodeModel reads
 * the same object but maps id onto stream_id and info onto episodeInfoModel. This class is not a
 * RealmObject, so Realm cannot store it.
 */
package com.pellatro.androidtv.models;

/**
 * An episode of get_series_info's episodes: id is the episode's stream id.
 */
public class Episode {
    private String id;
    private String title;
    private String container_extension;
    private EpisodeInfoModel info;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public EpisodeInfoModel getInfo() {
        return info;
    }

    public void setInfo(EpisodeInfoModel info) {
        this.info = info;
    }
}
