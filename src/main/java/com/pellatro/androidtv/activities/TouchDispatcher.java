/*
 * Shares one OnTouchListener type across four player screens. The index passed to the constructor
 * selects which activity type the stored AppCompatActivity is cast to. The handler's boolean is
 * returned as is and tells Android whether the touch was consumed.
 */
package com.pellatro.androidtv.activities;

import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

// Routes a touch event to the activity handler selected by index.
public final class TouchDispatcher implements View.OnTouchListener {
    public final int index;
    public final AppCompatActivity activity;

    public TouchDispatcher(AppCompatActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (index) {
            case 0:
                return ((EpisodePlayerActivity) activity).onPlayerTouch(view, event);
            case 1:
                return ((LivePlayActivity) activity).onPlayerTouch(view, event);
            case 2:
                // Indexes 2 and 3 call static handlers that take the activity as their first
                // argument.
                return MoviePlayActivity.handlePlayerTouch((MoviePlayActivity) activity, view, event);
            // Any index above 2 or below 0 ends here and needs a TrailerActivity.
            default:
                return TrailerActivity.handlePlayerTouch((TrailerActivity) activity, view, event);
        }
    }
}
