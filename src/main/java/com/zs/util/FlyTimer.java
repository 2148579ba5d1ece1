/*
 * Runs a listener's onTick repeatedly on a java.util.Timer thread, with a start delay and period
 * in milliseconds. Calling start again does not schedule twice, and stop lets a later start begin
 * afresh.
 */
package com.zs.util;

import java.util.Timer;
import java.util.TimerTask;

public class FlyTimer {
	private Timer timer;
	private TimerTask task;
	private boolean scheduled = false;
	private TickListener listener;
  private long delay;
  private long period;

	public FlyTimer(TickListener listener, long delay, long period) {
		this.listener = listener;
    this.delay = delay;
    this.period = period;
	}

	public void start() {
		if (timer == null) {
			timer = new Timer();
		}
		if (task == null) {
			task = new TimerTask() {
				@Override
				public void run() {
					listener.onTick();
				}
			};
		}
		if (!scheduled) {
			timer.schedule(task, this.delay, this.period);
			scheduled = true;
		}
	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
			// A cancelled Timer or TimerTask cannot be scheduled again, so both are dropped and
			// start builds new ones.
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}

		scheduled = false;
	}

	public void restart() {
		stop();
		start();
	}

	public interface TickListener {
		public void onTick();
	}
}
