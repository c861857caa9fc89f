/*
 * Lists VOD category names and highlights one selectedPosition, which starts at -1. The
 * highlighted row is drawn with the group drawable and the itemBgColor tint and requests focus
 * when bound; focused rows get the same look. A click reports the category and its bound position
 * to onCategoryClick, then moves the highlight only if one is already set. Callers can also move
 * it with setSelectedPosition or replace the list and highlight together with
 * setUpdateCategoryModels.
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
import com.pellatro.androidtv.models.CategoryModel;

import java.util.List;

import kotlin.jvm.functions.Function2;

public class VodGroupRecyclerAdapter extends RecyclerView.Adapter<VodGroupRecyclerAdapter.VodGroupViewHolder> {

    public List<CategoryModel> categoryModels;
    /**
     * At -1 no bound position matches, so no row is drawn highlighted.
     */
    public int selectedPosition = -1;
    public String itemBgColor;
    public final Function2<CategoryModel, Integer, kotlin.Unit> onCategoryClick;

    public VodGroupRecyclerAdapter(Context context, List<CategoryModel> categoryModels, String itemBgColor, Function2<CategoryModel, Integer, kotlin.Unit> onCategoryClick) {
        this.categoryModels = categoryModels;
        this.itemBgColor = itemBgColor;
        this.onCategoryClick = onCategoryClick;
    }

    @Override
    public int getItemCount() {
        return (categoryModels == null) ? 0 : categoryModels.size();
    }

    @NonNull
    @Override
    public VodGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VodGroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod_group, parent, false));
    }

    public void setItemBgColor(String itemBgColor) {
        this.itemBgColor = itemBgColor;
        // Rebinds every row because the colour is read during binding, unlike a selection change,
        // which rebinds only two rows.
        notifyDataSetChanged();
    }

    /**
     * Example: moving from 3 to 5 stores 5 and rebinds rows 3 and 5, so only row 5 draws
     * highlighted.
     */
    public void setSelectedPosition(int selectedPosition) {
        int oldSelectedPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;

        // Notify the adapter of the changes
        notifyItemChanged(oldSelectedPosition); // Notify the old position
        notifyItemChanged(this.selectedPosition); // Notify the new position
    }

    public void setUpdateCategoryModels(List<CategoryModel> categoryModels, int position) {
        this.categoryModels = categoryModels;
        this.selectedPosition = position;
        // A full refresh is used because the list and the highlight may both have changed.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull VodGroupViewHolder holder, @SuppressLint("RecyclerView") int position) {
        CategoryModel categoryModel = categoryModels.get(position);
        holder.nameText.setText(categoryModel.getName());

        // The highlighted row also takes focus when bound, so a selection restored by
        // setUpdateCategoryModels brings focus back to it.
        if (selectedPosition == position) {
            holder.itemView.setBackgroundResource(R.drawable.item_vod_group_bg);
            FragmentHelper.setBackgroundTint(itemBgColor, holder.itemView);
            holder.itemView.requestFocus();
        } else {
            holder.itemView.setBackgroundResource(R.color.trans_parent);
            FragmentHelper.setBackgroundTint(("#00ffffff"), holder.itemView);
        }

        holder.itemView.setOnFocusChangeListener((v, b) -> {
            if (b) {
                holder.itemView.setBackgroundResource(R.drawable.item_vod_group_bg);
                FragmentHelper.setBackgroundTint(itemBgColor, holder.itemView);
            } else {
                holder.itemView.setBackgroundResource(R.color.trans_parent);
                FragmentHelper.setBackgroundTint(("#00ffffff"), holder.itemView);
            }
        });

        // The category and position are captured at bind time, so the click reports the row as it
        // was last bound.
        holder.itemView.setOnClickListener(v -> dispatchItemClick(this, categoryModel, position, v));

    }


    /**
     * The callback runs before the highlight moves, so if it reads the adapter it still sees the
     * old selectedPosition.
     */
    public static void dispatchItemClick(VodGroupRecyclerAdapter adapter, CategoryModel categoryModel, int position, View v) {
        adapter.onCategoryClick.invoke(categoryModel, position);

        // While selectedPosition is -1, clicks leave every row unhighlighted; the first highlight
        // has to come from setSelectedPosition or setUpdateCategoryModels.
        if(adapter.selectedPosition != -1) {
            // Notify the adapter of the changes
            int oldSelectedPosition = adapter.selectedPosition;
            adapter.selectedPosition = position;
            adapter.notifyItemChanged(oldSelectedPosition);
            adapter.notifyItemChanged(adapter.selectedPosition);
        }
    }

    public static class VodGroupViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;

        public VodGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txt_name);
        }
    }
}
