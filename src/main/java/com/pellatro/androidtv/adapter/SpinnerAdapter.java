/*
 * Supplies season names to an AdapterView, inflating a new item_season row on every getView call
 * and putting the name in its txt_name text. setNames swaps the list and tells observers to
 * redraw; a null list counts as empty.
 */
package com.pellatro.androidtv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellatro.androidtv.R;

import java.util.List;

public class SpinnerAdapter extends BaseAdapter {

    public final Context context;
    public List<String> names;


    public SpinnerAdapter(Context context, List<String> names) {
        this.context = context;
        this.names = names;
    }

    @Override
    public int getCount() {
        return (names == null) ? 0 : names.size();
    }

    @Override
    public Object getItem(int i) {
        return names.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row index doubles as its id, so ids are not stable across setNames calls.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View view1 = LayoutInflater.from(context).inflate(R.layout.item_season, viewGroup, false);
        ( (TextView) view1.findViewById(R.id.txt_name)).setText(names.get(i));
        return view1;
    }

    public void setNames(List<String> names) {
        this.names = names;
        notifyDataSetChanged();
    }
}
