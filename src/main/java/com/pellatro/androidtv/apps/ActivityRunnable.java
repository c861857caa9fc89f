/*
 * Wraps a deferred call into BaseActivity as a Runnable, with a type code selecting which
 * notification or follow-up step to run. It runs on whatever thread or handler it is posted to.
 */
package com.pellatro.androidtv.apps;

public final class ActivityRunnable implements Runnable {

    public final BaseActivity activity;
    public final int type;

    public ActivityRunnable(BaseActivity activity, int type) {
        this.type = type;
        this.activity = activity;

    }

    @Override
    public void run() {
        switch (this.type) {
            // Types 0 and 6 trigger the same handler.
            case 0:
            case 6:
                activity.notifyM3uIncorrectAndNext();
                break;
            case 1:
                activity.notifyM3uUserIncorrect();
                break;
            case 2:
                activity.showNetworkError();
                break;
            case 3:
                activity.notifyDemoUserIncorrectAndNext();
                break;
            case 4:
                activity.onDemoModelsReady();
                break;
            case 5:
                activity.notifyDemoUserIncorrect();
                break;
            // Any code outside 0 to 6, such as 7 or -1, finishes with onEpisodeModelsDone.
            default:
                activity.onEpisodeModelsDone();
                break;
        }
    }

}
