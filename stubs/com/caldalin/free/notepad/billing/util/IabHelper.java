/*
 * Stand-in for the app store's in-app billing client, which can't be had here. Nothing is sold:
 * setup succeeds, and a purchase flow ends unpaid, as when the buyer cancels. Only a test's own
 * call to setPaidForTests(true) makes a purchase flow end paid; the item is then owned until its
 * Purchase is consumed.
 */
package com.caldalin.free.notepad.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	private static boolean sPaid = false;

	public boolean setupDone = false;
	final Set<String> mOwnedSkus = new HashSet<String>();
	private boolean mDebugLog = false;

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/** Makes the following purchase flows end paid (true) or unpaid (false); for tests only. */
	public static void setPaidForTests(boolean paid) {
		sPaid = paid;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		setupDone = true;
		logDebug("setup done");
		// Calls the listener before returning; the real helper binds to the store's billing
		// service and answers later.
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("purchase flow for " + sku + ", paid: " + sPaid);
		if (!sPaid) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
		} else if (!mOwnedSkus.add(sku)) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success."), new Purchase(this, sku));
		}
	}

	/** The purchase flow here ends at once, so no activity result is ever its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		setupDone = false;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d("IabHelper", msg);
		}
	}
}
