/*
 * Carries the account fields that Gson reads from user_info.
 */
package com.pellatro.androidtv.models;

/**
 * The account part (user_info) of the provider's authentication answer. The numbers come as
 * text; exp_date is in epoch seconds.
 */
public class LoginModel {
    private String username;
    private String password;
    private String status;
    /**
     * Long.parseLong and then multiplying by 1000 gives milliseconds; for example, "60" is 60000
     * ms past the epoch.
     */
    private String exp_date;
    private String active_cons;
    /**
     * Text, like active_cons, so comparing the two counts means parsing each of them first.
     */
    private String max_connections;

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

    public String getStatus() {
        return status;
    }

    public String getExp_date() {
        return exp_date;
    }

    public String getActive_cons() {
        return active_cons;
    }

    public String getMax_connections() {
        return max_connections;
    }
}
