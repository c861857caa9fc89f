package com.pellatro.androidtv.apps;

import com.pellatro.androidtv.models.EPGChannel;

import java.util.Comparator;

public final class EpgChannelComparator implements Comparator {
    public final int type;

    public EpgChannelComparator(int paramInt) {
        this.type = paramInt;
    }

    @Override
    public int compare(Object paramObject1, Object paramObject2) {
        switch (this.type) {
            case 0:
                return BaseActivity.compareChannelsByCategoryId((EPGChannel) paramObject1, (EPGChannel) paramObject2);
        }
        return BaseActivity.compareChannelsByCategory((EPGChannel) paramObject1, (EPGChannel) paramObject2);
    }
}
