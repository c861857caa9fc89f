/*
 * Completion callback that forwards the fetched list, together with a RealmResults captured at
 * creation, into BaseActivity. Type 0 routes to the episode handler and every other type to the
 * demo-channel handler. The result is cast to List, so the task must deliver a list.
 */
package com.pellatro.androidtv.apps;

import com.pellatro.androidtv.net.NetworkTask;

import io.realm.RealmResults;

import java.util.List;

public final class RealmResultsListener implements NetworkTask.OnCompleteListener {

    public final BaseActivity activity;
    public final RealmResults results;
    public final int type;

    public RealmResultsListener(BaseActivity activity, RealmResults results, int type) {

        this.type = type;
        this.activity = activity;
        this.results = results;

    }

    @Override
    public void onComplete(Object result) {
        switch (this.type) {
            case 0:
                this.activity.handleEpisodesFetched(this.results, (List) result);
                break;
            default:
                this.activity.onDemoChannelsFetched(this.results, (List) result);
                break;
        }
    }

}
