/*
 * Maps each series entry of the app singleton to an EpisodeModel. One regular expression takes the
 * series name and season from the entry's title, and the full title stays as the episode title.
 */
package com.pellatro.androidtv.net;

import com.pellatro.androidtv.apps.PellaTroApp;
import com.pellatro.androidtv.models.EpisodeModel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import parser.M3UItem;

/**
 * The M3U playlist's series entries (PellaTroApp's series list) as EpisodeModel rows. An entry
 * named like "Show Name S01 E02" belongs to series "Show Name", season "1" ("Show.Name.S01E02"
 * to series "Show.Name": only the separator before the mark is dropped); a name without that
 * mark is a series of its own with season "1".
 */
public class FetchEpisodeTask extends NetworkTask<Void, Void, List<EpisodeModel>> {
    /**
     * Lazy group 1 with find() and the ^ anchor takes the first mark in the title. At least one
     * space, dot, underscore or hyphen must come before S, so "ShowS01E02" or a bare "S01E02"
     * don't match and become series of their own. Case is ignored, so "s01e02" matches.
     */
    private static final Pattern SEASON_EPISODE = Pattern.compile("^(.*?)[\\s._-]+S(\\d{1,4})\\s*E\\d+", Pattern.CASE_INSENSITIVE);

    @Override
    protected List<EpisodeModel> doInBackground(Void... voids) {
        List<EpisodeModel> episodes = new ArrayList<>();
        for (M3UItem item : PellaTroApp.getInstance().getM3USeriesItems()) {
            EpisodeModel episode = new EpisodeModel();
            String name = item.getName();
            String seriesName = name;
            String season = "1";
            Matcher matcher = SEASON_EPISODE.matcher(name);
            if (matcher.find()) {
                seriesName = matcher.group(1).trim();
                // parseInt drops leading zeros, so "S007" gives season "7"; with four digits at
                // most it can't overflow an int.
                season = String.valueOf(Integer.parseInt(matcher.group(2)));
            }
            episode.setTitle(name);
            episode.setSeries_name(seriesName);
            episode.setSeason(season);
            episode.setCategory_name(item.getGroupTitle());
            episode.setStream_icon(item.getLogo());
            episode.setUrl(item.getStreamURL());
            episodes.add(episode);
        }
        return episodes;
    }
}
