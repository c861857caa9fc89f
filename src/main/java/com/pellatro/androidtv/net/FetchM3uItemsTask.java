/*
 * Checks connectivity when a context allows it, then opens an HTTP connection to the playlist URL.
 * It reads the body as UTF-8 and hands it line by line to parse, which pairs each header read by
 * parseExtInf with the stream URL after it. Failures are turned into exceptions that NetworkTask
 * routes to its network or generic listener, and the connection is released in every outcome.
 */
package com.pellatro.androidtv.net;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import parser.M3UItem;

/**
 * Downloads an M3U playlist and reads its entries: each "#EXTINF" line (its tvg-id, tvg-name,
 * tvg-logo and group-title attributes and the title after them) with the next line that isn't a
 * "#" line, the stream URL. No network (no connection when a context is given, unknown host or
 * refused connection) ends in a NetworkErrorException; other failures in their own exception.
 */
public class FetchM3uItemsTask extends NetworkTask<Void, Void, List<M3UItem>> {
    /**
     * Has to match the whole line: an optional minus and duration digits come first, group 1 holds
     * only key="value" pairs, and group 2 is everything after the first comma that follows them.
     */
    private static final Pattern EXTINF = Pattern.compile("#EXTINF:\\s*-?[\\d.]*((?:\\s*[\\w-]+=\"[^\"]*\")*)\\s*,(.*)");
    /**
     * Only quoted values are read. Keys are lowercased before the switch, and a repeated key keeps
     * its last value.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");
    private final String url;
    private final Context context;

    public FetchM3uItemsTask(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    @Override
    protected List<M3UItem> doInBackground(Void... voids) throws Exception {
        // A null context skips this check, so a missing network then shows up only through the
        // exceptions caught below.
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                throw new NetworkErrorException("No network");
            }
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status but 200 becomes an IOException, which NetworkTask hands to the generic
            // listener, not the network one.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                return parse(reader);
            }
        } catch (UnknownHostException | ConnectException e) {
            throw new NetworkErrorException(e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private List<M3UItem> parse(BufferedReader reader) throws IOException {
        List<M3UItem> items = new ArrayList<>();
        M3UItem current = null;
        String line;
        // current holds a header waiting for its URL. A new #EXTINF replaces an unfinished one,
        // which is dropped; other # lines and blank lines leave it pending; a URL with no pending
        // header is ignored.
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("#EXTINF")) {
                current = parseExtInf(line);
            } else if (line.length() > 0 && !line.startsWith("#") && current != null) {
                current.setStreamURL(line);
                items.add(current);
                current = null;
            }
        }
        return items;
    }

    /**
     * E.g. '#EXTINF:-1 tvg-id="news.uk" tvg-logo="http://x/n.png" group-title="News",News HD'.
     * The title is what follows the comma after the attributes, so commas in quoted values or in
     * the title stay where they are; a line out of that form gives its title after the last comma.
     */
    private M3UItem parseExtInf(String line) {
        M3UItem item = new M3UItem();
        String attributes = line;
        // Fallback title for lines the pattern rejects, such as an unquoted attribute: '#EXTINF:-1
        // a=b,News' gives "News", and the attribute scan below then runs over the whole line.
        String title = line.substring(line.lastIndexOf(',') + 1);
        Matcher extInf = EXTINF.matcher(line);
        if (extInf.matches()) {
            attributes = extInf.group(1);
            title = extInf.group(2);
        }
        String tvgName = "";
        Matcher matcher = ATTRIBUTE.matcher(attributes);
        while (matcher.find()) {
            String value = matcher.group(2).trim();
            switch (matcher.group(1).toLowerCase()) {
                case "tvg-id":
                    item.setTvgID(value);
                    break;
                case "tvg-name":
                    tvgName = value;
                    break;
                case "tvg-logo":
                    item.setLogo(value);
                    break;
                case "group-title":
                    item.setGroupTitle(value);
                    break;
            }
        }
        title = title.trim();
        // tvg-name is used only when the title after the comma is blank.
        item.setName(title.isEmpty() ? tvgName : title);
        return item;
    }
}
