/*
 * Stand-in for an Xtream-Codes-style IPTV provider (the panel a user's playlist points at), so the
 * app, its tests and a person can load playlists, guides and streams on this machine. Written from
 * the app's callers (remote.APIService, BaseActivity, LivePlayActivity, LiveChannelDlgFragment,
 * MovieInfoActivity, SeriesInfoActivity, EpgDownloadService, the net fetch tasks, the models).
 *
 * It listens on 127.0.0.1 only and answers from stubs/provider/catalogue.json:
 *   player_api.php?username&password[&action=...]   account info, categories, streams, info, EPG
 *   xmltv.php?username&password                       the guide as XMLTV
 *   get.php?username&password&type=m3u_plus          the whole catalogue as an M3U playlist
 *   /playlist/{user}/{pass}.m3u                       the same playlist as a plain M3U file
 *   /live|movie|series/{user}/{pass}/{id}.{ext}       a generated WAV tone (ExoPlayer sniffs it)
 *   /images/{name}.png                                a generated solid-colour PNG
 * Credentials are checked on every call. Times in answers are UTC (server_info.timezone).
 *
 * Run: java -cp target/classes:<gson.jar> provider.ProviderServer [port] [catalogue.json]
 */
package provider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class ProviderServer {
    public static final String DEFAULT_CATALOGUE = "stubs/provider/catalogue.json";
    private static final int MEDIA_SECONDS = 420;
    private static final int SAMPLE_RATE = 8000;

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject catalogue;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private ProviderServer(int port, Path cataloguePath) throws IOException {
        catalogue = JsonParser.parseString(Files.readString(cataloguePath)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "provider-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the port (0 = a free one) with the catalogue at -Dprovider.catalogue or the default path. */
    public static ProviderServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("provider.catalogue", DEFAULT_CATALOGUE)));
    }

    public static ProviderServer start(int port, Path catalogue) throws IOException {
        return new ProviderServer(port, catalogue);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port", the form the app stores as its server URL. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path path = Paths.get(args.length > 1 ? args[1] : System.getProperty("provider.catalogue", DEFAULT_CATALOGUE));
        ProviderServer provider = start(port, path);
        System.out.println("Provider stand-in listening on " + provider.getBaseUrl());
        for (JsonObject a : provider.list("accounts")) {
            System.out.println("  " + str(a, "status") + " account, playlist URL: " + provider.getBaseUrl() + "/get.php?username="
                    + str(a, "username") + "&password=" + str(a, "password") + "&type=m3u_plus");
        }
    }

    //========================================================================================//
    // request dispatch                                                                       //
    //========================================================================================//
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex);
            String base = "http://" + (ex.getRequestHeaders().getFirst("Host") != null
                    ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + getPort());
            String[] parts = path.split("/");
            if (path.equals("/player_api.php")) {
                playerApi(ex, q, base);
            } else if (path.equals("/xmltv.php")) {
                if (refused(ex, account(q.get("username"), q.get("password")))) return;
                send(ex, 200, "application/xml; charset=utf-8", xmltv().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/get.php")) {
                if (refused(ex, account(q.get("username"), q.get("password")))) return;
                send(ex, 200, "audio/x-mpegurl; charset=utf-8", m3u(base, q.get("username"), q.get("password")).getBytes(StandardCharsets.UTF_8));
            } else if (parts.length == 4 && parts[1].equals("playlist") && parts[3].endsWith(".m3u")) {
                String pass = parts[3].substring(0, parts[3].length() - 4);
                if (refused(ex, account(parts[2], pass))) return;
                send(ex, 200, "audio/x-mpegurl; charset=utf-8", m3u(base, parts[2], pass).getBytes(StandardCharsets.UTF_8));
            } else if (parts.length == 5 && (parts[1].equals("live") || parts[1].equals("movie") || parts[1].equals("series"))) {
                if (refused(ex, account(parts[2], parts[3]))) return;
                String id = parts[4].contains(".") ? parts[4].substring(0, parts[4].lastIndexOf('.')) : parts[4];
                if (!streamExists(parts[1], id)) {
                    send(ex, 404, "text/plain", "No such stream".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                // A panel sends the title's own video, and for a live .ts channel that is an
                // endless MPEG-TS stream; this stub sends the same finite WAV tone whatever the
                // extension, at 220 Hz plus a 55 Hz step chosen by id.hashCode() % 8, e.g. id "1"
                // has hash 49, and 49 % 8 = 1 gives 275 Hz.
                send(ex, 200, "audio/wav", wav(220 + Math.abs(id.hashCode() % 8) * 55));
            } else if (parts.length == 3 && parts[1].equals("images") && parts[2].endsWith(".png")) {
                // A panel's image links lead to real posters and logos, while here any name ending
                // in .png answers 200 with a generated picture, with no credential or catalogue
                // check.
                send(ex, 200, "image/png", png(parts[2]));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void playerApi(HttpExchange ex, Map<String, String> q, String base) throws IOException {
        JsonObject account = account(q.get("username"), q.get("password"));
        String action = q.getOrDefault("action", "");
        if (account == null || (!action.isEmpty() && !isActive(account))) {
            // What a panel answers to unknown credentials: a user_info without a status.
            sendJson(ex, obj("user_info", obj("auth", 0)));
            return;
        }
        JsonElement answer = switch (action) {
            case "" -> login(account, base);
            case "get_live_categories" -> categories("live_categories");
            case "get_vod_categories" -> categories("vod_categories");
            case "get_series_categories" -> categories("series_categories");
            case "get_live_streams" -> liveStreams(q.get("category_id"));
            case "get_vod_streams" -> vodStreams(q.get("category_id"));
            case "get_series" -> seriesList(q.get("category_id"));
            case "get_vod_info" -> vodInfo(q.get("vod_id"));
            case "get_series_info" -> seriesInfo(q.get("series_id"));
            case "get_short_epg" -> epgListings(q.get("stream_id"), true, Integer.parseInt(q.getOrDefault("limit", "4")));
            case "get_simple_data_table" -> epgListings(q.get("stream_id"), false, Integer.MAX_VALUE);
            default -> new JsonArray();
        };
        sendJson(ex, withBase(answer, base));
    }

    //========================================================================================//
    // player_api.php answers                                                                 //
    //========================================================================================//
    private JsonObject login(JsonObject account, String base) {
        long now = nowSeconds();
        JsonArray formats = new JsonArray();
        formats.add("ts");
        JsonObject user = obj("username", str(account, "username"), "password", str(account, "password"), "message", "",
                "auth", 1, "status", str(account, "status"),
                "exp_date", String.valueOf(now + account.get("exp_days").getAsLong() * 86400), "is_trial", "0",
                "active_cons", str(account, "active_cons"), "created_at", String.valueOf(now - 400L * 86400),
                "max_connections", str(account, "max_connections"), "allowed_output_formats", formats);
        String[] hostPort = base.substring("http://".length()).split(":");
        JsonObject info = obj("url", hostPort[0], "port", hostPort.length > 1 ? hostPort[1] : "80", "server_protocol", "http",
                "timezone", "UTC", "timestamp_now", now, "time_now", format("yyyy-MM-dd HH:mm:ss", now));
        return obj("user_info", user, "server_info", info);
    }

    private JsonArray categories(String key) {
        JsonArray out = new JsonArray();
        for (JsonElement e : catalogue.getAsJsonArray(key)) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("parent_id", 0);
            out.add(c);
        }
        return out;
    }

    private JsonArray liveStreams(String categoryId) {
        JsonArray out = new JsonArray();
        int num = 0;
        for (JsonObject ch : list("channels")) {
            num++;
            if (categoryId != null && !categoryId.equals(str(ch, "category_id"))) continue;
            // A panel sets tv_archive for channels with catch-up, while this stub always answers 0
            // here and has_archive 0 in the guide, and it has no timeshift route.
            out.add(obj("num", num, "name", str(ch, "name"), "stream_type", "live", "stream_id", ch.get("stream_id").getAsInt(),
                    "stream_icon", str(ch, "stream_icon"), "epg_channel_id", str(ch, "epg_channel_id"), "added", "1700000000",
                    "category_id", str(ch, "category_id"), "tv_archive", 0));
        }
        return out;
    }

    private JsonArray vodStreams(String categoryId) {
        JsonArray out = new JsonArray();
        int num = 0;
        for (JsonObject m : list("movies")) {
            num++;
            if (categoryId != null && !categoryId.equals(str(m, "category_id"))) continue;
            out.add(obj("num", num, "name", str(m, "name"), "stream_type", "movie", "stream_id", m.get("stream_id").getAsInt(),
                    "stream_icon", str(m, "stream_icon"), "rating", str(m, "rating"), "added", str(m, "added"),
                    "category_id", str(m, "category_id"), "container_extension", str(m, "container_extension")));
        }
        return out;
    }

    private JsonArray seriesList(String categoryId) {
        JsonArray out = new JsonArray();
        int num = 0;
        for (JsonObject se : list("series")) {
            num++;
            if (categoryId != null && !categoryId.equals(str(se, "category_id"))) continue;
            JsonObject s = seriesFields(se);
            s.addProperty("num", num);
            out.add(s);
        }
        return out;
    }

    /** The fields get_series lists per series and get_series_info repeats under "info". */
    private JsonObject seriesFields(JsonObject se) {
        JsonObject s = obj("name", str(se, "name"), "series_id", se.get("series_id").getAsInt(), "cover", str(se, "cover"),
                "backdrop_path", array(str(se, "backdrop_path")), "last_modified", "1700000000");
        for (String key : new String[]{"plot", "cast", "director", "genre", "releaseDate", "rating", "youtube_trailer", "episode_run_time", "category_id"}) {
            s.addProperty(key, str(se, key));
        }
        return s;
    }

    private JsonObject vodInfo(String vodId) {
        JsonObject movie = find("movies", "stream_id", vodId);
        if (movie == null) return new JsonObject();
        JsonObject src = movie.getAsJsonObject("info");
        // A panel stores its own duration_secs, while here seconds() works it out from the
        // catalogue's H:M:S text, e.g. "01:42:05" gives 3600 + 2520 + 5 = 6125.
        JsonObject info = obj("name", str(movie, "name"), "movie_image", str(movie, "stream_icon"), "cover_big", str(movie, "stream_icon"),
                "backdrop_path", array(str(src, "backdrop_path")), "plot", str(src, "plot"), "cast", str(src, "cast"),
                "director", str(src, "director"), "genre", str(src, "genre"), "releasedate", str(src, "releasedate"),
                "duration", str(src, "duration"), "duration_secs", seconds(str(src, "duration")),
                "youtube_trailer", str(src, "youtube_trailer"), "rating", str(movie, "rating"), "category_id", str(movie, "category_id"));
        JsonObject data = obj("stream_id", movie.get("stream_id").getAsInt(), "name", str(movie, "name"), "added", str(movie, "added"),
                "category_id", str(movie, "category_id"), "container_extension", str(movie, "container_extension"));
        return obj("info", info, "movie_data", data);
    }

    private JsonObject seriesInfo(String seriesId) {
        JsonObject se = find("series", "series_id", seriesId);
        if (se == null) return new JsonObject();
        JsonArray seasons = new JsonArray();
        JsonObject episodes = new JsonObject();
        for (JsonElement e : se.getAsJsonArray("seasons")) {
            int number = e.getAsJsonObject().get("season_number").getAsInt();
            JsonArray eps = new JsonArray();
            for (JsonElement ee : e.getAsJsonObject().getAsJsonArray("episodes")) {
                JsonObject src = ee.getAsJsonObject();
                JsonObject epInfo = obj("movie_image", str(se, "cover"), "plot", str(src, "plot"), "duration", str(src, "duration"),
                        "duration_secs", seconds(str(src, "duration")));
                // A panel keeps each episode's own number and title, while this stub numbers
                // episodes by their place in the season's list and names them after the series, so
                // the second entry of season 1 becomes episode_num 2, "Show S01 E02", the same
                // name the playlist uses.
                eps.add(obj("id", str(src, "id"), "episode_num", eps.size() + 1, "title", episodeName(se, number, eps.size() + 1),
                        "container_extension", str(src, "container_extension"), "info", epInfo, "added", "1700000000", "season", number));
            }
            episodes.add(String.valueOf(number), eps);
            seasons.add(obj("air_date", str(se, "releaseDate"), "episode_count", eps.size(), "id", number, "name", "Season " + number,
                    "season_number", number, "cover", str(se, "cover")));
        }
        return obj("seasons", seasons, "info", seriesFields(se), "episodes", episodes);
    }

    /** "Show Name S01 E02", the name of an episode in the API and in the M3U playlist. */
    private static String episodeName(JsonObject series, int season, int episode) {
        return String.format("%s S%02d E%02d", str(series, "name"), season, episode);
    }

    private JsonObject epgListings(String streamId, boolean fromNow, int limit) {
        JsonObject channel = find("channels", "stream_id", streamId);
        JsonArray listings = new JsonArray();
        long now = nowSeconds();
        if (channel != null) {
            for (long[] slot : schedule(channel)) {
                if (listings.size() >= limit) break;
                if (fromNow && slot[1] <= now) continue;
                JsonObject p = channel.getAsJsonArray("programmes").get((int) slot[2]).getAsJsonObject();
                JsonObject l = obj("id", streamId + slot[0], "epg_id", "1", "title", b64(str(p, "title")), "lang", "en",
                        "start", format("yyyy-MM-dd HH:mm:ss", slot[0]), "end", format("yyyy-MM-dd HH:mm:ss", slot[1]),
                        "description", b64(str(p, "desc")), "channel_id", str(channel, "epg_channel_id"),
                        "start_timestamp", String.valueOf(slot[0]), "stop_timestamp", String.valueOf(slot[1]));
                if (!fromNow) {
                    l.addProperty("now_playing", slot[0] <= now && now < slot[1] ? 1 : 0);
                    l.addProperty("has_archive", 0);
                }
                listings.add(l);
            }
        }
        return obj("epg_listings", listings);
    }

    /**
     * The channel's programmes cycled back to back from the epoch, kept where they overlap the
     * window from 2 h ago to 6 h ahead: {start, stop, programme index} in seconds. The same
     * programme is at the same time on every request.
     */
    private List<long[]> schedule(JsonObject channel) {
        List<long[]> slots = new ArrayList<>();
        JsonArray programmes = channel.getAsJsonArray("programmes");
        long cycle = 0;
        for (JsonElement p : programmes) cycle += p.getAsJsonObject().get("minutes").getAsLong() * 60;
        if (cycle == 0) return slots;
        long now = nowSeconds(), from = now - 2 * 3600, to = now + 6 * 3600;
        // A panel's guide carries real air times, while this stub aligns the programme cycle on
        // multiples of its length since the epoch: with two 30-minute programmes (cycle 3600 s)
        // and from = 10,000, the walk starts at t = 7,200, drops 7,200 to 9,000 because that slot
        // ends before from, and keeps 9,000 to 10,800 and every later slot until t reaches to.
        long t = from / cycle * cycle;
        for (int i = 0; t < to; i = (i + 1) % programmes.size()) {
            long end = t + programmes.get(i).getAsJsonObject().get("minutes").getAsLong() * 60;
            if (end > from) slots.add(new long[]{t, end, i});
            t = end;
        }
        return slots;
    }

    //========================================================================================//
    // xmltv.php and get.php                                                                  //
    //========================================================================================//
    private String xmltv() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"provider stand-in\">\n");
        for (JsonObject ch : list("channels")) {
            if (str(ch, "epg_channel_id").isEmpty()) continue;
            sb.append("  <channel id=\"").append(xml(str(ch, "epg_channel_id"))).append("\">\n    <display-name>")
                    .append(xml(str(ch, "name"))).append("</display-name>\n  </channel>\n");
        }
        for (JsonObject ch : list("channels")) {
            if (str(ch, "epg_channel_id").isEmpty()) continue;
            for (long[] slot : schedule(ch)) {
                JsonObject p = ch.getAsJsonArray("programmes").get((int) slot[2]).getAsJsonObject();
                sb.append("  <programme start=\"").append(format("yyyyMMddHHmmss", slot[0])).append(" +0000\" stop=\"")
                        .append(format("yyyyMMddHHmmss", slot[1])).append(" +0000\" channel=\"").append(xml(str(ch, "epg_channel_id")))
                        .append("\">\n    <title lang=\"en\">").append(xml(str(p, "title"))).append("</title>\n    <desc lang=\"en\">")
                        .append(xml(str(p, "desc"))).append("</desc>\n  </programme>\n");
            }
        }
        return sb.append("</tv>\n").toString();
    }

    private String m3u(String base, String user, String pass) {
        String u = enc(user), p = enc(pass);
        StringBuilder sb = new StringBuilder("#EXTM3U\n");
        for (JsonObject ch : list("channels")) {
            extinf(sb, str(ch, "epg_channel_id"), str(ch, "name"), base + str(ch, "stream_icon"), categoryName("live_categories", str(ch, "category_id")));
            sb.append(base).append("/live/").append(u).append('/').append(p).append('/').append(str(ch, "stream_id")).append(".ts\n");
        }
        for (JsonObject m : list("movies")) {
            extinf(sb, "", str(m, "name"), base + str(m, "stream_icon"), categoryName("vod_categories", str(m, "category_id")));
            sb.append(base).append("/movie/").append(u).append('/').append(p).append('/').append(str(m, "stream_id"))
                    .append('.').append(str(m, "container_extension")).append('\n');
        }
        for (JsonObject se : list("series")) {
            for (JsonElement e : se.getAsJsonArray("seasons")) {
                int season = e.getAsJsonObject().get("season_number").getAsInt();
                int episodeNum = 0;
                for (JsonElement ee : e.getAsJsonObject().getAsJsonArray("episodes")) {
                    JsonObject ep = ee.getAsJsonObject();
                    extinf(sb, "", episodeName(se, season, ++episodeNum), base + str(se, "cover"), categoryName("series_categories", str(se, "category_id")));
                    sb.append(base).append("/series/").append(u).append('/').append(p).append('/').append(str(ep, "id"))
                            .append('.').append(str(ep, "container_extension")).append('\n');
                }
            }
        }
        return sb.toString();
    }

    private static void extinf(StringBuilder sb, String tvgId, String name, String logo, String group) {
        sb.append("#EXTINF:-1 tvg-id=\"").append(tvgId).append("\" tvg-name=\"").append(name).append("\" tvg-logo=\"").append(logo)
                .append("\" group-title=\"").append(group).append("\",").append(name).append('\n');
    }

    private String categoryName(String key, String id) {
        JsonObject c = find(key, "category_id", id);
        return c == null ? "" : str(c, "category_name");
    }

    //========================================================================================//
    // generated media                                                                        //
    //========================================================================================//
    /** MEDIA_SECONDS of a sine tone as 16-bit mono PCM WAV. */
    private static byte[] wav(int frequency) {
        // A panel's live stream never ends, while this file is built whole in memory on each
        // request: 8000 × 420 = 3,360,000 samples of 2 bytes plus a 44-byte header make 6,720,044
        // bytes, so playback stops after seven minutes.
        int samples = SAMPLE_RATE * MEDIA_SECONDS, dataSize = samples * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE) * 8000));
        }
        return b.array();
    }

    /** A solid-colour RGB PNG; the colour comes from the name, the shape from its prefix. */
    private static byte[] png(String name) throws IOException {
        int w = name.startsWith("poster_") ? 200 : name.startsWith("backdrop_") ? 320 : 128;
        int h = name.startsWith("poster_") ? 300 : name.startsWith("backdrop_") ? 180 : 128;
        int rgb = name.hashCode() & 0x7f7f7f | 0x303030;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(9))) {
            byte[] row = new byte[1 + w * 3];
            for (int x = 0; x < w; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < h; y++) z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    //========================================================================================//
    // helpers                                                                                //
    //========================================================================================//
    private JsonObject account(String username, String password) {
        for (JsonObject a : list("accounts")) {
            if (str(a, "username").equals(username) && str(a, "password").equals(password)) return a;
        }
        return null;
    }

    private static boolean isActive(JsonObject account) {
        return "Active".equalsIgnoreCase(str(account, "status"));
    }

    /** Unknown credentials -> 401, an account that is not active -> 403; false when allowed. */
    private boolean refused(HttpExchange ex, JsonObject account) throws IOException {
        if (account != null && isActive(account)) return false;
        send(ex, account == null ? 401 : 403, "text/plain",
                (account == null ? "Invalid credentials" : "Account not active").getBytes(StandardCharsets.UTF_8));
        return true;
    }

    private boolean streamExists(String type, String id) {
        if (type.equals("live")) return find("channels", "stream_id", id) != null;
        if (type.equals("movie")) return find("movies", "stream_id", id) != null;
        for (JsonObject se : list("series")) {
            for (JsonElement season : se.getAsJsonArray("seasons")) {
                for (JsonElement ep : season.getAsJsonObject().getAsJsonArray("episodes")) {
                    if (str(ep.getAsJsonObject(), "id").equals(id)) return true;
                }
            }
        }
        return false;
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : catalogue.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject find(String key, String field, String value) {
        for (JsonObject o : list(key)) {
            if (str(o, field).equals(value)) return o;
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** A JSON object from key, value pairs (strings, numbers or JSON elements). */
    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v instanceof JsonElement) o.add((String) keyValues[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) keyValues[i], (Number) v);
            else o.addProperty((String) keyValues[i], String.valueOf(v));
        }
        return o;
    }

    private static JsonArray array(String value) {
        JsonArray a = new JsonArray();
        if (!value.isEmpty()) a.add(value);
        return a;
    }

    /** Image paths of the catalogue ("/images/...") become URLs of the server the request came to. */
    private static JsonElement withBase(JsonElement e, String base) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) entry.setValue(withBase(entry.getValue(), base));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, withBase(a.get(i), base));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/images/")) {
            return new JsonPrimitive(base + e.getAsString());
        }
        return e;
    }

    private static long seconds(String hms) {
        long s = 0;
        for (String part : hms.split(":")) s = s * 60 + (part.isEmpty() ? 0 : Long.parseLong(part));
        return s;
    }

    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    private static String format(String pattern, long seconds) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(seconds * 1000));
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Query parameters, and form parameters of a POST body. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = "POST".equals(ex.getRequestMethod()) ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : "";
        for (String raw : new String[]{query, body}) {
            if (raw == null || raw.isEmpty()) continue;
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
                out.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private void sendJson(HttpExchange ex, JsonElement json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }
}
