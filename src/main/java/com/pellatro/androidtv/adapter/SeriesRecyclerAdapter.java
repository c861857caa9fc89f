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

/**
 * Shows series rows from Realm results; the layout type picks between the search row layout and
 * the normal row layout.
 */
public class SeriesRecyclerAdapter extends RealmRecyclerViewAdapter<SeriesModel, SeriesRecyclerAdapter.VodViewHolder> {

    public final Context context;
    public final LayoutType layoutType;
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
        // With both flags on, the list follows changes to the Realm results, including edits to
        // rows already shown, not only inserts and removals.
        super(data, true, true);
        this.context = context;
        this.layoutType = layoutType;
        this.itemBgColor = itemBgColor;
    }

    @NonNull
    @Override
    public SeriesRecyclerAdapter.VodViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only LayoutType.search gets the search row; every other type uses the normal vod row.
        if (layoutType == LayoutType.search) {
            return new VodViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod_search, parent, false));
        } else {
            return new VodViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod, parent, false));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull VodViewHolder vodViewHolder, int position) {
        final SeriesModel vodsModel = getItem(position);
        vodViewHolder.nameText.setText(vodsModel.getName());

        // Both branches set a tint because a recycled holder keeps the filter from its previous
        // row.
        if (vodsModel.isIs_favorite()) {
            vodViewHolder.favIcon.setColorFilter(Color.parseColor("#FFE91E63"));
        } else {
            vodViewHolder.favIcon.setColorFilter(Color.parseColor("#ffffff"));
        }

        ImageLoaderJava.imageLoadUrlWithVodHolder(context, vodViewHolder.poster, vodsModel.getStream_icon(), R.drawable.logo, vodViewHolder.logo);

        vodViewHolder.itemView.setOnClickListener(v -> dispatchItemClick(this, vodsModel, vodViewHolder.getBindingAdapterPosition(), v));

        // A focused row returns to full size, and an unfocused row shrinks to 95%. The focused
        // position goes to the listener, so a listener must be set before rows can take focus.
        vodViewHolder.itemView.setOnFocusChangeListener((v, b) -> dispatchFocusChange(this, vodViewHolder, vodViewHolder.getBindingAdapterPosition(), v, b));

    }



    public static void dispatchItemClick(SeriesRecyclerAdapter adapter, SeriesModel vodsModel, int position, View v) {
        adapter.itemClickListener.onItemClick(vodsModel, position);
    }

    public static void dispatchFocusChange(SeriesRecyclerAdapter adapter, VodViewHolder vodViewHolder, int position, View v, boolean b) {
        if (b) {
            FragmentHelper.setBackgroundTint(adapter.itemBgColor,vodViewHolder.itemView);
            // A TextView scrolls a marquee only while it is selected.
            vodViewHolder.nameText.setSelected(true);
            vodViewHolder.itemView.setScaleX(1.0f);
            vodViewHolder.itemView.setScaleY(1.0f);

            // Call the callback method with the focused position
            adapter.itemClickListener.onFocusPosition(position);

        } else {
            // A fully transparent color clears the highlight before the plain row background
            // is restored.
            FragmentHelper.setBackgroundTint("#00ffffff", vodViewHolder.itemView);
            vodViewHolder.itemView.setBackgroundResource(R.drawable.item_group_bg);
            vodViewHolder.itemView.setScaleX(0.95f);
            vodViewHolder.itemView.setScaleY(0.95f);
            vodViewHolder.nameText.setSelected(false);
        }
    }

    /**
     * Views are looked up once per inflated row and reused on every later bind.
     */
    public static class VodViewHolder extends RecyclerView.ViewHolder {
        public final ImageView poster;
        public final ImageView logo;
        public final TextView nameText;
        public final ImageView favIcon;

        public VodViewHolder(@NonNull View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.image_vod);
            logo = itemView.findViewById(R.id.image_logo);
            nameText = itemView.findViewById(R.id.txt_name);
            favIcon = itemView.findViewById(R.id.btn_fav);
            View dividerView = itemView.findViewById(R.id.divider_view);
        }
    }

}
