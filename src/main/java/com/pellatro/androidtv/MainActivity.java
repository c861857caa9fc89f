/*
 * Start-up screen that loads the device's account record from a server, then decides whether to
 * open the playlist, a demo screen or a renewal offer. getDataFromApi posts a request tagged 1000,
 * and OnGetResponseResult stores the decoded record and hands control to startNextLayout. If the
 * request fails, the copy saved on the last success is used instead. Buying a package runs through
 * Play Billing: setUpBillingClient, then getProductDetails, launchPurchaseFlow and
 * onPurchasesUpdated. activateDevice then posts a request tagged 2000, and its reply also arrives
 * in OnGetResponseResult. appInfo, wordModels, productId and packageId are shared between these
 * steps, so each must be set before the step that reads it.
 */
package com.pellatro.androidtv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.pellatro.androidtv.activities.DemoPlaylistActivity;
import com.pellatro.androidtv.activities.LiveGroupActivity;
import com.pellatro.androidtv.activities.SettingActivity;
import com.pellatro.androidtv.apps.BaseActivity;
import com.pellatro.androidtv.apps.Constants;
import com.pellatro.androidtv.dlgfragment.NoConnectionDlgFragment;
import com.pellatro.androidtv.dlgfragment.PackageDlgFragment;
import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.AppInfoModel;
import com.pellatro.androidtv.models.WordModels;
import com.pellatro.androidtv.remote.EpgDownloadService;
import com.pellatro.androidtv.remote.GetDataRequest;
import com.pellatro.androidtv.utils.Security;
import com.pellatro.androidtv.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements GetDataRequest.OnGetResponseListener, PurchasesUpdatedListener {

    /**
     * Holds the stored MAC address, language, account record, parent PIN and the M3U flag read by
     * other screens.
     */
    public SharedPreferenceHelper prefHelper;
    /**
     * Starts as an empty model and is replaced by the shared copy in checkMacAddress and
     * loadingData, before any label is built from it.
     */
    public WordModels wordModels = new WordModels();
    public AppInfoModel.UrlModel currentUrl;
    /**
     * Null until a server reply or the saved copy fills it; startNextLayout does nothing while it
     * is null.
     */
    public AppInfoModel appInfo;
    public ProgressBar progressBar;
    public TextView macAddressView;
    /**
     * Index into appInfo.getResult(), read again from shared info on every loadingData call.
     */
    public int playlistPosition = 0;
    public BillingClient billingClient;
    public NoConnectionDlgFragment noConnectionDlg;
    public PackageDlgFragment packageDlg;
    /**
     * Overwritten in OnSendPackageModel before setUpBillingClient runs, so the product query never
     * uses this initial value.
     */
    public String productId = "androidactivation";
    /**
     * Id of the chosen package, kept until the purchase is consumed and sent with the activation
     * request.
     */
    public String packageId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Utils.FullScreen(MainActivity.this);
        ImageView logo = findViewById(R.id.logo);

        progressBar = findViewById(R.id.progress_bar);
        macAddressView = findViewById(R.id.txt_mac);
        prefHelper = new SharedPreferenceHelper(this);

        // Runs once per creation and leads on to the network request, so every launch shows the
        // screen and then routes away from it.
        checkMacAddress();
    }
    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the activity reaches the started state.
     */
    public final ActivityResultLauncher<Intent> settingsLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() ==
                                Activity.RESULT_OK) {
                            Intent resultIntent = result.getData();
                            if (resultIntent != null) {
                                String value =
                                        resultIntent.getStringExtra("value");
                                // Only the "playlistChanged" result reloads data; any other value
                                // leaves the error dialog's outcome as it is.
                                if (value.equals("playlistChanged")) {
                                    loadingData();
                                }
                            }
                        }
                    }
            );

    /**
     * Refreshes the labels, stores the device's language the first time it is seen, then starts
     * the account request.
     */
    private void checkMacAddress() {

        wordModels = GetSharedInfo.getWordModel(this);

        if (prefHelper.getSharedPreferenceMacAddress() != null) {
            macAddressView.setText(wordModels.getMac_address() + ": " + prefHelper.getSharedPreferenceMacAddress());
        }

        // A language saved earlier wins; otherwise the system locale's language code is stored, so
        // later launches keep the first value.
        if (prefHelper.getSharedPreferenceLanguageCode() != null) {
            String language = prefHelper.getSharedPreferenceLanguageCode();
        } else {
            String language = Locale.getDefault().getLanguage();
            prefHelper.setSharedPreferenceLanguageCode(language);
        }
        getDataFromApi();

    }

    /**
     * The device id and the fixed "1.0.0" string are packed by Security into a JSON body. The
     * reply comes back to OnGetResponseResult with position 1000.
     */
    private void getDataFromApi() {
        String encodedData = Security.getStringData(Utils.getDeviceId(this), "1.0.0");
        GetDataRequest dataRequest = new GetDataRequest(this, 1000);
        JSONObject jo = Security.getJsonData(encodedData);
        dataRequest.getResponse(jo, Constants.response_url);
        dataRequest.setOnGetResponseListener(this);
    }

    /**
     * Fallback when the server gives nothing usable: the saved account record lets the app start
     * offline, and with no saved record the retry dialog is shown.
     */
    private void checkLocalStorageAccount() {

        appInfo = prefHelper.getSharedPreferenceAppInfo();
        if (appInfo != null) {
            startNextLayout();
        } else {
            showNoConnectionDlgFragment();
        }
    }

    /**
     * Single callback for both requests; position echoes the tag given to GetDataRequest, 1000 for
     * the account lookup and 2000 for activation.
     */
    @Override
    public void OnGetResponseResult(JSONObject response, int position) {

        if (position == 1000) {
            if (response != null) {
                if (response.has("data")) {
                    try {
                        // A missing "data" string or a failed decode lands in the outer catch and
                        // falls back to the saved record. A failure after decoding, in parsing or
                        // mapping, is only logged and leaves the screen as it is.
                        String decodedData = Security.getDecodedString(response.getString("data"));
                        try {
                            JSONObject jo = new JSONObject(decodedData);
                            Gson gson = new Gson();
                            appInfo = gson.fromJson(jo.toString(), AppInfoModel.class);
                            // Saving the record here is what later lets checkLocalStorageAccount
                            // work without a connection.
                            prefHelper.setSharedPreferenceAppInfo(appInfo);
                            // The MAC is stored upper-cased, and the same stored value is sent
                            // later by activateDevice.
                            prefHelper.setSharedPreferenceMacAddress(appInfo.getMac_address().toUpperCase());
                            prefHelper.setSharedPreferenceParentPassword(appInfo.getPin_code());
                            startNextLayout();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        checkLocalStorageAccount();
                    }
                } else {
                    checkLocalStorageAccount();
                }
            } else {
                checkLocalStorageAccount();
            }
        } else if (position == 2000) {
            if (response != null) {
                try {
                    String decodedData = Security.getDecodedString(response.getString("data"));
                    JSONObject object = new JSONObject(decodedData);
                    if (object.getString("status").equalsIgnoreCase("success")) {
                        Toast.makeText(MainActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        // Changes the trial value held locally and saves it, without fetching the
                        // record again; the expiry date is not changed here.
                        appInfo.setIs_trial(2);
                        prefHelper.setSharedPreferenceAppInfo(appInfo);
                        if (appInfo.getResult().size() > 0) {
                            loadingData();
                        } else {
                            Intent intent = new Intent(this, DemoPlaylistActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Routes on the expiry date: seven or more days left opens the playlist, or the demo screen if
     * there is none; fewer than seven but more than zero offers a package; otherwise the demo
     * screen opens.
     */
    private void startNextLayout() {
        if (appInfo != null) {

            macAddressView.setText(wordModels.getMac_address() + ": " + prefHelper.getSharedPreferenceMacAddress());

            // The pattern has no time part, so the expiry counts from midnight on that date in the
            // device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            long millis = 0;
            // If the date is missing or unparsable, millis stays 0, the difference is negative,
            // and the last branch opens the demo screen.
            try {
                Date mDate = sdf.parse(appInfo.getExpiredDate());
                millis = mDate.getTime();
            } catch (Exception ignored) {
            }

            // 604800000 ms is 7 × 24 × 3600 × 1000, one week.
            if (millis - new Date().getTime() >= 604800000) {
                if (appInfo.getResult().size() > 0) {
                    loadingData();
                } else {
                    Intent intent = new Intent(this, DemoPlaylistActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else if (millis - new Date().getTime() > 0 && millis - new Date().getTime() < 604800000) {
                // Whole days, rounded down: 3 days 5 hours left is 277,200,000 ms, which gives
                // 277,200 s, then 77 h, then 3 days, so the label shows 3.
                String remainingTime = String.valueOf((int) ((millis - new Date().getTime()) / 1000 / 3600 / 24));
                showPackageModelDlgFragment(wordModels.getSub_remaining() + " " + remainingTime + " " + wordModels.getDays());
            } else {
                Intent intent = new Intent(this, DemoPlaylistActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Called through BaseActivity with the outcome of the playlist load. On success it waits while
     * the guide download service is still running; on failure it shows the dialog that leads to
     * settings.
     */
    @Override
    public final void doNextTask(boolean success) {
        if (success) {
            if (Utils.isServiceRunning(EpgDownloadService.class.getName(), this)) {
                waitForEpgDownload();
            } else {
                progressBar.setVisibility(View.GONE);
                Intent intent = new Intent(this, LiveGroupActivity.class);
                startActivity(intent);
                finish();
            }

        } else {
            progressBar.setVisibility(View.GONE);
            showNoPlayingDlgFragment();
        }
    }

    /**
     * Picks the selected playlist and chooses how to load it. "xc" entries and URLs containing
     * "username" go through goToLogin; anything else is loaded as M3U. The M3U flag is stored
     * first so later screens know which kind was loaded.
     */
    private void loadingData() {
        progressBar.setVisibility(View.VISIBLE);
        wordModels = GetSharedInfo.getWordModel(this);
        playlistPosition = GetSharedInfo.getPlaylistPosition(this);
        // Throws if the stored position is outside the result list; callers check only that the
        // list is not empty.
        currentUrl = appInfo.getResult().get(playlistPosition);
        if (currentUrl.getType().equalsIgnoreCase("xc")) {
            prefHelper.setSharedPreferenceISM3U(false);
            // For "xc" entries the URL is built from the server, username and password fields
            // rather than used as given.
            String url = GetSharedInfo.getPlaylistUrl(currentUrl.getUrl(), currentUrl.getUsername(), currentUrl.getPassword());
            goToLogin(url, wordModels);
        } else {
            if (appInfo.getResult().get(playlistPosition).getUrl().contains("username")) {
                prefHelper.setSharedPreferenceISM3U(false);
                goToLogin(currentUrl.getUrl(), wordModels);
            } else {
                prefHelper.setSharedPreferenceISM3U(true);
                reloadM3UData(currentUrl.getUrl(), wordModels);
            }

        }

    }

    /**
     * Polls the download service's static status once a second. It keeps posting itself while the
     * status equals the downloading value, and on any other value opens the live group screen.
     */
    public final Runnable epgCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (EpgDownloadService.currentDownload_status.equals("tv.exotv.player.epg_downloading")) {
                epgCheckHandler.postDelayed(epgCheckRunnable, 1000);
            } else {
                progressBar.setVisibility(View.GONE);
                Intent intent = new Intent(MainActivity.this, LiveGroupActivity.class);
                startActivity(intent);
                finish();
                epgCheckHandler.removeCallbacks(epgCheckRunnable);
            }

        }
    };
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread and may touch views.
     */
    private Handler epgCheckHandler = new Handler();

    // Polling for the guide download ends with the screen.
    @Override
    protected void onDestroy() {
        epgCheckHandler.removeCallbacks(epgCheckRunnable);
        super.onDestroy();
    }

    /**
     * The first check is delayed by a second, just as each repeat check is.
     */
    private void waitForEpgDownload() {
        epgCheckHandler.postDelayed(epgCheckRunnable, 1000);
    }

    /**
     * Retry dialog for a failed account lookup; its retry button repeats the whole request from
     * getDataFromApi.
     */
    private void showNoConnectionDlgFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag("no_connection");
        // If a dialog with this tag is already present, it is removed and nothing is shown on this
        // call.
        if (prev != null) {
            FragmentHelper.removeExistingFragment(ft, prev, null);
            return;
        }

        noConnectionDlg = NoConnectionDlgFragment.newInstance(this);
        noConnectionDlg.setOnRetryClickListener(() -> getDataFromApi());

        noConnectionDlg.show(manager, "no_connection");
    }
    /**
     * Reuses the connection dialog class under its own tag for a failed playlist load; its button
     * opens settings through settingsLauncher instead of retrying.
     */
    private void showNoPlayingDlgFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag("no_playing");
        if (prev != null) {
            FragmentHelper.removeExistingFragment(ft, prev, null);
            return;
        }

        noConnectionDlg = NoConnectionDlgFragment.newInstance(this);
        noConnectionDlg.setOnRetryClickListener(() -> {
            Intent intent = new Intent(MainActivity.this, SettingActivity.class);
            settingsLauncher.launch(intent);
        });

        noConnectionDlg.show(manager, "no_playing");
    }

    /**
     * Shows the renewal offer with the remaining-days text. Picking a package starts billing, and
     * "later" continues the same way as an account with a week or more left.
     */
    private void showPackageModelDlgFragment(String remainingTime) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag("fragment_package");
        if (prev != null) {
            FragmentHelper.removeExistingFragment(ft, prev, null);
            return;
        }

        packageDlg = PackageDlgFragment.newInstance(remainingTime, wordModels.getSelect_sub_type());
        packageDlg.setOnSendPackageModelListener(new PackageDlgFragment.OnSendPackageModelListener() {
            @Override
            public void OnSendPackageModel(AppInfoModel.PackageModel model, int position) {
                // Non-numeric durations stay 0 and fall to the default product.
                int duration = 0;
                try {
                    duration = Integer.parseInt(model.getDuration());
                } catch (Exception ignored) {
                }
                // Only 3, 12 and 24 have their own products; any other duration, for example 6,
                // gets the lifetime product.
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
                        productId = "exoapp_iap_lifetime";
                        break;
                }
                packageDlg.dismiss();
                // Saved before billing starts, because activateDevice reads it once the purchase
                // is consumed.
                packageId = model.getId();
                setUpBillingClient();
            }

            @Override
            public void onLaterClick() {
                packageDlg.dismiss();
                if (appInfo.getResult().size() > 0) {
                    loadingData();
                } else {
                    Intent intent = new Intent(MainActivity.this, DemoPlaylistActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        });

        packageDlg.show(manager, "fragment_package");

    }

    /**
     * Asks Play Billing for the one in-app product named by productId; the answer is handled on
     * the billing callback.
     */
    private void getProductDetails() {

        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                (billingResult, queryProductDetailsResult) ->
                        handleProductDetails(MainActivity.this, billingResult, queryProductDetailsResult));
    }

    private void handleProductDetails(Activity activity, BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
        btnLaunchPurchaseFlow(activity, billingResult, queryProductDetailsResult.getProductDetailsList());
    }

    /**
     * Only the first returned product is bought. An error code or an empty list shows a toast and
     * ends the flow.
     */
    void btnLaunchPurchaseFlow(Activity activity, BillingResult billingResult, List<ProductDetails> productDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
            launchPurchaseFlow(productDetailsList.get(0));
        } else {
            Toast.makeText(activity, "Purchase Item not Found", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Opens the platform purchase sheet; the outcome is delivered to onPurchasesUpdated through
     * the listener set in setUpBillingClient.
     */
    private void launchPurchaseFlow(ProductDetails productDetail) {
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetail)
                        .build());
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    /**
     * Builds a new client on every call, with pending one-time purchases enabled, and queries the
     * product only after setup reports OK.
     */
    private void setUpBillingClient() {
        PendingPurchasesParams params = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        billingClient = BillingClient.newBuilder(MainActivity.this)
                .enablePendingPurchases(params)
                .setListener(MainActivity.this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    getProductDetails();
                } else {
                    Toast.makeText(MainActivity.this, "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection builds and connects a whole new client, and that client
                // queries and launches the purchase again once set up.
                setUpBillingClient();
            }
        });
    }

    /**
     * Only purchases in the PURCHASED state that are not yet acknowledged are handled; pending
     * ones are skipped here.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged()) {
                        // The purchase is consumed rather than acknowledged, which lets the same
                        // one-time product be bought again at the next renewal.
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.consumeAsync(consumeParams, (result, outToken) -> {
                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Activation happens only after the consume succeeds, using the
                                // MAC stored from the account record.
                                activateDevice(prefHelper.getSharedPreferenceMacAddress());
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Packs the MAC and the chosen packageId into the activation body; the reply returns to
     * OnGetResponseResult with position 2000.
     */
    private void activateDevice(String mac) {
        String encodedData = Security.getActivateData(mac, packageId);
        GetDataRequest dataRequest = new GetDataRequest(this, 2000);
        JSONObject jo = Security.getJsonData(encodedData);
        dataRequest.getResponse(jo, Constants.activate_pin);
        dataRequest.setOnGetResponseListener(this);
    }

}
