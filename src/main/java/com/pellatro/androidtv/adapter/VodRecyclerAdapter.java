/*
 * Shows movies from live Realm results as poster cards in either the search layout or the standard
 * layout. Binding fills the name, colours the favourite icon, loads the poster, and shows an eye
 * icon when the movie's stored time is positive. Click and focus events go through static dispatch
 * methods that read the row's position at event time and call the ItemClickListener, which must be
 * set before the first event. Focus tints the card with itemBgColor and shows it at full size,
 * while unfocused cards sit at 95%.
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
import com.pellatro.androidtv.models.MovieModel;
import com.pellatro.androidtv.utils.ImageLoaderJava;

import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

public class VodRecyclerAdapter extends RealmRecyclerViewAdapter<MovieModel, VodRecyclerAdapter.VodViewHolder> {

    public final Context context;
    public final LayoutType layoutType;
    /**
     * Read on each focus gain, so setItemBgColor applies from the next focus change without
     * rebinding.
     */
    public String itemBgColor = "";
    public ItemClickListener itemClickListener;



    /**
     * In this adapter, onItemClick fires on click and onFocusPosition on focus gain.
     */
    public interface ItemClickListener {
        void onItemClick(MovieModel movieModel, int position);

        void onUnFavClick(MovieModel movieModel, int position);

        void onFavClick(MovieModel movieModel, int position);

        void onFocusPosition(int position);
    }

    public void setItemBgColor(String itemBgColor) {
        this.itemBgColor = itemBgColor;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public VodRecyclerAdapter(Context context, @Nullable RealmResults<MovieModel> data, LayoutType layoutType, String itemBgColor) {
        // The two true flags let the Realm base adapter refresh on its own when the results change
        // or their objects are edited; null data shows no cards.
        super(data, true, true);
        this.context = context;
        this.layoutType = layoutType;
        this.itemBgColor = itemBgColor;
    }

    @NonNull
    @Override
    public VodRecyclerAdapter.VodViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // layoutType fixes the layout for the adapter's lifetime, so viewType is not consulted.
        if (layoutType == LayoutType.search) {
           return new VodViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod_search, parent, false));
        } else {
           return new VodViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod, parent, false));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull VodViewHolder vodViewHolder, @SuppressLint("RecyclerView") int position) {
        final MovieModel vodsModel = getItem(position);
        vodViewHolder.nameText.setText(vodsModel.getName());


        // Both branches set a filter, so a recycled holder never keeps the previous movie's
        // favourite colour.
        if (vodsModel.isIs_favorite()) {
            vodViewHolder.favIcon.setColorFilter(Color.parseColor("#FFE91E63"));
        } else {
            vodViewHolder.favIcon.setColorFilter(Color.parseColor("#ffffff"));
        }

        ImageLoaderJava.imageLoadUrlWithVodHolder(context, vodViewHolder.poster, vodsModel.getStream_icon(), R.drawable.logo, vodViewHolder.logo);

        long time = vodsModel.getTime();

        // Any time above 0 shows the eye icon; 0 or a negative value hides it with GONE, so it
        // takes no space.
        if (time > 0) {
            vodViewHolder.eyeIcon.setVisibility(View.VISIBLE);
        } else {
            vodViewHolder.eyeIcon.setVisibility(View.GONE);
        }


        // The click reports the row's position at the time of the click.
        vodViewHolder.itemView.setOnClickListener(v -> dispatchItemClick(this, vodsModel, vodViewHolder.getBindingAdapterPosition(), v));

        // Position is read when focus changes, so onFocusPosition gets the row's current index;
        // during a removal it can be RecyclerView.NO_POSITION.
        vodViewHolder.itemView.setOnFocusChangeListener((v, b) -> dispatchFocusChange(this, vodViewHolder, vodViewHolder.getBindingAdapterPosition(), v, b));

    }




    public static void dispatchItemClick(VodRecyclerAdapter adapter, MovieModel vodsModel, int position, View v) {
        // itemClickListener is called without a null check, so it must be set before any card is
        // clicked.
        adapter.itemClickListener.onItemClick(vodsModel, position);
    }

    /**
     * Focused cards are at scale 1.0 and unfocused ones at 0.95, so the focused card appears
     * enlarged; its name text is marked selected only while focused.
     */
    public static void dispatchFocusChange(VodRecyclerAdapter adapter, VodViewHolder vodViewHolder, int position, View v, boolean b) {
        if (b) {
            FragmentHelper.setBackgroundTint(adapter.itemBgColor,vodViewHolder.itemView);
            vodViewHolder.nameText.setSelected(true);
            vodViewHolder.itemView.setScaleX(1.0f);
            vodViewHolder.itemView.setScaleY(1.0f);

            // Call the callback method with the focused position
            adapter.itemClickListener.onFocusPosition(position);

        } else {
            vodViewHolder.itemView.setBackgroundResource(R.drawable.item_group_bg);
            FragmentHelper.setBackgroundTint(("#00ffffff"), vodViewHolder.itemView);
            vodViewHolder.itemView.setScaleX(0.95f);
            vodViewHolder.itemView.setScaleY(0.95f);
            vodViewHolder.nameText.setSelected(false);
        }
    }

    /**
     * Holds the card views, looked up once per inflated layout so binding can reuse them.
     */
    public static class VodViewHolder extends RecyclerView.ViewHolder {
        public final ImageView poster;
        public final ImageView logo;
        public final TextView nameText;
        public final ImageView favIcon;
        public final ImageView eyeIcon;

        public VodViewHolder(@NonNull View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.image_vod);
            logo = itemView.findViewById(R.id.image_logo);
            nameText = itemView.findViewById(R.id.txt_name);
            favIcon = itemView.findViewById(R.id.btn_fav);
            eyeIcon = itemView.findViewById(R.id.image_eye);
            View dividerView = itemView.findViewById(R.id.divider_view);
        }
    }

}
