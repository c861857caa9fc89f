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
                activity.onDemoItemsFetched((List) paramObject);
                break;
            default:
                activity.onM3uItemsFetched((List) paramObject);
                break;
        }
    }

    @Override
    public void onException(Exception paramException) {
        switch (this.type) {
            case 1:
                activity.onDemoFetchException(paramException);
                break;
            case 3:
                activity.onMovieFetchError(paramException);
                break;
            case 4:
                activity.onEpisodeFetchError(paramException);
                break;
            case 5:
                activity.onDemoChannelsException(paramException);
                break;
            case 6:
                activity.onChannelFetchError(paramException);
                break;
            default:
                activity.onM3uFetchException(paramException);
                break;
        }
    }


    @Override
    public void onNetworkException(NetworkErrorException exception) {
        switch (this.type) {
            case 2:
                activity.fetchDemoItemsNetworkFailed(exception);
                break;
            default:
                activity.onM3uNetworkError(exception);
                break;
        }
    }
}
