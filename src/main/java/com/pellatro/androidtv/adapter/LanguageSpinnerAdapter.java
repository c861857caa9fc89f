/*
 * Fills a spinner with the names of a list of language models, inflating a new row for each call
 * of getView. A null list counts as empty, and an item's id is its position.
 */
package com.pellatro.androidtv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellatro.androidtv.R;
import com.pellatro.androidtv.models.LanguageModel;

import java.util.List;

public class LanguageSpinnerAdapter extends BaseAdapter {
    public final Context context;
    public final List<LanguageModel> languages;

    public LanguageSpinnerAdapter(Context context, List<LanguageModel> list) {
        this.context = context;
        this.languages = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero items, so the spinner shows nothing instead of throwing.
        return this.languages == null ? 0 : this.languages.size();
    }

    @Override
    public Object getItem(int i) {
        return this.languages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // No id is stored on the models, so the position serves as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The recycled view passed in is replaced, so each call inflates a new row.
        view = LayoutInflater.from(this.context).inflate(R.layout.item_language, viewGroup, false);
        ((TextView) view.findViewById(R.id.txt_name)).setText(this.languages.get(i).getName());
        return view;
    }
}
