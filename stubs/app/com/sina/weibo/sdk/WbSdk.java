// Stand-in for the Weibo SDK's set-up (no real sign-in): only logs.
package com.sina.weibo.sdk;

import android.content.Context;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
	public static void install(Context context, AuthInfo info) {
		Log.i("WbSdk", "install " + info.appKey);
	}
}
