/*
 * Holds every label and message the screens show in one language, filled by Gson from the words
 * object of a LanguageModel. Each field starts with its English text, and Gson runs those
 * initializers through the no-argument constructor. A key the server leaves out therefore keeps
 * its English default, while a key sent as null replaces it with null. There are no setters, so
 * after loading, the texts change only by reading a new object. Getter names follow the field
 * names, underscores included.
 */
package com.pellatro.androidtv.models;

/**
 * The words the screens show, in one language. The app's server sends them per language (JSON
 * keys are the field names); each has an English default for when none was sent.
 */
public class WordModels {
    /**
     * Field names are the JSON keys as written, so renaming a field silently drops the server's
     * text for it and leaves the English default.
     */
    private String account = "Account";
    private String account_expired = "Your account has expired";
    private String add_correct_alert = "Please add a correct playlist URL";
    private String agree = "Agree";
    /**
     * allGroups is camel case, unlike the rest, so the server's key must be allGroups.
     */
    private String allGroups = "All Groups";
    private String app_status = "Status";
    private String audio_track = "Audio Track";
    private String bg_focus_color = "Focus Color";
    private String cancel = "Cancel";
    private String cast = "Cast";
    private String change_language = "Change Language";
    private String change_pin = "Change Parental PIN";
    /**
     * change_playlist and change_theme are labels only; the playlists themselves are
     * AppInfoModel's result.
     */
    private String change_playlist = "Change Playlist";
    private String change_theme = "Change Theme";
    private String channels = "Channels";
    private String clear_cache = "Clear Data";
    /**
     * Holds only the unit word and no number, so any count must be written beside this text rather
     * than inside it.
     */
    private String days = "days";
    private String director = "Director";
    private String domain = "our website";
    private String email = "our support email";
    private String epg = "EPG";
    private String epg_text_color = "EPG Text Color";
    private String example_channels = "Example Channels";
    private String exit = "Exit";
    /**
     * A separate key from exit with the same default, so the server can word the two differently.
     */
    private String exit_app = "Exit";
    private String exit_description = "Do you want to exit the app?";
    private String expire_date = "Expiration Date";
    private String external_player = "External Player";
    private String favorite = "Favorites";
    private String groups = "Groups";
    private String hide_category = "Hide Category";
    private String hide_live_category = "Hide Live Categories";
    private String hide_series_category = "Hide Series Categories";
    private String hide_vod_category = "Hide Movie Categories";
    private String live = "Live";
    private String live_tv = "Live TV";
    private String lock_playlist = "Lock Playlist";
    private String mac_activated = "Your device is activated";
    /**
     * Only the label; the address itself comes from AppInfoModel.getMac_address.
     */
    private String mac_address = "MAC Address";
    private String more_help = "More Help";
    private String more_links = "More";
    private String movies = "Movies";
    private String mx_player = "MX Player";
    private String network_error = "Network error, please try again";
    private String no_audio = "No audio tracks";
    private String no_episode = "No episodes found";
    private String no_information = "No information";
    private String no_playlist = "No playlist has been added yet";
    private String no_subtitle = "No subtitles";
    private String ok = "OK";
    private String pay_with_google_pay = "Pay with Google Pay";
    private String play_back_error = "Playback Error";
    private String play_back_error_description = "This stream can't be played right now.";
    private String playback_description = "Do you want to stop playback?";
    private String privacy_policy = "Privacy Policy";
    private String refresh = "Refresh";
    private String resume = "Resume";
    /**
     * The field name is the JSON key exactly as spelled, so the server must send the same spelling
     * for its text to arrive.
     */
    private String resume_plyaback_from_ast_position = "Resume playback from the last position?";
    private String resume_to_watch = "Resume to Watch";
    /**
     * Hint text only; it plays no part in matching titles.
     */
    private String search_by_title = "Search by title";
    private String select_sub_type = "Select a subscription";
    private String series = "Series";
    private String settings = "Settings";
    private String stop_playback = "Stop Playback";
    /**
     * The str_ prefix is part of the JSON key, so the server must send str_current_program and
     * str_short_information as written.
     */
    private String str_current_program = "Current Program";
    private String str_short_information = "Short Information";
    /**
     * The key is string_default, not default, since default is a Java keyword and cannot name a
     * field.
     */
    private String string_default = "Default";
    /**
     * Ends without a number or a trailing space, so any text placed after it needs its own leading
     * space.
     */
    private String sub_remaining = "Your subscription ends in";
    private String subscription = "Subscription";
    private String subtitle = "Subtitle";
    /**
     * privacy_policy and terms_conditions give only titles; no address is held here.
     */
    private String terms_conditions = "Terms & Conditions";
    private String time_format = "Time Format";
    /**
     * Ends with a comma, and use_following_address ends with a colon, so the two read as the start
     * of one sentence, and translations need that punctuation too.
     */
    private String to_upload_playlist = "To upload your playlist,";
    private String trailer = "Trailer";
    private String tv_is_trial = "This device is on a free trial";
    private String tv_mac_expired = "Your trial has expired";
    private String use_following_address = "use the following address:";
    private String user_incorrect = "Incorrect user or playlist";
    private String user_name = "Username";
    private String vlc_player = "VLC Player";
    private String watch_movie = "Watch";
    /**
     * A Java name cannot start with a digit, hence the leading underscore; the JSON key includes
     * it, so the server must send _12_hour_format.
     */
    private String _12_hour_format = "12 Hour Format";
    private String _24_hour_format = "24 Hour Format";
    /**
     * These last keys follow the same rule: recently_added, sort_a_z and sort_z_a must match
     * exactly.
     */
    private String recently_added = "Recently Added";
    private String sort_a_z = "A - Z";
    private String sort_z_a = "Z - A";

    /**
     * Each getter returns its field as stored, so a text the server sent as null comes back null,
     * and callers that need text must handle that.
     */
    public String getAccount() {
        return account;
    }

    public String getAccount_expired() {
        return account_expired;
    }

    public String getAdd_correct_alert() {
        return add_correct_alert;
    }

    public String getAgree() {
        return agree;
    }

    public String getAllGroups() {
        return allGroups;
    }

    public String getApp_status() {
        return app_status;
    }

    public String getAudio_track() {
        return audio_track;
    }

    public String getBg_focus_color() {
        return bg_focus_color;
    }

    public String getCancel() {
        return cancel;
    }

    public String getCast() {
        return cast;
    }

    public String getChange_language() {
        return change_language;
    }

    /**
     * Returns the label text only; the PIN itself is AppInfoModel's pin_code.
     */
    public String getChange_pin() {
        return change_pin;
    }

    public String getChange_playlist() {
        return change_playlist;
    }

    public String getChange_theme() {
        return change_theme;
    }

    public String getChannels() {
        return channels;
    }

    public String getClear_cache() {
        return clear_cache;
    }

    public String getDays() {
        return days;
    }

    public String getDirector() {
        return director;
    }

    public String getDomain() {
        return domain;
    }

    public String getEmail() {
        return email;
    }

    public String getEpg() {
        return epg;
    }

    public String getEpg_text_color() {
        return epg_text_color;
    }

    public String getExample_channels() {
        return example_channels;
    }

    public String getExit() {
        return exit;
    }

    public String getExit_app() {
        return exit_app;
    }

    public String getExit_description() {
        return exit_description;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public String getExternal_player() {
        return external_player;
    }

    public String getFavorite() {
        return favorite;
    }

    public String getGroups() {
        return groups;
    }

    public String getHide_category() {
        return hide_category;
    }

    public String getHide_live_category() {
        return hide_live_category;
    }

    public String getHide_series_category() {
        return hide_series_category;
    }

    public String getHide_vod_category() {
        return hide_vod_category;
    }

    public String getLive() {
        return live;
    }

    public String getLive_tv() {
        return live_tv;
    }

    public String getLock_playlist() {
        return lock_playlist;
    }

    public String getMac_activated() {
        return mac_activated;
    }

    public String getMac_address() {
        return mac_address;
    }

    public String getMore_help() {
        return more_help;
    }

    public String getMore_links() {
        return more_links;
    }

    public String getMovies() {
        return movies;
    }

    public String getMx_player() {
        return mx_player;
    }

    public String getNetwork_error() {
        return network_error;
    }

    public String getNo_audio() {
        return no_audio;
    }

    public String getNo_episode() {
        return no_episode;
    }

    public String getNo_information() {
        return no_information;
    }

    public String getNo_playlist() {
        return no_playlist;
    }

    public String getNo_subtitle() {
        return no_subtitle;
    }

    public String getOk() {
        return ok;
    }

    public String getPay_with_google_pay() {
        return pay_with_google_pay;
    }

    public String getPlay_back_error() {
        return play_back_error;
    }

    public String getPlay_back_error_description() {
        return play_back_error_description;
    }

    public String getPlayback_description() {
        return playback_description;
    }

    public String getPrivacy_policy() {
        return privacy_policy;
    }

    public String getRefresh() {
        return refresh;
    }

    public String getResume() {
        return resume;
    }

    public String getResume_plyaback_from_ast_position() {
        return resume_plyaback_from_ast_position;
    }

    public String getResume_to_watch() {
        return resume_to_watch;
    }

    public String getSearch_by_title() {
        return search_by_title;
    }

    public String getSelect_sub_type() {
        return select_sub_type;
    }

    public String getSeries() {
        return series;
    }

    public String getSettings() {
        return settings;
    }

    public String getStop_playback() {
        return stop_playback;
    }

    public String getStr_current_program() {
        return str_current_program;
    }

    public String getStr_short_information() {
        return str_short_information;
    }

    public String getString_default() {
        return string_default;
    }

    public String getSub_remaining() {
        return sub_remaining;
    }

    public String getSubscription() {
        return subscription;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTerms_conditions() {
        return terms_conditions;
    }

    public String getTime_format() {
        return time_format;
    }

    public String getTo_upload_playlist() {
        return to_upload_playlist;
    }

    public String getTrailer() {
        return trailer;
    }

    public String getTv_is_trial() {
        return tv_is_trial;
    }

    public String getTv_mac_expired() {
        return tv_mac_expired;
    }

    public String getUse_following_address() {
        return use_following_address;
    }

    public String getUser_incorrect() {
        return user_incorrect;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getVlc_player() {
        return vlc_player;
    }

    public String getWatch_movie() {
        return watch_movie;
    }

    /**
     * Named get_12_hour_format to keep the underscore of its field.
     */
    public String get_12_hour_format() {
        return _12_hour_format;
    }

    /**
     * Named get_24_hour_format, like its field.
     */
    public String get_24_hour_format() {
        return _24_hour_format;
    }

    public String getRecently_added() {
        return recently_added;
    }

    public String getSort_a_z() {
        return sort_a_z;
    }

    /**
     * Adding a text means adding a field with its English default and a getter of the same name,
     * and the server sending that key.
     */
    public String getSort_z_a() {
        return sort_z_a;
    }
}
