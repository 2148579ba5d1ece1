// Stand-in for the QQ SDK (no real sign-in). login starts ACTION_LOGIN for result with request
// code REQUEST_LOGIN (extras "appid", "scope"); no QQ is here to answer it, so the answer is the
// result intent handed back through the activity's onActivityResult, which the caller passes to
// onActivityResultData. That result intent: RESULT_CANCELED (or no intent) -> onCancel();
// an int extra "error_code" (with a String extra "error_msg") -> onError(UiError);
// otherwise every extra, e.g. "access_token" (String), "openid" (String), "expires_in" (int),
// becomes a key of the JSONObject handed to onComplete.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
	public static final int REQUEST_LOGIN = 11101;

	/** The access token kept by the SDK. */
	public static class QQToken {
		private String accessToken;

		public String getAccessToken() {
			return accessToken;
		}
	}

	private final String appId;
	private final QQToken token = new QQToken();
	private long expiresTime;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		Intent intent = new Intent(ACTION_LOGIN).putExtra("appid", appId).putExtra("scope", scope);
		try {
			activity.startActivityForResult(intent, REQUEST_LOGIN);
		} catch (ActivityNotFoundException e) {
			// Without QQ the SDK falls back to a web sign-in; here it fails at once with -1.
			listener.onError(new UiError(-1, "QQ is not installed"));
			return -1;
		}
		return 0;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.accessToken = accessToken;
		expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	/**
	 * Drops the openid, unlike the SDK, which keeps it on the token for later calls.
	 */
	public void setOpenId(String openId) {
	}

	public QQToken getQQToken() {
		return token;
	}

	/** When the access token expires, in milliseconds. */
	public long getExpiresIn() {
		return expiresTime;
	}

	public void logout(Context context) {
		token.accessToken = null;
		expiresTime = 0;
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode != REQUEST_LOGIN || listener == null)
			return false;
		if (resultCode == Activity.RESULT_CANCELED || data == null) {
			listener.onCancel();
		} else if (data.hasExtra("error_code")) {
			listener.onError(new UiError(data.getIntExtra("error_code", -1), data.getStringExtra("error_msg")));
		} else {
			JSONObject json = new JSONObject();
			Bundle extras = data.getExtras();
			try {
				if (extras != null)
					for (String key : extras.keySet())
						json.put(key, JSONObject.wrap(extras.get(key)));
			} catch (JSONException e) {
				listener.onError(new UiError(-4, e.getMessage()));
				return true;
			}
			listener.onComplete(json);
		}
		return true;
	}
}
