// Stand-in for the Umeng analytics SDK: only logs.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public enum EScenarioType {
		E_UM_NORMAL
	}

	public static void setScenarioType(Context context, EScenarioType type) {
		Log.i("MobclickAgent", "setScenarioType " + type);
	}

	public static void onResume(Context context) {
		Log.i("MobclickAgent", "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i("MobclickAgent", "onPause " + context.getClass().getSimpleName());
	}
}
