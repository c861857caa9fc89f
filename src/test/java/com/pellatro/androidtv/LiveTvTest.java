package com.pellatro.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.pellatro.androidtv.activities.LiveGroupActivity;
import com.pellatro.androidtv.activities.LivePlayActivity;
import com.pellatro.androidtv.activities.MovieActivity;
import com.pellatro.androidtv.activities.SearchActivity;
import com.pellatro.androidtv.activities.SeriesActivity;
import com.pellatro.androidtv.activities.SettingActivity;
import com.pellatro.androidtv.apps.LiveType;
import com.pellatro.androidtv.dlgfragment.LiveChannelDlgFragment;
import com.pellatro.androidtv.dlgfragment.LockDlgFragment;
import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.models.CategoryModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import io.realm.Realm;

public class LiveTvTest extends AppTestBase {

    /** Job 1: groups in tabbed pages and windows, clock, help, reload, colour keys and buttons, exit. */
    @Test
    public void homeShowsGroupPagesAndOpensEveryScreen() throws Exception {
        LiveGroupActivity home = loadHome(0);
        List<String> shown = texts(home.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("All Groups(5)", "Favorites", "News", "2 channels", "XXX Adult", "1")));
        String clock = new SimpleDateFormat(GetSharedInfo.getCurrentTimeFormat(context)).format(new Date());
        assertEquals(clock, ((TextView) home.findViewById(R.id.txt_time)).getText().toString());

        // Reload fetches the playlist again: the emptied store is filled from the provider.
        Realm.getDefaultInstance().executeTransaction(Realm::deleteAll);
        home.findViewById(R.id.btn_reload).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ly_loading).getVisibility());
        assertTrue(pumpUntil(() -> home.findViewById(R.id.ly_loading).getVisibility() == View.GONE, 20000));
        assertTrue(texts(home.viewPager).contains("2 channels"));

        // A playlist of 130 groups: 7 pages of 20, tabs in windows of 5.
        List<CategoryModel> groups = new ArrayList<>(prefs.getSharedLiveCategoryModels());
        for (int i = 0; i < 125; i++) groups.add(new CategoryModel("g" + i, "Group " + i));
        prefs.setSharedPreferenceLiveCategory(groups);
        LiveGroupActivity big = launch(LiveGroupActivity.class, null);
        assertEquals(List.of("1", "2", "3", "4", "5"), tabs(big));
        assertEquals("Favorites", page(big).get(0));
        for (int i = 0; i < 4; i++) big.findViewById(R.id.btn_next).performClick();
        pump(300);
        assertEquals(4, big.viewPager.getCurrentItem());
        assertEquals("Group 75", page(big).get(0));
        big.findViewById(R.id.btn_next).performClick();
        pump(300);
        assertEquals(List.of("6", "7"), tabs(big));
        assertEquals("Group 95", page(big).get(0));
        big.findViewById(R.id.btn_previous).performClick();
        pump(300);
        assertEquals(List.of("1", "2", "3", "4", "5"), tabs(big));
        assertEquals(4, big.viewPager.getCurrentItem());
        big.findViewById(R.id.btn_right).performClick();
        pump(300);
        assertEquals(List.of("6", "7"), tabs(big));
        big.findViewById(R.id.btn_left).performClick();
        pump(300);
        assertEquals(List.of("1", "2", "3", "4", "5"), tabs(big));

        home.findViewById(R.id.btn_help).performClick();
        pump(300);
        assertNotNull(dialog(home, "fragment_help"));
        dialog(home, "fragment_help").dismiss();

        // Colour keys and buttons.
        int[] keys = {KeyEvent.KEYCODE_PROG_RED, KeyEvent.KEYCODE_PROG_GREEN, KeyEvent.KEYCODE_PROG_YELLOW};
        Class<?>[] screens = {SettingActivity.class, MovieActivity.class, SeriesActivity.class};
        int[] buttons = {R.id.btn_setting, R.id.ly_movie, R.id.ly_series};
        for (int i = 0; i < keys.length; i++) {
            press(home, keys[i]);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.btn_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        press(home, KeyEvent.KEYCODE_PROG_BLUE);
        assertNotNull(dialog(home, "live_channel"));
        dialog(home, "live_channel").dismiss();
        pump(200);
        home.findViewById(R.id.btn_groups).performClick();
        pump(200);
        assertNotNull(dialog(home, "live_channel"));
        dialog(home, "live_channel").dismiss();
        pump(200);

        // Exit asks first; Cancel stays, OK quits the process.
        press(home, KeyEvent.KEYCODE_BACK);
        assertTrue(texts(dialog(home, "fragment_exit").getView()).toString(), texts(dialog(home, "fragment_exit").getView()).size() > 2);
        dialog(home, "fragment_exit").getView().findViewById(R.id.btn_cancel).performClick();
        pump(200);
        assertNull(dialog(home, "fragment_exit"));
        press(home, KeyEvent.KEYCODE_BACK);
        assertEquals(Integer.valueOf(0), exitStatusOnClick(dialog(home, "fragment_exit").getView().findViewById(R.id.btn_ok)));
    }

    /** Job 2: OK on a group lists its channels; the adult group first asks the PIN. */
    @Test
    public void okOnGroupShowsChannelsAndAdultGroupAsksPin() throws Exception {
        LiveGroupActivity home = loadHome(0);
        pressOk(home, item(home, "News"));
        assertEquals(LiveType.channel, home.liveType);
        assertEquals("News", ((TextView) home.findViewById(R.id.str_channels)).getText().toString());
        assertTrue(page(home).toString(), page(home).containsAll(List.of("Metro News", "City Talk")));
        press(home, KeyEvent.KEYCODE_BACK);
        assertEquals(LiveType.category, home.liveType);

        pressOk(home, item(home, "XXX Adult"));
        LockDlgFragment lock = currentPage(home).lockDialog;
        assertTrue(lock.getDialog().isShowing());
        lock.pinView.setText("4321");
        pump(200);
        assertEquals("Pin Incorrect!", ShadowToast.getTextOfLatestToast());
        assertTrue(lock.getDialog().isShowing());
        assertEquals(LiveType.category, home.liveType);
        lock.pinView.setText("1234");
        pump(300);
        assertNull(lock.getDialog());
        assertEquals(LiveType.channel, home.liveType);
        assertTrue(page(home).contains("Night Lounge"));
    }

    /** Job 3: OK on a channel plays it; RIGHT / LEFT zap, DOWN shows the guide, info, favourite, BACK. */
    @Test
    public void okOnChannelPlaysAndZaps() throws Exception {
        LiveGroupActivity home = loadHome(0);
        pressOk(home, item(home, "News"));
        pressOk(home, item(home, "Metro News"));
        LivePlayActivity player = launch(LivePlayActivity.class, shadowOf(home).getNextStartedActivity());
        assertPlaying(player, "101");
        assertEquals("Metro News", player.txtName.getText().toString());
        press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertPlaying(player, "102");
        assertEquals("City Talk", player.txtName.getText().toString());
        press(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertPlaying(player, "101");

        // The overlay: the programme on now and the next one, from get_short_epg.
        press(player, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(View.GONE, player.controlLayout.getVisibility());
        press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.VISIBLE, player.controlLayout.getVisibility());
        Map<String, String> programmes = Map.of("Morning Bulletin", "The headlines of the day with reports from the regions.",
                "World Report", "Foreign affairs, markets and the weather around the world.",
                "Newsdesk", "Live news and interviews from the studio.");
        String now = player.txtCurrentProgram.getText().toString(), next = player.txtNextProgram.getText().toString();
        assertTrue(now + " / " + next, programmes.containsKey(now) && programmes.containsKey(next) && !now.equals(next));
        assertTrue(player.txtCurrentTime.getText().toString().matches(".+-.+"));
        player.btnInfo.performClick();
        assertEquals(View.VISIBLE, player.descriptionLayout.getVisibility());
        assertEquals(programmes.get(now), player.txtDescription.getText().toString());

        // Favourite: the channel joins the favourites group (a single favourite shows) and leaves it again.
        player.btnFav.performClick();
        pump(200);
        assertEquals(List.of("Metro News"), prefs.getSharedPreferenceLiveFavChannels());
        press(player, KeyEvent.KEYCODE_BACK);
        press(player, KeyEvent.KEYCODE_BACK);
        assertTrue(player.isFinishing());
        press(home, KeyEvent.KEYCODE_BACK);
        assertTrue(page(home).containsAll(List.of("Favorites", "1 channels")));
        pressOk(home, item(home, "Favorites"));
        assertTrue(page(home).toString(), page(home).contains("Metro News"));
        pressOk(home, item(home, "Metro News"));
        player = launch(LivePlayActivity.class, shadowOf(home).getNextStartedActivity());
        assertPlaying(player, "101");
        player.btnFav.performClick();
        pump(200);
        assertEquals(List.of(), prefs.getSharedPreferenceLiveFavChannels());
    }

    /** Job 4: the channel overlay lists the group, switches to groups, favourites and guide, and plays a pick. */
    @Test
    public void channelOverlayListsGroupsGuideAndPlaysPick() throws Exception {
        LiveGroupActivity home = loadHome(0);
        press(home, KeyEvent.KEYCODE_PROG_BLUE);
        LiveChannelDlgFragment overlay = (LiveChannelDlgFragment) dialog(home, "live_channel");
        assertEquals(List.of("Favorites", "0 channels", "News", "2 channels"), texts(overlay.channelList).subList(0, 4));
        pressOk(overlay, row(overlay, "News"));
        pressOk(overlay, row(overlay, "City Talk"));
        assertNull(dialog(home, "live_channel"));
        LivePlayActivity player = launch(LivePlayActivity.class, shadowOf(home).getNextStartedActivity());
        assertPlaying(player, "102");

        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        LiveChannelDlgFragment channels = (LiveChannelDlgFragment) dialog(player, "live_channel");
        System.out.println("OV " + texts(channels.getView()));
        channels.epgButton.performClick();
        assertTrue(pumpUntil(() -> texts(channels.channelList).contains("Traffic and Weather"), 5000));
        System.out.println("OV " + texts(channels.getView()));
        pressKey(channels, KeyEvent.KEYCODE_BACK);
        System.out.println("OV " + texts(channels.getView()));
        channels.favButton.performClick();
        pump(200);
        System.out.println("OV " + texts(channels.getView()));
        pressKey(channels, KeyEvent.KEYCODE_BACK);
        channels.groupsButton.performClick();
        pump(200);
        pressOk(channels, row(channels, "Sports"));
        System.out.println("OV " + texts(channels.getView()));
        pressOk(channels, row(channels, "Sport Two"));
        assertPlaying(player, "202");
    }

    @Test
    public void m3uProbe() throws Exception {
        LiveGroupActivity home = loadHome(1);
        System.out.println("M3U " + texts(home.getWindow().getDecorView()));
        pressOk(home, item(home, "News"));
        System.out.println("M3U " + page(home));
        pressOk(home, item(home, "City Talk"));
        LivePlayActivity player = launch(LivePlayActivity.class, shadowOf(home).getNextStartedActivity());
        pumpUntil(() -> player.player != null && player.player.getPlaybackState() == Player.STATE_READY, 10000);
        System.out.println("M3U " + player.player.getPlaybackState() + " " + player.player.getCurrentMediaItem().localConfiguration.uri + " " + player.player.getPlayerError());
        press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        System.out.println("M3U " + texts(player.controlLayout));
        press(player, KeyEvent.KEYCODE_DPAD_UP);
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        LiveChannelDlgFragment channels = (LiveChannelDlgFragment) dialog(player, "live_channel");
        channels.epgButton.performClick();
        pump(500);
        System.out.println("M3U " + ShadowToast.getTextOfLatestToast() + texts(channels.getView()));
    }

    private static View row(LiveChannelDlgFragment overlay, String text) {
        RecyclerView list = overlay.channelList;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    private static void pressOk(DialogFragment dialog, View view) {
        assertTrue(view.requestFocus());
        pressKey(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        pump(300);
    }

    private static void pressKey(DialogFragment dialog, int keyCode) {
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        if (dialog.getDialog() != null) dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        pump(200);
    }

    private void assertPlaying(LivePlayActivity activity, String streamId) {
        assertTrue(pumpUntil(() -> activity.player != null && activity.player.getPlaybackState() == Player.STATE_READY, 10000));
        assertEquals(provider.getBaseUrl() + "/live/demo/demo1234/" + streamId + ".ts",
                activity.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(activity.player.isPlaying());
    }

    private static LiveViewFragment currentPage(LiveGroupActivity activity) {
        return (LiveViewFragment) activity.viewPager.getAdapter().instantiateItem(activity.viewPager, activity.viewPager.getCurrentItem());
    }

    /** The grid item of the current page that shows {@code text}. */
    private static View item(LiveGroupActivity activity, String text) {
        RecyclerView grid = currentPage(activity).recyclerView;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (texts(grid.getChildAt(i)).contains(text)) return grid.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + texts(grid));
    }

    /** Focuses the view and presses the remote's OK key. */
    private static void pressOk(Activity activity, View view) {
        assertTrue(view.requestFocus());
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        pump(300);
    }

    /** Texts of the page the pager shows. */
    private static List<String> page(LiveGroupActivity activity) {
        return texts(currentPage(activity).getView());
    }

    private static List<String> tabs(LiveGroupActivity activity) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < activity.tabLayout.getTabCount(); i++) out.add(String.valueOf(activity.tabLayout.getTabAt(i).getText()));
        return out;
    }

    /** Clicks the view and returns the status System.exit was called with (null if none). */
    @SuppressWarnings("removal")
    private static Integer exitStatusOnClick(View view) {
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
            System.setSecurityManager(previous);
        }
        return status[0];
    }
}
