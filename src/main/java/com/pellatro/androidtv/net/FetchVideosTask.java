/*
 * Maps the app singleton's movie entries to MovieModel rows in list order, copying name, group,
 * logo and stream URL; tvg-id is not carried over.
 */
package com.pellatro.androidtv.net;

import com.pellatro.androidtv.apps.PellaTroApp;
import com.pellatro.androidtv.models.MovieModel;

import java.util.ArrayList;
import java.util.List;

import parser.M3UItem;

/**
 * The M3U playlist's movies (PellaTroApp's video list) as MovieModel rows.
 */
public class FetchVideosTask extends NetworkTask<Void, Void, List<MovieModel>> {

    @Override
    protected List<MovieModel> doInBackground(Void... voids) {
        // A new list on every run, so a result already handed to a listener is never changed by a
        // later run.
        List<MovieModel> movies = new ArrayList<>();
        for (M3UItem item : PellaTroApp.getInstance().getM3UVideosItems()) {
            MovieModel movie = new MovieModel();
            movie.setName(item.getName());
            movie.setCategory_name(item.getGroupTitle());
            movie.setStream_icon(item.getLogo());
            movie.setUrl(item.getStreamURL());
            movies.add(movie);
        }
        return movies;
    }
}
