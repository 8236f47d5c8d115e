package com.caldalin.free.notepad.billing;

import com.caldalin.free.notepad.billing.util.IabResult;
import com.caldalin.free.notepad.billing.util.OnIabPurchaseFinishedListener;
import com.caldalin.free.notepad.billing.util.Purchase;

/**
 * A failed purchase is logged and shown. A successful one is consumed and recorded in the tank,
 * which LicenseChecker.isLicensed reads at the next start, and the screen offers that restart.
 */
class PurchaseFinishedListener implements OnIabPurchaseFinishedListener {
	private final BillingActivity mActivity;

	PurchaseFinishedListener(BillingActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		if (result.isFailure()) {
			mActivity.logError("Error purchasing: " + result);
			mActivity.updateUi(result);
			return;
		}
		// The purchase is consumed before the tank is saved. A failed purchase never reaches here,
		// so the tank stays as it was.
		mActivity.consumePurchase(purchase);
		// Any value but 0 licenses, since isLicensed only compares the saved value with 0.
		mActivity.tank = 1;
		mActivity.saveTank();
		mActivity.updateUi(new IabResult(9902, null));   //bought, restart
	}
}
