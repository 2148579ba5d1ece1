/*
 * Each preview frame averages the color around the preview center and hands it to
 * CenterColorRenderer along with a random base hue and the current radius as saturation.
 * Horizontal drags change that radius, and showing or hiding the module toggles the crosshair
 * view.
 */
package com.zs.modes;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.cameraview.CameraView;
import com.zs.aicolorc.MainWindowActivity;
import com.zs.aicolorc.R;
import com.zs.shader.GameModule;
import com.zs.shader2.CenterColorRenderer;
import com.zs.widget.HelperDialog;

import java.util.Random;

/**
 *  归心模式
 */

public class CenterModule extends GameModule {

    private int centerColor;
    private int touchDownX;
    private int touchDownY;
    private int radius = 80;
    private int savedRadius;
    private int lastTouchX;
    private int lastTouchY;
    /**
     * Picked once at construction in 0..359 from a Random seeded with the clock.
     */
    private int baseHue;

    public CenterModule(MainWindowActivity window) {
        super(window);         //调用父类构造函数
        initBaseHue();
    }

    //初始化色值
    private void initBaseHue(){
        baseHue = new Random(System.currentTimeMillis()).nextInt(360);
    }

    @Override
    protected void loadTitle() {
        title = getString(R.string.module_center); //为父类成员 title 赋值为中心模式的名字

    }

    @Override
    protected void createRenderer() {
        renderer = new CenterColorRenderer(cameraActivity);
    }

    @Override
    public void bindViews() {

    }

    @Override
    public void reset() {

    }

    @Override
    public void onPreviewFrame(CameraView view, byte[] data, int previewWidth, int previewHeight, int cameraId) {
    	        int cx, cy;
        // Center in preview coordinates, e.g. a 640x480 preview gives (320, 240).
        cx = previewWidth / 2;
        cy = previewHeight / 2;

        centerColor = cameraActivity.averagePixelColor(cx, cy);

        ((CenterColorRenderer) renderer).updateCenter(centerColor, baseHue);
        ((CenterColorRenderer) renderer).setSaturation(radius);
    }

    @Override
    public void onTap(int previewX, int previewY, int colorAverage) {
        // do nothing.
    }

    @Override
    public void onTouch(MotionEvent event,int previewX, int previewY) {

        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                lastTouchX = touchDownX;
                lastTouchY = touchDownY;
                savedRadius = radius;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal moves of more than 5 px since the last applied move count.
                float deltaX = Math.abs(x - lastTouchX);
                //process horizontally dragging only
                if (deltaX > 5) {
                    int thresholdChange = x - touchDownX;
                    // Half the total drag since touch down is added to the radius saved at touch
                    // down and clamped to 20..300; e.g. from 80, a 100 px drag right gives 130,
                    // shown as 130/300 = 0.43.
                    radius = savedRadius + thresholdChange / 2;
                    if (radius > 300) {
                        radius = 300;
                    }
                    if (radius < 20) {
                        radius = 20;
                    }
                    cameraActivity.showNumberHint(getString(R.string.threshold_hint) + String.format("%.2f", radius / 300f));
                    cameraActivity.fadeNumberHint(1.0f);
                    cameraActivity.startNumberFade();
                    lastTouchX = x;
                }
                break;
        }
    }

    @Override
    public void onShow() {
        //显示提示信息
        cameraActivity.showTipFor("visit_center");
        findView(R.id.crosshair).setVisibility(View.VISIBLE); //显示瞄准镜
    }

    @Override
    public void onHide() {
        findView(R.id.crosshair).setVisibility(View.INVISIBLE);//十字准心
    }

    @Override
    public void showHelp(HelperDialog helperDialog) {
        helperDialog.loadImage(R.drawable.helper_inout);
        helperDialog.show();
    }
}
