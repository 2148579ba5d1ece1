/*
 * Runs a camera effect mode that feeds CollectRenderer, on every preview frame, with a picked
 * color, an angle that is re-rolled from time to time, a flip progress driven by flings, and
 * orientation-sensor deltas. A tap picks a color and arms the sensor baseline. The next tap
 * returns to choosing and advances patternIndex through 0, 1 and 2. onTouch and the gesture
 * listener write dx, flipDistance, the thresholds and speedFactor, and onPreviewFrame decays dx
 * and turns flipDistance into progress, so touch handling and the frame callback share these
 * fields. An option menu switches between transform and flip-fast behaviour, and onShow and onHide
 * register and unregister the sensor listener.
 */
package com.zs.modes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.cameraview.CameraView;
import com.zs.aicolorc.CAppEngine;
import com.zs.aicolorc.MainWindowActivity;
import com.zs.aicolorc.R;
import com.zs.shader.GameModule;
import com.zs.shader2.CollectRenderer;
import com.zs.util.FlyTimer;
import com.zs.widget.ECMenu;
import com.zs.widget.HelperDialog;
import com.zs.widget.StateImageTextView;
import com.zs.widget.StateImageView;

import java.nio.ByteBuffer;
import java.util.Random;

/**
 * 收集模式
 *
 */
public class CollectMode extends GameModule {

    ///////////////////////////////////////////////////////////////////
    // 	常量定义
    ///////////////////////////////////////////////////////////////////
    // 菜单中各项的响应id
    private static final int COLLECTMENU_NONE = 0;
    /**
     * Menu mode ids stored in mode. COLLECTMENU_NONE clears the highlighted option in selectMode,
     * and several methods also test mode against 6, which has no constant here.
     */
    private static final int COLLECTMENU_TRANSFORM = 1;
    private static final int COLLECTMENU_FLIPFAST = 5;
    // 状态
    private static final int STATE_UNPICK = 0;
    /**
     * state flips between the two values on each onTap. STATE_PICKED means a color was taken and
     * the sensor listener was armed to capture a new baseline.
     */
    private static final int STATE_PICKED = 1;

    /**
     * The only message the handler acts on. TickCounter posts it after its timeout to close the
     * option menu.
     */
    private static final int MSG_CLOSEMENU = 1;

    ///////////////////////////////////////////////////////////////////
    // 	传感器灵敏度
    ///////////////////////////////////////////////////////////////////
    private static float speedFactor = 1;
    ///////////////////////////////////////////////////////////////////
    // 	成员
    ///////////////////////////////////////////////////////////////////

    private Random random = new Random();
    /**
     * Angle in 1..360 passed to the renderer. onPreviewFrame re-rolls it every 100 frames, and
     * reset sends 0 instead.
     */
    private int angle = random.nextInt(360) + 1;
    private int frameCount = 0;

    /**
     * Last tap position and color, replayed by onPreviewFrame to rebuild the source bitmap on
     * every frame while mode is 6.
     */
    private int touchX, touchY, touchColor;
    /**
     * Rolled in 0..359 on each tap in mode 6 and passed to setFlowParams. playCount counts frames
     * since that tap and is sent through setImgNum.
     */
    private float hue;
    private int playCount;
    /**
     * Cycles 0, 1, 2 each time onTap leaves STATE_PICKED and on each reset.
     */
    private int patternIndex = 0;

    /**
     * touchUp is false while one finger is down, which pauses the decay of dx in onPreviewFrame.
     * dx is set from fling speed, and flipDistance grows from the decaying dx and from upward
     * scrolls in flip-fast mode.
     */
    private boolean touchUp = true;
    private int dx = 0;
    /**
     * Value actually sent to the renderer: the pre-decay dx while a fling coasts, otherwise
     * releasedDx, which the code here only ever sets to 0.
     */
    private int shownDx = 0;
    private int releasedDx = 0;
    private int flipDistance = 0;
    /**
     * cycleNumber counts how many times flipDistance passed the frame height, wrapping so it stays
     * in 0..10. progress is flipDistance over that height.
     */
    private int cycleNumber = 0;
    private float progress = 0;

    /**
     * Thresholds are adjusted by horizontal drags and clamped to 20..200: newThreshold in
     * flip-fast mode, sensorThreshold in transform mode. startThreshold and startSensitivity hold
     * the values at ACTION_DOWN, so a drag is measured from where it started.
     */
    private int newThreshold = 50;
    private int startThreshold;
    private float startSensitivity;
    private int sensorThreshold = 50;

    private SensorManager sensorManager;
    private Sensor sensor = null;
    /**
     * baseValues holds the reading captured right after a pick. deltaValues holds the scaled,
     * clamped difference from it and is sent every frame. isPicked asks the listener to take a new
     * baseline on its next event.
     */
    private int[] baseValues = new int[3];
    private int[] deltaValues = new int[3];
    private boolean isPicked = false;
    /**
     * Chosen in STATE_UNPICK, and cleared to 0 by the second tap and by reset.
     */
    private int pickedColor;
    private int state; // 是否已选择了位置
    private ImageView crosshair;

    private int startX = 0;
    private int startY = 0;
    /**
     * downX/downY anchor the drag distance, and lastTouchX/lastTouchY anchor the 15-pixel movement
     * gate in onTouch.
     */
    private int downX, downY;
    private int lastTouchX, lastTouchY;
    private int mode;

    private ECMenu optionMenu;
    private StateImageTextView flipFastOption, sensorOption;
    /**
     * Null until the first selectMode, which makes isOptionChanged accept any click.
     */
    private StateImageTextView selectedOption;

    private StateImageView switchButton;

    private GestureDetector gestureDetector;

    private FlyTimer timer;
    /**
     * TickCounter drives timer to close the menu after 2000 ms. timer is kept in a field so the
     * tick can stop it.
     */
    private TickCounter timerHelper;

    /**
     * Reused for the picked block and reallocated only when the preview size changes.
     */
    private byte[] psbuffer;
    private Bitmap pickBitmap;

    /**
     * True between onShow and onHide. selectMode shows first-visit tips only while visible.
     */
    private boolean visible = false;

    ///////////////////////////////////////////////////////////////////
    //
    ///////////////////////////////////////////////////////////////////
    public CollectMode(MainWindowActivity window) {
        super(window);
        initSensor();
    }

    private void initSensor() {

        sensorManager = (SensorManager) cameraActivity.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device lacks an orientation sensor, which
        // checkSensorAvailable then reports in transform mode. The listener itself is registered
        // only in onShow.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

    }

    /**
     * width and height are the frame size. height is the distance flipDistance must cover for one
     * cycle.
     */
    @Override
    public void onPreviewFrame(CameraView cv, byte[] previewBuf, int width, int height, int facing) {
        // In mode 6 the source block is recomputed from the last tap on every frame, and playCount
        // tells the renderer how many frames have passed since that tap.
        if (mode == 6) {
            updateBitmap(touchX, touchY, touchColor);
            this.playCount++;
            ((CollectRenderer) renderer).setImgNum(playCount);
        }
        //　传感器角度
        frameCount++;
        if (frameCount >= 100) { //100次后更换一次角度
            angle = random.nextInt(360) + 1;
            frameCount = 0;
        }

        // 快速翻转
        if (touchUp && dx > 1) {
            // While coasting, shownDx keeps this frame's starting speed and dx loses a thirtieth
            // of itself. Below 30, where dx/30 rounds to 0, dx also loses 2 so it reaches 0.
            // Example: dx 300 becomes 290 and adds 58 to flipDistance; dx 20 becomes 18 and adds
            // 3. A dx of 1 stays at 1, because the guard needs dx > 1.
            shownDx = dx;
            dx -= dx / 30;
            if (dx < 30) {
                dx -= 2;
                if (dx < 0) {
                    dx = 0;
                }
            }
            flipDistance += dx / 5;
        } else {
            shownDx = this.releasedDx;
        }
        // Once flipDistance exceeds the frame height, it restarts at 0 and cycleNumber advances,
        // wrapping from 11 back to 0.
        if (flipDistance > height) {   //每次拉到底，则进入下一个循环
            flipDistance = 0;
            cycleNumber++;
            if (cycleNumber > 10) {
                cycleNumber = 0;
            }
        }

        // progress is the 0..1 fraction of the current cycle, reversed for non-back cameras.
        // Example: with height 480, a flipDistance of 120 gives 0.25 on the back camera and 0.75
        // otherwise.
        if (cameraActivity.getFacing() == CameraView.FACING_BACK) //前后置摄像头时，呢个方向不一样
        {
            progress = (float) flipDistance / height;
        } else {
            progress = 1.0f - (float) flipDistance / height;
        }
        // Any mode other than flip-fast, including 6, sends sensorThreshold.
        if (mode == COLLECTMENU_FLIPFAST) {
            ((CollectRenderer) renderer).setSaturationRatio(newThreshold);
        } else {
            ((CollectRenderer) renderer).setSaturationRatio(sensorThreshold);
        }
        // 把收集模式下相关的控件参数设置
        ((CollectRenderer) renderer).setSourceParams(mode, pickedColor, angle, shownDx, cycleNumber, progress, deltaValues);
    }

    ///////////////////////////////////////////////////////////////////
    // 	更新，生成源图片
    ///////////////////////////////////////////////////////////////////
    private void updateBitmap(int x, int y, int color) {
        //确定合适的源大小
        int width = cameraActivity.getPreviewWidth() / 10;
        // Builds a source block one tenth of the preview size per side, so a 1280x720 preview
        // gives 128 by 72. It then maps the tap and the block bounds to 0..1 and sends them, with
        // the bitmap, to CollectRenderer.
        int height = cameraActivity.getPreviewHeight() / 10;

        // Four bytes per pixel, to match ARGB_8888.
        if (psbuffer == null) {
            psbuffer = new byte[width * height * 4];
        }
        //判断缓存大小是否相符
        else if (psbuffer.length != width * height * 4) {
            psbuffer = new byte[width * height * 4];
        }

        if (pickBitmap == null) {
            // The bitmap's width and height are swapped relative to the buffer's, but the byte
            // count is the same, so copyPixelsFromBuffer below fills it exactly.
            pickBitmap = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
        }
        //判断Bitmap 大小是否相符
        else if (pickBitmap.getWidth() != height || pickBitmap.getHeight() != width) {
            pickBitmap.recycle();
            pickBitmap = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
        }

        // pickBlock receives the current frame and psbuffer, whose bytes are then copied into
        // pickBitmap. Of the returned array, entries 0 and 1 are normalized below by the preview
        // height, and entries 2 and 3 by the preview width.
        int[] boarder = CAppEngine.pickBlock(cameraActivity.getFrameData(), psbuffer, cameraActivity.getPreviewWidth(),
                cameraActivity.getPreviewHeight(), color, cameraActivity.getFacing());
        // 转换坐标系。
        float cx, cy;
        // The tap uses the same axis pairing as the bounds: x over preview height, y over preview
        // width.
        cx = (float) x / cameraActivity.getPreviewHeight();
        cy = (float) y / cameraActivity.getPreviewWidth();
        float[] bounds = new float[4];
        bounds[0] = (float) boarder[0] / cameraActivity.getPreviewHeight();
        bounds[1] = (float) boarder[1] / cameraActivity.getPreviewHeight();
        bounds[2] = (float) boarder[2] / cameraActivity.getPreviewWidth();
        bounds[3] = (float) boarder[3] / cameraActivity.getPreviewWidth();

        // Squared distances from the tap to the four corners of the bounds box; the largest gives
        // the radius. Example: tap (0.5, 0.5) with bounds 0.2, 0.6, 0.3, 0.9 gives 0.13, 0.25,
        // 0.05 and 0.17, so the radius is 0.5.
        float dist1 = (cx - bounds[0]) * (cx - bounds[0]) + (cy - bounds[2]) * (cy - bounds[2]);
        float dist2 = (cx - bounds[0]) * (cx - bounds[0]) + (cy - bounds[3]) * (cy - bounds[3]);
        float dist3 = (cx - bounds[1]) * (cx - bounds[1]) + (cy - bounds[2]) * (cy - bounds[2]);
        float dist4 = (cx - bounds[1]) * (cx - bounds[1]) + (cy - bounds[3]) * (cy - bounds[3]);
        float maxDist = 0;
        if (dist1 > maxDist) maxDist = dist1;
        if (dist2 > maxDist) maxDist = dist2;
        if (dist3 > maxDist) maxDist = dist3;
        if (dist4 > maxDist) maxDist = dist4;
        // 点到块四角的最远距离
        float radius = (float) Math.sqrt(maxDist);
        pickBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(psbuffer));

        // 把收集模式下相关的控件参数设置
        ((CollectRenderer) renderer).setFlowParams(patternIndex, cx, cy, color, hue, bounds, radius);
        ((CollectRenderer) renderer).setSourceBitmap(pickBitmap);
    }



    ///////////////////////////////////////////////////////////////////
    //
    //  消息处理
    ///////////////////////////////////////////////////////////////////

    private Handler handler = new Handler() {
        // Runs on the Looper of the thread that created this mode, and closes the option menu with
        // animation when TickCounter asks.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLOSEMENU:
                    setMenuOpen(false);
                    break;
            }
        }
    };

    ///////////////////////////////////////////////////////////////////
    // 	点击屏幕事件
    ///////////////////////////////////////////////////////////////////

    @Override
    public void onTap(int x, int y, int color) {
        // Mode 6 first stores the tap and a fresh time-seeded hue and rebuilds the source block.
        // After that, the pick state machine runs in every mode.
        if (mode == 6) {
            touchX = x;
            touchY = y;
            touchColor = color;
            long seed = System.currentTimeMillis();
            Random rand = new Random(seed);
            hue = rand.nextInt(360);
            playCount = 0;
            updateBitmap(x, y, color);
        }
        switch (state) {
            case STATE_UNPICK:
                // In transform mode without an orientation sensor nothing is picked, and
                // checkSensorAvailable has already shown the not-supported hint.
                if (!checkSensorAvailable()) {
                    return;
                }
                pickedColor = color;
                cameraActivity.showOperationHint(getString(R.string.doubletap_cancel_hint));
                cameraActivity.startOperationFade();
                state = STATE_PICKED;
                // Makes sensorListener take its next reading as the baseline, so deltas start from
                // the pose at pick time.
                isPicked = true;
                break;

            case STATE_PICKED:
                // The second tap advances patternIndex 0 to 1 to 2 and back to 0, drops the picked
                // color and returns to choosing.
                patternIndex++;  //切换模式
                patternIndex = patternIndex > 2 ? 0 : patternIndex;
                pickedColor = 0;
                showChooseHint();
                state = STATE_UNPICK;
                break;
        }

        // Runs again so that, in transform mode without a sensor, the not-supported hint replaces
        // the choose hint.
        checkSensorAvailable();

    }

    ///////////////////////////////////////////////////////////////////
    // 	框架
    ///////////////////////////////////////////////////////////////////
    @Override
    protected void loadTitle() {
        title = getString(R.string.module_collect);
    }

    /**
     * Must run before onShow, onTouch and selectMode, which use the gesture detector, the menu
     * views and the crosshair set here. It ends by selecting transform mode while visible is still
     * false, so no tip appears.
     */
    @Override
    public void bindViews() {
        gestureDetector = new GestureDetector(findView(com.zs.aicolorc.R.id.mSurfaceView).getContext(), new FlingScrollListener());
        showChooseHint();
        state = STATE_UNPICK;
        crosshair = (ImageView) findView(R.id.crosshair);
        flipFastOption = (StateImageTextView) findView(R.id.collect_option_flipfast);
        sensorOption = (StateImageTextView) findView(R.id.collect_option_sensor);
        switchButton = (StateImageView) findView(R.id.collect_option_switch);
        optionMenu = (ECMenu) findView(R.id.layout_collect_option);

        optionMenu.setRotateView(switchButton);
        optionMenu.setCallback(menuListener);

        flipFastOption.setOnClickListener(optionClickListener);
        sensorOption.setOnClickListener(optionClickListener);
        switchButton.setOnClickListener(switchClickListener);

        timerHelper = new TickCounter();
        // TickCounter is built first because the timer takes it and its 100 ms interval.
        timer = new FlyTimer(timerHelper, 0, timerHelper.interval);

        mode = COLLECTMENU_TRANSFORM;
        selectMode(mode);

    }

    @Override
    protected void createRenderer() {
        renderer = new CollectRenderer(cameraActivity);
    }


    /**
     * Returns to choosing, advances patternIndex as a second tap would, restarts the flip cycles
     * and pushes angle 0 to the renderer immediately.
     */
    @Override
    public void reset() { //重新收集
        {
            playCount = 0;
            patternIndex++;  //切换模式
            patternIndex = patternIndex > 2 ? 0 : patternIndex;
            pickedColor = 0;
            // Shows the choose hint only when sensor support passes; otherwise the not-supported
            // hint stays up.
            if (checkSensorAvailable()) {
                showChooseHint();
            }
            state = STATE_UNPICK;
            flipDistance = 0;
            cycleNumber = 0;
            ((CollectRenderer) renderer).setSourceParams(mode, pickedColor, 0, shownDx, cycleNumber, progress, deltaValues);


        }

    }

    /**
     * Every event goes to the gesture detector first, which sets dx on flings and flipDistance on
     * scrolls. The rest tracks the finger for the fling decay and turns drags into threshold or
     * sensitivity changes.
     */
    @Override
    public void onTouch(MotionEvent event, int x, int y) {

        gestureDetector.onTouchEvent(event);

        int fingerNum = event.getPointerCount();

        // Masking drops the pointer-index bits. A single-finger down pauses the fling decay, and a
        // single-finger up resumes it and resets releasedDx.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN && 1 == fingerNum) {
            touchUp = false;
            Log.i(logTag, "myTouch: down");

            startX = (int) event.getX();
            startY = (int) event.getY();

        }
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && 1 == fingerNum) {
            touchUp = true;
            releasedDx = 0;
            Log.i(logTag, "myTouch: up");
        }

        int currTouchX = (int) event.getX();
        int currTouchY = (int) event.getY();

        // This switch uses the unmasked action, which for ACTION_DOWN and ACTION_MOVE equals the
        // masked value.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = currTouchX;
                downY = currTouchY;
                lastTouchX = downX;
                lastTouchY = downY;
                // Takes a snapshot of the value being edited, so the drag offsets it from its
                // starting value instead of accumulating.
                if (mode == COLLECTMENU_FLIPFAST) {
                    startThreshold = newThreshold;
                } else if (mode == COLLECTMENU_TRANSFORM) {
                    startThreshold = sensorThreshold;
                    startSensitivity = speedFactor;
                }
                break;
            case MotionEvent.ACTION_MOVE:
            /// 计算当前的d值，注意 一定要大于一个特定值(15)，确保是有意滑动.
                if (Math.abs(currTouchX - lastTouchX) > 15 || Math.abs(currTouchY - lastTouchY) > 15) {
                    /// 当进行横向滑动时，调节阈值
                    if (Math.abs(currTouchX - lastTouchX) > Math.abs(currTouchY - lastTouchY)) {
                        // A move counts only after either axis moved more than 15 pixels since the
                        // last accepted point, and the larger axis decides what is edited. This
                        // local dx shadows the fling field dx and leaves it untouched.
                        int dx = currTouchX - downX;    //横向距离
                        if (mode == COLLECTMENU_FLIPFAST) {
                            // The threshold changes by a quarter of the horizontal distance from
                            // the down point, is clamped to 20..200, and is shown as a fraction of
                            // 200. Example: 50 plus a 200-pixel drag right gives 100, shown as
                            // 0.50; a 400-pixel drag left clamps to 20.
                            newThreshold = startThreshold + dx / 4;
                            if (newThreshold > 200) {
                                newThreshold = 200;
                            }
                            if (newThreshold < 20) {
                                newThreshold = 20;
                            }
                            cameraActivity.onOperationFadeEnd();
                            cameraActivity.showNumberHint(getString(R.string.threshold_hint) + String.format("%.2f", (float) newThreshold / 200));
                        } else if (mode == COLLECTMENU_TRANSFORM) {
                            sensorThreshold = startThreshold + dx / 4;
                            if (sensorThreshold > 200) {
                                sensorThreshold = 200;
                            }
                            if (sensorThreshold < 20) {
                                sensorThreshold = 20;
                            }
                            cameraActivity.onOperationFadeEnd();
                            cameraActivity.showNumberHint(getString(R.string.threshold_hint) + String.format("%.2f", (float) sensorThreshold / 200));
                        }
                        cameraActivity.fadeNumberHint(1.0f);
                        cameraActivity.startNumberFade();
                    } else {
                        // In transform mode only, an upward drag raises the factor by 0.01 per
                        // pixel, clamped to 1..10. Example: from 1, a 300-pixel drag up gives 4.0.
                        int dy = downY - currTouchY;    //纵向距离
                        if (mode == COLLECTMENU_TRANSFORM) {
                            speedFactor = startSensitivity + dy * 0.01f;
                            if (speedFactor > 10) {
                                speedFactor = 10;
                            }
                            if (speedFactor < 1) {
                                speedFactor = 1;
                            }
                            cameraActivity.showNumberHint(String.format("变幻速度：x%.1f倍", speedFactor));
                            cameraActivity.fadeNumberHint(1.0f);
                            cameraActivity.startNumberFade();
                        }
                    }

                    // Only accepted moves update the last point, so slow drags still add up until
                    // they cross the 15-pixel gate.
                    lastTouchX = currTouchX;
                    lastTouchY = currTouchY;
                }
                break;
        }
    }

    /**
     * Turns orientation readings into deltaValues, which onPreviewFrame sends to the renderer.
     */
    private SensorEventListener sensorListener = new
            SensorEventListener() {
                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }

                @Override
                public void onSensorChanged(SensorEvent event) {
                    // 选取位置后的第一次回调记录基准值
                    if (isPicked) {
                        // The first event after a pick stores the truncated reading as the
                        // baseline and clears isPicked; that event produces no new delta.
                        for (int i = 0; i < 3; i++) {
                            baseValues[i] = (int) event.values[i];
                        }
                        isPicked = false;
                    } else {
                        // Before any pick, baseValues are zeros, so deltas are the raw readings
                        // scaled. Each delta is scaled by speedFactor and clamped to -360..360.
                        // Example: baseline 100, reading 130 and speedFactor 2 give 60.
                        for (int i = 0; i < 3; i++) {
                            deltaValues[i] = (int) ((event.values[i] - baseValues[i]) * speedFactor);
                            if (deltaValues[i] > 360) {
                                deltaValues[i] = 360;
                            }
                            if (deltaValues[i] < -360) {
                                deltaValues[i] = -360;
                            }

                        }
                    }
                }
            };

    ///////////////////////////////////////////////////////////////////
    // 	菜单相关
    ///////////////////////////////////////////////////////////////////

    private ECMenu.StateCallback menuListener = new ECMenu.StateCallback() {

        @Override
        public void onStateChanged(ECMenu.State state) {
            if (state == ECMenu.State.OPENED) {
                onMenuOpened();
            }
        }
    };


    private View.OnClickListener optionClickListener = new
            View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on the option already selected are ignored. Choosing flip-fast also
                    // restarts flipDistance.
                    if (isOptionChanged(v.getId())) {
                        switch (v.getId()) {
                            case R.id.collect_option_flipfast:
                                mode = COLLECTMENU_FLIPFAST;
                                flipDistance = 0;
                                break;
                            case R.id.collect_option_sensor:
                                mode = COLLECTMENU_TRANSFORM;
                                break;
                        }

                        selectMode(mode);
                    }
                }
            };
    private View.OnClickListener switchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.collect_option_switch:
                    // Any menu state other than CLOSED is treated as open and closes the menu.
                    if (optionMenu.getCurrentState() == ECMenu.State.CLOSED) {
                        setMenuOpen(true);
                    } else {
                        setMenuOpen(false);
                    }
                    break;
            }
        }
    };

    /**
     * True when nothing is selected yet or the clicked view is a different option.
     */
    private boolean isOptionChanged(int id) {
        if (selectedOption == null) {
            return true;
        }

        return selectedOption.getId() != id;
    }

    /**
     * Moves the white-to-yellow highlight to the option for mode, hides the crosshair, shows a
     * first-visit tip while visible and refreshes the hint. A mode with no case here, such as 6,
     * leaves selectedOption on the old option, which is then re-highlighted.
     */
    private void selectMode(int mode) {

        if (selectedOption != null) {
            selectedOption.showNormal();
            selectedOption.setTextColor(Color.WHITE);
        }

        crosshair.setVisibility(View.GONE);
        switch (mode) {
            case COLLECTMENU_NONE:
                selectedOption = null;
                break;
            case COLLECTMENU_TRANSFORM:
                selectedOption = sensorOption;
                if (visible) {
                    cameraActivity.showTipFor("visit_sensor");
                }
                break;

            case COLLECTMENU_FLIPFAST:
                selectedOption = flipFastOption;
                if (visible) {
                    cameraActivity.showTipFor("visit_flipfast");
                }
                break;

        }

        if (selectedOption != null) {
            selectedOption.showSelected();
            selectedOption.setTextColor(Color.YELLOW);
        }

        // With sensor support, the choose hint shows before a pick and the hint fades out after
        // one.
        if (checkSensorAvailable()) {
            if (state == STATE_UNPICK) {
                showChooseHint();
            } else {
                cameraActivity.fadeOperationHint(0.0f);
            }
        }

        onMenuOpened();
    }

    private void onMenuOpened() {
    }

    /**
     * False only in transform mode with no orientation sensor, and in that case it also shows the
     * not-supported hint at full opacity.
     */
    private boolean checkSensorAvailable() {
        if (mode == COLLECTMENU_TRANSFORM && sensor == null) {
            cameraActivity.onOperationFadeEnd();
            cameraActivity.showOperationHint(getString(R.string.sensor_notsupport));
            cameraActivity.fadeOperationHint(1.0f);
            return false;
        }
        return true;
    }

    private void showChooseHint() {
        cameraActivity.onOperationFadeEnd();
        cameraActivity.showOperationHint(getString(R.string.doubletap_choose_hint));
        cameraActivity.fadeOperationHint(1.0f);
    }

    private void setMenuOpen(boolean open) {
        setMenuOpen(open, true);
    }

    private void setMenuOpen(boolean open, boolean animation) {
        if (open) {
            optionMenu.open(animation);
        } else {
            optionMenu.close(animation);
        }

    }

    /**
     * Resets the pick state, hides the menu and the hint, and stops sensor updates.
     */
    @Override
    public void onHide() {
        visible = false;
        reset();
        optionMenu.setVisibility(View.GONE);
        cameraActivity.fadeOperationHint(0.0f);
        sensorManager.unregisterListener(sensorListener);
    }

    /**
     * Registers the listener at UI rate, opens the menu without animation, and reselects the mode
     * now that visible is true, so its tip can appear.
     */
    @Override
    public void onShow() {
        visible = true;
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);

        optionMenu.setVisibility(View.VISIBLE);
        setMenuOpen(true, false);
        selectMode(mode);

        if (checkSensorAvailable()) {
            showChooseHint();
        }
    }

    /**
     * COLLECTMENU_NONE and any unlisted mode show no help.
     */
    @Override
    public void showHelp(HelperDialog hd) {
        switch (mode) {
            case COLLECTMENU_TRANSFORM://传感器
                hd.loadImage(R.drawable.helper_sensor);
                hd.show();
                break;
            case COLLECTMENU_FLIPFAST:
                hd.loadImage(R.drawable.helper_flipfast); //收集页面
                hd.show();
                break;
            case 6:
                hd.loadImage(R.drawable.helper_playcolor); //收集页面
                hd.show();
                break;
        }
    }

    /**
     * Each tick adds one. On tick 20 (2000 / 100) it posts MSG_CLOSEMENU and stops the timer.
     */
    private class TickCounter implements FlyTimer.TickListener {

        private final long interval = 100L;
        private final long timeoutMs = 2000L;
        private int tickCount = 0;

        @Override
        public void onTick() {
            tickCount++;
            if (tickCount == timeoutMs / interval) {
                // 2000ms没有触摸动作，发消息关闭菜单
                handler.sendEmptyMessage(MSG_CLOSEMENU);
                timer.stop();
            }
        }
    }

    private class FlingScrollListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Speed is the fling velocity magnitude in pixels per second, compressed into three
            // bands: 800 stays 800, 5000 becomes 500 and 30000 becomes 500. At the band edge, 999
            // gives 999 but 1000 gives 100.
            int speed = (int) Math.sqrt(((double) velocityX * velocityX) + ((double) velocityY * velocityY));
            if (speed < 1000) {
                dx = speed;
            } else if (speed < 10000) {
                dx = speed / 10;
            } else {
                dx = speed / 60;
            }

            // The base class returns false, so the fling is not reported as consumed.
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Direction comes from this step's distances, while dragDistance runs from the
            // gesture's first down event, with upward counted as positive.
            boolean isHorizon = false;
            int dragDistance;
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                isHorizon = true;
                // 横向滚动
                dragDistance = (int) (e2.getX() - e1.getX());
            } else {
                // 纵向滚动
                dragDistance = (int) (e1.getY() - e2.getY());
            }
            // Only a vertical drag of more than 15 pixels upward in flip-fast mode adds this
            // step's vertical distance to flipDistance.
            if (Math.abs(dragDistance) > 15) {
                if (!isHorizon && mode == COLLECTMENU_FLIPFAST) {
                    if (dragDistance > 0) {
                        flipDistance += Math.abs(distanceY); //滚动,增加距离
                    }
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
}
