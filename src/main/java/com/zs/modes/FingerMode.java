/*
 * Runs a mode where each touch samples the averaged color under the finger and pairs it with a hue
 * from presetHues, keeping the three most recent picks. Each frame sends the count, colors and
 * hues to FingerRenderer, and reset empties the picks and shows the touch hint again.
 */
package com.zs.modes;

import android.view.MotionEvent;

import com.google.android.cameraview.CameraView;
import com.zs.aicolorc.MainWindowActivity;
import com.zs.aicolorc.R;
import com.zs.shader.GameModule;
import com.zs.shader2.FingerRenderer;
import com.zs.util.EmailUtils;
import com.zs.widget.HelperDialog;

public class FingerMode extends GameModule {

	private int[] pickedHues;
	private int[] pickedColors;

	/**
	 * nextIndex moves in step with pickCount until three picks exist and then stays at 3. reset
	 * puts both back to 0.
	 */
	private int pickCount = 0;
	private int nextIndex = 0;

	private static final int[] presetHues = new int[] { 300, 60, 180, 1, 285, 45, 135, 255 };

	public FingerMode(MainWindowActivity window) {
		super(window);
		initArrays();
	}

	@Override
	public void onPreviewFrame(CameraView cv, byte[] previewBuf, int width, int height, int facing) {
		((FingerRenderer)renderer).setFingerColors(pickCount, pickedColors, pickedHues);
	}

	@Override
	public void onTap(int x, int y, int color) {
	}

	@Override
	protected void loadTitle() {
		title = getString(R.string.module_finger);
	}

	@Override
	protected void createRenderer() {
		renderer = new FingerRenderer(cameraActivity);
	}

	@Override
	public void bindViews() {
	}

	@Override
	public void reset() {
		pickCount = 0;

		nextIndex = pickCount;
		((FingerRenderer)renderer).setFingerColors(pickCount, pickedColors, pickedHues);

		cameraActivity.showOperationHint(getString(R.string.finger_click_hint));
		cameraActivity.fadeOperationHint(1.0f);
	}

	@Override
	public void onHide() {
		reset();
		cameraActivity.fadeOperationHint(0.0f);
	}

	@Override
	public void showHelp(HelperDialog hd) {
		hd.loadImage(R.drawable.helper_finger); //手指模式帮助
		hd.show();
	}

	@Override
	public void onShow() {
		cameraActivity.showTipFor("visit_finger");

		cameraActivity.showOperationHint(getString(R.string.finger_click_hint));
		cameraActivity.fadeOperationHint(1.0f);
	}

	@Override
	public void onTouch(MotionEvent event, int x, int y) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			cameraActivity.fadeOperationHint(0.0f);

			int color = cameraActivity.averagePixelColor(x, y);

			// With three picks, the oldest is dropped and the others shift down, so A, B, C plus D
			// becomes B, C, D.
			if (pickCount == 3) {
				for (int i = 0; i < 2; i++) {
					pickedColors[i] = pickedColors[i + 1];
					pickedHues[i] = pickedHues[i + 1];
				}
				pickedColors[2] = color;
				// The hue is the presetHues entry at the index EmailUtils.randomIndex returns for
				// the table length.
				pickedHues[2] = presetHues[EmailUtils.randomIndex(presetHues.length)];
			} else {
				pickedColors[nextIndex] = color;
				pickedHues[nextIndex] = presetHues[EmailUtils.randomIndex(presetHues.length)];
				nextIndex++;
				if (pickCount < 3) {
					pickCount++;
				}
			}
			break;
		}
	}

	private void initArrays() {
		pickedColors = new int[3];
		pickedHues = new int[3];
	}
}
