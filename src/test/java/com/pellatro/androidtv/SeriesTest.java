/*
 * Drives the series screens from the home screen: the category and sort grid, results returned
 * from settings, the details screen with seasons and episodes, and the episode player with
 * seeking, track dialogs, resume points and error retries. Helpers chain screens by launching
 * whatever activity the previous one started. playerPaused and readyPaused pause playback as soon
 * as the stream is ready, so positions stay fixed while they are checked. Prefs seeded or changed
 * by one step are read by the screens that follow: hidden categories, sort order, buffer size and
 * the resume list.
 */
package com.pellatro.androidtv;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.pellatro.androidtv.activities.EpisodePlayerActivity;
import com.pellatro.androidtv.activities.MovieActivity;
import com.pellatro.androidtv.activities.SeriesActivity;
import com.pellatro.androidtv.activities.SeriesInfoActivity;
import com.pellatro.androidtv.activities.SettingActivity;
import com.pellatro.androidtv.activities.TrailerActivity;
import com.pellatro.androidtv.adapter.EpisodeRecyclerAdapter;
import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.helper.RealmController;
import com.pellatro.androidtv.models.ResumeModel;
import com.pellatro.androidtv.models.WordModels;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Series grid, series details with seasons and episodes, and the episode player. Under
 * Robolectric the audio track takes the whole tone at once, so a playing episode runs to its end in
 * seconds: where positions matter the player is paused as soon as it starts.
 */
public class SeriesTest extends AppTestBase {
    /** Clock time allowed for network answers and the player. */
    private static final long WAIT = 30000;

    /** The home screen's series button, as a user presses it on the loaded playlist. */
    private SeriesActivity openSeries(int playlist) throws Exception {
        Activity home = loadHome(playlist);
        home.findViewById(R.id.ly_series).performClick();
        return next(home, SeriesActivity.class);
    }

    private SeriesInfoActivity openInfo(SeriesActivity series, int position) {
        click(series.seriesGridView, position);
        SeriesInfoActivity info = next(series, SeriesInfoActivity.class);
        // Only for an Xtream playlist does the test wait for the season spinner to fill; an M3U
        // series shows its episodes without that wait.
        if (!prefs.getSharedPreferenceISM3U()) pumpUntil(() -> info.spinnerAdapter.getCount() > 0, WAIT);
        return info;
    }

    private <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return launch(cls, started);
    }

    /** The player started from {@code info}, paused as soon as it starts. */
    private static EpisodePlayerActivity playerPaused(Activity info) {
        // setup() runs create, start and resume with the intent the details screen started.
        EpisodePlayerActivity p = Robolectric.buildActivity(EpisodePlayerActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        readyPaused(p);
        return p;
    }

    /** Pauses the player (again, should a retry or a restart have made a new one) until its stream is ready. */
    private static void readyPaused(EpisodePlayerActivity p) {
        assertTrue(pumpUntil(() -> {
            // Each poll pauses a player that wants to play, using the player's own button, and
            // ends once the stream is ready. A retry can replace p.player, so the check runs on
            // every poll rather than once.
            if (p.player != null && p.player.getPlayWhenReady()) p.playButton.performClick();
            return ready(p);
        }, WAIT));
    }

    private static void click(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        pump(300);
    }

    private static boolean ready(EpisodePlayerActivity p) {
        return p.player != null && p.player.getPlaybackState() == Player.STATE_READY;
    }

    private static String latestDialogTexts() {
        String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        // The dialog is dismissed after its texts are read.
        ShadowDialog.getLatestDialog().dismiss();
        return shown;
    }

    private static void dialogButton(Activity activity, String tag, int id) {
        dialog(activity, tag).getDialog().findViewById(id).performClick();
        pump(300);
    }

    @Test
    public void seriesGridLeavesHiddenCategoriesOutKeepsSortAndOpensMoviesAndSettings() throws Exception {
        // Category 22, Kids Series, is hidden before the screen opens. It leaves the group list,
        // but its series still appear under All.
        prefs.setSharedPreferenceInvisibleSeriesCategories(Collections.singletonList("22"));
        SeriesActivity series = openSeries(0);
        WordModels words = GetSharedInfo.getWordModel(context);
        assertEquals(Arrays.asList("All", words.getFavorite(), "Drama"), texts(series.groupsRecyclerView));
        assertEquals(Arrays.asList("Harbour Lights", "The Code Room", "Robot Pals"), texts(series.seriesGridView));

        // Position 2 is Drama, which follows All and Favorites.
        click(series.groupsRecyclerView, 2);
        assertEquals("Drama", series.categoryTitle.getText().toString());
        assertEquals(Arrays.asList("Harbour Lights", "The Code Room"), texts(series.seriesGridView));

        series.sortLayout.performClick();
        pump(300);
        // Row 3 of the sort dialog is Z to A, which is stored as order 3.
        click(dialog(series, "fragment_sort").getDialog().findViewById(R.id.recycler_sort), 3);
        assertEquals(3, prefs.getSharedPreferenceSeriesOrder());
        assertEquals(words.getSort_z_a(), series.sortText.getText().toString());
        assertEquals(Arrays.asList("The Code Room", "Harbour Lights"), texts(series.seriesGridView));

        // A freshly launched screen reads order 3 from prefs and shows All in Z-A order.
        SeriesActivity again = launch(SeriesActivity.class, null);
        assertEquals(words.getSort_z_a(), again.sortText.getText().toString());
        assertEquals(Arrays.asList("The Code Room", "Robot Pals", "Harbour Lights"), texts(again.seriesGridView));

        again.settingLayout.performClick();
        // Settings opens for a result. Movies opens plainly and finishes this screen.
        assertEquals(SettingActivity.class.getName(), shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
        again.moviesLayout.performClick();
        assertEquals(MovieActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void settingsResultRefreshesCategoriesOrPassesAPlaylistChangeOn() throws Exception {
        SeriesActivity series = openSeries(0);
        click(series.groupsRecyclerView, 3);
        assertEquals("Kids Series", series.categoryTitle.getText().toString());
        // Hiding the category shown falls back to the first one.
        prefs.setSharedPreferenceInvisibleSeriesCategories(Collections.singletonList("22"));
        series.settingLayout.performClick();
        Intent settings = shadowOf(series).getNextStartedActivityForResult().intent;
        // The categoryChanged value is handed back just as the settings screen would return it.
        shadowOf(series).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("value", "categoryChanged"));
        pump(300);
        assertFalse(texts(series.groupsRecyclerView).contains("Kids Series"));
        // Index 0 is All, which holds all three series.
        assertEquals(0, series.categoryIndex);
        assertEquals(3, series.seriesAdapter.getItemCount());

        series.settingLayout.performClick();
        settings = shadowOf(series).getNextStartedActivityForResult().intent;
        shadowOf(series).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("value", "playlistChanged"));
        assertTrue(series.isFinishing());
        // playlistChanged is not acted on here: the screen finishes and passes the same value on
        // in its own result.
        assertEquals("playlistChanged", shadowOf(series).getResultIntent().getStringExtra("value"));
    }

    @Test
    public void detailsShowSeasonsEpisodesFavouriteAndOpenPlayerTrailerOrInstallToast() throws Exception {
        SeriesInfoActivity info = openInfo(openSeries(0), 0);
        assertTrue(texts(info.fullContainer).containsAll(Arrays.asList("Harbour Lights", "2020", "Drama", "H. Sato", "Ines Vogel, Mark Dunn",
                "Families of a small fishing town keep their secrets through a hard winter.")));
        // Each season entry names the season and its episode count.
        assertEquals(Arrays.asList("SEASON1 | 3EPISODES", "SEASON2 | 2EPISODES"), info.spinnerAdapter.names);
        assertEquals(Arrays.asList("S1 .E1", "S1 .E2", "S1 .E3"), texts(info.recyclerEpisodes));

        // The open popup lifts the episode list into view; Back first closes it, then leaves.
        info.seasonSpinner.performClick();
        pump(300);
        // Opening the popup also sets isEpisodesShown.
        assertTrue(info.seasonSpinner.hasBeenOpened() && info.isEpisodesShown);
        press(info, KeyEvent.KEYCODE_BACK);
        assertFalse(info.seasonSpinner.hasBeenOpened() || info.isEpisodesShown || info.isFinishing());
        info.seasonSpinner.setSelection(1);
        pump(300);
        // The label names the picked season and its episode count: season 2, with two episodes.
        assertEquals("Season2-Episode2", info.txtSeason.getText().toString());
        assertEquals(Arrays.asList("S2 .E1", "S2 .E2"), texts(info.recyclerEpisodes));

        // The favourite button updates both the store flag and the prefs name list, and a second
        // press clears both.
        info.btnFav.performClick();
        pump(300);
        assertTrue(RealmController.with().getSeriesByName("Harbour Lights").isIs_favorite());
        assertEquals(Collections.singletonList("Harbour Lights"), prefs.getSharedPreferenceSeriesFavNames());
        info.btnFav.performClick();
        pump(300);
        assertFalse(RealmController.with().getSeriesByName("Harbour Lights").isIs_favorite());
        assertTrue(prefs.getSharedPreferenceSeriesFavNames().isEmpty());

        info.btnPlay.performClick();
        Intent play = shadowOf(info).getNextStartedActivity();
        assertEquals(EpisodePlayerActivity.class.getName(), play.getComponent().getClassName());
        // After season 2 is picked, Play sends season_pos 1 (its index), position 0 and season
        // name 2.
        assertEquals("1 0 2", play.getIntExtra("season_pos", -1) + " " + play.getIntExtra("position", -1) + " " + play.getStringExtra("season_name"));
        // The season's episodes are saved to prefs for the player; the first one has stream id
        // 5021.
        assertEquals("5021", prefs.getSharedPreferenceEpisodeModels().get(0).getStream_id());
        click(info.recyclerEpisodes, 1);
        assertEquals(1, shadowOf(info).getNextStartedActivity().getIntExtra("position", -1));

        // Buffer sizes 1 and 2 select external players. With neither installed, only a toast shows
        // and no activity is started.
        prefs.setSharedPreferenceBufferSize(1);
        info.btnPlay.performClick();
        assertEquals("Please install VLC player.", ShadowToast.getTextOfLatestToast());
        prefs.setSharedPreferenceBufferSize(2);
        click(info.recyclerEpisodes, 0);
        assertEquals("Please install MX player.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(info).getNextStartedActivity());

        info.btnTrailer.performClick();
        Intent trailer = shadowOf(info).getNextStartedActivity();
        assertEquals(TrailerActivity.class.getName(), trailer.getComponent().getClassName());
        assertEquals("aqz-KE-bpKQ", trailer.getStringExtra("youtube_id"));
        // Back with no popup open leaves the screen.
        press(info, KeyEvent.KEYCODE_BACK);
        assertTrue(info.isFinishing());
    }

    @Test
    public void m3uDetailsTakeEpisodesFromTheStoreAndPlayTheirUrl() throws Exception {
        SeriesInfoActivity info = openInfo(openSeries(1), 0);
        // An M3U series carries no description, so the no-information word shows.
        assertEquals(info.wordModels.getNo_information(), info.txtDescription.getText().toString());
        assertEquals(Arrays.asList("S1 .E1", "S1 .E2", "S1 .E3"), texts(info.recyclerEpisodes));
        click(info.recyclerEpisodes, 1);
        ActivityController<EpisodePlayerActivity> controller = Robolectric.buildActivity(EpisodePlayerActivity.class, shadowOf(info).getNextStartedActivity()).setup();
        EpisodePlayerActivity player = controller.get();
        readyPaused(player);
        assertEquals(provider.getBaseUrl() + "/series/demo/demo1234/5012.mp4", player.episodeUrl);
        // Home, then back to the player: the episode plays again.
        controller.pause().stop();
        assertNull(player.player);
        controller.restart().start().resume();
        readyPaused(player);
        assertTrue(player.episodeUrl.endsWith("/5012.mp4"));
    }

    @Test
    public void episodePlayerPausesSeeksSwitchesEpisodesResizesAndOpensTrackDialogs() throws Exception {
        SeriesInfoActivity info = openInfo(openSeries(0), 0);
        info.btnPlay.performClick();
        EpisodePlayerActivity p = playerPaused(info);
        assertEquals(provider.getBaseUrl() + "/series/demo/demo1234/5011.mp4", p.episodeUrl);
        // Right on the focused seek bar moves it by 5 %.
        p.progressBar.requestFocus();
        // The stream lasts 420 s, so 5 % of it is 21000 ms from the start.
        press(p, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(21000, p.player.getCurrentPosition());
        // Forward and rewind step by 10 s: from 21000 to 31000 ms and back again.
        p.forwardButton.performClick();
        pump(300);
        assertEquals(31000, p.player.getCurrentPosition());
        p.rewindButton.performClick();
        pump(300);
        assertEquals(21000, p.player.getCurrentPosition());
        // With the controls hidden, left and right seek by 10 s.
        assertTrue(pumpUntil(() -> p.controlLayout.getVisibility() == View.GONE, 12000));
        press(p, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(31000, p.player.getCurrentPosition());
        press(p, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(21000, p.player.getCurrentPosition());

        p.audioButton.performClick();
        // The tone has one mono audio track, which is listed after Auto together with its bitrate.
        assertEquals("[Audio Track, Auto, Mono, 0.13 Mbps, Cancel, OK]", latestDialogTexts());
        p.subButton.performClick();
        // The tone has no text track: the dialog opens with nothing to choose but "Auto".
        assertEquals("[Subtitle, Auto, Cancel, OK]", latestDialogTexts());

        // Switching at 0:21 keeps no resume point (only past 5 minutes); each new episode is paused at once.
        p.nextButton.performClick();
        readyPaused(p);
        assertEquals("Harbour Lights S01 E02", p.nameView.getText().toString());
        assertTrue(p.episodeUrl.endsWith("/5012.mp4"));
        p.previousButton.performClick();
        readyPaused(p);
        assertTrue(p.episodeUrl.endsWith("/5011.mp4"));
        p.arrowButton.performClick();
        assertTrue(p.episodeListVisible);
        p.episodeList.findViewHolderForAdapterPosition(2).itemView.performClick();
        readyPaused(p);
        // Picking row 2 plays the third episode, stream 5013.
        assertEquals(2, p.currentIndex);
        assertTrue(p.episodeUrl.endsWith("/5013.mp4"));
        // Opened again after each pick, the list marks only the episode playing.
        for (int pick : new int[] {2, 1, 0}) {
            if (pick != 2) {
                p.episodeList.findViewHolderForAdapterPosition(pick).itemView.performClick();
                readyPaused(p);
            }
            press(p, KeyEvent.KEYCODE_DPAD_DOWN);
            p.arrowButton.performClick();
            p.arrowButton.performClick();
            pump(500);
            for (int row = 0; row < 3; row++) {
                assertEquals(row == pick ? View.VISIBLE : View.GONE,
                        ((EpisodeRecyclerAdapter.EpisodeViewHolder) p.episodeList.findViewHolderForAdapterPosition(row)).playIcon.getVisibility());
            }
        }

        // Resize acts only while playing.
        p.resolutionButton.performClick();
        // While paused, the resize button leaves the mode at FIT; after play is pressed, it
        // switches to FILL.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, p.playerView.getResizeMode());
        p.playButton.performClick();
        p.resolutionButton.performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, p.playerView.getResizeMode());
        // Playback resumes and the position moves on.
        assertTrue(pumpUntil(() -> p.player != null && p.player.getCurrentPosition() > 0, WAIT));
    }

    /** Moves the paused player to {@code percent} with the seek bar, leaves through Back and the exit dialog. */
    private static void leaveAt(EpisodePlayerActivity p, int percent) {
        // The listener is called as if the user had dragged the bar. The bar works in percent of
        // the 420 s stream, so 75 lands at 315000 ms.
        shadowOf(p.progressBar).getOnSeekBarChangeListener().onProgressChanged(p.progressBar, percent, true);
        pump(300);
        // The first Back hides the controls and the second opens the exit dialog. Cancel keeps the
        // player and brings the controls back; the later OK finishes it.
        press(p, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, p.controlLayout.getVisibility());
        press(p, KeyEvent.KEYCODE_BACK);
        dialogButton(p, "fragment_exit", R.id.btn_cancel);
        assertEquals(View.VISIBLE, p.controlLayout.getVisibility());
        assertFalse(p.isFinishing());
        press(p, KeyEvent.KEYCODE_BACK);
        press(p, KeyEvent.KEYCODE_BACK);
        dialogButton(p, "fragment_exit", R.id.btn_ok);
        assertTrue(p.isFinishing());
    }

    @Test
    public void leavingAfterFiveMinutesKeepsTheResumePointOfferedOnTheNextPlay() throws Exception {
        SeriesInfoActivity info = openInfo(openSeries(0), 0);
        info.btnPlay.performClick();
        leaveAt(playerPaused(info), 10);
        // 10 % is 42 s, under five minutes, so no resume point is kept.
        assertTrue(prefs.getSharedPreferenceResumeModel().isEmpty());

        info.btnPlay.performClick();
        leaveAt(playerPaused(info), 75);
        // 75 % is 315 s, past five minutes, so the position is stored.
        assertEquals(315000, prefs.getSharedPreferenceResumeModel().get(0).getLast_position());

        info.btnPlay.performClick();
        EpisodePlayerActivity third = next(info, EpisodePlayerActivity.class);
        // With a resume point stored, the player builds nothing until the resume dialog is
        // answered.
        assertNull(third.player);
        dialog(third, "fragment_resume").getDialog().findViewById(R.id.btn_ok).performClick();
        readyPaused(third);
        // OK in the resume dialog starts the episode at the stored 315000 ms.
        assertEquals(315000, third.player.getCurrentPosition());

        // Leaving again keeps one entry, the newest; leaving with under a minute left drops it.
        leaveAt(third, 80);
        // 80 % is 336000 ms, and it replaces the earlier entry rather than adding a second one.
        assertEquals(List.of(336000L), positions());
        info.btnPlay.performClick();
        EpisodePlayerActivity fourth = next(info, EpisodePlayerActivity.class);
        dialog(fourth, "fragment_resume").getDialog().findViewById(R.id.btn_ok).performClick();
        readyPaused(fourth);
        leaveAt(fourth, 95);
        // 95 % leaves 21 s, under a minute, so the entry is removed.
        assertEquals(List.of(), positions());
    }

    private List<Long> positions() {
        List<Long> out = new ArrayList<>();
        for (ResumeModel resume : prefs.getSharedPreferenceResumeModel()) out.add(resume.getLast_position());
        return out;
    }

    @Test
    public void aStreamThatKeepsFailingEndsInThePlayErrorDialog() throws Exception {
        SeriesInfoActivity info = openInfo(openSeries(0), 0);
        // The first episode's stream id is one the provider answers with 404.
        info.episodeModels.get(0).setStream_id("5999");
        info.btnPlay.performClick();
        EpisodePlayerActivity p = next(info, EpisodePlayerActivity.class);
        // Repeated failures end in the error dialog with the player released.
        assertTrue(pumpUntil(() -> dialog(p, "fragment_error") != null, WAIT));
        assertNull(p.player);
        // Cancel in the error dialog moves on to the next episode, stream 5012.
        dialog(p, "fragment_error").getDialog().findViewById(R.id.btn_cancel).performClick();
        readyPaused(p);
        assertTrue(p.episodeUrl.endsWith("/5012.mp4"));

        // The changed stream id lives in info's episode list, so playing again fails the same way.
        info.btnPlay.performClick();
        EpisodePlayerActivity again = next(info, EpisodePlayerActivity.class);
        assertTrue(pumpUntil(() -> dialog(again, "fragment_error") != null, WAIT));
        dialogButton(again, "fragment_error", R.id.btn_ok);
        // OK in the error dialog finishes the player.
        assertTrue(again.isFinishing());
    }
}
