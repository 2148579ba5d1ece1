/*
 * Splash screen that sets the analytics scenario type and, on a one-shot timer, opens
 * MainWindowActivity two seconds after creation and then finishes itself. Its nested handler
 * reacts to update messages keyed by arg1. A value of 100 closes the progress dialog and passes a
 * downloaded package to AboutActivity.installApk, and 111 opens the main screen after another two
 * seconds. Any other value is shown as dialog progress.
 */
package com.zs.aicolorc;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class Qidong extends AppCompatActivity {

	/**
	 * Reassigned on every onCreate, so it always points at a handler bound to the newest splash
	 * instance.
	 */
	public static LaunchHandler launchHandler;
	private UpdateChecker updateChecker = UpdateChecker.getInstance();
	private AnimationDrawable animDrawable = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qidong);
		//初始化友盟统计
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        launchHandler = new LaunchHandler(this);
        final Intent intent = new Intent(this, MainWindowActivity.class);
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            public void run() {
				startActivity(intent);
				System.gc();
				finish();
				// Cancelling after the single run lets the timer's thread end.
				timer.cancel();
            }
        };
        timer.schedule(timerTask, 2000);
	}

	/**
	 * 处理应用版本更新操作
	 */
	static class LaunchHandler extends Handler {
		/**
		 * Held weakly so that a message queued after the splash is gone does not keep it alive,
		 * and handleMessage drops messages once the reference is cleared.
		 */
		private WeakReference<Qidong> activityRef;

		LaunchHandler(Qidong activity) {
			this.activityRef = new WeakReference<Qidong>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (activityRef.get() == null)
				return;
			switch (msg.arg1) {
			case 100:
				activityRef.get().updateChecker.progressDialog.setProgress(msg.arg1);
				activityRef.get().updateChecker.progressDialog.dismiss();
				String path = Environment.getExternalStorageDirectory() + "/" + "AndroidUpdateDemo.apk";
				AboutActivity.installApk(activityRef.get(), path);
				System.gc();
				activityRef.get().finish();
				break;
			case 111:
				// 不做任何操作，两秒后进入主页面
				final Qidong activity = activityRef.get();
				postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent mainIntent = new Intent(activity, MainWindowActivity.class);
						activity.startActivity(mainIntent);
						System.gc();
						activity.finish();
					}
				}, 2000);
				break;
			default:
				// Any arg1 other than 100 or 111 is taken as a percentage, so 40 sets the bar to
				// 40.
				activityRef.get().updateChecker.progressDialog.setProgress(msg.arg1);
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
