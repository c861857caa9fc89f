/*
 * Shows checkable text options whose states live in the caller's boolean array, which this adapter
 * changes in place. A click on an unchecked row goes through dispatchItemClick to toggleChecked,
 * which inverts that row and every other row; onToggle then receives the row and its new state.
 * Clicks on checked rows do nothing, and focus only changes the row background and tint.
 */
package com.pellatro.androidtv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pellatro.androidtv.FragmentHelper;
import com.pellatro.androidtv.R;

import java.util.List;

import kotlin.jvm.functions.Function2;

public class TimeFormatRecyclerViewAdapter extends RecyclerView.Adapter<TimeFormatRecyclerViewAdapter.TimeFormatViewHolder> {

    /**
     * Shared with the caller and changed directly; it needs at least as many entries as items,
     * since binding indexes it by row position.
     */
    public final boolean[] checkedStates;
    public final List<String> items;
    public final Function2<Integer, Boolean, kotlin.Unit> onToggle;
    public String itemBgColor = "";

    public TimeFormatRecyclerViewAdapter(Context context, List<String> items, boolean[] checkedStates, String itemBgColor ,Function2<Integer, Boolean, kotlin.Unit> onToggle) {
        this.items = items;
        this.checkedStates = checkedStates;
        this.itemBgColor = itemBgColor;
        this.onToggle = onToggle;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public TimeFormatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TimeFormatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hide_category, parent, false));
    }

    /**
     * Every entry is inverted, not just the clicked one: with [true, false], toggling 1 gives
     * [false, true], so with two options exactly one stays checked. Each changed row is rebound.
     */
    public void toggleChecked(int position) {
        // Toggle the state of the selected position
        checkedStates[position] = !checkedStates[position];

        // Notify the adapter about the change in this position
        notifyItemChanged(position);

        // Toggle all other items' states
        for (int i = 0; i < checkedStates.length; i++) {
            if (i != position) {
                checkedStates[i] = !checkedStates[i];
                notifyItemChanged(i); // Notify each item that was changed
            }
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull TimeFormatViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.checkedText.setText(items.get(position));

        // Check state comes only from the array, so a recycled view always shows its current row's
        // state.
        boolean isChecked = checkedStates[position];
        holder.checkedText.setChecked(isChecked);

        holder.itemView.setOnClickListener(view -> dispatchItemClick(this, position, view));

        // The selected drawable plus the itemBgColor tint marks focus; losing focus restores a
        // transparent background and tint.
        holder.itemView.setOnFocusChangeListener((v, b) -> {
            if (b) {
                holder.itemView.setBackgroundResource(R.drawable.item_group_selected_bg);
                FragmentHelper.setBackgroundTint(itemBgColor,holder.itemView);
            } else {
                holder.itemView.setBackgroundResource(R.color.trans_parent);
                FragmentHelper.setBackgroundTint(("#00ffffff"), holder.itemView);
            }
        });

    }


    /**
     * Because only unchecked rows are acted on, the value passed to onToggle is always true and
     * clicking a checked row cannot clear it.
     */
    public static void dispatchItemClick(TimeFormatRecyclerViewAdapter adapter, int position, View view) {
        if (!adapter.checkedStates[position]) {
            adapter.toggleChecked(position);
            adapter.onToggle.invoke(position, adapter.checkedStates[position]);
        }
    }

    public static class TimeFormatViewHolder extends RecyclerView.ViewHolder {
        public final CheckedTextView checkedText;

        public TimeFormatViewHolder(@NonNull View itemView) {
            super(itemView);
            checkedText = itemView.findViewById(R.id.txt_name);

        }
    }
}
