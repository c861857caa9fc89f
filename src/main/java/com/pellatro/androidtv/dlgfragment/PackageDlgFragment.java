/*
 * Presents the stored app info's packages as a vertical list with a Later button, and turns every
 * choice into a call on OnSendPackageModelListener. newInstance sets the title texts. onCreateView
 * reads the app info and focus colour from shared preferences and builds PackageRecyclerAdapter
 * over appInfo.getPackages(). It then wires SelectionDispatcher, PackageClickListener and
 * DialogKeyListener back to onPackageClicked, onLaterClicked and onDialogKey. None of these paths
 * dismisses, so the receiver of the callback decides when the dialog closes.
 */
package com.pellatro.androidtv.dlgfragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellatro.androidtv.FragmentHelper;
import com.pellatro.androidtv.R;
import com.pellatro.androidtv.SelectionDispatcher;
import com.pellatro.androidtv.adapter.PackageRecyclerAdapter;
import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.AppInfoModel;
import com.pellatro.androidtv.utils.Utils;

import kotlin.Unit;

/**
 * Full-screen dialog listing the subscription packages of the stored app info under a title and a
 * subtitle. Picking a package or Later (or BACK) only notifies the listener; the caller dismisses.
 */
public class PackageDlgFragment extends DialogFragment {
    /**
     * Null until setOnSendPackageModelListener is called, and every click path and BACK call it
     * unchecked.
     */
    public OnSendPackageModelListener packageModelListener;
    /**
     * Set by newInstance before the view exists, then copied into the two text views by
     * onCreateView.
     */
    public String title, subtitle;
    /**
     * Empty until onCreateView fills it from the stored colour list, and used only for the Later
     * button's focused tint.
     */
    public String focusColor = "";
    public TextView titleText, subtitleText;
    public Button laterButton;
    public RecyclerView packageList;
    public PackageRecyclerAdapter packageAdapter;
    public AppInfoModel appInfo;

    public interface OnSendPackageModelListener {
        void OnSendPackageModel(AppInfoModel.PackageModel model, int position);

        void onLaterClick();
    }

    public PackageDlgFragment() {
        // Required empty public constructor
    }

    public static PackageDlgFragment newInstance(String title, String subtitle) {
        PackageDlgFragment fragment = new PackageDlgFragment();
        fragment.title = title;
        fragment.subtitle = subtitle;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_package, container, false);
        appInfo = new SharedPreferenceHelper(getContext()).getSharedPreferenceAppInfo();
        // The app info must already be stored, and the stored item colour position must be a valid
        // index into getBgFocusColors, for this lookup to succeed.
        focusColor = Utils.rgbaToHex(appInfo.getBgFocusColors().get(GetSharedInfo.getItemColorPosition(getContext())).getColor());

        titleText = view.findViewById(R.id.txt_title);
        subtitleText = view.findViewById(R.id.txt_subtitle);
        laterButton = view.findViewById(R.id.btn_later);
        packageList = view.findViewById(R.id.recycler_package);

        titleText.setText(title);
        subtitleText.setText(subtitle);

        // Case 4 (the default) of SelectionDispatcher reports a picked package to onPackageClicked.
        packageAdapter = new PackageRecyclerAdapter(getContext(), appInfo.getPackages(), new SelectionDispatcher(4, this));
        // A default LinearLayoutManager lays the packages out as one vertical column.
        packageList.setLayoutManager(new LinearLayoutManager(getContext()));
        packageList.setAdapter(packageAdapter);

        // Kind 0 of PackageClickListener is the Later button; kind 3 of DialogKeyListener is this
        // dialog's key handler.
        laterButton.setOnClickListener(new PackageClickListener(this));
        // Later's tint swap goes through the private onLaterFocusChanged, between focusColor and
        // the fixed unfocused tint.
        laterButton.setOnFocusChangeListener((v, hasFocus) -> onLaterFocusChanged(v, hasFocus));
        getDialog().setOnKeyListener(new DialogKeyListener(this, 3));
        return view;
    }

    /**
     * The confirmed flag is not read, so every report from the adapter counts as a pick. The boxed
     * position is unboxed when it is handed to the listener.
     */
    public Unit onPackageClicked(AppInfoModel.PackageModel model, Integer position, Boolean confirmed) {
        packageModelListener.OnSendPackageModel(model, position);
        return null;
    }

    /**
     * A listener must be set through setOnSendPackageModelListener before any click.
     */
    void onLaterClicked(View view) {
        packageModelListener.onLaterClick();
    }

    private void onLaterFocusChanged(View view, boolean hasFocus) {
        if (hasFocus)
            FragmentHelper.setBackgroundTint(focusColor, view);
        else
            FragmentHelper.setBackgroundTint("#33253C", view);
    }

    /**
     * Back on key down counts as Later.
     */
    boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // BACK delivers the same onLaterClick as the button. Returning true stops the default
        // cancel, so the dialog stays open until the caller closes it.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            packageModelListener.onLaterClick();
            return true;
        }
        return false;
    }

    public void setOnSendPackageModelListener(OnSendPackageModelListener listener) {
        this.packageModelListener = listener;
    }
}
