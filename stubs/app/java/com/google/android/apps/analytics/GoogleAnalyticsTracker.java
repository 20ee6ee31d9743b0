/*
 * Stand-in for the old Google Analytics tracker, which no registry serves: only the members the
 * share screen calls. It logs each event instead of sending it.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();
	private String account;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, Context context) {
		account = accountId;
		Log.d(TAG, "session started for " + accountId);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.d(TAG, account + " event " + category + "/" + action + "/" + label + "/" + value);
	}

	public boolean dispatch() {
		Log.d(TAG, "dispatched");
		return true;
	}

	public void stopSession() {
		Log.d(TAG, "session stopped for " + account);
		account = null;
	}
}
