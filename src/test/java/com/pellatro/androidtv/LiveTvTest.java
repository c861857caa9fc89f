/*
 * Drives the live-TV screens end to end under Robolectric against the local provider. It covers
 * the home screen's group pages, tabs, colour keys and exit dialog; the PIN lock on the adult
 * group; the player's zapping, guide, favourite toggle and retries; and the channel overlay,
 * reached from home and from the player. Each test loads home through AppTestBase and navigates
 * with simulated remote keys and clicks, each followed by pumping. It then starts the player from
 * the intent that home fired. Private helpers find the current page fragment, its visible rows and
 * tabs, and send keys to whichever window holds a view.
 */
package com.pellatro.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pellatro.androidtv.activities.LiveGroupActivity;
import com.pellatro.androidtv.activities.LivePlayActivity;
import com.pellatro.androidtv.activities.MovieActivity;
import com.pellatro.androidtv.activities.SearchActivity;
import com.pellatro.androidtv.activities.SeriesActivity;
import com.pellatro.androidtv.activities.SettingActivity;
import com.pellatro.androidtv.adapter.LiveChannelRecyclerAdapter;
import com.pellatro.androidtv.apps.LiveType;
import com.pellatro.androidtv.dlgfragment.LiveChannelDlgFragment;
import com.pellatro.androidtv.dlgfragment.LockDlgFragment;
import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.helper.RealmController;
import com.pellatro.androidtv.models.CategoryModel;
import com.pellatro.androidtv.models.EPGChannel;
import com.pellatro.androidtv.models.WordModels;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import io.realm.Realm;

/** Live TV: home, groups and PIN, the player, the channel overlay. */
public class LiveTvTest extends AppTestBase {
    /**
     * The guide entries the provider serves for Metro News, mapping title to description. The
     * player test requires the now and next titles to be two different keys and the shown
     * description to match the current one.
     */
    private static final Map<String, String> METRO_NEWS = Map.of(
            "Morning Bulletin", "The headlines of the day with reports from the regions.",
            "World Report", "Foreign affairs, markets and the weather around the world.",
            "Newsdesk", "Live news and interviews from the studio.");

    @Test
    public void homeShowsGroupPagesClockHelpReloadKeysAndExit() throws Exception {
        SimpleDateFormat clock = new SimpleDateFormat(GetSharedInfo.getCurrentTimeFormat(context));
        String before = clock.format(new Date());
        LiveGroupActivity home = loadHome(0);
        // The fixture has five live groups: "All Groups(5)" counts them, and "1" is the only page
        // tab.
        assertTrue(texts(home.getWindow().getDecorView()).containsAll(List.of("All Groups(5)", "Favorites", "News", "2 channels", "XXX Adult", "1")));
        // The clock is read both before and after loading because the minute can turn during the
        // load, and either reading is accepted.
        assertTrue(List.of(before, clock.format(new Date())).contains(home.timeText.getText().toString()));

        // Reload fetches the playlist again: the emptied store is filled from the provider.
        Realm.getDefaultInstance().executeTransaction(Realm::deleteAll);
        home.reloadButton.performClick();
        // The loading layer must show as soon as the button is clicked, before any network result,
        // and must clear within 20 s.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ly_loading).getVisibility());
        assertTrue(pumpUntil(() -> home.findViewById(R.id.ly_loading).getVisibility() == View.GONE, 20000));
        assertTrue(page(home).contains("2 channels"));

        // 130 groups: 7 pages of 20, their tabs in windows of 5.
        List<CategoryModel> groups = new ArrayList<>(prefs.getSharedLiveCategoryModels());
        // The five fixture groups plus 125 make 130: six full pages of 20 and a seventh page of
        // 10.
        for (int i = 0; i < 125; i++) groups.add(new CategoryModel("g" + i, "Group " + i));
        prefs.setSharedPreferenceLiveCategory(groups);
        LiveGroupActivity big = launch(LiveGroupActivity.class, null);
        assertEquals(List.of("1", "2", "3", "4", "5"), tabs(big));
        for (int i = 0; i < 4; i++) click(big, R.id.btn_next);
        // Page index 4 starts at item 80. Items 0 to 4 are the fixture groups, so item 80 is Group
        // 75.
        assertEquals("Group 75", page(big).get(0));
        click(big, R.id.btn_next);
        // Next from the fifth tab opens page index 5 (item 100, Group 95) and moves the tab window
        // to the last two tabs.
        assertEquals(List.of("6", "7"), tabs(big));
        assertEquals("Group 95", page(big).get(0));
        click(big, R.id.btn_previous);
        // Previous from the sixth page returns to page index 4 and moves the window back to tabs 1
        // to 5.
        assertEquals(4, big.viewPager.getCurrentItem());
        assertEquals(List.of("1", "2", "3", "4", "5"), tabs(big));
        // btn_right and btn_left move the tab window forward and back.
        click(big, R.id.btn_right);
        assertEquals(List.of("6", "7"), tabs(big));
        click(big, R.id.btn_left);
        // RIGHT from the last column of the last tab goes to the next window; UP from the first row reaches Movies.
        assertTrue(item(big, "Group 78").requestFocus());
        press(big, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(List.of("6", "7"), tabs(big));
        assertTrue(item(big, "Group 95").requestFocus());
        press(big, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(big.movieLayout.hasFocus());

        click(home, R.id.btn_help);
        assertTrue(texts(dialog(home, "fragment_help").getView()).toString().contains("Blue (F4)"));
        dialog(home, "fragment_help").dismiss();

        // Index i ties each colour key to the on-screen button and the screen that both must
        // start.
        int[] keys = {KeyEvent.KEYCODE_PROG_RED, KeyEvent.KEYCODE_PROG_GREEN, KeyEvent.KEYCODE_PROG_YELLOW};
        int[] buttons = {R.id.btn_setting, R.id.ly_movie, R.id.ly_series};
        Class<?>[] screens = {SettingActivity.class, MovieActivity.class, SeriesActivity.class};
        for (int i = 0; i < keys.length; i++) {
            press(home, keys[i]);
            // started consumes the intent it reads, so the button's assertion checks a new start,
            // not the one the key made.
            assertEquals(screens[i].getName(), started(home));
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), started(home));
        }
        click(home, R.id.btn_search);
        assertEquals(SearchActivity.class.getName(), started(home));
        press(home, KeyEvent.KEYCODE_PROG_BLUE);
        // BACK is sent to the overlay's own window and closes it, after which the groups button
        // must open it again.
        key(dialog(home, "live_channel").getView(), KeyEvent.KEYCODE_BACK);
        click(home, R.id.btn_groups);
        assertNotNull(dialog(home, "live_channel"));

        // Exit asks first: Cancel stays, OK ends the process.
        WordModels words = GetSharedInfo.getWordModel(context);
        press(home, KeyEvent.KEYCODE_BACK);
        assertTrue(texts(dialog(home, "fragment_exit").getView()).containsAll(List.of(words.getExit_app(), words.getExit_description())));
        dialog(home, "fragment_exit").getView().findViewById(R.id.btn_cancel).performClick();
        pump(200);
        assertNull(dialog(home, "fragment_exit"));
        press(home, KeyEvent.KEYCODE_BACK);
        // OK must call System.exit(0). exitStatusOnClick traps the call so the test JVM keeps
        // running.
        assertEquals(Integer.valueOf(0), exitStatusOnClick(dialog(home, "fragment_exit").getView().findViewById(R.id.btn_ok)));
    }

    @Test
    public void okOnGroupShowsChannelsAndAdultGroupAsksPin() throws Exception {
        LiveGroupActivity home = loadHome(0);
        pressOk(item(home, "News"));
        assertEquals("News", ((TextView) home.findViewById(R.id.str_channels)).getText().toString());
        assertTrue(page(home).containsAll(List.of("Metro News", "City Talk")));
        press(home, KeyEvent.KEYCODE_BACK);
        assertEquals(LiveType.category, home.liveType);

        pressOk(item(home, "XXX Adult"));
        // The lock dialog is reached through the current page fragment.
        LockDlgFragment lock = currentPage(home).lockDialog;
        // A wrong PIN must show a toast, keep the dialog up, clear the digits, and leave home on
        // the category list.
        typePin(lock, "4321");
        assertEquals("Pin Incorrect!", ShadowToast.getTextOfLatestToast());
        assertTrue(lock.getDialog().isShowing());
        assertEquals("", lock.pinView.getText().toString());
        assertEquals(LiveType.category, home.liveType);
        typePin(lock, "1234");
        // Once the correct PIN dismisses the dialog, getDialog returns null and the adult group's
        // channels show.
        assertNull(lock.getDialog());
        assertTrue(page(home).contains("Night Lounge"));

        // An adult channel plays but never joins the favourites.
        pressOk(item(home, "Night Lounge"));
        LivePlayActivity player = play(home).get();
        assertPlaying(player, "401");
        player.btnFav.performClick();
        pump(200);
        assertEquals(List.of(), prefs.getSharedPreferenceLiveFavChannels());
    }

    @Test
    public void okOnChannelPlaysZapsShowsGuideAndTogglesFavourite() throws Exception {
        LiveGroupActivity home = loadHome(0);
        pressOk(item(home, "News"));
        pressOk(item(home, "Metro News"));
        // play builds the player from the intent home has just started, so it can be called once
        // per start.
        ActivityController<LivePlayActivity> controller = play(home);
        LivePlayActivity player = controller.get();
        assertPlaying(player, "101");
        assertEquals("Metro News", player.txtName.getText().toString());
        press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertPlaying(player, "102");
        assertEquals("City Talk", player.txtName.getText().toString());
        press(player, KeyEvent.KEYCODE_DPAD_LEFT);
        press(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertPlaying(player, "101");

        // UP hides the control bar, and DOWN brings it back with the guide filled in.
        press(player, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(View.GONE, player.controlLayout.getVisibility());
        press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.VISIBLE, player.controlLayout.getVisibility());
        String now = player.txtCurrentProgram.getText().toString(), next = player.txtNextProgram.getText().toString();
        assertTrue(now + " / " + next, METRO_NEWS.containsKey(now) && METRO_NEWS.containsKey(next) && !now.equals(next));
        // The time text must hold a range: some text, a dash, then more text.
        assertTrue(player.txtCurrentTime.getText().toString().matches(".+-.+"));
        player.btnInfo.performClick();
        assertEquals(View.VISIBLE, player.descriptionLayout.getVisibility());
        assertEquals(METRO_NEWS.get(now), player.txtDescription.getText().toString());

        // Favourite: the channel joins the favourites group, where a single favourite shows.
        player.btnFav.performClick();
        pump(200);
        assertEquals(List.of("Metro News"), prefs.getSharedPreferenceLiveFavChannels());
        // The first BACK only closes the description, and the second finishes the player.
        // Destroying the player through the controller must then release the ExoPlayer to null.
        press(player, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, player.descriptionLayout.getVisibility());
        press(player, KeyEvent.KEYCODE_BACK);
        assertTrue(player.isFinishing());
        controller.pause().stop().destroy();
        assertNull(player.player);
        press(home, KeyEvent.KEYCODE_BACK);
        // Home now counts the one favourite in its Favorites group.
        assertTrue(page(home).containsAll(List.of("Favorites", "1 channels")));
        pressOk(item(home, "Favorites"));
        pressOk(item(home, "Metro News"));
        player = play(home).get();
        assertPlaying(player, "101");
        // Pressing the favourite button on a channel that is already a favourite removes it again.
        player.btnFav.performClick();
        pump(200);
        assertEquals(List.of(), prefs.getSharedPreferenceLiveFavChannels());
    }

    @Test
    public void favouritesPagesShowTheirOwnFifteenChannels() throws Exception {
        LiveGroupActivity home = loadHome(0);
        // Writes 21 favourites with counts 1 to 21 and no category straight into the store after
        // home has loaded.
        Realm.getDefaultInstance().executeTransaction(realm -> {
            List<EPGChannel> favourites = new ArrayList<>();
            for (int i = 1; i <= 21; i++) {
                EPGChannel channel = new EPGChannel();
                channel.setName("Fav " + i);
                channel.setCount(i);
                channel.setIs_favorite(true);
                favourites.add(channel);
            }
            realm.insertOrUpdate(favourites);
        });
        pressOk(item(home, "Favorites"));
        // Favourites pages hold 15 channels, so 21 favourites need two tabs: 15 channels then 6,
        // in count order.
        assertEquals(List.of("1", "2"), tabs(home));
        List<String> first = new ArrayList<>(), second = new ArrayList<>();
        for (int i = 1; i <= 21; i++) (i <= 15 ? first : second).add("Fav " + i);
        assertEquals(first, channelNames(home));
        // Next and previous each bring in the other page's own channels, not a repeat of the first
        // page.
        click(home, R.id.btn_next);
        assertEquals(second, channelNames(home));
        click(home, R.id.btn_previous);
        assertEquals(first, channelNames(home));
    }

    @Test
    public void channelOverlayListsGroupsFavouritesGuideAndPlaysPick() throws Exception {
        LiveGroupActivity home = loadHome(0);
        press(home, KeyEvent.KEYCODE_PROG_BLUE);
        LiveChannelDlgFragment overlay = (LiveChannelDlgFragment) dialog(home, "live_channel");
        // The overlay opens on the group list, with Favorites at 0 channels and then News with 2.
        assertEquals(List.of("Favorites", "0 channels", "News", "2 channels"), texts(overlay.channelList).subList(0, 4));
        pressOk(child(overlay.channelList, "News"));
        pressOk(child(overlay.channelList, "City Talk"));
        // Picking a channel closes the overlay and starts the player.
        assertNull(dialog(home, "live_channel"));
        LivePlayActivity player = play(home).get();
        assertPlaying(player, "102");

        // In the player, OK opens the same overlay on the player's own fragment manager.
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        LiveChannelDlgFragment channels = (LiveChannelDlgFragment) dialog(player, "live_channel");
        assertTrue(texts(channels.channelList).containsAll(List.of("Metro News", "City Talk")));
        channels.epgButton.performClick();
        // The guide loads asynchronously, so up to 5 s is allowed for City Talk's programmes to
        // appear.
        assertTrue(pumpUntil(() -> texts(channels.channelList).containsAll(List.of("City Debate", "Traffic and Weather")), 5000));
        key(channels.getView(), KeyEvent.KEYCODE_BACK);
        channels.favButton.performClick();
        // With no favourites yet, the list shows only its title and the empty message.
        assertEquals(List.of("Channels", "No Favorite Channel Available"), texts(channels.getView()));
        key(channels.getView(), KeyEvent.KEYCODE_BACK);
        channels.groupsButton.performClick();
        pump(200);
        pressOk(child(channels.channelList, "Sports"));
        pressOk(child(channels.channelList, "Sport Two"));
        // The pick plays in the running player instead of starting a new one.
        assertPlaying(player, "202");
        assertEquals("Sport Two", player.txtName.getText().toString());

        // Favourites picked after another group was opened play the picked channel, from the player and from home.
        for (String name : List.of("Toon Town", "Metro News")) RealmController.with().addToFavChannels(name, true, () -> { });
        String[][] picks = {{"Toon Town", "301"}, {"Metro News", "101"}};
        for (Activity screen : List.of(player, home)) {
            for (String[] pick : picks) {
                if (screen == player) {
                    // The test waits for the player's control bar to hide before OK opens the
                    // overlay again.
                    assertTrue(pumpUntil(() -> player.controlLayout.getVisibility() == View.GONE, 20000));
                    press(player, KeyEvent.KEYCODE_DPAD_CENTER);
                } else press(home, KeyEvent.KEYCODE_PROG_BLUE);
                LiveChannelDlgFragment list = (LiveChannelDlgFragment) dialog(screen, "live_channel");
                // Only the player's overlay needs the groups button, because home's overlay
                // already opens on the group list.
                if (screen == player) list.groupsButton.performClick();
                pump(200);
                // Sports is opened first, so a favourite resolved against the last opened group
                // would play a Sports stream and fail the stream id check.
                pressOk(child(list.channelList, "Sports"));
                list.favButton.performClick();
                pump(200);
                pressOk(child(list.channelList, pick[0]));
                // From home, every pick starts a new player, built from home's latest intent.
                assertPlaying(screen == player ? player : play(home).get(), pick[1]);
            }
        }
    }

    @Test
    public void m3uChannelPlaysItsPlaylistUrlAndHasNoGuide() throws Exception {
        // Playlist index 1 is the M3U playlist, yet City Talk must still resolve to stream id 102
        // on the same path.
        LiveGroupActivity home = loadHome(1);
        pressOk(item(home, "News"));
        pressOk(item(home, "City Talk"));
        LivePlayActivity player = play(home).get();
        assertPlaying(player, "102");
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        LiveChannelDlgFragment channels = (LiveChannelDlgFragment) dialog(player, "live_channel");
        channels.epgButton.performClick();
        pump(300);
        // M3U channels have no guide: the EPG button only shows a toast and leaves the channel
        // list in place.
        assertEquals("No EPG", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(channels.channelList).contains("City Talk"));
    }

    @Test
    public void unreachableStreamIsRetriedThenGivenUp() throws Exception {
        LiveGroupActivity home = loadHome(0);
        pressOk(item(home, "News"));
        int closedPort;
        // Binding port 0 and closing the socket at once gives a port with nothing listening, so
        // every stream request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Only the port of the stored server URL changes; the path and credentials stay the same.
        prefs.setSharedPreferenceServerUrl(provider.getBaseUrl().replace(":" + provider.getPort(), ":" + closedPort));
        pressOk(item(home, "City Talk"));
        LivePlayActivity player = play(home).get();
        // Each failure rebuilds the player; the fifth releases it for good.
        assertTrue(pumpUntil(() -> player.retryCount == 1, 20000));
        assertTrue(pumpUntil(() -> player.player == null, 60000));
        assertEquals(4, player.retryCount);
        assertEquals(View.INVISIBLE, player.strLive.getVisibility());
        press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(List.of("No information", "No information"), List.of(player.txtCurrentProgram.getText().toString(), player.txtNextProgram.getText().toString()));
    }

    /** Types the digits with the remote's number keys. */
    private static void typePin(LockDlgFragment lock, String pin) {
        // The digits are sent to pinView's window, so pinView must already hold focus when the
        // dialog opens.
        assertTrue(lock.pinView.hasFocus());
        // Digit key codes are consecutive, so KEYCODE_0 + ('4' - '0') is KEYCODE_4.
        for (char digit : pin.toCharArray()) key(lock.pinView, KeyEvent.KEYCODE_0 + digit - '0');
    }

    /** The player the home screen has just started. */
    private static ActivityController<LivePlayActivity> play(Activity home) {
        // getNextStartedActivity removes the intent from the queue, so each start can become a
        // player only once. setup runs the player through create to resume.
        return Robolectric.buildActivity(LivePlayActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /** The player reached READY (the app then hides its spinner and shows "Live") on the channel's stream. */
    private void assertPlaying(LivePlayActivity activity, String streamId) {
        // Allows up to 30 s for the player to exist and show Live. The stream URI must then end in
        // the fixture credentials and the stream id, with playback requested and no error.
        assertTrue(pumpUntil(() -> activity.player != null && activity.strLive.getVisibility() == View.VISIBLE, 30000));
        assertEquals(View.GONE, activity.progressLayout.getVisibility());
        assertTrue(activity.player.getCurrentMediaItem().localConfiguration.uri.toString().endsWith("/live/demo/demo1234/" + streamId + ".ts"));
        assertTrue(activity.player.getPlayWhenReady() && activity.player.getPlayerError() == null);
    }

    private static LiveViewFragment currentPage(LiveGroupActivity activity) {
        // instantiateItem at the current position is how the helper reaches the page fragment the
        // pager is showing.
        return (LiveViewFragment) activity.viewPager.getAdapter().instantiateItem(activity.viewPager, activity.viewPager.getCurrentItem());
    }

    private static List<String> page(LiveGroupActivity activity) {
        return texts(currentPage(activity).getView());
    }

    private static List<String> channelNames(LiveGroupActivity activity) {
        // Reads the adapter's items rather than the views, so rows the RecyclerView hasn't laid
        // out are included.
        RecyclerView.Adapter<?> adapter = currentPage(activity).recyclerView.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) out.add(((LiveChannelRecyclerAdapter) adapter).getItem(i).getName());
        return out;
    }

    private static List<String> tabs(LiveGroupActivity activity) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < activity.tabLayout.getTabCount(); i++) out.add(String.valueOf(activity.tabLayout.getTabAt(i).getText()));
        return out;
    }

    private static View item(LiveGroupActivity activity, String text) {
        return child(currentPage(activity).recyclerView, text);
    }

    private static View child(RecyclerView list, String text) {
        // Only laid-out children are searched, so the text must be on screen. A miss fails with
        // the visible texts in the message.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    private static void click(LiveGroupActivity activity, int id) {
        activity.findViewById(id).performClick();
        pump(300);
    }

    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Focuses the view and presses the remote's OK key in its window. */
    private static void pressOk(View view) {
        assertTrue(view.requestFocus());
        key(view, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** A key press sent to the window (activity or dialog) that holds the view. */
    private static void key(View view, int keyCode) {
        // For a view inside a dialog, the root view belongs to the dialog's window, so the key
        // reaches the window that holds the view rather than the activity.
        View window = view.getRootView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        pump(300);
    }

    /** Clicks the view and returns the status System.exit was called with (null if none). */
    @SuppressWarnings("removal")
    private static Integer exitStatusOnClick(View view) {
        // A one-element array lets the anonymous manager write the exit code back.
        Integer[] status = {null};
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            view.performClick();
        } catch (SecurityException ignored) {
        } finally {
            // Restored even when the click throws, so later tests run without the trap.
            System.setSecurityManager(previous);
        }
        return status[0];
    }
}
