/*
 * Robolectric test of the splash screen. It checks that the launcher intent resolves to it, that
 * it finishes only after at least 2 s of real time, and that it starts the main window. It then
 * sends its static handler a finished-download message and expects the installer intent to carry a
 * content-scheme Uri.
 */
package com.zs.aicolorc;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QidongTest {

    /** Job 1: the launcher's activity, the splash, waits its delay, then starts the main window and finishes. */
    @Test
    public void startsMainWindowAfterItsDelay() {
        // Real time is taken before the activity is built, so the delay the splash applies is
        // fully measured.
        long start = System.nanoTime();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Qidong.class.getName(), launch.getComponent().getClassName());
        Qidong splash = Robolectric.buildActivity(Qidong.class, launch).setup().get();
        // App.await lets real time pass while it pumps the main looper, for up to 20 s.
        App.await(splash::isFinishing);
        assertTrue(System.nanoTime() - start >= 2000_000_000L);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainWindowActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // a finished download hands the package to the installer through the FileProvider
        UpdateChecker.progressDialog = new ProgressDialog(splash);
        Message done = new Message();
        // arg1 of 100 marks the download as complete.
        done.arg1 = 100;
        Qidong.launchHandler.handleMessage(done);
        // A content scheme rather than a file scheme shows the package Uri came through the
        // FileProvider.
        assertEquals("content", shadowOf(splash).getNextStartedActivity().getData().getScheme());
    }
}
