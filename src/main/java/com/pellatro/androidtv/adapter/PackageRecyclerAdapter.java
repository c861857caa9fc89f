/*
 * Shows package names as focusable rows and reports a click through onPackageSelected with the
 * package, its position and true. Focus changes only switch between two rounded backgrounds and
 * are not reported.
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
import com.pellatro.androidtv.models.AppInfoModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class PackageRecyclerAdapter extends RecyclerView.Adapter<PackageRecyclerAdapter.PackageViewHolder> {
    /**
     * Held by reference; getItemCount treats null as an empty list.
     */
    public final List<AppInfoModel.PackageModel> packages;
    /**
     * Its Boolean argument is true on every call, since clicks are the only caller.
     */
    public final Function3<AppInfoModel.PackageModel, Integer, Boolean, Unit> onPackageSelected;

    public PackageRecyclerAdapter(Context context, List<AppInfoModel.PackageModel> packages, Function3<AppInfoModel.PackageModel, Integer, Boolean, Unit> onPackageSelected) {

        this.packages = packages;
        this.onPackageSelected = onPackageSelected;
    }


    public class PackageViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;

        public PackageViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_name);
        }
    }

    @Override
    public int getItemCount() {
        return packages == null ? 0 : packages.size();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull PackageViewHolder holder, @SuppressLint("RecyclerView") int position) {
        AppInfoModel.PackageModel model = packages.get(position);
        holder.nameView.setText(model.getName());
        // Only the position is captured; onPackageClicked looks the package up again at click
        // time, so the list must still have that index.
        holder.itemView.setOnClickListener(view -> onPackageClicked(position, view));
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> updateFocusBackground(holder, view, hasFocus));

    }

    void onPackageClicked(int position, View view) {
        AppInfoModel.PackageModel packageModel = packages.get(position);
        onPackageSelected.invoke(packageModel, position, true);
    }

    /**
     * Static because it uses only the holder passed in; holder.itemView is the same view whose
     * focus changed.
     */
    static void updateFocusBackground(PackageViewHolder holder, View view, boolean hasFocus) {
        if (hasFocus) {
            holder.itemView.setBackgroundResource(R.drawable.round_pink_stalker_bg);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.round_pink_bg);
        }
    }

    @NonNull
    @Override
    public PackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All rows use the one item_package layout.
        return new PackageViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_package, parent, false));
    }
}
