/*
 * Wraps D-pad focus between the top and bottom of a leanback vertical grid while looping is
 * switched on through setLoop; otherwise the grid handles keys itself.
 */
package com.pellatro.androidtv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.leanback.widget.VerticalGridView;

/**
 * A leanback vertical grid that, when looping, moves focus from the last item down to the first
 * and from the first up to the last.
 */
public class LiveVerticalGridView extends VerticalGridView {
    private boolean loop;

    public LiveVerticalGridView(Context context) {
        super(context);
    }

    public LiveVerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveVerticalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are intercepted. With looping off, or with a missing or empty
        // adapter, the event goes to the grid. Returning true keeps the grid from moving focus out
        // of itself. With a single item, last is 0, so UP or DOWN reselects it and consumes the
        // press.
        if (loop && event.getAction() == KeyEvent.ACTION_DOWN && getAdapter() != null && getAdapter().getItemCount() > 0) {
            int last = getAdapter().getItemCount() - 1;
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && getSelectedPosition() == last) {
                setSelectedPosition(0);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && getSelectedPosition() == 0) {
                setSelectedPosition(last);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
