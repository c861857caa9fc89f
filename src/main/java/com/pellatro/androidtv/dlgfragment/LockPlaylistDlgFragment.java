/*
 * Shows a full-screen OFF/ON picker for the playlist lock setting. It opens on the option that
 * matches the saved app info's lock value and follows the adapter's selection callback into
 * selectedIndex. Only OK passes that index to OnLockPositionListener, where 0 means OFF and 1
 * means ON; Cancel just closes the dialog. Each button takes the focus color while focused and a
 * fixed dark tint otherwise.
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

import com.pellatro.androidtv.FragmentHelper;
import com.pellatro.androidtv.R;
import com.pellatro.androidtv.adapter.TimeFormatRecyclerViewAdapter;
import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.AppInfoModel;
import com.pellatro.androidtv.models.WordModels;
import com.pellatro.androidtv.utils.Utils;

import java.util.ArrayList;

import kotlin.Unit;

public class LockPlaylistDlgFragment extends DialogFragment {
    public ArrayList options;
    public boolean[] selectedFlags;
    public int selectedIndex = 0;
    public String focusColorHex = "";
    public OnLockPositionListener lockListener;
    public TimeFormatRecyclerViewAdapter optionAdapter;
    public SharedPreferenceHelper prefHelper;
    public AppInfoModel appInfo;
    /**
     * Starts as an empty model, so the field is never null before onCreateView loads the localized
     * words.
     */
    public WordModels words = new WordModels();
    public Button okButton, cancelButton;
    public TextView headerText;
    public RecyclerView optionList;

    public LockPlaylistDlgFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_time, container, false);

        // initialization
        prefHelper = new SharedPreferenceHelper(getContext());
        appInfo = prefHelper.getSharedPreferenceAppInfo();
        words = GetSharedInfo.getWordModel(getContext());
        // A lock value of 1 selects index 1 (ON); any other value selects index 0 (OFF).
        selectedIndex = (appInfo.getLock() == 1) ? 1 : 0;
        focusColorHex = Utils.rgbaToHex(prefHelper.
                getSharedPreferenceAppInfo().getBgFocusColors().get(GetSharedInfo.getItemColorPosition(getContext())).getColor());

        okButton = v.findViewById(R.id.btn_ok);
        cancelButton = v.findViewById(R.id.btn_cancel);
        headerText = v.findViewById(R.id.txt_header);
        optionList = v.findViewById(R.id.recyclerGroups);

        // set fields
        okButton.setText(words.getOk());
        cancelButton.setText(words.getCancel());
        headerText.setText("Lock Playlist");

        options = new ArrayList();
        options.add("OFF");
        options.add("ON");

        // One flag per option, with only the current one set. For example, lock 1 gives {false,
        // true}.
        selectedFlags = new boolean[options.size()];
        selectedFlags[selectedIndex] = true;

        // The adapter reports each row's selection change to handleOptionSelected.
        optionAdapter = new TimeFormatRecyclerViewAdapter(getContext(), options, selectedFlags, focusColorHex,
                (position, selected) -> handleOptionSelected(position, selected));

        optionList.setLayoutManager(new LinearLayoutManager(getContext()));
        optionList.setAdapter(optionAdapter);

        okButton.setOnClickListener(view -> onOkClicked(view));

        cancelButton.setOnClickListener(view -> onCancelClicked(view));

        okButton.setOnFocusChangeListener((view, b) -> onOkFocusChanged(view, b));

        cancelButton.setOnFocusChangeListener((view, b) -> onCancelFocusChanged(view, b));

        return v;
    }

    void onOkClicked(View view) {
        // The listener must be set before OK is pressed. It receives 0 or 1, the index of the last
        // selected row.
        lockListener.OnLockPosition(selectedIndex);
        dismiss();
    }

    void onCancelClicked(View view) {
        dismiss();
    }

    /**
     * Deselect events are ignored, so selectedIndex keeps the last row that was selected. Returns
     * null as the Kotlin Unit result.
     */
    public Unit handleOptionSelected(Integer opt, Boolean selected) {
        if (selected) {
            selectedIndex = opt;
        }
        return null;
    }

    void onOkFocusChanged(View view, boolean hasFocus) {
        // The focused button shows the user's focus color; unfocused, it falls back to the fixed
        // dark tint.
        if (hasFocus) FragmentHelper.setBackgroundTint(focusColorHex, view);
        else FragmentHelper.setBackgroundTint("#33253C", view);
    }

    void onCancelFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) FragmentHelper.setBackgroundTint(focusColorHex, view);
        else FragmentHelper.setBackgroundTint("#33253C", view);
    }

    public interface OnLockPositionListener {
        void OnLockPosition(int position);
    }

    public void setOnLockPositionListener(OnLockPositionListener listener) {
        lockListener = listener;
    }
}
