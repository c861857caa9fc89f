/*
 * Holds the two parts of the provider's login answer: user_info keeps its JSON name, while
 * server_info is mapped onto serverModel.
 */
package com.pellatro.androidtv.models;

import com.google.gson.annotations.SerializedName;

/**
 * The provider's authentication answer (player_api.php without action).
 */
public class LoginResponse {
    private LoginModel user_info;
    @SerializedName("server_info")
    private ServerModel serverModel;

    public LoginModel getUser_info() {
        return user_info;
    }

    public ServerModel getServerModel() {
        return serverModel;
    }

    /**
     * server_info: the server's address and clock. timestamp_now is in epoch seconds, time_now
     * is "yyyy-MM-dd HH:mm:ss" in the server's zone.
     */
    public static class ServerModel {
        private String url;
        private String port;
        /**
         * A missing key leaves 0.
         */
        private long timestamp_now;
        /**
         * Reading time_now as UTC and subtracting timestamp_now gives the server's zone offset;
         * for example, 3600 seconds means one hour ahead.
         */
        private String time_now;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPort() {
            return port;
        }

        public long getTimestamp_now() {
            return timestamp_now;
        }

        public String getTime_now() {
            return time_now;
        }
    }
}
