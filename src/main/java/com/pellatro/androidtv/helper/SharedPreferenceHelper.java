/*
 * Persists login details, user settings and cached lists in one private SharedPreferences file.
 * Each setter and getter pair works on a single key: strings, ints and booleans are stored
 * directly, while objects and lists pass through one Gson instance, with lists read back through
 * getList. Every setter uses the shared editor followed by apply, so the new value is readable at
 * once while the disk write happens in the background. Getters fall back to fixed defaults for
 * keys never written.
 */
package com.pellatro.androidtv.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pellatro.androidtv.models.AppInfoModel;
import com.pellatro.androidtv.models.CategoryModel;
import com.pellatro.androidtv.models.EpisodeModel;
import com.pellatro.androidtv.models.LoginModel;
import com.pellatro.androidtv.models.ResumeModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's stored settings and cached data, in one SharedPreferences file. Objects and lists are
 * kept as Gson JSON; a list never read back is empty and can be changed. Where a setter and its
 * getter are named differently (ThemePos / ThemePosition, LiveCategory / LiveCategoryModels,
 * SeriesCategory / SeriesCategoryModel) they share one key. The colour, playlist and time-format
 * positions and the language code are also read through GetSharedInfo.
 */
public class SharedPreferenceHelper {
    /**
     * Name of the preferences file; changing it starts from an empty file and leaves the old
     * values unread.
     */
    private static final String PREFS_NAME = "pellatro_prefs";

    /**
     * Each key is used by exactly one setter and its getter; renaming a key strands whatever was
     * stored under the old name.
     */
    private static final String KEY_APP_INFO = "app_info";
    private static final String KEY_MAC_ADDRESS = "mac_address";
    private static final String KEY_PARENT_PASSWORD = "parent_password";
    private static final String KEY_LANGUAGE_CODE = "language_code";
    private static final String KEY_SERVER_URL = "server_url";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_LOGIN_MODEL = "login_model";
    private static final String KEY_IS_M3U = "is_m3u";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_THEME_POSITION = "theme_position";
    private static final String KEY_BUFFER_SIZE = "buffer_size";
    private static final String KEY_VOD_ORDER = "vod_order";
    private static final String KEY_SERIES_ORDER = "series_order";
    private static final String KEY_TIME_FORMAT = "time_format";
    private static final String KEY_PLAYLIST_POSITION = "playlist_position";
    private static final String KEY_EPG_COLOR_POSITION = "epg_color_position";
    private static final String KEY_ITEM_BG_COLOR_POSITION = "item_bg_color_position";
    private static final String KEY_LAST_PLAYLIST_DATE = "last_playlist_date";
    private static final String KEY_LAST_EPG_DATE = "last_epg_date";
    private static final String KEY_LAST_M3U_DATE = "last_m3u_date";
    private static final String KEY_LIVE_CATEGORIES = "live_categories";
    private static final String KEY_VOD_CATEGORIES = "vod_categories";
    private static final String KEY_SERIES_CATEGORIES = "series_categories";
    /**
     * The invisible lists hold plain strings, not CategoryModel objects like the category lists
     * above.
     */
    private static final String KEY_INVISIBLE_LIVE_CATEGORIES = "invisible_live_categories";
    private static final String KEY_INVISIBLE_VOD_CATEGORIES = "invisible_vod_categories";
    private static final String KEY_INVISIBLE_SERIES_CATEGORIES = "invisible_series_categories";
    /**
     * Favourite lists hold names as strings, the same shape that RealmController's getFav…Names
     * methods return.
     */
    private static final String KEY_LIVE_FAV_CHANNELS = "live_fav_channels";
    private static final String KEY_VOD_FAV_NAMES = "vod_fav_names";
    private static final String KEY_SERIES_FAV_NAMES = "series_fav_names";
    private static final String KEY_RESUME_MODELS = "resume_models";
    private static final String KEY_EPISODE_MODELS = "episode_models";

    /**
     * The editor is created once and reused by every setter; each put is followed by apply, which
     * commits everything pending in that editor.
     */
    private final SharedPreferences sharedPreferences;
    private final SharedPreferences.Editor editor;
    /**
     * One Gson serves every conversion; it keeps no per-key state.
     */
    private final Gson gson = new Gson();

    public SharedPreferenceHelper(Context context) {
        // MODE_PRIVATE limits the file to this app. Android hands out the same SharedPreferences
        // object for a given name within a process, so separate helpers see each other's writes.
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public void setSharedPreferenceAppInfo(AppInfoModel value) {
        // Gson writes a null model as the text "null", which the getter then reads back as null.
        editor.putString(KEY_APP_INFO, gson.toJson(value)).apply();
    }

    public AppInfoModel getSharedPreferenceAppInfo() {
        // A missing key yields a null string, and Gson returns null for it, so callers must handle
        // a null AppInfoModel.
        return gson.fromJson(sharedPreferences.getString(KEY_APP_INFO, null), AppInfoModel.class);
    }

    public void setSharedPreferenceMacAddress(String value) {
        editor.putString(KEY_MAC_ADDRESS, value).apply();
    }

    public String getSharedPreferenceMacAddress() {
        // Defaults to null, unlike the empty-string defaults of the server and account getters
        // below.
        return sharedPreferences.getString(KEY_MAC_ADDRESS, null);
    }

    public void setSharedPreferenceParentPassword(String value) {
        editor.putString(KEY_PARENT_PASSWORD, value).apply();
    }

    public String getSharedPreferenceParentPassword() {
        // Falls back to "0000" until a parent password is saved.
        return sharedPreferences.getString(KEY_PARENT_PASSWORD, "0000");
    }

    public void setSharedPreferenceLanguageCode(String value) {
        editor.putString(KEY_LANGUAGE_CODE, value).apply();
    }

    public String getSharedPreferenceLanguageCode() {
        // Null when no language was chosen, so a caller can tell that case apart from any saved
        // code.
        return sharedPreferences.getString(KEY_LANGUAGE_CODE, null);
    }

    public void setSharedPreferenceServerUrl(String value) {
        editor.putString(KEY_SERVER_URL, value).apply();
    }

    public String getSharedPreferenceServerUrl() {
        // Defaults to an empty string, not null, when never set; username, password and user id
        // behave the same way.
        return sharedPreferences.getString(KEY_SERVER_URL, "");
    }

    public void setSharedPreferenceUsername(String value) {
        editor.putString(KEY_USERNAME, value).apply();
    }

    public String getSharedPreferenceUsername() {
        return sharedPreferences.getString(KEY_USERNAME, "");
    }

    public void setSharedPreferencePassword(String value) {
        editor.putString(KEY_PASSWORD, value).apply();
    }

    public String getSharedPreferencePassword() {
        return sharedPreferences.getString(KEY_PASSWORD, "");
    }

    public void setSharedPreferenceUserId(String value) {
        editor.putString(KEY_USER_ID, value).apply();
    }

    public String getSharedPreferenceUserId() {
        return sharedPreferences.getString(KEY_USER_ID, "");
    }

    public void setSharedPreferenceLoginModel(LoginModel value) {
        editor.putString(KEY_LOGIN_MODEL, gson.toJson(value)).apply();
    }

    public LoginModel getSharedPreferenceLoginModel() {
        // Null until a login model is saved, the same as the app info.
        return gson.fromJson(sharedPreferences.getString(KEY_LOGIN_MODEL, null), LoginModel.class);
    }

    public void setSharedPreferenceISM3U(boolean value) {
        editor.putBoolean(KEY_IS_M3U, value).apply();
    }

    public boolean getSharedPreferenceISM3U() {
        // False until set, so on a fresh install this reads as not M3U.
        return sharedPreferences.getBoolean(KEY_IS_M3U, false);
    }

    public void setSharedPreferenceFirstLunch(boolean value) {
        editor.putBoolean(KEY_FIRST_LAUNCH, value).apply();
    }

    public boolean getSharedPreferenceFirstLunch() {
        // True until something stores false, so a fresh install counts as a first launch.
        return sharedPreferences.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public void setSharedPreferenceThemePos(int value) {
        editor.putInt(KEY_THEME_POSITION, value).apply();
    }

    public int getSharedPreferenceThemePosition() {
        // Defaults to 0; the setter is named ThemePos but writes this same key.
        return sharedPreferences.getInt(KEY_THEME_POSITION, 0);
    }

    public void setSharedPreferenceBufferSize(int value) {
        editor.putInt(KEY_BUFFER_SIZE, value).apply();
    }

    public int getSharedPreferenceBufferSize() {
        // Defaults to 0 when never set.
        return sharedPreferences.getInt(KEY_BUFFER_SIZE, 0);
    }

    public void setSharedPreferenceVodOrder(int value) {
        editor.putInt(KEY_VOD_ORDER, value).apply();
    }

    public int getSharedPreferenceVodOrder() {
        // Defaults to 1; passed as an order to RealmController, that value means stored order with
        // no sort.
        return sharedPreferences.getInt(KEY_VOD_ORDER, 1);
    }

    public void setSharedPreferenceSeriesOrder(int value) {
        editor.putInt(KEY_SERIES_ORDER, value).apply();
    }

    public int getSharedPreferenceSeriesOrder() {
        // Same default of 1 as the VOD order, kept under its own key.
        return sharedPreferences.getInt(KEY_SERIES_ORDER, 1);
    }

    public void setSharedPreferenceTimeFormat(int value) {
        editor.putInt(KEY_TIME_FORMAT, value).apply();
    }

    public int getSharedPreferenceTimeFormat() {
        // The time-format, playlist, EPG colour and item background positions below all default to
        // 0.
        return sharedPreferences.getInt(KEY_TIME_FORMAT, 0);
    }

    public void setSharedPreferencePlaylistPosition(int value) {
        editor.putInt(KEY_PLAYLIST_POSITION, value).apply();
    }

    public int getSharedPreferencePlaylistPosition() {
        return sharedPreferences.getInt(KEY_PLAYLIST_POSITION, 0);
    }

    public void setSharedPreferenceEpgColorPosition(int value) {
        editor.putInt(KEY_EPG_COLOR_POSITION, value).apply();
    }

    public int getSharedPreferenceEpgColorPosition() {
        return sharedPreferences.getInt(KEY_EPG_COLOR_POSITION, 0);
    }

    public void setSharedPreferenceItemBgColorPosition(int value) {
        editor.putInt(KEY_ITEM_BG_COLOR_POSITION, value).apply();
    }

    public int getSharedPreferenceItemBgColorPosition() {
        return sharedPreferences.getInt(KEY_ITEM_BG_COLOR_POSITION, 0);
    }

    public void setSharedPreferenceLastPlaylistDate(String value) {
        editor.putString(KEY_LAST_PLAYLIST_DATE, value).apply();
    }

    public String getSharedPreferenceLastPlaylistDate() {
        // Dates are stored exactly as given; an empty string means none was ever saved.
        return sharedPreferences.getString(KEY_LAST_PLAYLIST_DATE, "");
    }

    public void setSharedPreferenceLastEpgDate(String value) {
        editor.putString(KEY_LAST_EPG_DATE, value).apply();
    }

    public String getSharedPreferenceLastEpgDate() {
        return sharedPreferences.getString(KEY_LAST_EPG_DATE, "");
    }

    public void setSharedPreferenceLastM3uDate(String value) {
        editor.putString(KEY_LAST_M3U_DATE, value).apply();
    }

    public String getSharedPreferenceLastM3uDate() {
        return sharedPreferences.getString(KEY_LAST_M3U_DATE, "");
    }

    public void setSharedPreferenceLiveCategory(List<CategoryModel> value) {
        // Passing null stores "null", which getList turns back into an empty list.
        editor.putString(KEY_LIVE_CATEGORIES, gson.toJson(value)).apply();
    }

    public List<CategoryModel> getSharedLiveCategoryModels() {
        // Each call parses the JSON again and returns a new list, so editing it changes nothing
        // stored until it is written back through the setter.
        return getList(KEY_LIVE_CATEGORIES, new TypeToken<List<CategoryModel>>() {
        }.getType());
    }

    public void setSharedPreferenceVodCategory(List<CategoryModel> value) {
        editor.putString(KEY_VOD_CATEGORIES, gson.toJson(value)).apply();
    }

    public List<CategoryModel> getSharedPreferenceVodCategory() {
        return getList(KEY_VOD_CATEGORIES, new TypeToken<List<CategoryModel>>() {
        }.getType());
    }

    public void setSharedPreferenceSeriesCategory(List<CategoryModel> value) {
        editor.putString(KEY_SERIES_CATEGORIES, gson.toJson(value)).apply();
    }

    public List<CategoryModel> getSharedPreferenceSeriesCategoryModel() {
        return getList(KEY_SERIES_CATEGORIES, new TypeToken<List<CategoryModel>>() {
        }.getType());
    }

    public void setSharedPreferenceInvisibleLiveCategories(List<String> value) {
        editor.putString(KEY_INVISIBLE_LIVE_CATEGORIES, gson.toJson(value)).apply();
    }

    /**
     * Parsed the same way as the category lists, but the elements are Strings.
     */
    public List<String> getSharedPreferenceInvisibleLiveCategories() {
        return getList(KEY_INVISIBLE_LIVE_CATEGORIES, new TypeToken<List<String>>() {
        }.getType());
    }

    public void setSharedPreferenceInvisibleVodCategories(List<String> value) {
        editor.putString(KEY_INVISIBLE_VOD_CATEGORIES, gson.toJson(value)).apply();
    }

    public List<String> getSharedPreferenceInvisibleVodCategories() {
        return getList(KEY_INVISIBLE_VOD_CATEGORIES, new TypeToken<List<String>>() {
        }.getType());
    }

    public void setSharedPreferenceInvisibleSeriesCategories(List<String> value) {
        editor.putString(KEY_INVISIBLE_SERIES_CATEGORIES, gson.toJson(value)).apply();
    }

    public List<String> getSharedPreferenceInvisibleSeriesCategories() {
        return getList(KEY_INVISIBLE_SERIES_CATEGORIES, new TypeToken<List<String>>() {
        }.getType());
    }

    public void setSharedPreferenceLiveFavChannels(List<String> value) {
        editor.putString(KEY_LIVE_FAV_CHANNELS, gson.toJson(value)).apply();
    }

    public List<String> getSharedPreferenceLiveFavChannels() {
        // Returns an empty list, never null, when no favourites were saved.
        return getList(KEY_LIVE_FAV_CHANNELS, new TypeToken<List<String>>() {
        }.getType());
    }

    public void setSharedPreferenceVodFavNames(List<String> value) {
        editor.putString(KEY_VOD_FAV_NAMES, gson.toJson(value)).apply();
    }

    public List<String> getSharedPreferenceVodFavNames() {
        return getList(KEY_VOD_FAV_NAMES, new TypeToken<List<String>>() {
        }.getType());
    }

    public void setSharedPreferenceSeriesFavNames(List<String> value) {
        editor.putString(KEY_SERIES_FAV_NAMES, gson.toJson(value)).apply();
    }

    public List<String> getSharedPreferenceSeriesFavNames() {
        return getList(KEY_SERIES_FAV_NAMES, new TypeToken<List<String>>() {
        }.getType());
    }

    public void setSharedPreferenceResumeModel(List<ResumeModel> value) {
        // The whole resume list is rewritten on every call; no single entry can be updated on its
        // own.
        editor.putString(KEY_RESUME_MODELS, gson.toJson(value)).apply();
    }

    public List<ResumeModel> getSharedPreferenceResumeModel() {
        return getList(KEY_RESUME_MODELS, new TypeToken<List<ResumeModel>>() {
        }.getType());
    }

    public void setSharedPreferenceEpisodeModels(List<EpisodeModel> value) {
        // These episodes are kept as JSON here, apart from the EpisodeModel objects that
        // RealmController queries.
        editor.putString(KEY_EPISODE_MODELS, gson.toJson(value)).apply();
    }

    public List<EpisodeModel> getSharedPreferenceEpisodeModels() {
        return getList(KEY_EPISODE_MODELS, new TypeToken<List<EpisodeModel>>() {
        }.getType());
    }

    /**
     * Does the reading for every list getter: the caller's TypeToken sets the element class, while
     * T is only inferred from the call, so the two must agree.
     */
    private <T> List<T> getList(String key, Type type) {
        // A missing key passes null to Gson, which returns null; stored text that doesn't fit the
        // type makes Gson throw instead.
        List<T> list = gson.fromJson(sharedPreferences.getString(key, null), type);
        // Copying into a new ArrayList gives each caller its own list, whatever list class Gson
        // built.
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }
}
