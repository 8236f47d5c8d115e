/*
 * Part of the stand-in for the app store's in-app billing client (see IabHelper).
 */
package com.caldalin.free.notepad.billing.util;

public interface OnIabSetupFinishedListener {
	void onIabSetupFinished(IabResult result);
}
