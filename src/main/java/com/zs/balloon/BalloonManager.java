package com.zs.balloon;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zs.aicolorc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Creates six balloons in a RelativeLayout and reports the hue ranges of the ones poked.
 */
public class BalloonManager {

	List<BalloonView> balloons = new ArrayList<BalloonView>();
	private Context context = null;
	private RelativeLayout parentLayout;

	public BalloonManager(Context _context) {
		context = _context;
	}

	public void attach(RelativeLayout layout) {
		parentLayout = layout;
		if (parentLayout == null) {
			Log.e("BalloonManager", "mParentLayout==null");
		} else {
			// The balloons are only created when a layout is given, since addBalloon adds each one
			// to it.
			createBalloons();
		}
	}

	public void restartAll() {
		for (BalloonView _balloon : balloons) {
			_balloon.restartFlight();
		}
	}

	public void launchAll() {
		int i = 0;
		List<Integer> ls = new ArrayList<Integer>();
		// Builds a random permutation of 0..5 by drawing from the remaining values, so each
		// balloon gets a distinct fly order.
		for (int n = 0; n < 6; ++n) {
			ls.add(new Integer(n));
		}
		long seed = System.currentTimeMillis();
		Random random = new Random(seed);
		int[] randIds = new int[6];

		int j = 0;
		int randNum;
		while (ls.size() > 0) {
			randNum = random.nextInt(ls.size());
			randIds[j] = ls.get(randNum);
			ls.remove(randNum);
			++j;
		}

		BalloonView _balloon;
		// randIds holds six entries, so this loop assumes no more than six balloons.
		for (i=0, j=0; j<balloons.size();++j, ++i) {
			_balloon = balloons.get(i);
			_balloon.setFlyOrder(randIds[i]);
			_balloon.launch();
		}
	}

	private void createBalloons() {
		balloons.clear();
		// The last two arguments are the hue range each colour stands for. Red starts at -47 so
		// its range wraps around 0.
		addBalloon(R.drawable.balloon_red_nopoked, R.drawable.balloon_red_ispoked, -47, 5);
		addBalloon(R.drawable.balloon_yellow_nopoked, R.drawable.balloon_yellow_ispoked, 5, 65);
		addBalloon(R.drawable.balloon_green_nopoked, R.drawable.balloon_green_ispoked, 65, 159);
		addBalloon(R.drawable.balloon_cyan_nopoked, R.drawable.balloon_cyan_ispoked, 159, 194);
		addBalloon(R.drawable.balloon_blue_nopoked, R.drawable.balloon_blue_ispoked, 194, 257);
		addBalloon(R.drawable.balloon_purple_nopoked, R.drawable.balloon_purple_ispoked, 257, 313);
	}

	private void addBalloon(int normal, int popped, int startH, int endH) {
		BalloonView _balloon = new BalloonView(context);
		_balloon.bringToFront();
		parentLayout.addView(_balloon);
		balloons.add(_balloon);
		configureBalloon(_balloon, normal, popped, startH, endH);
	}

	private void configureBalloon(BalloonView balloon, int normal, int popped, int startH, int endH) {
		balloon.setDrawables(normal, popped);
		balloon.setStartH(startH);
		balloon.setEndH(endH);
	}

	/**
	 * args needs two slots per poked balloon, up to 12. The return value is the number of pairs
	 * written.
	 */
	public int collectPokedRanges(int[] args) {
		int count = 0;
		for (BalloonView _balloon : balloons) {
			if (_balloon.isPoked()) {
				args[count * 2] = _balloon.getStartH();
				args[count * 2 + 1] = _balloon.getEndH();
				count++;
			}
		}
		return count;
	}
}
