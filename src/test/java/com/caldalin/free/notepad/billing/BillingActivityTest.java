/*
 * Drives BillingActivity under Robolectric through the free screen, a missing network, billing
 * setup, unpaid and paid purchases, the promo link and the mapping from each IabResult response
 * code to a status text and view visibilities. Shared helpers open the activity, read the status
 * text or a view's visibility, and rerun the application's onCreate to read
 * NotesApplication.proKeyInstalled. IabHelper ends each purchase flow cancelled unless
 * setPaidForTests(true) was called, and that flag is static, so the @After hook clears it after
 * every test.
 */
package com.caldalin.free.notepad.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.caldalin.free.notepad.NotesApplication;
import com.caldalin.free.notepad.NotesList;
import com.caldalin.free.notepad.R;
import com.caldalin.free.notepad.billing.util.IabHelper;
import com.caldalin.free.notepad.billing.util.IabResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

	@After
	public void storeAnswersUnpaid() {
		// The paid flag lives in a static field of IabHelper and outlives the activity, so leaving
		// it true would make purchases in later tests end paid.
		IabHelper.setPaidForTests(false);
	}

	static BillingActivity open() {
		// setup() runs create, start and resume, so billing setup has already run when the
		// activity is returned, which the setupDone check right after open() depends on.
		return Robolectric.buildActivity(BillingActivity.class).setup().get();
	}

	static String status(BillingActivity activity) {
		return ((TextView) activity.findViewById(R.id.statusTextView)).getText().toString();
	}

	static int visibility(BillingActivity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	static boolean applicationStartsPro() {
		// A second onCreate makes proKeyInstalled follow the state at this moment, such as an
		// installed key package or a recorded purchase, rather than the state at the first start.
		RuntimeEnvironment.getApplication().onCreate();
		return NotesApplication.proKeyInstalled;
	}

	static BillingActivity buyPaid() {
		IabHelper.setPaidForTests(true);
		BillingActivity activity = open();
		// With the paid flag set, the purchase flow started by this click gets response 0 and a
		// Purchase instead of the cancelled response 1.
		activity.findViewById(R.id.actionButton).performClick();
		return activity;
	}

	@Test
	public void applicationStartsFreeAndProWithTheKeyApp() {
		// the start that the manifest's application class got
		assertTrue(RuntimeEnvironment.getApplication() instanceof NotesApplication);
		assertFalse(NotesApplication.proKeyInstalled);
		PackageInfo keyApp = new PackageInfo();
		keyApp.packageName = "com.caldalin.pro.license.key";
		// Robolectric's package manager now lists the key package, so the next onCreate finds it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(keyApp);
		assertTrue(applicationStartsPro());
	}

	@Test
	public void freeScreenOffersTheUpgradeAndCloses() {
		BillingActivity activity = open();
		assertEquals(View.VISIBLE, visibility(activity, R.id.buy_container));
		assertEquals(View.VISIBLE, visibility(activity, R.id.actionButton));
		assertEquals(View.GONE, visibility(activity, R.id.statusTextView));

		Spanned promo = (Spanned) ((TextView) activity.findViewById(R.id.promoText)).getText();
		ForegroundColorSpan[] spans = promo.getSpans(0, promo.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(Color.RED, spans[0].getForegroundColor());
		assertEquals("50%", promo.subSequence(promo.getSpanStart(spans[0]), promo.getSpanEnd(spans[0])).toString());

		activity.findViewById(R.id.closeBtn).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutNetworkNoSetupStartsAndNoBuyButtonShows() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means the activity finds no connection before any billing setup
		// starts.
		shadowOf(cm).setActiveNetworkInfo(null);
		BillingActivity activity = open();
		assertEquals(activity.getString(R.string.message_network_unavailable), status(activity));
		assertEquals(View.GONE, visibility(activity, R.id.actionButton));
		assertFalse(activity.billingHelper.setupDone);
		// Unlike the test below, no progress dialog is created, because setup never begins.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void setupClosesItsProgressDialogAndAFailureIsShown() {
		BillingActivity activity = open();
		assertTrue(activity.billingHelper.setupDone);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The dialog exists but no longer shows, so finishing setup dismissed it.
		assertFalse(progress.isShowing());

		// startSetup always reports response 0, so a failure such as response 3 has to be sent to
		// the listener directly.
		activity.setupListener.onIabSetupFinished(new IabResult(3, "Billing unavailable"));
		assertEquals(activity.getString(R.string.message_billing_unavailable), status(activity));
	}

	@Test
	public void unpaidPurchaseIsCancelledAndNothingIsRecorded() {
		BillingActivity activity = open();
		activity.findViewById(R.id.actionButton).performClick();
		assertEquals(activity.getString(R.string.message_purchase_cancelled), status(activity));
		assertFalse(applicationStartsPro());
	}

	@Test
	public void paidPurchaseIsConsumedRecordedAndRestartsTheApp() {
		BillingActivity activity = buyPaid();
		assertEquals(activity.getString(R.string.message_purchase_succeeded), status(activity));
		assertEquals(activity.getString(R.string.label_install_from_play),
				((TextView) activity.findViewById(R.id.actionButton)).getText().toString());
		// consumed: the store sells it again instead of answering "already owned"
		activity.billingHelper.launchPurchaseFlow(activity, "hi.notes.pro.key", 10001, activity.purchaseListener, "");
		assertEquals(activity.getString(R.string.message_purchase_succeeded), status(activity));

		activity.findViewById(R.id.actionButton).performClick();
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(NotesList.class.getName(), restart.getComponent().getClassName());
		// The bitwise AND is nonzero only if the restart intent carries FLAG_ACTIVITY_CLEAR_TASK.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(applicationStartsPro());
	}

	@Test
	public void recordedPurchaseOpensTheProScreen() {
		// The activity returned here is dropped; only the purchase it records carries over to the
		// fresh activity below.
		buyPaid();
		BillingActivity activity = open();
		assertEquals(activity.getString(R.string.message_already_pro), status(activity));
		assertEquals(View.GONE, visibility(activity, R.id.buy_container));
	}

	@Test
	public void promoTextOpensTheKeyAppsStorePageOrSaysThereIsNoStore() {
		BillingActivity activity = open();
		activity.findViewById(R.id.promoText).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=com.caldalin.pro.license.key", view.getDataString());

		// With activity checking on, Robolectric throws ActivityNotFoundException when nothing
		// resolves the intent, so this second click must show the toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.findViewById(R.id.promoText).performClick();
		assertEquals(activity.getString(R.string.activity_not_found_exception), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachResultShowsItsMessage() {
		BillingActivity activity = open();
		// Each row holds a response code, the expected status string and the expected visibility
		// of the action button.
		int[][] shown = {
				{ -1002, R.string.message_pro, View.VISIBLE },
				{ 6, R.string.message_pro, View.VISIBLE },
				{ 1, R.string.message_purchase_cancelled, View.GONE },
				{ 3, R.string.message_billing_unavailable, View.GONE },
				{ 4, R.string.message_item_unavailable, View.GONE },
				{ 5, R.string.message_developer_error, View.GONE },
				{ 7, R.string.message_already_pro, View.VISIBLE },
				{ 8, R.string.message_item_not_owned, View.GONE },
				{ 9900, R.string.message_already_pro, View.VISIBLE },
				{ 9902, R.string.message_purchase_succeeded, View.VISIBLE },
				{ 9903, R.string.message_network_unavailable, View.GONE } };
		for (int[] row : shown) {
			activity.updateUi(new IabResult(row[0], null));
			assertEquals("result " + row[0], activity.getString(row[1]), status(activity));
			assertEquals("result " + row[0], View.VISIBLE, visibility(activity, R.id.statusTextView));
			assertEquals("result " + row[0], row[2], visibility(activity, R.id.actionButton));
			assertEquals("result " + row[0], View.GONE, visibility(activity, R.id.buy_container));
		}
		// Response 9901 alone hides the status and brings back the buy container.
		activity.updateUi(new IabResult(9901, null));
		assertEquals(View.GONE, visibility(activity, R.id.statusTextView));
		assertEquals(View.VISIBLE, visibility(activity, R.id.buy_container));
	}
}
