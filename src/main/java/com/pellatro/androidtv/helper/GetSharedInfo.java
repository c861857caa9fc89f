/*
 * Static helpers that read SharedPreferenceHelper on every call, so each result reflects the
 * settings stored at that moment and nothing is cached. The word and language lookups walk the
 * stored AppInfo's language list by code. The URL builders join a server address, without its
 * trailing slash, to the account and stream parts. The category and sort builders return new,
 * growable lists, while the theme background lists are fixed-size.
 */
package com.pellatro.androidtv.helper;

import android.content.Context;

import com.pellatro.androidtv.R;
import com.pellatro.androidtv.models.AppInfoModel;
import com.pellatro.androidtv.models.CategoryModel;
import com.pellatro.androidtv.models.LanguageModel;
import com.pellatro.androidtv.models.WordModels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Reads the stored settings the screens share (words, positions, time format) and builds the
 * playlist and stream URLs, the sort labels, the default category lists and the per-theme
 * backgrounds (index = theme position, 0 to 4).
 */
public class GetSharedInfo {

    /**
     * The words of the stored language, from the cached AppInfo's languages; the English defaults
     * when there is no AppInfo, no language with that code or no words for it.
     */
    public static WordModels getWordModel(Context context) {
        // The code comparison ignores case, so a stored "EN" matches a language coded "en". A
        // match without words is skipped and the search goes on, and the first match that has
        // words wins.
        SharedPreferenceHelper helper = new SharedPreferenceHelper(context);
        AppInfoModel appInfo = helper.getSharedPreferenceAppInfo();
        String code = helper.getSharedPreferenceLanguageCode();
        if (appInfo != null && appInfo.getLanguageModels() != null && code != null) {
            for (LanguageModel languageModel : appInfo.getLanguageModels()) {
                if (code.equalsIgnoreCase(languageModel.getCode()) && languageModel.getWords() != null) {
                    return languageModel.getWords();
                }
            }
        }
        // A new default instance is made on each call.
        return new WordModels();
    }

    public static int getPlaylistPosition(Context context) {
        return new SharedPreferenceHelper(context).getSharedPreferencePlaylistPosition();
    }

    /**
     * The position of the stored language code in the AppInfo's languages, 0 when not found.
     */
    public static int getLanguagePosition(Context context) {
        // Unlike getWordModel, a language counts as found here even if it has no words. For
        // example, languages en, fr, de with "FR" stored give 1.
        SharedPreferenceHelper helper = new SharedPreferenceHelper(context);
        AppInfoModel appInfo = helper.getSharedPreferenceAppInfo();
        String code = helper.getSharedPreferenceLanguageCode();
        if (appInfo != null && appInfo.getLanguageModels() != null && code != null) {
            List<LanguageModel> languageModels = appInfo.getLanguageModels();
            for (int i = 0; i < languageModels.size(); i++) {
                if (code.equalsIgnoreCase(languageModels.get(i).getCode())) {
                    return i;
                }
            }
        }
        return 0;
    }

    public static int getItemColorPosition(Context context) {
        return new SharedPreferenceHelper(context).getSharedPreferenceItemBgColorPosition();
    }

    public static int getEpgColorPosition(Context context) {
        return new SharedPreferenceHelper(context).getSharedPreferenceEpgColorPosition();
    }

    /**
     * The SimpleDateFormat pattern of the stored time format: 0 is 12-hour, 1 is 24-hour.
     */
    public static String getCurrentTimeFormat(Context context) {
        // Any stored value other than 1 gives the 12-hour pattern; for example, 14:05 formats as
        // 02:05 followed by the locale's PM marker.
        if (new SharedPreferenceHelper(context).getSharedPreferenceTimeFormat() == 1) {
            return "HH:mm";
        }
        return "hh:mm a";
    }

    /**
     * An Xtream playlist's M3U address. Its query starts with username and password, which is
     * what BaseActivity.goToLogin reads back.
     */
    public static String getPlaylistUrl(String url, String username, String password) {
        // For example, server "S/", user "u" and password "p" give
        // "S/get.php?username=u&password=p&type=m3u_plus&output=ts".
        return trimUrl(url) + "/get.php?username=" + username + "&password=" + password + "&type=m3u_plus&output=ts";
    }

    public static String getLiveChannelUrl(String serverUrl, String username, String password, String streamId) {
        // For example, server "S/", user "u", password "p" and stream "42" give
        // "S/live/u/p/42.ts". Live URLs always end in .ts, while movie and episode URLs take the
        // given extension.
        return trimUrl(serverUrl) + "/live/" + username + "/" + password + "/" + streamId + ".ts";
    }

    public static String getMovieUrl(String serverUrl, String username, String password, String streamId, String extension) {
        return trimUrl(serverUrl) + "/movie/" + username + "/" + password + "/" + streamId + "." + extension;
    }

    public static String getEpisodeUrl(String serverUrl, String username, String password, String streamId, String extension) {
        return trimUrl(serverUrl) + "/series/" + username + "/" + password + "/" + streamId + "." + extension;
    }

    private static String trimUrl(String url) {
        // Removes only one trailing slash, so "S//" becomes "S/". A null address passes through
        // and is then joined as the text "null".
        if (url != null && url.endsWith("/")) {
            return url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * The sort labels of movies and series; the stored order is an index into this list:
     * 0 recently added (newest first), 1 default (the provider's order), 2 name A-Z, 3 name Z-A.
     */
    public static List<String> getVodSortLists(WordModels words) {
        // The order of these adds fixes what each stored sort position means, so reordering them
        // would change saved orders.
        List<String> sortLists = new ArrayList<>();
        sortLists.add(words.getRecently_added());
        sortLists.add(words.getString_default());
        sortLists.add(words.getSort_a_z());
        sortLists.add(words.getSort_z_a());
        return sortLists;
    }

    /**
     * The live categories before any are loaded: favourites only.
     */
    public static List<CategoryModel> getDefaultLiveCategory() {
        List<CategoryModel> categoryModels = new ArrayList<>();
        // The label comes from a default WordModels, not from getWordModel, so it stays in the
        // default words whatever language is stored.
        categoryModels.add(new CategoryModel("fav_id", new WordModels().getFavorite()));
        return categoryModels;
    }

    /**
     * The VOD categories before any are loaded: the series ones (all, favourites) and resume.
     */
    public static List<CategoryModel> getDefaultVodCategory() {
        // Built on the series list, so the VOD defaults are all, favourites and resume in that
        // order. Each call makes a new list, so the add does not touch later series defaults.
        List<CategoryModel> categoryModels = getDefaultSeriesCategory();
        categoryModels.add(new CategoryModel("resume_id", new WordModels().getResume_to_watch()));
        return categoryModels;
    }

    /**
     * The series categories before any are loaded: all and favourites.
     */
    public static List<CategoryModel> getDefaultSeriesCategory() {
        List<CategoryModel> categoryModels = new ArrayList<>();
        // The All label is a fixed string, while the favourites label comes from the default
        // words.
        categoryModels.add(new CategoryModel("all_id", "All"));
        categoryModels.add(new CategoryModel("fav_id", new WordModels().getFavorite()));
        return categoryModels;
    }

    /**
     * The provider's duration text, else duration_secs as HH:mm:ss, else "N/A".
     */
    public static String getDuration(String duration, int durationSecs) {
        if (duration != null && !duration.isEmpty()) {
            return duration;
        }
        if (durationSecs > 0) {
            // For example, 3725 seconds gives 3725/3600 = 1, (3725%3600)/60 = 2 and 3725%60 = 5,
            // which is "01:02:05". Zero or negative seconds fall through to "N/A".
            return String.format(Locale.US, "%02d:%02d:%02d", durationSecs / 3600, durationSecs % 3600 / 60, durationSecs % 60);
        }
        return "N/A";
    }

    /**
     * The year of a release date such as "2019-05-17", "N/A" when there is none.
     */
    public static String getYear(String releaseDate) {
        if (releaseDate == null || releaseDate.isEmpty()) {
            return "N/A";
        }
        // The first four characters are taken whatever they are, and a shorter string such as "98"
        // is returned whole.
        if (releaseDate.length() >= 4) {
            return releaseDate.substring(0, 4);
        }
        return releaseDate;
    }

    /**
     * Each background list has five entries, indexed by theme position 0 to 4, so index 5 or more
     * throws, and the lists cannot grow.
     */
    public static List<Integer> getMainItemBackground() {
        return Arrays.asList(R.drawable.main_item_bg_0, R.drawable.main_item_bg_1, R.drawable.main_item_bg_2,
                R.drawable.main_item_bg_3, R.drawable.main_item_bg_4);
    }

    public static List<Integer> getCircleBackground() {
        return Arrays.asList(R.drawable.circle_bg_0, R.drawable.circle_bg_1, R.drawable.circle_bg_2,
                R.drawable.circle_bg_3, R.drawable.circle_bg_4);
    }

    public static List<Integer> getHighlightBackground() {
        return Arrays.asList(R.drawable.highlight_bg_0, R.drawable.highlight_bg_1, R.drawable.highlight_bg_2,
                R.drawable.highlight_bg_3, R.drawable.highlight_bg_4);
    }

    public static List<Integer> getLeftHalfItemBackground() {
        return Arrays.asList(R.drawable.left_half_item_bg_0, R.drawable.left_half_item_bg_1, R.drawable.left_half_item_bg_2,
                R.drawable.left_half_item_bg_3, R.drawable.left_half_item_bg_4);
    }

    public static List<Integer> getRightHalfItemBackground() {
        return Arrays.asList(R.drawable.right_half_item_bg_0, R.drawable.right_half_item_bg_1, R.drawable.right_half_item_bg_2,
                R.drawable.right_half_item_bg_3, R.drawable.right_half_item_bg_4);
    }

    public static List<Integer> getSpinnerBackground() {
        return Arrays.asList(R.drawable.spinner_bg_0, R.drawable.spinner_bg_1, R.drawable.spinner_bg_2,
                R.drawable.spinner_bg_3, R.drawable.spinner_bg_4);
    }

    public static List<Integer> getSpinnerPopUpBackground() {
        return Arrays.asList(R.drawable.spinner_popup_bg_0, R.drawable.spinner_popup_bg_1, R.drawable.spinner_popup_bg_2,
                R.drawable.spinner_popup_bg_3, R.drawable.spinner_popup_bg_4);
    }

    public static List<Integer> getVodButtonBackground() {
        return Arrays.asList(R.drawable.vod_button_bg_0, R.drawable.vod_button_bg_1, R.drawable.vod_button_bg_2,
                R.drawable.vod_button_bg_3, R.drawable.vod_button_bg_4);
    }
}
