/*
 * Gives the TV screens one shared entry point for reading and changing the Realm-stored channels,
 * movies, series, episodes and guide entries. Every method gets the current thread's default Realm
 * through getRealm, builds a query, and either returns its results or runs a write transaction.
 * Channel, movie and series lists share addCategoryCondition for category filtering, and movies
 * and series also share addSortOrder for the chosen order. Favourite writes commit first and only
 * then call the given RealmChangeItemListener, so a screen that reloads in that callback sees the
 * new flags.
 */
package com.pellatro.androidtv.helper;

import com.pellatro.androidtv.models.CategoryModel;
import com.pellatro.androidtv.models.EPGChannel;
import com.pellatro.androidtv.models.EPGModel;
import com.pellatro.androidtv.models.EpisodeModel;
import com.pellatro.androidtv.models.MovieModel;
import com.pellatro.androidtv.models.SeasonModel;
import com.pellatro.androidtv.models.SeriesModel;

import java.util.ArrayList;
import java.util.List;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * The queries and writes of the screens on the default Realm (the playlist store BaseActivity
 * opens). Category ids "all_id", "fav_id" and "resume_id" are the app's own entries; any other
 * category matches category_name for an M3U playlist and category_id for the provider's API.
 * Results are live: they follow later transactions.
 */
public class RealmController {
    /**
     * Created once when the class loads; it has no fields of its own, so callers sharing it share
     * only the Realm store behind it.
     */
    public static RealmController instance = new RealmController();

    /**
     * Returns the same object every time; the static field is public, so code may also read it
     * directly.
     */
    public static RealmController with() {
        return instance;
    }

    /**
     * Each call asks Realm for the default instance on the current thread, so every query, object
     * and result below belongs to that thread and must be read there.
     */
    public Realm getRealm() {
        return Realm.getDefaultInstance();
    }

    /**
     * All channels for an empty key, else those whose name contains it, ignoring case; in count
     * order.
     */
    public RealmResults<EPGChannel> getLiveChannelsByKey(String key) {
        // key must not be null, since isEmpty is called on it.
        RealmQuery<EPGChannel> query = getRealm().where(EPGChannel.class);
        if (!key.isEmpty()) {
            query.contains("name", key, Case.INSENSITIVE);
        }
        return query.sort("count").findAll();
    }

    /**
     * The category's channels ("fav_id": the favourites of every category) in count order; a
     * non-empty key keeps those whose name contains it.
     */
    public RealmResults<EPGChannel> getLiveChannelsByCategory(CategoryModel category, String key, boolean isM3U) {
        // Same non-null rule for key as getLiveChannelsByKey; the count sort is added after every
        // filter.
        return getLiveChannelQuery(category, key, isM3U).sort("count").findAll();
    }

    /**
     * The category's channels whose count is from x to y, both included.
     */
    public RealmResults<EPGChannel> getLiveChannelsFromXToY(CategoryModel category, int x, int y, boolean isM3U) {
        // An empty key drops the name filter; with x = 0 and y = 49 this yields the category's
        // channels whose count is 0 through 49.
        return getLiveChannelQuery(category, "", isM3U).between("count", x, y).sort("count").findAll();
    }

    private RealmQuery<EPGChannel> getLiveChannelQuery(CategoryModel category, String key, boolean isM3U) {
        RealmQuery<EPGChannel> query = getRealm().where(EPGChannel.class);
        // Only "fav_id" is special for channels, compared ignoring case; any other id, "all_id"
        // included, goes through addCategoryCondition.
        if (category.getId().equalsIgnoreCase("fav_id")) {
            // No category filter here, so favourites from every category come back together.
            query.equalTo("is_favorite", true);
        } else {
            addCategoryCondition(query, category, isM3U);
        }
        // Conditions chain with AND, so the key narrows whatever set the category picked.
        if (!key.isEmpty()) {
            query.contains("name", key, Case.INSENSITIVE);
        }
        return query;
    }

    /**
     * "all_id" is every movie, "fav_id" the favourites, "resume_id" the movies with a resume
     * point. order indexes GetSharedInfo.getVodSortLists.
     */
    public RealmResults<MovieModel> getMovieModelsByCategory(CategoryModel category, String key, boolean isM3U, int order) {
        RealmQuery<MovieModel> query = getRealm().where(MovieModel.class);
        String id = category.getId();
        // The special ids are tested in this order, ignoring case; "all_id" adds no condition,
        // leaving only the key filter and the sort.
        if (id.equalsIgnoreCase("fav_id")) {
            query.equalTo("is_favorite", true);
        } else if (id.equalsIgnoreCase("resume_id")) {
            query.equalTo("is_recent", true);
        } else if (!id.equalsIgnoreCase("all_id")) {
            addCategoryCondition(query, category, isM3U);
        }
        if (!key.isEmpty()) {
            query.contains("name", key, Case.INSENSITIVE);
        }
        // Movies pass "added", so order 0 sorts newest first on that field; the sort must be set
        // before findAll runs the query.
        addSortOrder(query, order, "added");
        return query.findAll();
    }

    /**
     * "all_id" is every series and "fav_id" the favourites. order indexes
     * GetSharedInfo.getVodSortLists; series carry no date added, so "recently added" keeps the
     * provider's order.
     */
    public RealmResults<SeriesModel> getSeriesModelsByCategory(CategoryModel category, String key, boolean isM3U, int order) {
        RealmQuery<SeriesModel> query = getRealm().where(SeriesModel.class);
        String id = category.getId();
        if (id.equalsIgnoreCase("fav_id")) {
            query.equalTo("is_favorite", true);
        } else if (!id.equalsIgnoreCase("all_id")) {
            addCategoryCondition(query, category, isM3U);
        }
        if (!key.isEmpty()) {
            query.contains("name", key, Case.INSENSITIVE);
        }
        // A null field makes order 0 add no sort, so series then list in stored order, just as
        // with order 1.
        addSortOrder(query, order, null);
        return query.findAll();
    }

    /**
     * Takes RealmQuery<?> so channel, movie and series queries can share it; each queried class
     * needs both category_name and category_id fields. The M3U path ignores case on the name,
     * while the API path needs the id to match exactly.
     */
    private void addCategoryCondition(RealmQuery<?> query, CategoryModel category, boolean isM3U) {
        if (isM3U) {
            query.equalTo("category_name", category.getName(), Case.INSENSITIVE);
        } else {
            query.equalTo("category_id", category.getId());
        }
    }

    /**
     * 0 recently added (newest first), 1 the provider's (stored) order, 2 name A-Z, 3 name Z-A.
     */
    private void addSortOrder(RealmQuery<?> query, int order, String addedField) {
        // Order 1 and any value outside 0 to 3 fall to default and add no sort; order 7, for
        // example, lists exactly like order 1.
        switch (order) {
            case 0:
                if (addedField != null) {
                    query.sort(addedField, Sort.DESCENDING);
                }
                break;
            case 2:
                query.sort("name", Sort.ASCENDING);
                break;
            case 3:
                query.sort("name", Sort.DESCENDING);
                break;
            default:
                break;
        }
    }

    /**
     * The stored movie itself, so changes made inside a transaction show everywhere; null when
     * no movie has that name.
     */
    public MovieModel getMovieByName(String name) {
        // The name must match exactly, case included; with several movies of that name, the first
        // one stored is returned.
        return getRealm().where(MovieModel.class).equalTo("name", name).findFirst();
    }

    /**
     * Series counterpart of getMovieByName: exact name, first match, null when none.
     */
    public SeriesModel getSeriesByName(String name) {
        return getRealm().where(SeriesModel.class).equalTo("name", name).findFirst();
    }

    /**
     * Movies whose name contains the key, ignoring case; all of them for an empty key.
     */
    public RealmResults<MovieModel> getMoviesByKey(String key) {
        // No sort is applied, so the results keep stored order.
        return getRealm().where(MovieModel.class).contains("name", key, Case.INSENSITIVE).findAll();
    }

    /**
     * Series counterpart of getMoviesByKey: a case-insensitive contains in stored order, with
     * every series for an empty key.
     */
    public RealmResults<SeriesModel> getSeriesByKey(String key) {
        return getRealm().where(SeriesModel.class).contains("name", key, Case.INSENSITIVE).findAll();
    }

    /**
     * The seasons of an M3U series, built from its stored episodes: one SeasonModel per season
     * value (its name), in season number order, each with its episodes in playlist order.
     */
    public List<SeasonModel> getSeasonBySeriesName(String seriesName) {
        // Episodes come back in stored order; that order fixes both the order within each season
        // and the first-seen order of seasons.
        RealmResults<EpisodeModel> episodes = getRealm().where(EpisodeModel.class).equalTo("series_name", seriesName).findAll();
        List<SeasonModel> seasonModels = new ArrayList<>();
        for (EpisodeModel episode : episodes) {
            SeasonModel seasonModel = null;
            // Linear search over the seasons built so far; season values are compared exactly, so
            // "1" and "01" become two separate seasons.
            for (SeasonModel model : seasonModels) {
                if (model.getName().equals(episode.getSeason())) {
                    seasonModel = model;
                    break;
                }
            }
            if (seasonModel == null) {
                seasonModel = new SeasonModel(episode.getSeason());
                seasonModels.add(seasonModel);
            }
            // The episode added is the object from the Realm results, so it is tied to this thread
            // like the results.
            seasonModel.getEpisodeModels().add(episode);
        }
        // List.sort is stable, so seasons that rank equal keep their first-seen order. For
        // example, seasons seen as "2", "Specials", "1" end up as "1", "2", "Specials", because
        // "Specials" ranks as Integer.MAX_VALUE.
        seasonModels.sort((s1, s2) -> Integer.compare(getSeasonNumber(s1.getName()), getSeasonNumber(s2.getName())));
        return seasonModels;
    }

    /**
     * Any text that parseInt rejects, such as "S1" or " 1" with a leading space, ranks as
     * Integer.MAX_VALUE and sorts after every numbered season.
     */
    private int getSeasonNumber(String season) {
        try {
            return Integer.parseInt(season);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * The episodes of one season of an M3U series, in playlist order.
     */
    public RealmResults<EpisodeModel> getEpisodesBySeason(String seriesName, String seasonName) {
        // Both values must match exactly, case included, the same way getSeasonBySeriesName
        // grouped them.
        return getRealm().where(EpisodeModel.class).equalTo("series_name", seriesName).equalTo("season", seasonName).findAll();
    }

    /**
     * Marks (or unmarks) every channel of that name, ignoring case as the playlist load does, then
     * tells the listener.
     */
    public void addToFavChannels(String name, boolean isFavorite, RealmChangeItemListener listener) {
        // executeTransaction runs the block on this thread and commits before it returns, rolling
        // back if the block throws. The listener is therefore reached only after a successful
        // commit, and it must not be null.
        getRealm().executeTransaction(realm -> {
            // Every channel with that name, in any category, changes together, so a channel listed
            // under two categories shows the same flag in both.
            for (EPGChannel channel : realm.where(EPGChannel.class).equalTo("name", name, Case.INSENSITIVE).findAll()) {
                channel.setIs_favorite(isFavorite);
            }
        });
        listener.onItemChanged();
    }

    /**
     * Marks (or unmarks) the first movie of that name, as the playlist load does, then tells the
     * listener.
     */
    public void addToFavMovie(String name, boolean isFavorite, RealmChangeItemListener listener) {
        getRealm().executeTransaction(realm -> {
            // The match is exact and case-sensitive, and only the first stored movie changes; a
            // missing movie is skipped, but the listener is still told.
            MovieModel movie = realm.where(MovieModel.class).equalTo("name", name).findFirst();
            if (movie != null) {
                movie.setIs_favorite(isFavorite);
            }
        });
        listener.onItemChanged();
    }

    /**
     * Series counterpart of addToFavMovie: exact name, first match only, nothing done when absent,
     * and the listener is called after the commit.
     */
    public void addToFavSeries(String name, boolean isFavorite, RealmChangeItemListener listener) {
        getRealm().executeTransaction(realm -> {
            SeriesModel series = realm.where(SeriesModel.class).equalTo("name", name).findFirst();
            if (series != null) {
                series.setIs_favorite(isFavorite);
            }
        });
        listener.onItemChanged();
    }

    /**
     * Favouriting marks every channel of a name, so a name shared by several channels appears once
     * per channel; the list follows count order.
     */
    public List<String> getFavChannelNames() {
        List<String> names = new ArrayList<>();
        for (EPGChannel channel : getRealm().where(EPGChannel.class).equalTo("is_favorite", true).sort("count").findAll()) {
            names.add(channel.getName());
        }
        return names;
    }

    /**
     * Names come out in stored order, with no sort.
     */
    public List<String> getFavMovieNames() {
        List<String> names = new ArrayList<>();
        for (MovieModel movie : getRealm().where(MovieModel.class).equalTo("is_favorite", true).findAll()) {
            names.add(movie.getName());
        }
        return names;
    }

    public List<String> getFavSeriesNames() {
        List<String> names = new ArrayList<>();
        for (SeriesModel series : getRealm().where(SeriesModel.class).equalTo("is_favorite", true).findAll()) {
            names.add(series.getName());
        }
        return names;
    }

    /**
     * Unlike the addToFav methods, the three clearing methods call no listener, so a screen
     * showing favourites has to refresh on its own.
     */
    public void setFavChannelsEmpty() {
        getRealm().executeTransaction(realm -> {
            for (EPGChannel channel : realm.where(EPGChannel.class).equalTo("is_favorite", true).findAll()) {
                channel.setIs_favorite(false);
            }
        });
    }

    public void setFavMovieEmpty() {
        getRealm().executeTransaction(realm -> {
            for (MovieModel movie : realm.where(MovieModel.class).equalTo("is_favorite", true).findAll()) {
                movie.setIs_favorite(false);
            }
        });
    }

    public void setFavSeriesEmpty() {
        getRealm().executeTransaction(realm -> {
            for (SeriesModel series : realm.where(SeriesModel.class).equalTo("is_favorite", true).findAll()) {
                series.setIs_favorite(false);
            }
        });
    }

    /**
     * Clears every movie's resume point, so "resume_id" lists nothing.
     */
    public void setEmptyResumeModel() {
        getRealm().executeTransaction(realm -> {
            for (MovieModel movie : realm.where(MovieModel.class).equalTo("is_recent", true).findAll()) {
                movie.setIs_recent(false);
                // pro and time are zeroed together with the flag, so no leftover values stay on a
                // movie once is_recent is false.
                movie.setPro(0);
                movie.setTime(0);
            }
        });
    }

    /**
     * The programme airing now on the channel, or null. The guide stores channel ids lower-cased
     * (EpgDownloadService).
     */
    public EPGModel getEpgModel(String channelId) {
        // This null check has to come first, because toLowerCase would throw on null.
        if (channelId == null) {
            return null;
        }
        // A single clock reading serves both bounds, so start and end are tested against the same
        // instant; stored guide times must be epoch milliseconds to compare.
        long now = System.currentTimeMillis();
        // The start is inclusive and the end exclusive. For back-to-back programmes 20:00–21:00
        // and 21:00–22:00, only the second matches at exactly 21:00.
        return getRealm().where(EPGModel.class)
                .equalTo("epg_channel_id", channelId.toLowerCase())
                .lessThanOrEqualTo("start_time", now)
                .greaterThan("end_time", now)
                .findFirst();
    }
}
