/*
 * Exercises page 2's CollectMode in its two options: sensor, selected at first, and flip fast. It
 * feeds frames, double taps and drags, and where needed a shadowed orientation sensor. After the
 * next frame it reads the renderer's private fields by reflection. Each test opens the page
 * itself, so a test can register a sensor before the mode starts. The green-left, red-right frame
 * puts green under the tap point.
 */
package com.zs.modes;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import com.zs.aicolorc.App;
import com.zs.aicolorc.MainWindowActivity;
import com.zs.aicolorc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static com.zs.modes.BrandishModuleTest.labelColor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = App.SCREEN)
public class CollectModeTest {

    /** Green on the frame's left half, red on its right; screen point (540, 480) lies on the green. */
    private final byte[] greenRed = App.frame(640, 480, Color.GREEN, Color.RED);
    /**
     * Set by open; each test calls open only after any sensor setup.
     */
    private MainWindowActivity main;
    private Object renderer;

    private void open() {
        main = App.page(2);
        assertTrue(App.currentModule(main) instanceof CollectMode);
        renderer = App.currentModule(main).renderer;
    }

    /** Job 8: in the sensor mode a double tap picks, the phone's turn since then reaches the renderer, a second one unpicks. */
    @Test
    public void tapPicksAndUnpicks() {
        // The shadow sensor manager lets the test add a sensor and push readings to whatever
        // listeners the mode registered.
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        // Added before open, because without it the mode shows the not-supported hint as soon as
        // the page opens, as the next test shows.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        sensors.addSensor(orientation);
        open();
        assertEquals(Color.YELLOW, labelColor(main, R.id.collect_option_sensor));
        App.feed(main, greenRed);
        App.doubleTap(main, 540, 480);
        assertEquals(main.getString(R.string.doubletap_cancel_hint), App.text(main, R.id.text_hint_operation));
        // Two readings whose first value goes from 10 to 40 after the pick; the renderer's deltaH
        // of 30 is their difference.
        for (float turn : new float[]{10, 40})
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
                    .setTimestamp(1).setValues(new float[]{turn, 20, 30}).build());
        App.feed(main, greenRed);
        // The picked green reaches the renderer as hue 120 in the first slot.
        assertEquals(120, ((float[]) getField(renderer, "colorRgb"))[0], 2);
        assertEquals(30, (int) getField(renderer, "deltaH"));

        App.doubleTap(main, 540, 480);
        assertEquals(main.getString(R.string.doubletap_choose_hint), App.text(main, R.id.text_hint_operation));
        // After the unpick, the next frame leaves all three slots at zero.
        App.feed(main, greenRed);
        assertArrayEquals(new float[3], (float[]) getField(renderer, "colorRgb"), 0);
    }

    /**
     * Job 8: with no orientation sensor the sensor mode says so and ignores a double tap; the flip-fast option
     * switches the mode, and a 120 px horizontal drag sets its threshold from 50 to 80 (shown over 200).
     */
    @Test
    public void flipFastOptionAndThreshold() {
        // No sensor is registered here, so the sensor option reports itself unsupported.
        open();
        String notSupported = main.getString(R.string.sensor_notsupport);
        assertEquals(notSupported, App.text(main, R.id.text_hint_operation));
        App.feed(main, greenRed);
        // The double tap is ignored: the hint stays on the not-supported text instead of the
        // cancel text.
        App.doubleTap(main, 540, 480);
        assertEquals(notSupported, App.text(main, R.id.text_hint_operation));

        main.findViewById(R.id.collect_option_flipfast).performClick();
        assertEquals(Color.YELLOW, labelColor(main, R.id.collect_option_flipfast));
        assertEquals(Color.WHITE, labelColor(main, R.id.collect_option_sensor));
        assertEquals(main.getString(R.string.doubletap_choose_hint), App.text(main, R.id.text_hint_operation));
        View surface = main.findViewById(R.id.mSurfaceView);
        App.touch(surface, MotionEvent.ACTION_DOWN, 300, 900);
        // 120 px adds 30 units, so each unit takes 4 px; 80 over 200 gives the 0.40 hint.
        App.touch(surface, MotionEvent.ACTION_MOVE, 420, 900);
        assertEquals(main.getString(R.string.threshold_hint) + "0.40", App.text(main, R.id.text_hint_number));
        App.feed(main, greenRed);
        assertEquals(5, (int) getField(renderer, "mode"));
        // The new threshold reaches the renderer as saturationRatio only with a frame, and flip
        // fast shows as renderer mode 5.
        assertEquals(80, (float) getField(renderer, "saturationRatio"), 0);
    }

    /** Flip fast: an upward drag moves the progress by its length over the frame height; past it, the next cycle's hues. */
    @Test
    public void upwardDragFlips() {
        open();
        main.findViewById(R.id.collect_option_flipfast).performClick();
        View surface = main.findViewById(R.id.mSurfaceView);
        // The finger goes down at y 1500 and then moves up in 100 px steps to 1000.
        App.touch(surface, MotionEvent.ACTION_DOWN, 540, 1500);
        for (int y = 1400; y >= 1000; y -= 100) {
            App.touch(surface, MotionEvent.ACTION_MOVE, 540, y);
            // At y 1200 the drag is 300 px, so the progress is 300 / 480 = 0.625 of the frame
            // height while the hues are still {5, 30}.
            if (y == 1200) {
                App.feed(main, greenRed);
                assertEquals(300 / 480f, (float) getField(renderer, "positionYValue"), 0.001f);
                assertArrayEquals(new int[]{5, 30}, (int[]) getField(renderer, "flowHues"));
            }
        }
        // The full 500 px passes the 480 height, so the progress starts again at 0 and the hues
        // become the next cycle's {30, 100}.
        App.feed(main, greenRed);
        assertEquals(0, (float) getField(renderer, "positionYValue"), 0);
        assertArrayEquals(new int[]{30, 100}, (int[]) getField(renderer, "flowHues"));
    }
}
