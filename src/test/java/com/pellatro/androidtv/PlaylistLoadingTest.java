/*
 * Drives the home screen's playlist reload under Robolectric and checks what ends up in the Realm
 * store, the shared preferences and on screen, for Xtream logins and plain M3U lists. Each test
 * seeds preferences, starts loading through loadHome or reloadWith, and then reads Realm and prefs
 * back. The guide tests take the EPG service start that the app recorded and hand it to
 * runEpgService. That helper creates and starts the service by hand and waits for it to stop
 * itself. serve answers guide XML and M3U text from a local HTTP server, while programme and
 * metroNewsAiring derive the expected values from the current clock.
 */
package com.pellatro.androidtv;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pellatro.androidtv.activities.LiveGroupActivity;
import com.pellatro.androidtv.apps.Constants;
import com.pellatro.androidtv.helper.RealmController;
import com.pellatro.androidtv.models.AppInfoModel;
import com.pellatro.androidtv.models.CategoryModel;
import com.pellatro.androidtv.models.EPGChannel;
import com.pellatro.androidtv.models.EPGModel;
import com.pellatro.androidtv.models.MovieModel;
import com.pellatro.androidtv.models.ResumeModel;
import com.pellatro.androidtv.models.SeasonModel;
import com.pellatro.androidtv.models.SeriesModel;
import com.pellatro.androidtv.remote.EpgDownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Loading a user's playlist from the home screen's reload button (Xtream API and plain M3U, on the
 * provider stand-in) and the programme guide the EPG service fetches after an Xtream login.
 */
public class PlaylistLoadingTest extends AppTestBase {
    /**
     * One hour in milliseconds, because guide start and end times are stored and compared in
     * milliseconds; offsets such as 5 * HOUR are in that unit.
     */
    private static final long HOUR = 3600_000L;

    @Test
    public void xtreamPlaylistFillsStoreStartsGuideAndShowsGroups() throws Exception {
        // These category lists are static, so values left by an earlier test would break the
        // singleton-list checks at the end; they are emptied before loading.
        Constants.xxx_live_categories.clear();
        Constants.xxx_vod_categories.clear();
        // Favourites and resume entries are seeded by name before the load, so the loader has to
        // mark the records that match. "metro NEWS" differs in case from the stored "Metro News",
        // which the check below still finds marked as favourite, so name matching ignores case.
        prefs.setSharedPreferenceLiveFavChannels(new ArrayList<>(Collections.singletonList("metro NEWS")));
        prefs.setSharedPreferenceVodFavNames(new ArrayList<>(Collections.singletonList("Harbour Chase")));
        prefs.setSharedPreferenceSeriesFavNames(new ArrayList<>(Collections.singletonList("Robot Pals")));
        ResumeModel resume = new ResumeModel();
        resume.setName("Mountain Run");
        // Progress 40 must be carried over onto the matching movie, where the Resume category
        // query reads it back below.
        resume.setPro(40);
        prefs.setSharedPreferenceResumeModel(new ArrayList<>(Collections.singletonList(resume)));
        // Playlist 0 is the Xtream account, as the username and the false M3U flag checked below
        // confirm.
        LiveGroupActivity home = loadHome(0);

        Realm realm = Realm.getDefaultInstance();
        // These counts come from the provider's catalogue: seven channels, five movies and three
        // series.
        assertEquals(7, realm.where(EPGChannel.class).findAll().size());
        assertEquals(5, realm.where(MovieModel.class).findAll().size());
        assertEquals(3, realm.where(SeriesModel.class).findAll().size());
        assertTrue(realm.where(EPGChannel.class).equalTo("name", "Metro News").findFirst().is_favorite());
        RealmController store = RealmController.with();
        // The fixed ids fav_id and resume_id select the Favorites and Resume pseudo-categories.
        // The other arguments pass an empty filter, false and 1, and only the first result is
        // checked.
        assertEquals("Harbour Chase", store.getMovieModelsByCategory(new CategoryModel("fav_id", ""), "", false, 1).get(0).getName());
        assertEquals(40, store.getMovieModelsByCategory(new CategoryModel("resume_id", ""), "", false, 1).get(0).getPro());
        assertEquals(Collections.singletonList("Robot Pals"), store.getFavSeriesNames());
        // Category 11 (Action) holds two of the five movies.
        assertEquals(2, store.getMovieModelsByCategory(new CategoryModel("11", "Action"), "", false, 1).size());
        // The live list starts with Favorites and then uses the provider's own ids. The VOD and
        // series lists also start with All, and VOD adds Resume. ids() writes each entry as
        // id:name.
        assertEquals(Arrays.asList("fav_id:Favorites", "1:News", "2:Sports", "3:Kids", "4:XXX Adult"), ids(prefs.getSharedLiveCategoryModels()));
        assertEquals(Arrays.asList("all_id:All", "fav_id:Favorites", "resume_id:Resume to Watch", "11:Action", "12:Comedy",
                "13:Documentary", "14:XXX Movies"), ids(prefs.getSharedPreferenceVodCategory()));
        assertEquals(Arrays.asList("all_id:All", "fav_id:Favorites", "21:Drama", "22:Kids Series"), ids(prefs.getSharedPreferenceSeriesCategoryModel()));
        // Only the adult categories, 4 for live and 14 for VOD, are recorded in the static lists.
        assertEquals(Collections.singletonList("4"), Constants.xxx_live_categories);
        assertEquals(Collections.singletonList("14"), Constants.xxx_vod_categories);
        // A successful login is written back to prefs: the username, the provider base URL as
        // server URL, and the M3U flag off.
        assertEquals("demo", prefs.getSharedPreferenceUsername());
        assertEquals(provider.getBaseUrl(), prefs.getSharedPreferenceServerUrl());
        assertFalse(prefs.getSharedPreferenceISM3U());

        // doNextTask(true): the overlay is gone and the groups show with their channel counts.
        assertEquals(View.GONE, home.findViewById(R.id.ly_loading).getVisibility());
        // The labels are checked as a set, so this proves they appear on screen but not which
        // count belongs to which group. All Groups(5) agrees with the five live entries listed
        // above, Favorites included.
        List<String> shown = texts(home.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("All Groups(5)", "Favorites", "1 channels", "News", "2 channels", "XXX Adult")));

        // An Xtream load asks for the EPG service. The shadow application only records the start
        // intent without running it, so the guide tests run the service themselves.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(EpgDownloadService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void guideFromXtreamLoginShowsProgrammeAiringNowOnChannelTile() throws Exception {
        LiveGroupActivity home = loadHome(0);
        // runEpgService takes the intent that loadHome recorded, so the service runs with the
        // app's own extras.
        runEpgService();
        Realm realm = Realm.getDefaultInstance();
        long now = System.currentTimeMillis();
        List<EPGModel> guide = realm.where(EPGModel.class).findAll();
        assertFalse(guide.isEmpty());
        for (EPGModel p : guide) {
            // Every stored programme must lie between five hours back and twelve hours ahead. The
            // extra minute of slack is needed because now is read after the download, while the
            // service measured its window from an earlier clock.
            assertTrue(p.getStart_time() >= now - 5 * HOUR - 60_000 && p.getEnd_time() <= now + 12 * HOUR);
        }
        // The day of the download is stored as yyyy-MM-dd in the default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), prefs.getSharedPreferenceLastEpgDate());

        // The airing title is computed before the click and again after it, because a half-hour
        // boundary can pass while the group opens; either title is accepted.
        String before = metroNewsAiring();
        // clickText climbs from the News label to its RecyclerView row and clicks it, which opens
        // that group's channel list.
        assertTrue(clickText(home.getWindow().getDecorView(), "News"));
        pump(500);
        List<String> shown = texts(home.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Metro News", "City Talk"))
                && (shown.contains(before) || shown.contains(metroNewsAiring())));
    }

    @Test
    public void guideKeepsItsWindowFillsGapsAndLowercasesChannelIds() throws Exception {
        // Now is cut to whole seconds because XMLTV times carry no milliseconds. Without the cut,
        // the minute differences below would be off: After's start would give (3600000 - 500) /
        // 60000 = 59 instead of 60.
        long now = System.currentTimeMillis() / 1000 * 1000;
        // Chan.A's programmes at -6..-4 h and +11..+13 h fall outside the kept window. The gap
        // from Before (ending at -1 h) to After (starting at +1 h) contains now. Chan.B's only
        // programme starts two hours ahead.
        String xml = "<tv>" + programme("Chan.A", now - 6 * HOUR, now - 4 * HOUR, "Too early")
                + programme("Chan.A", now - 2 * HOUR, now - HOUR, "Before")
                + programme("Chan.A", now + HOUR, now + 2 * HOUR, "After")
                + programme("Chan.A", now + 11 * HOUR, now + 13 * HOUR, "Too late")
                + programme("Chan.B", now + 2 * HOUR, now + 3 * HOUR, "Other channel") + "</tv>";
        HttpServer guideServer = serve("/xmltv.php", xml);
        try {
            // The service reads the server URL, username and password from prefs, so these
            // settings point it at the local /xmltv.php.
            prefs.setSharedPreferenceServerUrl("http://127.0.0.1:" + guideServer.getAddress().getPort());
            prefs.setSharedPreferenceUsername("demo");
            prefs.setSharedPreferencePassword("demo1234");
            runEpgService();
        } finally {
            // Stopping in finally frees the port even when the service run throws.
            guideServer.stop(0);
        }
        List<String> stored = new ArrayList<>();
        for (EPGModel p : Realm.getDefaultInstance().where(EPGModel.class).findAll()) {
            // Each stored programme is reduced to its channel id, its title and its start..end in
            // minutes from now; for example, Before at -2 h to -1 h prints as -120..-60.
            stored.add(p.getEpg_channel_id() + " " + p.getProgramme_title() + " " + (p.getStart_time() - now) / 60_000 + ".." + (p.getEnd_time() - now) / 60_000);
        }
        // Programmes outside the window are dropped and channel ids are lower-cased. The gap
        // around now, -60..60, is filled with a "No Programme Found." entry, and the records come
        // back in this order.
        assertEquals(Arrays.asList("chan.a Before -120..-60", "chan.a No Programme Found. -60..60", "chan.a After 60..120",
                "chan.b Other channel 120..180"), stored);
        // getEpgModel finds the programme airing now and matches the channel id in any case, so
        // CHAN.A returns the filler. chan.b has nothing on air until two hours ahead, so it
        // returns null.
        assertEquals("No Programme Found.", RealmController.with().getEpgModel("CHAN.A").getProgramme_title());
        assertNull(RealmController.with().getEpgModel("chan.b"));
    }

    @Test
    public void xtreamErrors() throws Exception {
        // An account that is not active: the account-expired toast and doNextTask(false).
        LiveGroupActivity home = reloadWith("xc", provider.getBaseUrl(), "expired", "expired1234");
        assertEquals("Your account has expired", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.findViewById(R.id.progress_bar).getVisibility());
        // The failed load leaves the no_connection dialog fragment open.
        assertNotNull(dialog(home, "no_connection"));

        // A login URL without its query: only the "add correct" toast.
        ShadowToast.reset();
        home = reloadWith("m3u", provider.getBaseUrl() + "/username", "", "");
        assertEquals("Please add a correct playlist URL", ShadowToast.getTextOfLatestToast());
        // Unlike a refused login, this case opens no no_connection dialog.
        assertNull(dialog(home, "no_connection"));
    }

    @Test
    public void m3uPlaylistSortsEntriesAndBuildsSeries() throws Exception {
        // Playlist 1 is the M3U form of the same catalogue, so the counts match the Xtream test,
        // while ids and categories come from the list itself.
        LiveGroupActivity home = loadHome(1);

        Realm realm = Realm.getDefaultInstance();
        EPGChannel channel = realm.where(EPGChannel.class).equalTo("name", "Metro News").findFirst();
        assertEquals("News", channel.getCategory_name());
        // The channel's id and its URL come from the list entry; the URL carries the account path
        // and stream 101.
        assertEquals("metronews.stub", channel.getId());
        assertTrue(channel.getUrl().endsWith("/live/demo/demo1234/101.ts"));
        assertEquals(7, realm.where(EPGChannel.class).findAll().size());
        assertEquals(5, realm.where(MovieModel.class).findAll().size());
        List<String> series = new ArrayList<>();
        for (SeriesModel s : realm.where(SeriesModel.class).findAll()) series.add(s.getName() + "/" + s.getCategory_name());
        // Series are built by grouping the episode entries by name and come back in name order.
        // Each series takes the group title of its entries as its category.
        assertEquals(Arrays.asList("Harbour Lights/Drama", "Robot Pals/Kids Series", "The Code Room/Drama"), series);
        List<SeasonModel> seasons = RealmController.with().getSeasonBySeriesName("Harbour Lights");
        // Harbour Lights' episodes split into two seasons, of three and two episodes, with the
        // seasons in order.
        assertEquals(2, seasons.size());
        assertEquals(3, seasons.get(0).getEpisodeModels().size());
        assertEquals(2, seasons.get(1).getEpisodeModels().size());

        // M3U categories are numbered from 0 in sorted name order, so Kids comes before News. In
        // the Xtream test, by contrast, the provider gave Kids the id 3.
        assertEquals(Arrays.asList("fav_id:Favorites", "0:Kids", "1:News", "2:Sports", "3:XXX Adult"), ids(prefs.getSharedLiveCategoryModels()));
        assertEquals(Arrays.asList("all_id:All", "fav_id:Favorites", "0:Drama", "1:Kids Series"), ids(prefs.getSharedPreferenceSeriesCategoryModel()));
        assertTrue(prefs.getSharedPreferenceISM3U());
        assertEquals(View.GONE, home.findViewById(R.id.ly_loading).getVisibility());
        List<String> shown = texts(home.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("All Groups(5)", "Kids", "News", "2 channels")));
    }

    @Test
    public void m3uGroupsDifferingOnlyInCaseShareOneGroup() throws Exception {
        // An entry with no group-title comes first: its group has an empty name.
        String m3u = "#EXTM3U\n#EXTINF:-1,Radio Null\nhttp://127.0.0.1:1/live/0.ts\n"
                + "#EXTINF:-1 group-title=\"Musik\",Radio Eins\nhttp://127.0.0.1:1/live/1.ts\n"
                + "#EXTINF:-1 group-title=\"News\",News One\nhttp://127.0.0.1:1/live/2.ts\n"
                + "#EXTINF:-1 group-title=\"MUSIK\",Radio Zwei\nhttp://127.0.0.1:1/live/3.ts\n";
        HttpServer listServer = serve("/list.m3u", m3u);
        LiveGroupActivity home;
        try {
            home = reloadWith("m3u", "http://127.0.0.1:" + listServer.getAddress().getPort() + "/list.m3u", "", "");
        } finally {
            listServer.stop(0);
        }
        // Groups are keyed by name ignoring case. Musik and MUSIK share id 1 and take the later
        // spelling, MUSIK. The nameless group sorts first and gets id 0.
        assertEquals(Arrays.asList("fav_id:Favorites", "0:", "1:MUSIK", "2:News"), ids(prefs.getSharedLiveCategoryModels()));
        List<String> shown = texts(home.getWindow().getDecorView());
        // MUSIK lists two channels (Radio Eins and Radio Zwei) and News lists one.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("MUSIK", "2 channels", "News", "1 channels")));
    }

    @Test
    public void m3uErrorsShowUserIncorrect() throws Exception {
        // A playlist without entries (a JSON answer), an unreachable one, and an Xtream login the
        // provider doesn't know (loaded as M3U, refused).
        ServerSocket closed = new ServerSocket(0);
        String unreachable = "http://127.0.0.1:" + closed.getLocalPort() + "/list.m3u";
        closed.close();
        // Each row holds a type, a URL and a value used as both username and password: a JSON
        // endpoint read as M3U, the closed port, and an Xtream login with the user nobody.
        String[][] playlists = {{"m3u", provider.getBaseUrl() + "/player_api.php", ""}, {"m3u", unreachable, ""}, {"xc", provider.getBaseUrl(), "nobody"}};
        for (String[] playlist : playlists) {
            ShadowToast.reset();
            LiveGroupActivity home = reloadWith(playlist[0], playlist[1], playlist[2], playlist[2]);
            // The URL serves as the assertion message, so a failure names its case.
            assertEquals(playlist[1], "Incorrect user or playlist", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, home.findViewById(R.id.progress_bar).getVisibility());
            assertNotNull(dialog(home, "no_connection"));
            // None of the failing playlists stores any channel.
            assertEquals(0, Realm.getDefaultInstance().where(EPGChannel.class).findAll().size());
        }
    }

    /** The home screen reloading playlist 0 replaced by the given one; returns when loading ends. */
    private LiveGroupActivity reloadWith(String type, String url, String username, String password) throws Exception {
        // The first playlist entry is rewritten in place and the whole info is saved back, so
        // position 0 now points at the given playlist.
        AppInfoModel appInfo = cacheAppInfo(365);
        AppInfoModel.UrlModel playlist = appInfo.getResult().get(0);
        playlist.setType(type);
        playlist.setUrl(url);
        playlist.setUsername(username);
        playlist.setPassword(password);
        prefs.setSharedPreferenceAppInfo(appInfo);
        prefs.setSharedPreferencePlaylistPosition(0);
        LiveGroupActivity home = launch(LiveGroupActivity.class, null);
        home.findViewById(R.id.btn_reload).performClick();
        // The wait ends at the first toast or after 20 s. Its result is not checked, so a load
        // that shows no toast simply waits out the time; the extra 300 ms lets any dialog or list
        // settle.
        pumpUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
        pump(300);
        return home;
    }

    /** A server on this machine answering {@code path} with {@code text} after 200 ms; the caller stops it. */
    private static HttpServer serve(String path, String text) throws IOException {
        // Port 0 lets the system choose a free port, which callers read back through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, ex -> {
            try {
                // Every request is delayed 200 ms before the answer is sent; an interrupt only
                // cuts the delay short.
                Thread.sleep(200);
            } catch (InterruptedException ignored) {
            }
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            // The length header uses the UTF-8 byte count rather than the string length, so
            // non-ASCII text is still sent whole.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return server;
    }

    /** Plays the system's part: runs the EPG service the app asked for and waits for its guide. */
    private void runEpgService() {
        Intent intent = new Intent(context, EpgDownloadService.class);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Without a recorded start intent, a plain intent for the service is used instead.
        if (started != null) intent = started;
        // create() and then startCommand(0, 1) deliver the intent with start id 1, much as the
        // system would.
        ServiceController<EpgDownloadService> service = Robolectric.buildService(EpgDownloadService.class, intent).create().startCommand(0, 1);
        // The service stops itself when onHandleIntent returns; by then the guide is stored.
        assertTrue(pumpUntil(() -> shadowOf(service.get()).isStoppedBySelf(), 20000));
        // A non-empty last-EPG date shows that the download finished.
        assertFalse(prefs.getSharedPreferenceLastEpgDate().isEmpty());
        service.destroy();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent must carry the downloaded-guide action.
        assertEquals(EpgDownloadService.BROADCAST_EPG_DOWNLOADED, sent.get(sent.size() - 1).getAction());
    }

    /** Metro News cycles 30 + 60 + 30 minutes from the epoch (the stand-in's catalogue). */
    private static String metroNewsAiring() {
        // Minutes since the epoch modulo 120 place now inside the two-hour cycle: minute 45 gives
        // World Report and minute 100 gives Newsdesk.
        long minute = System.currentTimeMillis() / 60_000 % 120;
        return minute < 30 ? "Morning Bulletin" : minute < 90 ? "World Report" : "Newsdesk";
    }

    private static String programme(String channel, long start, long stop, String title) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss Z");
        // Times are written in GMT+02:00 with the offset spelled out, so the stored start and end
        // only match now if the service converts zoned XMLTV times to the same instant.
        f.setTimeZone(TimeZone.getTimeZone("GMT+02:00"));
        return "<programme start=\"" + f.format(new Date(start)) + "\" stop=\"" + f.format(new Date(stop)) + "\" channel=\"" + channel
                + "\"><title>" + title + "</title><desc>d</desc></programme>";
    }

    /** Clicks the list item showing {@code text}, as the remote's OK key does. */
    private static boolean clickText(View view, String text) {
        // A matching TextView must be shown on screen. The walk then climbs to the direct child of
        // a RecyclerView, the row holding the click listener, and expects such an ancestor to
        // exist.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
            return view.performClick();
        }
        // Depth-first search over the children stops at the first row it clicks.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static List<String> ids(List<CategoryModel> categories) {
        List<String> out = new ArrayList<>();
        for (CategoryModel c : categories) out.add(c.getId() + ":" + c.getName());
        return out;
    }
}
