/*
 * Maps the app singleton's channel entries to EPGChannel rows in list order, copying name, tvg-id,
 * group, logo and stream URL, and builds a new list on every run.
 */
package com.pellatro.androidtv.net;

import com.pellatro.androidtv.apps.PellaTroApp;
import com.pellatro.androidtv.models.EPGChannel;

import java.util.ArrayList;
import java.util.List;

import parser.M3UItem;

/**
 * The M3U playlist's channels (PellaTroApp's channel list) as EPGChannel rows.
 */
public class FetchChannelsTask extends NetworkTask<Void, Void, List<EPGChannel>> {

    @Override
    protected List<EPGChannel> doInBackground(Void... voids) {
        List<EPGChannel> channels = new ArrayList<>();
        for (M3UItem item : PellaTroApp.getInstance().getM3UChannelsItems()) {
            EPGChannel channel = new EPGChannel();
            // The number is the 1-based position in the list, not anything from the playlist: the
            // third entry gets "3", whatever its tvg-id.
            channel.setNum(String.valueOf(channels.size() + 1));
            channel.setName(item.getName());
            channel.setId(item.getTvgID());
            channel.setCategory_name(item.getGroupTitle());
            channel.setStream_icon(item.getLogo());
            channel.setUrl(item.getStreamURL());
            channels.add(channel);
        }
        return channels;
    }
}
