package com.pellatro.androidtv.apps;

public final class ActivityRunnable implements Runnable {

    public final BaseActivity activity;
    public final int type;

    public ActivityRunnable(BaseActivity paramActivity, int paramType) {
        this.type = paramType;
        this.activity = paramActivity;

    }

    @Override
    public void run() {
        switch (this.type) {
            case 0:
                BaseActivity.notifyM3uUserIncorrectAndNext(activity);
                break;
            case 1:
                BaseActivity.notifyM3uUserIncorrect(activity);
                break;
            case 2:
                BaseActivity.showNetworkError(activity);
                break;
            case 3:
                BaseActivity.notifyDemoUserIncorrectAndNext(activity);
                break;
            case 4:
                BaseActivity.onDemoModelsReady(activity);
                break;
            case 5:
                BaseActivity.notifyDemoUserIncorrect(activity);
                break;
            case 6:
                BaseActivity.notifyM3uIncorrectAndNext(activity);
                break;
            default:
                BaseActivity.onEpisodeModelsDone(activity);
                break;
        }
    }

}
