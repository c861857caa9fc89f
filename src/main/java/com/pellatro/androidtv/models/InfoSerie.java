/*
 * Holds the get_series_info answer and arranges it for display. getListSerieDisp turns the episode
 * map's keys into an ordered list of seasons, and getEpisodesBySaison gives the episodes of one
 * season. Both return lists rather than null, as getEpisodes does for the map, so the calls can be
 * chained without null checks.
 */
package com.pellatro.androidtv.models;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * The answer of get_series_info: seasons, info and episodes keyed by season number.
 */
public class InfoSerie {
    private List<Season> seasons;
    private Info info;
    private Episodes episodes;

    public List<Season> getSeasons() {
        return seasons;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public Episodes getEpisodes() {
        // The empty map made for a missing key is not kept, so entries put into it are lost; use
        // setEpisodes to attach one.
        return episodes == null ? new Episodes() : episodes;
    }

    public void setEpisodes(Episodes episodes) {
        this.episodes = episodes;
    }

    public static class Info {
        /**
         * Panels send a list of image URLs, some a single URL.
         */
        private JsonElement backdrop_path;

        /**
         * The first backdrop image, or "" when there is none.
         */
        public String getBackDrop() {
            if (backdrop_path == null || backdrop_path.isJsonNull()) {
                return "";
            }
            if (backdrop_path.isJsonArray()) {
                if (backdrop_path.getAsJsonArray().size() == 0) {
                    return "";
                }
                // For example, ["a.jpg", "b.jpg"] gives "a.jpg", and a plain "c.jpg" gives
                // "c.jpg".
                return backdrop_path.getAsJsonArray().get(0).getAsString();
            }
            return backdrop_path.getAsString();
        }
    }

    /**
     * Episode lists keyed by season number ("1", "2" ...).
     */
    public static class Episodes extends HashMap<String, List<Episode>> {

        /**
         * The seasons that have episodes, in season-number order. A season missing from the
         * seasons list is made from its number.
         */
        public List<Season> getListSerieDisp(List<Season> seasons) {
            // A TreeSet sorts numerically and drops duplicates: keys "10", "2" and "1" give 1, 2,
            // 10 rather than the text order 1, 10, 2. Keys that are not numbers are skipped.
            TreeSet<Integer> numbers = new TreeSet<>();
            for (String key : keySet()) {
                try {
                    numbers.add(Integer.parseInt(key));
                } catch (NumberFormatException ignored) {
                }
            }
            List<Season> result = new ArrayList<>();
            for (int number : numbers) {
                Season found = null;
                if (seasons != null) {
                    for (Season season : seasons) {
                        // The first entry with the number wins, and the result holds that same
                        // instance, so a later setName shows in both lists.
                        if (season.getSeason_number() == number) {
                            found = season;
                            break;
                        }
                    }
                }
                if (found == null) {
                    found = new Season();
                    found.setSeason_number(number);
                }
                result.add(found);
            }
            return result;
        }

        public List<Episode> getEpisodesBySaison(int seasonNumber) {
            // String.valueOf(3) gives the key "3". A missing season returns a new empty list that
            // is not stored in the map.
            List<Episode> list = get(String.valueOf(seasonNumber));
            return list == null ? new ArrayList<>() : list;
        }
    }
}
