/*
 * Adds open and close callbacks to an AppCompatSpinner. A click sets the open flag and notifies
 * the listener before the superclass shows the popup. While the popup is up, the spinner's window
 * loses focus, so the next regain of window focus with the flag still set fires the close callback
 * and clears the flag. The listener is optional and can be set or replaced at any time.
 */
package com.pellatro.androidtv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A spinner that reports its popup opening and closing. The popup counts as open from the click
 * that opens it until the spinner's window gets the focus back.
 */
public class CustomSpinner extends AppCompatSpinner {

    public interface OnSpinnerEventsListener {
        void onPopupWindowOpened(Spinner spinner);

        void onPopupWindowClosed(Spinner spinner);
    }

    private OnSpinnerEventsListener listener;
    private boolean openInitiated = false;

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        openInitiated = true;
        if (listener != null) {
            listener.onPopupWindowOpened(this);
        }
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Only a focus gain after a click counts as a close; focus losses, and gains with no
        // pending open, go straight to the superclass.
        if (hasBeenOpened() && hasWindowFocus) {
            performCloseEvent();
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener onSpinnerEventsListener) {
        listener = onSpinnerEventsListener;
    }

    /**
     * Public so a caller can end the open state itself. Clearing the flag first keeps a later
     * focus gain from reporting a second close.
     */
    public void performCloseEvent() {
        openInitiated = false;
        if (listener != null) {
            listener.onPopupWindowClosed(this);
        }
    }

    public boolean hasBeenOpened() {
        return openInitiated;
    }
}
