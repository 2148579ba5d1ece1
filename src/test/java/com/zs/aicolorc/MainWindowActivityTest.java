/*
 * Robolectric tests of the main window on the fixed 1080x1920 screen. They swipe the mode pager
 * and check which mode is current, the crosshair, the renderer's processor and the one-time tip
 * masks. They also open the current mode's help image from the settings menu, and check that clear
 * returns double-tap picking to its choose state. Each test starts the window through
 * App.startMain and stores the controller, so the @After step can pause it and stop the microphone
 * thread.
 */
package com.zs.aicolorc;

import android.app.Dialog;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.zs.camera.TipPreferences;
import com.zs.shader.GameModule;
import com.zs.widget.HelperDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = App.SCREEN)
public class MainWindowActivityTest {

    private ActivityController<MainWindowActivity> controller;

    @Before
    public void forgetTips() {
        // The tips are remembered in preferences, so both flags are cleared to make each tip mask
        // show again in every test.
        TipPreferences.putBoolean("visit_second", false);
        TipPreferences.putBoolean("visit_center", false);
    }

    /** Pausing ends the renderer's microphone thread. */
    @After
    public void pause() {
        controller.pause();
    }

    /** Job 5: a swipe changes the mode (the old one hidden, the new one shown, its processor on the camera); each tip shows once. */
    @Test
    public void pagerSwitchesModeAndEachTipShowsOnce() {
        // The window opens on the first mode; it is kept so the test can check that swiping back
        // returns the same instance.
        MainWindowActivity main = (controller = App.startMain()).get();
        View mask = main.findViewById(R.id.layout_main_mask), crosshair = main.findViewById(R.id.crosshair);
        GameModule brandish = App.currentModule(main);
        assertEquals(View.VISIBLE, mask.getVisibility());
        // Dismisses the first mode's tip before swiping, so the mask seen after the swipe belongs
        // to the centre mode.
        mask.performClick();
        swipe(main, true);
        GameModule center = App.currentModule(main);
        assertEquals(main.getString(R.string.module_center), center.getName());
        assertEquals(View.VISIBLE, crosshair.getVisibility());
        // The mode shown owns the processor the camera renderer now uses.
        assertSame(center.renderer, ReflectionHelpers.getField(main.getCameraRenderer(), "processor"));
        // First visit to the centre mode shows its own tip.
        assertEquals(View.VISIBLE, mask.getVisibility());
        mask.performClick();
        swipe(main, false);
        assertSame(brandish, App.currentModule(main));
        // Leaving the centre mode hides the crosshair again, as INVISIBLE and not GONE.
        assertEquals(View.INVISIBLE, crosshair.getVisibility());
        assertSame(brandish.renderer, ReflectionHelpers.getField(main.getCameraRenderer(), "processor"));
        swipe(main, true);
        // Second visit to the centre mode: its tip was already seen, so the mask stays GONE.
        assertEquals(View.GONE, mask.getVisibility());
    }

    /** Job 5: help in the settings menu opens the current mode's help image; its close button closes it. */
    @Test
    public void helpShowsTheModesImage() {
        MainWindowActivity main = (controller = App.startMain()).get();
        main.findViewById(R.id.toplayout_setting).performClick();
        // Item 0 of the settings list opens help.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        App.idle();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof HelperDialog && help.isShowing());
        ImageView image = help.findViewById(R.id.helper_image);
        // Glide loads off the main thread, so the test waits for a drawable to be set.
        App.await(() -> image.getDrawable() != null);
        assertTrue(image.getDrawable() instanceof GlideBitmapDrawable);
        // The image's pixels are not drawn in legacy graphics: the image loaded is the one asked of Glide.
        assertEquals(R.drawable.helper_second, (int) ReflectionHelpers.getField(image.getTag(), "model"));
        help.findViewById(R.id.helper_closebutton).performClick();
        assertFalse(help.isShowing());
    }

    /** Job 5: clear resets the mode: after a pick, the choose hint is back and the next double tap picks again. */
    @Test
    public void clearResetsTheMode() {
        MainWindowActivity main = (controller = App.startMain()).get();
        TextView hint = main.findViewById(R.id.text_hint_operation);
        // A solid red 640x480 frame goes in first, so the double tap has a preview colour to pick.
        App.feed(main, App.frame(640, 480, Color.RED));
        // 540,960 is the centre of the 1080x1920 surface; after a pick the hint offers cancelling.
        App.doubleTap(main, 540, 960);
        assertEquals(main.getString(R.string.doubletap_cancel_hint), hint.getText().toString());
        main.findViewById(R.id.bottomlayout_clear).performClick();
        assertEquals(main.getString(R.string.doubletap_choose_hint), hint.getText().toString());
        App.doubleTap(main, 540, 960);
        assertEquals(main.getString(R.string.doubletap_cancel_hint), hint.getText().toString());
    }

    private static void swipe(MainWindowActivity main, boolean next) {
        View pager = main.findViewById(R.id.module_viewpager);
        // Moving from x=900 to x=100 drags the content left, which pages forward; the reverse
        // pages back.
        float from = next ? 900 : 100, to = next ? 100 : 900;
        App.touch(pager, MotionEvent.ACTION_DOWN, from, 50);
        // A middle move lets the pager see a drag under way before the finger lifts.
        App.touch(pager, MotionEvent.ACTION_MOVE, (from + to) / 2, 50);
        App.touch(pager, MotionEvent.ACTION_MOVE, to, 50);
        App.touch(pager, MotionEvent.ACTION_UP, to, 50);
        // Runs the settle and page-change callbacks before the caller asserts.
        App.idle();
    }
}
