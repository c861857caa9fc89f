/*
 * Wraps D-pad focus around the two ends of a leanback horizontal grid while looping is switched on
 * through setLoop; otherwise the grid handles keys itself.
 */
package com.pellatro.androidtv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.leanback.widget.HorizontalGridView;

/**
 * A leanback horizontal grid that, when looping, moves focus from the last item right to the
 * first and from the first left to the last.
 */
public class LiveHorizontalGridView extends HorizontalGridView {
    private boolean loop;

    public LiveHorizontalGridView(Context context) {
        super(context);
    }

    public LiveHorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveHorizontalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are intercepted. With looping off, or with a missing or empty
        // adapter, the event goes to the grid. Returning true stops the grid from moving focus out
        // of itself. With one item, last is 0, so either arrow reselects item 0 and the press is
        // consumed.
        if (loop && event.getAction() == KeyEvent.ACTION_DOWN && getAdapter() != null && getAdapter().getItemCount() > 0) {
            int last = getAdapter().getItemCount() - 1;
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && getSelectedPosition() == last) {
                setSelectedPosition(0);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && getSelectedPosition() == 0) {
                setSelectedPosition(last);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
