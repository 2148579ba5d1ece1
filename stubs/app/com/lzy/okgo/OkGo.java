// Stand-in for the OkGo HTTP library: GET requests handed to okhttp3, their callbacks posted to
// the main looper; cancelTag cancels the calls carrying that tag, and a cancelled call reports
// nothing more.
package com.lzy.okgo;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {
	private static final OkGo instance = new OkGo();
	private final OkHttpClient client = new OkHttpClient();
	private final Handler delivery = new Handler(Looper.getMainLooper());

	public static OkGo getInstance() {
		return instance;
	}

	public static <T> GetRequest<T> get(String url) {
		return new GetRequest<T>(url);
	}

	public OkHttpClient getOkHttpClient() {
		return client;
	}

	/** Runs r on the main thread. */
	public void post(Runnable r) {
		delivery.post(r);
	}

	public void cancelTag(Object tag) {
		if (tag == null)
			return;
		for (Call call : client.dispatcher().queuedCalls())
			if (tag.equals(call.request().tag()))
				call.cancel();
		for (Call call : client.dispatcher().runningCalls())
			if (tag.equals(call.request().tag()))
				call.cancel();
	}
}
