/*
 * Shows the device's stored settings and lets the user change them: external player, theme, EPG
 * text colour, focus background colour, playlist and language, plus dialogs for PIN, account,
 * hidden categories, playlist lock, time format, policy and terms. Each arrow or plus/minus click
 * moves an in-memory index, saves it through SharedPreferenceHelper and refreshes its preview at
 * once. A playlist change or the back key ends the screen with RESULT_OK and a "value" extra that
 * tells the caller what to reload. Buying activation runs setUpBillingClient, getProductDetails,
 * launchPurchaseFlow, onPurchasesUpdated, consume, then activateDevice. The server's answer to
 * activation or lock requests comes back through OnGetResponseResult, matched by request code.
 */
package com.pellatro.androidtv.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;
import com.pellatro.androidtv.FragmentHelper;
import com.pellatro.androidtv.R;
import com.pellatro.androidtv.adapter.LanguageSpinnerAdapter;
import com.pellatro.androidtv.adapter.PlaylistSpinnerAdapter;
import com.pellatro.androidtv.apps.Constants;
import com.pellatro.androidtv.apps.PellaTroApp;
import com.pellatro.androidtv.apps.SideMenu;
import com.pellatro.androidtv.dlgfragment.AccountDlgFragment;
import com.pellatro.androidtv.dlgfragment.ExitDlgFragment;
import com.pellatro.androidtv.dlgfragment.HideCategoryDlgFragment;
import com.pellatro.androidtv.dlgfragment.HideDlgFragment;
import com.pellatro.androidtv.dlgfragment.LockPlaylistDlgFragment;
import com.pellatro.androidtv.dlgfragment.PackageDlgFragment;
import com.pellatro.androidtv.dlgfragment.ParentControlDlgFragment;
import com.pellatro.androidtv.dlgfragment.PrivacyPolicyDlgFragment;
import com.pellatro.androidtv.dlgfragment.TermsDlgFragment;
import com.pellatro.androidtv.dlgfragment.TimeFormatDlgFragment;
import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.helper.RealmController;
import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.AppInfoModel;
import com.pellatro.androidtv.models.LanguageModel;
import com.pellatro.androidtv.models.WordModels;
import com.pellatro.androidtv.remote.GetDataRequest;
import com.pellatro.androidtv.utils.Security;
import com.pellatro.androidtv.utils.Utils;
import com.pellatro.androidtv.view.CustomSpinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own target for three callbacks: button clicks are routed by view id in
 * onClick, billing results arrive in onPurchasesUpdated, and server replies from GetDataRequest
 * arrive in OnGetResponseResult.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener, PurchasesUpdatedListener, GetDataRequest.OnGetResponseListener {

    public Button btnClear, btnLock;
    public TextView playerText, macText, timeText, appThemeText, epgColorText, bgColorText;
    public ImageView epgColorImage, themeImage, bgColorImage;

    public SharedPreferenceHelper preferenceHelper;
    public WordModels words = new WordModels();
    /**
     * Each position is an index into a list: playerModels, the theme background lists (0 to 4),
     * appInfo's EPG and focus colour lists, playlistItems and languageModels. bufferSize holds the
     * chosen player's SideMenu value, not its position.
     */
    public int bufferSize = 0, playerPosition = 0, epgColorPosition = 0, itemColorPosition = 0, themePosition = 0, playlistPosition, languagePosition;
    public AppInfoModel appInfo;
    public List<SideMenu> playerModels = new ArrayList<>();
    public LockPlaylistDlgFragment lockPlaylistDlg;
    /**
     * Created with the activity on the main thread, so the clock runnable's label updates run on
     * the UI thread.
     */
    public final Handler handler = new Handler();
    public TermsDlgFragment termsDlg;
    public HideDlgFragment hideDlg;
    public HideCategoryDlgFragment hideCategoryDlg;
    public PackageDlgFragment packageDlg;
    public Button btnAccount, btnHide, btnPrivacy, btnTerms, btnTime, btnPay, btnPin;
    public ImageButton btnRightImage, btnRightArrow, btnLeftArrow, btnRightBgArrow, btnLeftBgArrow, minusButton, plusButton, leftButton;
    public TextView macLabel, playerLabel, moreLabel, settingsLabel;
    public ConstraintLayout macLayout;
    public CustomSpinner languageSpinner, playlistSpinner;
    public List<AppInfoModel.UrlModel> playlistItems;
    public List<LanguageModel> languageModels;
    public TextView playlistText, languageText, versionText;
    /**
     * Id of the package model picked in the package dialog, kept until the purchase is consumed
     * and then sent with the activation request.
     */
    public String activationId;
    public BillingClient billingClient;
    /**
     * Replaced by the product chosen in the package dialog before any billing query is made.
     */
    public String productId = "androidactivation";
    public ExitDlgFragment exitDlg;

    /**
     * Set only by the hide category dialog's callback and reported to the caller when back is
     * pressed.
     */
    public boolean categoryChanged = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Layout must be set before findViewById in initView can find anything.
        Utils.FullScreen(this);

        preferenceHelper = new SharedPreferenceHelper(this);
        // appInfo is read everywhere below (colours, playlists, languages, trial state), so it
        // must be non-null here.
        appInfo = preferenceHelper.getSharedPreferenceAppInfo();

        // initView must come first because setWordToText writes into the views it looks up.
        initView();
        setWordToText();

        bufferSize = preferenceHelper.getSharedPreferenceBufferSize();
        // Needs words loaded by setWordToText, since the player names come from the word model.
        playerModels = getPlayerModels();
        // Searches playerModels for bufferSize, so both must be set before this call.
        playerPosition = getPlayerPosition();
        // playerModels always holds the default entry, so the fallback index 0 is always valid.
        playerText.setText(playerModels.get(playerPosition).getName());

        macText.setText(preferenceHelper.getSharedPreferenceMacAddress());

        themePosition = preferenceHelper.getSharedPreferenceThemePosition();
        // themePosition indexes the highlight background list, so a stored value outside 0 to 4
        // would throw here.
        themeImage.setImageResource(GetSharedInfo.getHighlightBackground().get(themePosition));

        epgColorPosition = GetSharedInfo.getEpgColorPosition(this);
        itemColorPosition = GetSharedInfo.getItemColorPosition(this);

        // Stored colours are RGBA strings; Utils.rgbaToHex turns them into a form Color.parseColor
        // accepts, and parseColor throws IllegalArgumentException on anything it can't parse.
        epgColorImage.setColorFilter(Color.parseColor(Utils.rgbaToHex(appInfo.getEpgColors().get(epgColorPosition).getColor())));
        bgColorImage.setColorFilter(Color.parseColor(Utils.rgbaToHex(appInfo.getBgFocusColors().get(itemColorPosition).getColor())));

        // Besides the drawables, this also writes the matching style id under "theme" in the
        // default preferences.
        setChangeItemBackground(themePosition);
        showCurrentTime();
        playlistItems = appInfo.getResult();
        languageModels = appInfo.getLanguageModels();
        playlistPosition = GetSharedInfo.getPlaylistPosition(this);
        languagePosition = GetSharedInfo.getLanguagePosition(this);

        PlaylistSpinnerAdapter playlistSpinnerAdapter = new PlaylistSpinnerAdapter(this, playlistItems);
        playlistSpinner.setAdapter(playlistSpinnerAdapter);
        // The selection is set before the listener is attached. If the spinner still reports this
        // first selection later, the guard in the listener drops it because the position hasn't
        // changed.
        playlistSpinner.setSelection(playlistPosition);

        LanguageSpinnerAdapter languageSpinnerAdapter = new LanguageSpinnerAdapter(this, languageModels);
        languageSpinner.setAdapter(languageSpinnerAdapter);
        languageSpinner.setSelection(languagePosition);

        playlistSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skips repeat reports of the current position, so only a real change saves and
                // closes the screen.
                if (playlistPosition != position) {
                    playlistPosition = position;
                    preferenceHelper.setSharedPreferencePlaylistPosition(position);
                    Intent intent = new Intent();
                    // "playlistChanged" tells the caller to reload for the new playlist; the
                    // screen closes at once instead of updating itself.
                    intent.putExtra("value", "playlistChanged");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (languagePosition != position) {
                    languagePosition = position;
                    // The language code is saved rather than the position. setWordToText then
                    // reloads the word model, which follows the saved code, so the labels switch
                    // language at once.
                    preferenceHelper.setSharedPreferenceLanguageCode(languageModels.get(position).getCode());
                    setWordToText();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Gives D-pad navigation a starting point on the MAC row.
        macLayout.requestFocus();
    }

    private void initView() {
        macLayout = findViewById(R.id.ly_mac);
        settingsLabel = findViewById(R.id.str_settings);
        moreLabel = findViewById(R.id.str_more);
        playerLabel = findViewById(R.id.str_player);
        macLabel = findViewById(R.id.str_mac);
        macText = findViewById(R.id.txt_mac);
        timeText = findViewById(R.id.txt_time);
        playerText = findViewById(R.id.txt_player);
        appThemeText = findViewById(R.id.txt_app_theme);
        epgColorText = findViewById(R.id.txt_epg_color);
        bgColorText = findViewById(R.id.txt_bg_color);
        languageText = findViewById(R.id.txt_language);
        playlistText = findViewById(R.id.txt_playlist);
        versionText = findViewById(R.id.txt_version);

        languageSpinner = findViewById(R.id.language_spinner);
        playlistSpinner = findViewById(R.id.playlist_spinner);
        btnLock = findViewById(R.id.btn_lock);
        leftButton = findViewById(R.id.btn_left);
        btnRightImage = findViewById(R.id.btn_right);
        btnLeftArrow = findViewById(R.id.btn_left_arrow);
        btnRightArrow = findViewById(R.id.btn_right_arrow);
        btnLeftBgArrow = findViewById(R.id.btn_left_bg_arrow);
        btnRightBgArrow = findViewById(R.id.btn_right_bg_arrow);
        minusButton = findViewById(R.id.btn_minus);
        btnPay = findViewById(R.id.btn_pay);
        plusButton = findViewById(R.id.btn_plus);
        btnHide = findViewById(R.id.btn_hide);
        btnAccount = findViewById(R.id.btn_account);
        btnPrivacy = findViewById(R.id.btn_privacy);
        btnTerms = findViewById(R.id.btn_terms);
        btnPin = findViewById(R.id.btn_pin);
        btnTime = findViewById(R.id.btn_time);
        btnClear = findViewById(R.id.btn_clear);
        epgColorImage = findViewById(R.id.image_view);
        themeImage = findViewById(R.id.image_theme);
        bgColorImage = findViewById(R.id.image_bg_view);

        btnLock.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        btnRightImage.setOnClickListener(this);
        btnLeftArrow.setOnClickListener(this);
        btnRightArrow.setOnClickListener(this);
        btnRightBgArrow.setOnClickListener(this);
        btnLeftBgArrow.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        btnHide.setOnClickListener(this);
        btnAccount.setOnClickListener(this);
        btnPrivacy.setOnClickListener(this);
        btnTerms.setOnClickListener(this);
        btnPin.setOnClickListener(this);
        btnTime.setOnClickListener(this);

        // loadVersion fills the static version_name, so it has to run before that field is read.
        PellaTroApp.instance.loadVersion();
        versionText.setText("Version " + PellaTroApp.version_name);
        // The pay button is hidden when is_trial is 2 (the value set after a successful
        // activation), when the device check in Utils matches, or when Utils.getActivateState
        // returns true for the stored expiry date.
        if (appInfo.getIs_trial() == 2 || Utils.IsAmazonDevice() || Utils.getActivateState(appInfo.getExpiredDate())) {
            btnPay.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Key events come as down and up pairs; acting only on ACTION_DOWN makes a back press set
        // the result once.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Intent intent = new Intent();
                // An empty string tells the caller nothing needs reloading; "categoryChanged" asks
                // it to refresh categories after a hide category dialog reported a change.
                intent.putExtra("value", categoryChanged ? "categoryChanged" : "");
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void setWordToText() {
        // The field is replaced so dialogs opened later (package, privacy, terms) get texts in the
        // current language.
        words = GetSharedInfo.getWordModel(this);
        settingsLabel.setText(words.getSettings());
        macLabel.setText(words.getMac_address());
        playerLabel.setText(words.getExternal_player());
        moreLabel.setText(words.getMore_links());
        appThemeText.setText(words.getChange_theme());
        btnAccount.setText(words.getAccount());
        btnPrivacy.setText(words.getPrivacy_policy());
        btnTerms.setText(words.getTerms_conditions());
        btnTime.setText(words.getTime_format());
        btnHide.setText(words.getHide_category());
        playlistText.setText(words.getChange_playlist());
        languageText.setText(words.getChange_language());
        epgColorText.setText(words.getEpg_text_color());
        bgColorText.setText(words.getBg_focus_color());
        btnClear.setText(words.getClear_cache());
        btnPay.setText(words.getPay_with_google_pay());
        btnPin.setText(words.getChange_pin());
        btnLock.setText(words.getLock_playlist());
    }

    /**
     * Every show method uses the same toggle: if a fragment with this tag is already attached,
     * FragmentHelper removes it; otherwise a new dialog is shown under the tag. A second trigger
     * while the dialog is up therefore closes it rather than stacking another.
     */
    private void showParentDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_parent");
        if (prev != null) {
            FragmentHelper.removeExistingFragment(ft, prev, null);
        } else {
            ParentControlDlgFragment dialogFragment = new ParentControlDlgFragment();
            dialogFragment.show(fm, "fragment_parent");
        }
    }

    private void showAccountDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_account");
        if (prev != null) {
            FragmentHelper.removeExistingFragment(ft, prev, null);
        } else {
            // The dialog gets this activity as its context.
            AccountDlgFragment dialogFragment = AccountDlgFragment.newInstance(this);
            dialogFragment.show(fm, "fragment_account");
        }
    }

    private void showClearCacheDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_clear");
        if (prev != null) {
            FragmentHelper.removeExistingFragment(ft, prev, null);
        } else {
            // Kept in a field so the OK listener can dismiss the same instance before clearing
            // data.
            exitDlg = ExitDlgFragment.newInstance("Do you want to clear the data?", "");
            exitDlg.setOkButtonClickListener(new ExitDlgFragment.OkButtonClickListener() {
                @Override
                public void onOkClick() {
                    exitDlg.dismiss();
                    // Runs only after the user confirms; Cancel leaves everything as it is.
                    clearCache();
                }

                @Override
                public void onCancelClick() {

                }
            });
            exitDlg.show(fm, "fragment_clear");
        }
    }

    /**
     * Clears the application data through PellaTroApp, then resets stored settings: player value 0
     * (the default player), no hidden categories, empty favourites and resume lists, VOD and
     * series order 1, and theme 0.
     */
    private void clearCache() {
        PellaTroApp.instance.clearApplicationData();

        preferenceHelper.setSharedPreferenceBufferSize(0);
        preferenceHelper.setSharedPreferenceInvisibleLiveCategories(new ArrayList<>());
        preferenceHelper.setSharedPreferenceInvisibleVodCategories(new ArrayList<>());
        preferenceHelper.setSharedPreferenceInvisibleSeriesCategories(new ArrayList<>());

        // Favourites and resume data live both in Realm and in shared preferences, so each pair of
        // calls empties both copies.
        RealmController.with().setFavChannelsEmpty();
        preferenceHelper.setSharedPreferenceLiveFavChannels(new ArrayList<>());

        RealmController.with().setFavMovieEmpty();
        preferenceHelper.setSharedPreferenceVodFavNames(new ArrayList<>());

        RealmController.with().setFavSeriesEmpty();
        preferenceHelper.setSharedPreferenceSeriesFavNames(new ArrayList<>());

        preferenceHelper.setSharedPreferenceVodOrder(1);
        preferenceHelper.setSharedPreferenceSeriesOrder(1);
        preferenceHelper.setSharedPreferenceThemePos(0);

        RealmController.with().setEmptyResumeModel();
        preferenceHelper.setSharedPreferenceResumeModel(new ArrayList<>());
    }

    /**
     * vodOrSeries is the category type chosen in the hide dialog and is passed through unchanged
     * to the category dialog.
     */
    void showHideCategoryDlgFragment(int vodOrSeries) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_hide_category");
        if (prev != null) {
            FragmentHelper.removeExistingFragment(ft, prev, null);
        } else {
            hideCategoryDlg = HideCategoryDlgFragment.newInstance(this, vodOrSeries);
            hideCategoryDlg.setOnCategoryChangedListener(() -> {
                // The flag is only ever set to true, so once any change is reported it is sent to
                // the caller on back.
                categoryChanged = true;
            });
            hideCategoryDlg.show(fm, "fragment_hide_category");
        }
    }

    private void showHideDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_hide");
        if (prev != null) {
            FragmentHelper.removeExistingFragment(ft, prev, null);
        } else {
            hideDlg = new HideDlgFragment();
            // the chosen category type is passed on to the hide category dialog
            hideDlg.setOnButtonsClickListener(categoryType -> showHideCategoryDlgFragment(categoryType));
            hideDlg.show(fm, "fragment_hide");
        }
    }

    private void showLockDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_lock_playlist");
        if (prev != null) {
            FragmentHelper.removeExistingFragment(ft, prev, null);
        } else {
            lockPlaylistDlg = new LockPlaylistDlgFragment();
            // The lock value chosen in the dialog is sent straight to the server; the stored lock
            // state changes only when the server reports success.
            lockPlaylistDlg.setOnLockPositionListener(lock -> sendLockRequest(lock));
            lockPlaylistDlg.show(fm, "fragment_lock_playlist");
        }
    }

    private void showPackageModelDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_package");
        if (prev != null) {
            FragmentHelper.removeExistingFragment(ft, prev, null);
        } else {
            // The dialog's title and subtitle come from the current word model.
            packageDlg = PackageDlgFragment.newInstance(words.getSubscription(), words.getSelect_sub_type());
            packageDlg.setOnSendPackageModelListener(new PackageDlgFragment.OnSendPackageModelListener() {
                @Override
                public void OnSendPackageModel(AppInfoModel.PackageModel model, int position) {
                    // The duration is a string from the package model. A null or non-numeric value
                    // makes parseInt throw; the exception is swallowed and duration stays 0.
                    String durationString = model.getDuration();

                    int duration = 0;
                    try {
                        duration = Integer.parseInt(durationString);
                    } catch (Exception ignored) {}

                    // duration in months selects the in-app product
                    switch (duration) {
                        case 3:
                            productId = "exoapp_iap_three_months";
                            break;
                        case 12:
                            productId = "exoapp_iap_one_year";
                            break;
                        case 24:
                            productId = "exoapp_iap_two_years";
                            break;
                        default:
                            // Any other duration, including 0 from a failed parse, buys the
                            // lifetime product; for example "6" maps here, while "12" maps to the
                            // one-year product.
                            productId = "exoapp_iap_lifetime";
                            break;
                    }
                    packageDlg.dismiss();

                    // Stored before billing starts, because activateDevice reads this field only
                    // after the purchase has been consumed.
                    activationId = model.getId();
                    // A new billing client is built and connected for every purchase.
                    setUpBillingClient();
                }

                @Override
                public void onLaterClick() {
                    packageDlg.dismiss();
                }
            });
            packageDlg.show(fm, "fragment_package");
        }
    }

    private void showPrivacyPolicyDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_policy");
        if (prev != null) {
            FragmentHelper.removeExistingFragment(ft, prev, null);
        } else {
            PrivacyPolicyDlgFragment dialogFragment = PrivacyPolicyDlgFragment.newInstance(this, words);
            dialogFragment.show(fm, "fragment_policy");
        }
    }

    private void showTermsDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_terms");
        if (prev != null) {
            FragmentHelper.removeExistingFragment(ft, prev, null);
        } else {
            termsDlg = TermsDlgFragment.newInstance(this, words);
            termsDlg.setOnButtonClickListener(new TermsDlgFragment.onButtonClickListener() {
                @Override
                public void onAgreeClick() {
                }

                @Override
                public void onExitClick() {
                }
            });
            termsDlg.show(fm, "fragment_terms");
        }
    }

    private void showTimeFormatDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_time");
        if (prev != null) {
            FragmentHelper.removeExistingFragment(ft, prev, null);
        } else {
            TimeFormatDlgFragment dialogFragment = new TimeFormatDlgFragment();
            dialogFragment.show(fm, "fragment_time");
        }
    }

    private void showCurrentTime() {
        // The first tick comes after 100 ms; the runnable then schedules itself every minute.
        handler.postDelayed(runnable, 100);
    }

    // The clock reposts itself, so it is stopped when the screen goes.
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The format is read fresh on every tick, so a change made in the time format dialog
            // shows within a minute.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(GetSharedInfo.getCurrentTimeFormat(SettingActivity.this));
            timeText.setText(simpleDateFormat.format(new Date()));
            // The next update is a full 60 seconds after this one, not aligned to the start of a
            // minute, so the shown minute can lag by up to nearly a minute.
            handler.postDelayed(this, 60000);
        }
    };

    /**
     * Linear search for the entry whose value matches the stored one. With menus holding values
     * [0, 2] and a stored 2, it returns 1. A stored value whose player is no longer installed
     * falls back to 0, the default entry.
     */
    private int getPlayerPosition() {
        for (int i = 0; i < playerModels.size(); i++) {
            if (bufferSize == playerModels.get(i).getValue())
                return i;
        }
        return 0;
    }

    /**
     * The default entry with value 0 is always first; the other two are added only when their
     * package info lookup returns non-null. Positions and values can differ: with only the second
     * player installed the list is [value 0, value 2], which is why getPlayerPosition searches by
     * value.
     */
    private List<SideMenu> getPlayerModels() {
        List<SideMenu> menus = new ArrayList<>();
        menus.add(new SideMenu(words.getString_default(), 0, 0));

        if (Utils.getVlcPackageInfo(this) != null)
            menus.add(new SideMenu(words.getVlc_player(), 1, 1));

        if (Utils.getMXPackageInfo(this) != null)
            menus.add(new SideMenu(words.getMx_player(), 2, 2));

        return menus;
    }

    @Override
    public void onClick(View v) {
        // Every view that registered this listener in initView is handled by one case here.
        switch (v.getId()) {
            case R.id.btn_lock:
                showLockDlgFragment();
                break;
            case R.id.btn_clear:
                showClearCacheDlgFragment();
                break;
            case R.id.btn_account:
                showAccountDlgFragment();
                break;
            case R.id.btn_pin:
                showParentDlgFragment();
                break;
            case R.id.btn_left:
                // Wraps from 0 back to 4. Five themes are assumed, matching the five cases in
                // setChangeItemBackground.
                if (themePosition > 0) {
                    themePosition--;
                } else {
                    themePosition = 4;
                }
                // The preference, the preview image and all item backgrounds are updated together
                // so the screen shows the new theme immediately.
                preferenceHelper.setSharedPreferenceThemePos(themePosition);
                themeImage.setImageResource(GetSharedInfo.getHighlightBackground().get(themePosition));
                setChangeItemBackground(themePosition);
                break;
            case R.id.btn_right:
                // Wraps from 4 to 0, the mirror image of the left button.
                if (themePosition < 4) {
                    themePosition++;
                } else {
                    themePosition = 0;
                }
                preferenceHelper.setSharedPreferenceThemePos(themePosition);
                preferenceHelper.setSharedPreferenceThemePos(themePosition);
                themeImage.setImageResource(GetSharedInfo.getHighlightBackground().get(themePosition));
                setChangeItemBackground(themePosition);
                break;
            case R.id.btn_left_bg_arrow:
                // Wraps to the last colour using the list's current size; an empty colour list
                // would give index -1 and make the get call below throw.
                if (itemColorPosition > 0) {
                    itemColorPosition--;
                } else {
                    itemColorPosition = appInfo.getBgFocusColors().size() - 1;
                }
                preferenceHelper.setSharedPreferenceItemBgColorPosition(itemColorPosition);
                bgColorImage.setColorFilter(Color.parseColor(Utils.rgbaToHex(appInfo.getBgFocusColors().get(itemColorPosition).getColor())));
                break;
            case R.id.btn_right_bg_arrow:
                // For example, with four colours at index 3 the next press wraps to 0.
                if (itemColorPosition < appInfo.getBgFocusColors().size() - 1) {
                    itemColorPosition++;
                } else {
                    itemColorPosition = 0;
                }
                preferenceHelper.setSharedPreferenceItemBgColorPosition(itemColorPosition);
                bgColorImage.setColorFilter(Color.parseColor(Utils.rgbaToHex(appInfo.getBgFocusColors().get(itemColorPosition).getColor())));
                break;
            case R.id.btn_minus:
                if (playerPosition > 0) {
                    playerPosition--;
                } else {
                    // Wraps to the last installed player; with three entries, pressing minus at 0
                    // selects 2.
                    playerPosition = playerModels.size() - 1;
                }
                // Stores the player's value, not its position, so the choice still matches after
                // the set of installed players changes.
                preferenceHelper.setSharedPreferenceBufferSize(playerModels.get(playerPosition).getValue());
                playerText.setText(playerModels.get(playerPosition).getName());
                break;
            case R.id.btn_pay:
                showPackageModelDlgFragment();
                break;
            case R.id.btn_plus:
                // Plus cycles forward through the installed players; with only the default entry,
                // the position stays at 0.
                if (playerPosition < playerModels.size() - 1) {
                    playerPosition++;
                } else {
                    playerPosition = 0;
                }
                preferenceHelper.setSharedPreferenceBufferSize(playerModels.get(playerPosition).getValue());
                playerText.setText(playerModels.get(playerPosition).getName());
                break;
            case R.id.btn_hide:
                showHideDlgFragment();
                break;
            case R.id.btn_privacy:
                showPrivacyPolicyDlgFragment();
                break;
            case R.id.btn_terms:
                showTermsDlgFragment();
                break;
            case R.id.btn_time:
                showTimeFormatDlgFragment();
                break;
            case R.id.btn_left_arrow:
                // EPG colour cycling follows the same wrap rules as the focus colour, using the
                // EPG colour list's size.
                if (epgColorPosition > 0) {
                    epgColorPosition--;
                } else {
                    epgColorPosition = appInfo.getEpgColors().size() - 1;
                }
                preferenceHelper.setSharedPreferenceEpgColorPosition(epgColorPosition);

                epgColorImage.setColorFilter(Color.parseColor(Utils.rgbaToHex(appInfo.getEpgColors().get(epgColorPosition).getColor())));
                break;
            case R.id.btn_right_arrow:
                if (epgColorPosition < appInfo.getEpgColors().size() - 1) {
                    epgColorPosition++;
                } else {
                    epgColorPosition = 0;
                }
                preferenceHelper.setSharedPreferenceEpgColorPosition(epgColorPosition);
                epgColorImage.setColorFilter(Color.parseColor(Utils.rgbaToHex(appInfo.getEpgColors().get(epgColorPosition).getColor())));
                break;
        }
    }

    /**
     * Takes drawables from four lists indexed by theme: left-half backgrounds for the minus and
     * left-arrow buttons, right-half for the plus and right-arrow buttons, main backgrounds for
     * the rows and spinners, and popup backgrounds for the spinner drop-downs.
     */
    private void setChangeItemBackground(int theme) {
        minusButton.setBackgroundResource(GetSharedInfo.getLeftHalfItemBackground().get(theme));
        leftButton.setBackgroundResource(GetSharedInfo.getLeftHalfItemBackground().get(theme));
        btnLeftArrow.setBackgroundResource(GetSharedInfo.getLeftHalfItemBackground().get(theme));
        btnLeftBgArrow.setBackgroundResource(GetSharedInfo.getLeftHalfItemBackground().get(theme));

        plusButton.setBackgroundResource(GetSharedInfo.getRightHalfItemBackground().get(theme));
        btnRightImage.setBackgroundResource(GetSharedInfo.getRightHalfItemBackground().get(theme));
        btnRightArrow.setBackgroundResource(GetSharedInfo.getRightHalfItemBackground().get(theme));
        btnRightBgArrow.setBackgroundResource(GetSharedInfo.getRightHalfItemBackground().get(theme));

        macLayout.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(theme));
        btnHide.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(theme));
        btnLock.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(theme));

        languageSpinner.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(theme));
        languageSpinner.setPopupBackgroundResource(GetSharedInfo.getSpinnerPopUpBackground().get(theme));
        playlistSpinner.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(theme));
        playlistSpinner.setPopupBackgroundResource(GetSharedInfo.getSpinnerPopUpBackground().get(theme));

        btnAccount.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(theme));
        btnPrivacy.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(theme));
        btnTime.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(theme));
        btnTerms.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(theme));
        btnPin.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(theme));
        btnClear.setBackgroundResource(GetSharedInfo.getMainItemBackground().get(theme));

        // The style resource id goes into the default shared preferences under "theme", apart from
        // the theme position kept by SharedPreferenceHelper. An unknown index falls to the default
        // case and stores AppTheme_NoActionBar.
        switch (theme) {
            case 0:
            default:
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("theme", R.style.AppTheme_NoActionBar).apply();
                break;
            case 1:
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("theme", R.style.AppTheme_BlueNoActionBar).apply();
                break;
            case 2:
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("theme", R.style.AppTheme_GreenNoActionBar).apply();
                break;
            case 3:
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("theme", R.style.AppTheme_RedNoActionBar).apply();
                break;
            case 4:
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("theme", R.style.AppTheme_DarkNoActionBar).apply();
                break;
        }
    }

    void sendLockRequest(int lock) {
        // The payload is built from the device MAC and the requested lock value, then wrapped by
        // Security.getJsonData before sending.
        String receiveData = Security.getLockData(preferenceHelper.getSharedPreferenceMacAddress(), lock);
        // request code 1000: lock update
        GetDataRequest request = new GetDataRequest(this, 1000);
        request.getResponse(Security.getJsonData(receiveData), Constants.update_lock);
        // Replies come back in OnGetResponseResult with request code 1000.
        request.setOnGetResponseListener(this);
    }

    @Override
    public void OnGetResponseResult(JSONObject jsonObject, int request_code) {
        if (jsonObject != null) {
            try {
                if (request_code == 2000) {
                    String resultdata = jsonObject.getString("data");
                    String decodedString = Security.getDecodedString(resultdata);
                    JSONObject object = new JSONObject(decodedString);
                    if (object.getString("status").equalsIgnoreCase("success")) {
                        Toast.makeText(this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        // Saving is_trial as 2 matches the check in initView, so the pay button
                        // stays hidden on later visits too.
                        appInfo.setIs_trial(2);
                        preferenceHelper.setSharedPreferenceAppInfo(appInfo);
                        btnPay.setVisibility(View.GONE);

                    }
                } else if (request_code == 1000) {
                    String resultdata = jsonObject.getString("data");
                    String decodedString = Security.getDecodedString(resultdata);
                    JSONObject object = new JSONObject(decodedString);
                    if (object.getString("status").equalsIgnoreCase("success")) {
                        Toast.makeText(this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        // The stored lock is flipped between 0 and 1 (1 becomes 0, anything else
                        // becomes 1) rather than set from the requested value.
                        appInfo.setLock(appInfo.getLock() == 1 ? 0 : 1);
                        preferenceHelper.setSharedPreferenceAppInfo(appInfo);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * The parameter carries the device MAC from handleConsumeResponse and shadows the field, so
     * this.activationId is needed to reach the package id chosen earlier.
     */
    private void activateDevice(String activationId) {
        String receiveData = Security.getActivateData(activationId, this.activationId);
        // request code 2000: activation
        GetDataRequest request = new GetDataRequest(this, 2000);
        request.getResponse(Security.getJsonData(receiveData), Constants.activate_pin);
        request.setOnGetResponseListener(this);
    }
    /*----------------------------for google iap----------------------------------------------*/

    private void setUpBillingClient() {
        // The billing builder needs pending purchase support enabled; here it is turned on for
        // one-time products.
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases(pendingPurchasesParams)
                .setListener(this)
                .build();

        // Connecting is asynchronous. Only an OK setup result goes on to the product query; any
        // other code ends the flow with no message.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    getProductDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // On disconnect a new client is built and the connection starts again, which leads
                // back to the product query once setup succeeds.
                setUpBillingClient();
            }
        });
    }

    private void getProductDetails() {
        // Queries exactly one in-app product, the productId chosen from the package duration.
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        // The callback returns off this method's call. The first details entry is used; an error
        // code or an empty list shows a toast and stops the flow.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, queryProductDetailsResult) -> {
            List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
                ProductDetails currentProduct = productDetailsList.get(0);
                launchPurchaseFlow(currentProduct);
            } else {
                Toast.makeText(SettingActivity.this, "Purchase Item not Found", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void launchPurchaseFlow(ProductDetails productDetails) {
        ImmutableList<BillingFlowParams.ProductDetailsParams> detailsParams = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(detailsParams)
                .build();

        // The purchase result does not come back from this call; it arrives through
        // onPurchasesUpdated.
        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    /**
     * Receives the consume result. Only an OK result activates the device, passing the stored MAC
     * along with the chosen activationId.
     */
    public static void handleConsumeResponse(SettingActivity activity, @NonNull BillingResult billingResult, @NonNull String s) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            activity.activateDevice(activity.preferenceHelper.getSharedPreferenceMacAddress());
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // Cancelled or failed purchases, and a null list, are ignored.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && list != null) {
            for (Purchase purchase : list) {
                // Only completed, unacknowledged purchases are consumed; pending ones are skipped
                // until a later update reports them as PURCHASED. Consuming lets the same one-time
                // product be bought again.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && !purchase.isAcknowledged()) {
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    // s is the purchase token returned by consumeAsync; activation waits until
                    // this callback reports success.
                    billingClient.consumeAsync(consumeParams, (result, s) -> handleConsumeResponse(this, result, s));
                }
            }
        }
    }
}
