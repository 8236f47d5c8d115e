/*
 * Stand-in for the update-check service's agent, which is not rebuilt here: it checks for no
 * update and downloads nothing, so the notes list can start.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	/** Told of update downloads; no download ever starts here. */
	public interface OnDownloadListener {
	}

	public static void update(Context context) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setOnDownloadListener(OnDownloadListener listener) {
	}
}
