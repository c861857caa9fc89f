/*
 * Shows a full-screen account dialog filled from shared preferences. App info supplies the MAC
 * address, activation state and expiry, the login model supplies username, connection counts and
 * playlist expiry, and a word model supplies the localized labels. Everything is read once in
 * onCreateView after initView has bound the views, so nothing refreshes while the dialog stays
 * open. The newInstance factory only stores a context; the other public fields are filled during
 * view creation.
 */
package com.pellatro.androidtv.dlgfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pellatro.androidtv.R;
import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.AppInfoModel;
import com.pellatro.androidtv.models.LoginModel;
import com.pellatro.androidtv.models.WordModels;
import com.pellatro.androidtv.utils.Utils;

public class AccountDlgFragment extends DialogFragment {

    /**
     * Header labels whose text comes from the word model in onCreateView.
     */
    public TextView macLabel, usernameLabel, expireLabel, stateLabel, accountLabel;
    public TextView macValue, usernameValue, expireValue, stateValue, connectionsValue, maxConnectionsValue, playlistExpireValue;
    public SharedPreferenceHelper helper;
    public AppInfoModel appInfoModel;
    public LoginModel loginModel;

    public WordModels wordModels = new WordModels();

    /**
     * Binds the header labels and value fields; the connection, max-connection and playlist-expiry
     * labels stay local because their text is never changed here.
     */
    private void initView(View parentView) {
        accountLabel = parentView.findViewById(R.id.str_account);
        usernameLabel = parentView.findViewById(R.id.str_username);
        macLabel = parentView.findViewById(R.id.str_mac);
        stateLabel = parentView.findViewById(R.id.str_state);
        expireLabel = parentView.findViewById(R.id.str_expire);
        TextView connectionsLabel = parentView.findViewById(R.id.str_connections);
        TextView maxConnectionsLabel = parentView.findViewById(R.id.str_max_connections);
        TextView playExpireLabel = parentView.findViewById(R.id.str_playlist_expire);
        usernameValue = parentView.findViewById(R.id.txt_username);
        macValue = parentView.findViewById(R.id.txt_mac);
        stateValue = parentView.findViewById(R.id.txt_state);
        expireValue = parentView.findViewById(R.id.txt_expire);
        connectionsValue = parentView.findViewById(R.id.txt_connections);
        maxConnectionsValue = parentView.findViewById(R.id.txt_max_connections);
        playlistExpireValue = parentView.findViewById(R.id.txt_playlist_expire);
    }

    /**
     * The view code below reads context for preferences and labels. onCreateView sets it from the
     * host, so a dialog the system re-creates with the no-argument constructor has it too.
     */
    public static AccountDlgFragment newInstance(Context con){
        AccountDlgFragment fragment = new AccountDlgFragment();
        fragment.context = con;
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen style is applied in onCreate, before the dialog is built, so it takes
        // effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }
    /**
     * Set by newInstance and overwritten in onCreateView with requireContext, which throws if the
     * fragment is not attached.
     */
    public Context context;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View parentView = inflater.inflate(R.layout.fragment_account, container, false);
        context = requireContext();
        initView(parentView);
        helper = new SharedPreferenceHelper(context);
        appInfoModel = helper.getSharedPreferenceAppInfo();
        loginModel = helper.getSharedPreferenceLoginModel();

        // For an M3U login the account-specific values are blanked; when it is not M3U and no
        // login model is stored, these fields keep whatever the layout gave them.
        if (helper.getSharedPreferenceISM3U()) {
            usernameValue.setText("");
            connectionsValue.setText("");
            maxConnectionsValue.setText("");
            playlistExpireValue.setText("");
        } else if (loginModel != null) {
            usernameValue.setText(loginModel.getUsername());
            connectionsValue.setText(loginModel.getActive_cons());
            maxConnectionsValue.setText(loginModel.getMax_connections());
            playlistExpireValue.setText(Utils.getDate(loginModel.getExp_date()));
        }
        macValue.setText(helper.getSharedPreferenceMacAddress());
        // The state text is decided by Utils.getActivateState on the stored expiry; these two
        // strings are fixed English, unlike the labels set below.
        if (Utils.getActivateState(appInfoModel.getExpiredDate()))
            stateValue.setText("Active");
        else
            stateValue.setText("Free Trial");
        // If reading the expiry throws, the field shows the text unlimited instead.
        try {
            expireValue.setText(appInfoModel.getExpiredDate());
        } catch (Exception e) {
            expireValue.setText("unlimited");
        }

        // Replaces the default instance created with the field by the word model read from shared
        // info.
        wordModels = GetSharedInfo.getWordModel(context);
        accountLabel.setText(wordModels.getAccount());
        usernameLabel.setText(wordModels.getUser_name());
        macLabel.setText(wordModels.getMac_address());
        expireLabel.setText(wordModels.getExpire_date());
        stateLabel.setText(wordModels.getApp_status());
        return parentView;
    }
}
