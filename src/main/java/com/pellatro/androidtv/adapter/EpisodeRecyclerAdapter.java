/*
 * Shows a season's episodes as rows labeled by season and episode number, with an image chosen by
 * the M3U setting. Both the click and the focus of a row call one callback with the episode and
 * its index; a true third argument means a click and false means focus. playMode chooses the row
 * layout, the focus backgrounds and whether a play icon marks the selected row. selectedPosition
 * marks the row that requests focus when it is bound, and setSelectedPosition rebinds the old and
 * new rows so the marker moves.
 */
package com.pellatro.androidtv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pellatro.androidtv.R;
import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.EpisodeModel;
import com.pellatro.androidtv.utils.ImageLoaderJava;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class EpisodeRecyclerAdapter extends RecyclerView.Adapter<EpisodeRecyclerAdapter.EpisodeViewHolder> {
    public final Context context;
    public List<EpisodeModel> episodes;
    public final Function3<EpisodeModel, Integer, Boolean, Unit> itemListener;
    public final boolean playMode;
    /**
     * Zero-based season index; the label shows it plus one.
     */
    public int season;
    public int selectedPosition;

    public class EpisodeViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final ImageView logoView;
        public final TextView nameText;
        public final ImageView playIcon;

        public EpisodeViewHolder(@NonNull View view) {
            super(view);
            this.nameText = view.findViewById(R.id.txt_name);
            this.imageView = view.findViewById(R.id.image_episode);
            this.logoView = view.findViewById(R.id.image_logo);
            this.playIcon = view.findViewById(R.id.image_play);
        }
    }

    public EpisodeRecyclerAdapter(Context context, List<EpisodeModel> list, int selectedPosition, boolean playMode, Function3<EpisodeModel, Integer, Boolean, Unit> itemListener) {
        this.context = context;
        this.episodes = list;
        this.selectedPosition = selectedPosition;
        this.playMode = playMode;
        this.itemListener = itemListener;
    }

    /**
     * Passing true tells the callback this was a click, not a focus change.
     */
    public static void onItemClick(EpisodeRecyclerAdapter episodeRecyclerAdapter, EpisodeModel episodeModel, int i, View view) {
        episodeRecyclerAdapter.itemListener.invoke(episodeModel, i, true);
    }

    public static void onItemFocusChanged(EpisodeRecyclerAdapter episodeRecyclerAdapter, EpisodeModel episodeModel, int i, EpisodeViewHolder episodeViewHolder, View view, boolean hasFocus) {
        if (hasFocus) {
            // Passing false tells the callback the row only gained focus, so a listener can tell
            // browsing from choosing.
            episodeRecyclerAdapter.itemListener.invoke(episodeModel, i, false);
            if (episodeRecyclerAdapter.playMode) {
                episodeViewHolder.itemView.setBackgroundResource(R.drawable.item_episode_selected_bg);
                return;
            } else {
                // Outside play mode the highlight goes on the image and logo views rather than the
                // whole row.
                episodeViewHolder.imageView.setBackgroundResource(R.drawable.item_vod_selected_bg);
                episodeViewHolder.logoView.setBackgroundResource(R.drawable.item_vod_selected_bg);
                return;
            }
        }
        if (episodeRecyclerAdapter.playMode) {
            episodeViewHolder.itemView.setBackgroundResource(R.drawable.item_channel_img_bg);
            return;
        }
        // Blur puts back the unfocused look: a transparent image background, with the logo keeping
        // the channel image frame.
        episodeViewHolder.imageView.setBackgroundResource(R.color.trans_parent);
        episodeViewHolder.logoView.setBackgroundResource(R.drawable.item_channel_img_bg);
    }

    @Override
    public int getItemCount() {
        return this.episodes == null ? 0 : this.episodes.size();
    }

    /**
     * The season is saved with the list because labels are built from it at bind time; the whole
     * list is rebound.
     */
    public void setEpisodes(List<EpisodeModel> list, int season) {
        this.episodes = list;
        this.season = season;
        notifyDataSetChanged();
    }

    /**
     * Both the old and the new index are rebound, so the old row hides its play icon and the new
     * one requests focus. Moving from 2 to 5 rebinds rows 2 and 5; setting the same index rebinds
     * that row twice.
     */
    public void setSelectedPosition(int position) {
        int oldPosition = this.selectedPosition;
        this.selectedPosition = position;
        notifyItemChanged(oldPosition);
        notifyItemChanged(this.selectedPosition);
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public void onBindViewHolder(@NonNull EpisodeViewHolder episodeViewHolder, int i) {
        EpisodeModel episodeModel = this.episodes.get(i);
        // Labels come from position, not episode data: season 0 at index 3 reads "S1 .E4".
        episodeViewHolder.nameText.setText(String.format("S%d .E%d", this.season + 1, i + 1));
        // With the M3U setting on, the episode's stream icon is used; otherwise the image comes
        // from its episode info.
        String movie_image = new SharedPreferenceHelper(this.context).getSharedPreferenceISM3U() ? episodeModel.getStream_icon() : episodeModel.getEpisodeInfoModel().getMovie_image();
        ImageLoaderJava.imageLoadUrlWithVodHolder(this.context, episodeViewHolder.imageView, movie_image, R.drawable.logo, episodeViewHolder.logoView);
        episodeViewHolder.itemView.setOnClickListener(new AdapterClickListener(this, episodeModel, i, 0));
        episodeViewHolder.itemView.setOnFocusChangeListener(new AdapterFocusListener(this, episodeModel, i, episodeViewHolder, 0));
        // Only in play mode is the play icon shown or hidden; in the other layout its visibility
        // is left as is.
        if (this.selectedPosition == i) {
            episodeViewHolder.itemView.requestFocus();
            if (this.playMode) {
                episodeViewHolder.playIcon.setVisibility(View.VISIBLE);
            }
        } else if (this.playMode) {
            episodeViewHolder.playIcon.setVisibility(View.GONE);
        }
    }

    @Override
    @NonNull
    public EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The layout depends only on playMode; the view type argument is not used.
        if (this.playMode) {
            return new EpisodeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_episode_play, viewGroup, false));
        }
        return new EpisodeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_episode, viewGroup, false));
    }
}
