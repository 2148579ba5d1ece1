// Stand-in for OkGo's response: the converted body, or the exception that ended the call.
package com.lzy.okgo.model;

public class Response<T> {
	private T body;
	private Throwable exception;

	public static <T> Response<T> success(T body) {
		Response<T> r = new Response<T>();
		r.body = body;
		return r;
	}

	public static <T> Response<T> error(Throwable exception) {
		Response<T> r = new Response<T>();
		r.exception = exception;
		return r;
	}

	public T body() {
		return body;
	}

	public Throwable getException() {
		return exception;
	}
}
