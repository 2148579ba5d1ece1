// Stand-in for the Weibo SDK's app settings.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	public final String appKey;

	/**
	 * Only appKey is kept; the SDK's AuthInfo also keeps redirectUrl and scope.
	 */
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
	}
}
