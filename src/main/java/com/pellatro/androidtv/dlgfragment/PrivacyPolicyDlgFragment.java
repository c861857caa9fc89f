/*
 * Displays the privacy policy screen, taking its title from the WordModels passed to newInstance
 * rather than from stored settings. onCreateView inflates the layout, sets that title and installs
 * a key listener that sends dialog keys to onDialogKey. This code sets no policy text of its own.
 */
package com.pellatro.androidtv.dlgfragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pellatro.androidtv.R;
import com.pellatro.androidtv.models.WordModels;

/**
 * Full-screen dialog with the privacy policy text under the privacy policy title. BACK closes it.
 */
public class PrivacyPolicyDlgFragment extends DialogFragment {
    public TextView titleText;
    /**
     * Holds the default words until newInstance replaces them with the caller's. Only the privacy
     * policy title is read from them.
     */
    public WordModels wordModels = new WordModels();

    public PrivacyPolicyDlgFragment() {
        // Required empty public constructor
    }

    /**
     * The context is not kept; the words give the title.
     */
    public static PrivacyPolicyDlgFragment newInstance(Context context, WordModels wordModel) {
        PrivacyPolicyDlgFragment fragment = new PrivacyPolicyDlgFragment();
        fragment.wordModels = wordModel;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        titleText = view.findViewById(R.id.txt_title);
        titleText.setText(wordModels.getPrivacy_policy());
        // The lambda can reach the private onDialogKey. A false return from it leaves every other
        // key to the dialog.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> onDialogKey(dialog, keyCode, event));
        return view;
    }

    /**
     * Back is consumed on key down and closes the dialog. Other keys keep their default handling,
     * so the text still scrolls.
     */
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return false;
    }
}
