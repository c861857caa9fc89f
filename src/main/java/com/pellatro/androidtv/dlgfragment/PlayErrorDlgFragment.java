/*
 * Reports a playback failure with a title and description supplied by the caller, and offers OK
 * and Cancel. newInstance stores the texts and the cancelable flag, and onCreate applies the
 * full-screen style and setCancelable. onCreateView loads the words and focus colour, fills the
 * views and sends clicks through PlayErrorClickListener to onOkClicked or onCancelClicked. Both
 * buttons report to a single OkButtonClickListener. No key listener is set, so BACK follows the
 * dialog's cancelable setting.
 */
package com.pellatro.androidtv.dlgfragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pellatro.androidtv.FragmentHelper;
import com.pellatro.androidtv.R;
import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.WordModels;
import com.pellatro.androidtv.utils.Utils;

/**
 * Full-screen dialog telling that playback failed, with OK and Cancel. OK only notifies the
 * listener; Cancel notifies it and closes the dialog. Whether BACK may close the dialog is the
 * third argument of newInstance.
 */
public class PlayErrorDlgFragment extends DialogFragment {
    /**
     * Null until setOkButtonClickListener is called, and both click handlers call it unchecked.
     */
    public OkButtonClickListener okButtonClickListener;
    public Button okButton, cancelButton;
    public TextView titleText, descriptionText;
    public String title, description;
    /**
     * When false, setCancelable stops BACK and outside touches from closing the dialog, leaving
     * only Cancel or the caller.
     */
    public boolean isCancelable;
    public String focusColor = "";
    public WordModels wordModels = new WordModels();

    public interface OkButtonClickListener {
        void onOkClick();

        void onCancelClick();
    }

    public PlayErrorDlgFragment() {
        // Required empty public constructor
    }

    public static PlayErrorDlgFragment newInstance(String title, String description, boolean isCancelable) {
        PlayErrorDlgFragment fragment = new PlayErrorDlgFragment();
        fragment.title = title;
        fragment.description = description;
        fragment.isCancelable = isCancelable;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
        // Applies the newInstance flag to the dialog this fragment shows.
        setCancelable(isCancelable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_error, container, false);
        wordModels = GetSharedInfo.getWordModel(getContext());
        // This lookup needs stored app info and a valid stored item colour position, as in the
        // other dialogs.
        focusColor = Utils.rgbaToHex(new SharedPreferenceHelper(getContext()).getSharedPreferenceAppInfo()
                .getBgFocusColors().get(GetSharedInfo.getItemColorPosition(getContext())).getColor());

        titleText = view.findViewById(R.id.txt_title);
        descriptionText = view.findViewById(R.id.txt_description);
        okButton = view.findViewById(R.id.btn_ok);
        cancelButton = view.findViewById(R.id.btn_cancel);

        titleText.setText(title);
        descriptionText.setText(description);
        okButton.setText(wordModels.getOk());
        cancelButton.setText(wordModels.getCancel());

        // Kind 0 of PlayErrorClickListener is OK, any other kind Cancel.
        okButton.setOnClickListener(new PlayErrorClickListener(this, 0));
        cancelButton.setOnClickListener(new PlayErrorClickListener(this, 1));
        // Both buttons share one focus handler that switches between focusColor and the fixed
        // unfocused tint.
        okButton.setOnFocusChangeListener((v, hasFocus) -> onButtonFocusChanged(v, hasFocus));
        cancelButton.setOnFocusChangeListener((v, hasFocus) -> onButtonFocusChanged(v, hasFocus));
        // OK starts focused and tinted.
        okButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(focusColor)));
        okButton.requestFocus();
        return view;
    }

    /**
     * OK does not dismiss, so the listener decides what follows. setOkButtonClickListener must
     * have been called before either button is clicked.
     */
    void onOkClicked(View view) {
        okButtonClickListener.onOkClick();
    }

    /**
     * Cancel notifies the listener and then closes the dialog itself.
     */
    void onCancelClicked(View view) {
        // The listener runs while the dialog is still showing, and dismiss follows it.
        okButtonClickListener.onCancelClick();
        dismiss();
    }

    private void onButtonFocusChanged(View view, boolean hasFocus) {
        if (hasFocus)
            FragmentHelper.setBackgroundTint(focusColor, view);
        else
            FragmentHelper.setBackgroundTint("#33253C", view);
    }

    public void setOkButtonClickListener(OkButtonClickListener listener) {
        this.okButtonClickListener = listener;
    }
}
