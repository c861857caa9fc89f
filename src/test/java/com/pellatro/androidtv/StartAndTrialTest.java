/*
 * Checks the app's start and trial path under Robolectric. With no cache and no answer,
 * MainActivity shows a no_connection dialog whose Retry posts one request again. With a cached
 * AppInfo, it finishes and starts DemoPlaylistActivity. The trial tests seed the AppInfo with
 * cacheAppInfo and set the first-launch flag in prefs before each launch, because the terms
 * dialog, the pay panel and the demo playlist all depend on them. The request check reads
 * GetDataRequest's static queue by reflection and records queued requests.
 */
package com.pellatro.androidtv;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.pellatro.androidtv.activities.DemoPlaylistActivity;
import com.pellatro.androidtv.activities.LivePlayActivity;
import com.pellatro.androidtv.apps.Constants;
import com.pellatro.androidtv.models.AppInfoModel;
import com.pellatro.androidtv.remote.GetDataRequest;
import com.pellatro.androidtv.utils.Security;
import com.pellatro.androidtv.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (MainActivity asking the app's own server, whose address stays hidden), the licence
 * gate, and the trial screen (DemoPlaylistActivity) with its terms, demo playlist, pay panel and exit.
 */
public class StartAndTrialTest extends AppTestBase {

    @Test
    public void startWithoutAnswerOrCacheOffersRetryThatAsksAgain() throws Exception {
        // With nothing cached and no server answer, start ends in the no_connection dialog instead
        // of opening another screen.
        MainActivity main = launch(MainActivity.class, null);
        assertTrue(pumpUntil(() -> dialog(main, "no_connection") != null, 10000));
        DialogFragment first = dialog(main, "no_connection");
        assertEquals(Arrays.asList("No connection to the server. Check the network and try again.", "Retry"),
                texts(first.getDialog().getWindow().getDecorView()));
        // No MAC is stored before the server has answered once, so the MAC line stays empty.
        assertEquals("", ((TextView) main.findViewById(R.id.txt_mac)).getText().toString());
        // The start screen stays open while it waits for Retry.
        assertFalse(main.isFinishing());

        // The listener is added after the first attempt, so asked holds only what Retry queues.
        List<Request<?>> asked = new ArrayList<>();
        requestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) asked.add(request);
        });
        first.getView().findViewById(R.id.btn_retry).performClick();
        // Retry dismisses the old dialog and shows a new instance when the new request also fails,
        // hence the identity check against first.
        assertTrue(pumpUntil(() -> dialog(main, "no_connection") != null && dialog(main, "no_connection") != first, 10000));
        assertFalse(first.isAdded());
        assertEquals(1, asked.size());
        Request<?> request = asked.get(0);
        assertEquals(Request.Method.POST, request.getMethod());
        assertEquals(Constants.response_url, request.getUrl());
        // The body is JSON whose data field decodes, through Security.getDecodedString, into JSON
        // carrying the device id from Utils.getDeviceId.
        JSONObject sent = new JSONObject(new String(request.getBody(), StandardCharsets.UTF_8));
        JSONObject payload = new JSONObject(Security.getDecodedString(sent.getString("data")));
        assertEquals(Utils.getDeviceId(main), payload.optString("device_id", null));
        // No activity was started, since neither attempt got an answer.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void cachedExpiredAppInfoSendsTheDeviceToTheTrialScreen() throws Exception {
        // With this cached AppInfo, start goes on without the server and hands over to the trial
        // screen.
        cacheAppInfo(-3);
        MainActivity main = launch(MainActivity.class, null);
        assertTrue(pumpUntil(main::isFinishing, 10000));
        assertEquals(DemoPlaylistActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The MAC line is filled from the cached AppInfo even though the server never answered.
        assertEquals("MAC Address: A1:B2:C3:D4:E5:F6", ((TextView) main.findViewById(R.id.txt_mac)).getText().toString());
        assertNull(dialog(main, "no_connection"));
        assertNull(dialog(main, "fragment_package"));
    }

    @Test
    public void trialScreenTermsDemoChannelsAndPlay() throws Exception {
        cacheAppInfo(-3);
        DemoPlaylistActivity demo = launch(DemoPlaylistActivity.class, null);
        // With first launch still set, the trial screen opens the terms dialog at once.
        DialogFragment terms = dialog(demo, "fragment_terms");
        assertNotNull(terms);
        assertTrue(texts(terms.getDialog().getWindow().getDecorView()).containsAll(Arrays.asList("Agree", "Exit")));
        terms.getView().findViewById(R.id.btn_agree).performClick();
        pump(200);
        assertNull(dialog(demo, "fragment_terms"));
        // Agree clears the first-launch flag, which keeps terms away on the next start below.
        assertFalse(prefs.getSharedPreferenceFirstLunch());

        List<String> shown = texts(demo.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Your trial has expired", "A1:B2:C3:D4:E5:F6", "Activate now")));
        // The expired trial shows the pay panel and hides the trial text.
        assertEquals(View.VISIBLE, demo.payLayout.getVisibility());
        assertEquals(View.GONE, demo.trialText.getVisibility());

        // The demo playlist (the AppInfo's M3U on the provider stand-in) fills the channel list.
        assertTrue(pumpUntil(() -> demo.channelsGrid.getAdapter() != null && demo.channelsGrid.getChildCount() > 1, 20000));
        assertEquals(7, demo.channelsGrid.getAdapter().getItemCount());
        List<String> row = texts(demo.channelsGrid.getChildAt(1));
        // Rows are numbered from 1, so child 1 shows 2.
        assertTrue(row.toString(), row.containsAll(Arrays.asList("2.", "City Talk")));
        demo.channelsGrid.getChildAt(1).performClick();
        Intent play = shadowOf(demo).getNextStartedActivity();
        assertEquals(LivePlayActivity.class.getName(), play.getComponent().getClassName());
        // Started with is_example, the player builds its URL under the provider's base and keeps
        // the favourite button invisible.
        assertTrue(play.getBooleanExtra("is_example", false));

        LivePlayActivity player = launch(LivePlayActivity.class, play);
        assertEquals("City Talk", player.currentChannel.getName());
        assertTrue(player.channelUrl, player.channelUrl.startsWith(provider.getBaseUrl() + "/live/demo/demo1234/"));
        assertEquals(View.INVISIBLE, player.btnFav.getVisibility());
        player.finish();

        // Agreed once: the next start of the trial screen shows no terms.
        DemoPlaylistActivity again = launch(DemoPlaylistActivity.class, null);
        assertNull(dialog(again, "fragment_terms"));
    }

    @Test
    public void payPanelPackagesEndUnpaid() throws Exception {
        cacheAppInfo(-3);
        // First launch is cleared so no terms dialog covers the pay panel.
        prefs.setSharedPreferenceFirstLunch(false);
        DemoPlaylistActivity demo = launch(DemoPlaylistActivity.class, null);
        demo.payLayout.performClick();
        pump(200);
        DialogFragment packages = dialog(demo, "fragment_package");
        assertEquals(Arrays.asList("Subscription", "Select a subscription", "One year", "Lifetime", "Later"),
                texts(packages.getDialog().getWindow().getDecorView()));
        // BACK in the dialog counts as Later: it closes without billing.
        packages.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pump(200);
        assertNull(dialog(demo, "fragment_package"));
        assertNull(demo.billingClient);

        demo.payLayout.performClick();
        pump(200);
        RecyclerView list = dialog(demo, "fragment_package").getView().findViewById(R.id.recycler_package);
        // Tapping the first package closes the dialog, creates the billing client and records its
        // product and package id.
        list.getChildAt(0).performClick();
        // Billing starts; with no store to bind it never becomes ready, so no purchase flow opens.
        pump(2000);
        assertNotNull(demo.billingClient);
        assertFalse(demo.billingClient.isReady());
        assertNull(dialog(demo, "fragment_package"));
        assertEquals("exoapp_iap_one_year", demo.productId);
        assertEquals("exoapp_iap_one_year", demo.packageId);
        // Unpaid: nothing changes in the stored licence and the pay panel stays.
        AppInfoModel stored = prefs.getSharedPreferenceAppInfo();
        assertEquals(1, stored.getIs_trial());
        assertEquals(View.VISIBLE, demo.payLayout.getVisibility());
    }

    @Test
    public void termsExitClosesAndBackAsksToExit() throws Exception {
        cacheAppInfo(-3);
        DemoPlaylistActivity first = launch(DemoPlaylistActivity.class, null);
        // Exit in the terms dialog finishes the screen and leaves the first-launch flag set, so
        // terms show again on the next start.
        dialog(first, "fragment_terms").getView().findViewById(R.id.btn_exit).performClick();
        pump(200);
        assertTrue(first.isFinishing());
        assertTrue(prefs.getSharedPreferenceFirstLunch());

        prefs.setSharedPreferenceFirstLunch(false);
        DemoPlaylistActivity demo = launch(DemoPlaylistActivity.class, null);
        // BACK on the trial screen opens the exit dialog instead of leaving. Cancel closes it and
        // the screen stays.
        press(demo, KeyEvent.KEYCODE_BACK);
        DialogFragment exit = dialog(demo, "fragment_exit");
        assertEquals(Arrays.asList("Exit", "Do you want to exit the app?", "OK", "Cancel"), texts(exit.getDialog().getWindow().getDecorView()));
        exit.getView().findViewById(R.id.btn_cancel).performClick();
        pump(200);
        assertNull(dialog(demo, "fragment_exit"));
        assertFalse(demo.isFinishing());
    }

    @Test
    public void unreachableDemoPlaylistOffersRetry() throws Exception {
        AppInfoModel appInfo = cacheAppInfo(-3);
        int closedPort;
        // Binding port 0 gets a free port from the system, and try-with-resources closes it again,
        // so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        appInfo.getDemoModel().setUrl("http://127.0.0.1:" + closedPort + "/demo.m3u");
        // The changed AppInfo is stored back, since the trial screen reads the demo URL from
        // prefs.
        prefs.setSharedPreferenceAppInfo(appInfo);
        prefs.setSharedPreferenceFirstLunch(false);
        DemoPlaylistActivity demo = launch(DemoPlaylistActivity.class, null);
        assertTrue(pumpUntil(() -> dialog(demo, "no_connection") != null, 10000));
        DialogFragment first = dialog(demo, "no_connection");
        first.getView().findViewById(R.id.btn_retry).performClick();
        // Retry fails again and shows a new dialog, and the channel list never gets an adapter.
        assertTrue(pumpUntil(() -> dialog(demo, "no_connection") != null && dialog(demo, "no_connection") != first, 10000));
        assertNull(demo.channelsGrid.getAdapter());
    }

    /**
     * GetDataRequest keeps its queue in a static field, so it is read by reflection with a null
     * instance. setAccessible lets the read pass whatever access modifier the field has.
     */
    private static RequestQueue requestQueue() throws Exception {
        Field queue = GetDataRequest.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        return (RequestQueue) queue.get(null);
    }
}
