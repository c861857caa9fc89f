/*
 * Routes a click on a RecyclerView item to the handler of the adapter that created it, picked by
 * an integer type code fixed at construction. Each adapter builds one listener per bound item and
 * captures itself, the item's model and the adapter position, so onClick can call back without
 * looking anything up. The type code decides which adapter class this.adapter is cast to and which
 * model class this.data is cast to, so the two must agree with the code passed in.
 */
package com.pellatro.androidtv.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pellatro.androidtv.models.CategoryModel;
import com.pellatro.androidtv.models.EPGChannel;
import com.pellatro.androidtv.models.EpisodeModel;
import com.pellatro.androidtv.models.MovieModel;
import com.pellatro.androidtv.models.SeriesModel;

import java.io.Serializable;

public final class AdapterClickListener implements
        View.OnClickListener {

    /**
     * Type codes: 0 episode, 1 live channel, 2 live group, 3 season, 4 series, 5 VOD group; any
     * other value is treated as a VOD movie.
     */
    public final int type;
    public final Serializable data;
    /**
     * Captured when the item is bound and final, so it is not updated if the item later moves in
     * the list.
     */
    public final int position;
    public final RecyclerView.Adapter adapter;

    public AdapterClickListener(RecyclerView.Adapter paramRVAdapter,
                                Serializable paramData,
                                int paramPosition, int paramType) {
        this.type = paramType;
        this.adapter = paramRVAdapter;
        this.data = paramData;
        this.position = paramPosition;
    }

    /**
     * Live-channel shortcut that always sets type 1; unlike the general constructor, it takes the
     * position before the channel.
     */
    public AdapterClickListener(LiveChannelRecyclerAdapter paramRVAdapter,
                                int paramPosition, EPGChannel paramData) {
        this.type = 1;
        this.adapter = paramRVAdapter;
        this.position = paramPosition;
        this.data = paramData;
    }

    @Override
    public void onClick(View view) {
        // A type that does not match the stored adapter or data raises ClassCastException here at
        // click time, not when the listener is built.
        switch (this.type) {
            case 0:
                EpisodeRecyclerAdapter.onItemClick(
                        (EpisodeRecyclerAdapter) this.adapter,
                        (EpisodeModel) this.data, this.position, view);
                break;
            case 1:
                ((LiveChannelRecyclerAdapter) this.adapter).handleItemClick(
                        this.position,
                        (EPGChannel) this.data, view);
                break;
            case 2:
                ((LiveGroupRecyclerAdapter) this.adapter).onGroupClicked(
                        (CategoryModel) this.data, this.position,
                        view);
                break;
            // Season data is a plain String, passed in through the Serializable parameter.
            case 3:
                ((SeasonRecyclerAdapter) this.adapter).onSeasonClicked(
                        (String) this.data,
                        this.position, view);
                break;
            case 4:
                SeriesRecyclerAdapter.dispatchItemClick(
                        (SeriesRecyclerAdapter) this.adapter, (SeriesModel) this.data,
                        this.position, view);
                break;
            case 5:
                VodGroupRecyclerAdapter.dispatchItemClick(
                        (VodGroupRecyclerAdapter) this.adapter,
                        (CategoryModel) this.data, this.position, view);
                break;
            // The default branch catches every other value, so type 6 or -1 both cast to
            // VodRecyclerAdapter and MovieModel.
            default:
                VodRecyclerAdapter.dispatchItemClick(
                        (VodRecyclerAdapter) this.adapter, (MovieModel) this.data,
                        this.position, view);
                break;
        }

    }


}
