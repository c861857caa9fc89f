package com.pellatro.androidtv.apps;

import android.accounts.NetworkErrorException;

import com.pellatro.androidtv.net.NetworkTask;

import java.util.List;

public final class NetworkResultListener implements NetworkTask.OnCompleteListener,
        NetworkTask.OnExceptionListener, NetworkTask.OnNetworkUnavailableListener {
    public final BaseActivity activity;
    public final int type;

    public NetworkResultListener(BaseActivity paramActivity, int paramInt) {
        this.type = paramInt;
        this.activity = paramActivity;
    }

    @Override
    public void onComplete(Object paramObject) {
        switch (this.type) {
            case 0:
                BaseActivity.onDemoItemsFetched(activity, (List) paramObject);
                break;
            default:
                BaseActivity.onM3uItemsFetched(activity, (List) paramObject);
                break;
        }
    }

    @Override
    public void onException(Exception paramException) {
        switch (this.type) {
            case 1:
                BaseActivity.onDemoFetchException(activity, paramException);
                break;
            case 3:
                BaseActivity.onMovieFetchError(activity, paramException);
                break;
            case 4:
                BaseActivity.onEpisodeFetchError(activity, paramException);
                break;
            case 5:
                BaseActivity.onDemoChannelsException(activity, paramException);
                break;
            case 6:
                BaseActivity.onChannelFetchError(activity, paramException);
                break;
            default:
                BaseActivity.onM3uFetchException(activity, paramException);
                break;
        }
    }


    @Override
    public void onNetworkException(NetworkErrorException exception) {
        switch (this.type) {
            case 2:
                BaseActivity.fetchDemoItemsNetworkFailed(activity, exception);
                break;
            default:
                BaseActivity.onM3uNetworkError(activity, exception);
                break;
        }
    }
}
