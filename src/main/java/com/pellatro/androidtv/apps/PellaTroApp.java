/*
 * Application subclass that holds process-wide state. This includes a static instance, the
 * category lists that Constants fills, the parsed M3U channel, video and series lists, the screen
 * size, the version name, and the API client created in onCreate. It also offers file helpers for
 * wiping app data and choosing a storage directory. Callers also use it for the main-thread policy
 * and for the last M3U marker kept in SharedPreferences.
 */
package com.pellatro.androidtv.apps;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import androidx.multidex.MultiDexApplication;

import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.CategoryModel;

import iptvclient.ApiClient;
import iptvclient.Iptvclient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import parser.M3UItem;

public class PellaTroApp extends MultiDexApplication {
    /**
     * Set in onCreate; getInstance returns it.
     */
    public static PellaTroApp instance;
    public static List<CategoryModel> liveGroupModels = new ArrayList<>();
    public static List<CategoryModel> vodGroupModels = new ArrayList<>();
    public static List<CategoryModel> seriesGroupModels = new ArrayList<>();
    public static String version_name;
    private ApiClient iptvClient;

    private List<M3UItem> m3UChannelsItems = new ArrayList<>();
    private List<M3UItem> m3UVideosItems = new ArrayList<>();
    private List<M3UItem> m3USeriesItems = new ArrayList<>();
    /**
     * Returns the instance recorded by onCreate; it creates a new object only when none has been
     * recorded yet.
     */
    public static PellaTroApp getInstance() {
        if (instance == null)
            instance = new PellaTroApp();
        return instance;
    }

    /**
     * Default to 1920x1080 until setScreenSize runs, and are always stored landscape, with width
     * at least height.
     */
    public static float SCREEN_WIDTH = 1920, SCREEN_HEIGHT = 1080;

    public ApiClient getIptvClient() {
        return iptvClient;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Created once per process start, so getIptvClient returns null if called before onCreate.
        iptvClient = Iptvclient.newApiClient();
    }



    /**
     * Deletes every entry in the app's data directory, found as the parent of the cache directory,
     * except the one named "lib", recursing into subdirectories.
     */
    public void clearApplicationData() {
        File cacheDirectory = getCacheDir();
        File applicationDirectory = new File(cacheDirectory.getParent());
        if (applicationDirectory.exists()) {
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                if (!fileName.equals("lib")) {
                    deleteFile(new File(applicationDirectory, fileName));
                }
            }
        }
    }

    /**
     * Works depth-first, deleting children before their directory, because File.delete fails on a
     * non-empty directory. It returns true only if every delete succeeded, and a null file counts
     * as success.
     */
    public static boolean deleteFile(File file) {
        boolean deletedAll = true;
        if (file != null) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (String child : children) {
                    // The recursive call comes before && so it still runs after an earlier
                    // failure; once deletedAll is false it stays false.
                    deletedAll = deleteFile(new File(file, child)) && deletedAll;
                }
            }
            // Same ordering: the delete is always attempted, even if a child failed.
            deletedAll = file.delete() && deletedAll;
        }

        return deletedAll;
    }

    /**
     * Uses the app's private files directory only when external storage is both not mounted and
     * removable. Otherwise it returns the external storage root, even if that is unmounted but
     * non-removable.
     */
    public static File getDefaultAssetsPath(Context context) {
        File assetsDir;
        if (!"mounted".equals(Environment.getExternalStorageState()) && isExternalStorageRemovable()) {
            assetsDir = context.getFilesDir();
        } else {
            assetsDir = getExternalDir(context);
        }

        return assetsDir;
    }

    public static boolean isExternalStorageRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    public static File getExternalDir(Context context) {
        return new File(Environment.getExternalStorageDirectory().getPath());
    }

    public List<M3UItem> getM3UVideosItems() {
        return m3UVideosItems;
    }

    public void setM3UVideosItems(List<M3UItem> m3UVideosItems) {
        this.m3UVideosItems = m3UVideosItems;
    }

    public List<M3UItem> getM3USeriesItems() {
        return m3USeriesItems;
    }

    public void setM3USeriesItems(List<M3UItem> m3USeriesItems) {
        this.m3USeriesItems = m3USeriesItems;
    }

    public List<M3UItem> getM3UChannelsItems() {
        return m3UChannelsItems;
    }

    public void setM3UChannelsItems(List<M3UItem> m3UChannelsItems) {
        this.m3UChannelsItems = m3UChannelsItems;
    }

    /**
     * Real metrics include system bars. The swap keeps width as the larger side, so a 1080x1920
     * portrait reading stores width 1920 and height 1080.
     */
    public void setScreenSize(Activity activity) {
        // App Resolution
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getRealMetrics(metrics);

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        SCREEN_HEIGHT = height;
        SCREEN_WIDTH = width;
        if (width < height) {
            SCREEN_WIDTH = height;
            SCREEN_HEIGHT = width;
        }
        Log.e("fullWidth", "" + SCREEN_WIDTH);
    }

    /**
     * permitAll lifts StrictMode checks such as disk and network access for the thread that calls
     * it.
     */
    public void relaxThreadPolicy() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    public void loadVersion() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version_name = packageInfo.versionName;
    }

    /**
     * Reads the last M3U marker saved in SharedPreferences.
     */
    public String getM3uDate() {

        SharedPreferenceHelper preferenceHelper = new SharedPreferenceHelper(this);
        return preferenceHelper.getSharedPreferenceLastM3uDate();
    }

    /**
     * The value, named md5, is stored through the last-M3U-date preference, so getM3uDate returns
     * exactly this string.
     */
    public void setM3uDate(String md5) {

        SharedPreferenceHelper preferenceHelper = new SharedPreferenceHelper(this);
        preferenceHelper.setSharedPreferenceLastM3uDate(md5);
    }



}
