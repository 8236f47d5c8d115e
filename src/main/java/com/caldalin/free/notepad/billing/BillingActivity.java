/*
 * Screen for buying the pro key through an IabHelper. onCreate reads a stored int, tank, from
 * shared preferences, shows the free or the pro layout from it, and then, if a network is
 * available, starts the helper's asynchronous setup, whose completion StartSetupListener receives.
 * updateUi is the one place that maps a response code, either from billing or one of the local
 * codes 9900 to 9903, to the status text, the action button and the buy container. Purchases start
 * through launchPurchaseFlow with request code 10001 and purchaseListener; onActivityResult passes
 * results back to the helper, and onDestroy disposes of it.
 */
package com.caldalin.free.notepad.billing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.caldalin.free.notepad.R;
import com.caldalin.free.notepad.billing.util.IabHelper;
import com.caldalin.free.notepad.billing.util.IabResult;
import com.caldalin.free.notepad.billing.util.OnIabPurchaseFinishedListener;
import com.caldalin.free.notepad.billing.util.OnIabSetupFinishedListener;
import com.caldalin.free.notepad.billing.util.Purchase;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BillingActivity extends Activity implements View.OnClickListener  {
	
	   /**
	    * Returns false when there is no active network or it reports itself unavailable; it does
	    * not check that a server can be reached.
	    */
	   public static boolean isNetworkAvailable(Context context){
		Log.d("pop", "check is NetworkAvailable....");
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo cmInfo = cm.getActiveNetworkInfo();
		if(cmInfo != null && cmInfo.isAvailable()){
			return true;
		}else {
			return false;
		}
	   }
	   
       ProgressDialog progressDialog;
		private TextView statusText ;
		private Button actionButton ;
		private Button closeButton;
		private TextView promoText;
		private ViewGroup buyContainer;
		/**
		 * Stored purchase state: 0 selects the free UI in onCreate and any other value selects the
		 * pro UI; saveTank and loadTank move it to and from shared preferences.
		 */
		int tank;
	
	
	// The helper object
	IabHelper billingHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.buy);

		// This must run before the tank check below, or tank would still be the default 0 and the
		// free UI would always show.
		loadTank();
		// Buttons
		statusText = (TextView) findViewById(R.id.statusTextView);
		actionButton = (Button) findViewById(R.id.actionButton);
		actionButton.setOnClickListener(this);
		closeButton = (Button)findViewById(R.id.closeBtn);
		closeButton.setOnClickListener(this);
		promoText = (TextView) findViewById(R.id.promoText);
		promoText.setOnClickListener(this);
		SpannableString str = new SpannableString(this.getResources().getString(R.string.promo_text));
		//highlight the percentage
		Pattern p = Pattern.compile("50%");
		Matcher m = p.matcher(str);
		while(m.find()){
			int start = m.start();
			int end = m.end();
			str.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			}
		promoText.setText(str);
		TextView warningText = (TextView) findViewById(R.id.warningText);
		warningText.setText(R.string.message_key_precaution);
		buyContainer = (ViewGroup)findViewById(R.id.buy_container);
		
		// Example: a stored tank of 1 gives code 9900, which shows message_already_pro with the
		// restart-app action button.
		if(tank == 0){
			updateUi(new IabResult(9901, null));  //free
		}else {
			updateUi(new IabResult(9900, null));   //pro
		}
		

		String base64EncodedPublicKey = getString(R.string.base64_encoded_public_key);
		
		// Create the helper, passing it our context and the public key to verify signatures with
		Log.d("pop", "Creating IAB helper.");
		billingHelper = new IabHelper(this, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set this to false).
		billingHelper.enableDebugLogging(true);
		// With no network, the 9903 message replaces the free or pro UI and setup is not started.
		if(!isNetworkAvailable(this)){
			updateUi(new IabResult(9903, null));  //network problem
		}else if(billingHelper != null && !billingHelper.setupDone){
			startSetup();
		}
	}
	
	private void startSetup(){
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d("pop", "Starting setup.");
		// The dialog is indeterminate and not cancelable, so it stays up until progressDialog is
		// dismissed.
		showProgress(null, "Starting setup...");
		billingHelper.startSetup(new StartSetupListener(this));
	}
	
	/**
	 * A null title or message falls back to dialog_wait or dialog_progress; each call overwrites
	 * progressDialog, so setLoading can dismiss only the latest dialog.
	 */
	private void showProgress(String title, String message){
		progressDialog = ProgressDialog.show(this,
				(title == null) ? getString(R.string.dialog_wait) : title,
				(message == null) ? getString(R.string.dialog_progress) : message,
				true, false);
	}
	
	/**
	 * It is static so any Context can use it; it returns false and shows a toast when nothing
	 * handles the URL.
	 */
	public static boolean openUrl(Context context, String url) {
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setData(Uri.parse(url));
		try {
			context.startActivity(it);
			return true;
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context.getApplicationContext(),
					R.string.activity_not_found_exception, Toast.LENGTH_LONG)
					.show();
			ex.printStackTrace();
			return false;
		}
	}
	
    /** Updates the UI to reflect the given billing result. */
	public void updateUi(IabResult result) {
		Log.d("pop", "updateUi:" + result);
		// The colour is reset to black first because the error cases set red, which would
		// otherwise carry over to later results such as 9902.
		statusText.setTextColor(Color.BLACK);
		// Some cases share a branch: -1002 and 6 both show message_pro with the buy listener, and
		// 7 and 9900 both show the already-pro state. Codes not listed fall to default and leave
		// the UI unchanged.
		switch(result.getResponse()){
		case -1002:
		case 6:
			statusText.setText(R.string.message_pro);
			statusText.setTextColor(Color.RED);
			statusText.setVisibility(View.VISIBLE);
			actionButton.setText(R.string.label_update_play_store);
			// This replaces the activity-wide listener set in onCreate, so from now on the action
			// button goes through buyClickListener.
			actionButton.setOnClickListener(buyClickListener);
			actionButton.setVisibility(View.VISIBLE);
			buyContainer.setVisibility(View.GONE);
			break;
		case 1:
			statusText.setText(R.string.message_purchase_cancelled);
			statusText.setTextColor(Color.RED);
			statusText.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.GONE);
			buyContainer.setVisibility(View.GONE);
			break;
		case 3:
			statusText.setText(R.string.message_billing_unavailable);
			statusText.setTextColor(Color.RED);
			statusText.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.GONE);
			buyContainer.setVisibility(View.GONE);
			break;
		case 4:
			statusText.setText(R.string.message_item_unavailable);
			statusText.setTextColor(Color.RED);
			statusText.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.GONE);
			buyContainer.setVisibility(View.GONE);
			break;
		case 5:
			statusText.setText(R.string.message_developer_error);
			statusText.setTextColor(Color.RED);
			statusText.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.GONE);
			buyContainer.setVisibility(View.GONE);
			break;
		case 7:
		case 9900:
			statusText.setText(R.string.message_already_pro);
			statusText.setVisibility(View.VISIBLE);
			actionButton.setText(R.string.label_install_from_play);
			// In this state the action button restarts the app instead of buying.
			actionButton.setOnClickListener(retryClickListener);
			actionButton.setVisibility(View.VISIBLE);
			buyContainer.setVisibility(View.GONE);
			break;
		case 8:
			statusText.setText(R.string.message_item_not_owned);
			statusText.setTextColor(Color.RED);
			statusText.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.GONE);
			buyContainer.setVisibility(View.GONE);
			break;
		// This is the only case that shows buyContainer; every other case that is handled hides
		// it.
		case 9901:  //free
			statusText.setVisibility(View.GONE);
			actionButton.setText(R.string.label_update_play_store);
			actionButton.setOnClickListener(buyClickListener);
			actionButton.setVisibility(View.VISIBLE);
			buyContainer.setVisibility(View.VISIBLE);
			break;
		case 9902:
			statusText.setText(R.string.message_purchase_succeeded);
			statusText.setVisibility(View.VISIBLE);
			actionButton.setText(R.string.label_install_from_play);
			actionButton.setOnClickListener(retryClickListener);
			actionButton.setVisibility(View.VISIBLE);
			buyContainer.setVisibility(View.GONE);
			break;
		case 9903:  //network problem
			statusText.setText(R.string.message_network_unavailable);
			statusText.setTextColor(Color.RED);
			statusText.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.GONE);
			buyContainer.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	// Starts the purchase flow for the pro key
	private View.OnClickListener buyClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			// onActivityResult gives the purchase result for request code 10001 back to
			// billingHelper.handleActivityResult.
			billingHelper.launchPurchaseFlow(BillingActivity.this, "hi.notes.pro.key", 10001,
	                purchaseListener, "");
		}
	};
	
	// Restarts the app so billing can be set up again
	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			restartApp();
		}
	};
	
	// Relaunch the app 
	protected void restartApp() {
	   // Builds this package's own launch intent, with FLAG_ACTIVITY_CLEAR_TASK set on it before
	   // starting.
	   Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
	   i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	   startActivity(i);
  }

   void saveTank() {
       // Uses the same preferences file, named after the package, and the same key as loadTank;
       // commit writes synchronously.
       SharedPreferences.Editor spe = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
       spe.putInt(getString(R.string.shared_preferences_key_tank), tank);
       spe.commit();
       Log.d("pop", "Saved data: tank = " + String.valueOf(tank));
   }

   void loadTank() {
       // Defaults to 0, the free state, when nothing has been saved.
       tank = getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt(getString(R.string.shared_preferences_key_tank), 0);
       
       Log.d("pop", "Loaded data: tank = " + String.valueOf(tank));
   }
   
	/**
	 * Always returns true, whatever consume does.
	 */
	boolean consumePurchase(Purchase purchase) {
		purchase.consume();
		return true;
	}
	
	/**
	 * Passing false dismisses only the dialog last stored by showProgress, and does nothing if
	 * none was ever shown.
	 */
	void setLoading(boolean loading){
		if(loading){
			showProgress(null, null);
		}else if(progressDialog != null){
			progressDialog.dismiss();
		}
	}
	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d("pop", "Destroying helper.");
		if (billingHelper != null) {
			billingHelper.dispose();
		}
		// The field is nulled even when it was already null, so after destruction the activity
		// holds no helper.
		billingHelper = null;
	}
    void logError(String msg) {
        Log.e("pop", "**** TrivialDrive Error: " + msg);
    }
	@Override
	public void onClick(View v) {
		// The action button is handled here only until updateUi sets a different listener on it.
		switch(v.getId()){
		case R.id.actionButton:
			billingHelper.launchPurchaseFlow(this, "hi.notes.pro.key", 10001, purchaseListener, "");
			break;
		case R.id.closeBtn:
			finish();
			break;
		case R.id.promoText:
			// Opens the store page for the same license-key package name that NotesApplication
			// passes to hasLicenseKey.
			final String url = "market://details?id=com.caldalin.pro.license.key";
			openUrl(this, url);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.d("pop", "onActivityResult("+requestCode+","+resultCode+","+data);
	    // The helper sees every result first; only results it reports as not handled go to the
	    // default implementation.
	    if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	    else {
	        Log.d("pop", "onActivityResult handled by IABUtil.");
	    }
	}
	
	OnIabSetupFinishedListener setupListener = new SetupFinishedListener(this);
	
	/**
	 * Both purchase-flow call sites, buyClickListener and onClick, share this listener.
	 */
	OnIabPurchaseFinishedListener purchaseListener = new PurchaseFinishedListener(this);
}
