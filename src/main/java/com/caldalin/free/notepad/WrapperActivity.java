/*
 * Abstract base for activities that share a toolbar that the menu key opens and closes. onCreate
 * inflates the toolbar layout and gives up to five buttons one shared ActivityClickListener;
 * onAttachedToWindow then adds the toolbar to the container the subclass supplies. The key and
 * pause handlers show or hide it, and package-private helpers start feedback email, share and URL
 * intents. onCreate must run before the window attaches, because onAttachedToWindow, onKeyDown and
 * onPause use toolbarView without a null check.
 */
package com.caldalin.free.notepad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

public abstract class WrapperActivity extends Activity {

	View toolbarView;
	Button button0;
	Button button1;
	Button button2;
	Button button3;
	Button button4;
	LayoutInflater mInflater;

	/**
	 * Returning null leaves the toolbar unattached, although the menu key still changes its
	 * visibility.
	 */
	public abstract ViewGroup getContainerView();

	/**
	 * Any state other than GONE, including INVISIBLE, switches to GONE.
	 */
	private void toggleToolbar() {
		if (toolbarView.getVisibility() == View.GONE) {
			toolbarView.setVisibility(View.VISIBLE);
		} else {
			toolbarView.setVisibility(View.GONE);
		}
	}
	
	void sendFeedbackEmail() {
		Intent it = new Intent(android.content.Intent.ACTION_SEND);
		it.setType("plain/text");
		it.putExtra(android.content.Intent.EXTRA_EMAIL,
				getResources().getStringArray(R.array.feedback_email));
		it.putExtra(android.content.Intent.EXTRA_CC, "");
		it.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		// If no activity can take the chooser, a toast reports that no email account is set up
		// instead of the exception escaping.
		try {
			startActivity(Intent.createChooser(it,
					getResources().getString(R.string.send_feedback)));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getApplicationContext(),
					R.string.no_email_account_setup, Toast.LENGTH_LONG).show();
			ex.printStackTrace();
		}
	}

	void shareApp() {
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		// share_text is used as a format string, with market_login_key filled in as its argument.
		share.putExtra(
				android.content.Intent.EXTRA_TEXT,
				getResources().getString(
						R.string.share_text,
						getResources().getString(
								R.string.market_login_key)));
		startActivity(Intent.createChooser(share, getTitle()));
	}

	/**
	 * Returns true when an activity accepted the URL, and false after a toast when none could
	 * handle it.
	 */
	boolean openUrl(String url) {
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setData(Uri.parse(url));
		try {
			startActivity(it);
			return true;
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getApplicationContext(),
					R.string.activity_not_found_exception, Toast.LENGTH_LONG)
					.show();
			ex.printStackTrace();
			return false;
		}
	}

	@Override
	public void onAttachedToWindow(){
		ViewGroup group = getContainerView();
		if (group != null) {
			group.addView(toolbarView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = (LayoutInflater) getSystemService("layout_inflater");
		// It is inflated without a parent so that onAttachedToWindow can add it later with its own
		// layout params.
		toolbarView = mInflater.inflate(R.layout.toolbar, null);
		// One listener serves every button; a layout without one of the ids gives null there, and
		// the null checks skip it.
		ActivityClickListener l = new ActivityClickListener(this);
		button0 = (Button) toolbarView.findViewById(R.id.button0);
		if (button0 != null) {
			button0.setOnClickListener(l);
		}
		button1 = (Button) toolbarView.findViewById(R.id.button1);
		if (button1 != null) {
			button1.setOnClickListener(l);
		}
		button2 = (Button) toolbarView.findViewById(R.id.button2);
		if (button2 != null) {
		button2.setOnClickListener(l);
		}
		button3 = (Button) toolbarView.findViewById(R.id.button3);
		if (button3 != null) {
		button3.setOnClickListener(l);
		}
		button4 = (Button) toolbarView.findViewById(R.id.button4);
		if (button4 != null) {
			button4.setOnClickListener(l);
	     }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// MENU, and BACK while the toolbar is open, return true as consumed, so the first BACK
		// press only closes the toolbar and a second one reaches the default handling.
		boolean rst = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggleToolbar();
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& toolbarView.getVisibility() == View.VISIBLE) {
			toolbarView.setVisibility(View.GONE);
		} else {
			rst = super.onKeyDown(keyCode, event);
		}
		return rst;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closing the toolbar on pause means it is hidden when the activity comes back.
		if (toolbarView.getVisibility() == View.VISIBLE) {
			toolbarView.setVisibility(View.GONE);
		}
	}
}
