/*
 * Each get...Data method puts two fixed keys into a JSONObject and returns it as UTF-8 JSON text
 * in single-line Base64. getJsonData wraps such a string for the request body, and
 * getDecodedString reverses the Base64 of an answer.
 */
package com.pellatro.androidtv.utils;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the payloads sent to the app's own server and decodes its answers: JSON text in
 * Base64, sent as {"data": "..."}; the answer's "data" is Base64 of JSON text too.
 */
public class Security {

    public static String getStringData(String deviceId, String version) {
        JSONObject jo = new JSONObject();
        // put can't fail here with literal keys and string values, and a null value just leaves
        // its key out of the object.
        try {
            jo.put("device_id", deviceId);
            jo.put("app_version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return encode(jo);
    }

    public static String getActivateData(String macAddress, String packageId) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("mac_address", macAddress);
            jo.put("package_id", packageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return encode(jo);
    }

    public static String getLockData(String macAddress, int lock) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("mac_address", macAddress);
            // lock goes in as a JSON number, not a string: lock 1 gives "lock":1.
            jo.put("lock", lock);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return encode(jo);
    }

    public static String getPinData(String macAddress, String pin) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("mac_address", macAddress);
            jo.put("pin_code", pin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return encode(jo);
    }

    public static JSONObject getJsonData(String encodedData) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("data", encodedData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    public static String getDecodedString(String data) {
        // Base64.decode throws IllegalArgumentException on bad input, which reaches the caller;
        // the decoded bytes are read as UTF-8.
        return new String(Base64.decode(data, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    private static String encode(JSONObject jo) {
        // NO_WRAP keeps the output on one line with no trailing newline, so it fits into a JSON
        // string as it is.
        return Base64.encodeToString(jo.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
