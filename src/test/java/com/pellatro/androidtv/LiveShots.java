package com.pellatro.androidtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.pellatro.androidtv.activities.LiveGroupActivity;
import com.pellatro.androidtv.activities.LivePlayActivity;
import com.pellatro.androidtv.dlgfragment.LiveChannelDlgFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import androidx.recyclerview.widget.RecyclerView;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveShots extends AppTestBase {
    static void shot(Activity a, Dialog d, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (d != null) {
            View w = d.getWindow().getDecorView();
            canvas.translate((root.getWidth() - w.getWidth()) / 2f, (root.getHeight() - w.getHeight()) / 2f);
            w.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("/tmp/live/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static View find(RecyclerView grid, String text) {
        for (int i = 0; i < grid.getChildCount(); i++) if (texts(grid.getChildAt(i)).contains(text)) return grid.getChildAt(i);
        return null;
    }

    @Test
    public void shots() throws Exception {
        LiveGroupActivity home = loadHome(0);
        pump(1000);
        shot(home, null, "home");
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        pump(100);
        LiveViewFragment f = (LiveViewFragment) home.viewPager.getAdapter().instantiateItem(home.viewPager, 0);
        View v = find(f.recyclerView, "XXX Adult");
        System.out.println("V " + v.isFocusable() + v.isShown() + v.isAttachedToWindow() + " " + v.getWidth() + " " + v.isInTouchMode() + " " + f.isVisible() + f.isResumed() + " rv " + f.recyclerView.getDescendantFocusability() + " " + home.viewPager.getDescendantFocusability());
        System.out.println("FOCUS " + v.requestFocus() + " " + com.pellatro.androidtv.apps.Constants.xxx_live_categories);
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        pump(500);
        System.out.println("TYPE " + home.liveType + " " + f.getChildFragmentManager().getFragments());
        shot(home, f.lockDialog.getDialog(), "lock");
        f.lockDialog.dismiss();
        pump(200);
        find(f.recyclerView, "News").requestFocus();
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        pump(1000);
        shot(home, null, "channels");
        home.findViewById(R.id.btn_help).performClick();
        pump(500);
        shot(home, dialog(home, "fragment_help").getDialog(), "help");
        dialog(home, "fragment_help").dismiss();
        home.findViewById(R.id.btn_exit).performClick();
        pump(500);
        shot(home, dialog(home, "fragment_exit").getDialog(), "exit");
        dialog(home, "fragment_exit").dismiss();
        pump(200);
        f = (LiveViewFragment) home.viewPager.getAdapter().instantiateItem(home.viewPager, 0);
        find(f.recyclerView, "Metro News").requestFocus();
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        LivePlayActivity player = launch(LivePlayActivity.class, shadowOf(home).getNextStartedActivity());
        pump(2000);
        shot(player, null, "play");
        press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        pump(500);
        shot(player, null, "overlay");
        player.btnInfo.performClick();
        pump(500);
        shot(player, null, "info");
        press(player, KeyEvent.KEYCODE_DPAD_UP);
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        pump(500);
        DialogFragment d = dialog(player, "live_channel");
        shot(player, d.getDialog(), "chdlg");
        ((LiveChannelDlgFragment) d).epgButton.performClick();
        pump(1500);
        shot(player, d.getDialog(), "epg");
    }
}
