/*
 * enigmatization never reads its bytes and returns the same constant for every input, including a
 * null or empty array.
 */
package com.pellatro.androidtv.utils;

/**
 * The app's own server addresses (Constants.response_url, update_pin, activate_pin, update_lock)
 * stay hidden here on purpose: this decodes nothing and every address is "". Requests to the
 * app's server therefore fail, and the app behaves as with no server (cached AppInfo, else the
 * no-connection dialog).
 */
public class EnigmaUtils {

    public static String enigmatization(byte[] bytes) {
        return "";
    }
}
