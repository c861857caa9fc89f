/*
 * Searches on a loaded playlist from the home screen and follows each kind of result into its
 * screen. openSearch loads a playlist, presses search and launches the activity the shadow
 * recorded. type sets the field and waits for the result lists. remote feeds key events through
 * the view root so focus moves as it does on a device. Results are read back as visible texts,
 * adapter counts and selection state.
 */
package com.pellatro.androidtv;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;

import com.pellatro.androidtv.activities.LiveGroupActivity;
import com.pellatro.androidtv.activities.LivePlayActivity;
import com.pellatro.androidtv.activities.MovieInfoActivity;
import com.pellatro.androidtv.activities.SearchActivity;
import com.pellatro.androidtv.activities.SeriesInfoActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search: opened from home with a loaded playlist, typed into, its rows clicked. */
public class SearchTest extends AppTestBase {

    private <T extends Activity> T next(Activity from, Class<T> cls) {
        // The intent the activity last started is checked for its target class and then launched
        // as is, so its extras reach the new screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return launch(cls, intent);
    }

    private SearchActivity openSearch(int playlist) throws Exception {
        LiveGroupActivity home = loadHome(playlist);
        home.findViewById(R.id.btn_search).performClick();
        return next(home, SearchActivity.class);
    }

    /** The field's text as typed: the cursor stays at its end. */
    private static void type(SearchActivity search, String text) {
        search.searchInput.setText(text);
        // Placing the cursor at the end matches real typing for the search field.
        search.searchInput.setSelection(text.length());
        pump(300);
    }

    /** A remote's key as the window gets it (the view root moves the focus on arrows). */
    private static void remote(Activity activity, int... keyCodes) {
        // Keys go to the view root rather than to a single view, so the root's focus search
        // handles the arrows. A window without focus is given focus first.
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        if (!activity.hasWindowFocus()) {
            root.windowFocusChanged(true);
            pump(100);
        }
        for (int keyCode : keyCodes) {
            // Each key is sent as a down and then an up, with 200 ms after each pair for focus and
            // clicks to settle.
            root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            pump(200);
        }
    }

    @Test
    public void typingShowsMatchingRowsAndEachKindOpens() throws Exception {
        SearchActivity search = openSearch(0);
        View screen = search.getWindow().getDecorView();

        type(search, "harbour");
        // A header only shows when its group has matches: harbour finds one movie and one series
        // but no channel.
        assertEquals(Arrays.asList("harbour", "Movies", "Harbour Chase", "Series", "Harbour Lights"), texts(screen));
        search.vodGridView.findViewHolderForAdapterPosition(0).itemView.performClick();
        MovieInfoActivity movie = next(search, MovieInfoActivity.class);
        pump(1000);
        assertTrue(texts(movie.getWindow().getDecorView()).containsAll(Arrays.asList("Harbour Chase", "2019", "Watch")));
        search.seriesGridView.findViewHolderForAdapterPosition(0).itemView.performClick();
        SeriesInfoActivity series = next(search, SeriesInfoActivity.class);
        pumpUntil(() -> series.episodeAdapter.getItemCount() == 3, 5000);
        assertTrue(texts(series.getWindow().getDecorView()).containsAll(Arrays.asList("Harbour Lights", "S1 .E3")));

        // From the field down to the channel row, right to the second channel, OK: it plays.
        type(search, "Sport");
        // Each live row shows the channel number, its name and No information when no guide entry
        // is stored.
        assertEquals(Arrays.asList("Sport", "Live TV", "3.", "Sport One", "No information", "4.", "Sport Two", "No information"), texts(screen));
        // Down moves focus from the field into the live row, and right moves it to the second
        // channel, position 1.
        remote(search, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, search.liveGridView.getSelectedPosition());
        assertTrue(search.liveGridView.findViewHolderForAdapterPosition(1).itemView.isSelected());
        remote(search, KeyEvent.KEYCODE_DPAD_CENTER);
        LivePlayActivity play = next(search, LivePlayActivity.class);
        // The live label shows once the stream is ready; the short test stream soon ends and replays.
        assertTrue(pumpUntil(() -> play.player != null && play.strLive.getVisibility() == View.VISIBLE, 20000));
        assertEquals("Sport Two", play.txtName.getText().toString());
        // Stream id 202 ends the URL for Sport Two.
        assertTrue(play.channelUrl.endsWith("/live/demo/demo1234/202.ts"));
        // Its favourite button works, though a searched channel has no category.
        play.btnFav.performClick();
        pump(300);
        assertTrue(prefs.getSharedPreferenceLiveFavChannels().contains("Sport Two"));

        type(search, "no such title");
        // With no match every header hides, leaving only the typed text.
        assertEquals(Collections.singletonList("no such title"), texts(screen));
    }

    @Test
    public void m3uPlaylistMatchesAnyCaseKeepsResultsOnClearAndLabelsTheCategory() throws Exception {
        SearchActivity search = openSearch(1);
        View screen = search.getWindow().getDecorView();

        type(search, "LIGHTS");
        // Matching ignores case, so LIGHTS finds Harbour Lights.
        assertEquals(Arrays.asList("LIGHTS", "Series", "Harbour Lights"), texts(screen));
        type(search, "o");
        // The single letter o matches five channels, three movies and three series.
        assertEquals(Arrays.asList(5, 3, 3), Arrays.asList(search.liveGridView.getAdapter().getItemCount(),
                search.vodGridView.getAdapter().getItemCount(), search.seriesGridView.getAdapter().getItemCount()));
        type(search, "ChAsE");
        type(search, "");
        // Clearing the field keeps the last results, those of ChAsE, instead of emptying the
        // lists.
        assertEquals(Arrays.asList("Movies", "Harbour Chase"), texts(screen));

        // An M3U movie carries its group title, which the details screen shows as its category.
        search.vodGridView.findViewHolderForAdapterPosition(0).itemView.performClick();
        MovieInfoActivity movie = next(search, MovieInfoActivity.class);
        pump(1000);
        assertEquals("Action", ((android.widget.TextView) movie.findViewById(R.id.txt_category)).getText().toString());
    }
}
