/*
 * Robolectric tests of the about screen. They check the version text and the fold toggles of its
 * sections, then run the update check against StubServer with an equal and then a newer version,
 * and expect UpdataService to start after the update is accepted. They also send a late progress
 * message once the activity reference is gone, and check the toast shown while a download is
 * running.
 */
package com.zs.aicolorc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zs.application.MyApplication;
import com.zs.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** Taps "check update" and waits for the answer's dialog. */
    private static AlertDialog check(AboutActivity about) {
        // Without the reset, a dialog from an earlier check would satisfy the wait at once and be
        // returned stale.
        ShadowAlertDialog.reset();
        about.findViewById(R.id.textViewCheck).performClick();
        // The answer arrives asynchronously, so the main looper is pumped until a dialog appears.
        App.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void showsVersionFoldsSectionsAndChecksForUpdates() throws Exception {
        StubServer.start();
        App.grantAll();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("当前版本： 1.0", ((TextView) about.findViewById(R.id.textVersion)).getText().toString());
        // Each pair is a title and the body it folds; one click shows the body and a second click
        // hides it.
        int[][] sections = {{R.id.textViewAbout, R.id.textViewImage}, {R.id.textViewQuestion, R.id.textViewConnect}};
        for (int[] section : sections) {
            View title = about.findViewById(section[0]), body = about.findViewById(section[1]);
            title.performClick();
            assertEquals(View.VISIBLE, body.getVisibility());
            title.performClick();
            assertEquals(View.GONE, body.getVisibility());
        }

        StubServer.setLatestVersion("1.0");
        assertEquals("当前已经是最新版本", message(check(about)));

        StubServer.setLatestVersion("1.1");
        AlertDialog update = check(about);
        assertEquals("当前版本：1.0\n服务器版本：1.1", message(update));
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-looper work so the service start is recorded before it is asserted.
        App.idle();
        assertEquals(UpdataService.class.getName(),
                shadowOf(about).getNextStartedService().getComponent().getClassName());

        // a progress message that arrives once the screen is collected is dropped
        ((WeakReference<?>) ReflectionHelpers.getField(AboutActivity.updateHandler, "activityRef")).clear();
        // With the weak reference emptied, handleMessage has to return without touching the
        // screen; the test passes as long as nothing throws.
        Message late = new Message();
        late.arg1 = 50;
        AboutActivity.updateHandler.handleMessage(late);
    }

    @Test
    public void noCheckWhileDownloading() {
        MyApplication.isDownloading = true;
        try {
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            about.findViewById(R.id.textViewCheck).performClick();
        } finally {
            // The static flag is restored in finally so later tests start without a download in
            // progress, even when setup throws.
            MyApplication.isDownloading = false;
        }
        assertEquals("正在下载新版本，详细进度请查看通知栏", ShadowToast.getTextOfLatestToast());
    }
}
