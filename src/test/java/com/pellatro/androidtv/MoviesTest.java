/*
 * Robolectric tests that walk the movie screens the way a remote would: a home screen is loaded
 * with a playlist, its Movies button is clicked, and each following screen is reached by checking
 * the intent the previous one started and launching that same intent. Assertions read the group
 * and movie adapters directly, in display order, so row positions in the groups list map to the
 * "All", "Favorites", "Resume to Watch", category order. Sort choice, favourites and resume points
 * outlive a single activity, so later steps and freshly launched screens see what earlier steps
 * stored. Playback tests pause the player on its first play and then seek with media keys.
 */
package com.pellatro.androidtv;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.pellatro.androidtv.activities.MovieActivity;
import com.pellatro.androidtv.activities.MovieInfoActivity;
import com.pellatro.androidtv.activities.MoviePlayActivity;
import com.pellatro.androidtv.activities.SeriesActivity;
import com.pellatro.androidtv.activities.SettingActivity;
import com.pellatro.androidtv.activities.TrailerActivity;
import com.pellatro.androidtv.dlgfragment.ExitDlgFragment;
import com.pellatro.androidtv.dlgfragment.LockDlgFragment;
import com.pellatro.androidtv.dlgfragment.SortingDlgFragment;
import com.pellatro.androidtv.helper.RealmController;
import com.pellatro.androidtv.models.CategoryModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Movies: the grid screen, the details screen, the built-in player and the trailer. */
public class MoviesTest extends AppTestBase {

    /** The movies screen, opened by the Movies button of the loaded home screen. */
    private MovieActivity openMovies(int playlist) throws Exception {
        // The playlist index picks which loaded source drives the home screen; the m3u test passes
        // 1 and all others 0.
        Activity home = loadHome(playlist);
        home.findViewById(R.id.ly_movie).performClick();
        // next consumes the intent the home screen started, so a second call on the same home
        // would see a different (or no) intent.
        return next(home, MovieActivity.class);
    }

    /**
     * Asserts that from started cls, then launches cls with that very intent so its extras reach
     * the new screen.
     */
    private <T extends Activity> T next(Activity from, Class<T> cls) {
        return launch(cls, started(from, cls));
    }

    private static Intent started(Activity from, Class<?> cls) {
        // getNextStartedActivity pops the oldest intent not yet read, so each call consumes one;
        // with nothing started it returns null and the next line fails with a NullPointerException
        // rather than an assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void clickRow(RecyclerView list, int position) {
        // The view holder is null if the row is not laid out or position is -1 (a name missing
        // from grid), so the click then throws instead of silently doing nothing.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        pump(300);
    }

    /**
     * Names come in adapter order, so an index into this list is the row position that clickRow
     * expects.
     */
    private static List<String> groups(MovieActivity movies) {
        return movies.groupAdapter.categoryModels.stream().map(CategoryModel::getName).collect(Collectors.toList());
    }

    private static List<String> grid(MovieActivity movies) {
        List<String> names = new ArrayList<>();
        // Reads the adapter, not the views, so rows not laid out still count and the list reflects
        // the current filter and sort.
        for (int i = 0; i < movies.movieAdapter.getItemCount(); i++) names.add(movies.movieAdapter.getItem(i).getName());
        return names;
    }

    private MovieInfoActivity openInfo(MovieActivity movies, String name) {
        clickRow(movies.moviesGrid, grid(movies).indexOf(name));
        MovieInfoActivity info = next(movies, MovieInfoActivity.class);
        // The cast text turning non-empty marks the details as loaded; the result is not asserted,
        // so a 30000 ms timeout goes on silently and later checks fail instead.
        pumpUntil(() -> ((TextView) info.findViewById(R.id.txt_cast)).getText().length() > 0, 30000);
        return info;
    }

    @Test
    public void gridShowsCategoriesAsksPinSortsAndMovesBetweenParts() throws Exception {
        // With category id 13 hidden before the screen opens there are six groups, so "XXX Movies"
        // is row 5 here but row 6 in the tests that hide nothing.
        prefs.setSharedPreferenceInvisibleVodCategories(new ArrayList<>(Collections.singletonList("13")));
        MovieActivity movies = openMovies(0);
        assertEquals(Arrays.asList("All", "Favorites", "Resume to Watch", "Action", "Comedy", "XXX Movies"), groups(movies));
        // "All" is the first group and shows all five movies.
        assertEquals(5, grid(movies).size());

        // Rows 0 to 2 are the fixed groups, so row 3 is the first provider category, Action.
        clickRow(movies.groupsRecycler, 3);
        assertEquals("Action", movies.categoryText.getText().toString());
        assertEquals(Arrays.asList("Harbour Chase", "Mountain Run"), grid(movies));

        // The adult category opens only with the parental PIN (1234 in the cached AppInfo).
        clickRow(movies.groupsRecycler, 5);
        // Clicking the adult group opens the PIN dialog instead of switching the grid.
        LockDlgFragment lock = (LockDlgFragment) dialog(movies, "fragment_pin");
        // Setting the text alone triggers the check; no confirm button is pressed.
        lock.pinView.setText("0000");
        assertEquals("Pin Incorrect!", ShadowToast.getTextOfLatestToast());
        // A wrong PIN leaves the previous group's movies in the grid.
        assertEquals(Arrays.asList("Harbour Chase", "Mountain Run"), grid(movies));
        lock.pinView.setText("1234");
        pump(300);
        // The right PIN switches the grid to the adult category's one movie.
        assertEquals(Collections.singletonList("Midnight Affair"), grid(movies));

        // Sort A-Z: the order changes, the label follows, and both are kept for the next visit.
        clickRow(movies.groupsRecycler, 0);
        movies.sortLayout.performClick();
        pump(300);
        SortingDlgFragment sort = (SortingDlgFragment) dialog(movies, "fragment_sort");
        // Option positions are fixed: 0 Recently Added, 1 Default, 2 A - Z, 3 Z - A.
        assertEquals(Arrays.asList("Recently Added", "Default", "A - Z", "Z - A"), texts(sort.sortList));
        clickRow(sort.sortList, 2);
        // Picking an option closes the dialog at once.
        assertNull(dialog(movies, "fragment_sort"));
        List<String> az = Arrays.asList("Deep Blue Planet", "Harbour Chase", "Midnight Affair", "Mountain Run", "The Wrong Wedding");
        assertEquals(az, grid(movies));
        assertEquals("A - Z", movies.sortText.getText().toString());
        // A fresh screen with no intent shows the same order and label, proving the sort choice is
        // kept outside the activity.
        MovieActivity again = launch(MovieActivity.class, null);
        assertEquals(az, grid(again));
        assertEquals("A - Z", again.sortText.getText().toString());
        again.sortLayout.performClick();
        pump(300);
        sort = (SortingDlgFragment) dialog(again, "fragment_sort");
        // The reopened dialog preselects the stored choice, position 2.
        assertEquals(2, sort.sortAdapter.selectedPosition);
        clickRow(sort.sortList, 0);
        // Recently Added is checked on the second screen; the key steps below go back to the first
        // one, whose order is untouched by this.
        assertEquals(Arrays.asList("Midnight Affair", "Deep Blue Planet", "The Wrong Wedding", "Mountain Run", "Harbour Chase"), grid(again));

        // Keys: grid -> top bar -> grid -> groups -> grid.
        movies.moviesGrid.findViewHolderForAdapterPosition(0).itemView.requestFocus();
        press(movies, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(movies.seriesLayout.hasFocus());
        press(movies, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(movies.moviesGrid.hasFocus());
        // Back in the grid, the Series button stops being focusable until UP is pressed again.
        assertFalse(movies.seriesLayout.isFocusable());
        press(movies, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(movies.groupsRecycler.hasFocus());
        press(movies, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(movies.moviesGrid.hasFocus());

        // Red opens settings; Series opens the series screen in place of this one.
        press(movies, KeyEvent.KEYCODE_PROG_RED);
        // Settings is only checked as started, not launched, so the movies screen stays current.
        started(movies, SettingActivity.class);
        movies.seriesLayout.performClick();
        started(movies, SeriesActivity.class);
        // Opening Series finishes this screen rather than stacking on it.
        assertTrue(movies.isFinishing());
    }

    @Test
    public void detailsShowProviderInfoTogglesFavouriteAndPlays() throws Exception {
        MovieActivity movies = openMovies(0);
        MovieInfoActivity info = openInfo(movies, "Harbour Chase");
        // Each expected string must equal a whole text shown somewhere in the window.
        List<String> shown = texts(info.getWindow().getDecorView());
        for (String text : Arrays.asList("Harbour Chase", "2019", "01:42:00", "Action, Thriller", "L. Moreau", "Anna Berg, Tom Reyes",
                "A customs officer follows a smuggler through the night streets of a port city.")) {
            assertTrue(text, shown.contains(text));
        }
        // Unlike the cast wait, the poster wait is asserted and fails the test on timeout.
        assertTrue(pumpUntil(() -> ((ImageView) info.findViewById(R.id.image_movie)).getDrawable() != null, 30000));

        info.findViewById(R.id.btn_fav).performClick();
        // A favourite is recorded twice: on the stored movie and in the name list in preferences.
        assertTrue(RealmController.with().getMovieByName("Harbour Chase").isIs_favorite());
        assertEquals(Collections.singletonList("Harbour Chase"), prefs.getSharedPreferenceVodFavNames());
        // Row 1 is Favorites; the grid reflects the change made on the still-open details screen.
        clickRow(movies.groupsRecycler, 1);
        assertEquals(Collections.singletonList("Harbour Chase"), grid(movies));
        info.findViewById(R.id.btn_fav).performClick();
        assertFalse(RealmController.with().getMovieByName("Harbour Chase").isIs_favorite());
        assertTrue(grid(movies).isEmpty());

        // With no player choice stored yet, Play starts the built-in player with the movie name.
        info.findViewById(R.id.btn_play).performClick();
        assertEquals("Harbour Chase", started(info, MoviePlayActivity.class).getStringExtra("name"));

        // VLC (1) and MX (2) are outside apps; neither is installed here.
        prefs.setSharedPreferenceBufferSize(1);
        info.findViewById(R.id.btn_play).performClick();
        assertEquals("Please install VLC player.", ShadowToast.getTextOfLatestToast());
        prefs.setSharedPreferenceBufferSize(2);
        info.findViewById(R.id.btn_play).performClick();
        assertEquals("Please install MX player.", ShadowToast.getTextOfLatestToast());
        // Neither outside player choice starts any activity.
        assertNull(shadowOf(info).getNextStartedActivity());

        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_trailer).getVisibility());
        info.findViewById(R.id.btn_trailer).performClick();
        // The trailer screen receives only the YouTube id as an extra.
        assertEquals("aqz-KE-bpKQ", started(info, TrailerActivity.class).getStringExtra("youtube_id"));
    }

    @Test
    public void playerPausesSeeksAndKeepsTheResumePoint() throws Exception {
        MovieActivity movies = openMovies(0);
        MovieInfoActivity info = openInfo(movies, "Harbour Chase");
        info.findViewById(R.id.btn_play).performClick();
        // The player is built straight from the started intent rather than through next, so the
        // pause listener can be attached.
        MoviePlayActivity player = playThenPause(started(info, MoviePlayActivity.class));
        // The built-in player's stream URL is the provider base URL plus the path in the expected
        // string.
        assertEquals(provider.getBaseUrl() + "/movie/demo/demo1234/1001.mp4", player.movieUrl);
        long paused = player.player.getCurrentPosition();
        pump(1000);
        // The position does not move over 1000 ms, confirming the pause.
        assertEquals(paused, player.player.getCurrentPosition());
        // Target 320000 lands within 315000 to 325000, past five minutes, so it qualifies as a
        // resume point.
        long position = seekTo(player, 320000);

        leave(player);
        assertTrue(player.isFinishing());
        // The first resume entry holds exactly the position at which the player was left.
        assertEquals(position, prefs.getSharedPreferenceResumeModel().get(0).getLast_position());
        // Row 2 is Resume to Watch; its rows carry the eye icon.
        clickRow(movies.groupsRecycler, 2);
        assertEquals(Collections.singletonList("Harbour Chase"), grid(movies));
        assertEquals(View.VISIBLE, movies.moviesGrid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_eye).getVisibility());

        // Playing it again asks first; OK goes on from the kept point.
        MoviePlayActivity replay = launch(MoviePlayActivity.class, new Intent().putExtra("name", "Harbour Chase"));
        ((ExitDlgFragment) dialog(replay, "fragment_resume")).okButton.performClick();
        // OK restores the position but playback still waits for play/pause.
        press(replay, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(pumpUntil(() -> replay.player.getPlaybackState() == Player.STATE_READY, 60000));
        assertEquals(position, replay.player.getCurrentPosition());
    }

    /** The player screen, paused as soon as it plays (the test clock plays out what is loaded at once). */
    private MoviePlayActivity playThenPause(Intent intent) {
        // setClass forces the component to the player, so intents built with only extras work too;
        // setup runs the full create-to-resume sequence.
        MoviePlayActivity player = Robolectric.buildActivity(MoviePlayActivity.class, intent.setClass(context, MoviePlayActivity.class)).setup().get();
        // A one-element array lets the anonymous listener flip the flag the enclosing method
        // reads.
        boolean[] played = {false};
        player.player.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // Only the first switch to playing sends play/pause; later switches, including the
                // pause itself, are ignored.
                if (isPlaying && !played[0]) {
                    played[0] = true;
                    key(player, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                }
            }
        });
        assertTrue(pumpUntil(() -> played[0], 60000));
        // playWhenReady false confirms the key reached the player and paused it.
        assertFalse(player.player.getPlayWhenReady());
        pump(500);
        return player;
    }

    /** Fast-forward / rewind by 10 s (paused) until the position is within 5 s of {@code target}. */
    private static long seekTo(MoviePlayActivity player, long target) {
        while (player.player.getCurrentPosition() < target - 5000) key(player, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        while (player.player.getCurrentPosition() > target + 5000) key(player, KeyEvent.KEYCODE_MEDIA_REWIND);
        // Example: from 2000 toward 320000, forward presses reach 312000 then 322000, which is
        // within 5000, so the loop stops and 322000 is returned.
        return player.player.getCurrentPosition();
    }

    private static void key(Activity activity, int keyCode) {
        // Down and up are both dispatched so the activity sees a complete press; this goes
        // straight to dispatchKeyEvent and is used from inside the player listener.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** BACK hides the controls, BACK again asks, OK leaves. */
    private void leave(MoviePlayActivity player) {
        // While the controls are showing, the first BACK only hides them, so it is sent just in
        // that case before the BACK that asks.
        if (player.controlLayout.getVisibility() == View.VISIBLE) press(player, KeyEvent.KEYCODE_BACK);
        press(player, KeyEvent.KEYCODE_BACK);
        ((ExitDlgFragment) dialog(player, "fragment_exit")).okButton.performClick();
        // Leaving saves or skips the resume point, which callers check right after this returns.
        pump(300);
    }

    @Test
    public void trailerOpensTheYoutubePageOfItsId() throws Exception {
        MovieActivity movies = openMovies(0);
        MovieInfoActivity info = openInfo(movies, "The Wrong Wedding");
        info.findViewById(R.id.btn_trailer).performClick();
        TrailerActivity trailer = next(info, TrailerActivity.class);
        // The web view loads the YouTube watch page built from the id.
        assertEquals("https://www.youtube.com/watch?v=aqz-KE-bpKQ", shadowOf(trailer.webView).getLastLoadedUrl());
        assertTrue(texts(trailer.getWindow().getDecorView()).contains("The Wrong Wedding"));
    }

    @Test
    public void resumePointIsKeptOnlyPastFiveMinutesWithOverAMinuteLeft() throws Exception {
        MovieActivity movies = openMovies(0);
        // 60000 is under five minutes; 370000 is past five minutes but, per the test's name,
        // leaves a minute or less of Mountain Run.
        for (long at : new long[]{60000, 370000}) {
            MoviePlayActivity player = playThenPause(new Intent().putExtra("name", "Mountain Run"));
            seekTo(player, at);
            leave(player);
            // Neither exit stores a resume point.
            assertTrue(prefs.getSharedPreferenceResumeModel().isEmpty());
        }
        clickRow(movies.groupsRecycler, 2);
        // So the Resume to Watch group stays empty.
        assertTrue(grid(movies).isEmpty());
    }

    @Test
    public void adultMovieUnderAllAsksThePin() throws Exception {
        MovieActivity movies = openMovies(0);
        clickRow(movies.moviesGrid, grid(movies).indexOf("Midnight Affair"));
        // An adult movie under All starts nothing until the PIN is given.
        assertNull(shadowOf(movies).getNextStartedActivity());
        ((LockDlgFragment) dialog(movies, "fragment_pin")).pinView.setText("1234");
        pump(300);
        // After the PIN, the details screen is started with the movie name.
        assertEquals("Midnight Affair", shadowOf(movies).getNextStartedActivity().getStringExtra("name"));
        clickRow(movies.moviesGrid, grid(movies).indexOf("Harbour Chase"));
        // A non-adult movie opens directly with no PIN dialog.
        assertNull(dialog(movies, "fragment_pin"));
        assertEquals("Harbour Chase", shadowOf(movies).getNextStartedActivity().getStringExtra("name"));
    }

    @Test
    public void hidingCategoriesInSettingsReloadsTheGroups() throws Exception {
        MovieActivity movies = openMovies(0);
        // With nothing hidden there are seven groups and "XXX Movies" is row 6.
        clickRow(movies.groupsRecycler, 6);
        ((LockDlgFragment) dialog(movies, "fragment_pin")).pinView.setText("1234");
        pump(300);
        assertEquals("XXX Movies", movies.categoryText.getText().toString());
        // Settings hide two categories: the chosen index is past the end and goes back to "All".
        movies.settingLayout.performClick();
        // Settings is not run: the hidden ids are written directly and its result is delivered by
        // hand.
        Intent settings = started(movies, SettingActivity.class);
        prefs.setSharedPreferenceInvisibleVodCategories(new ArrayList<>(Arrays.asList("12", "13")));
        shadowOf(movies).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("value", "categoryChanged"));
        pump(300);
        // Hiding ids 12 and 13 drops Comedy and one more category, leaving five groups.
        assertEquals(Arrays.asList("All", "Favorites", "Resume to Watch", "Action", "XXX Movies"), groups(movies));
        // The chosen index 6 is now past the end of five groups, so the screen falls back to All.
        assertEquals("All", movies.categoryText.getText().toString());
        assertEquals(5, grid(movies).size());
        // Hiding Action moves "XXX Movies" to the chosen index: it is not opened without the PIN.
        clickRow(movies.groupsRecycler, 3);
        movies.settingLayout.performClick();
        settings = started(movies, SettingActivity.class);
        prefs.setSharedPreferenceInvisibleVodCategories(new ArrayList<>(Arrays.asList("11", "12", "13")));
        shadowOf(movies).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("value", "categoryChanged"));
        pump(300);
        // After hiding Action, "XXX Movies" moves to row 3, but without the PIN the screen shows
        // All instead.
        assertEquals("All", movies.categoryText.getText().toString());
    }

    @Test
    public void m3uMoviesGoByGroupTitleWithoutProviderInfo() throws Exception {
        // Playlist 1 is the m3u source, where row 3 still holds the two action movies grouped by
        // group title.
        MovieActivity movies = openMovies(1);
        clickRow(movies.groupsRecycler, 3);
        assertEquals(Arrays.asList("Harbour Chase", "Mountain Run"), grid(movies));
        MovieInfoActivity info = openInfo(movies, "Harbour Chase");
        // With no provider info, the details fall back to fixed placeholders and hide the trailer
        // button.
        assertEquals("N/A", ((TextView) info.findViewById(R.id.txt_duration)).getText().toString());
        assertEquals("No information", ((TextView) info.findViewById(R.id.txt_cast)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.btn_trailer).getVisibility());
        info.findViewById(R.id.btn_play).performClick();
        MoviePlayActivity player = playThenPause(started(info, MoviePlayActivity.class));
        // The m3u stream plays from the URL stored on the movie, not one built from the provider
        // base URL.
        assertEquals(RealmController.with().getMovieByName("Harbour Chase").getUrl(), player.movieUrl);
    }
}
