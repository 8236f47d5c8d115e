/*
 * Stand-in for the analytics service's agent, which is not rebuilt here: it records and sends
 * nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
