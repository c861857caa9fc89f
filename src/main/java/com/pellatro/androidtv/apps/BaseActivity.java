/*
 * Loads a user's live channels, movies and series into a local Realm database and into shared
 * preferences, then reports the outcome through doNextTask. goToLogin parses the login data and
 * tries the account API first; an active account runs a callback chain: live categories, VOD
 * categories, series categories, live streams, VOD streams, series streams. When the account
 * response has no status, or every attempt fails, the same data is treated as a playlist address
 * instead. The playlist path downloads items, splits them by stream URL, then refreshes channels,
 * movies and episodes only when the store is empty or was last filled on another day. A demo path
 * loads channels only. The static busy flag keeps a second playlist load from starting while one
 * is running, and each category builder reuses the one categoryHashMap field, so the steps of a
 * chain must run one after another.
 */
package com.pellatro.androidtv.apps;

import android.accounts.NetworkErrorException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.CategoryModel;
import com.pellatro.androidtv.models.EPGChannel;
import com.pellatro.androidtv.models.EPGModel;
import com.pellatro.androidtv.models.EpisodeModel;
import com.pellatro.androidtv.models.LoginResponse;
import com.pellatro.androidtv.models.MovieModel;
import com.pellatro.androidtv.models.ResumeModel;
import com.pellatro.androidtv.models.SeriesModel;
import com.pellatro.androidtv.models.WordModels;
import com.pellatro.androidtv.net.FetchChannelsTask;
import com.pellatro.androidtv.net.FetchEpisodeTask;
import com.pellatro.androidtv.net.FetchM3uItemsTask;
import com.pellatro.androidtv.net.FetchVideosTask;
import com.pellatro.androidtv.net.NetworkTask;
import com.pellatro.androidtv.remote.EpgDownloadService;
import com.pellatro.androidtv.remote.RetroClass;
import com.pellatro.androidtv.utils.Utils;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import parser.M3UItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseActivity extends AppCompatActivity {

    /**
     * Static, so one flag is shared by every instance of this class and its subclasses; it is read
     * and written only through the synchronized isBusy and setBusy.
     */
    public static boolean busy;

    /**
     * Gives the day stamp, for example "2024-03-09", that is compared with the stored last
     * playlist date and last EPG date, so stored data is reused for the rest of the day it was
     * written.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private PellaTroApp app = PellaTroApp.getInstance();
    public String username;
    public String password;
    /**
     * Scratch map from "<timestamp>!@#%<name>" keys to display names. Each category builder
     * replaces it at its start, so a second builder running before the first has finished would
     * lose the first one's entries.
     */
    private HashMap<String, String> categoryHashMap;
    public SharedPreferenceHelper preferenceHelper;
    /**
     * Counts failed attempts of the current API step. It is shared by every step and set back to 0
     * only when a response arrives. A step retries while the count is below 2, so it gets at most
     * three attempts.
     */
    public int loginRetryCount = 0;
    public WordModels words = new WordModels();
    /**
     * Groups episodes by series name while getSeriesFromEpisodes runs; it is rebuilt on each call.
     */
    private HashMap<String, List<EpisodeModel>> episodeModelHashMap;

    /**
     * The unfinished task is kept so that starting the same fetch again first aborts the previous
     * one, and its listener can no longer feed the chain a second time.
     */
    private NetworkTask<Void, Void, List<M3UItem>> fetchM3uItemsTask;
    private NetworkTask<Void, Void, List<EPGChannel>> fetchChannelsTask;
    private NetworkTask<Void, Void, List<MovieModel>> fetchVideosTask;
    private NetworkTask<Void, Void, List<EpisodeModel>> fetchEpisodesTask;

    public String userId;
    public Realm realm;


    /**
     * Completion hook that ends every load path: true after data has been stored, or after a
     * failure that skips ahead; false when the account is expired or the playlist or user is
     * rejected. It is empty here and public, so a subclass can override it to react.
     */
    public void doNextTask(boolean isSuccess){

    }


    void onEpisodeModelsDone() {
        doNextTask(true);
    }

    /**
     * When the episode download fails, the busy flag is cleared and completion is still reported
     * as success on the UI thread. The series categories and the last playlist date are then left
     * as they were.
     */
    void onEpisodeFetchError(Exception e) {
        setBusy(false);
        runOnUiThread(() ->onEpisodeModelsDone());
    }

    /**
     * A failed movie download skips movie categories and continues with episodes, so one failing
     * kind does not stop the rest of the chain.
     */
    void onMovieFetchError(Exception e) {
        getEpisodeModels();
    }
    /**
     * A failed channel download skips live categories and goes straight to movies.
     */
    void onChannelFetchError(Exception e) {
        getMovieModels();
    }

    /**
     * First step of the playlist chain after prepareData. It downloads channels when none are
     * stored or when the stored date is not today; otherwise it builds the live categories from
     * the stored records without any network call.
     */
    private void getChannelModels() {
        RealmResults<EPGChannel> realmChannels = realm.where(EPGChannel.class).findAll();
        List<String> favList = preferenceHelper.getSharedPreferenceLiveFavChannels();
        // The last playlist date is written only at the end of getSeriesCategoryModels, so a chain
        // that stopped early makes the next call download again.
        if (realmChannels.size() == 0 || !dateFormat.format(new Date()).equals(preferenceHelper.getSharedPreferenceLastPlaylistDate())) {
            // Aborts a download that is still running before it is replaced, so only the newest
            // task's listener continues the chain.
            if (fetchChannelsTask != null && !fetchChannelsTask.isComplete()) {
                fetchChannelsTask.abort();
            }

            fetchChannelsTask = new FetchChannelsTask();
            fetchChannelsTask.setOnCompleteListener(items -> handleChannelsFetched(realmChannels, favList, items));
            fetchChannelsTask.setOnGenericExceptionListener(ex -> onChannelFetchError(ex));
            fetchChannelsTask.execute();
        } else {
            getLiveCategoryModels(new ArrayList<>(realmChannels));
        }
    }

    /**
     * realmChannels was queried before the download started; its size is compared with the fetched
     * list to decide whether the store must be rewritten.
     */
    private void handleChannelsFetched(RealmResults<EPGChannel> realmChannels, List<String> favList, List<EPGChannel> items) {
        // Equal counts leave the stored records untouched, yet the fetched list is still used for
        // the categories. A changed list with the same length is therefore not saved.
        if (realmChannels.size() != items.size()) {
            Collections.sort(items, (channel1, channel2) -> compareChannelsByCategory(channel1, channel2));

            for (int i = 0; i < items.size(); i++) {
                EPGChannel epgChannel = items.get(i);
                // Numbers channels from 1 in their sorted order. For example, the third channel
                // after sorting by category name gets count 3.
                epgChannel.setCount(i + 1);

                if (favList.size() > 0) {
                    for (String s : favList) {
                        if (epgChannel.getName().equalsIgnoreCase(s)) {
                            epgChannel.setIs_favorite(true);
                        }
                    }
                }
            }

            // Deletes every stored channel and inserts the new list in one transaction, so readers
            // never see a half-replaced table.
            realm.executeTransaction(realm1 -> replaceChannels(items, realm1));
        }
        // Runs in both branches, so categories always reflect the downloaded list.
        getLiveCategoryModels(items);
    }

    /**
     * Groups channels by category name, ignoring case. For channels in "News", "Sports", "news",
     * the first and third share one key, and that key's value becomes "news", the last spelling
     * seen. The saved list is then fav_id, "0" → "news", "1" → "Sports". The chain then moves on
     * to movies.
     */
    private void getLiveCategoryModels(List<EPGChannel> items) {
        categoryHashMap = new HashMap<>();

        for (EPGChannel item : items) {
            addChannelToCategory(item);
        }

        // Because keys sort by their time prefix, this order is first-seen order. Ids "0", "1", …
        // are positions in it, and the entry names are the group titles the keys map to.
        TreeSet<String> categories = new TreeSet<>(categoryHashMap.keySet());
        List<CategoryModel> categoryModels = new ArrayList<>();
        // The favourites entry is always placed first, ahead of the numbered categories, so its
        // position does not depend on the data.
        categoryModels.add(new CategoryModel("fav_id", words.getFavorite()));
        int c = 0;
        for (String category : categories) {
            categoryModels.add(new CategoryModel(String.valueOf(c), categoryHashMap.get(category)));
            c++;
        }
        preferenceHelper.setSharedPreferenceLiveCategory(categoryModels);
        getMovieModels();
    }

    /**
     * Same refresh rule as for channels. Favourite names and resume entries are read before the
     * download so they can be reapplied to the newly inserted movies.
     */
    private void getMovieModels() {
        RealmResults<MovieModel> realmMovies = realm.where(MovieModel.class).findAll();
        List<String> favList = preferenceHelper.getSharedPreferenceVodFavNames();
        List<ResumeModel> resumeModels = preferenceHelper.getSharedPreferenceResumeModel();
        if (realmMovies.size() == 0  || !dateFormat.format(new Date()).equals(preferenceHelper.getSharedPreferenceLastPlaylistDate())) {
            if (fetchVideosTask != null && !fetchVideosTask.isComplete()) {
                fetchVideosTask.abort();
            }

            fetchVideosTask = new FetchVideosTask();
            fetchVideosTask.setOnCompleteListener(items -> {
                // Favourite and resume flags are restored only when the table is rewritten; with
                // equal counts the stored movies keep the flags they already had.
                if (realmMovies.size() != items.size()) {
                    realm.executeTransaction(realm1 -> replaceMovies(items, realm1));
                    if (favList.size() > 0) {
                        for (String s : favList) {
                            // Each name gets its own transaction and matches by exact name, so
                            // only the first movie with that name is flagged.
                            realm.executeTransaction(realm1 -> markMovieFavorite(s, realm1));
                        }
                    }
                    if (resumeModels.size() > 0) {
                        for (ResumeModel model : resumeModels) {
                            realm.executeTransaction(realm1 -> markRecentMovie(model, realm1));
                        }
                    }
                }
                getMovieCategoryModels(items);
            });
            fetchVideosTask.setOnGenericExceptionListener(ex -> onMovieFetchError(ex));
            fetchVideosTask.execute();
        } else {
            getMovieCategoryModels(new ArrayList<>(realmMovies));
        }
    }

    /**
     * Builds VOD categories the same way as the live ones, but with three fixed entries in front:
     * all, favourites and resume. The numbered ids restart at "0", so ids are only unique within
     * one kind. The chain then moves on to episodes.
     */
    private void getMovieCategoryModels(List<MovieModel> items) {
        categoryHashMap = new HashMap<>();

        for (MovieModel item : items) {
            addMovieToCategory(item);
        }

        TreeSet<String> categories = new TreeSet<>(categoryHashMap.keySet());
        List<CategoryModel> categoryModels = new ArrayList<>();
        // The fixed entries use string ids, so they cannot collide with the numbered ones that
        // follow.
        categoryModels.add(new CategoryModel("all_id", "All"));
        categoryModels.add(new CategoryModel("fav_id", words.getFavorite()));
        categoryModels.add(new CategoryModel("resume_id", words.getResume_to_watch()));
        int c = 0;
        for (String category : categories) {
            categoryModels.add(new CategoryModel(String.valueOf(c), categoryHashMap.get(category)));
            c++;
        }

        preferenceHelper.setSharedPreferenceVodCategory(categoryModels);
        getEpisodeModels();
    }

    /**
     * Same refresh rule again. The completion handler derives the series from the episodes, so no
     * separate series download is needed on this path.
     */
    private void getEpisodeModels() {
        RealmResults<EpisodeModel> realmEpisodes = realm.where(EpisodeModel.class).findAll();

        if (realmEpisodes.size() == 0 || !dateFormat.format(new Date()).equals(preferenceHelper.getSharedPreferenceLastPlaylistDate())) {
            if (fetchEpisodesTask != null && !fetchEpisodesTask.isComplete()) {
                fetchEpisodesTask.abort();
            }

            fetchEpisodesTask = new FetchEpisodeTask();
            fetchEpisodesTask.setOnCompleteListener(items -> handleEpisodesFetched(realmEpisodes, items));
            fetchEpisodesTask.setOnGenericExceptionListener(ex -> onEpisodeFetchError(ex));
            fetchEpisodesTask.execute();
        } else {
            getSeriesFromEpisodes(new ArrayList<>(realmEpisodes));
        }
    }

    /**
     * When the counts differ, episodes and series are cleared and the new episodes are inserted.
     * Series are rebuilt from the episodes in the next step either way.
     */
    void handleEpisodesFetched(RealmResults<EpisodeModel> realmEpisodes, List<EpisodeModel> items) {
        if (realmEpisodes.size() != items.size()) {
            // Series are cleared together with episodes because every series record on this path
            // is derived from the episodes.
            realm.executeTransaction(realm1 -> clearEpisodesAndSeries(realm1));
            realm.executeTransaction(realm1 -> realm1.insertOrUpdate(items));
        }
        getSeriesFromEpisodes(items);
    }

    /**
     * First step of the account chain. It fetches live categories, puts favourites first, and may
     * restart the EPG download before moving on to VOD categories.
     */
    private void getLiveCategory() {
        try {
            RetroClass.getAPIService(preferenceHelper.getSharedPreferenceServerUrl()).get_live_categories(username, password).enqueue(new Callback<List<CategoryModel>>() {
                @Override
                public void onResponse(Call<List<CategoryModel>> call, Response<List<CategoryModel>> response) {
                    loginRetryCount = 0;
                    List<CategoryModel> categoryModels = response.body();
                    if (categoryModels == null) categoryModels = new ArrayList<>();
                    // A missing body becomes an empty list, so the saved list still holds at least
                    // the favourites entry.
                    categoryModels.add(0, new CategoryModel("fav_id", words.getFavorite()));

                    // Category ids whose lowercased names contain any of the listed words are
                    // added to a shared set in Constants. Adding never removes earlier ids, so the
                    // set keeps growing across calls.
                    for (CategoryModel categoryModel : categoryModels) {
                        String catName = categoryModel.getName().toLowerCase();
                        if (catName.contains("adult") || catName.contains("xxx") || catName.contains("porn") || catName.contains("english")) {
                            Constants.xxx_live_categories.add(categoryModel.getId());
                        }
                    }
                    preferenceHelper.setSharedPreferenceLiveCategory(categoryModels);

                    //Update epg
                    if (realm.where(EPGModel.class).findAll().size() == 0 || !dateFormat.format(new Date()).equalsIgnoreCase(preferenceHelper.getSharedPreferenceLastEpgDate())) {
                        // The EPG is reloaded only when no programme records are stored or the
                        // last EPG date is not today. Stopping the service first makes the start
                        // below begin a new run.
                        stopEpgService();
                        startEpgService();
                    }

                    getVodCategory();
                }

                @Override
                public void onFailure(Call<List<CategoryModel>> call, Throwable t) {
                    // Retries the same step while attempts remain; after that the chain moves on
                    // without live categories.
                    if (loginRetryCount < 2) {
                        loginRetryCount += 1;
                        getLiveCategory();
                    } else {
                        getVodCategory();
                    }
                }
            });
        }catch (Exception e){
            // A request that cannot even be built, for example because the stored server URL is
            // invalid, skips straight to the next step.
            getVodCategory();
        }
    }

    /**
     * Favourite names are read before the request so they can be applied to the new channels
     * before the channels are stored.
     */
    private void getLiveStreams() {
        List<String> favList = preferenceHelper.getSharedPreferenceLiveFavChannels();
        try {
            RetroClass.getAPIService(preferenceHelper.getSharedPreferenceServerUrl()).get_live_streams(username, password).enqueue(new Callback<List<EPGChannel>>() {
                @Override
                public void onResponse(@NonNull Call<List<EPGChannel>> call, @NonNull Response<List<EPGChannel>> response) {
                    loginRetryCount = 0;
                    if (response.body() != null) {
                        // Sorts by category id as text, ignoring case, so "10" comes before "2".
                        // Counts then follow that order.
                        Collections.sort(response.body(), (channel1, channel2) -> compareChannelsByCategoryId(channel1, channel2));

                        for (int i = 0; i < response.body().size(); i++) {
                            EPGChannel epgChannel = response.body().get(i);
                            epgChannel.setCount(i + 1);

                            if (favList.size() > 0) {
                                for (String s : favList) {
                                    if (epgChannel.getName().equalsIgnoreCase(s)) {
                                        epgChannel.setIs_favorite(true);
                                    }
                                }
                            }
                        }

                        // Channels are replaced only when a body arrives; a null body keeps the
                        // stored channels and the chain still continues.
                        realm.executeTransaction(realm1 -> replaceChannels(response.body(), realm1));

                    }
                    // This and the matching calls in onFailure and the catch make sure the chain
                    // continues whether the step succeeds or fails.
                    getVodStreams();
                }

                @Override
                public void onFailure(Call<List<EPGChannel>> call, Throwable t) {
                    if (loginRetryCount < 2) {
                        loginRetryCount += 1;
                        getLiveStreams();
                    } else {
                        getVodStreams();
                    }
                }
            });
        }catch (Exception e){
            getVodStreams();
        }
    }

    /**
     * Replaces the stored movies, then reapplies favourite and resume flags by exact name match,
     * each in its own transaction. After that it continues with series.
     */
    private void getVodStreams() {
        List<String> favList = preferenceHelper.getSharedPreferenceVodFavNames();
        List<ResumeModel> resumeModels = preferenceHelper.getSharedPreferenceResumeModel();
        try {
            RetroClass.getAPIService(preferenceHelper.getSharedPreferenceServerUrl()).get_vod_streams(username, password).enqueue(new Callback<List<MovieModel>>() {
                @Override
                public void onResponse(Call<List<MovieModel>> call, Response<List<MovieModel>> response) {
                    loginRetryCount = 0;
                    if (response.body() != null) {
                        // Flags can only be set after the insert, since markMovieFavorite and
                        // markRecentMovie look the movies up in the store.
                        realm.executeTransaction(realm1 -> replaceMovies(response.body(), realm1));
                        if (favList.size() > 0) {
                            for (String s : favList) {
                                realm.executeTransaction(realm1 -> markMovieFavorite(s, realm1));
                            }
                        }
                        if (resumeModels.size() > 0) {
                            for (ResumeModel resumeModel : resumeModels) {
                                realm.executeTransaction(realm1 -> markRecentMovie(resumeModel, realm1));
                            }
                        }
                    }
                    getSeriesStreams();
                }

                @Override
                public void onFailure(Call<List<MovieModel>> call, Throwable t) {
                    if (loginRetryCount < 2) {
                        loginRetryCount += 1;
                        getVodStreams();
                    } else {
                        getSeriesStreams();
                    }
                }
            });
        }catch (Exception e) {
            getSeriesStreams();
        }
    }

    /**
     * Derives one series record per distinct series name from the episodes, stores them, then
     * marks favourites. The TreeSet makes the series list alphabetical, with case-sensitive
     * ordering.
     */
    private void getSeriesFromEpisodes(List<EpisodeModel> items) {
        List<SeriesModel> seriesItems = new ArrayList<>();
        List<String> favList = preferenceHelper.getSharedPreferenceSeriesFavNames();

        //Create episodeModelHashMap
        episodeModelHashMap = new HashMap<>();
        for (EpisodeModel episodeModel : items) {
            addEpisodeToSeries(episodeModel);
        }
        // Keys are never null here, because addEpisodeToSeries maps a null name to "All".
        TreeSet<String> seriesNames = new TreeSet<>(episodeModelHashMap.keySet());
        List<EpisodeModel> episodeModels;
        SeriesModel seriesModel;
        for (String seriesName : seriesNames) {
            if (seriesName != null) {
                episodeModels = episodeModelHashMap.get(seriesName);
                if (episodeModels != null && episodeModels.size() > 0) {
                    seriesModel = new SeriesModel();
                    seriesModel.setName(seriesName);
                    // Category and icon come from the first episode of that series in input order;
                    // later episodes do not change them.
                    seriesModel.setCategory_name(episodeModels.get(0).getCategory_name());
                    seriesModel.setStream_icon(episodeModels.get(0).getStream_icon());
                    seriesItems.add(seriesModel);
                }
            }
        }

        // Replaces every stored series with the derived list; favourite flags are reapplied
        // afterwards, because the new records start without them.
        realm.executeTransaction(realm1 -> replaceSeriesList(seriesItems, realm1));
        if (favList.size() > 0) {
            for (String s : favList) {
                realm.executeTransaction(realm1 -> markSeriesFavorite(s, realm1));
            }
        }
        getSeriesCategoryModels(seriesItems);
    }

    /**
     * Last step of the playlist chain: it builds series categories with all and favourites in
     * front, then records today as the playlist date.
     */
    private void getSeriesCategoryModels(List<SeriesModel> items) {
        categoryHashMap = new HashMap<>();

        for (SeriesModel item : items) {
            addSeriesToCategory(item);
        }

        TreeSet<String> categories = new TreeSet<>(categoryHashMap.keySet());
        List<CategoryModel> categoryModels = new ArrayList<>();
        categoryModels.add(new CategoryModel("all_id", "All"));
        categoryModels.add(new CategoryModel("fav_id", words.getFavorite()));
        int c = 0;
        for (String category : categories) {
            categoryModels.add(new CategoryModel(String.valueOf(c), categoryHashMap.get(category)));
            c++;
        }

        preferenceHelper.setSharedPreferenceSeriesCategory(categoryModels);
        // Written only here, after all three kinds have been processed, so an interrupted chain
        // leaves the old date and forces a new download next time.
        preferenceHelper.setSharedPreferenceLastPlaylistDate(dateFormat.format(new Date()));

        doNextTask(true);
    }

    /**
     * Like the other add*ToCategory methods, it reuses the existing key when a key with the same
     * name, ignoring case, exists. Otherwise it creates a new key from the current time in
     * milliseconds and the name.
     */
    private void addMovieToCategory(MovieModel model) {
        String key = getKeyFromCategoryName(model.getCategory_name());
        // getKeyFromCategoryName returns null when there is no match, and a lookup with the null
        // key returns null, so that case also creates a new key.
        if (categoryHashMap.get(key) == null) {
            key = new Date().getTime() + "!@#%" + model.getCategory_name();
        }
        // Putting under an existing key overwrites the display name with this item's spelling.
        categoryHashMap.put(key, model.getCategory_name());
    }

    /**
     * Saves the series categories with all and favourites in front, then continues with live
     * streams.
     */
    private void getSeriesCategory() {
        try {
            RetroClass.getAPIService(preferenceHelper.getSharedPreferenceServerUrl()).get_series_categories(username, password).enqueue(new Callback<List<CategoryModel>>() {
                @Override
                public void onResponse(Call<List<CategoryModel>> call, Response<List<CategoryModel>> response) {
                    loginRetryCount = 0;
                    List<CategoryModel> catModels = response.body();
                    if (catModels == null) catModels = new ArrayList<>();
                    catModels.add(0, new CategoryModel("all_id", "All"));
                    catModels.add(1, new CategoryModel("fav_id", words.getFavorite()));
                    preferenceHelper.setSharedPreferenceSeriesCategory(catModels);
                    getLiveStreams();
                }

                @Override
                public void onFailure(Call<List<CategoryModel>> call, Throwable t) {
                    if (loginRetryCount < 2) {
                        loginRetryCount += 1;
                        getSeriesCategory();
                    } else {
                        getLiveStreams();
                    }
                }
            });
        }catch (Exception e){
            getLiveStreams();
        }
    }

    /**
     * Last step of the account chain. It replaces the stored series, reapplies favourite names and
     * reports success. Unlike the playlist chain, it does not write the last playlist date.
     */
    private void getSeriesStreams() {
        List<String> favList = preferenceHelper.getSharedPreferenceSeriesFavNames();
        try {
            RetroClass.getAPIService(preferenceHelper.getSharedPreferenceServerUrl()).get_series(username, password).enqueue(new Callback<List<SeriesModel>>() {
                @Override
                public void onResponse(Call<List<SeriesModel>> call, Response<List<SeriesModel>> response) {
                    loginRetryCount = 0;
                    if (response.body() != null) {
                        realm.executeTransaction(realm1 -> replaceSeriesList(response.body(), realm1));
                        if (favList.size() > 0) {
                            for (String s : favList) {
                                realm.executeTransaction(realm1 -> markSeriesFavorite(s, realm1));
                            }
                        }
                    }
                    // Success is reported even for a null body; only an expired account reports
                    // false.
                    doNextTask(true);
                }

                @Override
                public void onFailure(Call<List<SeriesModel>> call, Throwable t) {
                    if (loginRetryCount < 2) {
                        loginRetryCount += 1;
                        getSeriesStreams();
                    } else {
                        doNextTask(true);
                    }
                }
            });
        }catch (Exception e){
            doNextTask(true);
        }
    }

    /**
     * Saves the VOD categories with all, favourites and resume at positions 0 to 2, then flags
     * matching category ids into a shared set in Constants before moving on to series categories.
     */
    private void getVodCategory() {
        try {
            RetroClass.getAPIService(preferenceHelper.getSharedPreferenceServerUrl()).get_vod_categories(username, password).enqueue(new Callback<List<CategoryModel>>() {
                @Override
                public void onResponse(Call<List<CategoryModel>> call, Response<List<CategoryModel>> response) {
                    loginRetryCount = 0;
                    List<CategoryModel> categoryModels = response.body();
                    if (categoryModels == null) categoryModels = new ArrayList<>();
                    // The inserts use fixed positions, so they must run in this order to end up as
                    // all, favourites, resume.
                    categoryModels.add(0, new CategoryModel("all_id", "All"));
                    categoryModels.add(1, new CategoryModel("fav_id", words.getFavorite()));
                    categoryModels.add(2, new CategoryModel("resume_id", words.getResume_to_watch()));
                    preferenceHelper.setSharedPreferenceVodCategory(categoryModels);

                    // This check also covers the three fixed entries just added, and it uses a
                    // shorter word list than the live categories do.
                    for (CategoryModel categoryModel : categoryModels) {
                        String catName = categoryModel.getName().toLowerCase();
                        if (catName.contains("adult") || catName.contains("xxx") || catName.contains("porn")) {
                            Constants.xxx_vod_categories.add(categoryModel.getId());
                        }
                    }

                    getSeriesCategory();
                }

                @Override
                public void onFailure(Call<List<CategoryModel>> call, Throwable t) {
                    if (loginRetryCount < 2) {
                        loginRetryCount += 1;
                        getVodCategory();
                    } else {
                        getSeriesCategory();
                    }

                }
            });
        }catch (Exception e){
            getSeriesCategory();
        }
    }

    // Category keys have the form "<timestamp>!@#%<category name>"
    private String getCategoryNameFromKey(String key) {
        // split takes a regex, but none of these four characters is special, so the separator
        // matches literally. The limit keeps an empty name as the second part.
        return key.split("!@#%", 2)[1];
    }

    /**
     * Scans the keys in sorted order and returns the first one whose name part equals
     * categoryName, ignoring case. The cost grows with the number of categories for each item
     * added.
     */
    private String getKeyFromCategoryName(String categoryName) {
        TreeSet<String> keys = new TreeSet<>(categoryHashMap.keySet());
        for (String key : keys) {
            if (getCategoryNameFromKey(key).equalsIgnoreCase(categoryName)) {
                return key;
            }
        }
        // A null result tells the add*ToCategory methods to create a new key.
        return null;
    }

    /**
     * Appends the episode to its series' list, creating the list on the first episode, so episodes
     * keep their input order within a series.
     */
    private void addEpisodeToSeries(EpisodeModel model) {
        String key = model.getSeries_name();
        // Both a null name and the literal text "null" are grouped under "All".
        if (key == null || key.equals("null")) {
            key = "All";
        }

        List<EpisodeModel> models = episodeModelHashMap.get(key);
        if (models == null) {
            models = new ArrayList<>();
        }

        models.add(model);
        episodeModelHashMap.put(key, models);
    }

    /**
     * Same grouping rule as addMovieToCategory, applied to live channels.
     */
    private void addChannelToCategory(EPGChannel model) {
        String key = getKeyFromCategoryName(model.getCategory_name());
        if (categoryHashMap.get(key) == null) {
            key = new Date().getTime() + "!@#%" + model.getCategory_name();
        }
        categoryHashMap.put(key, model.getCategory_name());
    }

    /**
     * Same grouping rule, applied to series derived from episodes.
     */
    private void addSeriesToCategory(SeriesModel model) {
        String key = getKeyFromCategoryName(model.getCategory_name());
        if (categoryHashMap.get(key) == null) {
            key = new Date().getTime() + "!@#%" + model.getCategory_name();
        }
        categoryHashMap.put(key, model.getCategory_name());
    }

    /**
     * Synchronized on the class, like setBusy, so reads and writes of the shared flag see each
     * other's values across threads.
     */
    public static synchronized boolean isBusy() {
        return busy;
    }

    public static synchronized void setBusy(boolean busy) {
        BaseActivity.busy = busy;
    }

    /**
     * Entry point for account login. It needs realm, so it must be called after onCreate. Any
     * parsing error ends in a short toast and no completion callback.
     */
    public void goToLogin(String data, WordModels wordModels) {
        preferenceHelper = new SharedPreferenceHelper(this);
        try {
            words = wordModels;

            URL aURL = new URL(data);
            // Keeps only the scheme and authority, so a path and query in the data do not become
            // part of the API base URL.
            preferenceHelper.setSharedPreferenceServerUrl(aURL.getProtocol() + "://" + aURL.getAuthority());
            // The username is the value of the first query parameter and the password the value of
            // the second, by position and not by name; for "username=a&password=b" they are "a"
            // and "b". A missing query or a missing "=" throws and is caught below.
            username = aURL.getQuery().split("&")[0].split("=")[1];
            password = aURL.getQuery().split("&")[1].split("=")[1];
            userId = Utils.getUserId(data);

            // A different user wipes the whole database and resets all three category lists to
            // defaults, so the previous user's data is never shown.
            if (!preferenceHelper.getSharedPreferenceUserId().equalsIgnoreCase(userId)) {
                realm.executeTransaction(realm1 -> realm1.deleteAll());
                preferenceHelper.setSharedPreferenceUserId(userId);
                preferenceHelper.setSharedPreferenceLiveCategory(GetSharedInfo.getDefaultLiveCategory());
                preferenceHelper.setSharedPreferenceVodCategory(GetSharedInfo.getDefaultVodCategory());
                preferenceHelper.setSharedPreferenceSeriesCategory(GetSharedInfo.getDefaultSeriesCategory());
            }

            // Parsing must finish first, because authentication sends the fields set above.
            authentication(data);
        } catch (Exception e) {
            e.printStackTrace();
            // The toast is shown only for parsing and setup errors; network errors are handled
            // inside authentication.
            Toast.makeText(this, words.getAdd_correct_alert(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Items without a stream URL are dropped, and the three lists replace the ones held by
     * PellaTroApp.
     */
    private void prepareData(List<M3UItem> items) {
        List<M3UItem> channels = new ArrayList<>();
        List<M3UItem> vods = new ArrayList<>();
        List<M3UItem> series = new ArrayList<>();
        for (M3UItem item : items) {
            int type = getMediaType(item);
            if (type != Constants.NO_MEDIA_TYPE) {
                if (type == Constants.CHANNEL_TYPE) {
                    channels.add(item);
                } else if (type == Constants.VIDEO_TYPE) {
                    vods.add(item);
                } else {
                    series.add(item);
                }
            }
        }
        app.setM3UChannelsItems(channels);
        app.setM3UVideosItems(vods);
        app.setM3USeriesItems(series);
    }
    /**
     * Splits items by the same rule as prepareData and publishes the same three lists on the app
     * object.
     */
    private void prepareDemoData(List<M3UItem> items) {
        List<M3UItem> channels = new ArrayList<>();
        List<M3UItem> vods = new ArrayList<>();
        List<M3UItem> series = new ArrayList<>();

        for (M3UItem item : items) {
            int type = getMediaType(item);
            if (type != Constants.NO_MEDIA_TYPE) {
                if (type == Constants.CHANNEL_TYPE) {
                    channels.add(item);
                } else if (type == Constants.VIDEO_TYPE) {
                    vods.add(item);
                } else {
                    series.add(item);
                }
            }
        }
        app.setM3UChannelsItems(channels);
        app.setM3UVideosItems(vods);
        app.setM3USeriesItems(series);
    }

    // 0 = live channel, 1 = movie, 2 = series, -1 = no stream URL
    private int getMediaType(M3UItem m3UItem) {
        String path = m3UItem.getStreamURL();
        if (path != null && path.length() > 0) {
            // Movie markers are checked before "series/", so a URL containing both, such as
            // "a/series/movie/x", counts as a movie.
            if (path.contains("movie/") || path.contains("=movie") || path.contains("==movie") || path.contains("vod/") || path.contains("video/")) {
                return Constants.VIDEO_TYPE;
            } else if (path.contains("series/")) {
                return Constants.SERIES_TYPE;
            } else {
                return Constants.CHANNEL_TYPE;
            }
        }
        return Constants.NO_MEDIA_TYPE;
    }

    /**
     * Sets up the default Realm before any load method runs; every method here depends on the
     * realm field assigned at the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize Realm
        Realm.init(this);

        // Get a Realm instance for this thread
        RealmConfiguration config = new RealmConfiguration.Builder().name("PellaTro.realm").schemaVersion(1).deleteRealmIfMigrationNeeded().allowWritesOnUiThread(true).build();
        // Transactions here run on whichever thread invokes them, including the main thread where
        // Retrofit delivers its callbacks, so writes on the UI thread must be allowed. A schema
        // change deletes the file instead of migrating it, and the empty tables then force a new
        // download.
        Realm.setDefaultConfiguration(config);
        realm = Realm.getInstance(config);
    }

    /**
     * The url is passed along only so the playlist path can be tried with the same data.
     */
    private void authentication(String url) {
        try {
            RetroClass.getAPIService(preferenceHelper.getSharedPreferenceServerUrl()).authentication(username, password).enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    loginRetryCount = 0;
                    // A response without user info or status is taken to mean the address is not
                    // an account API, and it is loaded as a playlist.
                    if (response.body() != null && response.body().getUser_info() != null && response.body().getUser_info().getStatus() != null) {
                        // Only "Active", ignoring case, continues the chain; any other status
                        // shows the expired message and reports false.
                        if (response.body().getUser_info().getStatus().equalsIgnoreCase("Active")) {
                            preferenceHelper.setSharedPreferenceLoginModel(response.body().getUser_info());
                            preferenceHelper.setSharedPreferenceUsername(username);
                            preferenceHelper.setSharedPreferencePassword(password);
                            // Stores the server's clock offset from the two time fields before any
                            // category request is made.
                            Constants.setServerTimeOffset(response.body().getServerModel().getTimestamp_now(), response.body().getServerModel().getTime_now());
                            getLiveCategory();
                        } else {
                            Toast.makeText(getApplicationContext(), words.getAccount_expired(), Toast.LENGTH_LONG).show();
                            doNextTask(false);
                        }
                    } else {
                        // The playlist flag is saved before the reload, so other code can tell
                        // which path was used.
                        preferenceHelper.setSharedPreferenceISM3U(true);
                        reloadM3UData(url, words);
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    // After two retries, network failures also fall back to the playlist path.
                    if (loginRetryCount < 2) {
                        loginRetryCount += 1;
                        authentication(url);
                    } else {
                        preferenceHelper.setSharedPreferenceISM3U(true);
                        reloadM3UData(url, words);
                    }
                }
            });
        }catch (Exception e){
            // A request that cannot be built also falls back to the playlist path.
            preferenceHelper.setSharedPreferenceISM3U(true);
            reloadM3UData(url, words);
        }
    }

    /**
     * Loads a demo playlist and only its channels. The user check matches reloadM3UData but does
     * not reset the category lists.
     */
    public void reloadDemoData(String data, WordModels wordModels) {
        words = wordModels;
        preferenceHelper = new SharedPreferenceHelper(this);
        // While another load holds the flag, the call does nothing, and doNextTask is not called
        // for it.
        if (!isBusy()) {
            setBusy(true);
            userId = Utils.getUserId(data);
            // A new user id wipes the whole database before the download.
            if (!preferenceHelper.getSharedPreferenceUserId().equalsIgnoreCase(userId)) {
                realm.executeTransaction(realm1 -> realm1.deleteAll());
                preferenceHelper.setSharedPreferenceUserId(userId);
            }
            fetchDemoItems(data);
        }
    }

    /**
     * Starts the playlist path; it returns without any callback when a load is already running.
     */
    public void reloadM3UData(String data, WordModels wordModels) {
        words = wordModels;
        preferenceHelper = new SharedPreferenceHelper(this);
        if (!isBusy()) {
            setBusy(true);

            userId = Utils.getUserId(data);
            if (!preferenceHelper.getSharedPreferenceUserId().equalsIgnoreCase(userId)) {
                realm.executeTransaction(realm1 -> realm1.deleteAll());
                preferenceHelper.setSharedPreferenceUserId(userId);
            }
            fetchM3UItems(data);
        }
    }

    /**
     * Shares its steps with notifyM3uIncorrectAndNext: report false, then show the incorrect-user
     * message.
     */
    void notifyM3uUserIncorrect() {
        doNextTask(false);
        Toast.makeText(getApplicationContext(), words.getUser_incorrect(), Toast.LENGTH_SHORT).show();
    }

    void notifyM3uIncorrectAndNext() {
        doNextTask(false);
        Toast.makeText(getApplicationContext(), words.getUser_incorrect(), Toast.LENGTH_SHORT).show();
    }

    /**
     * An empty playlist is treated as wrong credentials. Otherwise the items are split and the
     * channel, movie and episode chain starts. The busy flag is cleared as soon as that chain has
     * been started, not when it finishes.
     */
    void onM3uItemsFetched(List<M3UItem> items) {
        if (items.size() == 0) {
            runOnUiThread(this::notifyM3uIncorrectAndNext);
        } else {
            prepareData(items);
            getChannelModels();
        }
        // Runs in both branches, so an empty result also frees the flag for the next load.
        setBusy(false);
    }

    /**
     * Network-unavailable and other failures both end with false and the incorrect-user message on
     * the UI thread.
     */
    void onM3uNetworkError(NetworkErrorException e) {
        runOnUiThread(this::notifyM3uUserIncorrect);
        setBusy(false);
    }

    void onM3uFetchException(Exception e) {
        runOnUiThread(this::notifyM3uUserIncorrect);
        setBusy(false);
    }

    /**
     * Same abort-and-replace pattern as the model downloads, so at most one playlist download can
     * reach onM3uItemsFetched.
     */
    private void fetchM3UItems(String url) {
        if (fetchM3uItemsTask != null && !fetchM3uItemsTask.isComplete()) {
            fetchM3uItemsTask.abort();
        }

        fetchM3uItemsTask = new FetchM3uItemsTask(url, null);
        fetchM3uItemsTask.setOnCompleteListener(items -> onM3uItemsFetched(items));
        fetchM3uItemsTask.setOnGenericExceptionListener(ex -> onM3uFetchException(ex));
        fetchM3uItemsTask.setOnNetworkUnavailableListener(ex -> onM3uNetworkError(ex));
        fetchM3uItemsTask.execute();
    }

    /**
     * Unlike onM3uItemsFetched, the empty case calls the toast and doNextTask directly, not
     * through runOnUiThread.
     */
    void onDemoItemsFetched(List<M3UItem> items) {
        if (items.size() == 0) {
            Toast.makeText(getApplicationContext(), words.getUser_incorrect(), Toast.LENGTH_SHORT).show();
            doNextTask(false);
        } else {
            prepareDemoData(items);
            // The demo path refreshes channels only; movies and episodes are split into the app
            // lists but are not stored.
            getDemoModels();
        }
        // Cleared right after getDemoModels starts its download, before that download completes.
        setBusy(false);
    }

    void notifyDemoUserIncorrectAndNext() {
        Toast.makeText(getApplicationContext(), words.getUser_incorrect(), Toast.LENGTH_SHORT).show();
        doNextTask(false);
    }

    /**
     * Both demo failure listeners show the incorrect-user message and report false.
     */
    void onDemoFetchException(Exception e) {
        runOnUiThread(this::notifyDemoUserIncorrect);
        setBusy(false);
    }

    void fetchDemoItemsNetworkFailed(NetworkErrorException e) {
        runOnUiThread(this::notifyDemoUserIncorrectAndNext);
        setBusy(false);
    }
    void notifyDemoUserIncorrect() {
        Toast.makeText(getApplicationContext(), words.getUser_incorrect(), Toast.LENGTH_SHORT).show();
        doNextTask(false);
    }
    void onDemoModelsReady() {
        doNextTask(true);
    }

    /**
     * Replaces stored channels only when the count changed. Demo channels are not sorted, numbered
     * or marked as favourites.
     */
    void onDemoChannelsFetched(RealmResults<EPGChannel> demoChannelsRealm, List<EPGChannel> fetchedChannels) {
        if (demoChannelsRealm.size() != fetchedChannels.size()) {
            realm.executeTransaction(realm1 -> replaceChannels(fetchedChannels, realm1));
        }
        onDemoModelsReady();
    }

    /**
     * A failed demo channel download reports false after a network-error toast, and frees the busy
     * flag.
     */
    void onDemoChannelsException(Exception e) {
        runOnUiThread(() -> {
            showNetworkError();
            doNextTask(false);
        });
        setBusy(false);
    }

    /**
     * Uses the same empty-or-not-today rule. The demo path never writes the playlist date itself,
     * so it reuses stored channels only when another path recorded today's date.
     */
    private void getDemoModels() {
        RealmResults<EPGChannel> demoChannelsRealm = realm.where(EPGChannel.class).findAll();
        if (demoChannelsRealm.size() == 0 || !dateFormat.format(new Date()).equals(preferenceHelper.getSharedPreferenceLastPlaylistDate())) {
            if (fetchChannelsTask != null && !fetchChannelsTask.isComplete()) {
                fetchChannelsTask.abort();
            }

            fetchChannelsTask = new FetchChannelsTask();
            fetchChannelsTask.setOnCompleteListener(ch_items -> {
                onDemoChannelsFetched(demoChannelsRealm, ch_items);
            });
            fetchChannelsTask.setOnGenericExceptionListener(ex -> onDemoChannelsException(ex));
            fetchChannelsTask.execute();
        } else {
            // Even without a download, completion is posted to the UI thread, so the caller is
            // always notified asynchronously.
            runOnUiThread(this::onDemoModelsReady);
        }
    }

    void showNetworkError() {
        Toast.makeText(getApplicationContext(), words.getNetwork_error(), Toast.LENGTH_SHORT).show();
    }




    /**
     * Shares fetchM3uItemsTask with fetchM3UItems, so a demo download aborts an unfinished
     * playlist download and the reverse.
     */
    private void fetchDemoItems(String url) {
        if (fetchM3uItemsTask != null && !fetchM3uItemsTask.isComplete()) {
            fetchM3uItemsTask.abort();
        }

        fetchM3uItemsTask = new FetchM3uItemsTask(url, null);
        fetchM3uItemsTask.setOnCompleteListener(list -> onDemoItemsFetched(list));
        fetchM3uItemsTask.setOnGenericExceptionListener(ex -> onDemoFetchException(ex));
        fetchM3uItemsTask.setOnNetworkUnavailableListener(ex -> fetchDemoItemsNetworkFailed(ex));
        fetchM3uItemsTask.execute();
    }

    public void stopEpgService() {
        stopService(new Intent(this, EpgDownloadService.class));
    }

    /**
     * Old programme records are deleted before the service starts, so the service fills an empty
     * table.
     */
    private void startEpgService() {
        realm.executeTransaction(realm1 -> clearEpgModels(realm1));
        Intent intent = new Intent(this, EpgDownloadService.class);
        startService(intent);
    }

    /**
     * Static helpers take the transaction's Realm and must be called inside executeTransaction, as
     * every caller here does.
     */
    static void clearEpisodesAndSeries(Realm realm1) {
        realm1.where(EpisodeModel.class).findAll().deleteAllFromRealm();
        realm1.where(SeriesModel.class).findAll().deleteAllFromRealm();
    }

    static void clearEpgModels(Realm realm1) {
        realm1.where(EPGModel.class).findAll().deleteAllFromRealm();
    }

    /**
     * Deletes every stored channel and then inserts the new list. insertOrUpdate overwrites
     * records whose primary key matches, so duplicates in the list do not fail the insert.
     */
    static void replaceChannels(List<EPGChannel> channels, Realm realm1) {
        realm1.where(EPGChannel.class).findAll().deleteAllFromRealm();
        realm1.insertOrUpdate(channels);
    }

    static void replaceMovies(List<MovieModel> movies, Realm realm1) {
        realm1.where(MovieModel.class).findAll().deleteAllFromRealm();
        realm1.insertOrUpdate(movies);
    }

    static void replaceSeriesList(List<SeriesModel> series, Realm realm1) {
        realm1.where(SeriesModel.class).findAll().deleteAllFromRealm();
        realm1.insertOrUpdate(series);
    }

    /**
     * Orders channels by category name, ignoring case; used before numbering playlist channels.
     */
    static int compareChannelsByCategory(EPGChannel channel1, EPGChannel channel2) {
        return channel1.getCategory_name().compareToIgnoreCase(channel2.getCategory_name());
    }

    /**
     * Orders by category id as text, so numeric ids sort by characters, not by numeric value.
     */
    static int compareChannelsByCategoryId(EPGChannel channel1, EPGChannel channel2) {
        return channel1.getCategory_id().compareToIgnoreCase(channel2.getCategory_id());
    }

    /**
     * Matches the exact stored name; findFirst means only one movie is flagged when names repeat.
     */
    static void markMovieFavorite(String name, Realm realm1) {
        MovieModel movie = realm1.where(MovieModel.class).equalTo("name", name).findFirst();
        if (movie != null) {
            movie.setIs_favorite(true);
        }
    }

    /**
     * Copies the saved progress and last position onto the movie with the same name, so resume
     * data survives a full table replace.
     */
    static void markRecentMovie(ResumeModel resumeModel, Realm realm1) {
        MovieModel movie = realm1.where(MovieModel.class).equalTo("name", resumeModel.getName()).findFirst();
        if (movie != null) {
            movie.setIs_recent(true);
            movie.setPro(resumeModel.getPro());
            movie.setTime(resumeModel.getLast_position());
        }
    }

    /**
     * Same exact-name, first-match rule as markMovieFavorite, applied to series.
     */
    static void markSeriesFavorite(String name, Realm realm1) {
        SeriesModel series = realm1.where(SeriesModel.class).equalTo("name", name).findFirst();
        if (series != null) {
            series.setIs_favorite(true);
        }
    }
}
