/*
 * A single OnFocusChangeListener class that forwards a RecyclerView row's focus changes to a
 * static handler of its adapter, chosen by type. It passes on the adapter, the row's holder, the
 * view and the focus flag.
 */
package com.pellatro.androidtv.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class FocusChangeDispatcher implements
        View.OnFocusChangeListener {

    public final int type;
    public final RecyclerView.Adapter adapter;
    public final RecyclerView.ViewHolder holder;

    public FocusChangeDispatcher(RecyclerView.Adapter paramRVAdapter,
                                 RecyclerView.ViewHolder paramViewHolder, int paramType) {
        // The adapter and holder must match the type, or the casts in onFocusChange throw
        // ClassCastException.
        this.type = paramType;
        this.adapter = paramRVAdapter;
        this.holder = paramViewHolder;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Type 0 is an EPG row; every other value is a hide-category row.
        switch (this.type) {
            case 0:
                EpgRecyclerAdapter.onFocusChanged(
                        (EpgRecyclerAdapter) this.adapter,
                        (EpgRecyclerAdapter.EpgViewHolder) this.holder,
                        view, hasFocus);
                break;
            default:
                HideCategoryRecyclerViewAdapter.onFocusChanged(
                        (HideCategoryRecyclerViewAdapter) this.adapter,
                        (HideCategoryRecyclerViewAdapter.HideCategoryViewHolder) this.holder,
                        view, hasFocus);
                break;
        }
    }
}
