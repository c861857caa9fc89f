/*
 * Shows a full-screen dialog for choosing between a 12-hour and a 24-hour clock and stores the
 * chosen index on OK. onCreateView reads the stored format, labels and focus colour, builds a
 * two-row list with the stored row checked, and wires the buttons through TimeFormatClickListener
 * and TimeFormatFocusListener, kind 0 for OK and 1 for Cancel. The field selectedFormat is the
 * state shared by the list callback, which updates it, and the OK handler, which saves it.
 */
package com.pellatro.androidtv.dlgfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellatro.androidtv.R;
import com.pellatro.androidtv.adapter.TimeFormatRecyclerViewAdapter;
import com.pellatro.androidtv.FragmentHelper;
import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.WordModels;
import com.pellatro.androidtv.utils.Utils;

import java.util.ArrayList;

import kotlin.Unit;

public class TimeFormatDlgFragment extends DialogFragment {

    public WordModels wordModels = new WordModels();
    public Button okButton, cancelButton;
    public TextView headerText;
    public RecyclerView recyclerView;
    /**
     * Index of the chosen row: 0 is 12-hour and 1 is 24-hour, matching the order in which
     * onCreateView adds the labels.
     */
    public int selectedFormat = 0;
    public String colorHex = "";
    public SharedPreferenceHelper mPreferenceHelper;
    public TimeFormatRecyclerViewAdapter formatAdapter;
    public ArrayList<String> formatLabels;
    public boolean[] formatSelections;

    public TimeFormatDlgFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_time, container, false);

        mPreferenceHelper = new SharedPreferenceHelper(getContext());
        wordModels = GetSharedInfo.getWordModel(getContext());
        // The stored value indexes formatSelections below, so it must be 0 or 1; any other value
        // throws ArrayIndexOutOfBoundsException.
        selectedFormat = mPreferenceHelper.getSharedPreferenceTimeFormat();
        colorHex = Utils.rgbaToHex(mPreferenceHelper.getSharedPreferenceAppInfo().getBgFocusColors()
                .get(GetSharedInfo.getItemColorPosition(getContext())).getColor());

        okButton = view.findViewById(R.id.btn_ok);
        cancelButton = view.findViewById(R.id.btn_cancel);
        headerText = view.findViewById(R.id.txt_header);
        recyclerView = view.findViewById(R.id.recyclerGroups);

        okButton.setText(wordModels.getOk());
        cancelButton.setText(wordModels.getCancel());
        headerText.setText(wordModels.getTime_format());

        formatLabels = new ArrayList<>();
        formatLabels.add(wordModels.get_12_hour_format());
        formatLabels.add(wordModels.get_24_hour_format());

        formatSelections = new boolean[formatLabels.size()];
        // Exactly one row starts checked; for example, a stored 1 gives {false, true}, so the
        // 24-hour row appears selected.
        formatSelections[selectedFormat] = true;

        formatAdapter = new TimeFormatRecyclerViewAdapter(getContext(), formatLabels, formatSelections, colorHex,
                (position, isChecked) -> onFormatSelected(position, isChecked));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(formatAdapter);

        okButton.setOnClickListener(new TimeFormatClickListener(this, 0));
        cancelButton.setOnClickListener(new TimeFormatClickListener(this, 1));
        okButton.setOnFocusChangeListener(new TimeFormatFocusListener(this, 0));
        cancelButton.setOnFocusChangeListener(new TimeFormatFocusListener(this, 1));

        return view;
    }

    /**
     * Only checks change the choice; an uncheck leaves selectedFormat at the last checked row. For
     * example, with 0 stored, when the user checks row 1, selectedFormat becomes 1 and OK saves 1.
     * It returns null as its Unit result, which the lambda in onCreateView hands back to the
     * adapter.
     */
    public Unit onFormatSelected(Integer position, Boolean isChecked) {
        if (isChecked)
            selectedFormat = position;
        return null;
    }

    void handleOkClick(View v) {
        mPreferenceHelper.setSharedPreferenceTimeFormat(selectedFormat);
        dismiss();
    }

    /**
     * Cancel only dismisses, so the stored format stays as it was even if other rows were checked.
     */
    void handleCancelClick(View v) {
        dismiss();
    }

    /**
     * A focused OK button takes the stored focus colour, and an unfocused one a fixed idle colour.
     */
    void handleOkFocus(View v, boolean hasFocus) {
        if (hasFocus)
            FragmentHelper.setBackgroundTint(colorHex, v);
        else
            FragmentHelper.setBackgroundTint("#33253C", v);
    }

    void handleCancelFocus(View v, boolean hasFocus) {
        if (hasFocus)
            FragmentHelper.setBackgroundTint(colorHex, v);
        else
            FragmentHelper.setBackgroundTint("#33253C", v);
    }
}
