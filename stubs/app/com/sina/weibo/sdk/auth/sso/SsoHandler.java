// Stand-in for the Weibo SDK's sign-in handler (no real sign-in; LoginFragment never starts one):
// authorizeCallBack only logs.
package com.sina.weibo.sdk.auth.sso;

import android.content.Intent;
import android.util.Log;

public class SsoHandler {
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		Log.i("SsoHandler", "authorizeCallBack " + requestCode + " " + resultCode);
	}
}
