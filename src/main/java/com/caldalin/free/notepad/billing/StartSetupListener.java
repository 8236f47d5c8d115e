package com.caldalin.free.notepad.billing;

/**
 * The listener that BillingActivity.startSetup passes; it handles the end of setup as
 * SetupFinishedListener does.
 */
class StartSetupListener extends SetupFinishedListener {

	/**
	 * This adds nothing to SetupFinishedListener; only the name differs.
	 */
	StartSetupListener(BillingActivity activity) {
		super(activity);
	}
}
