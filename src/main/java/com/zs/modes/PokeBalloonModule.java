/*
 * Runs a balloon-poking camera mode: a BalloonManager places balloons over the preview in the
 * parent layout, and on every preview frame the module asks it for the hue ranges of poked
 * balloons and hands them to a PokeBalloonRenderer. A tap launches all balloons and starts a
 * countdown from 4 to 0 driven by FlyTimer ticks. Each tick posts the number to the UI through a
 * Handler, and the last tick restarts the balloons and stops the timer. bindViews must run before
 * onShow, onHide, onTap or onPreviewFrame, because it creates the manager, text view and timer
 * they use.
 */
package com.zs.modes;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.cameraview.CameraView;
import com.zs.aicolorc.MainWindowActivity;
import com.zs.aicolorc.R;
import com.zs.balloon.BalloonManager;
import com.zs.shader.GameModule;
import com.zs.shader2.PokeBalloonRenderer;
import com.zs.util.FlyTimer;
import com.zs.widget.HelperDialog;

public class PokeBalloonModule extends GameModule {

    private RelativeLayout parentLayout;
    private BalloonManager balloonHelper;
    /**
     * Filled by collectPokedRanges. The renderer copies count*2 entries from it, so its twelve
     * slots fit up to six ranges.
     */
    private int[] hueArray = new int[12];
    private int colorCount = 0;

    private FlyTimer countDownTimer;
    private TextView countText;
    private CountdownListener countdownListener;

    public PokeBalloonModule(MainWindowActivity window){
        super(window);
    }

    @Override
    public void onPreviewFrame(CameraView view, byte[] data, int width, int height, int facing) {
        // The camera bytes are not used; only the current poked ranges drive the shader.
        colorCount = balloonHelper.collectPokedRanges(hueArray);
        ((PokeBalloonRenderer)renderer).setHues(colorCount, hueArray);
    }

    @Override
    public void onTap(int x, int y, int color) {
        stopGame();
    }

    @Override
    protected void loadTitle(){
        title = getString(R.string.module_pokeballoon);
    }

    @Override
    protected void createRenderer(){
        renderer = new PokeBalloonRenderer(cameraActivity);
    }

    @Override
    public void bindViews() {
        parentLayout = (RelativeLayout) findView(R.id.mParentLayout);
        balloonHelper = new BalloonManager(cameraActivity);
        balloonHelper.attach(parentLayout);

        countText = (TextView) findView(R.id.mCountDownText);
        countText.bringToFront();
        countdownListener = new CountdownListener();
        countDownTimer = new FlyTimer(countdownListener, 0L, 1000L);
    }

    @Override
    public void reset() {
        // Hiding first stops any running countdown and relaunches the balloons, and only then is
        // the start hint shown again.
        onHide();
        onShow();
    }

    private void stopGame(){
        cameraActivity.fadeOperationHint(0f);
        balloonHelper.launchAll();
        startCountdown();
    }

    private void startCountdown(){
        countdownListener.resetCount();
        countDownTimer.restart();
    }

    private void cancelCountdown(){
        countDownTimer.stop();
    }

    @Override
    public void onHide() {
        cancelCountdown();
        countText.setVisibility(View.GONE);
        balloonHelper.launchAll();
        parentLayout.setVisibility(View.GONE);
        // Ranges are read again after launchAll, so the renderer gets the poked state that
        // launchAll leaves rather than the last frame's.
        colorCount = balloonHelper.collectPokedRanges(hueArray);
        ((PokeBalloonRenderer)renderer).setHues(colorCount, hueArray);
        cameraActivity.fadeOperationHint(0f);
    }

    @Override
    public void onShow() {
        parentLayout.setVisibility(View.VISIBLE);
        cameraActivity.showOperationHint(getString(R.string.pokeballoon_start_hint));
        cameraActivity.fadeOperationHint(1f);
    }

    @Override
    public void showHelp(HelperDialog helperDialog) {
        helperDialog.loadImage(R.drawable.helper_pokeballoon);
        helperDialog.show();
    }

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * builds the module; onTick posts here so that countText is changed on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    Bundle bundle = msg.getData();
                    int count = bundle.getInt("count");
                    countText.setText(String.format("%d", count));
                    // At zero the number is hidden rather than shown as 0.
                    if(count == 0){
                        countText.setVisibility(View.INVISIBLE);
                    }else {
                        countText.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    private class CountdownListener implements FlyTimer.TickListener{
        /**
         * Starts at 4, so successive ticks show 3, 2 and 1, and the fourth tick reaches 0.
         */
        private int remaining = 4;
        public void resetCount(){
            remaining = 4;
        }

        @Override
        public void onTick() {
            remaining--;
            Message msg = handler.obtainMessage();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putInt("count", remaining);
            msg.setData(bundle);
            msg.sendToTarget();
            // At 0 the balloons restart and the timer is stopped. resetCount must run before the
            // next restart, as startCountdown does, or the count would continue below zero.
            if(remaining == 0){
                balloonHelper.restartAll();
                cancelCountdown();
            }
        }
    }

}
