/*
 * Drives the settings screen end to end under Robolectric. Each test loads home and clicks its
 * settings button, then launches SettingActivity from the intent home started for a result. It
 * changes settings through buttons, spinners and dialog fragments, then hands the finished result
 * back to home with receiveResult. It then checks what home, the movie, series and live screens,
 * prefs and RealmController show. openSettings must come before returnHome, because returnHome
 * answers the request intent that the latest openSettings stored.
 */
package com.pellatro.androidtv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pellatro.androidtv.activities.LiveGroupActivity;
import com.pellatro.androidtv.activities.LivePlayActivity;
import com.pellatro.androidtv.activities.MovieActivity;
import com.pellatro.androidtv.activities.MovieInfoActivity;
import com.pellatro.androidtv.activities.SeriesActivity;
import com.pellatro.androidtv.activities.SettingActivity;
import com.pellatro.androidtv.dlgfragment.LockDlgFragment;
import com.pellatro.androidtv.helper.RealmController;
import com.pellatro.androidtv.models.CategoryModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, opened from the loaded home screen through its activityLauncher, and its dialogs. */
public class SettingsTest extends AppTestBase {
    /**
     * Intent of the most recent openSettings. returnHome passes it to receiveResult so home
     * matches the result to that launch, and the recreate check builds a second settings screen
     * from it.
     */
    private Intent request;

    /**
     * Pops the intent that the settings button started for a result from home's shadow, so each
     * call uses up the start of one click. A second call without a new click finds nothing to
     * launch.
     */
    private SettingActivity openSettings(LiveGroupActivity home) {
        home.findViewById(R.id.btn_setting).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        request = started.intent;
        return launch(SettingActivity.class, started.intent);
    }

    /** Hands what settings finished with (after BACK if asked) back to home's launcher. */
    private void returnHome(SettingActivity settings, LiveGroupActivity home, boolean back) {
        // BACK is pressed only when settings does not finish by itself. A playlist change finishes
        // it on its own, so that test passes false.
        if (back) press(settings, KeyEvent.KEYCODE_BACK);
        assertTrue(settings.isFinishing());
        // receiveResult delivers settings' result code and intent to home as if settings had
        // returned to it, matched by the request intent, so home's result handling runs here.
        shadowOf(home).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        pump(300);
    }

    /**
     * Pops started intents off from's shadow until one targets cls, and launches that one. Intents
     * for other activities ahead of it are discarded. The wanted activity must have been started,
     * since an empty queue yields null.
     */
    private <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent;
        do intent = shadowOf(from).getNextStartedActivity();
        while (!intent.getComponent().getClassName().equals(cls.getName()));
        return launch(cls, intent);
    }

    /**
     * Clicks the button that shows a dialog fragment and returns the dialog found under tag, or
     * null if none is showing.
     */
    private static DialogFragment open(Activity a, int button, String tag) {
        a.findViewById(button).performClick();
        pump(300);
        return dialog(a, tag);
    }

    /**
     * Views are looked up in the dialog's own window, because a dialog's content is not in the
     * activity's view hierarchy.
     */
    private static <V extends View> V find(DialogFragment d, int id) {
        return d.getDialog().findViewById(id);
    }

    /**
     * All texts in the dialog window, used to find a row by its label or to check a message.
     */
    private static List<String> shown(DialogFragment d) {
        return texts(d.getDialog().getWindow().getDecorView());
    }

    private static String text(DialogFragment d, int id) {
        return ((TextView) find(d, id)).getText().toString();
    }

    /**
     * Only bound rows have a view holder, so position must be laid out. Clicking the item view
     * runs the row's own listener.
     */
    private static void clickRow(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        pump(300);
    }

    private static void type(View pin, String digits) {
        // Digits are appended one by one, so the field sees separate edits as from a keypad rather
        // than one whole-text change.
        for (char c : digits.toCharArray()) ((EditText) pin).append(String.valueOf(c));
        pump(200);
    }

    private static void backKey(DialogFragment d) {
        // A full DOWN then UP pair goes to the dialog itself, so its own BACK handling runs.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            d.getDialog().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        pump(300);
    }

    private void installPlayer(String packageName) {
        // Registering a PackageInfo with the shadow package manager makes the package count as
        // installed, so settings can offer the matching player.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static List<String> names(List<CategoryModel> categories) {
        return categories.stream().map(CategoryModel::getName).collect(Collectors.toList());
    }

    @Test
    public void lookAndPlayAreKeptAndReadBackByTheScreens() throws Exception {
        // With one player package installed, one press of btn_plus moves the player from Default
        // to that player's name, as checked below.
        installPlayer("org.videolan.vlc");
        LiveGroupActivity home = loadHome(0);
        SettingActivity s = openSettings(home);
        assertEquals("Default", s.playerText.getText().toString());
        // After the player is picked, the three right buttons step the look settings that home's
        // exit background, the hide dialog's tint and the programme colour read back below.
        s.findViewById(R.id.btn_plus).performClick();
        s.findViewById(R.id.btn_right).performClick();
        s.findViewById(R.id.btn_right_arrow).performClick();
        s.findViewById(R.id.btn_right_bg_arrow).performClick();
        // Spinner position 1 switches the language, which gives home the labels Films and Séries.
        s.languageSpinner.setSelection(1);
        pump(300);
        DialogFragment time = open(s, R.id.btn_time, "fragment_time");
        // Row 1 of the time dialog is the 24-hour format. After OK both clocks match two digits, a
        // colon and two digits, while the cancelled case in the next test keeps an AM/PM ending.
        clickRow(find(time, R.id.recyclerGroups), 1);
        find(time, R.id.btn_ok).performClick();
        pump(300);
        assertEquals("VLC Player", s.playerText.getText().toString());
        returnHome(s, home, true);

        // Home restyles, changes its words and its clock at once.
        assertTrue(texts(home.getWindow().getDecorView()).containsAll(Arrays.asList("Films", "Séries")));
        assertTrue(home.timeText.getText().toString().matches("\\d\\d:\\d\\d"));
        assertEquals(R.drawable.main_item_bg_1, shadowOf(home.exitButton.getBackground()).getCreatedFromResId());

        // Settings reads all back; its dialogs take the new focus colour.
        s = openSettings(home);
        assertEquals("VLC Player", s.playerText.getText().toString());
        assertEquals(1, s.languageSpinner.getSelectedItemPosition());
        assertTrue(s.timeText.getText().toString().matches("\\d\\d:\\d\\d"));
        DialogFragment hide = open(s, R.id.btn_hide, "fragment_hide");
        // The focus colour is read as the default colour of btn_live's tint list.
        assertEquals(0xFF1E88E5, find(hide, R.id.btn_live).getBackgroundTintList().getDefaultColor());
        backKey(hide);
        returnHome(s, home, true);

        // A channel page shows its programmes in the EPG colour, the guide in 24 hours.
        clickRow(home.findViewById(R.id.recyclerGroups), 1);
        RecyclerView channels = home.findViewById(R.id.recyclerGroups);
        TextView programme = channels.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_program);
        assertEquals(0xFFFFFFFF, programme.getCurrentTextColor());
        clickRow(channels, 0);
        LivePlayActivity live = next(home, LivePlayActivity.class);
        // txtCurrentTime is filled later rather than at launch, so the test waits up to 10000 ms.
        // It then expects a start-end span in 24-hour form.
        assertTrue(pumpUntil(() -> live.txtCurrentTime.getText().length() > 0, 10000));
        assertTrue(live.txtCurrentTime.getText().toString().matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d"));
        live.finish();

        // A movie plays in the chosen player.
        home.findViewById(R.id.ly_movie).performClick();
        // Movies are started for a result, so their intent comes from the for-result queue.
        MovieActivity movies = launch(MovieActivity.class, shadowOf(home).getNextStartedActivityForResult().intent);
        clickRow(movies.moviesGrid, 0);
        MovieInfoActivity info = next(movies, MovieInfoActivity.class);
        pump(500);
        info.findViewById(R.id.btn_play).performClick();
        // The play intent names the chosen player's package, which is how the choice reaches the
        // system.
        Intent play = shadowOf(info).getNextStartedActivity();
        assertEquals("org.videolan.vlc", play.getPackage());
    }

    @Test
    public void playerIsStoredByKindAndCancelledTimeFormatIsDropped() throws Exception {
        installPlayer("com.mxtech.videoplayer.ad");
        LiveGroupActivity home = loadHome(0);
        SettingActivity s = openSettings(home);
        // btn_minus steps back from Default to the only installed player.
        // getSharedPreferenceBufferSize holds the choice: 2 after minus, then 0 after plus returns
        // to Default.
        s.findViewById(R.id.btn_minus).performClick();
        assertEquals("MX Player", s.playerText.getText().toString());
        assertEquals(2, prefs.getSharedPreferenceBufferSize());
        s.findViewById(R.id.btn_plus).performClick();
        assertEquals(0, prefs.getSharedPreferenceBufferSize());
        // The second plus picks the installed player again, which the reopened screen reads back
        // below.
        s.findViewById(R.id.btn_plus).performClick();
        DialogFragment time = open(s, R.id.btn_time, "fragment_time");
        clickRow(find(time, R.id.recyclerGroups), 1);
        // Cancel discards the picked row, so the stored time format stays 0 and the reopened clock
        // keeps its AM/PM ending.
        find(time, R.id.btn_cancel).performClick();
        pump(300);
        assertEquals(0, prefs.getSharedPreferenceTimeFormat());
        returnHome(s, home, true);
        s = openSettings(home);
        assertEquals("MX Player", s.playerText.getText().toString());
        assertTrue(s.timeText.getText().toString().endsWith("M"));
    }

    @Test
    public void anotherPlaylistReturnsHomeWhichLoadsIt() throws Exception {
        LiveGroupActivity home = loadHome(0);
        assertFalse(prefs.getSharedPreferenceISM3U());
        SettingActivity s = openSettings(home);
        // Choosing playlist 1 sets the result value playlistChanged at once and finishes settings
        // without BACK.
        s.playlistSpinner.setSelection(1);
        pump(300);
        assertEquals("playlistChanged", shadowOf(s).getResultIntent().getStringExtra("value"));
        returnHome(s, home, false);
        // Home reloads the selected playlist behind its loading layout. Up to 20000 ms are allowed
        // before the M3U flag, position 1 and the live channels are checked.
        assertTrue(pumpUntil(() -> home.loadingLayout.getVisibility() != View.VISIBLE, 20000));
        assertTrue(prefs.getSharedPreferenceISM3U());
        assertEquals(1, prefs.getSharedPreferencePlaylistPosition());
        assertTrue(RealmController.with().getLiveChannelsByKey("").size() > 0);
        // A fresh settings screen shows the playlist now selected.
        assertTrue(texts(openSettings(home).playlistSpinner.getSelectedView()).contains("Playlist"));
    }

    @Test
    public void hiddenCategoriesAreLeftOutOfTheirScreens() throws Exception {
        LiveGroupActivity home = loadHome(0);
        SettingActivity s = openSettings(home);
        int[] kinds = {R.id.btn_live, R.id.btn_movie, R.id.btn_series};
        String[] hidden = {"News", "Action", "Drama"};
        // For each kind, the test opens the hide dialog and chooses live, movie or series. It then
        // ticks the named category in the list dialog and closes it with BACK.
        for (int i = 0; i < 3; i++) {
            DialogFragment kind = open(s, R.id.btn_hide, "fragment_hide");
            find(kind, kinds[i]).performClick();
            pump(300);
            DialogFragment list = dialog(s, "fragment_hide_category");
            // The row comes from the dialog's texts, and minus one assumes one text before the
            // rows and one text per row. For example, the texts [title, Sports, News] put News at
            // row 1.
            clickRow(find(list, R.id.recycler_category), shown(list).indexOf(hidden[i]) - 1);
            backKey(list);
        }
        returnHome(s, home, true);
        // Hiding categories sets the result value categoryChanged, which home acts on.
        assertEquals("categoryChanged", shadowOf(s).getResultIntent().getStringExtra("value"));
        assertFalse(texts(home.getWindow().getDecorView()).contains("News"));

        home.findViewById(R.id.ly_movie).performClick();
        MovieActivity movies = launch(MovieActivity.class, shadowOf(home).getNextStartedActivityForResult().intent);
        assertFalse(names(movies.categories).contains("Action"));
        home.findViewById(R.id.ly_series).performClick();
        SeriesActivity series = launch(SeriesActivity.class, shadowOf(home).getNextStartedActivityForResult().intent);
        // Drama is gone from the series list, while All, Favorites and Kids Series stay in that
        // order.
        assertEquals(Arrays.asList("All", "Favorites", "Kids Series"), names(series.categories));

        // Unchecking shows the category again.
        s = openSettings(home);
        find(open(s, R.id.btn_hide, "fragment_hide"), R.id.btn_live).performClick();
        pump(300);
        DialogFragment list = dialog(s, "fragment_hide_category");
        // Row 1 of the live list is clicked again, expecting News there, to untick it.
        clickRow(find(list, R.id.recycler_category), 1);
        backKey(list);
        returnHome(s, home, true);
        assertTrue(texts(home.getWindow().getDecorView()).contains("News"));
    }

    @Test
    public void clearDataAsksThenClears() throws Exception {
        installPlayer("org.videolan.vlc");
        LiveGroupActivity home = loadHome(0);
        // Favourites, a recent movie, a hidden series category, the player and the look are all
        // set first, so clearing has something to remove in each store.
        RealmController.with().addToFavChannels("Metro News", true, () -> { });
        RealmController.with().addToFavMovie("Harbour Chase", true, () -> { });
        RealmController.with().getRealm().executeTransaction(r -> RealmController.with().getMovieByName("Harbour Chase").setIs_recent(true));
        prefs.setSharedPreferenceInvisibleSeriesCategories(new ArrayList<>(Arrays.asList("21")));
        SettingActivity s = openSettings(home);
        s.findViewById(R.id.btn_plus).performClick();
        s.findViewById(R.id.btn_right).performClick();
        s.findViewById(R.id.btn_right).performClick();

        DialogFragment ask = open(s, R.id.btn_clear, "fragment_clear");
        assertTrue(shown(ask).contains("Do you want to clear the data?"));
        find(ask, R.id.btn_cancel).performClick();
        pump(300);
        assertEquals(Arrays.asList("Metro News"), RealmController.with().getFavChannelNames());
        // The resume_id category lists recent movies, so a count of one shows Cancel left the
        // recent flag set.
        assertEquals(1, RealmController.with().getMovieModelsByCategory(new CategoryModel("resume_id", ""), "", false, 1).size());

        // OK clears favourites, recents and hidden categories, and puts the player and theme
        // positions back to 0.
        find(open(s, R.id.btn_clear, "fragment_clear"), R.id.btn_ok).performClick();
        pump(300);
        assertTrue(RealmController.with().getFavChannelNames().isEmpty());
        assertTrue(RealmController.with().getFavMovieNames().isEmpty());
        assertEquals(0, prefs.getSharedPreferenceThemePosition());
        assertEquals(0, RealmController.with().getMovieModelsByCategory(new CategoryModel("resume_id", ""), "", false, 1).size());
        assertTrue(prefs.getSharedPreferenceInvisibleSeriesCategories().isEmpty());
        assertEquals(0, prefs.getSharedPreferenceBufferSize());
        returnHome(s, home, true);
        // Home goes back to main_item_bg_0 once it receives the result.
        assertEquals(R.drawable.main_item_bg_0, shadowOf(home.exitButton.getBackground()).getCreatedFromResId());
        assertEquals("Default", openSettings(home).playerText.getText().toString());
    }

    @Test
    public void accountPinLockPoliciesAndPay() throws Exception {
        LiveGroupActivity home = loadHome(0);
        SettingActivity s = openSettings(home);
        DialogFragment account = open(s, R.id.btn_account, "fragment_account");
        // The expiry is read from the stored AppInfo, so the check follows whatever date was
        // cached.
        String expiry = prefs.getSharedPreferenceAppInfo().getExpiredDate();
        assertTrue(shown(account).containsAll(Arrays.asList("A1:B2:C3:D4:E5:F6", "Free Trial", expiry, "demo", "0", "2")));
        backKey(account);
        assertNull(dialog(s, "fragment_account"));
        // Re-created by the system, open account and terms dialogs show again.
        ActivityController<SettingActivity> again = Robolectric.buildActivity(SettingActivity.class, request).setup();
        open(again.get(), R.id.btn_account, "fragment_account");
        open(again.get(), R.id.btn_terms, "fragment_terms");
        again.recreate();
        pump(300);
        assertTrue(shown(dialog(again.get(), "fragment_account")).contains("A1:B2:C3:D4:E5:F6"));
        assertTrue(shown(dialog(again.get(), "fragment_terms")).contains("Agree"));

        // Current PIN 1234 is accepted and 5678 replaces it, and the dialog closes after
        // pump(1000).
        DialogFragment pin = open(s, R.id.btn_pin, "fragment_parent");
        type(find(pin, R.id.et_current_pin), "1234");
        type(find(pin, R.id.et_new_pin), "5678");
        find(pin, R.id.btn_ok).performClick();
        pump(1000);
        assertNull(dialog(s, "fragment_parent"));

        DialogFragment lock = open(s, R.id.btn_lock, "fragment_lock_playlist");
        // Row 1 confirmed with OK sets the stored lock to 0.
        clickRow(find(lock, R.id.recyclerGroups), 1);
        find(lock, R.id.btn_ok).performClick();
        pump(2000);
        assertEquals(0, prefs.getSharedPreferenceAppInfo().getLock());

        DialogFragment policy = open(s, R.id.btn_privacy, "fragment_policy");
        assertTrue(shown(policy).contains("Privacy Policy"));
        backKey(policy);
        assertNull(dialog(s, "fragment_policy"));
        find(open(s, R.id.btn_terms, "fragment_terms"), R.id.btn_agree).performClick();
        pump(300);
        assertNull(dialog(s, "fragment_terms"));

        DialogFragment pay = open(s, R.id.btn_pay, "fragment_package");
        assertTrue(shown(pay).containsAll(Arrays.asList("One year", "Lifetime")));
        // Picking the first package closes the dialog and records its product id. With no
        // completed purchase, the trial flag stays 1 and the pay button stays visible.
        clickRow(find(pay, R.id.recycler_package), 0);
        pump(2000);
        assertNull(dialog(s, "fragment_package"));
        assertEquals("exoapp_iap_one_year", s.productId);
        assertEquals(1, prefs.getSharedPreferenceAppInfo().getIs_trial());
        assertEquals(View.VISIBLE, s.btnPay.getVisibility());
        returnHome(s, home, true);

        // The adult group now asks for the new PIN.
        clickRow(home.findViewById(R.id.recyclerGroups), 4);
        LockDlgFragment ask = null;
        for (Fragment page : home.getSupportFragmentManager().getFragments())
            if (ask == null) ask = (LockDlgFragment) page.getChildFragmentManager().findFragmentByTag("fragment_lock");
        // The old PIN 1234 is refused with a toast, and the new PIN 5678 opens the group, whose
        // title then shows.
        type(ask.pinView, "1234");
        assertEquals("Pin Incorrect!", ShadowToast.getTextOfLatestToast());
        type(ask.pinView, "5678");
        assertEquals("XXX Adult", home.titleText.getText().toString());
    }

    @Test
    public void accountFollowsPlaylistAndExpiryAndWrongPinIsRefused() throws Exception {
        // Playlist 1 with a cached AppInfo gives an active account: the pay button is gone, the
        // state reads Active, and the username and connection fields are blank.
        LiveGroupActivity home = loadHome(1);
        cacheAppInfo(800);
        SettingActivity s = openSettings(home);
        assertEquals(View.GONE, s.btnPay.getVisibility());
        DialogFragment account = open(s, R.id.btn_account, "fragment_account");
        assertEquals("Active", text(account, R.id.txt_state));
        assertEquals("", text(account, R.id.txt_username));
        assertEquals("", text(account, R.id.txt_max_connections));
        backKey(account);

        DialogFragment pin = open(s, R.id.btn_pin, "fragment_parent");
        // A wrong current PIN shows a toast, clears the current field, keeps the dialog open and
        // leaves the stored PIN at 1234.
        type(find(pin, R.id.et_current_pin), "9999");
        type(find(pin, R.id.et_new_pin), "5678");
        find(pin, R.id.btn_ok).performClick();
        pump(300);
        assertEquals("Pin Incorrect!", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(pin, R.id.et_current_pin));
        assertNotNull(dialog(s, "fragment_parent"));
        assertEquals("1234", prefs.getSharedPreferenceParentPassword());
    }
}
