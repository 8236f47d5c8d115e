/*
 * Part of the stand-in for the app store's in-app billing client (see IabHelper).
 */
package com.caldalin.free.notepad.billing.util;

public interface OnIabPurchaseFinishedListener {
	/** purchase is null unless the result is a success. */
	void onIabPurchaseFinished(IabResult result, Purchase purchase);
}
