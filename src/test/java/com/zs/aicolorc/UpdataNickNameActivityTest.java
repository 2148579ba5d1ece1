/*
 * Signs in with a fresh account and opens UpdataNickNameActivity with a "nickName" extra. It
 * checks that the field is prefilled, that an empty name is refused with a toast, and that a new
 * name is accepted. The Events subscriber is registered only around the successful commit. It is
 * unregistered in finally, so a failed wait does not leave it on the default EventBus.
 */
package com.zs.aicolorc;

import android.content.Intent;
import android.widget.EditText;

import com.zs.bean.UpdataInfoBean;
import com.zs.login.LoginFragmentTest;
import com.zs.stubserver.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.zs.login.LoginFragmentTest.await;
import static com.zs.login.LoginFragmentTest.awaitToast;
import static org.junit.Assert.assertEquals;

/** Job 22: the nickname screen. */
@RunWith(RobolectricTestRunner.class)
public class UpdataNickNameActivityTest {

    @Test
    public void nickname() throws Exception {
        StubServer.start();
        // nanoTime gives each run its own address, so the registration inside signIn never meets
        // an account made earlier.
        LoginFragmentTest.signIn("nick" + System.nanoTime() + "@mail.test", "secret1");
        Intent intent = new Intent().putExtra("nickName", "old");
        UpdataNickNameActivity activity = Robolectric.buildActivity(UpdataNickNameActivity.class, intent).setup().get();
        EditText name = activity.findViewById(R.id.et_editnickname);
        assertEquals("old", name.getText().toString());
        name.setText("");
        activity.findViewById(R.id.fl_commit).performClick();
        // awaitToast polls until the latest toast equals this resource's text.
        awaitToast(R.string.msg_input_nickname);

        LoginFragmentTest.Events events = new LoginFragmentTest.Events();
        EventBus.getDefault().register(events);
        name.setText("新名字");
        activity.findViewById(R.id.fl_commit).performClick();
        try {
            // Finishing is the sign that the commit went through; the success toast is checked
            // only after it.
            await(activity::isFinishing);
        } finally {
            EventBus.getDefault().unregister(events);
        }
        awaitToast(R.string.msg_updata_nickname_success);
        // the name comes back from the server, which has saved it
        assertEquals("新名字", events.last(UpdataInfoBean.class).getUserName());
    }
}
