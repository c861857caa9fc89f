/*
 * Lists season labels and keeps a selected index. A click reports the season and its position
 * through onSeasonSelected, then moves the selection by rebinding the old and new rows. Focus
 * changes only recolour the label, yellow when focused and the hover colour otherwise.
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

import com.pellatro.androidtv.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class SeasonRecyclerAdapter extends RecyclerView.Adapter<SeasonRecyclerAdapter.SeasonViewHolder> {
    public final List<String> seasons;
    public final Context context;
    /**
     * Given by the caller; onSeasonClicked moves it only when it is not -1, so -1 stays -1 after
     * clicks.
     */
    public int selectedPosition;
    public final Function2<String, Integer, Unit> onSeasonSelected;

    /**
     * The onSeasonSelect parameter is stored as onSeasonSelected.
     */
    public SeasonRecyclerAdapter(Context context, List<String> seasons,int selectedPosition, Function2<String, Integer, Unit> onSeasonSelect) {
        this.context = context;
        this.seasons = seasons;
        this.selectedPosition = selectedPosition;
        this.onSeasonSelected = onSeasonSelect;
    }


    public class SeasonViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;

        public SeasonViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_name);
        }
    }

    @Override
    public int getItemCount() {
        return seasons == null ? 0 : seasons.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SeasonViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // selectedPosition is not read here, so a label's colour depends only on its focus state.
        String season = seasons.get(position);
        holder.nameView.setText(season);
        holder.itemView.setOnClickListener(view -> onSeasonClicked(season, position, view));

        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> onSeasonFocused(holder, view, hasFocus));

    }

    void onSeasonClicked(String season, int position, View view) {
        // The callback runs before the selection moves, so selectedPosition still holds the old
        // index while it runs.
        onSeasonSelected.invoke(season, position);
        // e.g. with 0 selected, a click on 3 rebinds rows 0 and 3 and leaves selectedPosition at
        // 3.
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition);
            selectedPosition = position;
            notifyItemChanged(selectedPosition);
        }
    }

    private void onSeasonFocused(SeasonViewHolder holder, View view, boolean hasFocus) {
        if (hasFocus) {
            // Uses the Resources.getColor overload that takes no theme.
            holder.nameView.setTextColor(context.getResources().getColor(R.color.yellow));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.hover_up_text_color));
        }
    }

    @NonNull
    @Override
    public SeasonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SeasonViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_season, parent, false));
    }
}
