// Stand-in for the QQ SDK's error: a code, b message.
package com.tencent.tauth;

public class UiError {
	public int a;
	public String b;

	public UiError(int code, String message) {
		a = code;
		b = message;
	}
}
