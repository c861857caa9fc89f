/*
 * Carries one guide entry of the provider's short EPG and works out how much of it has aired, from
 * its epoch-second timestamps and the device clock.
 */
package com.pellatro.androidtv.models;

/**
 * One programme of get_short_epg / get_simple_data_table. title and description are Base64;
 * start and end are "yyyy-MM-dd HH:mm:ss", the timestamps epoch seconds. now_playing is 1 for
 * the programme on air (simple data table only).
 */
public class CatchUpEpg {
    private String id;
    private String title;
    private String description;
    private String start;
    private String end;
    private long start_timestamp;
    private long stop_timestamp;
    private int now_playing;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public int getNow_playing() {
        return now_playing;
    }

    /**
     * How far the programme has run, 0 to 100.
     */
    public int getProgress() {
        // Divided down to seconds to match the timestamps; the device clock decides the result, so
        // a wrong device time shifts it.
        long now = System.currentTimeMillis() / 1000;
        // An empty or reversed span would divide by zero or give a negative span below, so it
        // counts as not started.
        if (stop_timestamp <= start_timestamp || now <= start_timestamp) {
            return 0;
        }
        if (now >= stop_timestamp) {
            return 100;
        }
        // Multiplying before dividing, in long, keeps precision: start 1000, stop 4600 and now
        // 2800 give 1800 * 100 / 3600 = 50, and integer division drops any fraction.
        return (int) ((now - start_timestamp) * 100 / (stop_timestamp - start_timestamp));
    }
}
