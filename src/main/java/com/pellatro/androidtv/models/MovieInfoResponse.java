/*
 * Holds the get_vod_info answer. All details sit under info, which is null when that key is
 * missing, and each detail is null, or 0 for the int, when its key is absent.
 */
package com.pellatro.androidtv.models;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of get_vod_info: the movie's info.
 */
public class MovieInfoResponse {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public static class Info {
        /**
         * Gson fills this from either description or plot, and when both keys appear, the last one
         * read wins.
         */
        @SerializedName(value = "description", alternate = {"plot"})
        private String description;
        private String cast;
        private String director;
        private String genre;
        /**
         * Display text, while duration_secs gives the length as a number; for example, 5400
         * seconds is 90 minutes.
         */
        private String duration;
        /**
         * A missing key leaves 0, which reads the same as a length of zero.
         */
        private int duration_secs;
        private String releasedate;
        private String category_id;
        /**
         * There is only a getter, so the value comes solely from the JSON.
         */
        private String youtube_trailer;
        private String cover_big;

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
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

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public int getDuration_secs() {
            return duration_secs;
        }

        public String getReleasedate() {
            return releasedate;
        }

        public String getCategory_id() {
            return category_id;
        }

        public void setCategory_id(String category_id) {
            this.category_id = category_id;
        }

        public String getYoutube_trailer() {
            return youtube_trailer;
        }

        public String getCover_big() {
            return cover_big;
        }
    }
}
