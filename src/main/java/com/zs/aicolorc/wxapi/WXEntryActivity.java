/*
 * Receives WeChat SDK replies: onCreate and onNewIntent hand each delivered intent to the IWXAPI,
 * which calls back onResp. A granted login reply passes its authorization code to
 * LoginUtils.autoLoginWeChat under the class's simple name as tag. On success the user info is
 * posted on the default EventBus, and the activity finishes on either outcome. Other handled
 * replies show a toast where one applies and finish at once, and onDestroy cancels pending OkGo
 * requests under the same tag.
 */
package com.zs.aicolorc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zs.bean.WeChatUserInfoBean;
import com.zs.login.LoginUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信登录的回调处理
 * 
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Set in onCreate; onNewIntent depends on it already existing.
	 */
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Kept so later getIntent calls return the newest reply, not the launching intent.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e("WXEntryActivity", "onResp:------>");
		Log.e("WXEntryActivity", "error_code:---->"+resp.errCode);
		int type = resp.getType();
		// Error codes other than denied, cancel and OK finish with no toast.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				// 用户拒绝授权
				Toast.makeText(this, "拒绝授权微信登录", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				// 用户取消
				if (type == 1) {
					Toast.makeText(this, "取消了微信登录", Toast.LENGTH_SHORT).show();
				} else if (type == 2) {
					Toast.makeText(this, "取消了微信分享", Toast.LENGTH_SHORT).show();
				}
				finish();
				break;
			case BaseResp.ErrCode.ERR_OK:
				// 用户同意
				if (type == 1) {
					Toast.makeText(this, "微信登录成功", Toast.LENGTH_SHORT).show();
					// The cast is only valid for login replies, which is why it sits inside the
					// type 1 branch.
					SendAuth.Resp authResp = (SendAuth.Resp) resp;
					String code = authResp.code;
					Log.e("WXEntryActivity", "code:------>"+code);
					// The tag must match the one cancelled in onDestroy, so a request still
					// running is dropped when the activity closes.
					LoginUtils.autoLoginWeChat(this, WXEntryActivity.class.getSimpleName(), code, new LoginUtils.WeChatLoginCallback() {
						@Override
						public void onSuccess(WeChatUserInfoBean info) {
							// 把用户信息发送给订阅者
							EventBus.getDefault().post(info);
							finish();
						}

						@Override
						public void onError(Response response) {
							finish();
						}
					});
				} else if (type == 2) {
					Toast.makeText(this, "微信分享成功", Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			default:
				finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//取消网络请求
		OkGo.getInstance().cancelTag(WXEntryActivity.class.getSimpleName());
	}
}
