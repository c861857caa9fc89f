/*
 * Lets the user replace the four-digit parental PIN. onCreateView loads the preferences, words and
 * focus colour and sets up two four-cell OtpViews that pass focus forward as they fill. It also
 * wires OK, Cancel, their focus tint and the dialog keys back to this fragment. onOkClicked checks
 * the typed current PIN against the stored one and saves the new PIN locally. sendPinRequest then
 * builds a payload with Security from the stored MAC address and posts it through GetDataRequest.
 * OnGetResponseResult later decodes the reply and shows the server's message when the status is
 * success.
 */
package com.pellatro.androidtv.dlgfragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mukesh.OtpView;
import com.pellatro.androidtv.FragmentHelper;
import com.pellatro.androidtv.R;
import com.pellatro.androidtv.apps.Constants;
import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.WordModels;
import com.pellatro.androidtv.remote.GetDataRequest;
import com.pellatro.androidtv.utils.Security;
import com.pellatro.androidtv.utils.Utils;

import org.json.JSONObject;

/**
 * Full-screen dialog to change the parental PIN: the current PIN, then the new one. OK checks the
 * current PIN against the stored one, stores the new PIN and sends it to the app's server.
 */
public class ParentControlDlgFragment extends DialogFragment implements GetDataRequest.OnGetResponseListener {
    public OtpView currentPinView, newPinView;
    public Button okButton, cancelButton;
    public TextView titleText;
    /**
     * Created in onCreateView and used again by onOkClicked and sendPinRequest, so those work only
     * after the view has been built.
     */
    public SharedPreferenceHelper preferenceHelper;
    /**
     * Replaced in onCreateView by the stored language's words; the default instance covers the
     * time before that.
     */
    public WordModels wordModels = new WordModels();
    public String focusColor = "";
    public Context appContext;

    public ParentControlDlgFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parent_control, container, false);
        // The server's answer may come after the dialog is gone, so its toast uses the application.
        appContext = getContext().getApplicationContext();
        preferenceHelper = new SharedPreferenceHelper(getContext());
        wordModels = GetSharedInfo.getWordModel(getContext());
        // This lookup needs stored app info and a stored item colour position that is a valid
        // index into getBgFocusColors.
        focusColor = Utils.rgbaToHex(preferenceHelper.getSharedPreferenceAppInfo().getBgFocusColors()
                .get(GetSharedInfo.getItemColorPosition(getContext())).getColor());

        titleText = view.findViewById(R.id.txt_title);
        currentPinView = view.findViewById(R.id.et_current_pin);
        newPinView = view.findViewById(R.id.et_new_pin);
        okButton = view.findViewById(R.id.btn_ok);
        cancelButton = view.findViewById(R.id.btn_cancel);

        titleText.setText(wordModels.getChange_pin());
        okButton.setText(wordModels.getOk());
        cancelButton.setText(wordModels.getCancel());

        // Four cells each. A full current PIN moves on to the new PIN, a full new PIN to OK.
        currentPinView.setItemCount(4);
        newPinView.setItemCount(4);
        // The completion listeners only move focus. Nothing is checked or sent until OK is
        // clicked, so a filled field can still be edited.
        currentPinView.setOtpCompletionListener(inputText -> newPinView.requestFocus());
        newPinView.setOtpCompletionListener(inputText -> okButton.requestFocus());
        currentPinView.setCursorColor(getResources().getColor(R.color.colorAccent));
        newPinView.setCursorColor(getResources().getColor(R.color.colorAccent));

        // Kind 0 is OK and any other kind Cancel, for clicks and focus alike. DialogKeyListener's
        // default kind is this dialog's key handler.
        okButton.setOnClickListener(new ParentControlClickListener(this, 0));
        cancelButton.setOnClickListener(new ParentControlClickListener(this, 1));
        okButton.setOnFocusChangeListener(new ParentControlFocusListener(this));
        cancelButton.setOnFocusChangeListener(new ParentControlFocusListener(this));
        getDialog().setOnKeyListener(new DialogKeyListener(this, 4));

        // Focus starts on the current PIN, the first of the two steps the completion listeners
        // walk through.
        currentPinView.requestFocus();
        return view;
    }

    /**
     * A wrong current PIN is cleared and asked again. An incomplete new PIN is asked again. Otherwise
     * the new PIN is stored here first, then sent, and the dialog closes.
     */
    void onOkClicked(View view) {
        // The cells are read as typed, so a partly filled current PIN simply fails the equality
        // check below.
        String currentPin = currentPinView.getText().toString();
        String newPin = newPinView.getText().toString();
        // For example, with "1234" stored and "1243" typed, the current field is cleared and
        // refocused while the new PIN stays as typed.
        if (!currentPin.equals(preferenceHelper.getSharedPreferenceParentPassword())) {
            Toast.makeText(getContext(), "Pin Incorrect!", Toast.LENGTH_SHORT).show();
            currentPinView.setText("");
            currentPinView.requestFocus();
            return;
        }
        // Only the length is checked, so any four characters the OtpView accepts are stored; "12",
        // for example, just sends focus back to the new PIN field.
        if (newPin.length() != 4) {
            newPinView.requestFocus();
            return;
        }
        // The PIN is stored before the request, so it changes on this device whatever the server
        // answers; OnGetResponseResult never undoes it.
        preferenceHelper.setSharedPreferenceParentPassword(newPin);
        sendPinRequest(newPin);
        // Dismissing right after sending still lets the reply show its toast, because both the
        // request and the toast use appContext.
        dismiss();
    }

    void onCancelClicked(View view) {
        dismiss();
    }

    /**
     * A focused button takes the focus colour and an unfocused one takes #33253C.
     */
    void onButtonFocusChanged(View view, boolean hasFocus) {
        if (hasFocus)
            FragmentHelper.setBackgroundTint(focusColor, view);
        else
            FragmentHelper.setBackgroundTint("#33253C", view);
    }

    /**
     * Back is consumed on key down and closes the dialog without changing the PIN.
     */
    boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return false;
    }

    private void sendPinRequest(String pin) {
        // Security.getPinData builds the payload from the stored MAC address and the new PIN.
        // Security.getJsonData then wraps it for the update_pin endpoint.
        String receiveData = Security.getPinData(preferenceHelper.getSharedPreferenceMacAddress(), pin);
        // request code 3000: pin update
        GetDataRequest request = new GetDataRequest(appContext, 3000);
        request.getResponse(Security.getJsonData(receiveData), Constants.update_pin);
        // Replies arrive at OnGetResponseResult on this fragment, tagged with the request code
        // passed above.
        request.setOnGetResponseListener(this);
    }

    /**
     * A failed request (null) changes nothing; the PIN is already stored on this device.
     */
    @Override
    public void OnGetResponseResult(JSONObject jsonObject, int request_code) {
        if (jsonObject != null) {
            try {
                // The reply's "data" field is decoded with Security and parsed as JSON, and its
                // "status" and "msg" fields are then read.
                String resultdata = jsonObject.getString("data");
                String decodedString = Security.getDecodedString(resultdata);
                JSONObject object = new JSONObject(decodedString);
                // Only a success status shows the message. Other statuses, missing fields and
                // parse errors, which are caught below, pass silently.
                if (object.getString("status").equalsIgnoreCase("success")) {
                    Toast.makeText(appContext, object.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
