/*
 * Drives MainWindowActivity through permission outcomes, preview-frame delivery and double-tap
 * colour picking. The permission tests grant a chosen set of permissions on the application's
 * shadow and set whether the camera rationale may show. The frame tests start through
 * App.startMain and keep the controller so @After can pause it. Private fields of the mode and
 * renderer are read through ReflectionHelpers by name, so renaming those fields breaks these
 * tests.
 */
package com.zs.camera;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;

import com.google.android.cameraview.CameraView;
import com.zs.aicolorc.App;
import com.zs.aicolorc.MainWindowActivity;
import com.zs.aicolorc.R;
import com.zs.modes.BrandishModule;
import com.zs.widget.CircleColorBoxesLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = App.SCREEN)
public class CameraActivityTest {

    /**
     * RED and BLUE differ in every channel, so an average of the two is distinguishable from
     * either.
     */
    private static final int RED = Color.rgb(200, 60, 40), BLUE = Color.rgb(40, 120, 200);
    private static final String FAILED = "权限获取失败，无法启动应用";

    private ActivityController<MainWindowActivity> controller;

    /** Pausing ends the renderer's microphone thread. */
    @After
    public void pause() {
        if (controller != null)
            controller.pause();
    }

    /** Job 2: every permission granted: the camera surface is bound and the back camera opens. */
    @Test
    public void grantedPermissionsBindTheCamera() {
        // Both the grants and the cameras must be in place before the build, since setup() runs
        // onCreate and onResume immediately.
        App.grantAll();
        App.addCameras();
        MainWindowActivity main = Robolectric.buildActivity(MainWindowActivity.class).setup().get();
        App.idle();
        assertNotNull(main.findViewById(R.id.mSurfaceView));
        assertEquals(CameraView.FACING_BACK, main.getFacing());
        assertNotNull(App.camera(main));
    }

    /** Job 2: the camera refused, may be asked again: the rationale, then the failure toast; the window stays, unbound. */
    @Test
    public void refusedPermissionShowsFailureToast() {
        // askAgain true makes shouldShowRequestPermissionRationale true for CAMERA, which is what
        // leads to the rationale dialog.
        MainWindowActivity main = startWithoutCamera(true);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(rationale).getMessage().toString().endsWith("相机"));
        // Declining the rationale yields the FAILED toast, and assertSame shows that no further
        // dialog replaced the rationale.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        assertSame(rationale, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(main.isFinishing());
        assertNull(main.findViewById(R.id.mSurfaceView));
        // With no camera bound, the test expects getFacing to report 404 rather than a CameraView
        // facing.
        assertEquals(404, main.getFacing());
    }

    /** Job 2: refused for good: the toast and the settings dialog, whose button opens the app's settings; the window ends. */
    @Test
    public void permissionRefusedForGoodOpensSettingsDialog() {
        // askAgain false takes the refused-for-good path: the toast and the settings dialog appear
        // together, and the activity is already finishing.
        MainWindowActivity main = startWithoutCamera(false);
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(settings.isShowing());
        assertTrue(shadowOf(settings).getMessage().toString().endsWith("开启：\n\n相机"));
        assertTrue(main.isFinishing());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings intent points at this app's own package URI.
        assertEquals("package:com.zs.aicolorc", intent.getDataString());
    }

    /** Job 3: a camera frame reaches the window (a copy), the current mode's onPreviewFrame and its renderer. */
    @Test
    public void previewFrameReachesModeAndRenderer() {
        MainWindowActivity main = startMain();
        // The test expects the first mode to be a BrandishModule.
        BrandishModule mode = (BrandishModule) App.currentModule(main);
        byte[] frame = App.frame(640, 480, RED);
        App.feed(main, frame);
        App.feed(main, frame);
        // assertSame proves that frameBuffers holds the very arrays passed in, not copies. The
        // renderer's counter is expected to read 2 after two frames.
        byte[][] buffers = ReflectionHelpers.getField(mode, "frameBuffers");
        assertSame(frame, buffers[0]);
        assertSame(frame, buffers[1]);
        assertEquals(2, (int) ReflectionHelpers.getField(mode.renderer, "random"));
        // Zeroing the caller's array after feeding shows that getFrameData kept its own copy: it
        // still equals the contents from before the zeroing.
        byte[] copy = frame.clone();
        Arrays.fill(frame, (byte) 0);
        assertArrayEquals(copy, main.getFrameData());
    }

    /**
     * Job 4: red and blue side by side (top and bottom of the screen): a double tap inside each gives its colour,
     * on the border the average of the 3x3 pixels, in a corner the average of the pixels inside the frame;
     * the front camera's frame is flipped.
     */
    @Test
    public void doubleTapPicksTheAveragedColour() {
        MainWindowActivity main = startMain();
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.module_viewpager)).setCurrentItem(5);
        // Red fills the top half of the screen and blue the bottom. The taps land inside red (y
        // 480), inside blue (y 1440) and on the border (y 960).
        App.feed(main, App.frame(640, 480, RED, BLUE));
        App.doubleTap(main, 540, 480);
        App.doubleTap(main, 540, 1440);
        App.doubleTap(main, 540, 960);
        // On the border the 3x3 block holds one red row and two blue rows, so each channel weighs
        // red once and blue twice. For example, red channel (200 + 80) / 3 = 93 after truncation;
        // likewise green 100 and blue 146.
        int third = Color.rgb((200 + 2 * 40) / 3, (60 + 2 * 120) / 3, (40 + 2 * 200) / 3);
        assertColours(main, RED, BLUE, third);
        // Clearing empties the boxes. A tap at (0, 0) then averages only the pixels that fall
        // inside the frame, all red.
        main.findViewById(R.id.bottomlayout_clear).performClick();
        App.doubleTap(main, 0, 0);
        assertColours(main, RED);
        // The boxes still hold the corner's RED. After switching to the front camera, the same top
        // tap that gave RED before now adds BLUE, because the frame is flipped.
        main.findViewById(R.id.toplayout_reversal).performClick();
        App.feed(main, App.frame(640, 480, RED, BLUE));
        App.doubleTap(main, 540, 480);
        assertColours(main, RED, BLUE);
    }

    private MainWindowActivity startMain() {
        return (controller = App.startMain()).get();
    }

    /**
     * fillSrcColors returns how many boxes are filled. Each of the four bytes (shifts 0, 8, 16,
     * 24) must match within 3 to allow for integer averaging, with the picked colour in hex as the
     * message.
     */
    private static void assertColours(MainWindowActivity main, int... expected) {
        int[] picked = new int[3];
        CircleColorBoxesLayout boxes = main.findViewById(R.id.magiccolor_colorboxeslayout);
        assertEquals(expected.length, boxes.fillSrcColors(picked));
        for (int i = 0; i < expected.length; i++)
            for (int shift = 0; shift < 32; shift += 8)
                assertEquals(Integer.toHexString(picked[i]), expected[i] >>> shift & 0xFF, picked[i] >>> shift & 0xFF, 3);
    }

    /**
     * Every permission except CAMERA is granted, so only the camera request is refused.
     */
    private static MainWindowActivity startWithoutCamera(boolean askAgain) {
        App.addCameras();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, askAgain);
        MainWindowActivity main = Robolectric.buildActivity(MainWindowActivity.class).setup().get();
        App.idle();
        return main;
    }
}
