/*
 * Shows a full-screen terms dialog whose agree and exit buttons close it and report the choice to
 * a host callback. A host creates it with newInstance and registers the callback with
 * setOnButtonClickListener. onCreateView labels the buttons, loads the focus colour and wires them
 * through TermsClickListener and TermsFocusListener, kind 0 for agree and 1 for exit, which call
 * the handlers here.
 */
package com.pellatro.androidtv.dlgfragment;

import android.content.Context;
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
import com.pellatro.androidtv.models.WordModels;
import com.pellatro.androidtv.utils.Utils;

public class TermsDlgFragment extends DialogFragment {
    /**
     * Host callback; it must be set before either button is clicked, since both click handlers
     * call it without a null check.
     */
    public onButtonClickListener buttonClickListener;

    public interface onButtonClickListener {
        void onAgreeClick();

        void onExitClick();
    }

    public TermsDlgFragment() {
        // Required empty public constructor
    }

    public Button agreeButton, exitButton;
    public WordModels wordModels = new WordModels();
    public Context context;
    public String colorHex = "";

    /**
     * Both values go straight into fields. onCreateView uses this model for the button labels, and
     * resets context from the host (a re-created dialog has none) for the focus colour.
     */
    public static TermsDlgFragment newInstance(Context context, WordModels wordModel) {
        TermsDlgFragment fragment = new TermsDlgFragment();
        fragment.wordModels = wordModel;
        fragment.context = context;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_terms, container, false);
        context = requireContext();

        // The app info's list of focus colours is indexed by the stored item colour position, and
        // the colour is turned into a hex string that Color.parseColor and the focus handlers
        // accept.
        colorHex = Utils.rgbaToHex(new SharedPreferenceHelper(context).getSharedPreferenceAppInfo().
                getBgFocusColors().get(GetSharedInfo.getItemColorPosition(context)).getColor());

        agreeButton = view.findViewById(R.id.btn_agree);
        exitButton = view.findViewById(R.id.btn_exit);

        agreeButton.setText(wordModels.getAgree());
        exitButton.setText(wordModels.getExit());

        agreeButton.setOnClickListener(new TermsClickListener(this, 0));
        exitButton.setOnClickListener(new TermsClickListener(this, 1));
        agreeButton.setOnFocusChangeListener(new TermsFocusListener(this, 0));
        exitButton.setOnFocusChangeListener(new TermsFocusListener(this, 1));
        // The agree button gets the focus tint up front and then takes focus, so it is the default
        // action when the dialog opens.
        agreeButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(colorHex)));
        agreeButton.requestFocus();

        return view;
    }

    void handleAgreeClick(View v) {
        // Dismisses before notifying, so the host's callback runs with the dialog already closing.
        dismiss();
        buttonClickListener.onAgreeClick();
    }

    void handleExitClick(View v) {
        dismiss();
        buttonClickListener.onExitClick();
    }

    void handleAgreeFocus(View v, boolean hasFocus) {
        // A focused button takes the stored focus colour and an unfocused one a fixed idle colour;
        // the exit handler below does the same.
        if (hasFocus)
            FragmentHelper.setBackgroundTint(colorHex, v);
        else
            FragmentHelper.setBackgroundTint("#33253C", v);
    }

    void handleExitFocus(View v, boolean hasFocus) {
        if (hasFocus)
            FragmentHelper.setBackgroundTint(colorHex, v);
        else
            FragmentHelper.setBackgroundTint("#33253C", v);
    }

    public void setOnButtonClickListener(onButtonClickListener listener) {
        this.buttonClickListener = listener;
    }
}
