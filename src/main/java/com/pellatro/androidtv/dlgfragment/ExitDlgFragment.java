/*
 * Shows a full-screen confirmation dialog with a caller-supplied title and description, an OK
 * button and a cancel button. onCreateView looks up the focus colour in the stored app info, binds
 * the views and the click and focus handlers, and then installs a back-key handler on the dialog.
 * Clicks are forwarded to an OkButtonClickListener, which must be set with
 * setOkButtonClickListener before a button is pressed. As focus moves, the buttons switch their
 * tint between the focus colour and a fixed dark colour.
 */
package com.pellatro.androidtv.dlgfragment;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.pellatro.androidtv.models.AppInfoModel;
import com.pellatro.androidtv.utils.Utils;

public class ExitDlgFragment extends DialogFragment {
    public Button okButton ,cancelButton;

    public OkButtonClickListener okButtonClickListener;
    public TextView quitLabel, descriptionLabel;

    public String title, description;
    public String focusColor = "";
    private void initView( View parentView){
        quitLabel = parentView.findViewById(R.id.txt_quit);
        descriptionLabel = parentView.findViewById(R.id.txt_description);
        quitLabel.setText(title);
        descriptionLabel.setText(description);
        okButton = parentView.findViewById(R.id.btn_ok);
        cancelButton = parentView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(view -> onCancelClicked(view));
        okButton.setOnClickListener(view -> onOkClicked(view));
        // OK is tinted with the focus colour up front, before any focus event, while cancel keeps
        // its layout background until its focus changes.
        okButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(focusColor)));
        okButton.setOnFocusChangeListener((view, b) -> onOkFocusChanged(view, b));
        cancelButton.setOnFocusChangeListener((view, b) -> onCancelFocusChanged(view, b));
    }

    /**
     * Cancel reports to the listener and then dismisses; OK only reports, so closing the dialog
     * after OK is left to the listener.
     */
    void onCancelClicked(View view) {
        okButtonClickListener.onCancelClick();
        dismiss();
    }

    void onOkClicked(View view) {
        okButtonClickListener.onOkClick();
    }

    void onOkFocusChanged(View view, boolean isFocused) {
        if (isFocused)
            FragmentHelper.setBackgroundTint(focusColor, view);
        else
            FragmentHelper.setBackgroundTint("#33253C", view);
    }

    void onCancelFocusChanged(View view, boolean isFocused) {
        if (isFocused)
            FragmentHelper.setBackgroundTint(focusColor, view);
        else
            FragmentHelper.setBackgroundTint("#33253C", view);
    }

    /**
     * Title and description are kept only in fields, not in fragment arguments, and initView
     * copies them into the labels.
     */
    public static ExitDlgFragment newInstance(String _title, String _description){
        ExitDlgFragment fragment = new ExitDlgFragment();
        fragment.title = _title;
        fragment.description = _description;
        return  fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    /**
     * A back press on key-down dismisses without calling onCancelClick and returns true, so the
     * dialog's own back handling does not also run; key-up and all other keys return false.
     */
    boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN)
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
        return false;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_exit, container, false);
        SharedPreferenceHelper preferenceHelper = new SharedPreferenceHelper(getContext());
        AppInfoModel infoModel = preferenceHelper.getSharedPreferenceAppInfo();
        int position = GetSharedInfo.getItemColorPosition(getContext());
        // The stored position indexes the app info focus-colour list, so it must lie within that
        // list's size.
        AppInfoModel.ColorModel colorModel = infoModel.getBgFocusColors().get(position);
        this.focusColor = Utils.rgbaToHex(colorModel.getColor());
        // focusColor has to be set before initView, which parses it; the empty default would make
        // Color.parseColor throw.
        initView(parentView);
        getDialog().setOnKeyListener((dialog, keyCode, event) -> onDialogKey(dialog, keyCode, event));
        return parentView;
    }
    public void setOkButtonClickListener(OkButtonClickListener listener){
        okButtonClickListener = listener;
    }
    public interface OkButtonClickListener {
        void onOkClick();
        void onCancelClick();
    }
}
