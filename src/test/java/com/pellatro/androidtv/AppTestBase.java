/*
 * Base class for the Robolectric tests. Before each test it starts a local provider server once
 * per JVM, makes a preference helper on the test application, empties the in-memory Realm stores
 * and clears BaseActivity.busy. Tests then build state in order: cacheAppInfo writes the fixture
 * AppInfo with its MAC and PIN, and loadHome builds on it to launch and load the home screen.
 * pump, pumpUntil and press advance the main looper in small steps while giving real time to
 * background threads, and the remaining helpers read dialogs and visible texts back for
 * assertions.
 */
package com.pellatro.androidtv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.pellatro.androidtv.activities.LiveGroupActivity;
import com.pellatro.androidtv.apps.BaseActivity;
import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.AppInfoModel;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import provider.ProviderServer;

/**
 * Shared set-up for the app's tests: the provider stand-in (stubs/provider) on a free port of this
 * machine, an AppInfo cached the way MainActivity stores its server's answer, and a clock that
 * moves together with the background threads (OkHttp, Volley, ExoPlayer).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static and started lazily, so every test class in the JVM shares one server. Port 0 lets the
     * OS pick a free port, which is read back through getBaseUrl.
     */
    protected static ProviderServer provider;
    protected Context context;
    protected SharedPreferenceHelper prefs;

    @Before
    public void setUpApp() throws Exception {
        if (provider == null) provider = ProviderServer.start(0);
        context = RuntimeEnvironment.getApplication();
        prefs = new SharedPreferenceHelper(context);
        // The in-memory Realm stand-in and the loading flag live for the JVM: start each test empty.
        Field stores = Realm.class.getDeclaredField("stores");
        // setAccessible opens the private field, and get(null) works because the field is static.
        stores.setAccessible(true);
        ((Map<?, ?>) stores.get(null)).clear();
        BaseActivity.busy = false;
    }

    /** Caches the fixture AppInfo (playlists on the provider stand-in) as MainActivity stores it. */
    protected AppInfoModel cacheAppInfo(int daysToExpiry) throws IOException {
        // daysToExpiry * 86400000L is computed in long, so large day counts don't overflow int.
        // The date is formatted in the default time zone.
        String expired = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + daysToExpiry * 86400000L));
        // The fixture file holds {base} and {expired} placeholders. The relative path resolves
        // against the working directory the tests run in.
        String json = new String(Files.readAllBytes(Paths.get("src/test/resources/appinfo.json")), StandardCharsets.UTF_8)
                .replace("{base}", provider.getBaseUrl()).replace("{expired}", expired);
        AppInfoModel appInfo = new Gson().fromJson(json, AppInfoModel.class);
        prefs.setSharedPreferenceAppInfo(appInfo);
        // The MAC is stored upper-cased, and the fixture's PIN becomes the parental password.
        prefs.setSharedPreferenceMacAddress(appInfo.getMac_address().toUpperCase());
        prefs.setSharedPreferenceParentPassword(appInfo.getPin_code());
        return appInfo;
    }

    /** Home screen with the playlist at {@code playlistPosition} loaded through its reload button. */
    protected LiveGroupActivity loadHome(int playlistPosition) throws Exception {
        // The expiry and the playlist index are stored before launch so that the screen starts
        // with them.
        cacheAppInfo(365);
        prefs.setSharedPreferencePlaylistPosition(playlistPosition);
        LiveGroupActivity home = launch(LiveGroupActivity.class, null);
        home.findViewById(R.id.btn_reload).performClick();
        // Waits up to 20 s of pumped time for the loading layer to leave VISIBLE. The result is
        // ignored, so a load that never finishes shows up in the test's later assertions.
        pumpUntil(() -> home.findViewById(R.id.ly_loading).getVisibility() != View.VISIBLE, 20000);
        return home;
    }

    protected <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        // A caller's intent keeps its extras, but its target class is always overwritten with
        // activityClass. setup() drives the activity through create, start and resume, and the 300
        // ms pump then runs work it has posted.
        Intent start = intent != null ? intent : new Intent(context, activityClass);
        start.setClass(context, activityClass);
        T activity = Robolectric.buildActivity(activityClass, start).setup().get();
        pump(300);
        return activity;
    }

    /** Lets {@code ms} of time pass, on the main looper's clock and for the other threads. */
    protected static void pump(long ms) {
        // Example: pump(300) runs 15 steps, each a real 5 ms sleep and 20 ms of main-looper time.
        // Looper time advances 300 ms while background threads get about 75 ms of wall time.
        for (long t = 0; t < ms; t += 20) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    protected static boolean pumpUntil(BooleanSupplier condition, long maxMs) {
        // Checks the condition before each 100 ms pump and once more after the last, and returns
        // as soon as a check passes.
        for (long t = 0; t < maxMs; t += 100) {
            if (condition.getAsBoolean()) return true;
            pump(100);
        }
        return condition.getAsBoolean();
    }

    protected static void press(Activity activity, int keyCode) {
        // Sends a full key-down and key-up pair, as a remote does, then pumps 200 ms so the
        // handlers' posted work runs.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        pump(200);
    }

    /** The dialog fragment shown under {@code tag}, or null. */
    protected static DialogFragment dialog(Activity activity, String tag) {
        Fragment f = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        // Null unless the tag names a DialogFragment whose dialog exists and is showing, so a
        // dismissed fragment that is still attached also yields null.
        return f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                && ((DialogFragment) f).getDialog().isShowing() ? (DialogFragment) f : null;
    }

    /** The visible texts under {@code view}, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole. Empty TextViews add nothing, and children are walked depth-first in index
        // order.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
