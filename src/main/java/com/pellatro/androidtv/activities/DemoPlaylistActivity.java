/*
 * Shows the example playlist screen: it loads a demo channel list, fills labels from the saved
 * word model, and uses the saved app info to decide whether the device is activated, on trial or
 * expired. When the device is expired, a pay area opens a package dialog. The chosen package picks
 * a Play Billing product, which is bought and then consumed. After that, the device MAC and the
 * chosen package id are posted as an activation request. A success reply marks the app info with
 * is_trial 2 and hides the pay area. A handler that reposts itself keeps a clock label current,
 * and the back key opens an exit dialog.
 */
package com.pellatro.androidtv.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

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
import com.pellatro.androidtv.FragmentHelper;
import com.pellatro.androidtv.R;
import com.pellatro.androidtv.adapter.LiveChannelRecyclerAdapter;
import com.pellatro.androidtv.apps.BaseActivity;
import com.pellatro.androidtv.apps.Constants;
import com.pellatro.androidtv.apps.LayoutType;
import com.pellatro.androidtv.dlgfragment.ExitDlgFragment;
import com.pellatro.androidtv.dlgfragment.NoConnectionDlgFragment;
import com.pellatro.androidtv.dlgfragment.PackageDlgFragment;
import com.pellatro.androidtv.dlgfragment.TermsDlgFragment;
import com.pellatro.androidtv.helper.GetSharedInfo;
import com.pellatro.androidtv.helper.RealmController;
import com.pellatro.androidtv.helper.SharedPreferenceHelper;
import com.pellatro.androidtv.models.AppInfoModel;
import com.pellatro.androidtv.models.EPGChannel;
import com.pellatro.androidtv.models.WordModels;
import com.pellatro.androidtv.remote.GetDataRequest;
import com.pellatro.androidtv.utils.Security;
import com.pellatro.androidtv.utils.Utils;
import com.pellatro.androidtv.view.LiveVerticalGridView;

import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the billing client's purchase listener and as the reply listener for the activation
 * request, so both the purchase and activation results come back into this activity.
 */
public class DemoPlaylistActivity extends BaseActivity implements PurchasesUpdatedListener, GetDataRequest.OnGetResponseListener {

    /**
     * Pay area that starts the purchase flow; it is made visible only in onCreate's expired branch
     * and hidden again after a successful activation.
     */
    public ConstraintLayout payLayout;
    public TextView emailText, macText, nameText, timeText, uploadText;
    public TextView trialText, linkText, followingText, noPlaylistText, macTrialText, channelsText;
    public SharedPreferenceHelper preferenceHelper2;
    public AppInfoModel appInfo;
    public TermsDlgFragment termsFragment;
    public ExitDlgFragment exitFragment;
    public PackageDlgFragment packageFragment;
    public NoConnectionDlgFragment noConnectionFragment;
    public LiveVerticalGridView channelsGrid;
    public WordModels wordModels = new WordModels();
    public final SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Expiry instant in milliseconds since the epoch, parsed from the saved expired date; 0 when
     * parsing fails.
     */
    public long expiryTime = 0;
    public LiveChannelRecyclerAdapter channelAdapter;
    public BillingClient billingClient;
    /**
     * Id of the package chosen in the package dialog, sent with the MAC in activateDevice; stays
     * null until a package is picked.
     */
    public String packageId;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * clock runnable updates timeText on the UI thread.
     */
    public final Handler handler = new Handler();
    public String colorHex = "";
    /**
     * Billing product queried by getProductDetails; the package dialog overwrites it before any
     * billing client is created.
     */
    public String productId = "androidactivation";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_demo_playlist);
        Utils.FullScreen(this);
        preferenceHelper2 = new SharedPreferenceHelper(this);
        appInfo = preferenceHelper2.getSharedPreferenceAppInfo();

        // The saved colour index must lie within the app info's EPG colour list, or get throws;
        // the resulting hex string is later passed to the channel adapter.
        int position = GetSharedInfo.getEpgColorPosition(this);
        colorHex = Utils.rgbaToHex(appInfo.getEpgColors().get(position).getColor());
        wordModels = GetSharedInfo.getWordModel(this);
        // initView runs after wordModels is loaded because it copies word-model strings into the
        // labels.
        initView();
        preferenceHelper2.setSharedPreferenceISM3U(true);
        // The demo URL comes from the saved app info; handleNetworkRetry repeats this same call.
        reloadDemoData(appInfo.getDemoModel().getUrl(), wordModels);
        // A missing or malformed expired date throws here and leaves expiryTime at 0.
        try {
            expiryTime = dateFormat2.parse(appInfo.getExpiredDate()).getTime();
        } catch (Exception e) {
            expiryTime = 0;
        }

        // The activated state wins over the trial check: is_trial equal to 2, as set after a
        // successful activation, or a true Utils.getActivateState both skip the date comparison.
        if ((appInfo.getIs_trial() == 2) || Utils.getActivateState(appInfo.getExpiredDate())) {
            macTrialText.setText(wordModels.getMac_activated());
            noPlaylistText.setText(wordModels.getNo_playlist());
            trialText.setVisibility(View.GONE);
        } else {
            // Trial only while the expiry is still ahead; with expiryTime 0 from a failed parse, 0
            // minus the current time is negative, so the expired branch is taken.
            if ((expiryTime - (new Date().getTime())) > 0) {
                macTrialText.setText(wordModels.getTv_is_trial());
                noPlaylistText.setText(wordModels.getNo_playlist());
                trialText.setVisibility(View.VISIBLE);
            } else {
                // The pay area is shown only when Utils.IsAmazonDevice() is false; otherwise the
                // expired message appears with no purchase option.
                if (!Utils.IsAmazonDevice()) {
                    payLayout.setVisibility(View.VISIBLE);
                }
                macTrialText.setText(wordModels.getTv_mac_expired());
                noPlaylistText.setVisibility(View.GONE);
                trialText.setVisibility(View.GONE);
            }
        }
        // The terms dialog appears until the user agrees, because onAgreeClick clears this
        // first-launch flag.
        if (preferenceHelper2.getSharedPreferenceFirstLunch()) {
            showTermsDlgFragment();
        }
        // Starts the clock; the first tick is posted after 100 ms.
        showCurrentTime();
    }

    @Override
    public void doNextTask(boolean success) {
        if (success) {
            RealmResults<EPGChannel> exampleChannels = RealmController.with().getLiveChannelsByKey("");
            channelAdapter = new LiveChannelRecyclerAdapter(this, exampleChannels, LayoutType.list, colorHex);
            channelAdapter.setItemClickListener(new LiveChannelRecyclerAdapter.ItemClickListener() {
                @Override
                public void onFocusedPosition(EPGChannel item, int position) {

                }

                @Override
                public void onItemClick(EPGChannel channel, int position) {
                    // The extras mark the playback as the example playlist and pass the row
                    // position, with category position -1.
                    Intent intent = new Intent(DemoPlaylistActivity.this, LivePlayActivity.class);
                    intent.putExtra("name", channel.getName());
                    intent.putExtra("channel_pos", position);
                    intent.putExtra("category_pos", -1);
                    intent.putExtra("is_example", true);
                    intent.putExtra("key", "");
                    startActivity(intent);
                }

                @Override
                public void onFavClick(EPGChannel channel, int position) {

                }

                @Override
                public void onUnFavClick(EPGChannel channel, int position) {


                }

            });
            channelsGrid.setAdapter(channelAdapter);
        } else {
            // Does not stack the no-connection dialog over the terms dialog while the terms dialog
            // is attached.
            if (termsFragment == null || !termsFragment.isAdded()) {
                showNetworkDlgFragment();
            }
        }
    }

    @Override
    public void OnGetResponseResult(JSONObject jsonObject, int type) {
        if (jsonObject != null && type == 2000) {
            try {
                String data = jsonObject.getString("data");
                String decode = Security.getDecodedString(data);
                JSONObject jsonObject1 = new JSONObject(decode);
                String dataStatus = jsonObject1.getString("status");
                if (dataStatus.equalsIgnoreCase("success")) {
                    Toast.makeText(DemoPlaylistActivity.this, jsonObject1.getString("msg"), Toast.LENGTH_SHORT).show();
                    // Saving is_trial as 2 makes the next onCreate take the activated branch.
                    appInfo.setIs_trial(2);
                    preferenceHelper2.setSharedPreferenceAppInfo(appInfo);
                    payLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                showExitDlgFragment();
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Binds the views, sets up the channel list and copies the word-model strings into the labels;
     * it must run before onCreate sets the status texts.
     */
    private void initView() {
        payLayout = findViewById(R.id.ly_pay);
        channelsText = findViewById(R.id.str_channels);
        TextView moreText = findViewById(R.id.str_more);
        nameText = findViewById(R.id.str_name);
        emailText = findViewById(R.id.str_email);
        macText = findViewById(R.id.txt_mac);
        uploadText = findViewById(R.id.str_upload);
        linkText = findViewById(R.id.str_link);
        followingText = findViewById(R.id.str_following);
        trialText = findViewById(R.id.str_trial);
        noPlaylistText = findViewById(R.id.str_no_playlist);
        macTrialText = findViewById(R.id.str_mac_trial);
        timeText = findViewById(R.id.txt_time);

        channelsGrid = findViewById(R.id.recyclerChannels);
        channelsGrid.setNumColumns(1);
        channelsGrid.setLoop(false);
        channelsGrid.setPreserveFocusAfterLayout(true);
        // A one-slot array lets the anonymous listener reassign the last selected row view across
        // calls.
        final View[] selected = new View[1];
        selected[0] = null;
        channelsGrid.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (selected[0] != null) {
                    selected[0].setSelected(false);
                }
                if (child != null) {
                    selected[0] = child.itemView;
                    selected[0].setSelected(true);
                }
            }
        });


        channelsText.setText(wordModels.getExample_channels());
        macText.setText(preferenceHelper2.getSharedPreferenceMacAddress());
        uploadText.setText(wordModels.getTo_upload_playlist());
        followingText.setText(wordModels.getUse_following_address());
        trialText.setText(wordModels.getTv_is_trial());
        linkText.setText(wordModels.getDomain());
        emailText.setText(wordModels.getEmail());
        nameText.setText(wordModels.getDomain());
        payLayout.setOnClickListener(view -> showPackageModelDlgFragment());


    }

    void handleNetworkRetry() {
        // Repeats the same demo load as onCreate, with the same URL and word model.
        reloadDemoData(appInfo.getDemoModel().getUrl(), wordModels);
    }

    private void showCurrentTime() {
        handler.postDelayed(runnable, 100);
    }

    // The clock reposts itself, so it is stopped when the screen goes.
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Builds a formatter on every tick, so a change to the saved time format shows up at the next
     * tick; the runnable reposts itself every 60000 ms, which is one minute.
     */
    private final Runnable runnable = new Runnable() {
        public void run() {
            SimpleDateFormat sdf = new SimpleDateFormat(GetSharedInfo.getCurrentTimeFormat(DemoPlaylistActivity.this));
            String currentTime = sdf.format(new Date());
            timeText.setText(currentTime);
            handler.postDelayed(this, 60000);
        }
    };

    private void showExitDlgFragment() {
        // When a fragment with this tag already exists, it is handed to
        // FragmentHelper.removeExistingFragment and no new dialog is shown. The same pattern is
        // used by the other dialog methods below.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_exit");
        if (prev != null) {
            FragmentHelper.removeExistingFragment(ft, prev,null);
            return;
        }
        exitFragment = ExitDlgFragment.newInstance(wordModels.getExit_app(), wordModels.getExit_description());
        exitFragment.setOkButtonClickListener(new ExitDlgFragment.OkButtonClickListener() {
            @Override
            public void onOkClick() {
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
                ActivityManager am = (ActivityManager) DemoPlaylistActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {
                    List<ActivityManager.AppTask> tasks = am.getAppTasks();
                    if (tasks != null && tasks.size() > 0) {
                        tasks.get(0).setExcludeFromRecents(true);
                    }
                }
                finishAndRemoveTask();
            }

            @Override
            public void onCancelClick() {
            }
        });
        exitFragment.show(fm, "fragment_exit");
    }

    private void showNetworkDlgFragment() {
        // Retry in this dialog calls handleNetworkRetry, which reloads the demo data.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("no_connection");
        if (prev != null) {
            FragmentHelper.removeExistingFragment(ft, prev,null);
            return;
        }

        noConnectionFragment = NoConnectionDlgFragment.newInstance(this);
        noConnectionFragment.setOnRetryClickListener(() -> handleNetworkRetry());
        noConnectionFragment.show(fm, "no_connection");
    }

    private void showTermsDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_terms");
        if (prev != null) {
            FragmentHelper.removeExistingFragment(ft, prev,null);
            return;
        }
        // The two listener callbacks either record consent or close this screen.
        termsFragment = TermsDlgFragment.newInstance(this, wordModels);
        termsFragment.setOnButtonClickListener(new TermsDlgFragment.onButtonClickListener() {
            @Override
            public void onAgreeClick() {
                preferenceHelper2.setSharedPreferenceFirstLunch(false);
            }

            @Override
            public void onExitClick() {
            finish();
            }
        });
        termsFragment.show(fm, "fragment_terms");
    }

    void showPackageModelDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_package");
        if (prev != null) {
            FragmentHelper.removeExistingFragment(ft, prev,null);
            return;
        }
        // The dialog is built with the subscription title and the select-type prompt from the word
        // model.
        packageFragment = PackageDlgFragment.newInstance(wordModels.getSubscription(), wordModels.getSelect_sub_type());
        packageFragment.setOnSendPackageModelListener(new PackageDlgFragment.OnSendPackageModelListener() {
            @Override
            public void OnSendPackageModel(AppInfoModel.PackageModel model, int adapterPosition) {
                // The duration is parsed as a month count, and a non-numeric duration leaves 0.
                // For example, "12" selects the one-year product, while "6" or "abc" falls to the
                // default and selects the lifetime product.
                int selectedMonths = 0;
                try {
                    selectedMonths = Integer.parseInt(model.getDuration());
                } catch (Exception ignored) {
                }

                switch (selectedMonths) {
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
                // productId and packageId are both set before billing setup, because
                // getProductDetails and activateDevice read these fields later.
                packageFragment.dismiss();
                packageId = model.getId();
                setUpBillingClient();

            }

            @Override
            public void onLaterClick() {
                packageFragment.dismiss();
            }
        });
        packageFragment.show(fm, "fragment_package");
    }

    /**
     * Creates a new billing client on every call, with pending one-time purchases enabled and this
     * activity as the purchase listener. The product query starts only after the connection
     * reports OK; other setup results end the flow silently.
     */
    private void setUpBillingClient() {

        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases(pendingPurchasesParams).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // The BillingClient is ready.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    getProductDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnect right away with a new client.
                setUpBillingClient();

            }
        });
    }

    /**
     * Queries a single in-app product, the one named by the current productId, and passes the
     * asynchronous result on to handleProductDetailsResult.
     */
    private void getProductDetails() {
        ImmutableList productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                (billingResult, productDetailsQueryResult) -> handleProductDetailsResult(this, billingResult, productDetailsQueryResult));
    }

    /**
     * The query names one product, so the first entry of a non-empty list is that product. A
     * non-OK code or an empty list ends the flow with a toast.
     */
    private void handleProductDetailsResult(Activity activity, @NonNull BillingResult billingResult, QueryProductDetailsResult productDetailsQueryResult) {
        List<ProductDetails> productDetailsList = productDetailsQueryResult.getProductDetailsList();
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
            launchPurchaseFlow(productDetailsList.get(0));
        } else {
            Toast.makeText(activity, "Purchase Item not Found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the purchase sheet for the one product; the outcome arrives in onPurchasesUpdated.
     */
    private void launchPurchaseFlow(ProductDetails productDetails) {
        ImmutableList productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()
                );
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    /**
     * Sends the MAC and the chosen packageId as a request of type 2000 to Constants.activate_pin;
     * the reply is handled in OnGetResponseResult.
     */
    private void activateDevice(String mac) {
        String jsonString = Security.getActivateData(mac, packageId);
        GetDataRequest getActivation = new GetDataRequest(this, 2000);
        getActivation.getResponse(Security.getJsonData(jsonString), Constants.activate_pin);
        getActivation.setOnGetResponseListener(this);
    }

    /**
     * Activation is requested only after the consume call returns OK, and it uses the MAC saved in
     * preferences.
     */
    public static void handlePurchaseResult(DemoPlaylistActivity activity, BillingResult consumeResult, String purchaseToken) {
        if (consumeResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            activity.activateDevice(activity.preferenceHelper2.getSharedPreferenceMacAddress());
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Handle the purchase update
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.consumeAsync(consumeParams, (consumeResult, purchaseToken) -> handlePurchaseResult(this, consumeResult, purchaseToken));
                }
            }
        }
    }

}
