/*
 * Feeds playlist URL entries to an adapter view such as a spinner, showing each entry's name in an
 * item_language row. getItemId returns the position, so an entry's id changes if the list is
 * reordered.
 */
package com.pellatro.androidtv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellatro.androidtv.R;
import com.pellatro.androidtv.models.AppInfoModel;

import java.util.List;

public class PlaylistSpinnerAdapter extends BaseAdapter {
    public final Context context;
    public final List<AppInfoModel.UrlModel> urls;

    public PlaylistSpinnerAdapter(Context context, List<AppInfoModel.UrlModel> urls) {
        this.context = context;
        this.urls = urls;
    }


    @Override
    public int getCount() {
        return urls == null ? 0 : urls.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the UrlModel itself as an Object; callers cast it back.
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no recycled row
        // keeps old text, at the cost of an inflate per call.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_language, parent, false);
        TextView tvLanguage = convertView.findViewById(R.id.txt_name);
        tvLanguage.setText(urls.get(position).getName());
        return convertView;
    }
}
