/*
 * Drives a color effect from camera preview frames: one tap samples a color and arms the effect
 * (state 1), and the next tap disarms it. While armed, each frame picks a hue and a motion level
 * by mode and pushes them, with the shared start, end, step and threshold arrays, to the
 * BrandishColorRenderer. Modes 1 and 5 measure how much of the frame matches the sampled YUV
 * color, mode 4 steps the hue by frame count, and every other case sweeps it in thirds. bindViews
 * must run before frames arrive, since it allocates the frame buffer and finds the views.
 */
package com.zs.modes;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.google.android.cameraview.CameraView;
import com.zs.aicolorc.MainWindowActivity;
import com.zs.aicolorc.R;
import com.zs.cmethod.Transcode;
import com.zs.shader.GameModule;
import com.zs.shader.CaptureListener;
import com.zs.shader2.BrandishColorRenderer;
import com.zs.util.FlyTimer;
import com.zs.util.TimeUtils;
import com.zs.widget.ECMenu;
import com.zs.widget.ECMenu.State;
import com.zs.widget.ECMenu.StateCallback;
import com.zs.widget.HelperDialog;
import com.zs.widget.StateImageTextView;
import com.zs.widget.StateImageView;

/**
 * 闪闪模块
 */

public class BrandishModule extends GameModule implements CaptureListener {
	
	/**
	 * YUV bytes read at the tap point in onTap and passed to the native match count in modes 1 and
	 * 5.
	 */
	private byte sampleY;
	private byte sampleU;
	private byte sampleV;
	/**
	 * Threshold captured at touch down; drags add to this saved value rather than the current one,
	 * so the change follows the total drag.
	 */
	private int savedThreshold;
	private int touchDownX;
	private int touchDownY;
	private int lastTouchX;
	private int lastTouchY;
	
	/**
	 * 1, 4 and 5 each pick a frame branch and a menu entry; -1 clears the selection.
	 */
	private int mode; 	//选择模式
	private int[] startValues; 	//取色
	private int[] endValues;
	private int[] steps;
	/**
	 * One-element array; init sets 80 and onTouch keeps it within 0..100.
	 */
	private int[] threshold;	//取色阈值
	/**
	 * 0 is idle and 1 is armed by a tap; only state 1 runs the mode branches in onPreviewFrame.
	 */
	private int state;
	private StateImageView switchView;
	private ECMenu menu;
	/**
	 * Message 1 closes the menu; posting it through this handler runs the close on the thread that
	 * created the module rather than on the timer's.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what){
				case 1:
					setMenuOpen(false);
					break;
			}
		};
	};
	private int frameCount ; // 计数器
    // 帧数据
	private byte[][] frameBuffers;

	private float hueAngle; // 色相值
    private float lastHueAngle;
	private float currentValue = 0; // 敲击 和运动模式 下的当前像素运动的比较值。
    private float previousValue = 0;// 敲击和运动模式下的上一次像素运动比较值
	private boolean pendingReset=false; // 运动状态下，  重置颜色标志位
    /**
     * Shared by every frame branch and reset to 0 by selectMode and onTap; mode 5 uses it as an
     * index into an 8-entry hue table, so it must start at 0 there.
     */
    private int counter = 0;	// 计数器
    private int subCounter = 0;	// 子计数器
    private int round = 1;		// 三层 循环轮次
	int maxM=0;
	private int angle;	// 角度值

	private StateImageTextView danceOption;
	private StateImageTextView testOption;


	private StateImageTextView secondsOption;
	private StateImageTextView selectedOption;
	private CountdownListener timerCallback;
	private FlyTimer timer;
	@SuppressWarnings("unused")
	private int lastAngle;

    /**
     * Largest level seen in the current onCapture window; lastMaxAngle is the value last accepted
     * into angle.
     */
    private int maxAngle=0;
    private int lastMaxAngle=0;

    // parameter
    private int stopThreshold = 5;	// 设置归零计数条件  --- 多大程度上还看到像素在动，但已最大程度稳定了
    private int stillCount = 0;		// 最大程度的稳定计数，包含了像素变化幅度极小的意思在里面
    private int movingCount = 0;	// 素材实时运动的计数
	public BrandishModule(MainWindowActivity window) {
		super(window);

		init();
	}

	/**
	 * 参数初始化
	 */
	private void init() {

		mode = 4;  // 默认是 模式四， at second(秒)
		startValues = new int[1];
		endValues = new int[1];
		steps = new int[1];
		threshold = new int[1];
		//默认初始状态
		state = 0;

		initThreshold();
	}

	private void initThreshold() {
		threshold[0] = 80;
	}

	private void setMenuOpen(boolean open) {
		if (open) {
			menu.open();
		} else {
			menu.close();
		}
	}

	/**
	 * Clears the old highlight, maps the mode to its menu view and highlights that; an unlisted
	 * mode falls to default and re-highlights the previous view, while -1 leaves nothing
	 * highlighted.
	 */
	protected void selectMode(int mode) {

		counter = 0;	// 计数器

		// 初始化内存数据
		if (selectedOption != null) {
			selectedOption.showNormal();
			selectedOption.setTextColor(Color.WHITE);
		}

		this.mode = mode; // 新mode

		switch (this.mode) {
		
		case -1: // 什么都不选模式（初步设想）
			selectedOption = null;
			break;
		case 1:	// 震波模式
			selectedOption = danceOption;
			break;
		case 4:	// 秒的模式
			selectedOption = secondsOption;
			break;
		case 5:		// 平移模式
			selectedOption = testOption;
			break;
		default:
			break;
		}

		if (selectedOption != null) {
			selectedOption.showSelected();
			selectedOption.setTextColor(Color.YELLOW);
		}

		refreshMenu();
	}
	// 刷新 树形 menu
	private void refreshMenu() {

	}
	
	private OnClickListener switchListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.brandish_option_switch:
				if (menu.getCurrentState() == State.CLOSED) {
					setMenuOpen(true);
				} else {
					setMenuOpen(false);;
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * An unknown view id leaves mode unchanged, and selectMode still runs and re-highlights the
	 * current option.
	 */
	private OnClickListener optionListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.brandish_option_test:
				mode = 5;
				break;
			case R.id.brandish_option_seconds: // 整秒变色
				mode = 4; 
				break;
			case R.id.brandish_option_dance:
				mode = 1;
				break;
			}
			selectMode(mode);
		}
	};
	
	private StateCallback menuListener = new StateCallback() {
		@Override
		public void onStateChanged(State newState) {
			if (newState == State.OPENED) {
				refreshMenu();
			}
		}
	};
	
	@Override
	public void onPreviewFrame(CameraView view, byte[] frameData,int preWidth, int preHeight, int cameraId) {
		// 帧数据buffer
		for (int i = frameBuffers.length - 1 ; i > 0; i--) {
			frameBuffers[i] =frameBuffers[i-1];
		}
		frameBuffers[0] =frameData;

		// 敲击模式 （震波->色相环）
		if (mode == 1  && state == 1) {

            // The native call takes height before width; dividing its count by the pixel count
            // gives a ratio, e.g. 30720 of a 640x480 frame (307200 pixels) gives 0.1.
            int matchCount = Transcode.getRange2(cameraActivity.getFrameData(),sampleY,sampleU,sampleV,cameraActivity.getPreviewHeight(),cameraActivity.getPreviewWidth());
            float result = (float) 0;
            if(matchCount!=0){
                result	 = (float)matchCount/(float)(cameraActivity.getPreviewWidth()*cameraActivity.getPreviewHeight()); // 像素实时变化评论值

            }
            float change =  Math.abs(previousValue-result);
            // Only a change above 0.01 from the last accepted ratio counts as movement; smaller
            // changes reuse the stored ratio and hue, so the effect holds steady.
            if(change>0.01){
                previousValue = result;
                currentValue = result;
                counter++;
                // counter passes 4 on the fifth accepted change, so a new hue, the clock in
                // milliseconds modulo 359 (0..358), comes with every fifth movement.
                if(counter>4){
                    counter = 0;;
                    hueAngle=System.currentTimeMillis()%359;  // 色相值
                    lastHueAngle = hueAngle;

                }
            }else{
                result = currentValue;
                hueAngle = lastHueAngle;
            }
            ((BrandishColorRenderer) renderer).setBrandishColors(state, startValues, endValues, steps,threshold,mode,TimeUtils.cycleMillis(800),result, angle,(int)hueAngle);
			// 秒的模式（梯度上升-> 色相环）
		}else if(mode == 4 && state == 1){
            counter++;
            // counter wraps at 360 and bumps round before the hue is computed.
            if (counter == 360){
                counter = 0; // 重置计数器
                round++;
            }
            // Steps the hue by 30 every 30 frames, offset by 15 per round; for example, counter 95
            // in round 1 gives 90+15=105. Round counts from 0, as in the final branch, which shares it.
            int hue =counter/30*30 +round*15;  // 梯度步长15
            // Round 3 from the wrap is used for that one frame (hue 0+45=45) before it goes back
            // to 0.
            if(round >2){ round = 0;} // 设置3轮梯度

            // The largest regular sum, counter 359 in round 2, is 330+30=360, which modulo 359
            // becomes 1.
            if(hue>359){
                hue=hue%359;
            }
            ((BrandishColorRenderer) renderer).setBrandishColors(state, startValues, endValues, steps,threshold,mode,counter,0,angle,hue);
        }else if (mode == 5 && state == 1) {   // 正方形 （平移->色相环）
            int matchCount = Transcode.getRange2(cameraActivity.getFrameData(),sampleY,sampleU,sampleV,cameraActivity.getPreviewHeight(),cameraActivity.getPreviewWidth());
            Log.e("111111",String.format("range=%d",matchCount));
            float result = (float) 0;
            if (matchCount != 0) {
                result = (float) matchCount / (float) (cameraActivity.getPreviewWidth() * cameraActivity.getPreviewHeight()); // 像素实时变化评论值

            }
            float change = Math.abs(previousValue - result);
            Log.e("moveChange",String.format("moveChange=%f",change));

            // step1 整体阈值判定 大于0.9%，认为是有足够的大范围运动云团存在（人）
            if (change > 0.009) {
                previousValue = result;
                currentValue = result;
                result = currentValue;

                // 导入运动计数
                stillCount = 0;
                movingCount++;
                } else {
                stillCount ++;
                // A new color needs more than stopThreshold still frames in a row after more than
                // stopThreshold moving frames since the last change, that is at least 6 of each
                // with the default 5; counter then steps through 0..7.
                if ( stillCount > stopThreshold && movingCount > stopThreshold ){
                    pendingReset = true;
                    movingCount = 0;	// 运动计数归零， 等待重新开始
                    counter++;
                    if(counter == 8){
                        counter = 0;
                    }
                }
                }
            Log.e("stopNum",String.format("stopNum=%d",stillCount));
            // counter indexes this table, so it has to stay within 0..7; onTap setting it to 0
            // before arming keeps it there.
            float [] presetHues={300,60,180,1,285,45,135,255};	// 8个颜色
            // pendingReset is consumed in the same frame, so the hue changes once per stop and the
            // last chosen hue is held otherwise.
            if(pendingReset){
                hueAngle=presetHues[counter];
                lastHueAngle = hueAngle;
                pendingReset = false;
                stillCount =0;;
            }else{
                hueAngle = lastHueAngle;
            }
            ((BrandishColorRenderer) renderer).setBrandishColors(state, startValues, endValues, steps,threshold,mode,(int) (System.currentTimeMillis() % 800L), result, angle,(int)hueAngle);
            }else{
            // Runs when not armed or for a mode with no branch such as -1: counter cycles 0..358
            // and each wrap moves round through 0, 1, 2.
            counter++;
            if (counter==359){
                counter = 0;
                round++;
            }
            int hue =counter;
            if(round == 3){
                round = 0;
            }

            // Only the third of the cycle that matches round ramps: in round 1, counter 120..239
            // bumps subCounter and hue becomes 120 + subCounter*3, e.g. subCounter 10 gives 150;
            // outside that range the hue is counter itself.
            if (counter>=round*120 && counter<(round*120+120)  ){
                subCounter++;
                hue = (round*120 + subCounter*3) % 360;
            }
            // After 120 steps subCounter restarts and this frame falls back to hue = counter.
            if (subCounter == 120){
                subCounter = 0;
                hue = counter;
            }

            ((BrandishColorRenderer) renderer).setBrandishColors(state, startValues, endValues, steps, threshold, mode, counter, 0, angle, hue);
		}
	}

	@Override
	public void onCapture(double level) {
		// Levels above 2800 map to level minus 2800, e.g. 3050 gives 250, and are remembered;
		// lower levels repeat the last mapped value.
		int levelInt = (int) level;
		if (levelInt > 2800) {
			levelInt -= 2800;
			lastAngle = levelInt;
		} else {
			levelInt = lastAngle;
		}
		frameCount++;
		// 运动综合判定， 取50帧内的最大值
		if (frameCount < 50) {
			if (levelInt > maxAngle) {
				maxAngle = levelInt;
			}
		}

		if (frameCount == 49) {
			frameCount = 0;
			// angle moves only when the new window maximum differs from the accepted one by more
			// than 50, so small swings don't change it.
			if(Math.abs(maxAngle-lastMaxAngle)>50){
				BrandishModule.this.angle = maxAngle;
				lastMaxAngle = maxAngle;
			}else{
				BrandishModule.this.angle = lastMaxAngle;
			}
			maxAngle = 0;
		}
		// These checks run on every call, not only at window end: angles below 100 read as 0 and
		// those over 360 wrap, e.g. 410 becomes 50.
		if (BrandishModule.this.angle < 100) { //阈值判定
			BrandishModule.this.angle = 0;
		}
		if (BrandishModule.this.angle > 360) { //角度最大360
			BrandishModule.this.angle = BrandishModule.this.angle % 360;
		}
	}

	@Override
	protected void loadTitle() {
		title = getString(R.string.module_brandish);
		
	}

	@Override
	protected void createRenderer() {
		renderer = new BrandishColorRenderer(cameraActivity);
	}

	@Override
	public void bindViews() {
		// Holds the 4 most recent frames for onPreviewFrame and must exist before frames begin.
		frameBuffers = new byte[4][];
		cameraActivity.showOperationHint(getString(R.string.doubletap_choose_hint));
		cameraActivity.getCameraRenderer().setCaptureListener(this);

		for (int i = 0; i < steps.length; i++) {
			steps[i] = 50;
		}
		danceOption = (StateImageTextView) findView(R.id.brandish_option_dance);
		secondsOption = (StateImageTextView) findView(R.id.brandish_option_seconds);
		testOption = (StateImageTextView) findView(R.id.brandish_option_test);
		switchView = (StateImageView) findView(R.id.brandish_option_switch);
		menu = (ECMenu) findView(R.id.layout_brandishcolor_option);
		menu.setRotateView(switchView);
		menu.setCallback(menuListener);
		danceOption.setOnClickListener(optionListener);
		secondsOption.setOnClickListener(optionListener);
		testOption.setOnClickListener(optionListener);
		switchView.setOnClickListener(switchListener);
		timerCallback = new CountdownListener();
		// Ticks every 100 ms; the listener closes the menu after 20 of them.
		timer = new FlyTimer(timerCallback, 0, timerCallback.interval);
		// Applies the default mode so its option shows as selected once the views exist.
		selectMode(mode);
	}

	@Override
	public void reset() {
		// Disarms and pushes one renderer update with level 0 and hue 0, so the effect returns to
		// its idle look.
		state = 0;
		cameraActivity.onOperationFadeEnd();
		cameraActivity.showOperationHint(getString(R.string.doubletap_choose_hint));
		cameraActivity.fadeOperationHint(1.0f);
		((BrandishColorRenderer) renderer).setBrandishColors(state, startValues, endValues, steps, threshold,mode,counter,0, angle,0);
	}

	@Override
	public void onTap(int previewX, int previewY, int colorAverage) {
		// counter restarts at 0 on every tap, which keeps mode 5's table index in range when
		// arming.
		counter=0;
		switch (state) {
		case 0: 
			// colorAverage is kept in startValues for the renderer; the YUV sample below feeds the
			// native match count.
			startValues[0] = colorAverage;
			cameraActivity.showOperationHint(getString(R.string.doubletap_cancel_hint));
			cameraActivity.startOperationFade();
			state =1; 
			int preWidth =cameraActivity.getPreviewWidth() ;
			int preHeight =cameraActivity.getPreviewHeight() ;
		// Reads the luma byte for the tap point, then V and U from the interleaved chroma bytes
		// after the first preWidth*preHeight bytes, one pair per 2x2 block.
		sampleY=cameraActivity.getFrameData() [preHeight* previewY+ previewX];
		sampleV=cameraActivity.getFrameData() [preWidth*preHeight+preHeight* (previewY/2)+ (previewX/2)*2];
		sampleU=cameraActivity.getFrameData() [preWidth*preHeight+preHeight* (previewY/2)+ (previewX/2)*2+1];

			break;
		case 1:
			state = 0;
			cameraActivity.showOperationHint(getString(R.string.doubletap_choose_hint));
			cameraActivity.fadeOperationHint(1.0f);
			break;
		}
	}

	@Override
	public void onTouch(MotionEvent event, int previewX, int previewY) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = x;
			touchDownY = y;
			lastTouchX = touchDownX;
			lastTouchY = touchDownY;
			savedThreshold = threshold[0];
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal movement of more than 15 px since the last applied move counts.
			float deltaX = Math.abs(x - lastTouchX);
			//process horizontally dragging only
			if (deltaX > 15) {
				int thresholdChange = x - touchDownX;
				// Total drag since touch down, divided by 7, is added and clamped to 0..100; e.g.
				// from 80, a 140 px drag right gives 100 and the hint shows 1.00.
				threshold[0] = savedThreshold + thresholdChange / 7;
				if (threshold[0] > 100) {
					threshold[0] = 100;
				}
				if (threshold[0] < 0) {
					threshold[0] = 0;
				}
				cameraActivity.showNumberHint(getString(R.string.threshold_hint) + String.format("%.2f", threshold[0] / 100f));
				cameraActivity.fadeNumberHint(1.0f);
				cameraActivity.startNumberFade();
				lastTouchX = x;
			}
			break;
		}
	}

	@Override
	public void onHide() {
		// Resetting first means hiding the module also disarms the effect.
		reset();
		menu.setVisibility(View.GONE);
		cameraActivity.fadeOperationHint(0.0f);
	}

	@Override
	public void onShow() {
		cameraActivity.showTipFor("visit_second");
		menu.setVisibility(View.VISIBLE);
		cameraActivity.showOperationHint(getString(R.string.doubletap_choose_hint));
		cameraActivity.fadeOperationHint(1.0f);
	}

	@Override
	public void showHelp(HelperDialog helperDialog) {
		// Mode -1 and other unlisted modes show no help.
		switch (mode) {
		case 1:	// 震波模式
			helperDialog.loadImage(R.drawable.helper_dance);
			helperDialog.show();
			break;
		case 5:	// 平移模式
            helperDialog.loadImage(R.drawable.helper_wood);
            helperDialog.show();
            break;
        case 4:	// 秒的模式
            helperDialog.loadImage(R.drawable.helper_second);
            helperDialog.show();
            break;
        default:
			break;
		}
	}
	/**
	 * Counts ticks up to duration/interval, 2000/100 = 20, then posts message 1 to close the menu
	 * and stops the timer.
	 */
	private class CountdownListener implements FlyTimer.TickListener {
        private final long interval = 100;
        private final long duration = 2000;
        private int tickCount = 0;

        @Override
        public void onTick() {
        	tickCount++;
        	if (tickCount == duration / interval) {
				handler.sendEmptyMessage(1);
				timer.stop();
        	}
        }
    }
}
