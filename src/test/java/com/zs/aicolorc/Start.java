package com.zs.aicolorc;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zs.camera.CameraActivity;
import com.zs.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: the stand-in server, the permissions a user allows, two cameras,
 * the launcher intent, the splash, the camera surface and a few frames; then writes target/screen.png
 * and prints the texts the main window shows. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + StubServer.start());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Qidong splash = Robolectric.buildActivity(Qidong.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainWindowActivity main = Robolectric.buildActivity(MainWindowActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        SurfaceView surfaceView = main.findViewById(R.id.mSurfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 1080, 1920);
        }
        CameraActivity camera = main;
        for (int i = 0; i < 100 && camera.getCameraRenderer().getSurfaceTexture() == null; i++)
            Thread.sleep(20);

        Camera device = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "cameraView"), "camera");
        byte[] frame = nv21(picture(640, 480));
        for (int i = 0; i < 3; i++) {
            shadowOf(device).invokePreviewCallback(frame);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View root = main.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
        printTexts(root);
        StubServer.stop();
    }

    /** A small picture of four coloured quarters. */
    static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int q = 0; q < 4; q++) {
            canvas.save();
            canvas.clipRect(q % 2 * width / 2, q / 2 * height / 2, (q % 2 + 1) * width / 2, (q / 2 + 1) * height / 2);
            canvas.drawColor(colors[q]);
            canvas.restore();
        }
        return bitmap;
    }

    /** NV21 (full-range BT.601) of a picture. */
    static byte[] nv21(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        byte[] out = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = bitmap.getPixel(x, y), r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                out[y * w + x] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
                if (y % 2 == 0 && x % 2 == 0) {
                    int uv = w * h + y / 2 * w + x;
                    out[uv] = (byte) Math.round(0.5 * r - 0.4187 * g - 0.0813 * b + 128);
                    out[uv + 1] = (byte) Math.round(-0.1687 * r - 0.3313 * g + 0.5 * b + 128);
                }
            }
        }
        return out;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
