package com.google.android.exoplayer2.source.dash.offline;

import java.util.concurrent.Executor;

import kotlinx.coroutines.CommonPool;

/**
 * Tags 0 and 1 run the task inline on the calling thread. Any other tag hands it to CommonPool.b.
 */
public final class a_2
        implements Executor {
    public final int a;

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        switch (this.a) {
            case 0:
                runnable.run();
                return;
            case 1:
                runnable.run();
                return;
            default:
                CommonPool.b(runnable);
                return;
        }
    }

    public a_2(int i) {
        this.a = i;
    }
}
