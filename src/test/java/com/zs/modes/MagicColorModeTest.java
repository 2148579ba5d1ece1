/*
 * Checks page 5. The palette is visible, and double taps on all four bands add at most three
 * colours. The hue bar recolours only the selected colour. The clear button empties the list and
 * restores the choose hint. It reuses CoupleModeTest's frame and helpers.
 */
package com.zs.modes;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.zs.aicolorc.App;
import com.zs.aicolorc.MainWindowActivity;
import com.zs.aicolorc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static com.zs.modes.CoupleModeTest.page;
import static com.zs.modes.CoupleModeTest.rendered;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = App.SCREEN)
public class MagicColorModeTest {

    @Test
    public void doubleTapsAddAtMostThreeBoxesBarsRecolourTheSelectedClearEmpties() {
        MainWindowActivity main = page(5);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_palette).getVisibility());
        // One double tap on each band, y 240 to 1680; the 400 ms idle after each keeps the next
        // pair from being read together with the last.
        for (int y = 240; y < 1920; y += 480) {
            App.doubleTap(main, 540, y);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        assertEquals(3, (int) rendered(main, "colorCount"));
        assertEquals(main.getString(R.string.magiccolor_delete_hint), App.text(main, R.id.text_hint_operation));

        ((SeekBar) main.findViewById(R.id.palette_setH)).setProgress(300);
        // The third colour, green, hue 120 at index 6, is the selected one, so the bar's 300 sets
        // only its target, and the first target stays 180.
        float[] src = rendered(main, "colorRgb"), dst = rendered(main, "targetColors");
        assertEquals(120, src[6], 2);
        assertEquals(300, dst[6], 1);
        assertEquals(180, dst[0], 1);

        // Clearing drops the renderer's count to 0 at the next frame.
        main.findViewById(R.id.bottomlayout_clear).performClick();
        assertEquals(0, (int) rendered(main, "colorCount"));
        assertEquals(main.getString(R.string.doubletap_choose_hint), App.text(main, R.id.text_hint_operation));
    }
}
