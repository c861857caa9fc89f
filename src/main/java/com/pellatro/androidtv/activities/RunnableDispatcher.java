/*
 * Wraps two LivePlayActivity tick methods as Runnables. A given instance always calls the same
 * one, because its index is final.
 */
package com.pellatro.androidtv.activities;

// Runs the live player task selected by index.
public final class RunnableDispatcher implements Runnable {
    public final int index;
    public final LivePlayActivity activity;

    public RunnableDispatcher(LivePlayActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (index) {
            case 0:
                activity.onEpgTick();
                return;
            // Any index but 0 runs onListTick.
            default:
                activity.onListTick();
                return;
        }
    }
}
