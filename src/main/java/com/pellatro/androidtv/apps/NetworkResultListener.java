/*
 * Implements three NetworkTask callbacks and routes each into BaseActivity by a single type code.
 * Each callback reads the code differently, so one instance maps to a different handler per
 * outcome. For example, type 3 reports success as M3U items, an exception as a movie fetch error,
 * and an unavailable network as an M3U network error.
 */
package com.pellatro.androidtv.apps;

import android.accounts.NetworkErrorException;

import com.pellatro.androidtv.net.NetworkTask;

import java.util.List;

public final class NetworkResultListener implements NetworkTask.OnCompleteListener,
        NetworkTask.OnExceptionListener, NetworkTask.OnNetworkUnavailableListener {
    public final BaseActivity activity;
    public final int type;

    public NetworkResultListener(BaseActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onComplete(Object result) {
        // Only type 0 routes success to demo items; every other type treats the result as M3U
        // items.
        switch (this.type) {
            case 0:
                activity.onDemoItemsFetched((List) result);
                break;
            default:
                activity.onM3uItemsFetched((List) result);
                break;
        }
    }

    @Override
    public void onException(Exception exception) {
        // Types 1, 3, 4, 5 and 6 have their own handlers; 0, 2 and any other value fall to the M3U
        // exception handler.
        switch (this.type) {
            case 1:
                activity.onDemoFetchException(exception);
                break;
            case 3:
                activity.onMovieFetchError(exception);
                break;
            case 4:
                activity.onEpisodeFetchError(exception);
                break;
            case 5:
                activity.onDemoChannelsException(exception);
                break;
            case 6:
                activity.onChannelFetchError(exception);
                break;
            default:
                activity.onM3uFetchException(exception);
                break;
        }
    }


    @Override
    public void onNetworkException(NetworkErrorException exception) {
        // Only type 2 is reported as a demo network failure; all others go to the M3U network
        // handler.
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
