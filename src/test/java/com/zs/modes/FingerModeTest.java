/*
 * Checks that on page 3 single taps on the red, yellow and green bands each add a colour to
 * FingerMode's renderer. A fourth tap, on blue, drops the oldest, and the colours and their target
 * values shift down one slot. It uses CoupleModeTest's frame and helpers.
 */
package com.zs.modes;

import com.zs.aicolorc.App;
import com.zs.aicolorc.MainWindowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.zs.modes.CoupleModeTest.page;
import static com.zs.modes.CoupleModeTest.rendered;
import static com.zs.modes.CoupleModeTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = App.SCREEN)
public class FingerModeTest {

    @Test
    public void tapsAddColoursAndAFourthDropsTheOldest() {
        MainWindowActivity main = page(3);
        // y takes 240, 720 and 1200, the centres of the first three bands.
        for (int y = 240; y < 1440; y += 480)
            tap(main, 540, y);
        float[] hsv = rendered(main, "colorRgb");
        assertArrayEquals(new float[]{0, 60, 120}, new float[]{hsv[0], hsv[3], hsv[6]}, 2);
        // Cloned so the later comparison uses the values from before the fourth tap, even if the
        // renderer reuses the array.
        int[] targets = ((int[]) rendered(main, "targetColorValues")).clone();

        tap(main, 540, 1680);
        hsv = rendered(main, "colorRgb");
        assertEquals(3, (int) rendered(main, "colorCount"));
        assertArrayEquals(new float[]{60, 120, 240}, new float[]{hsv[0], hsv[3], hsv[6]}, 2);
        int[] shifted = rendered(main, "targetColorValues");
        assertEquals(targets[1], shifted[0]);
        assertEquals(targets[2], shifted[1]);
    }
}
