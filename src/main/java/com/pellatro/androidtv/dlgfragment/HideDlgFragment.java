/*
 * Shows a full-screen dialog with three buttons for hiding live, movie or series categories, with
 * their text taken from the stored word model. A click dismisses the dialog and passes the clicked
 * button's view id to the onButtonsClickListener, so the caller tells the choices apart by
 * comparing ids such as R.id.btn_live. A focus change on any button switches its tint between the
 * focus colour from app info and a fixed dark colour.
 */
package com.pellatro.androidtv.dlgfragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pellatro.androidtv.FragmentHelper;
import com.pellatro.androidtv.R;
import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.AppInfoModel;
import com.pellatro.androidtv.models.WordModels;
import com.pellatro.androidtv.utils.Utils;

public class HideDlgFragment extends DialogFragment implements View.OnClickListener, View.OnFocusChangeListener {

    public Button liveButton, vodButton, seriesButton;
    public onButtonsClickListener listener;

    public WordModels wordModels = new WordModels();

    /**
     * Dismisses before notifying; the listener must have been set with setOnButtonsClickListener,
     * or the call fails after the dialog has closed.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        listener.onButtonClick(v.getId());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    public String focusColor = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_hide, container, false);
        liveButton = parentView.findViewById(R.id.btn_live);
        vodButton = parentView.findViewById(R.id.btn_movie);
        seriesButton = parentView.findViewById(R.id.btn_series);
        SharedPreferenceHelper preferenceHelper = new SharedPreferenceHelper(getContext());
        AppInfoModel infoModel = preferenceHelper.getSharedPreferenceAppInfo();
        int position = GetSharedInfo.getItemColorPosition(getContext());
        // The stored colour position indexes the app info focus-colour list and must lie within
        // it; the hex string is computed here, before the tint below parses it.
        AppInfoModel.ColorModel colorModel = infoModel.getBgFocusColors().get(position);
        this.focusColor = Utils.rgbaToHex(colorModel.getColor());
        wordModels = GetSharedInfo.getWordModel(getContext());
        liveButton.setText(wordModels.getHide_live_category());
        vodButton.setText(wordModels.getHide_vod_category());
        seriesButton.setText(wordModels.getHide_series_category());
        liveButton.setOnClickListener(this);
        vodButton.setOnClickListener(this);
        seriesButton.setOnClickListener(this);
        liveButton.setOnFocusChangeListener(this);
        vodButton.setOnFocusChangeListener(this);
        seriesButton.setOnFocusChangeListener(this);
        // Only the live button gets the focus tint up front; the other two keep their layout
        // background until their focus changes.
        liveButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(focusColor)));
        return parentView;
    }

    @Override
    public void onFocusChange(View v, boolean isFocused) {
        if (isFocused)
            FragmentHelper.setBackgroundTint(focusColor, v);
        else
            FragmentHelper.setBackgroundTint("#33253C", v);
    }

    public interface onButtonsClickListener {
        void onButtonClick(int id);
    }

    public void setOnButtonsClickListener(onButtonsClickListener listener) {
        this.listener = listener;
    }

}
