/*
 * Boots the app the way a launcher would and leaves a screenshot and a text dump to inspect. The
 * single test first starts StubServer, then grants permissions and adds cameras through App. It
 * builds the launcher activity (Qidong), waits for it to finish, and follows the intent it started
 * into MainWindowActivity. It then feeds synthetic frames and lets the main looper run. Finally it
 * draws the decor view into a PNG under target/ and prints every visible non-empty text with
 * printTexts.
 */
package com.zs.aicolorc;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zs.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
@Config(qualifiers = App.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + StubServer.start());
        Application app = RuntimeEnvironment.getApplication();
        App.grantAll();
        App.addCameras();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume; the splash is expected to finish by itself, so
        // the test only polls isFinishing.
        Qidong splash = Robolectric.buildActivity(Qidong.class, launch).setup().get();
        App.await(splash::isFinishing);
        // The intent the splash passed to startActivity, extras included, is reused to build the
        // main window, so whatever the splash decided is kept.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainWindowActivity main = Robolectric.buildActivity(MainWindowActivity.class, next).setup().get();
        App.idle();
        App.surface(main);

        byte[] frame = App.frame(640, 480, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        for (int i = 0; i < 3; i++)
            App.feed(main, frame);
        // Runs every main-looper task due within two seconds of simulated time, so UI updates
        // posted after the frames appear in the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View root = main.getWindow().getDecorView();
        // setup() has already laid the decor view out, so its size is non-zero; createBitmap
        // throws on a zero width or height. NATIVE graphics mode makes draw produce real pixels.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The relative path resolves against the working directory, which under Maven is the
        // module root, where target/ already exists.
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
        printTexts(root);
        StubServer.stop();
    }

    /**
     * Depth-first in child order. The visibility check comes before the recursion, so an invisible
     * or gone group hides its whole subtree.
     */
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
