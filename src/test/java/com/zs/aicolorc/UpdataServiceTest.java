/*
 * Runs UpdataService against StubServer twice. The first download ends in an install intent for
 * the saved APK. The second is pointed at a missing path and ends in a failure toast. Both tests
 * check that MyApplication.isDownloading is back to false. The second test overwrites the static
 * MyApplication.serverUrl, so it calls StubServer.start() again in finally; later tests then begin
 * from the URL start() sets up rather than the /none path.
 */
package com.zs.aicolorc;

import android.app.Application;
import android.content.Intent;

import com.zs.application.MyApplication;
import com.zs.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdataServiceTest {

    @Test
    public void downloadsTheApkAndAsksToInstallIt() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // create() then startCommand(flags 0, startId 1) run onCreate and onStartCommand. The
        // download finishes asynchronously, hence the wait for a started activity.
        Robolectric.buildService(UpdataService.class).create().startCommand(0, 1);
        App.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data URI carries the app's FileProvider authority, so the installer is handed a
        // content URI.
        assertEquals("com.zs.aicolorc.fileprovider", install.getData().getAuthority());
        // kept in the app's own files, out of other apps' reach
        File apk = new File(app.getFilesDir(), "AIColor.apk");
        // The test expects the whole 64 * 1024 = 65536 bytes to be written; a partial file fails
        // here.
        assertEquals(64 * 1024, apk.length());
        assertFalse(MyApplication.isDownloading);
    }

    @Test
    public void aFailedDownloadSaysSo() throws Exception {
        MyApplication.serverUrl = StubServer.start() + "/none";
        try {
            Robolectric.buildService(UpdataService.class).create().startCommand(0, 1);
            App.await(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            StubServer.start();
        }
        assertEquals("下载新版本失败", ShadowToast.getTextOfLatestToast());
        assertFalse(MyApplication.isDownloading);
        // getNextStartedActivity returns null when nothing was started, so no install prompt
        // followed the failure.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
