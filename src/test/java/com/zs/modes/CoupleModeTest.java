/*
 * Tests CoupleMode on page 4. A double tap sets the cover colour shown in the colour box. Up to
 * three single taps pick source colours, and a fourth is refused. The finger, magic-colour and
 * balloon tests import the static frame and helpers defined here. The rendered helper feeds a
 * frame before reading, since the renderer's fields are read as they stand after a frame.
 */
package com.zs.modes;

import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.zs.aicolorc.App;
import com.zs.aicolorc.MainWindowActivity;
import com.zs.aicolorc.R;
import com.zs.util.ColorMath;
import com.zs.widget.ColorBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = App.SCREEN)
public class CoupleModeTest {

    /** Red, yellow, green and blue bands, seen on screen at y = 240, 720, 1200 and 1680. */
    static final byte[] BANDS = App.frame(640, 480, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE);

    /** The main window paged to mode i, with the bands in view. */
    static MainWindowActivity page(int i) {
        MainWindowActivity main = App.page(i);
        // Feeding the bands once gives the module a frame to sample before any tap.
        App.feed(main, BANDS);
        return main;
    }

    /** One tap on the camera surface, then past the double-tap timeout. */
    static void tap(MainWindowActivity main, float x, float y) {
        View surface = main.findViewById(R.id.mSurfaceView);
        App.touch(surface, MotionEvent.ACTION_DOWN, x, y);
        App.touch(surface, MotionEvent.ACTION_UP, x, y);
        // Idling 400 ms on the main looper lets the double-tap timeout pass, so the next tap
        // counts as a new single tap, not the second half of a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The renderer's field after the next frame. */
    static <T> T rendered(MainWindowActivity main, String field) {
        App.feed(main, BANDS);
        return ReflectionHelpers.getField(App.currentModule(main).renderer, field);
    }

    @Test
    public void doubleTapSetsCoverThenThreePicksThenLimit() {
        MainWindowActivity main = page(4);
        // y 1680 lies on the blue band, so the box's destination colour has hue 240.
        App.doubleTap(main, 540, 1680);
        assertEquals(240, ColorMath.rgbToHsv(((ColorBox) main.findViewById(R.id.colorbox)).getDstColor())[0], 2);
        assertEquals(main.getString(R.string.couple_click_hint), App.text(main, R.id.text_hint_operation));
        for (int n = 1; n <= 3; n++) {
            // Taps at y 240, 720 and 1200 pick red, yellow and green, and the hint shows the
            // running count.
            tap(main, 540, 480 * n - 240);
            assertEquals(main.getString(R.string.couple_number_hint) + n, App.text(main, R.id.text_hint_operation));
        }
        // A fourth pick, on blue, gets the limit hint, and the renderer keeps three colours.
        tap(main, 540, 1680);
        assertEquals(main.getString(R.string.limit_hint), App.text(main, R.id.text_hint_operation));
        float[] src = rendered(main, "srcColors");
        // rendered has just fed a frame, so reading the count directly gives the current value.
        assertEquals(3, (int) ReflectionHelpers.getField(App.currentModule(main).renderer, "colorCount"));
        // Source colours are stored as HSV triples, so the hues sit at indexes 0, 3 and 6.
        assertEquals(0, src[0], 2);
        assertEquals(60, src[3], 2);
        assertEquals(120, src[6], 2);
    }
}
