/*
 * Builds six balloon views inside a RelativeLayout, each tagged with a pair of hue bounds. It
 * launches them in a shuffled fly order and reports the hue bounds of the ones that were poked.
 * attach must run first, because it fills the list that launchAll, restartAll and
 * collectPokedRanges walk. launchAll parks every balloon below the screen with its timer stopped,
 * and restartAll then starts each balloon's timer.
 */
package com.zs.balloon;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zs.aicolorc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BalloonManager {

	List<BalloonView> balloons = new ArrayList<BalloonView>();
	private Context context = null;
	private RelativeLayout parentLayout;

	public BalloonManager(Context context) {
		this.context = context;
	}

	public void attach(RelativeLayout layout) {
		parentLayout = layout;
		if (parentLayout == null) {
			Log.e("BalloonManager", "mParentLayout==null");
		} else {
			createBalloons();
		}
	}

	public void restartAll() {
		for (BalloonView balloon : balloons) {
			balloon.restartFlight();
		}
	}

	public void launchAll() {
		int i = 0;
		// Draws 0 to 5 without replacement, so randIds ends as a random permutation; for example,
		// picking index 2 from [0..5] yields 2 and leaves [0,1,3,4,5].
		List<Integer> remaining = new ArrayList<Integer>();
		for (int n = 0; n < 6; ++n) {
			remaining.add(new Integer(n));
		}
		long seed = System.currentTimeMillis();
		Random random = new Random(seed);
		int[] randIds = new int[6];

		int j = 0;
		int randNum;
		while (remaining.size() > 0) {
			randNum = random.nextInt(remaining.size());
			randIds[j] = remaining.get(randNum);
			remaining.remove(randNum);
			++j;
		}

		BalloonView balloon;
		for (i=0, j=0; j<balloons.size();++j, ++i) {
			balloon = balloons.get(i);
			// BalloonView multiplies the order by 480 for its start height, so distinct orders
			// give distinct start heights.
			balloon.setFlyOrder(randIds[i]);
			balloon.launch();
		}
	}

	private void createBalloons() {
		// Each range's end equals the next one's start, so the six hue ranges are contiguous.
		// Clearing first keeps the list at six across repeated attach calls.
		balloons.clear();
		addBalloon(R.drawable.balloon_red_nopoked, R.drawable.balloon_red_ispoked, -47, 5);
		addBalloon(R.drawable.balloon_yellow_nopoked, R.drawable.balloon_yellow_ispoked, 5, 65);
		addBalloon(R.drawable.balloon_green_nopoked, R.drawable.balloon_green_ispoked, 65, 159);
		addBalloon(R.drawable.balloon_cyan_nopoked, R.drawable.balloon_cyan_ispoked, 159, 194);
		addBalloon(R.drawable.balloon_blue_nopoked, R.drawable.balloon_blue_ispoked, 194, 257);
		addBalloon(R.drawable.balloon_purple_nopoked, R.drawable.balloon_purple_ispoked, 257, 313);
	}

	private void addBalloon(int normal, int popped, int startH, int endH) {
		BalloonView balloon = new BalloonView(context);
		balloon.bringToFront();
		parentLayout.addView(balloon);
		balloons.add(balloon);
		configureBalloon(balloon, normal, popped, startH, endH);
	}

	private void configureBalloon(BalloonView balloon, int normal, int popped, int startH, int endH) {
		balloon.setDrawables(normal, popped);
		balloon.setStartH(startH);
		balloon.setEndH(endH);
	}

	/**
	 * ranges needs two slots per poked balloon, up to 12. The return value is the number of pairs
	 * written.
	 */
	public int collectPokedRanges(int[] ranges) {
		int count = 0;
		for (BalloonView balloon : balloons) {
			if (balloon.isPoked()) {
				// Pairs come out in creation order: if only the second and fifth balloons are
				// poked, ranges begins {5, 65, 194, 257} and 2 is returned.
				ranges[count * 2] = balloon.getStartH();
				ranges[count * 2 + 1] = balloon.getEndH();
				count++;
			}
		}
		return count;
	}
}
