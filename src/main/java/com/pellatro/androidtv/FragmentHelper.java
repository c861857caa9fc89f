package com.pellatro.androidtv;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * Two steps the screens share, each written once and called under several names: removing a
 * dialog that is already shown, and tinting a view's background with a "#RRGGBB" or
 * "#AARRGGBB" colour.
 */
public class FragmentHelper {

    public static void removeExistingFragment(FragmentTransaction ft, Fragment prev, String name) {
        ft.remove(prev);
        ft.addToBackStack(name);
        ft.commit();
    }

    public static void removeFragment(FragmentTransaction ft, Fragment prev, String name) { removeExistingFragment(ft, prev, name); }

    public static void removeExisting(FragmentTransaction ft, Fragment prev, String name) { removeExistingFragment(ft, prev, name); }

    public static void handleExistingFragment(FragmentTransaction ft, Fragment prev, String name) { removeExistingFragment(ft, prev, name); }

    public static void showFragment(FragmentTransaction ft, Fragment prev, String name) { removeExistingFragment(ft, prev, name); }

    public static void setBackgroundTint(String hex, View v) {
        v.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(hex)));
    }

    public static void tintBackground(String hex, View v) { setBackgroundTint(hex, v); }

    public static void applyColor(String hex, View v) { setBackgroundTint(hex, v); }

    public static void setHighlightColor(String hex, View v) { setBackgroundTint(hex, v); }

    public static void applyColorToView(String hex, View v) { setBackgroundTint(hex, v); }

    public static void applyBackgroundColor(String hex, View v) { setBackgroundTint(hex, v); }
}
