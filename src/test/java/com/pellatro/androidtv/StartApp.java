/*
 * Control runs in one straight line through a single test method, which hands each collected
 * window to the recursive printTexts. The window list is built once and used twice: first for the
 * text dump, then for the drawing. Its first entry is always the activity's own window, and both
 * passes rely on that order. No state is kept between runs; each run rebuilds the activity from
 * the manifest.
 */
package com.pellatro.androidtv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README's start command; not part of the test run): Robolectric creates
 * PellaTroApp, launches the manifest's launcher activity, lets its clock run a few seconds, then
 * prints the visible texts of the screen and of any dialog on top and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves whichever activity the manifest marks as launcher, so the run follows the
        // manifest rather than a fixed class; getLaunchIntentForPackage gives null when no
        // launcher activity is declared.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, post-create, resume and visible, so
        // its layout exists and is attached before the clock runs.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Each round sleeps 100 ms of real time so background threads can make progress, then
        // advances the paused main looper by 100 ms so posted callbacks and delayed messages run;
        // 50 rounds give 5 seconds of looper time and at least 5 seconds of wall time.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        List<View> windows = new ArrayList<>();
        windows.add(activity.getWindow().getDecorView());
        // The launcher must extend FragmentActivity or this cast throws; only dialogs owned by
        // top-level DialogFragments of this fragment manager are found, not those of child
        // fragments.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
            if (dialog != null && dialog.isShowing()) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        for (View window : windows) {
            // Compared by identity with the activity window, which is always first, so every later
            // entry is labelled as a dialog.
            if (window != windows.get(0)) System.out.println("== dialog");
            printTexts(window);
        }
        if (ShadowToast.getLatestToast() != null) System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        // Takes the first activity started during the run off Robolectric's queue, so only that
        // one is reported.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) System.out.println("== started " + next.getComponent().getClassName());

        View root = windows.get(0);
        // The bitmap has the activity window's size; each dialog is centred on it, e.g. a
        // 1920×1080 screen and an 800×400 dialog give an offset of (560, 340).
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            canvas.save();
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        // Resolved against the working directory; the target folder must already exist or opening
        // the stream throws.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality argument here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to " + png.getAbsolutePath());
    }

    /**
     * Walks depth-first in child order and prints each non-empty TextView, which includes buttons
     * and edit fields; isShown also checks ancestors, so a hidden group skips its whole subtree.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
