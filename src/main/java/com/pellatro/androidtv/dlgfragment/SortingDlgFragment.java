/*
 * Lets the user pick a sort order for movies or for series. newInstance records which one, and
 * onCreateView reads that stored order into selectedPosition. It then builds the labels with
 * GetSharedInfo.getVodSortLists and hands labels, selection and focus colour to
 * SortRecyclerAdapter. Row events come back through FunctionDispatcher to onSortSelected and on to
 * handleSortSelected. Only a confirmed event reaches OnSortPositionListener and closes the dialog.
 */
package com.pellatro.androidtv.dlgfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellatro.androidtv.R;
import com.pellatro.androidtv.activities.FunctionDispatcher;
import com.pellatro.androidtv.adapter.SortRecyclerAdapter;
import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.WordModels;
import com.pellatro.androidtv.utils.Utils;

import java.util.List;

import kotlin.Unit;

/**
 * Full-screen list of the sort orders with the stored one (movies or series) checked. Clicking an
 * order reports its position to the listener and closes the dialog; the caller stores it.
 */
public class SortingDlgFragment extends DialogFragment {
    /**
     * Null until setOnSortPositionListener is called, and a confirmed selection calls it
     * unchecked.
     */
    public OnSortPositionListener sortPositionListener;
    public boolean isMovie;
    /**
     * Index into sortLabels, from 0 to 3 as getVodSortLists builds them. It stays 0 until
     * onCreateView reads the stored order.
     */
    public int selectedPosition = 0;
    public String focusColor = "";
    public WordModels wordModels = new WordModels();
    public SharedPreferenceHelper preferenceHelper;
    public List<String> sortLabels;
    public SortRecyclerAdapter sortAdapter;
    public TextView titleText;
    public RecyclerView sortList;

    public interface OnSortPositionListener {
        void OnSortPosition(int position);
    }

    public SortingDlgFragment() {
        // Required empty public constructor
    }

    /**
     * isMovie picks the stored order shown as checked: the movie order, else the series order.
     */
    public static SortingDlgFragment newInstance(boolean isMovie) {
        SortingDlgFragment fragment = new SortingDlgFragment();
        fragment.isMovie = isMovie;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sorting, container, false);
        preferenceHelper = new SharedPreferenceHelper(getContext());
        wordModels = GetSharedInfo.getWordModel(getContext());
        // This lookup needs stored app info and a valid stored item colour position.
        focusColor = Utils.rgbaToHex(preferenceHelper.getSharedPreferenceAppInfo().getBgFocusColors()
                .get(GetSharedInfo.getItemColorPosition(getContext())).getColor());
        // For example, isMovie true with a stored movie order of 2 checks the third row, name A-Z.
        selectedPosition = isMovie ? preferenceHelper.getSharedPreferenceVodOrder() : preferenceHelper.getSharedPreferenceSeriesOrder();
        sortLabels = GetSharedInfo.getVodSortLists(wordModels);

        titleText = view.findViewById(R.id.txt_title);
        sortList = view.findViewById(R.id.recycler_sort);
        // The title comes from a string resource, not from wordModels, unlike the row labels.
        titleText.setText(R.string.dialog_sort);

        // Index 4 of FunctionDispatcher reports focus (false) and clicks (true) to onSortSelected.
        sortAdapter = new SortRecyclerAdapter(getContext(), sortLabels, selectedPosition, focusColor, new FunctionDispatcher(4, this));
        sortList.setLayoutManager(new LinearLayoutManager(getContext()));
        sortList.setAdapter(sortAdapter);
        return view;
    }

    /**
     * The boxed arguments from FunctionDispatcher are unboxed when they are passed to
     * handleSortSelected.
     */
    public Unit onSortSelected(Integer position, Boolean confirmed) {
        handleSortSelected(position, confirmed);
        return null;
    }

    /**
     * Focus only previews a row; a click reports it and closes. A listener must be set through
     * setOnSortPositionListener before any click.
     */
    private void handleSortSelected(int position, boolean confirmed) {
        if (confirmed) {
            // The listener runs before dismiss, while the dialog is still showing.
            sortPositionListener.OnSortPosition(position);
            dismiss();
        }
    }

    public void setOnSortPositionListener(OnSortPositionListener listener) {
        this.sortPositionListener = listener;
    }
}
