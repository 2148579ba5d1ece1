/*
 * Runs the login activity against the stub server through a whole register-then-login round. It
 * opens the register tab, registers a fresh address, and sees the same submission refused as a
 * duplicate. It then switches back to the login tab and logs in with those credentials until the
 * activity finishes. LoginFragmentTest's helpers start the activity, fill fields and wait for
 * toasts.
 */
package com.zs.login;

import com.zs.aicolorc.R;
import com.zs.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zs.login.LoginFragmentTest.await;
import static com.zs.login.LoginFragmentTest.awaitToast;
import static com.zs.login.LoginFragmentTest.fill;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 19: the register tab registers a new account, which then logs in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {

    @Test
    public void registerThenLogin() throws Exception {
        StubServer.start();
        LoginActivity activity = LoginFragmentTest.start();
        // The register fragment's views are not in the hierarchy until its tab is first chosen, so
        // the email field is missing, not merely hidden.
        assertNull(activity.findViewById(R.id.et_register_email));
        activity.findViewById(R.id.ll_login_register).performClick();
        // Waits for the field to exist rather than assuming the tab click adds it at once.
        await(() -> activity.findViewById(R.id.et_register_email) != null);
        assertTrue(activity.findViewById(R.id.et_register_email).isShown());
        assertFalse(activity.findViewById(R.id.btn_login).isShown());

        // nanoTime gives each run a new address, so the first registration can succeed even if the
        // server already holds earlier accounts.
        String email = "reg" + System.nanoTime() + "@mail.test";
        fill(activity, R.id.et_register_email, email);
        fill(activity, R.id.et_register_password, "secret1");
        fill(activity, R.id.et_register_confirm, "secret1");
        activity.findViewById(R.id.btn_register).performClick();
        awaitToast(R.string.msg_register_success);
        // Repeating the identical submission must now get the already-exists answer.
        activity.findViewById(R.id.btn_register).performClick();
        awaitToast(R.string.msg_register_exist);

        activity.findViewById(R.id.ll_login_login).performClick();
        await(() -> activity.findViewById(R.id.btn_login).isShown());
        assertFalse(activity.findViewById(R.id.et_register_email).isShown());
        LoginFragmentTest.login(activity, email, "secret1");
        await(activity::isFinishing);
    }
}
