package com.zs.modes;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zs.aicolorc.App;
import com.zs.aicolorc.MainWindowActivity;
import com.zs.aicolorc.R;
import com.zs.shader2.BrandishColorRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = App.SCREEN)
public class BrandishModuleTest {

    /** Blue on the frame's left half, red on its right; screen point (540, 480) lies on the blue. */
    private final byte[] blueRed = App.frame(640, 480, Color.BLUE, Color.RED);
    /**
     * Both are set anew before each test, and the renderer is kept as a plain object because its
     * fields are read by reflection.
     */
    private MainWindowActivity main;
    private Object renderer;

    /** The label colour of a menu option: yellow when selected. */
    static int labelColor(MainWindowActivity main, int option) {
        // Child 1 of an option's group is its label, whose colour marks the selection.
        return ((TextView) ((ViewGroup) main.findViewById(option)).getChildAt(1)).getCurrentTextColor();
    }

    @Before
    public void setUp() {
        main = App.page(0);
        assertTrue(App.currentModule(main) instanceof BrandishModule);
        renderer = App.currentModule(main).renderer;
    }

    /**
     * The frame goes in first so the double tap has pixels to sample at its point.
     */
    private void sampleBlue() {
        App.feed(main, blueRed);
        App.doubleTap(main, 540, 480);
    }

    /** Job 6: a double tap gives the renderer the colour under the finger and asks for a cancelling one. */
    @Test
    public void doubleTapSamplesColour() {
        assertEquals(main.getString(R.string.doubletap_choose_hint), App.text(main, R.id.text_hint_operation));
        sampleBlue();
        assertEquals(main.getString(R.string.doubletap_cancel_hint), App.text(main, R.id.text_hint_operation));
        // The renderer takes the sampled colour only with the next frame.
        App.feed(main, blueRed);
        assertEquals(1, (int) getField(renderer, "colorCount"));
        // Index 0 holds a hue, not a red channel: blue gives 240.
        assertEquals(240, ((float[]) getField(renderer, "colorRgb"))[0], 2);

        // A second double tap at the same point cancels, and the count drops to 0 on the next
        // frame.
        App.doubleTap(main, 540, 480);
        assertEquals(main.getString(R.string.doubletap_choose_hint), App.text(main, R.id.text_hint_operation));
        App.feed(main, blueRed);
        assertEquals(0, (int) getField(renderer, "colorCount"));
    }

    /**
     * Job 6: the menu's translation option selects mode 5: the share of pixels near the sampled colour (libadd)
     * reaches the renderer, and after over five moving frames the sixth still one steps the hue to 60.
     */
    @Test
    public void translationOptionStepsHue() {
        main.findViewById(R.id.brandish_option_test).performClick();
        assertEquals(Color.YELLOW, labelColor(main, R.id.brandish_option_test));
        assertEquals(Color.WHITE, labelColor(main, R.id.brandish_option_seconds));
        sampleBlue();
        App.feed(main, blueRed);
        assertEquals(5, (int) getField(renderer, "mode"));
        // Half the frame is blue, the sampled colour, so the share is 0.5.
        assertEquals(0.5f, (float) getField(renderer, "moveRange"), 0.001f);

        byte[] red = App.frame(640, 480, Color.RED);
        // Alternating all-red and half-blue frames counts as movement.
        for (int i = 0; i < 6; i++) {
            App.feed(main, red);
            App.feed(main, blueRed);
        }
        // The hue stays 0 through five still frames, checked before each feed, and steps to 60
        // only after the sixth.
        for (int i = 0; i < 6; i++) {
            assertEquals(0, (int) getField(renderer, "nowColor"));
            App.feed(main, blueRed);
        }
        assertEquals(60, (int) getField(renderer, "nowColor"));
    }

    /** The renderer takes up to four colours, each as an HSV triple. */
    @Test
    public void rendererTakesFourColours() {
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        ((BrandishColorRenderer) renderer).setBrandishColors(4, colours, colours, new int[4], new int[]{100, 100, 100, 100}, 4, 0, 0, 0, 0);
        assertEquals(4, (int) getField(renderer, "colorCount"));
        // Three values per colour, so index 9 is the fourth colour's hue: yellow is 60.
        assertEquals(60, ((float[]) getField(renderer, "colorRgb"))[9], 1);
    }

    /** Job 6: a horizontal drag sets the threshold, 7 px a unit from 80, shown over 100 and kept within 1. */
    @Test
    public void dragSetsThreshold() {
        View surface = main.findViewById(R.id.mSurfaceView);
        // 70 px right is 10 units, 80 to 90, shown as 0.90; the 600 px drag that follows would
        // pass 100 but is held at 1.00.
        App.touch(surface, MotionEvent.ACTION_DOWN, 300, 900);
        App.touch(surface, MotionEvent.ACTION_MOVE, 370, 900);
        assertEquals(main.getString(R.string.threshold_hint) + "0.90", App.text(main, R.id.text_hint_number));
        App.touch(surface, MotionEvent.ACTION_MOVE, 900, 900);
        assertEquals(main.getString(R.string.threshold_hint) + "1.00", App.text(main, R.id.text_hint_number));
    }
}
