// Stand-in for the WeChat open SDK: no WeChat app is installed here, so isWXAppInstalled() is
// false and sendReq reaches nobody. handleIntent reads a sign-in callback intent, whose extras
// are EXTRA_ERR_CODE (int "_wxapi_errcode", required) and EXTRA_CODE (String "_wxapi_code"),
// into a SendAuth.Resp and calls handler.onResp; an intent without EXTRA_ERR_CODE is not a
// callback and is ignored (false).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXAPIFactory {
	public static final String EXTRA_ERR_CODE = "_wxapi_errcode";
	public static final String EXTRA_CODE = "_wxapi_code";

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				Log.i("WXAPI", "registerApp " + id);
				return true;
			}

			@Override
			public void unregisterApp() {
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE))
					return false;
				// Every callback becomes a SendAuth.Resp here; the SDK builds the answer type the
				// intent names.
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
				resp.code = intent.getStringExtra(EXTRA_CODE);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
