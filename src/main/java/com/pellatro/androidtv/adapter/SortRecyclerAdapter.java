/*
 * Lists sort options as focusable text rows and keeps one selectedPosition highlighted. Binding
 * tints the selected row and requests focus for it. Moving focus onto a row reports (position,
 * false) to selectionListener, and clicking reports (position, true) after moving the selection
 * and rebinding the old and new rows. A null list shows no rows.
 */
package com.pellatro.androidtv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pellatro.androidtv.FragmentHelper;
import com.pellatro.androidtv.R;

import java.util.List;

import kotlin.jvm.functions.Function2;

public class SortRecyclerAdapter extends RecyclerView.Adapter<SortRecyclerAdapter.SortViewHolder> {

    public final List<String> items;
    public final Function2<Integer, Boolean, kotlin.Unit> selectionListener;

    /**
     * Index of the highlighted row; no range check is made, so a value outside the list highlights
     * nothing.
     */
    public int selectedPosition = 0;

    public String itemBgColor = "";

    public SortRecyclerAdapter(Context context, List<String> items, int selectedPosition, String itemBgColor ,Function2<Integer, Boolean, kotlin.Unit> selectionListener) {
        this.items = items;
        this.selectionListener = selectionListener;
        this.selectedPosition = selectedPosition;
        this.itemBgColor = itemBgColor;
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @NonNull
    @Override
    public SortViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SortViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SortViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The listeners below capture this position, so they report the index the row had when it
        // was last bound.
        holder.nameText.setText(items.get(position));

        // Handle focus for the item
        holder.itemView.setOnFocusChangeListener((v, b) -> dispatchFocusChange(this, position, holder, v, b));

        // Handle click for selecting new item
        holder.itemView.setOnClickListener(v -> dispatchItemClick(this, position, v));

        // Handle the initial selected state
        if (selectedPosition == position) {
            FragmentHelper.setBackgroundTint(itemBgColor, holder.itemView);
            // Every rebind of the selected row, including the one dispatchItemClick triggers,
            // pulls focus back to it, which in turn fires dispatchFocusChange with (position,
            // false).
            holder.itemView.requestFocus();
        } else {
            // Unselected rows get the fixed dark background with a transparent tint.
            holder.itemView.setBackgroundColor(Color.parseColor("#33253C"));
            FragmentHelper.setBackgroundTint(("#00ffffff"), holder.itemView);
        }
    }


    /**
     * Example: with selectedPosition 2, clicking row 0 stores 0, rebinds rows 2 and 0, then calls
     * selectionListener(0, true). Clicking the row that is already selected rebinds it twice and
     * still reports true.
     */
    public static void dispatchItemClick(SortRecyclerAdapter adapter, int position, View v) {
        int previousSelectedPosition = adapter.selectedPosition;
        adapter.selectedPosition = position;

        // Notify item change for previously selected and newly selected
        adapter.notifyItemChanged(previousSelectedPosition);
        adapter.notifyItemChanged(adapter.selectedPosition);

        adapter.selectionListener.invoke(position, true);
    }

    public static void dispatchFocusChange(SortRecyclerAdapter adapter, int position, SortViewHolder holder, View v, boolean b) {
        if (b) {
            // The listener is called before the row is tinted, and gets false so callers can tell
            // a focus move from a click.
            adapter.selectionListener.invoke(position, false);
            FragmentHelper.setBackgroundTint(adapter.itemBgColor, holder.itemView);
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#33253C"));
            FragmentHelper.setBackgroundTint(("#00ffffff"), holder.itemView);
        }
    }

    public class SortViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;

        public SortViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txt_name);
        }
    }
}
