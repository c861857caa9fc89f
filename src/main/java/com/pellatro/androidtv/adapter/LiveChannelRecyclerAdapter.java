/*
 * Binds a live Realm result set of channels to TV rows, showing each channel's number, name, logo
 * and current programme title, with a row layout picked by the LayoutType. A change listener on
 * the results is added in the constructor and moved by updateData, and it redraws every row on any
 * Realm change. Clicks and focus changes on each row go through handleItemClick and
 * handleItemFocus. These keep one highlighted position and report to the ItemClickListener. The
 * layout type is read when rows are created and bound, so setType rebinds the whole list.
 */
package com.pellatro.androidtv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pellatro.androidtv.FragmentHelper;
import com.pellatro.androidtv.R;
import com.pellatro.androidtv.apps.LayoutType;
import com.pellatro.androidtv.helper.RealmController;
import com.pellatro.androidtv.models.EPGChannel;
import com.pellatro.androidtv.models.EPGModel;
import com.pellatro.androidtv.utils.ImageLoaderJava;

import io.realm.RealmChangeListener;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

public class LiveChannelRecyclerAdapter extends RealmRecyclerViewAdapter<EPGChannel, LiveChannelRecyclerAdapter.LiveChannelViewHolder> {
    public final Context context;
    public RealmResults<EPGChannel> channels;
    public String epgTextColor;
    public LayoutType layoutType;
    public boolean selectionVisible = false;
    /**
     * -1 means no row is selected; handleItemClick leaves it at -1, so a first selection has to
     * come from setSelectedPosition.
     */
    public int selectedPosition = -1;
    /**
     * Read only when a row gains focus in child layout; setItemBgColor does not rebind, so a new
     * value shows at the next focus change.
     */
    public String itemBgColor = "";
    public ItemClickListener itemClickListener;
    /**
     * Held as one instance so updateData can remove this exact listener from the old results; a
     * fresh lambda would not match it.
     */
    private final RealmChangeListener listener;


    /**
     * Row callbacks; this adapter calls onItemClick and onFocusedPosition, and never calls
     * onFavClick or onUnFavClick itself.
     */
    public interface ItemClickListener {
        void onItemClick(EPGChannel epgChannelModel, int position);

        void onFavClick(EPGChannel epgChannelModel, int position);

        void onUnFavClick(EPGChannel epgChannelModel, int position);

        void onFocusedPosition(EPGChannel epgChannelModel, int pos);
    }

    @SuppressLint("NotifyDataSetChanged")
    public LiveChannelRecyclerAdapter(Context context, @Nullable RealmResults<EPGChannel> channels, LayoutType layoutType, String epgTextColor) {
        // The two true flags turn on the base RealmRecyclerViewAdapter's own auto-update, in
        // addition to the listener added below; rows are read from this class's channels field,
        // not the base class's data.
        super(channels, true, true);
        this.context = context;
        this.channels = channels;
        this.layoutType = layoutType;
        this.epgTextColor = epgTextColor;
        // Any change to the results rebinds every row, so there are no per-item change animations.
        listener = results -> notifyDataSetChanged();
        if (channels != null) {
            channels.addChangeListener(listener);
        }
    }

    public class LiveChannelViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView numView;
        public final ImageView channelImage;
        public final ImageView logoImage;
        public final TextView programView;

        public LiveChannelViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_name);
            numView = itemView.findViewById(R.id.txt_num);
            channelImage = itemView.findViewById(R.id.image_channel);
            logoImage = itemView.findViewById(R.id.image_logo);
            programView = itemView.findViewById(R.id.txt_program);
        }
    }

    @Override
    public int getItemCount() {
        // Null results count as zero rows, so nothing is bound until data arrives.
        return channels == null ? 0 : channels.size();
    }

    public void setEpgTextColor(String epgTextColor) {
        this.epgTextColor = epgTextColor;
        // Full rebind, because each bound row parsed the old colour string in onBindViewHolder.
        notifyDataSetChanged();
    }

    public void setItemBgColor(String itemBgColor) {
        this.itemBgColor = itemBgColor;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectedPosition(int position, boolean selectionVisible) {
        this.selectedPosition = position;
        this.selectionVisible = selectionVisible;
        // Only the new position is rebound; the row that was selected before keeps its yellow text
        // until something else rebinds it.
        notifyItemChanged(position);
    }

    public void setType(LayoutType layoutType) {
        this.layoutType = layoutType;
        notifyDataSetChanged();
    }

    /**
     * Moves the change listener, and the base adapter's, from the old results to the new ones, so
     * only the shown set triggers redraws. Null leaves an empty list.
     */
    public void updateData(RealmResults<EPGChannel> channels) {
        if (listener != null) {
            if (this.channels != null) {
                this.channels.removeChangeListener(listener);
            }

            if (channels != null) {
                channels.addChangeListener(listener);
            }
        }
        this.channels = channels;
        // Passes the new results to the base class too, so both views of the data stay the same.
        super.updateData(channels);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull LiveChannelViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Indexes the same channels field that getItemCount sizes, so every position RecyclerView
        // asks for is in range.
        EPGChannel channelModel = channels.get(position);
        holder.nameView.setText(channelModel.getName());
        // A channel numbered 7 is shown as "7.".
        String channelNu = channelModel.getNum() + ".";
        holder.numView.setText(channelNu);
        // One Realm lookup per bind, keyed by channel id; a null result shows the no_information
        // string.
        EPGModel epgModel = RealmController.with().getEpgModel(channelModel.getId());
        if (epgModel != null) {
            holder.programView.setText(epgModel.getProgramme_title());
        } else {
            holder.programView.setText(context.getResources().getString(R.string.no_information));
        }

        // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on anything else, so a bad epgTextColor fails every bind.
        int color = Color.parseColor(epgTextColor);
        holder.programView.setTextColor(color);

        // The channel icon loads into channelImage, with R.drawable.logo as the fallback;
        // logoImage is passed along with it.
        ImageLoaderJava.imageLoadUrlWithVodHolder(context, holder.channelImage, channelModel.getStream_icon(), R.drawable.logo, holder.logoImage);
        // Listeners are set again on every bind so they capture this row's channel and the
        // position it had at bind time.
        holder.itemView.setOnClickListener(view -> handleItemClick(position, channelModel, view));

        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> handleItemFocus(holder, channelModel, position, view, hasFocus));
        // In list layout the programme text set above is replaced.
        if (layoutType == LayoutType.list) {
            holder.programView.setText("Default");
        }
        // With selectionVisible false the text colours are left alone, so a recycled row keeps
        // whatever colour its previous bind gave it.
        if (selectionVisible) {
            if (selectedPosition == position) {
                holder.numView.setTextColor(context.getResources().getColor(R.color.yellow));
                holder.nameView.setTextColor(context.getResources().getColor(R.color.yellow));
                // Giving focus to the selected row fires handleItemFocus, which reports it through
                // onFocusedPosition.
                holder.itemView.requestFocus();
            } else {
                holder.numView.setTextColor(context.getResources().getColor(R.color.hover_up_text_color));
                holder.nameView.setTextColor(context.getResources().getColor(R.color.hover_up_text_color));
            }
        }

    }

    // Moves the highlight to the clicked row, then reports the click
    void handleItemClick(int position, EPGChannel channelModel, View view) {
        if (selectionVisible) {
            // The old row is rebound first, then the new one, so both get the right colours; e.g.
            // with row 2 selected, a click on row 5 rebinds rows 2 and 5 and row 5 turns yellow.
            if (selectedPosition != -1) {
                notifyItemChanged(selectedPosition);
                selectedPosition = position;
                notifyItemChanged(selectedPosition);
            }
        }
        // setItemClickListener must have been called before the first click; the listener is told
        // even when the selection did not move.
        itemClickListener.onItemClick(channelModel, position);
    }

    /**
     * A focused row gets the selected drawable, tinted in child layout, and is reported to the
     * listener. An unfocused row goes back to a transparent background in child layout, or to
     * item_group_bg in the other layouts.
     */
    void handleItemFocus(LiveChannelViewHolder holder, EPGChannel channelModel, int position, View view, boolean hasFocus) {
        if (hasFocus) {
            if (layoutType == LayoutType.list) {
                // In list layout a focused row has a right margin of 0 and an unfocused one 30,
                // with a top margin of 15 in both cases; the values are pixels.
                setMargins(view, 0, 15, 0, 0);
            }
            holder.itemView.setBackgroundResource(R.drawable.item_group_selected_bg);
            if (layoutType == LayoutType.child) {
                FragmentHelper.setBackgroundTint(itemBgColor, holder.itemView);
            }
            itemClickListener.onFocusedPosition(channelModel, position);
        } else {
            if (layoutType == LayoutType.list) {
                setMargins(view, 0, 15, 30, 0);
            }
            if (layoutType == LayoutType.child) {
                holder.itemView.setBackgroundResource(R.color.trans_parent);
                // A fully transparent tint removes the tint added on focus.
                FragmentHelper.setBackgroundTint("#00ffffff", holder.itemView);
            } else {
                holder.itemView.setBackgroundResource(R.drawable.item_group_bg);
            }
        }
    }

    private void setMargins(View v, int l, int t, int r, int b) {
        // Views whose layout params have no margins are left unchanged; requestLayout makes the
        // new margins take effect.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    @NonNull
    @Override
    public LiveChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row shares the default view type, so RecyclerView may reuse holders inflated
        // before a setType call, and those keep the older layout.
        switch (layoutType) {
            case list:
                return new LiveChannelViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_channel_list, parent, false));
            case grid:
                return new LiveChannelViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_channel_grid, parent, false));
            case search:
                return new LiveChannelViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_channel_search, parent, false));
            case child:
                return new LiveChannelViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_channel_child, parent, false));

            // Any other LayoutType value gets the list row layout.
            default:
                return new LiveChannelViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_channel_list, parent, false));
        }
    }


}
