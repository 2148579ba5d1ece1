package com.zs.aicolorc;

import android.Manifest;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.zs.shader.GameModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do as the device and the user would: grant permissions, register the cameras,
 * start the main window with its camera surface, feed frames and touch the screen.
 * Tests that start MainWindowActivity use @Config(qualifiers = App.SCREEN).
 */
public final class App {

    /** 1080x1920, as wide as the balloons need. */
    public static final String SCREEN = "w360dp-h640dp-xxhdpi";

    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    /**
     * Window started by the previous startMain; its microphone thread is stopped before the next
     * start.
     */
    private static MainWindowActivity last;

    private App() {
    }

    public static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    public static void addCameras() {
        // Facing 0 and 1 are CameraInfo.CAMERA_FACING_BACK and CAMERA_FACING_FRONT.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Permissions granted, cameras present, the main window up with its camera surface ready. */
    public static ActivityController<MainWindowActivity> startMain() {
        // the microphone thread of the window an earlier test started spins under Robolectric: stop it
        if (last != null)
            try {
                // pause can throw InterruptedException, rethrown unchecked so startMain needs no
                // throws clause.
                last.getCameraRenderer().pause();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        grantAll();
        addCameras();
        ActivityController<MainWindowActivity> controller = Robolectric.buildActivity(MainWindowActivity.class).setup();
        // Idle first so the window's posted setup has run before its surface is created.
        idle();
        surface(last = controller.get());
        return controller;
    }

    /** Creates the window's camera surface, as the window system would, and waits until the camera is set up on it. */
    public static void surface(MainWindowActivity main) {
        SurfaceView surfaceView = main.findViewById(R.id.mSurfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            // 1080x1920 matches App.SCREEN at xxhdpi.
            callback.surfaceChanged(holder, 0, 1080, 1920);
        }
        // prepare runs on a worker thread, which then gives the camera its preview size (640x480 of the sizes
        // Robolectric's camera offers)
        await(() -> main.getCameraRenderer().getSurfaceTexture() != null
                && camera(main).getParameters().getPreviewSize().width == 640);
    }

    /**
     * Runs the main looper and lets real time pass (SystemClock.sleep only moves Robolectric's clock) for the
     * worker threads until done holds, for at most 20 s; returns done.
     */
    public static boolean await(BooleanSupplier done) {
        // 1000 rounds of 20 ms sleep give the 20 s limit.
        for (int i = 0; i < 1000; i++) {
            idle();
            if (done.getAsBoolean())
                return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /** The main window paged to mode i. */
    public static MainWindowActivity page(int i) {
        MainWindowActivity main = startMain().get();
        ((ViewPager) main.findViewById(R.id.module_viewpager)).setCurrentItem(i);
        idle();
        return main;
    }

    public static String text(MainWindowActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    public static GameModule currentModule(MainWindowActivity main) {
        return ReflectionHelpers.getField(main, "currentModule");
    }

    public static Camera camera(MainWindowActivity main) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(main, "cameraView"), "camera");
    }

    /** One preview frame through the opened camera, then the main looper. */
    public static void feed(MainWindowActivity main, byte[] nv21) {
        // Delivers the frame to the preview callback the window set on the camera.
        shadowOf(camera(main)).invokePreviewCallback(nv21);
        idle();
    }

    /** An NV21 frame (full-range BT.601) of one colour, or of colours side by side along its rows. */
    public static byte[] frame(int width, int height, int... colors) {
        // NV21 is a full Y plane followed by interleaved V and U at half width and height; 640x480
        // needs 460800 bytes.
        byte[] out = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Splits each row into equal bands: with two colours over 640 columns, x 0 to 319
                // takes the first.
                int c = colors[x * colors.length / width], r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                // Full-range luma: white gives 255, pure red gives round(76.245) = 76.
                out[y * width + x] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
                if (y % 2 == 0 && x % 2 == 0) {
                    // One V,U pair per 2x2 block; at even x, the pair's offset within a chroma row
                    // equals x.
                    int uv = width * height + y / 2 * width + x;
                    // V comes first, as NV21 orders it; min only caps overflow, as pure red gives
                    // 255.5, which rounds to 256.
                    out[uv] = (byte) Math.min(255, Math.round(0.5 * r - 0.4187 * g - 0.0813 * b + 128));
                    out[uv + 1] = (byte) Math.min(255, Math.round(-0.1687 * r - 0.3313 * g + 0.5 * b + 128));
                }
            }
        }
        return out;
    }

    /** A touch event on a view at (x, y). */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycled after dispatch, so views must not keep the event.
        event.recycle();
    }

    /** A double tap on the camera surface at screen point (x, y). */
    public static void doubleTap(MainWindowActivity main, float x, float y) {
        View surface = main.findViewById(R.id.mSurfaceView);
        for (int i = 0; i < 2; i++) {
            touch(surface, MotionEvent.ACTION_DOWN, x, y);
            touch(surface, MotionEvent.ACTION_UP, x, y);
            // 100 ms between taps on the looper clock keeps the two taps inside the double-tap
            // timeout.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        idle();
    }
}
