/*
 * Runs a mode where one tap sets an opaque cover color and up to three later touches sample the
 * averaged color at the touch point. Each frame sends the sample count, the samples and the cover
 * color to CoupleRenderer. A coverColor of 0 means unset and blocks sampling, and reset clears
 * both it and the count.
 */
package com.zs.modes;

import android.graphics.Color;
import android.view.MotionEvent;

import com.google.android.cameraview.CameraView;
import com.zs.aicolorc.MainWindowActivity;
import com.zs.aicolorc.R;
import com.zs.shader.GameModule;
import com.zs.shader2.CoupleRenderer;
import com.zs.widget.ColorBox;
import com.zs.widget.HelperDialog;

/**
 * 情侣模式
 *
 */
public class CoupleMode extends GameModule {

	/**
	 * Set by onTap so that the next onTouch call returns without sampling.
	 */
	private boolean ignoringNextTouch = false;

	///////////////////////////////////////////////////////////////////
	// 	各种缓存
	///////////////////////////////////////////////////////////////////

	private int[] pickedColors;
	private int coverColor;
	private int pickTimes;

	private ColorBox colorBox;


	public CoupleMode(MainWindowActivity window) {
		super(window);
		initBuffers();
	}

	private void initBuffers() {
		pickedColors = new int[3];
	}

	@Override
	public void onPreviewFrame(CameraView cv, byte[] previewBuf, int width, int height, int facing) {
		((CoupleRenderer)renderer).setCoupleColors(pickTimes, pickedColors, coverColor);

	}

	@Override
	public void onTap(int x, int y, int color) {
		ignoringNextTouch = true;

		// Only the first tap after a reset sets the cover color; later taps only set the ignore
		// flag.
		if (coverColor == 0) {
			float[] hsv = new float[3];
			Color.colorToHSV(color, hsv);

			// The HSV round trip returns an opaque color, so even black becomes nonzero and is not
			// mistaken for the unset value 0.
			coverColor = Color.HSVToColor(hsv);

			colorBox.setDstColor(coverColor);
			colorBox.showBorder();
			cameraActivity.showOperationHint(getString(R.string.couple_click_hint));
		}
	}


	@Override
	protected void loadTitle() {
		title = getString(R.string.module_couple);
	}

	@Override
	protected void createRenderer() {
		renderer = new CoupleRenderer(cameraActivity);
	}


	@Override
	public void bindViews() {
		colorBox = (ColorBox) findView(R.id.colorbox);
	}

	@Override
	public void reset() {
		coverColor = 0;
		colorBox.setDstColor( coverColor);
		colorBox.clearDstImage();
		pickTimes = 0;
		cameraActivity.onOperationFadeEnd();
		cameraActivity.showOperationHint(getString(R.string.couple_doubletap_hint));
		cameraActivity.fadeOperationHint(1.0f);
		((CoupleRenderer)renderer).setCoupleColors(pickTimes, pickedColors, coverColor);
	}

	@Override
	public void onTouch(MotionEvent event, int x, int y) {
		if (ignoringNextTouch) {
			ignoringNextTouch = false;
			return;
		}

		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (coverColor != 0) {
				// Samples fill pickedColors in order, and after three, touches only show the limit
				// hint. reset sets pickTimes to 0 without clearing the array, and pickTimes is
				// what is sent as the count.
				if (pickTimes < 3) {
					int color = cameraActivity.averagePixelColor(x, y);
					pickedColors[pickTimes++] = color;

					cameraActivity.showOperationHint(getString(R.string.couple_number_hint) + String.valueOf(pickTimes));

				} else {
					cameraActivity.showOperationHint(getString(R.string.limit_hint));
					cameraActivity.fadeOperationHint(1.0f);
					cameraActivity.startOperationFade();
				}
			}
		}
	}

	@Override
	public void onShow() {
		cameraActivity.showTipFor("visit_couple");
		cameraActivity.showOperationHint(getString(R.string.couple_doubletap_hint));
		cameraActivity.fadeOperationHint(1.0f);
	}

	@Override
	public void onHide() {
		reset();
		cameraActivity.fadeOperationHint(0.0f);
	}


	@Override
	public void showHelp(HelperDialog hd) {
		hd.loadImage(R.drawable.helper_couple); //情侣，情侣模式帮助
		hd.show();
	}
}
