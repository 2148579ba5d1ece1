/*
 * Checks that page 1's CenterModule passes its renderer the HSV of the frame's centre. It also
 * checks that a horizontal drag sets the threshold the renderer uses for its colour range. The
 * three-band frame puts green, hue 120, at the centre.
 */
package com.zs.modes;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.zs.aicolorc.App;
import com.zs.aicolorc.MainWindowActivity;
import com.zs.aicolorc.R;
import com.zs.util.ColorMath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = App.SCREEN)
public class CenterModuleTest {

    /** Job 7: the colour at the frame's centre reaches CenterColorRenderer; a 100 px drag widens its range from 80 to 130. */
    @Test
    public void centreColourAndDragRange() {
        MainWindowActivity main = App.page(1);
        assertTrue(App.currentModule(main) instanceof CenterModule);
        Object renderer = App.currentModule(main).renderer;
        byte[] frame = App.frame(640, 480, Color.RED, Color.GREEN, Color.BLUE);
        // One frame is enough for the centre sample to reach the renderer's centerHsv.
        App.feed(main, frame);
        float[] hsv = getField(renderer, "centerHsv");
        assertEquals(120, hsv[0], 2);

        View surface = main.findViewById(R.id.mSurfaceView);
        App.touch(surface, MotionEvent.ACTION_DOWN, 300, 900);
        // The 100 px drag takes the threshold from 80 to 130, which the hint shows as 0.43.
        App.touch(surface, MotionEvent.ACTION_MOVE, 400, 900);
        assertEquals(main.getString(R.string.threshold_hint) + "0.43", App.text(main, R.id.text_hint_number));
        App.feed(main, frame);
        App.feed(main, frame); // the range set by a frame is used by the next one
        // The expected range is recomputed with ColorMath.bounceOffset from the sampled HSV, so
        // the check follows that function rather than fixed border numbers.
        assertArrayEquals(ColorMath.bounceOffset(hsv, 40, 1.3f), (float[]) getField(renderer, "borderRange"), 0.01f);
    }
}
