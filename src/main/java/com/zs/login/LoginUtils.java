/*
 * Logs users in and fetches third-party profiles. Email and third-party logins both go through
 * loginWithServer, one SOAP call whose reply text is parsed into UserInfoBean and, by its respon
 * value, mapped to a LoginCallback method posted to the main thread. A QQ profile lookup is a
 * single OkGo GET. WeChat takes two chained GETs, code to token and then token to profile, and the
 * token fields are merged into the profile before parsing. saveUserInfo stores the chosen login in
 * SharedPreferences. Apart from constants, the only static state is the two mutable root URLs.
 */
package com.zs.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zs.application.MyApplication;
import com.zs.bean.QQUserInfoBean;
import com.zs.bean.UserInfoBean;
import com.zs.bean.WeChatUserInfoBean;
import com.zs.net.soap.RequestParams;
import com.zs.net.soap.SoapClient;
import com.zs.net.soap.SoapManager;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录工具类：邮箱登录与第三方账号登录走应用服务器(SOAP)，微信、QQ的用户信息走其开放接口(OkGo)。
 * 回调都在主线程执行。
 */
public class LoginUtils {

    /*微信、QQ开放接口的根地址，运行和测试时由系统属性 aicolor.wechat / aicolor.qq 指向替身服务器*/
    public static String wechatRoot = System.getProperty("aicolor.wechat", "https://api.weixin.qq.com/sns");
    /**
     * Both roots are public and non-final and are read whenever a request is built, so a change
     * affects only later requests.
     */
    public static String qqRoot = System.getProperty("aicolor.qq", "https://graph.qq.com");

    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * Sent as appid and secret when a WeChat code is exchanged for a token.
     */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    /**
     * Sent as oauth_consumer_key on the QQ user-info request.
     */
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /*LoginFragment 在 onDestroy 中按这个标签取消请求*/
    private static final String QQ_TAG = "LoginFragment";
    /**
     * Private SharedPreferences file written by saveUserInfo.
     */
    private static final String PREFS_NAME = "userinfo";

    /**
     * Outcomes of a SOAP login: "OK" maps to onSuccess, "fail" to onFailed and "notexist" to
     * onNotExist; any other respon, a null parse result or a transport failure maps to
     * onException.
     */
    public interface LoginCallback {
        void onSuccess(UserInfoBean userInfo);

        void onFailed();

        void onNotExist();

        void onException();
    }

    /**
     * onCancel is used only when no access token is given; a non-zero or missing ret, unparsable
     * JSON or an HTTP error all give onFailed.
     */
    public interface QQLoginCallback {
        void onSuccess(QQUserInfoBean qqUserInfo);

        void onFailed();

        void onCancel();
    }

    /**
     * onError receives the response of whichever step failed, either the token exchange or the
     * user-info request.
     */
    public interface WeChatLoginCallback {
        void onSuccess(WeChatUserInfoBean info);

        void onError(Response response);
    }

    /*通过邮箱登录*/
    public static void loginWithEmail(Context context, String email, String password, LoginCallback callback) {
        // The keys Email and pwd are the parameter names of the emailLogin server method.
        RequestParams params = new RequestParams();
        params.put("Email", email);
        params.put("pwd", password);
        loginWithServer(context, "emailLogin", params, callback);
    }

    /*第三方账号登录，type: "0" QQ, "1" 微信*/
    public static void loginWithOtherAccount(Context context, String type, String openId, String nickName, String headImg, LoginCallback callback) {
        // The profile name and avatar go to the server as userName and imgURL, alongside type and
        // openId.
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("openId", openId);
        params.put("userName", nickName);
        params.put("imgURL", headImg);
        loginWithServer(context, "otherLogin", params, callback);
    }

    private static void loginWithServer(Context context, String methodName, RequestParams params, final LoginCallback callback) {
        SoapManager.getInstance(context.getApplicationContext()).send(MyApplication.serverUrl + "/Service.asmx", NAMESPACE, methodName, params, new SoapClient.SoapCallback() {
            @Override
            public void onSuccess(SoapSerializationEnvelope envelope) throws SoapFault {
                // The SOAP result is JSON text; Gson can yield null here, which the main-thread
                // code treats like an unknown reply.
                final UserInfoBean userInfo = new Gson().fromJson(envelope.getResponse().toString(), UserInfoBean.class);
                // Parsing stays on the SOAP callback thread; only the dispatch to the callback
                // moves to the main thread.
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        String respon = userInfo == null ? null : userInfo.getRespon();
                        // The comparison is case-sensitive: "OK" succeeds, while "ok" or an absent
                        // respon ends in onException.
                        if ("OK".equals(respon))
                            callback.onSuccess(userInfo);
                        else if ("fail".equals(respon))
                            callback.onFailed();
                        else if ("notexist".equals(respon))
                            callback.onNotExist();
                        else
                            callback.onException();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // A transport or SOAP failure is reported the same way as an unrecognised
                        // reply.
                        callback.onException();
                    }
                });
            }
        });
    }

    /*用QQ登录得到的授权向QQ开放接口取用户昵称和头像；没有授权视为取消*/
    public static void loginWithQQ(Context context, String openId, String accessToken, String expiresIn, final QQLoginCallback callback) {
        // A null or empty token sends no request and reports onCancel at once, on the caller's
        // thread.
        if (accessToken == null || accessToken.isEmpty()) {
            callback.onCancel();
            return;
        }
        OkGo.<String>get(qqRoot + "/user/get_user_info").tag(QQ_TAG)
                .params("access_token", accessToken)
                .params("oauth_consumer_key", QQ_APP_ID)
                .params("openid", openId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // A missing ret defaults to -1 and counts as a failure; with ret 0 the
                            // same body is parsed a second time, now by Gson into QQUserInfoBean.
                            if (new JSONObject(response.body()).optInt("ret", -1) == 0) {
                                callback.onSuccess(new Gson().fromJson(response.body(), QQUserInfoBean.class));
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after a non-zero ret or a JSON parse error.
                        callback.onFailed();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        callback.onFailed();
                    }
                });
    }

    /*用微信回调的code换取access_token，再取用户信息*/
    public static void autoLoginWeChat(Context context, final String tag, String code, final WeChatLoginCallback callback) {
        // The caller's tag is applied to both chained requests, so cancelling by that tag stops
        // whichever step is pending.
        OkGo.<String>get(wechatRoot + "/oauth2/access_token").tag(tag)
                .params("appid", WECHAT_APP_ID)
                .params("secret", WECHAT_APP_SECRET)
                .params("code", code)
                .params("grant_type", "authorization_code")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject token = new JSONObject(response.body());
                            // A reply without access_token, such as an error object, stops the
                            // chain with onError and this response.
                            if (token.has("access_token"))
                                getWeChatUserInfo(tag, token, callback);
                            else
                                callback.onError(response);
                        } catch (JSONException e) {
                            callback.onError(response);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        callback.onError(response);
                    }
                });
    }

    /**
     * Uses the access_token and openid from the token reply, and the resulting bean also carries
     * the tokens from that reply.
     */
    private static void getWeChatUserInfo(String tag, final JSONObject token, final WeChatLoginCallback callback) {
        OkGo.<String>get(wechatRoot + "/userinfo").tag(tag)
                .params("access_token", token.optString("access_token"))
                .params("openid", token.optString("openid"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject info = new JSONObject(response.body());
                            // WeChat signals errors inside a successful HTTP reply with errcode,
                            // so the presence of that key is treated as a failure.
                            if (info.has("errcode")) {
                                callback.onError(response);
                                return;
                            }
                            /*用户信息里没有令牌，并入换取令牌时的答复*/
                            info.put("access_token", token.optString("access_token"));
                            info.put("refresh_token", token.optString("refresh_token"));
                            // Gson maps the merged keys onto the bean's snake_case fields.
                            callback.onSuccess(new Gson().fromJson(info.toString(), WeChatUserInfoBean.class));
                        } catch (JSONException e) {
                            callback.onError(response);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        callback.onError(response);
                    }
                });
    }

    /*保存登录信息，type: "100" 邮箱, "0" QQ, "1" 微信*/
    public static void saveUserInfo(Context context, String type, String email, String password, String openId, String accessToken, String refreshToken) {
        // All six keys are written on every call, so values left by an earlier login of another
        // type are overwritten; a null value removes its key.
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.putString("type", type);
        edit.putString("email", email);
        edit.putString("password", password);
        edit.putString("openId", openId);
        edit.putString("accessToken", accessToken);
        edit.putString("refreshToken", refreshToken);
        // apply commits in the background and reports no write failure.
        edit.apply();
    }

    private static void runOnMain(Runnable r) {
        // Always posts, even from the main thread, so callbacks run later rather than inside the
        // caller.
        new Handler(Looper.getMainLooper()).post(r);
    }
}
