package com.google.android.exoplayer2.source.dash;

/**
 * Runs one of two static DashMediaSource calls later. Tag 0 runs k; any other tag runs l.
 */
public final class a_2 implements Runnable {
    public final int a;
    public final DashMediaSource b;

    public a_2(DashMediaSource mediaSource, int i) {
        this.a = i;
        this.b = mediaSource;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.a;
        DashMediaSource mediaSource = this.b;
        switch (i) {
            case 0:
                DashMediaSource.k(mediaSource);
                return;
            default:
                DashMediaSource.l(mediaSource);
                return;
        }
    }
}
