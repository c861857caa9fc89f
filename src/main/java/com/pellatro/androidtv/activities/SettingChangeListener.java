/*
 * Lets one object serve as the billing consume callback and as the callback for three setting
 * dialogs, forwarding each event to the SettingActivity it was built with. It holds no state of
 * its own, so every effect lands on that activity.
 */
package com.pellatro.androidtv.activities;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.pellatro.androidtv.dlgfragment.HideCategoryDlgFragment;
import com.pellatro.androidtv.dlgfragment.HideDlgFragment;
import com.pellatro.androidtv.dlgfragment.LockPlaylistDlgFragment;

public final class SettingChangeListener implements ConsumeResponseListener, HideCategoryDlgFragment.OnCategoryChanged, HideDlgFragment.onButtonsClickListener, LockPlaylistDlgFragment.OnLockPositionListener {
   public final SettingActivity activity;

   public SettingChangeListener(SettingActivity settingActivity) {
       this.activity = settingActivity;
   }

   @Override
   public void CategoryChanged() {
       // Only raises the activity's flag; nothing here clears it or refreshes the screen.
       this.activity.categoryChanged = true;
   }

   @Override
   public void OnLockPosition(int lock) {
       // The lock value from the dialog is passed through unchanged as the request argument.
       this.activity.sendLockRequest(lock);
   }

   @Override
   public void onButtonClick(int categoryType) {
       // The category type of the pressed button picks which hide-category dialog the activity
       // opens.
       this.activity.showHideCategoryDlgFragment(categoryType);
   }

   @Override
   public void onConsumeResponse(BillingResult billingResult, String str) {
       // Passes the billing result and the string unchanged to the activity's static handler.
       SettingActivity.handleConsumeResponse(this.activity, billingResult, str);
   }
}
