/*
 * Shows a full-screen PIN prompt with a four-cell OtpView. When all four cells are filled, the
 * entry is compared with the PIN given to newInstance and the result is reported to
 * OnPinEventListener. setOnPinEventListener must be called before the user finishes typing.
 */
package com.pellatro.androidtv.dlgfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mukesh.OtpView;
import com.pellatro.androidtv.R;

public class LockDlgFragment extends DialogFragment {

    public OnPinEventListener pinListener;
    public OtpView pinView;
    public String correctPin;

    public LockDlgFragment() {
        // Required empty public constructor
    }

    public static LockDlgFragment newInstance(String correctPin) {
        LockDlgFragment fragment = new LockDlgFragment();
        fragment.correctPin = correctPin;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_lock, container, false);
        // initialization
        pinView = v.findViewById(R.id.et_pass);
        // The completion listener fires once four characters have been entered.
        pinView.setItemCount(4);
        pinView.setOtpCompletionListener(inputText -> {

            // if pin is correct
            if (correctPin.equalsIgnoreCase(inputText)) {
                pinListener.OnPinCorrect();
            } else {
                // A wrong entry clears the cells before the listener is notified, so the user can
                // retry at once.
                pinView.setText("");
                pinListener.OnPinIncorrect();
            }
        });

        pinView.setCursorColor(getResources().getColor(R.color.colorAccent));
        return v;
    }

    public interface OnPinEventListener {
        void OnPinCorrect();

        void OnPinIncorrect();
    }

    public void setOnPinEventListener(OnPinEventListener listener) {
        pinListener = listener;
    }
}
