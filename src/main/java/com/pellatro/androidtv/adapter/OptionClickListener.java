/*
 * Dispatches clicks on option rows to one of four adapters, chosen by a type code. It captures
 * only the adapter and the row position and passes no model object.
 */
package com.pellatro.androidtv.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class OptionClickListener implements
        View.OnClickListener {

    /**
     * Type codes: 0 hide-category, 1 package, 2 sort, and any other value time format.
     */
    public final int type;
    public final RecyclerView.Adapter adapter;
    public final int position;

    public OptionClickListener(RecyclerView.Adapter paramRVAdapter, int paramPosition, int paramType) {
        this.type = paramType;
        this.adapter = paramRVAdapter;
        this.position = paramPosition;
    }

    @Override
    public void onClick(View view) {
        switch (this.type) {
            case 0:
                HideCategoryRecyclerViewAdapter.onItemClick(
                        (HideCategoryRecyclerViewAdapter) this.adapter,
                        this.position, view);
                break;
            case 1:
                ((PackageRecyclerAdapter) this.adapter).onPackageClicked(
                        this.position, view);
                break;
            case 2:
                SortRecyclerAdapter.dispatchItemClick(
                        (SortRecyclerAdapter) this.adapter,
                        this.position, view);
                break;
            default:
                TimeFormatRecyclerViewAdapter.dispatchItemClick(
                        (TimeFormatRecyclerViewAdapter) this.adapter,
                        this.position, view);
                break;
        }

    }

}
