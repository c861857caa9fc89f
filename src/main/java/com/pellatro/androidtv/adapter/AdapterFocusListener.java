/*
 * Forwards focus gains and losses on RecyclerView items to the focus handler of the matching
 * adapter, picked by a type code. Unlike the click listener, it also keeps the item's view holder,
 * so the handler can restyle that row when focus moves. Type 0 is an episode, 1 a live channel,
 * and any other value a live group.
 */
package com.pellatro.androidtv.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pellatro.androidtv.models.CategoryModel;
import com.pellatro.androidtv.models.EPGChannel;
import com.pellatro.androidtv.models.EpisodeModel;

import java.io.Serializable;

public final class AdapterFocusListener implements
        View.OnFocusChangeListener {

    public final int type;
    public final Object data;
    public final int position;
    public final RecyclerView.Adapter adapter;
    /**
     * For the general constructor this holds the view holder. For the live-channel constructor it
     * holds the channel, which means data and extra swap roles between the two.
     */
    public final Object extra;

    public AdapterFocusListener(RecyclerView.Adapter paramRVAdapter, Serializable paramData,
                                int paramPosition, RecyclerView.ViewHolder paramViewHolder,
                                int paramType) {

        this.type = paramType;
        this.adapter = paramRVAdapter;
        this.data = paramData;
        this.position = paramPosition;
        this.extra = paramViewHolder;

    }

    /**
     * Always sets type 1 and stores the holder in data and the channel in extra; the case 1 branch
     * reads them back in that swapped order.
     */
    public AdapterFocusListener(LiveChannelRecyclerAdapter paramRVAdapter,
                                LiveChannelRecyclerAdapter.LiveChannelViewHolder paramViewHolder,
                                EPGChannel paramChannel, int paramPosition) {
        this.type = 1;
        this.adapter = paramRVAdapter;
        this.data = paramViewHolder;
        this.extra = paramChannel;
        this.position = paramPosition;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (this.type) {
            case 0:
                EpisodeRecyclerAdapter.onItemFocusChanged(
                        (EpisodeRecyclerAdapter) this.adapter,
                        (EpisodeModel) this.data,
                        this.position,
                        (EpisodeRecyclerAdapter.EpisodeViewHolder) this.extra, view,
                        hasFocus);
                break;
            case 1:
                ((LiveChannelRecyclerAdapter) this.adapter).handleItemFocus(
                        (LiveChannelRecyclerAdapter.LiveChannelViewHolder) this.data,
                        (EPGChannel) this.extra, this.position, view, hasFocus);
                break;
            // Every type other than 0 and 1 lands here, casting data to CategoryModel and extra to
            // LiveGroupViewHolder.
            default:
                ((LiveGroupRecyclerAdapter) this.adapter).onGroupFocused(
                        (CategoryModel) this.data, this.position,
                        (LiveGroupRecyclerAdapter.LiveGroupViewHolder) this.extra, view,
                        hasFocus);
                break;
        }
    }
}
