/*
 * Forwards focus changes on list rows to the series, sort or VOD adapter, chosen by a type code,
 * passing along the captured view holder and position. Type 0 is series, 1 is sort, and any other
 * value is VOD.
 */
package com.pellatro.androidtv.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import io.realm.RealmRecyclerViewAdapter;

public final class HolderFocusListener implements
        View.OnFocusChangeListener {

    public final int type;
    public final RecyclerView.Adapter adapter;
    public final RecyclerView.ViewHolder holder;
    public final int position;

    /**
     * Always sets type 1; the handler call takes the position before the holder, which is the
     * reverse of the series and VOD calls.
     */
    public HolderFocusListener(SortRecyclerAdapter paramRVAdapter, int paramPosition,
                               SortRecyclerAdapter.SortViewHolder paramViewHolder) {
        this.type = 1;
        this.adapter = paramRVAdapter;
        this.position = paramPosition;
        this.holder = paramViewHolder;
    }

    /**
     * Takes the type explicitly and accepts the adapter as a RealmRecyclerViewAdapter, so it is
     * meant for the series and VOD branches.
     */
    public HolderFocusListener(RealmRecyclerViewAdapter paramRealmRecyclerViewAdapter,
                               RecyclerView.ViewHolder paramViewHolder, int paramPosition,
                               int paramType) {
        this.type = paramType;
        this.adapter = paramRealmRecyclerViewAdapter;
        this.holder = paramViewHolder;
        this.position = paramPosition;

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (this.type) {
            case 0:
                SeriesRecyclerAdapter.dispatchFocusChange(
                        (SeriesRecyclerAdapter) this.adapter,
                        (SeriesRecyclerAdapter.SeriesViewHolder) this.holder, this.position,
                        view,
                        hasFocus);
                break;
            case 1:
                SortRecyclerAdapter.dispatchFocusChange(
                        (SortRecyclerAdapter) this.adapter,
                        this.position, (SortRecyclerAdapter.SortViewHolder) this.holder, view,
                        hasFocus);
                break;
            // Every type other than 0 and 1 casts to the VOD adapter and holder.
            default:
                VodRecyclerAdapter.dispatchFocusChange(
                        (VodRecyclerAdapter) this.adapter,
                        (VodRecyclerAdapter.VodViewHolder) this.holder,
                        this.position, view, hasFocus);
                break;
        }

    }
}
