/*
 * Shows a list of CatchUpEpg entries as rows with a decoded title and a start-to-end time range.
 * Each bind colors the row, and the now-playing entry is yellow and takes focus. Focus changes
 * switch the row between a tinted selected background and a transparent one. The context supplies
 * the user's time format and colors, and the list can be swapped with setEpgList.
 */
package com.pellatro.androidtv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pellatro.androidtv.FragmentHelper;
import com.pellatro.androidtv.R;
import com.pellatro.androidtv.apps.Constants;
import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.models.CatchUpEpg;
import com.pellatro.androidtv.utils.Utils;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class EpgRecyclerAdapter extends RecyclerView.Adapter<EpgRecyclerAdapter.EpgViewHolder> {
    public final Context context;
    public final Function2<CatchUpEpg, Integer, Unit> clickListener;
    public List<CatchUpEpg> epgList;
    /**
     * Tint string applied to the focused row's background; it is passed straight to
     * FragmentHelper.setBackgroundTint.
     */
    public String color = "";

    public class EpgViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView timeText;

        public EpgViewHolder(@NonNull View view) {
            super(view);
            this.timeText = view.findViewById(R.id.txt_time);
            this.nameText = view.findViewById(R.id.txt_name);
        }
    }

    public EpgRecyclerAdapter(Context context, List<CatchUpEpg> list, String color, Function2<CatchUpEpg, Integer, Unit> clickListener) {
        this.context = context;
        this.epgList = list;
        this.color = color;
        this.clickListener = clickListener;
    }

    /**
     * On focus the row gets the selected drawable tinted with the adapter color; on blur it goes
     * back to the transparent resource.
     */
    public static void onFocusChanged(EpgRecyclerAdapter epgRecyclerAdapter, EpgViewHolder epgViewHolder, View view, boolean hasFocus) {
        if (hasFocus) {
            epgViewHolder.itemView.setBackgroundResource(R.drawable.item_group_selected_bg);
            FragmentHelper.setBackgroundTint(epgRecyclerAdapter.color, epgViewHolder.itemView);
            return;
        }
        epgViewHolder.itemView.setBackgroundResource(R.color.trans_parent);
        // The alpha byte 00 in this ARGB string makes the tint fully transparent, so no earlier
        // highlight color stays visible.
        FragmentHelper.setBackgroundTint("#00ffffff", epgViewHolder.itemView);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        if (this.epgList == null) {
            return 0;
        }
        return this.epgList.size();
    }

    /**
     * Swaps the whole list and rebinds every row, since nothing here tracks which entries changed.
     */
    public void setEpgList(List<CatchUpEpg> list) {
        this.epgList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull EpgViewHolder epgViewHolder, int i) {
        CatchUpEpg catchUpEpg = this.epgList.get(i);
        TextView textView = epgViewHolder.nameText;
        textView.setText(Utils.decode64String(catchUpEpg.getTitle()));
        String currentTimeFormat = GetSharedInfo.getCurrentTimeFormat(this.context);
        StringBuilder stringBuilder = new StringBuilder();
        // Start text: the start string is parsed as yyyy-MM-dd HH:mm:ss, Constants.SEVER_OFFSET is
        // added to its milliseconds, and the result is formatted with the user's time format.
        stringBuilder.append(Utils.getDateFromMillisecond(currentTimeFormat, Utils.getDateFromString("yyyy-MM-dd HH:mm:ss", catchUpEpg.getStart()).getTime() + Constants.SEVER_OFFSET));
        stringBuilder.append(" - ");
        // The end time goes through the same parse, offset and format, so both ends of the range
        // shift by the same amount.
        stringBuilder.append(Utils.getDateFromMillisecond(GetSharedInfo.getCurrentTimeFormat(this.context), Utils.getDateFromString("yyyy-MM-dd HH:mm:ss", catchUpEpg.getEnd()).getTime() + Constants.SEVER_OFFSET));
        TextView textView2 = epgViewHolder.timeText;
        textView2.setText(stringBuilder.toString());
        // Both colors are set in each branch because recycled holders keep the color of the row
        // they showed before.
        if (catchUpEpg.getNow_playing() == 1) {
            textView.setTextColor(this.context.getResources().getColor(R.color.yellow));
            textView2.setTextColor(this.context.getResources().getColor(R.color.yellow));
            // Focus moves to the now-playing row as it is bound, so the list can open on the
            // current program.
            epgViewHolder.itemView.requestFocus();
        } else {
            textView.setTextColor(this.context.getResources().getColor(R.color.hover_up_text_color));
            textView2.setTextColor(this.context.getResources().getColor(R.color.hover_up_text_color));
        }
        // The listener is set again on every bind so a recycled holder never keeps a listener
        // built for another row.
        epgViewHolder.itemView.setOnFocusChangeListener(new FocusChangeDispatcher(this, epgViewHolder, 0));
    }

    @Override
    @NonNull
    public EpgViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new EpgViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_epg, viewGroup, false));
    }
}
