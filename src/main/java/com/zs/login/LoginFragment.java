/*
 * Offers email/password login plus QQ and WeChat sign-in, driving the loading dialog of the
 * hosting LoginActivity, to which getActivity() is cast throughout. Email login validates the
 * fields and calls LoginUtils.loginWithEmail; QQ login runs through the Tencent SDK, whose result
 * arrives via onActivityResult, fetches the profile and ends in loginWithThirdParty; WeChat login
 * sends an auth request and later receives the user info as an EventBus event. On success the
 * account is saved, fields on MyApplication are set, the UserInfoBean is posted on EventBus and
 * the activity finishes. EventBus registration is made in onCreateView and undone in onDestroy.
 */
package com.zs.login;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.zs.aicolorc.R;
import com.zs.application.MyApplication;
import com.zs.bean.QQUserInfoBean;
import com.zs.bean.UserInfoBean;
import com.zs.bean.WeChatUserInfoBean;
import com.zs.util.EmailUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener{

    private ImageView qqIcon,wechatIcon,weiboIcon;
    private EditText emailEdit,passwordEdit;
    private Button loginButton;
    private SsoHandler weiboSsoHandler;
    private Tencent tencentAuth;
    private QqLoginListener qqLoginListener;
    private IWXAPI wxApi;
    /**
     * Serves both as the log tag and as the OkGo request tag cancelled in onDestroy.
     */
    private final String logTag = "LoginFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy; without it onWechatLoginResult never receives
        // the WeChat profile event.
        EventBus.getDefault().register(this);
        View rootView = inflater.inflate(R.layout.fragment_login,container,false);
        initViews(rootView);
        /*初始化微信，微博登录sdk*/
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // On API 23 and above the SDKs are set up only after storage and phone-state
            // permissions are granted at runtime, and a denial finishes the host activity; below
            // that level the same setup runs at once because such permissions are granted at
            // install time.
            AndPermission.with(this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                    .onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            for (int i = 0; i < permissions.size(); i++) {
                                Log.e(logTag, permissions.get(i) + "\t\n");
                            }
                            Toast.makeText(getActivity(), R.string.msg_request_permission_fail,Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }
                    })

                    .onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            for (int i = 0; i < permissions.size(); i++) {
                                Log.e(logTag, permissions.get(i) + "\t\n");
                            }
                            /*初始化微博登录SDK*/
                            WbSdk.install(getActivity(), new AuthInfo(getActivity(), "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", ""));
                            /*初始化微信登录SDK*/
                            wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
                            // wxApi is assigned only here or in the pre-M branch below, so on
                            // newer devices it is set only once the permission grant callback has
                            // run.
                            wxApi.registerApp("YOUR_WECHAT_APP_ID");
                        }
                    })
                    .start();
        }else{
            /*初始化微博登录SDK*/
            WbSdk.install(getActivity(), new AuthInfo(getActivity(), "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", ""));
            /*初始化微信登录SDK*/
            wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        return rootView;
    }

    /**
     * The Tencent instance and listener are created on first use and reused; the "all" scope is
     * requested, and the outcome is delivered through onActivityResult to QqLoginListener.
     */
    private void loginWithQq() {
        /*使用QQ登录SDK*/
        if(tencentAuth == null)
            tencentAuth = Tencent.createInstance("YOUR_QQ_APP_ID",getActivity());
        if(qqLoginListener == null)
            qqLoginListener = new QqLoginListener();
        tencentAuth.login(getActivity(),"all",qqLoginListener);
    }

    private void loginWithWechat() {
        // The loading dialog is dismissed in both branches, because the WeChat reply arrives later
        // as an EventBus event handled by onWechatLoginResult, not as a callback here.
        if(!wxApi.isWXAppInstalled()){
            Toast.makeText(getActivity(),R.string.msg_no_wechat,Toast.LENGTH_SHORT).show();
            ((LoginActivity)getActivity()).dismissLoading();
        }else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "aicoloc_wx_login";
            wxApi.sendReq(req);
            ((LoginActivity)getActivity()).dismissLoading();
        }
    }


    private void initViews(View rootView) {
        qqIcon = (ImageView) rootView.findViewById(R.id.iv_login_qq);
        wechatIcon = (ImageView) rootView.findViewById(R.id.iv_login_wechat);
        weiboIcon = (ImageView) rootView.findViewById(R.id.iv_login_weibo);
        loginButton = (Button) rootView.findViewById(R.id.btn_login);
        emailEdit = (EditText) rootView.findViewById(R.id.et_login_email);
        passwordEdit = (EditText) rootView.findViewById(R.id.et_login_password);
        qqIcon.setOnClickListener(this);
        wechatIcon.setOnClickListener(this);
        weiboIcon.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_login:
               login();
                break;
            // Social logins show the shared loading dialog before starting, and each of their
            // outcomes, success, failure or cancel, ends in dismissLoading.
            case R.id.iv_login_qq:
                ((LoginActivity)getActivity()).showLoading();
                loginWithQq();
                break;
            case R.id.iv_login_wechat:
                ((LoginActivity)getActivity()).showLoading();
                loginWithWechat();
                break;
            case R.id.iv_login_weibo:
                break;
        }
    }

    /*通过邮箱登录*/
    private void login() {
        // Checks run in order and stop at the first failing one with a toast: empty email, format
        // rejected by EmailUtils.isEmail, empty password, then length under 6, so "abc12" (5
        // characters) is refused before any request is made.
        if(TextUtils.isEmpty(emailEdit.getText()))
            Toast.makeText(getActivity(),R.string.msg_email_is_null, Toast.LENGTH_SHORT).show();
        else if(!EmailUtils.isEmail(emailEdit.getText().toString()))
            Toast.makeText(getActivity(),R.string.msg_email_is_error, Toast.LENGTH_SHORT).show();
        else if(TextUtils.isEmpty(passwordEdit.getText()))
            Toast.makeText(getActivity(),R.string.msg_pwd_is_null, Toast.LENGTH_SHORT).show();
        else if(passwordEdit.getText().toString().length()<6)
            Toast.makeText(getActivity(),R.string.msg_pwd_lenth_error, Toast.LENGTH_SHORT).show();
        else{
            ((LoginActivity)getActivity()).showLoading();
            // Captured as finals so the callback can save exactly the values that were sent.
            final String email = emailEdit.getText().toString();
            final String password = passwordEdit.getText().toString();
            LoginUtils.loginWithEmail(getActivity(), email, password, new LoginUtils.LoginCallback() {
                @Override
                public void onSuccess(UserInfoBean userInfo) {
                    ((LoginActivity)getActivity()).dismissLoading();
                    Toast.makeText(getActivity(),R.string.msg_login_success,Toast.LENGTH_SHORT).show();
                    // "100" goes in the slot where loginWithThirdParty passes its type ("0" for
                    // QQ, "1" for WeChat); email and password are stored and the openId and token
                    // slots left empty.
                    LoginUtils.saveUserInfo(getActivity(),"100",email,password,"","","");
                    // An empty or null token from the server is stored as "", so appToken is never
                    // null after this login.
                    MyApplication.appToken = TextUtils.isEmpty(userInfo.getToken()) ? "":userInfo.getToken();
                    MyApplication.appChannel = TextUtils.isEmpty(emailEdit.getText()) ? "":emailEdit.getText().toString();

                    // Posting the bean lets other EventBus subscribers receive the logged-in user
                    // before this screen finishes.
                    EventBus.getDefault().post(userInfo);
                    getActivity().finish();
                }

                @Override
                public void onFailed() {
                    Toast.makeText(getActivity(),R.string.msg_login_fail,Toast.LENGTH_SHORT).show();
                    ((LoginActivity)getActivity()).dismissLoading();
                }

                @Override
                public void onNotExist() {
                    Toast.makeText(getActivity(),R.string.msg_login_noexist,Toast.LENGTH_SHORT).show();
                    ((LoginActivity)getActivity()).dismissLoading();
                }

                @Override
                public void onException() {
                    Toast.makeText(getActivity(),R.string.msg_login_exception, Toast.LENGTH_SHORT).show();
                    ((LoginActivity)getActivity()).dismissLoading();
                }
            });
        }
    }

    /**
     * Shared by QQ (type "0") and WeChat (type "1"): only type, openId, nickname and head image go
     * to LoginUtils.loginWithOtherAccount, while the tokens are kept for saveUserInfo on success;
     * every non-success outcome just dismisses the dialog with no toast.
     */
    private void loginWithThirdParty(final String type, final String openId, final String nickName, final String headImg, final String accessToken, final String refreshToken) {
        LoginUtils.loginWithOtherAccount(getActivity(), type, openId, nickName, headImg, new LoginUtils.LoginCallback() {
            @Override
            public void onSuccess(UserInfoBean userInfo) {
                ((LoginActivity)getActivity()).dismissLoading();
                LoginUtils.saveUserInfo(getActivity(),type,"","",openId,accessToken,refreshToken);
                MyApplication.appToken = TextUtils.isEmpty(userInfo.getToken()) ? "":userInfo.getToken();
                MyApplication.isLoggedIn = true;
                // The head image URL from QQ or WeChat is written into the returned bean before it
                // is posted.
                userInfo.setImgURL(headImg);
                Log.e(logTag,"img: "+ headImg);
                EventBus.getDefault().post(userInfo);
                getActivity().finish();
            }

            @Override
            public void onFailed() {
                ((LoginActivity)getActivity()).dismissLoading();
            }

            @Override
            public void onNotExist() {
                ((LoginActivity)getActivity()).dismissLoading();
            }

            @Override
            public void onException() {
                ((LoginActivity)getActivity()).dismissLoading();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Weibo handler is checked for null first; Tencent.onActivityResultData routes a QQ
        // login result to qqLoginListener, which then gets onComplete, onError or onCancel.
        if(weiboSsoHandler!=null)
            weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down in order: logs out the QQ session, unregisters the WeChat API, cancels
        // pending OkGo requests tagged with logTag and stops EventBus delivery.
        if(tencentAuth!=null)
            tencentAuth.logout(getActivity());
        if(wxApi!=null)
            wxApi.unregisterApp();
        OkGo.getInstance().cancelTag(logTag);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because it leads to toasts and view work; a null event is
     * ignored, and type "1" marks the account as WeChat.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatLoginResult(WeChatUserInfoBean userInfo){
        if(userInfo!=null){
            loginWithThirdParty("1",userInfo.getOpenid(),userInfo.getNickname(),userInfo.getHeadimgurl(),userInfo.getAccessToken(),userInfo.getRefreshToken());
            Log.e(logTag,"HeadImg:  "+userInfo.getHeadimgurl()+"\t\nNickName:  "+userInfo.getNickname()+"\t\nAddress:  "+userInfo.getCountry()+userInfo.getProvince()+userInfo.getCity());
        }
    }

    private class QqLoginListener implements IUiListener{

        @Override
        public void onComplete(Object response) {
            try {
                // The SDK response is parsed as JSON; a parse failure falls to the catch below,
                // which dismisses the dialog without any toast.
                JSONObject jsonObject = new JSONObject(response.toString());
                final String accessToken = jsonObject.optString("access_token");
                // optInt returns 0 when expires_in is missing or not numeric, so expiresIn becomes
                // "0" rather than throwing.
                final String expiresIn = jsonObject.optInt("expires_in")+"";
                final String openId = jsonObject.optString("openid");
                // Stored on the Tencent instance before loginWithQQ runs so that getQQToken() and
                // getExpiresIn() return these values in the onSuccess callback.
                tencentAuth.setAccessToken(accessToken,expiresIn);
                tencentAuth.setOpenId(openId);
               LoginUtils.loginWithQQ(getActivity(), openId, accessToken, expiresIn, new LoginUtils.QQLoginCallback() {
                   @Override
                   public void onSuccess(QQUserInfoBean qqUserInfo) {
                       // The nickname and the figureurl_qq_2 image come from the QQ profile, while
                       // the token is read back from the Tencent instance set above.
                       loginWithThirdParty("0", openId,
                               qqUserInfo.getNickname(),
                               qqUserInfo.getFigureurl_qq_2(),
                               tencentAuth.getQQToken().getAccessToken(),tencentAuth.getExpiresIn()+"");
                   }

                   @Override
                   public void onFailed() {
                       Toast.makeText(getActivity(),R.string.msg_login_exception,Toast.LENGTH_SHORT).show();
                       ((LoginActivity)getActivity()).dismissLoading();
                   }

                   @Override
                   public void onCancel() {
                       Toast.makeText(getActivity(),R.string.msg_qqlogin_cancel,Toast.LENGTH_SHORT).show();
                       ((LoginActivity)getActivity()).dismissLoading();
                   }
               });
            } catch (JSONException e) {
                e.printStackTrace();
                ((LoginActivity)getActivity()).dismissLoading();
            }
        }

        @Override
        public void onError(UiError uiError) {
            ((LoginActivity)getActivity()).dismissLoading();
            // The toast carries the SDK's error code and message; the dialog is dismissed first so
            // the user can retry.
            Toast.makeText(getActivity(),"2131230835:"+ uiError.errorCode+"  "+uiError.errorMessage,Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel() {
            ((LoginActivity)getActivity()).dismissLoading();
            Toast.makeText(getActivity(),R.string.msg_qqlogin_cancel,Toast.LENGTH_SHORT).show();
        }
    }

}
