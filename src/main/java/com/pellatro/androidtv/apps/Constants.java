/*
 * Holds app-wide constants and mutable static state: media type codes, page sizes, request codes,
 * purchase product ids, endpoint strings and the server clock offset. Its three loaders rebuild
 * the live, series and VOD category lists kept statically on PellaTroApp. Each starts from every
 * category saved in SharedPreferences and then drops those whose id appears in a restriction list.
 * Because they replace the shared lists, callers reading those lists see the filtered result only
 * after the loader returns.
 */
package com.pellatro.androidtv.apps;

import android.content.Context;

import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.CategoryModel;
import com.pellatro.androidtv.utils.EnigmaUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class Constants {
    /**
     * Media type codes, with -1 meaning no media type.
     */
    public static final int NO_MEDIA_TYPE = -1;
    public static final int CHANNEL_TYPE = 0;
    public static final int VIDEO_TYPE = 1;
    public static final int SERIES_TYPE = 2;
    public static final int channel_count = 15;
    public static final int category_count = 20;
    public static final int create_request_code = 1000;
    public static final int delete_request_code = 2000;
    public static final String fav_id = "";
    public static final String all_id = "all_id";
    public static final String resume_id = "resume_id";
    public static List<String> xxx_live_categories=new ArrayList<>();
    public static List<String> xxx_vod_categories=new ArrayList<>();
    /**
     * Milliseconds to add to local parsed time to get server time. For example, timeStamp 1000
     * with a timeDate that parses to 999000 ms gives 1000000 - 999000 = 1000.
     */
    public static long SEVER_OFFSET;
    /**
     * Built with the default locale and time zone, so timeDate is read as device-local time.
     */
    public static SimpleDateFormat stampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * timeStamp is in seconds, hence the multiplication by 1000. If timeDate cannot be parsed, the
     * previous offset is kept.
     */
    public static void setServerTimeOffset(long timeStamp, String timeDate) {
        try {
            Constants.SEVER_OFFSET = timeStamp * 1000 - stampFormat.parse(timeDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    public static void getLiveGroupModels(List<String> categoriesList, Context context) {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        //we always get all groupModels from local and then remove which has categoryId in categoriesList
        PellaTroApp.liveGroupModels = new ArrayList<>();
        // The full saved list; the loop reads temp while removals go to the separate copy, so
        // removing items does not shift the indexes being iterated.
        final List<CategoryModel> temp = sharedPreferenceHelper.getSharedLiveCategoryModels();
        PellaTroApp.liveGroupModels.addAll(temp);
        // A null or empty restriction list keeps every saved category.
        if (categoriesList == null || categoriesList.size() == 0) {
            return;
        }

        for (int i = 0; i < temp.size(); i++) {
            CategoryModel categoryModel = temp.get(i);

            for (String restrict : categoriesList) {
                // Ids are matched without regard to case. remove(Object) drops the first element
                // equal to this model.
                if (restrict.equalsIgnoreCase(categoryModel.getId())) {
                    PellaTroApp.liveGroupModels.remove(categoryModel);
                }
            }
        }

    }

    /**
     * Same steps as the live loader, applied to series categories and
     * PellaTroApp.seriesGroupModels.
     */
    public static void getSeriesGroupModels(List<String> categoriesList, Context context) {

        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        //we always get all groupModels from local and then remove which has categoryId in categoriesList
        PellaTroApp.seriesGroupModels = new ArrayList<>();
        final List<CategoryModel> temp = sharedPreferenceHelper.getSharedPreferenceSeriesCategoryModel();
        PellaTroApp.seriesGroupModels.addAll(temp);

        if (categoriesList == null || categoriesList.size() == 0) {
            return;
        }
        for (int i = 0; i < temp.size(); i++) {
            CategoryModel categoryModel = temp.get(i);
            for (String restrict : categoriesList) {
                if (restrict.equalsIgnoreCase(categoryModel.getId())) {
                    PellaTroApp.seriesGroupModels.remove(categoryModel);
                }
            }
        }

    }

    /**
     * Same steps as the live loader, applied to VOD categories and PellaTroApp.vodGroupModels.
     */
    public static void getVodGroupModels(List<String> categoriesList, Context context) {

        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        //we always get all groupModels from local and then remove which has categoryId in categoriesList
        PellaTroApp.vodGroupModels = new ArrayList<>();
        final List<CategoryModel> temp = sharedPreferenceHelper.getSharedPreferenceVodCategory();
        PellaTroApp.vodGroupModels.addAll(temp);
        if (categoriesList == null || categoriesList.size() == 0) {
            return;
        }
        for (int i = 0; i < temp.size(); i++) {
            CategoryModel categoryModel = temp.get(i);
            for (String restrict : categoriesList) {
                if (restrict.equalsIgnoreCase(categoryModel.getId())) {
                    PellaTroApp.vodGroupModels.remove(categoryModel);
                }
            }
        }

    }

    /**
     * Product identifiers: one for the demo, plus four for paid terms.
     */
    public static final String DEMO_PRODUCT = "androidactivation";
    public static final String TWO_YEAR_PRODUCT = "exoapp_iap_two_years";
    public static final String LIFE_TIME_PRODUCT = "exoapp_iap_lifetime";
    public static final String ONE_YEAR_PRODUCT = "exoapp_iap_one_year";
    public static final String THREE_MONTH_PRODUCT = "exoapp_iap_three_months";

    /**
     * Each endpoint string is computed once, when the class loads, by EnigmaUtils.enigmatization
     * on a byte array.
     */
    public static final String response_url = EnigmaUtils.enigmatization(new byte[]{}); // Place Your URL Here
    public static final String update_pin = EnigmaUtils.enigmatization(new byte[]{}); // Place Your URL Here
    public static final String activate_pin = EnigmaUtils.enigmatization(new byte[]{}); // Place Your URL Here
    public static final String update_lock = EnigmaUtils.enigmatization(new byte[]{}); // Place Your URL Here

}
