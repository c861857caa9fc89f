/*
 * Checks the preference helper, the Realm controller's queries, and GetSharedInfo's time formats
 * and URL builders without launching screens. Each test starts from the empty preferences and
 * store that AppTestBase prepares. The store test inserts its own rows in one transaction, then
 * queries them and changes favourites through RealmController. Two small helpers build rows from
 * JSON and reduce query results to names for comparison.
 */
package com.pellatro.androidtv;

import com.google.gson.Gson;
import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.helper.RealmController;
import com.pellatro.androidtv.models.CategoryModel;
import com.pellatro.androidtv.models.EPGChannel;
import com.pellatro.androidtv.models.MovieModel;
import com.pellatro.androidtv.models.SeriesModel;
import com.pellatro.androidtv.models.WordModels;
import com.pellatro.androidtv.utils.Utils;

import org.junit.Test;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import io.realm.Realm;
import io.realm.RealmObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The data-layer rules the loading jobs and screens rest on: preference keys and defaults, the
 * store's category filters, and the time formats and URLs the app builds.
 */
public class DataRulesTest extends AppTestBase {

    @Test
    public void preferencePairsShareKeysAndDefaultsSuitCallers() throws Exception {
        // Defaults before anything is stored.
        assertNull(prefs.getSharedPreferenceAppInfo());
        assertEquals("", prefs.getSharedPreferenceUserId());
        assertFalse(prefs.getSharedPreferenceISM3U());
        assertTrue(prefs.getSharedPreferenceFirstLunch());
        assertEquals(0, prefs.getSharedPreferenceThemePosition());
        assertEquals(0, prefs.getSharedPreferenceBufferSize());
        int sorts = GetSharedInfo.getVodSortLists(new WordModels()).size();
        // Stored sort orders index the list built by getVodSortLists, so their defaults must be
        // valid positions in it.
        assertTrue(prefs.getSharedPreferenceVodOrder() < sorts && prefs.getSharedPreferenceSeriesOrder() < sorts);
        // The default parental password must be exactly four digits.
        assertTrue(prefs.getSharedPreferenceParentPassword().matches("\\d{4}"));
        // Adding to the default favourites list must not throw, so the helper has to return a
        // mutable list.
        prefs.getSharedPreferenceLiveFavChannels().add("News");
        assertTrue(prefs.getSharedLiveCategoryModels().isEmpty());

        // Setters and getters spelt differently read one value back.
        prefs.setSharedPreferenceThemePos(3);
        assertEquals(3, prefs.getSharedPreferenceThemePosition());
        prefs.setSharedPreferenceLiveCategory(Collections.singletonList(new CategoryModel("7", "News")));
        assertEquals("News", prefs.getSharedLiveCategoryModels().get(0).getName());
        prefs.setSharedPreferenceSeriesCategory(Arrays.asList(new CategoryModel("all_id", "All"), new CategoryModel("21", "Drama")));
        assertEquals("21", prefs.getSharedPreferenceSeriesCategoryModel().get(1).getId());

        // Values the screens read back through GetSharedInfo.
        cacheAppInfo(30);
        // With "fr" selected, word lookups switch to French ("Films" for Movies). Switching back
        // to "en" restores English.
        prefs.setSharedPreferenceLanguageCode("fr");
        prefs.setSharedPreferencePlaylistPosition(1);
        prefs.setSharedPreferenceEpgColorPosition(1);
        prefs.setSharedPreferenceItemBgColorPosition(1);
        assertEquals("Films", GetSharedInfo.getWordModel(context).getMovies());
        assertEquals(1, GetSharedInfo.getLanguagePosition(context));
        assertEquals(1, GetSharedInfo.getPlaylistPosition(context));
        assertEquals(1, GetSharedInfo.getEpgColorPosition(context));
        assertEquals(1, GetSharedInfo.getItemColorPosition(context));
        prefs.setSharedPreferenceLanguageCode("en");
        assertEquals("Movies", GetSharedInfo.getWordModel(context).getMovies());
    }

    @Test
    public void storeFiltersCategoriesRangesAndFavourites() {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            // Sport One has category_id 2 but category_name News, which makes it the row that
            // tells matching by name apart from matching by id.
            r.insertOrUpdate(rows(EPGChannel.class, "{name:'Metro News',category_id:'1',category_name:'News',count:1,is_favorite:true}",
                    "{name:'City Talk',category_id:'1',category_name:'News',count:2}", "{name:'Sport One',category_id:'2',category_name:'News',count:3}"));
            // The added values order the movies: Newest 300, Middle 200, Old 100.
            r.insertOrUpdate(rows(MovieModel.class, "{name:'Old',category_id:'11',added:'100'}", "{name:'Newest',category_id:'11',added:'300',is_favorite:true}",
                    "{name:'Middle',category_id:'12',added:'200',is_recent:true}"));
            r.insertOrUpdate(rows(SeriesModel.class, "{name:'Robot Pals',category_id:'22'}", "{name:'Harbour Lights',category_id:'21'}"));
        });
        RealmController store = RealmController.with();

        // M3U matches the category's name, the API its id; fav_id is every favourite.
        CategoryModel news = new CategoryModel("1", "News");
        // With the M3U flag true, the name News matches all three channels. With it false, only id
        // 1 matches, which drops Sport One.
        assertEquals(Arrays.asList("Metro News", "City Talk", "Sport One"), names(store.getLiveChannelsByCategory(news, "", true)));
        assertEquals(Arrays.asList("Metro News", "City Talk"), names(store.getLiveChannelsByCategory(news, "", false)));
        assertEquals(Collections.singletonList("Metro News"), names(store.getLiveChannelsByCategory(new CategoryModel("fav_id", "Favorites"), "", false)));
        // Count ranges include both ends.
        assertEquals(Arrays.asList("City Talk", "Sport One"), names(store.getLiveChannelsFromXToY(news, 2, 3, true)));

        // all_id (newest first for order 0), fav_id, resume_id; series A-Z for order 2.
        assertEquals(Arrays.asList("Newest", "Middle", "Old"), names(store.getMovieModelsByCategory(new CategoryModel("all_id", "All"), "", false, 0)));
        List<MovieModel> favouriteMovies = store.getMovieModelsByCategory(new CategoryModel("fav_id", "Favorites"), "", false, 1);
        assertEquals(Collections.singletonList("Newest"), names(favouriteMovies));
        assertEquals(Collections.singletonList("Middle"), names(store.getMovieModelsByCategory(new CategoryModel("resume_id", "Resume"), "", false, 1)));
        // The search text "ol" matches "Old" regardless of case. The search applies only within
        // category 11, so Newest, which is in the same category, is left out.
        assertEquals(Collections.singletonList("Old"), names(store.getMovieModelsByCategory(new CategoryModel("11", "Action"), "ol", false, 1)));
        assertEquals(Arrays.asList("Harbour Lights", "Robot Pals"), names(store.getSeriesModelsByCategory(new CategoryModel("all_id", "All"), "", false, 2)));

        // Favourite setters tell their listener and show in later queries and in live results.
        AtomicInteger told = new AtomicInteger();
        // Each setter calls its listener once after writing, so two calls leave the counter at 2.
        store.addToFavMovie("Old", true, told::incrementAndGet);
        store.addToFavSeries("Robot Pals", true, told::incrementAndGet);
        assertEquals(2, told.get());
        assertEquals(Arrays.asList("Old", "Newest"), names(store.getMovieModelsByCategory(new CategoryModel("fav_id", "Favorites"), "", false, 1)));
        // favouriteMovies was fetched before Old became a favourite, yet it now holds two rows:
        // the query results update themselves after the write.
        assertEquals(2, favouriteMovies.size());
        assertEquals(Collections.singletonList("Robot Pals"), store.getFavSeriesNames());
        // After setEmptyResumeModel, the resume category holds nothing, not even Middle.
        store.setEmptyResumeModel();
        assertTrue(store.getMovieModelsByCategory(new CategoryModel("resume_id", "Resume"), "", false, 1).isEmpty());

        // Deleting every movie leaves the channels untouched. An empty key matches every row, so
        // the channel search returns all three.
        realm.executeTransaction(r -> r.where(MovieModel.class).findAll().deleteAllFromRealm());
        assertTrue(store.getMoviesByKey("").isEmpty());
        assertEquals(3, store.getLiveChannelsByKey("").size());
    }

    @Test
    public void timeFormatsAndUrls() throws Exception {
        // UTC pins the zone so the instant formats the same on any machine. 75,900,000 ms is 21 h
        // 5 min after midnight, shown as "09:05 PM" under format 0 and "21:05" under format 1.
        SimpleDateFormat utc = new SimpleDateFormat(GetSharedInfo.getCurrentTimeFormat(context), Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals("09:05 PM", utc.format(75_900_000L));
        prefs.setSharedPreferenceTimeFormat(1);
        utc.applyPattern(GetSharedInfo.getCurrentTimeFormat(context));
        assertEquals("21:05", utc.format(75_900_000L));

        // The playlist URL splits as goToLogin reads it back.
        String base = provider.getBaseUrl();
        // The base is passed with a trailing slash, yet the URL's protocol and authority must
        // equal the base without it. The username and password come first and second in the query.
        URL playlist = new URL(GetSharedInfo.getPlaylistUrl(base + "/", "demo", "demo1234"));
        assertEquals(base, playlist.getProtocol() + "://" + playlist.getAuthority());
        assertEquals("demo", playlist.getQuery().split("&")[0].split("=")[1]);
        assertEquals("demo1234", playlist.getQuery().split("&")[1].split("=")[1]);
        // Stream URLs follow base/type/user/password/id.extension, and live streams always end in
        // .ts.
        assertEquals(base + "/live/u/p/101.ts", GetSharedInfo.getLiveChannelUrl(base, "u", "p", "101"));
        assertEquals(base + "/movie/u/p/1001.mkv", GetSharedInfo.getMovieUrl(base, "u", "p", "1001", "mkv"));
        assertEquals(base + "/series/u/p/5011.mp4", GetSharedInfo.getEpisodeUrl(base, "u", "p", "5011", "mp4"));

        // An XMLTV time carries its own offset: 12:00 at +0200 is 10:00 UTC.
        assertEquals(1704103200000L, Utils.getTimeInLocalMilli("20240101120000 +0200"));
    }

    /**
     * Gson reads the compact single-quoted JSON leniently and fills unmanaged objects for the
     * transaction to insert.
     */
    private static <T extends RealmObject> List<T> rows(Class<T> type, String... json) {
        List<T> out = new ArrayList<>();
        for (String row : json) out.add(new Gson().fromJson(row, type));
        return out;
    }

    /**
     * Keeps list order. Any row that is neither a channel nor a movie is cast to SeriesModel, so
     * other types fail with ClassCastException.
     */
    private static List<String> names(List<?> rows) {
        List<String> out = new ArrayList<>();
        for (Object row : rows) {
            out.add(row instanceof EPGChannel ? ((EPGChannel) row).getName()
                    : row instanceof MovieModel ? ((MovieModel) row).getName() : ((SeriesModel) row).getName());
        }
        return out;
    }
}
