/*
 * Robolectric tests of ECMenu built on the application context. One test drives open and close
 * with and without animation, and records each state the callback reports. The other lays out a
 * vertical menu with a single option and checks which touches reach that option. Animated changes
 * are finished by idling the main looper for 600 ms.
 */
package com.zs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zs.widget.ECMenu.State.CLOSED;
import static com.zs.widget.ECMenu.State.COLLAPSING;
import static com.zs.widget.ECMenu.State.EXPENDING;
import static com.zs.widget.ECMenu.State.OPENED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ECMenuTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Open at first; animated, a close runs COLLAPSING then CLOSED (an open meanwhile is ignored) and an open
     * EXPENDING then OPENED; unanimated, they switch at once and flip the arrow.
     */
    @Test
    public void openCloseStates() {
        ECMenu menu = new ECMenu(context);
        View arrow = new View(context);
        menu.setRotateView(arrow);
        List<ECMenu.State> states = new ArrayList<>();
        // Each state change the menu reports is appended here, so the final list shows the order
        // of transitions and how many there were.
        menu.setCallback(states::add);
        // The expected list at the end starts with COLLAPSING, so this open, on a menu already
        // OPENED, reports no state at all.
        menu.open();
        assertEquals(OPENED, menu.getCurrentState());
        menu.close();
        // close() with no argument animates: right after the call the state is still COLLAPSING
        // and the arrow holds a running animation.
        assertEquals(COLLAPSING, menu.getCurrentState());
        assertNotNull(arrow.getAnimation());
        menu.open();
        // 600 ms of main-looper time is enough for the collapse to reach CLOSED. The later list
        // shows only one EXPENDING, which confirms that the open sent mid-collapse left no trace.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(CLOSED, menu.getCurrentState());
        menu.open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Arrays.asList(COLLAPSING, CLOSED, EXPENDING, OPENED), states);

        menu.close(false);
        assertEquals(CLOSED, menu.getCurrentState());
        // A closed menu flips the arrow vertically with scaleY -1. The delta of 0 requires that
        // exact value, not one partway through an animation.
        assertEquals(-1f, arrow.getScaleY(), 0);
        menu.open(false);
        assertEquals(OPENED, menu.getCurrentState());
        assertEquals(1f, arrow.getScaleY(), 0);
    }

    /** A touch reaches an option only inside the drawn pill: the top option takes it while open, not once closed. */
    @Test
    public void closedMenuSwallowsTouchesOnItsOptions() {
        ECMenu menu = new ECMenu(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        View option = new View(context);
        List<MotionEvent> touches = new ArrayList<>();
        // The listener returns the result of ArrayList.add, which is true, so the option consumes
        // every touch it receives and each delivery is counted once.
        option.setOnTouchListener((v, event) -> touches.add(event));
        menu.addView(option, new LinearLayout.LayoutParams(100, 100));
        menu.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 100, 400);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888));
        // open counts 1 then 0: the first pass runs with the menu open, the second after
        // close(false) has shut it.
        for (int open = 1; open >= 0; open--) {
            menu.draw(canvas);
            assertTrue(menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 30, 0)));
            // The count stays 1 on both passes. The menu reports the down at (50, 30) as handled
            // each time, but once it is closed it keeps the event from the option.
            assertEquals(1, touches.size());
            menu.close(false);
        }
    }
}
