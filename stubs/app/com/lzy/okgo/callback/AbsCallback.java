// Stand-in for OkGo's callback: convertResponse runs on the network thread, the rest on the main
// thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.IOException;

public abstract class AbsCallback<T> {
	public void onStart(Request<T, ? extends Request> request) {
	}

	public abstract void onSuccess(Response<T> response);

	public void onError(Response<T> response) {
	}

	public void onFinish() {
	}

	public void downloadProgress(Progress progress) {
	}

	public abstract T convertResponse(okhttp3.Response response) throws IOException;
}
