/*
 * Shows series from live Realm results as poster cards, using the search layout or the standard
 * layout for the whole adapter according to layoutType. Binding fills the name, colours the
 * favourite icon and loads the poster. Click and focus events go through static dispatch methods
 * that read the row's position at event time and call the ItemClickListener, which must be set
 * before the first event. Focus tints the card with itemBgColor and shows it at full size, while
 * unfocused cards sit at 95%.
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
import com.pellatro.androidtv.models.SeriesModel;
import com.pellatro.androidtv.utils.ImageLoaderJava;

import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

public class SeriesRecyclerAdapter extends RealmRecyclerViewAdapter<SeriesModel, SeriesRecyclerAdapter.SeriesViewHolder> {

    public final Context context;
    public final LayoutType layoutType;
    /**
     * Read on each focus gain, so setItemBgColor applies from the next focus change without a
     * rebind; cards that are already tinted keep their colour until focus moves again.
     */
    public String itemBgColor = "";
    public ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void onItemClick(SeriesModel seriesModel, int position);

        void onUnFavClick(SeriesModel seriesModel, int position);

        void onFavClick(SeriesModel seriesModel, int position);

        void onFocusPosition(int position);
    }

    public void setItemBgColor(String itemBgColor) {
        this.itemBgColor = itemBgColor;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public SeriesRecyclerAdapter(Context context, @Nullable RealmResults<SeriesModel> data, LayoutType layoutType, String itemBgColor) {
        // The two true flags let the Realm base adapter refresh itself when the results change or
        // their objects are edited, so callers need not notify after writes; null data shows no
        // cards.
        super(data, true, true);
        this.context = context;
        this.layoutType = layoutType;
        this.itemBgColor = itemBgColor;
    }

    @NonNull
    @Override
    public SeriesRecyclerAdapter.SeriesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout is fixed for the adapter's lifetime, so viewType is ignored and every holder
        // uses the same item layout.
        if (layoutType == LayoutType.search) {
            return new SeriesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod_search, parent, false));
        } else {
            return new SeriesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod, parent, false));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull SeriesViewHolder seriesViewHolder, int position) {
        final SeriesModel seriesModel = getItem(position);
        seriesViewHolder.nameText.setText(seriesModel.getName());

        // Both branches set a filter, so a recycled holder never keeps the previous series'
        // favourite colour.
        if (seriesModel.isIs_favorite()) {
            seriesViewHolder.favIcon.setColorFilter(Color.parseColor("#FFE91E63"));
        } else {
            seriesViewHolder.favIcon.setColorFilter(Color.parseColor("#ffffff"));
        }

        ImageLoaderJava.imageLoadUrlWithVodHolder(context, seriesViewHolder.poster, seriesModel.getStream_icon(), R.drawable.logo, seriesViewHolder.logo);

        // Position is read when the click happens rather than captured at bind time, so it stays
        // current after inserts or removals; during a removal it can be RecyclerView.NO_POSITION.
        seriesViewHolder.itemView.setOnClickListener(v -> dispatchItemClick(this, seriesModel, seriesViewHolder.getBindingAdapterPosition(), v));

        seriesViewHolder.itemView.setOnFocusChangeListener((v, b) -> dispatchFocusChange(this, seriesViewHolder, seriesViewHolder.getBindingAdapterPosition(), v, b));

    }



    /**
     * itemClickListener is called without a null check, so it must be set before any card is
     * clicked.
     */
    public static void dispatchItemClick(SeriesRecyclerAdapter adapter, SeriesModel seriesModel, int position, View v) {
        adapter.itemClickListener.onItemClick(seriesModel, position);
    }

    public static void dispatchFocusChange(SeriesRecyclerAdapter adapter, SeriesViewHolder seriesViewHolder, int position, View v, boolean b) {
        // Focused cards are at scale 1.0 and unfocused ones at 0.95, so only the focused card
        // appears enlarged.
        if (b) {
            FragmentHelper.setBackgroundTint(adapter.itemBgColor,seriesViewHolder.itemView);
            seriesViewHolder.nameText.setSelected(true);
            seriesViewHolder.itemView.setScaleX(1.0f);
            seriesViewHolder.itemView.setScaleY(1.0f);

            // Call the callback method with the focused position
            adapter.itemClickListener.onFocusPosition(position);

        } else {
            FragmentHelper.setBackgroundTint("#00ffffff", seriesViewHolder.itemView);
            seriesViewHolder.itemView.setBackgroundResource(R.drawable.item_group_bg);
            seriesViewHolder.itemView.setScaleX(0.95f);
            seriesViewHolder.itemView.setScaleY(0.95f);
            seriesViewHolder.nameText.setSelected(false);
        }
    }

    public static class SeriesViewHolder extends RecyclerView.ViewHolder {
        public final ImageView poster;
        public final ImageView logo;
        public final TextView nameText;
        public final ImageView favIcon;

        public SeriesViewHolder(@NonNull View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.image_vod);
            logo = itemView.findViewById(R.id.image_logo);
            nameText = itemView.findViewById(R.id.txt_name);
            favIcon = itemView.findViewById(R.id.btn_fav);
            View dividerView = itemView.findViewById(R.id.divider_view);
        }
    }

}
