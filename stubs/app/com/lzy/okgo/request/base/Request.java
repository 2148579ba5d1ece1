// Stand-in for OkGo's request base: url, tag and query parameters; execute runs the call through
// okhttp3 and reports onStart, downloadProgress, onSuccess or onError, then onFinish on the main
// thread. An HTTP status other than 2xx is an error.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;

public abstract class Request<T, R extends Request> {
	protected final String url;
	protected Object tag;
	protected final Map<String, String> params = new LinkedHashMap<String, String>();

	public Request(String url) {
		this.url = url;
	}

	@SuppressWarnings("unchecked")
	public R tag(Object tag) {
		this.tag = tag;
		return (R) this;
	}

	@SuppressWarnings("unchecked")
	public R params(String key, String value) {
		params.put(key, value);
		return (R) this;
	}

	public void execute(final AbsCallback<T> callback) {
		HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
		for (Map.Entry<String, String> p : params.entrySet())
			httpUrl.addQueryParameter(p.getKey(), p.getValue());
		final Call call = OkGo.getInstance().getOkHttpClient()
				.newCall(new okhttp3.Request.Builder().url(httpUrl.build()).tag(tag).build());
		deliver(call, new Runnable() {
			@Override
			public void run() {
				callback.onStart(Request.this);
			}
		});
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call c, IOException e) {
				finish(call, callback, Response.<T>error(e));
			}

			@Override
			public void onResponse(Call c, okhttp3.Response response) {
				Response<T> result;
				try {
					// OkGo itself fails only 404 and 5xx this way; other codes still reach
					// convertResponse there.
					if (!response.isSuccessful())
						throw new IOException("HTTP " + response.code());
					result = Response.success(callback.convertResponse(response));
				} catch (Exception e) {
					result = Response.error(e);
				} finally {
					response.close();
				}
				finish(call, callback, result);
			}
		});
	}

	private void finish(Call call, final AbsCallback<T> callback, final Response<T> result) {
		deliver(call, new Runnable() {
			@Override
			public void run() {
				if (result.getException() == null)
					callback.onSuccess(result);
				else
					callback.onError(result);
				callback.onFinish();
			}
		});
	}

	private static void deliver(final Call call, final Runnable r) {
		OkGo.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (!call.isCanceled())
					r.run();
			}
		});
	}
}
