/*
 * Orders EPGChannel objects for sorting. Type 0 compares by category id and every other type
 * compares by category, both through BaseActivity helpers. It is a raw Comparator, so passing
 * anything other than EPGChannel fails with a cast error during compare.
 */
package com.pellatro.androidtv.apps;

import com.pellatro.androidtv.models.EPGChannel;

import java.util.Comparator;

public final class EpgChannelComparator implements Comparator {
    public final int type;

    public EpgChannelComparator(int type) {
        this.type = type;
    }

    @Override
    public int compare(Object channel1, Object channel2) {
        switch (this.type) {
            case 0:
                return BaseActivity.compareChannelsByCategoryId((EPGChannel) channel1, (EPGChannel) channel2);
        }
        return BaseActivity.compareChannelsByCategory((EPGChannel) channel1, (EPGChannel) channel2);
    }
}
