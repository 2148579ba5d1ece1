/*
 * Exercises capture on MainWindowActivity: a photo saved and shown as a thumbnail, video start and
 * stop with media-scan broadcasts, a recorder whose prepare throws, the front camera, the beauty
 * toggle and pinch zoom. Each test starts through start(), which waits until the renderer's
 * levelThread exists. Each test pauses the controller at its end to stop that thread. Saved files
 * are looked up in the public DCIM/Camera directory, and broadcasts are read from the
 * application's shadow.
 */
package com.zs.camera;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Environment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.cameraview.CameraView;
import com.zs.aicolorc.App;
import com.zs.aicolorc.MainWindowActivity;
import com.zs.aicolorc.R;
import com.zs.widget.StateImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = App.SCREEN)
public class CaptureTest {

    private static File[] media() {
        // listFiles returns null when the directory does not exist yet, as before any capture.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
        // The empty array in that case keeps the callers' length checks working.
        return files == null ? new File[0] : files;
    }

    /** App.startMain, then the wait until the preview runs: Brandish's microphone thread is its last step. */
    private static ActivityController<MainWindowActivity> start() {
        ActivityController<MainWindowActivity> controller = App.startMain();
        // levelThread is read by reflection and polled until set; before that, a click on the take
        // button could act on a preview that is not running.
        App.await(() -> ReflectionHelpers.getField(controller.get().getCameraRenderer(), "levelThread") != null);
        return controller;
    }

    @Test
    public void photoIsSavedAndShownAsThumbnail() {
        ActivityController<MainWindowActivity> controller = start();
        MainWindowActivity main = controller.get();
        ImageView thumbnail = main.findViewById(R.id.bottomlayout_previewer);
        main.findViewById(R.id.bottomlayout_takebutton).performClick();
        // the GL thread reads the picture back and saves it; the main looper then shows it
        App.await(() -> thumbnail.getDrawable() instanceof RoundedBitmapDrawable);
        // The saved photo must be the only file, named IMG_ followed by digits and .jpg.
        assertEquals(1, media().length);
        assertTrue(media()[0].getName().matches("IMG_\\d+\\.jpg"));
        assertTrue(thumbnail.getDrawable().getIntrinsicWidth() > 0);
        thumbnail.performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        controller.pause();
    }

    @Test
    public void videoRecordsAndStopsWithTheFileSaved() {
        ActivityController<MainWindowActivity> controller = start();
        MainWindowActivity main = controller.get();
        ViewPager modeBar = main.findViewById(R.id.mModeViewPager);
        TextView time = main.findViewById(R.id.text_recordtime);
        View take = main.findViewById(R.id.bottomlayout_takebutton);
        // Page 1 of the mode bar is the video mode. The first tap starts recording: the timer
        // shows 00:00:00 and the mode bar is hidden until the second tap stops it.
        modeBar.setCurrentItem(1);
        take.performClick();
        App.idle();
        assertEquals("00:00:00", time.getText().toString());
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals(View.INVISIBLE, modeBar.getVisibility());
        take.performClick();
        App.idle();
        assertEquals(View.INVISIBLE, time.getVisibility());
        assertEquals(View.VISIBLE, modeBar.getVisibility());
        // Stopping broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with the file's path, which must lie
        // in DCIM/Camera and be named VID_ followed by digits and .mp4.
        List<Intent> scans = shadowOf(main.getApplication()).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scans.get(0).getAction());
        assertTrue(scans.get(0).getData().getPath().matches(".*/DCIM/Camera/VID_\\d+\\.mp4"));
        // leaving the window while recording ends the recording and keeps its file
        take.performClick();
        controller.pause();
        assertEquals(2, shadowOf(main.getApplication()).getBroadcastIntents().size());
        controller.resume();
        // After resume the module bar is shown again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.modulebarlayout).getVisibility());
        controller.pause();
    }

    /** A recorder that fails to prepare, as on a device whose storage is unavailable. */
    @Implements(MediaRecorder.class)
    public static class FailingRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void prepare() {
            throw new IllegalStateException("prepare failed");
        }
    }

    @Test
    @Config(shadows = FailingRecorder.class)
    public void aRecordingThatCannotStartKeepsTheControls() {
        ActivityController<MainWindowActivity> controller = start();
        MainWindowActivity main = controller.get();
        ViewPager modeBar = main.findViewById(R.id.mModeViewPager);
        modeBar.setCurrentItem(1);
        main.findViewById(R.id.bottomlayout_takebutton).performClick();
        App.idle();
        // When prepare throws, the timer stays hidden and the mode bar visible, so the user can
        // still switch modes.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.text_recordtime).getVisibility());
        assertEquals(View.VISIBLE, modeBar.getVisibility());
        controller.pause();
    }

    private static int beauty(MainWindowActivity main) {
        // The field is read by name. The assertions below expect 1 with beauty on and 0 with it
        // off.
        return ReflectionHelpers.getField(main.beautyProcessor, "beautyState");
    }

    /** Two fingers on the camera surface, gap px apart up and down the screen's middle. */
    private static void pinch(View surface, int action, float gap) {
        // Pointer 0 sits at y = 960 − gap/2 and pointer 1 at 960 + gap/2. With gap 200 they sit at
        // 860 and 1060, at x 540.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 540;
            coords[i].y = 960 + (i * 2 - 1) * gap / 2;
        }
        // One event carries both pointers, with pressure and size 1 and every other flag 0.
        // recycle returns it to the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        surface.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void reversalBeautyAndPinch() {
        ActivityController<MainWindowActivity> controller = start();
        MainWindowActivity main = controller.get();
        main.findViewById(R.id.toplayout_reversal).performClick();
        assertEquals(CameraView.FACING_FRONT, main.getFacing());
        // The test expects camera id 1 to be the last one opened after reversal.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The processor learns the facing from a frame, so a frame is fed before facing is read.
        App.feed(main, App.frame(640, 480, Color.RED));
        assertEquals(1, (int) ReflectionHelpers.getField(main.beautyProcessor, "facing"));

        StateImageView beautyButton = main.findViewById(R.id.toplayout_beauty);
        beautyButton.performClick();
        assertEquals(1, beauty(main));
        assertNotNull(beautyButton.getBackground());
        // the next mode's processor smooths as the lit button says
        ((ViewPager) main.findViewById(R.id.module_viewpager)).setCurrentItem(1);
        assertEquals(1, beauty(main));
        beautyButton.performClick();
        assertEquals(0, beauty(main));
        assertNull(beautyButton.getBackground());

        View surface = main.findViewById(R.id.mSurfaceView);
        // The second finger goes down with its index shifted into the pointer-index bits, and the
        // 200 px gap becomes the baseline.
        pinch(surface, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200);
        pinch(surface, MotionEvent.ACTION_MOVE, 400);
        // Doubling the gap from 200 to 400 yields zoom 0.02.
        assertEquals(0.02f, main.cameraView.getZoom(), 1e-6);
        // A 3 px change (400 to 403) must leave the zoom unchanged.
        pinch(surface, MotionEvent.ACTION_MOVE, 403); // jitter
        assertEquals(0.02f, main.cameraView.getZoom(), 1e-6);
        pinch(surface, MotionEvent.ACTION_MOVE, 300);
        pinch(surface, MotionEvent.ACTION_MOVE, 200);
        // Closing the gap back to 200 returns the zoom to exactly 0, with no tolerance.
        assertEquals(0f, main.cameraView.getZoom(), 0);
        controller.pause();
    }
}
