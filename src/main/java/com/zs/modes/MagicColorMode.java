/*
 * Runs a color-replacement mode where each tap adds a source color to colorBoxes, and three seek
 * bars set a target color and a hue threshold through colorBoxes. Every preview frame, pushValues
 * copies the boxes' colors and thresholds into four-slot arrays and sends them with the box count
 * to MagicColorRenderer. onBoxChanged moves the bars to match a box, and the bar listener,
 * attached in onShow, writes bar values back to colorBoxes.
 */
package com.zs.modes;

import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TableLayout;

import com.google.android.cameraview.CameraView;
import com.zs.aicolorc.MainWindowActivity;
import com.zs.aicolorc.R;
import com.zs.shader.GameModule;
import com.zs.shader2.MagicColorRenderer;
import com.zs.widget.CircleColorBoxesLayout;
import com.zs.widget.HelperDialog;

/**
 * 神奇色彩模式
 */
public class MagicColorMode extends GameModule implements CircleColorBoxesLayout.BoxCallback {

	private CircleColorBoxesLayout colorBoxes;

	private SeekBar hueBar;

	private SeekBar saturationBar;

	private SeekBar thresholdBar;

	private TableLayout paletteTable;

	private int[] srcColors;

	private int[] dstColors;

	private int[] hueThresholds;

	private int[] satThresholds;


	public MagicColorMode(MainWindowActivity window) {
		super(window);
		initArrays();
	}

	/**
	 * Four slots each, refilled by colorBoxes on every frame. The renderer receives the live box
	 * count with them.
	 */
	private void initArrays() {
		srcColors = new int[4];
		dstColors = new int[4];
		hueThresholds = new int[4];
		satThresholds = new int[] { 0, 0, 0, 0 };
	}


	@Override
	public void onPreviewFrame(CameraView cv, byte[] previewBuf, int width, int height, int facing) {
		pushValues();
	}

	@Override
	public void onTap(int x, int y, int color) {
		colorBoxes.addBox(color);
		cameraActivity.onOperationFadeEnd();
		cameraActivity.showOperationHint(getString(R.string.magiccolor_delete_hint));
		cameraActivity.startOperationFade();
	}


	@Override
	protected void loadTitle() {
		title = getString(R.string.module_magiccolor);
	}

	@Override
	protected void createRenderer() {
		renderer = new MagicColorRenderer(cameraActivity);
	}


	@Override
	public void bindViews() {
		colorBoxes = (CircleColorBoxesLayout)findView(R.id.magiccolor_colorboxeslayout);
		colorBoxes.setCallback(this);

		hueBar = (SeekBar)findView(R.id.palette_setH);
		saturationBar = (SeekBar)findView(R.id.palette_setS);
		thresholdBar = (SeekBar)findView(R.id.palette_setT);

		paletteTable = (TableLayout)findView(R.id.layout_palette);
	}

	private void pushValues() {
		int boxNum = colorBoxes.getCount();

		colorBoxes.fillSrcColors(srcColors);
		colorBoxes.fillDstColors(dstColors);

		colorBoxes.fillHueThresholds(hueThresholds);
		colorBoxes.fillSatThresholds(satThresholds);

		((MagicColorRenderer)renderer).setMagicColors(boxNum, srcColors, dstColors, hueThresholds, satThresholds);
	}

	@Override
	public void reset() {
		colorBoxes.clearBoxes();
		// Clears the boxes and pushes the empty state at once instead of waiting for the next
		// frame.
		showChooseHint();
		pushValues();
	}

	private void showChooseHint() {
		cameraActivity.onOperationFadeEnd();
		cameraActivity.showOperationHint(getString(R.string.doubletap_choose_hint));
		cameraActivity.fadeOperationHint(1.0f);
	}

	@Override
	public void onBoxChanged(int color, int hueThreshold, int satThreshold) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Hue in degrees and saturation scaled to 0..100 match how seekListener reads the bars
		// back. That listener ignores fromUser, so once it is attached these calls can also fire
		// it and write the bar values back to colorBoxes.
		hueBar.setProgress((int)hsv[0]);
		saturationBar.setProgress((int)(hsv[1] * 100f));
		thresholdBar.setProgress(hueThreshold);

	}

	@Override
	public void onBoxesEmpty() {
		showChooseHint();
	}

	@Override
	public void onShow() {
		// Listeners are attached here, so bar changes before the first onShow never reach
		// colorBoxes.
		hueBar.setOnSeekBarChangeListener(seekListener);
		saturationBar.setOnSeekBarChangeListener(seekListener);
		thresholdBar.setOnSeekBarChangeListener(seekListener);

		paletteTable.setVisibility(View.VISIBLE);
		colorBoxes.setVisibility(View.VISIBLE);
		showChooseHint();
	}

	@Override
	public void onHide() {
		reset();
		paletteTable.setVisibility(View.GONE);
		colorBoxes.setVisibility(View.GONE);
		cameraActivity.fadeOperationHint(0.0f);
	}


	@Override
	public void showHelp(HelperDialog hd) {
		hd.loadImage(R.drawable.helper_magiccolor); //神奇色彩
		hd.show();
	}

	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Rebuilds the target color from the hue and saturation bars with value fixed at 1;
			// hue 120 and saturation 50 give HSV (120, 0.5, 1). Any bar change also resends the
			// threshold.
			float[] hsv = new float[] { hueBar.getProgress(), saturationBar.getProgress() / 100.f, 1 };

			colorBoxes.setDstColor(Color.HSVToColor(hsv));

			colorBoxes.setHueThreshold(thresholdBar.getProgress());
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

	};


}
