package com.pellatro.androidtv.models;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of get_vod_info: the movie's info and its movie_data.
 */
public class MovieInfoResponse {
    private Info info;
    private MovieData movie_data;

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public MovieData getMovie_data() {
        return movie_data;
    }

    public void setMovie_data(MovieData movie_data) {
        this.movie_data = movie_data;
    }

    public static class Info {
        @SerializedName(value = "description", alternate = {"plot"})
        private String description;
        private String cast;
        private String director;
        private String genre;
        private String duration;
        private int duration_secs;
        private String releasedate;
        private String category_id;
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

        public void setDuration_secs(int duration_secs) {
            this.duration_secs = duration_secs;
        }

        public String getReleasedate() {
            return releasedate;
        }

        public void setReleasedate(String releasedate) {
            this.releasedate = releasedate;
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

        public void setYoutube_trailer(String youtube_trailer) {
            this.youtube_trailer = youtube_trailer;
        }

        public String getCover_big() {
            return cover_big;
        }

        public void setCover_big(String cover_big) {
            this.cover_big = cover_big;
        }
    }

    public static class MovieData {
        private String stream_id;
        private String name;
        private String category_id;
        private String container_extension;

        public String getStream_id() {
            return stream_id;
        }

        public void setStream_id(String stream_id) {
            this.stream_id = stream_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCategory_id() {
            return category_id;
        }

        public void setCategory_id(String category_id) {
            this.category_id = category_id;
        }

        public String getContainer_extension() {
            return container_extension;
        }

        public void setContainer_extension(String container_extension) {
            this.container_extension = container_extension;
        }
    }
}
