// Stand-in for io.realm.RealmRecyclerViewAdapter of the Realm Android adapters library (not served,
// and it needs the real Realm). A RecyclerView adapter over RealmResults; with autoUpdate it
// listens to its results while attached to a RecyclerView and redraws after every commit of the
// store. The store reports no finer changes, so updateOnModification makes no difference here.
package io.realm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RealmRecyclerViewAdapter<T extends RealmObject, S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S> {
    private final boolean hasAutoUpdates;
    private final RealmChangeListener<RealmResults<T>> listener;
    @Nullable
    private RealmResults<T> adapterData;

    public RealmRecyclerViewAdapter(@Nullable RealmResults<T> data, boolean autoUpdate, boolean updateOnModification) {
        this.adapterData = data;
        this.hasAutoUpdates = autoUpdate;
        this.listener = hasAutoUpdates ? results -> notifyDataSetChanged() : null;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (hasAutoUpdates && adapterData != null) {
            adapterData.addChangeListener(listener);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (hasAutoUpdates && adapterData != null) {
            adapterData.removeChangeListener(listener);
        }
    }

    @Override
    public int getItemCount() {
        return adapterData == null ? 0 : adapterData.size();
    }

    @Nullable
    public T getItem(int index) {
        return adapterData == null ? null : adapterData.get(index);
    }

    public void updateData(@Nullable RealmResults<T> data) {
        if (hasAutoUpdates) {
            if (adapterData != null) {
                adapterData.removeChangeListener(listener);
            }
            if (data != null) {
                data.addChangeListener(listener);
            }
        }
        this.adapterData = data;
        notifyDataSetChanged();
    }
}
