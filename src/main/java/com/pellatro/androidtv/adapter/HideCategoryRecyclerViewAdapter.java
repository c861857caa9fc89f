/*
 * Shows a checkable list of labels for a hide-category dialog, with a parallel boolean array
 * holding each row's checked state. A click flips that row's state, rebinds it and reports the
 * index and the new state to the callback. allChecked sets every state at once and redraws all
 * rows. Focus shows a tinted selected background and blur clears it.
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

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class HideCategoryRecyclerViewAdapter extends RecyclerView.Adapter<HideCategoryRecyclerViewAdapter.HideCategoryViewHolder> {
    /**
     * Indexed in step with labels; it must be at least as long as labels, since allChecked and
     * binding read it by label index.
     */
    public final boolean[] checkedStates;
    public final Function2<Integer, Boolean, Unit> checkListener;
    /**
     * Tint applied to the focused row's selected background.
     */
    public String highlightColor = "";
    public final String[] labels;

    public class HideCategoryViewHolder extends RecyclerView.ViewHolder {
        public final CheckedTextView checkedText;

        public HideCategoryViewHolder(@NonNull View view) {
            super(view);
            this.checkedText = view.findViewById(R.id.txt_name);
        }
    }

    public HideCategoryRecyclerViewAdapter(Context context, String[] labels, boolean[] checkedStates, String highlightColor, Function2<Integer, Boolean, Unit> checkListener) {
        this.labels = labels;
        this.checkedStates = checkedStates;
        this.highlightColor = highlightColor;
        this.checkListener = checkListener;
    }

    /**
     * Focus uses the selected drawable tinted with highlightColor; blur goes back to the
     * transparent resource with a fully transparent tint.
     */
    public static void onFocusChanged(HideCategoryRecyclerViewAdapter hideCategoryViewAdapter, HideCategoryViewHolder hideCategoryViewHolder, View view, boolean hasFocus) {
        if (hasFocus) {
            hideCategoryViewHolder.itemView.setBackgroundResource(R.drawable.item_group_selected_bg);
            FragmentHelper.setBackgroundTint(hideCategoryViewAdapter.highlightColor, hideCategoryViewHolder.itemView);
            return;
        }
        hideCategoryViewHolder.itemView.setBackgroundResource(R.color.trans_parent);
        FragmentHelper.setBackgroundTint("#00ffffff", hideCategoryViewHolder.itemView);
    }

    /**
     * The state is flipped before the callback, so it gets the new value: a row that was false
     * reports (i, true).
     */
    public static void onItemClick(HideCategoryRecyclerViewAdapter hideCategoryViewAdapter, int i, View view) {
        hideCategoryViewAdapter.toggleChecked(i);
        hideCategoryViewAdapter.checkListener.invoke(i, hideCategoryViewAdapter.checkedStates[i]);
    }

    /**
     * Writes every state in place and rebinds all rows; the callback is not called for these
     * changes.
     */
    public void allChecked(boolean checked) {
        for (int i = 0; i < this.labels.length; i++) {
            this.checkedStates[i] = checked;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.labels.length;
    }

    /**
     * Rebinding just this row makes its check mark match the flipped value.
     */
    public void toggleChecked(int i) {
        this.checkedStates[i] = !this.checkedStates[i];
        notifyItemChanged(i);
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public void onBindViewHolder(@NonNull HideCategoryViewHolder hideCategoryViewHolder, @SuppressLint("RecyclerView") int i) {
        hideCategoryViewHolder.checkedText.setText(this.labels[i]);
        hideCategoryViewHolder.checkedText.setChecked(this.checkedStates[i]);
        // The click listener is made on each bind with this position, so a recycled holder always
        // reports the row it now shows.
        hideCategoryViewHolder.itemView.setOnClickListener(new OptionClickListener(this, i, 0));
        hideCategoryViewHolder.itemView.setOnFocusChangeListener(new FocusChangeDispatcher(this, hideCategoryViewHolder, 1));
    }

    @Override
    @NonNull
    public HideCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new HideCategoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_hide_category, viewGroup, false));
    }
}
