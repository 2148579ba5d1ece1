/*
 * Tests email, QQ and WeChat login through LoginActivity. It also provides static helpers used by
 * the account tests: await and awaitToast polling, start, fill, login, account registration
 * through the SOAP emailRegister call, and signIn, which chains them. Before each test it starts
 * StubServer and clears MyApplication.appToken and isLoggedIn, so a login left by an earlier test
 * does not count. An Events subscriber is registered on the default EventBus for the length of
 * each test. Events keeps every posted object, so a test can take the newest of a type.
 */
package com.zs.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.zs.aicolorc.App;
import com.zs.aicolorc.R;
import com.zs.aicolorc.wxapi.WXEntryActivity;
import com.zs.application.MyApplication;
import com.zs.bean.UserInfoBean;
import com.zs.net.soap.RequestParams;
import com.zs.net.soap.SoapClient;
import com.zs.net.soap.SoapManager;
import com.zs.stubserver.StubServer;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18 (email login), 20 (QQ login) and 21 (WeChat login) through LoginActivity; helpers for the other account tests. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    /** Catches what the app posts on the EventBus. */
    public static class Events {
        /**
         * EventBus delivers on the posting thread by default, which can be a worker thread, while
         * the test thread reads the list; a copy-on-write list tolerates that.
         */
        public final List<Object> got = new CopyOnWriteArrayList<Object>();

        @Subscribe
        public void on(Object event) {
            got.add(event);
        }

        public <T> T last(Class<T> type) {
            // Scans from the newest event back and returns null if no event of the type was
            // posted.
            for (int i = got.size() - 1; i >= 0; i--)
                if (type.isInstance(got.get(i)))
                    return type.cast(got.get(i));
            return null;
        }
    }

    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        MyApplication.appToken = "";
        MyApplication.isLoggedIn = false;
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    /** App.await, then done must hold. */
    public static void await(BooleanSupplier done) {
        // App.await reports whether done held before it gave up; assertTrue turns a timeout into a
        // test failure.
        assertTrue(App.await(done));
    }

    public static void awaitToast(int text) {
        // Only the latest toast is compared. A test that expects the same text twice must call
        // ShadowToast.reset in between, as emailLogin does.
        String want = RuntimeEnvironment.getApplication().getString(text);
        await(() -> want.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static LoginActivity start() {
        // Permissions are granted before the build, so onCreate already sees them.
        App.grantAll();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        App.idle();
        return activity;
    }

    public static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types an email and a password into the login tab and presses the login button. */
    public static void login(LoginActivity activity, String email, String password) {
        fill(activity, R.id.et_login_email, email);
        fill(activity, R.id.et_login_password, password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    /** An account on the server, made by the app's emailRegister call. */
    public static void account(String email, String password) {
        RequestParams params = new RequestParams();
        params.put("Email", email);
        params.put("pwd", password);
        // A one-element array lets the anonymous callback store its answer. null means no answer
        // yet, and either callback fills it.
        String[] answer = new String[1];
        // Posts emailRegister to serverUrl + "/Service.asmx" with the tempuri namespace and the
        // Email and pwd parameters.
        SoapManager.getInstance(RuntimeEnvironment.getApplication()).send(MyApplication.serverUrl + "/Service.asmx",
                "http://tempuri.org/", "emailRegister", params, new SoapClient.SoapCallback() {
                    public void onSuccess(SoapSerializationEnvelope envelope) throws SoapFault {
                        answer[0] = envelope.getResponse().toString();
                    }

                    public void onFailure(Exception e) {
                        answer[0] = e.toString();
                    }
                });
        await(() -> answer[0] != null);
        // The response must contain "OK" in quotes; otherwise the response or exception text
        // becomes the failure message.
        assertTrue(answer[0], answer[0].contains("\"OK\""));
    }

    /** Signs in through the login tab, as the account screens expect. */
    public static void signIn(String email, String password) {
        account(email, password);
        LoginActivity activity = start();
        login(activity, email, password);
        // The login activity finishes only after a successful login, so this wait is the sign-in.
        await(activity::isFinishing);
    }

    @Test
    public void emailLogin() {
        String email = "eve" + System.nanoTime() + "@mail.test";
        account(email, "secret1");
        LoginActivity activity = start();
        // Rows by index: empty email, the malformed "eve@mail", empty password, a 5-character
        // password (the 7-character "secret1" passes), wrong password, unknown account. Each row
        // is paired with its toast below.
        String[][] cases = {{"", "secret1"}, {"eve@mail", "secret1"}, {email, ""}, {email, "12345"},
                {email, "wrong12"}, {"nobody@mail.test", "secret1"}};
        int[] toasts = {R.string.msg_email_is_null, R.string.msg_email_is_error, R.string.msg_pwd_is_null,
                R.string.msg_pwd_lenth_error, R.string.msg_login_fail, R.string.msg_login_noexist};
        for (int i = 0; i < cases.length; i++) {
            login(activity, cases[i][0], cases[i][1]);
            awaitToast(toasts[i]);
            // Clearing the toast keeps the next awaitToast from matching an older toast.
            ShadowToast.reset();
        }
        assertFalse(activity.isFinishing());

        login(activity, email, "secret1");
        await(activity::isFinishing);
        UserInfoBean user = events.last(UserInfoBean.class);
        assertEquals(email.substring(0, email.indexOf('@')), user.getUserName());
        assertFalse(user.getToken().isEmpty());
        assertEquals(user.getToken(), MyApplication.appToken);
        assertEquals(email, MyApplication.appChannel);
        // Email logins store type "100" in the "userinfo" preferences, whereas the WeChat login
        // below stores "1".
        assertEquals("100", activity.getSharedPreferences("userinfo", 0).getString("type", null));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_login_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqLogin() {
        LoginActivity activity = start();
        activity.findViewById(R.id.iv_login_qq).performClick();
        // The QQ button starts an activity for result with Tencent.ACTION_LOGIN. receiveResult
        // hands back a token, openid and expiry as the QQ app's answer.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Tencent.ACTION_LOGIN, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "qq-token").putExtra("openid", "Q7").putExtra("expires_in", 7776000));
        await(activity::isFinishing);
        // The user name is the fixed prefix followed by the openid "Q7"; the openid and token are
        // saved in "userinfo".
        assertEquals("QQ用户Q7", events.last(UserInfoBean.class).getUserName());
        assertEquals("Q7", activity.getSharedPreferences("userinfo", 0).getString("openId", null));
        assertEquals("qq-token", activity.getSharedPreferences("userinfo", 0).getString("accessToken", null));
        assertTrue(MyApplication.isLoggedIn);
    }

    @Test
    public void wechatLogin() {
        LoginActivity activity = start();
        activity.findViewById(R.id.iv_login_wechat).performClick();
        // The sandbox has no WeChat app installed, so the click only shows msg_no_wechat.
        assertEquals(activity.getString(R.string.msg_no_wechat), ShadowToast.getTextOfLatestToast());

        // WeChat's answer arrives as WXEntryActivity with error code 0 and the code "W9". Building
        // it completes the login, and both it and LoginActivity finish.
        Intent callback = new Intent(activity, WXEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0).putExtra(WXAPIFactory.EXTRA_CODE, "W9");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get();
        await(activity::isFinishing);
        assertTrue(entry.isFinishing());
        UserInfoBean user = events.last(UserInfoBean.class);
        assertEquals("微信用户W9", user.getUserName());
        assertEquals(user.getToken(), MyApplication.appToken);
        assertEquals("1", activity.getSharedPreferences("userinfo", 0).getString("type", null));

        // an answer with another error code closes the callback screen too
        Intent failed = new Intent(activity, WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_ERR_CODE, -1);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, failed).setup().get().isFinishing());
    }
}
