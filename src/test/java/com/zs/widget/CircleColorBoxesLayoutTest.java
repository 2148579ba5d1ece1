/*
 * Checks how CircleColorBoxesLayout moves its selection when a long press removes a box. Removing
 * a box keeps the selection at the same index. Removing the selected last box moves the selection
 * to the new last one. A cancelled gesture removes nothing. Removing the only box reports the
 * empty list once. The callback records each selected destination colour and counts empty reports.
 */
package com.zs.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zs.aicolorc.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CircleColorBoxesLayoutTest {

    private CircleColorBoxesLayout boxes;
    /**
     * Destination colours passed to onBoxChanged, in order; the last entry is the current
     * selection.
     */
    private final List<Integer> selected = new ArrayList<>();
    private int emptied;

    /** Holds a finger on box i past the long-press timeout. */
    private void longPress(int i) {
        // Idles first so the layout has been measured and laid out before its width is used.
        App.idle();
        boxes.draw(new Canvas(Bitmap.createBitmap(boxes.getWidth(), boxes.getHeight(), Bitmap.Config.ARGB_8888)));
        // Box i sits 9 + 13 + 35 i dp down, scaled by the 34 dp width; box 1 is at 57 dp.
        float y = (9 + 13 + 35 * i) * boxes.getWidth() / 34f; // the view is 34 dp wide, a row 35 dp high
        App.touch(boxes, MotionEvent.ACTION_DOWN, 5, y);
        // Holding 50 ms past the long-press timeout lets the press fire before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        App.touch(boxes, MotionEvent.ACTION_UP, 5, y);
    }

    private int[] dstColors() {
        // Sized by getCount so fillDstColors has one slot per box.
        int[] out = new int[boxes.getCount()];
        boxes.fillDstColors(out);
        return out;
    }

    @Test
    public void removalKeepsTheSelectionInPlaceOrOnTheNewLastBox() {
        // A bare activity hosts the layout so it is attached and laid out like a real view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boxes = new CircleColorBoxesLayout(activity);
        activity.setContentView(boxes);
        boxes.setCallback(new CircleColorBoxesLayout.BoxCallback() {
            public void onBoxesEmpty() {
                emptied++;
            }

            public void onBoxChanged(int dstColor, int hueThreshold, int satThreshold) {
                selected.add(dstColor);
            }
        });
        for (int c : new int[]{0xFFFFC8C8, 0xFFFF6464, Color.RED})
            boxes.addBox(c);
        // Taken before any change so later checks compare against the original targets.
        int[] dst = dstColors();

        longPress(1);
        // Box 1 is gone, and the old box 2, now at index 1, is selected in its place.
        assertEquals(dst[2], (int) selected.get(selected.size() - 1));
        boxes.setDstColor(Color.BLUE);
        // setDstColor changes only the selected box.
        assertArrayEquals(new int[]{dst[0], Color.BLUE}, dstColors());

        // a gesture that the parent takes over (cancel) removes nothing after the timeout
        float y0 = (9 + 13) * boxes.getWidth() / 34f; // box 0, as longPress places it
        App.touch(boxes, MotionEvent.ACTION_DOWN, 5, y0);
        App.touch(boxes, MotionEvent.ACTION_CANCEL, 5, y0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        // Both boxes remain, so the cancel dropped the pending long press.
        assertEquals(2, boxes.getCount());

        longPress(1);
        // Removing the selected last box moves the selection onto the new last one, box 0.
        assertEquals(dst[0], (int) selected.get(selected.size() - 1));
        // One box is left, so no empty report yet.
        assertEquals(0, emptied);
        longPress(0);
        assertEquals(1, emptied);
        assertEquals(0, boxes.getCount());
    }
}
