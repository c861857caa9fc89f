/*
 * Shows a full-screen retry prompt with one button, and that button carries all the interaction.
 * ClickDispatcher sends a click to onRetryClicked and FocusTargetListener sends focus changes to
 * onRetryFocusChanged. DialogKeyListener sends dialog keys to onDialogKey. The caller builds it
 * with newInstance, registers an OnRetryClickListener and shows it. Nothing here reads stored
 * settings, so it works on a fresh install.
 */
package com.pellatro.androidtv.dlgfragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pellatro.androidtv.FragmentHelper;
import com.pellatro.androidtv.R;
import com.pellatro.androidtv.activities.ClickDispatcher;
import com.pellatro.androidtv.adapter.FocusTargetListener;

/**
 * Full-screen dialog saying the server could not be reached, with a Retry button. Retry dismisses
 * the dialog and then calls the listener.
 */
public class NoConnectionDlgFragment extends DialogFragment {
    /**
     * Null until setOnRetryClickListener is called, and onRetryClicked calls it without a check.
     */
    public OnRetryClickListener retryClickListener;
    public Button retryButton;
    // The dialog can show before any app info is stored, so its focus colour is fixed rather than
    // taken from the app info's colour list.
    public String focusColor = "#FF4081";

    public interface OnRetryClickListener {
        void onRetryClick();
    }

    public NoConnectionDlgFragment() {
        // Required empty public constructor
    }

    /**
     * The context is not kept: the message and the button label are the layout's own strings.
     */
    public static NoConnectionDlgFragment newInstance(Context context) {
        NoConnectionDlgFragment fragment = new NoConnectionDlgFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only if it runs before the dialog is created, which is why it sits
        // in onCreate rather than onCreateView.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_connection, container, false);
        retryButton = view.findViewById(R.id.btn_retry);
        // Index 1 of ClickDispatcher and type 1 of FocusTargetListener route to this dialog.
        retryButton.setOnClickListener(new ClickDispatcher(1, this));
        retryButton.setOnFocusChangeListener(new FocusTargetListener(1, this));
        // Tints the button up front so it looks focused from the start, with the same colour
        // onRetryFocusChanged would apply on a focus gain.
        retryButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(focusColor)));
        retryButton.requestFocus();
        // Kind 2 of DialogKeyListener is this dialog's key handler.
        getDialog().setOnKeyListener(new DialogKeyListener(this, 2));
        return view;
    }

    /**
     * Dismisses first, then notifies. A listener must be set through setOnRetryClickListener
     * before the click.
     */
    public void onRetryClicked(View view) {
        dismiss();
        // The listener runs after dismiss has been requested, so any new dialog or request it
        // starts follows the closing of this one.
        retryClickListener.onRetryClick();
    }

    public void onRetryFocusChanged(View view, boolean hasFocus) {
        // A gain takes focusColor and a loss takes the fixed unfocused tint that the other dialogs
        // in this package also use.
        if (hasFocus)
            FragmentHelper.setBackgroundTint(focusColor, view);
        else
            FragmentHelper.setBackgroundTint("#33253C", view);
    }

    /**
     * Back is consumed on key down and closes the dialog without calling the listener.
     */
    boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return false;
    }

    public void setOnRetryClickListener(OnRetryClickListener listener) {
        this.retryClickListener = listener;
    }
}
