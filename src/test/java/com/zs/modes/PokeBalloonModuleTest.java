/*
 * Drives page 6's balloon game. A double tap starts a 3-2-1-0 countdown, and the balloons then
 * rise. Poking the first one sends its hue range and a count of 1 to the renderer, and the balloon
 * hides. A second double tap resets the count and starts the countdown again. After the test the
 * pager returns to page 0.
 */
package com.zs.modes;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zs.aicolorc.App;
import com.zs.aicolorc.MainWindowActivity;
import com.zs.aicolorc.R;
import com.zs.balloon.BalloonView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static com.zs.modes.CoupleModeTest.page;
import static com.zs.modes.CoupleModeTest.rendered;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = App.SCREEN)
public class PokeBalloonModuleTest {

    /**
     * A field so the After method can reach the pager.
     */
    private MainWindowActivity main;

    /**
     * A balloon's position is read from its top margin, which falls as the balloon rises.
     */
    private static int top(View v) {
        return ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).topMargin;
    }

    @Test
    public void doubleTapCountsDownAndBringsBalloonsBackPokeSendsHueRange() {
        // Each balloon step asks for a layout; a frame must not move the clock on (15 ms each) or a double tap
        // comes too slow.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        main = page(6);
        TextView count = main.findViewById(R.id.mCountDownText);
        App.doubleTap(main, 540, 960);
        // App.await polls until each digit appears in turn, so the countdown's timing need not be
        // known.
        for (String n : new String[]{"3", "2", "1", "0"})
            assertTrue(App.await(() -> count.getText().toString().equals(n)));
        assertEquals(View.INVISIBLE, count.getVisibility());

        // The first child of the balloon layout is taken as the red balloon.
        BalloonView red = (BalloonView) ((ViewGroup) main.findViewById(R.id.mParentLayout)).getChildAt(0);
        int y = top(red);
        // A smaller top margin shows the balloon has started rising before it is poked.
        assertTrue(App.await(() -> top(red) < y));
        assertEquals(View.VISIBLE, red.getVisibility());
        // The poke goes to the balloon's own view, at its horizontal centre and a third of the way
        // down.
        App.touch(red, MotionEvent.ACTION_DOWN, red.getWidth() / 2f, red.getHeight() / 3f);
        assertEquals(1, (int) rendered(main, "count"));
        int[] hues = rendered(main, "hueArray");
        // The red balloon's hue range runs from -47 to 5, its lower end below zero.
        assertArrayEquals(new int[]{-47, 5}, new int[]{hues[0], hues[1]});
        assertTrue(App.await(() -> red.getVisibility() == View.INVISIBLE));

        App.doubleTap(main, 540, 960);
        // The second double tap brings the renderer's poke count back to 0.
        assertEquals(0, (int) rendered(main, "count"));
        assertTrue(App.await(() -> count.getText().toString().equals("3") && count.getVisibility() == View.VISIBLE));
    }

    /** Paging away grounds the balloons and stops their timers. */
    @After
    public void pageAway() {
        ((ViewPager) main.findViewById(R.id.module_viewpager)).setCurrentItem(0);
    }
}
