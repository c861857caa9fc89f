/*
 * Holds the device record sent by the app's server. AppInfoModel is the root, and its nested
 * classes are the element types of its lists and of the demo entry. The getters hand back the
 * fields as they are, so a list whose key is missing stays null rather than empty, and callers
 * must check before looping. Only is_trial, lock and result have setters, so only the trial state,
 * the lock and the playlists can be changed locally after loading; every other value comes from
 * the JSON alone.
 */
package com.pellatro.androidtv.models;

import java.util.List;

/**
 * What the app's server tells about this device: its MAC address, parent PIN, expiry date
 * ("yyyy-MM-dd"), trial state (2 = activated), playlist lock (1 = locked), the user's playlists
 * (result), the languages, the colour choices, the subscription packages and the demo playlist.
 * JSON keys are the field names.
 */
public class AppInfoModel {
    private String mac_address;
    private String pin_code;
    /**
     * Kept as the text the server sends, so comparing it with today's date means parsing it with
     * the "yyyy-MM-dd" pattern first.
     */
    private String expiredDate;
    /**
     * A missing key leaves the int default 0, which is not the activated value 2.
     */
    private int is_trial;
    /**
     * A missing key leaves 0, so the playlists read as unlocked unless the server sends 1.
     */
    private int lock;
    private List<UrlModel> result;
    private List<LanguageModel> languageModels;
    private List<ColorModel> bgFocusColors;
    private List<ColorModel> epgColors;
    private List<PackageModel> packages;
    private DemoModel demoModel;

    public String getMac_address() {
        return mac_address;
    }

    public String getPin_code() {
        return pin_code;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public int getIs_trial() {
        return is_trial;
    }

    public void setIs_trial(int is_trial) {
        this.is_trial = is_trial;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public List<UrlModel> getResult() {
        return result;
    }

    public void setResult(List<UrlModel> result) {
        this.result = result;
    }

    public List<LanguageModel> getLanguageModels() {
        return languageModels;
    }

    public List<ColorModel> getBgFocusColors() {
        return bgFocusColors;
    }

    public List<ColorModel> getEpgColors() {
        return epgColors;
    }

    public List<PackageModel> getPackages() {
        return packages;
    }

    public DemoModel getDemoModel() {
        return demoModel;
    }

    /**
     * A playlist of the user: type "xc" (url is the server, with username and password) or an
     * M3U url.
     */
    public static class UrlModel {
        private String name;
        /**
         * The type decides how url is read: for "xc" it is the server address used together with
         * username and password, otherwise it is the playlist's own address.
         */
        private String type;
        private String url;
        private String username;
        private String password;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    /**
     * A subscription package; duration is in months.
     */
    public static class PackageModel {
        private String id;
        private String name;
        /**
         * Months as text, so arithmetic needs Integer.parseInt first, and a value that is not a
         * number makes that call throw NumberFormatException.
         */
        private String duration;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }
    }

    /**
     * A colour choice, as Utils.rgbaToHex reads it.
     */
    public static class ColorModel {
        /**
         * There is no setter, so the value comes only from the JSON.
         */
        private String color;

        public String getColor() {
            return color;
        }
    }

    /**
     * The demo playlist (an M3U url) shown while the device has no playlist.
     */
    public static class DemoModel {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
