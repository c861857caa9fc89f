package com.google.android.exoplayer2.source.ads;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.common.collect.ImmutableMap;

/**
 * Target and argument are stored untyped, and the tag decides their casts. A mismatched pair
 * throws ClassCastException when run, not when constructed.
 */
public final class d implements Runnable {
    public final Object b;
    public final Object c;
    public final int a;

    public d(int i, Object target, Object argument) {
        this.a = i;
        this.b = target;
        this.c = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.a;
        Object argument = this.c;
        Object target = this.b;
        switch (i) {
            case 0:
                AdsMediaSource.AdPrepareListener.b((AdsMediaSource.AdPrepareListener) target, (MediaSource.MediaPeriodId) argument);
                return;
            case 1:
                AdsMediaSource.ComponentListener.a((AdsMediaSource.ComponentListener) target, (AdPlaybackState) argument);
                return;
            default:
                ServerSideAdInsertionMediaSource.k((ServerSideAdInsertionMediaSource) target, (ImmutableMap) argument);
                return;
        }
    }
}
