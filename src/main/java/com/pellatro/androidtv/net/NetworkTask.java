/*
 * execute submits doInBackground to a shared pool, and deliver posts the outcome to the main
 * looper. There complete is set and, unless abort was called, the matching listener runs. Listener
 * fields are read at that moment on the main thread, so a listener set after execute still hears
 * the outcome if it is set before the posted runnable runs.
 */
package com.pellatro.androidtv.net;

import android.accounts.NetworkErrorException;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs doInBackground off the main thread and hands its result, or what it threw, to the
 * listeners on the main thread. An aborted task tells no listener.
 */
public abstract class NetworkTask<Params, Progress, Result> {
    /**
     * One cached pool serves every task: idle threads are reused, and a new thread is made
     * whenever all are busy, so tasks never wait behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Future<?> future;
    private volatile boolean aborted;
    private volatile boolean complete;
    private OnCompleteListener<Result> onCompleteListener;
    private OnExceptionListener onExceptionListener;
    private OnNetworkUnavailableListener onNetworkUnavailableListener;

    protected abstract Result doInBackground(Params... params) throws Exception;

    @SafeVarargs
    public final void execute(Params... params) {
        future = executor.submit(() -> {
            try {
                Result result = doInBackground(params);
                deliver(() -> {
                    if (onCompleteListener != null) onCompleteListener.onComplete(result);
                });
            } catch (NetworkErrorException e) {
                deliver(() -> {
                    if (onNetworkUnavailableListener != null) onNetworkUnavailableListener.onNetworkException(e);
                });
            } catch (Exception e) {
                deliver(() -> {
                    if (onExceptionListener != null) onExceptionListener.onException(e);
                });
            }
        });
    }

    private void deliver(Runnable runnable) {
        mainHandler.post(() -> {
            // Set even when aborted, so isComplete turns true once the outcome reaches the main
            // thread, whether or not a listener heard it.
            complete = true;
            if (!aborted) runnable.run();
        });
    }

    public void abort() {
        aborted = true;
        // cancel(true) interrupts a running worker. A result the worker already posted is still
        // held back by the aborted check in deliver.
        if (future != null) future.cancel(true);
    }

    public boolean isComplete() {
        return complete;
    }

    public void setOnCompleteListener(OnCompleteListener<Result> listener) {
        onCompleteListener = listener;
    }

    public void setOnGenericExceptionListener(OnExceptionListener listener) {
        onExceptionListener = listener;
    }

    public void setOnNetworkUnavailableListener(OnNetworkUnavailableListener listener) {
        onNetworkUnavailableListener = listener;
    }

    public interface OnCompleteListener<Result> {
        void onComplete(Result result);
    }

    public interface OnExceptionListener {
        void onException(Exception e);
    }

    public interface OnNetworkUnavailableListener {
        void onNetworkException(NetworkErrorException e);
    }
}
