package com.pellatro.androidtv.apps;

import com.pellatro.androidtv.net.NetworkTask;

import io.realm.RealmResults;

import java.util.List;

public final class RealmResultsListener implements NetworkTask.OnCompleteListener {

    public final BaseActivity activity;
    public final RealmResults results;
    public final int type;

    public RealmResultsListener(BaseActivity paramActivity, RealmResults paramRealmResults, int paramType) {

        this.type = paramType;
        this.activity = paramActivity;
        this.results = paramRealmResults;

    }

    @Override
    public void onComplete(Object paramObject) {
        switch (this.type) {
            case 0:
                this.activity.handleEpisodesFetched(this.results, (List) paramObject);
                break;
            default:
                this.activity.onDemoChannelsFetched(this.results, (List) paramObject);
                break;
        }
    }

}
