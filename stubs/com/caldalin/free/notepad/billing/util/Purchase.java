/*
 * Part of the stand-in for the app store's in-app billing client (see IabHelper): an item that a
 * paid purchase flow made owned. Consuming it gives it up, so it can be bought again.
 */
package com.caldalin.free.notepad.billing.util;

public class Purchase {
	private final IabHelper mHelper;
	private final String mSku;

	Purchase(IabHelper helper, String sku) {
		mHelper = helper;
		mSku = sku;
	}

	public void consume() {
		mHelper.mOwnedSkus.remove(mSku);
	}
}
