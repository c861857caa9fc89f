/*
 * A dialog fragment that only inflates a fixed layout in a full-screen style.
 */
package com.pellatro.androidtv.dlgfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pellatro.androidtv.R;

/**
 * Full-screen dialog with a fixed help text: what the colour keys and the buttons of the live
 * home screen do. BACK closes it.
 */
public class HelpDlgFragment extends DialogFragment {

    /**
     * The framework recreates fragments through this no-argument constructor, so it must stay
     * public and take nothing.
     */
    public HelpDlgFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built, so it takes effect.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title and the text are in the layout.
        return inflater.inflate(R.layout.fragment_help, container, false);
    }
}
