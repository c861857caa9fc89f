/*
 * Static helpers for screens: one removes a fragment on a caller's transaction and commits it, the
 * other turns a colour string into a background tint.
 */
package com.pellatro.androidtv;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * Two steps the screens share: removing a dialog that is already shown, and tinting a view's
 * background with a "#RRGGBB" or "#AARRGGBB" colour.
 */
public class FragmentHelper {

    public static void removeExistingFragment(FragmentTransaction ft, Fragment prev, String name) {
        ft.remove(prev);
        // The removal is put on the back stack under the given name, so BACK can undo it. The
        // transaction is committed here, so the caller must not commit it again, because a second
        // commit throws.
        ft.addToBackStack(name);
        ft.commit();
    }

    public static void setBackgroundTint(String hex, View v) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        v.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(hex)));
    }
}
