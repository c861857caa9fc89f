/*
 * Wraps the epg_listings array; the list is null when that key is missing, so check it before use.
 */
package com.pellatro.androidtv.models;

import java.util.List;

/**
 * The answer of get_short_epg and get_simple_data_table.
 */
public class CatchUpEpgResponse {
    private List<CatchUpEpg> epg_listings;

    public List<CatchUpEpg> getEpg_listings() {
        return epg_listings;
    }
}
