/*
 * Gathers stateless static helpers used by the app's screens: window and device checks,
 * identifiers, parsing and formatting of provider dates and times, colour strings and Base64 text,
 * lookups of installed external players, and the arithmetic between playback positions, timer text
 * and seek-bar percentages. The methods share no fields and don't call each other. Each date
 * method builds its own SimpleDateFormat per call, so concurrent callers never share one. Most
 * parsers catch bad input and return a fallback value (0, null, false, the input itself or
 * "unlimited"); rgbaToHex lets its parse errors propagate instead.
 */
package com.pellatro.androidtv.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
    /**
     * A paid activation is recognised by its expiry date: one that lies more than a year ahead.
     * A trial's expiry is days away.
     */
    private static final long ACTIVATED_MIN_REMAINING = 365L * 24 * 60 * 60 * 1000;

    /**
     * Hides the status and navigation bars two ways: the window's FLAG_FULLSCREEN and system UI
     * flags on the decor view. IMMERSIVE_STICKY lets a swipe bring the bars back briefly, after
     * which they hide again without app code. The LAYOUT_* flags lay content out as if the bars
     * were absent, so it doesn't jump when they reappear.
     */
    public static void FullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Reads Settings.Secure.ANDROID_ID afresh on each call; nothing is cached here.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Compares the fully qualified class name exactly against every running service;
     * Integer.MAX_VALUE lifts the result cap so none are skipped. An empty list gives false.
     */
    public static boolean isServiceRunning(String serviceClassName, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClassName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Identifies the playlist a user loaded: the MD5 of its URL, so a different URL means a
     * different user.
     */
    public static String getUserId(String url) {
        // Hashes the UTF-8 bytes, so the same URL always gives the same 32-character lowercase hex
        // id. If MD5 is unavailable or url is null, the exception is caught and url itself is
        // returned, which is null for null.
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder builder = new StringBuilder();
            for (byte b : digest.digest(url.getBytes(StandardCharsets.UTF_8))) {
                // %02x prints a byte as two hex digits and treats a negative byte as unsigned (-1
                // becomes "ff"), so every byte adds exactly two characters.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * XMLTV time such as "20240101203000 +0100" to epoch milliseconds; 0 when it can't be read.
     */
    public static long getTimeInLocalMilli(String time) {
        // The pattern ends in a numeric zone offset, and the parsed offset fixes the instant, so
        // the device time zone plays no part. Locale.US keeps parsing independent of the device
        // language.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        try {
            return format.parse(time).getTime();
        } catch (Exception e) {
            // Null, empty and malformed input all land here and yield 0.
            return 0;
        }
    }

    /**
     * "rgba(r, g, b, a)" (alpha 0 to 1) or "rgb(r, g, b)" to "#AARRGGBB" for Color.parseColor.
     */
    public static String rgbaToHex(String rgba) {
        // Takes the text between the first '(' and the first ')' and splits it on commas. Missing
        // brackets, fewer than three parts or non-numeric parts throw rather than fall back.
        // Example: "rgba(255, 0, 0, 0.5)" gives a = round(127.5) = 128 and returns "#80FF0000";
        // "rgb(0, 128, 255)" has no fourth part, so a = 255 and it returns "#FF0080FF".
        String[] parts = rgba.substring(rgba.indexOf('(') + 1, rgba.indexOf(')')).split(",");
        int r = Integer.parseInt(parts[0].trim());
        int g = Integer.parseInt(parts[1].trim());
        int b = Integer.parseInt(parts[2].trim());
        int a = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
        return String.format("#%02X%02X%02X%02X", a, r, g, b);
    }

    /**
     * True only when the UI mode type is exactly television; desk, car and the other modes return
     * false.
     */
    public static boolean checkIsTelevision(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * The provider sends programme titles and descriptions in Base64; text that isn't Base64 is
     * returned as it is.
     */
    public static String decode64String(String text) {
        // Base64.DEFAULT tolerates line breaks and padding. Undecodable input throws, the
        // exception is caught and the text comes back unchanged. Decoded bytes are read as UTF-8.
        try {
            return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * Parses with the caller's pattern under Locale.US, so month and day names are read in English
     * whatever the device language. A ParseException prints its trace and yields null, which
     * callers must check.
     */
    public static Date getDateFromString(String pattern, String date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        try {
            return format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Formats in the device's default locale and time zone, so month names, day names and AM/PM
     * markers follow the device language, unlike the parsing helpers that pin Locale.US.
     */
    public static String getDateFromMillisecond(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * True when the app's expiry date ("yyyy-MM-dd") lies more than a year ahead: the device is
     * activated, not on trial.
     */
    public static boolean getActivateState(String expiredDate) {
        // The date parses to local midnight and is compared with the current moment. An expiry 400
        // days ahead gives true and one 30 days ahead gives false. An expiry exactly 365 calendar
        // days ahead lands at that day's midnight, which is less than a full year from any later
        // time today, so it gives false too. Null or malformed text gives false.
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(expiredDate);
            return date.getTime() - new Date().getTime() > ACTIVATED_MIN_REMAINING;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Build.MANUFACTURER is compared ignoring case, so "amazon" and "AMAZON" match too.
     */
    public static boolean IsAmazonDevice() {
        return Build.MANUFACTURER.equalsIgnoreCase("Amazon");
    }

    /**
     * Flags 0 asks only for basic package data. The package name is looked up directly, and null
     * means VLC isn't installed.
     */
    public static PackageInfo getVlcPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("org.videolan.vlc", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Pairs a player package with the activity inside it to launch; both fields are fixed at
     * construction.
     */
    public static class MXPackageInfo {
        public final String packageName;
        public final String activityName;

        public MXPackageInfo(String packageName, String activityName) {
            this.packageName = packageName;
            this.activityName = activityName;
        }
    }

    /**
     * MX Player Pro first, then the free edition; null when neither is installed.
     */
    public static MXPackageInfo getMXPackageInfo(Context context) {
        // The array order sets the preference: the first package that getPackageInfo finds wins,
        // and a NameNotFoundException moves on to the next. Both editions use the same launch
        // activity name.
        String[] packages = {"com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ad"};
        for (String packageName : packages) {
            try {
                context.getPackageManager().getPackageInfo(packageName, 0);
                return new MXPackageInfo(packageName, "com.mxtech.videoplayer.ActivityScreen");
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return null;
    }

    /**
     * The provider's exp_date (Unix seconds) as "yyyy-MM-dd"; none means no end.
     */
    public static String getDate(String timeStamp) {
        // Multiplies seconds by 1000 for Date, then formats in the device time zone. Null, empty
        // or non-numeric text throws NumberFormatException, which is caught and gives "unlimited".
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(Long.parseLong(timeStamp) * 1000));
        } catch (Exception e) {
            return "unlimited";
        }
    }

    /**
     * Milliseconds as "H:MM:SS", or "MM:SS" under an hour.
     */
    public static String milliSecondsToTimer(long milliseconds) {
        // Example: 3,725,000 ms gives hours 1 and a remainder of 125,000 ms, so minutes 2 and
        // seconds 5, shown as "1:02:05". 125,000 ms alone gives "02:05". Hours are not wrapped at
        // 24, and Locale.US keeps the digits ASCII.
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        // The remainder after whole hours is below 3,600,000, so the int cast loses nothing before
        // the division into minutes.
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Both durations are cut to whole seconds before dividing, and the result is truncated.
     * Example: 30,500 ms of 120,900 ms gives 30 / 120 = 25 percent.
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        long currentSeconds = currentDuration / 1000;
        long totalSeconds = totalDuration / 1000;
        // A zero or negative total, which includes any total under one second, returns 0 instead
        // of dividing by zero.
        if (totalSeconds <= 0) {
            return 0;
        }
        return (int) (((double) currentSeconds / totalSeconds) * 100);
    }

    /**
     * A progress percentage back to a position in milliseconds.
     */
    public static int progressToTimer(int progress, long totalDuration) {
        // Works at whole-second resolution, like getProgressPercentage. Example: 25 percent of
        // 120,900 ms uses 120 s, gives 30 s and returns 30,000 ms; the 900 ms remainder is
        // dropped.
        int totalSeconds = (int) (totalDuration / 1000);
        int currentSeconds = (int) ((double) progress / 100 * totalSeconds);
        return currentSeconds * 1000;
    }
}
