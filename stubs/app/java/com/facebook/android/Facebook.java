/*
 * Stand-in for the old Facebook SDK's session class (a sign-in service that is not rebuilt here):
 * only the members the share screen calls. Sign-in completes at once with a token of its own, and
 * a request is logged and answered without leaving the machine.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Facebook {

	private static final String TAG = "Facebook";
	private final String appId;
	private String accessToken;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode,
			DialogListener listener) {
		accessToken = "stand-in-" + appId + "-" + System.currentTimeMillis();
		Log.d(TAG, "signed in for " + permissions.length + " permission(s)");
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "authorize callback " + requestCode + " " + resultCode);
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) {
		byte[] picture = parameters.getByteArray("picture");
		Log.d(TAG, httpMethod + " " + graphPath + " message=" + parameters.getString("message")
				+ " picture=" + (picture == null ? 0 : picture.length) + " bytes");
		return "{\"id\":\"" + System.currentTimeMillis() + "\"}";
	}

	public static interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
