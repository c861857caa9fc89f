/*
 * Serves a fixed number of LiveViewFragment pages, each built from the same group id, live type
 * and category plus its own page index. FragmentStatePagerAdapter calls getItem only for pages
 * with no live fragment, so a page may be destroyed and rebuilt from these same arguments.
 */
package com.pellatro.androidtv.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pellatro.androidtv.LiveViewFragment;
import com.pellatro.androidtv.apps.LiveType;
import com.pellatro.androidtv.models.CategoryModel;

public class LiveFragmentAdapter extends FragmentStatePagerAdapter {
    /**
     * Fixed when the adapter is built; a different page count needs a new adapter.
     */
    public final int count;
    public final int groupId;
    public final LiveType liveType;
    public final CategoryModel category;

    public LiveFragmentAdapter(@NonNull FragmentManager fm, int count, int groupId, LiveType liveType, CategoryModel category) {
        super(fm);
        this.count = count;
        this.groupId = groupId;
        this.liveType = liveType;
        this.category = category;

    }


    @Override
    public int getCount() {
        return count;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return LiveViewFragment.newInstance(groupId, position, liveType, category);
    }
}
