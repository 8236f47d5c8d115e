/*
 * Handles the end of billing setup for the owning activity; only a failed result is logged and
 * passed to the activity's UI update.
 */
package com.caldalin.free.notepad.billing;

import com.caldalin.free.notepad.billing.util.IabResult;
import com.caldalin.free.notepad.billing.util.OnIabSetupFinishedListener;

/**
 * Ends the progress dialog that BillingActivity.startSetup opened; a failed setup is shown.
 */
class SetupFinishedListener implements OnIabSetupFinishedListener {
	private final BillingActivity mActivity;

	SetupFinishedListener(BillingActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		// Runs before the failure check, so the loading state ends whether setup succeeded or not.
		mActivity.setLoading(false);
		if (result.isFailure()) {
			mActivity.logError("Problem setting up in-app billing: " + result);
			mActivity.updateUi(result);
		}
	}
}
