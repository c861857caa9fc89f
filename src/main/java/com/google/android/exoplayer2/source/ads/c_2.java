package com.google.android.exoplayer2.source.ads;

/**
 * Runs one of two static AdsMediaSource calls later with the captured source and listener. Tag 0
 * runs t; any other tag runs s.
 */
public final class c_2 implements Runnable {
    public final AdsMediaSource b;
    public final AdsMediaSource.ComponentListener c;
    public final int a;

    public c_2(AdsMediaSource mediaSource, AdsMediaSource.ComponentListener componentListener, int i) {
        this.a = i;
        this.b = mediaSource;
        this.c = componentListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.a;
        AdsMediaSource.ComponentListener componentListener = this.c;
        AdsMediaSource mediaSource = this.b;
        switch (i) {
            case 0:
                AdsMediaSource.t(mediaSource, componentListener);
                return;
            default:
                AdsMediaSource.s(mediaSource, componentListener);
                return;
        }
    }
}
