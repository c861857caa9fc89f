package com.google.android.exoplayer2.trackselection;

import android.os.Bundle;

import com.google.android.exoplayer2.Bundleable;

/**
 * The tag picks which type fromBundle decodes. Tags 0 to 3 are listed, and any other value decodes
 * TrackSelectionParameters.
 */
public final class b
        implements Bundleable.Creator {
    public final int a;

    @Override // com.google.android.exoplayer2.Bundleable.Creator
    public final Bundleable fromBundle(Bundle bundle) {
        switch (this.a) {
            case 0:
                return DefaultTrackSelector.Parameters.c(bundle);
            case 1:
                return DefaultTrackSelector.SelectionOverride.a(bundle);
            case 2:
                return TrackSelectionOverrides.a(bundle);
            case 3:
                return TrackSelectionOverrides.TrackSelectionOverride.a(bundle);
            default:
                return TrackSelectionParameters.a(bundle);
        }
    }

    public b(int i) {
        this.a = i;
    }
}
