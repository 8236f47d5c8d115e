/*
 * Stand-in for the ad service's banner view, which is not rebuilt here: a plain empty View that
 * the notes list layout inflates. It shows no ad and takes no room.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
	}

	/** Shows no ad and does nothing else. */
	public void loadAd(AdRequest request) {
	}
}
