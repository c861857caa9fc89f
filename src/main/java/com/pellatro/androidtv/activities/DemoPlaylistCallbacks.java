/*
 * Holds only the activity reference. A retry calls its handleNetworkRetry, and a finished consume
 * call goes to the static handlePurchaseResult with the billing result and purchase token
 * unchanged.
 */
package com.pellatro.androidtv.activities;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.pellatro.androidtv.dlgfragment.NoConnectionDlgFragment;

/** Forwards retry clicks and consume responses to the demo playlist activity. */
public final class DemoPlaylistCallbacks implements NoConnectionDlgFragment.OnRetryClickListener,
        ConsumeResponseListener {

    public final DemoPlaylistActivity activity;

    public DemoPlaylistCallbacks(DemoPlaylistActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRetryClick() {
        activity.handleNetworkRetry();
    }

    @Override
    public final void onConsumeResponse(BillingResult result, String token) {
        // The handler is static, so the activity is passed explicitly as its first argument.
        DemoPlaylistActivity.handlePurchaseResult(activity, result, token);
    }
}
