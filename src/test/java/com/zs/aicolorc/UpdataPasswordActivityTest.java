/*
 * Signs in with a new account and runs UpdataPasswordActivity through seven inputs, each paired by
 * index with the toast it must produce: six refusals, then success. The last case also finishes
 * the activity, starts LoginActivity and posts the string "password_updata_success" on the
 * EventBus. Logging in again with "newpass" then shows that the server stored the change.
 */
package com.zs.aicolorc;

import com.zs.login.LoginActivity;
import com.zs.login.LoginFragmentTest;
import com.zs.stubserver.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.zs.login.LoginFragmentTest.await;
import static com.zs.login.LoginFragmentTest.awaitToast;
import static com.zs.login.LoginFragmentTest.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: the password screen's six checks, then a change that sends the user back to login. */
@RunWith(RobolectricTestRunner.class)
public class UpdataPasswordActivityTest {

    @Test
    public void password() throws Exception {
        StubServer.start();
        String email = "pwd" + System.nanoTime() + "@mail.test";
        LoginFragmentTest.signIn(email, "secret1");
        UpdataPasswordActivity activity = Robolectric.buildActivity(UpdataPasswordActivity.class).setup().get();
        // Rows are old, new, confirm. By index they cover: empty old, empty new, empty confirm, a
        // 3-character new password (while 7-character "newpass" passes), confirm differing from
        // new, new equal to old, and the valid change.
        String[][] cases = {{"", "newpass", "newpass"}, {"secret1", "", "newpass"}, {"secret1", "newpass", ""},
                {"secret1", "new", "new"}, {"secret1", "newpass", "newpas2"}, {"secret1", "secret1", "secret1"},
                {"secret1", "newpass", "newpass"}};
        int[] toasts = {R.string.msg_input_oldpwd, R.string.msg_input_newpwd, R.string.msg_confirm_newpwd,
                R.string.msg_pwd_lenth_error, R.string.msg_updata_pwd_error1, R.string.msg_updata_pwd_error2,
                R.string.msg_updata_pwd_success};
        LoginFragmentTest.Events events = new LoginFragmentTest.Events();
        EventBus.getDefault().register(events);
        try {
            // All three fields are rewritten on every pass, so no row inherits text from the
            // previous one. The valid row must come last because it finishes the activity.
            for (int i = 0; i < cases.length; i++) {
                fill(activity, R.id.et_editpassword_oldpassword, cases[i][0]);
                fill(activity, R.id.et_editpassword_newpassword, cases[i][1]);
                fill(activity, R.id.et_editpassword_confirmpassword, cases[i][2]);
                activity.findViewById(R.id.fl_commit).performClick();
                awaitToast(toasts[i]);
            }
            await(activity::isFinishing);
        } finally {
            EventBus.getDefault().unregister(events);
        }
        // The activity's shadow records the intent it started; its component must name
        // LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // got holds the raw posted objects, and contains compares with equals, so a posted String
        // equal to this one matches.
        assertTrue(events.got.contains("password_updata_success"));
        // the server took the new password
        LoginActivity login = LoginFragmentTest.start();
        LoginFragmentTest.login(login, email, "newpass");
        await(login::isFinishing);
    }
}
