/*
 * Lists channel categories with the number of channels in each, counted through RealmController
 * each time a row is bound. Gaining focus reports the category through onGroupSelected with false
 * and swaps the row background. A click reports it with true, so the caller can tell browsing from
 * choosing. Child layout has its own row layout and a tinted focus background; every other layout
 * type shares the default one.
 */
package com.pellatro.androidtv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pellatro.androidtv.FragmentHelper;
import com.pellatro.androidtv.R;
import com.pellatro.androidtv.apps.LayoutType;
import com.pellatro.androidtv.helper.RealmController;
import com.pellatro.androidtv.models.CategoryModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class LiveGroupRecyclerAdapter extends RecyclerView.Adapter<LiveGroupRecyclerAdapter.LiveGroupViewHolder> {
    public List<CategoryModel> categories;
    /**
     * Passed to the channel count query on each bind; a change shows only after rows are rebound.
     */
    public boolean showAll = false;
    /**
     * Called with the category, its position, and true for a click or false for a focus gain.
     */
    public final Function3<CategoryModel, Integer, Boolean, Unit> onGroupSelected;
    public final LayoutType layoutType;
    public String itemBgColor = "";

    /**
     * context is not kept; rows are inflated from the parent's context.
     */
    public LiveGroupRecyclerAdapter(Context context, List<CategoryModel> categories, LayoutType layoutType, boolean showAll, String itemBgColor, Function3<CategoryModel, Integer, Boolean, Unit> onGroupSelected) {
        this.categories = categories;
        this.onGroupSelected = onGroupSelected;
        this.layoutType = layoutType;
        this.showAll = showAll;
        this.itemBgColor = itemBgColor;
    }


    public class LiveGroupViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView countView;

        public LiveGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_name);
            countView = itemView.findViewById(R.id.txt_count);
        }
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    /**
     * Keeps the given list by reference, without copying it, and rebinds every row.
     */
    public void setLiveGroupModels(List<CategoryModel> liveGroupModels, int position) {
        this.categories = liveGroupModels;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull LiveGroupViewHolder holder, @SuppressLint("RecyclerView") int position) {
        CategoryModel model = categories.get(position);
        holder.nameView.setText(model.getName());

        // Runs one Realm query per bound row and uses only its size; 12 results show as "12
        // channels".
        String countLabel = String.format("%d channels", RealmController.with().getLiveChannelsByCategory(model, "", showAll).size());
        holder.countView.setText(countLabel);

        // The position is captured at bind time and passed to the callback as it is.
        holder.itemView.setOnClickListener(view -> onGroupClicked(model, position, view));
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> onGroupFocused(model, position, holder, view, hasFocus));

    }

    void onGroupClicked(CategoryModel category, int position, View view) {
        onGroupSelected.invoke(category, position, true);
    }

    void onGroupFocused(CategoryModel category, int position, LiveGroupViewHolder holder, View view, boolean hasFocus) {
        if (hasFocus) {
            // The callback runs before the background changes, so the caller's view of focus comes
            // first.
            onGroupSelected.invoke(category, position, false);
            holder.itemView.setBackgroundResource(R.drawable.item_group_selected_bg);
            if (layoutType == LayoutType.child) {
                FragmentHelper.setBackgroundTint(itemBgColor, holder.itemView);
            }
        } else {
            if (layoutType == LayoutType.child) {
                holder.itemView.setBackgroundResource(R.color.trans_parent);
                FragmentHelper.setBackgroundTint("#00ffffff", holder.itemView);
            } else {
                holder.itemView.setBackgroundResource(R.drawable.item_group_bg);
            }
        }
    }

    @NonNull
    @Override
    public LiveGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // layoutType is final, so every holder from this adapter uses the same row layout.
        if (layoutType == LayoutType.child) {
            return new LiveGroupViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_live_group_child, parent, false));
        } else {
            return new LiveGroupViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_live_group, parent, false));
        }


    }
}
