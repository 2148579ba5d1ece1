// Stand-in for the QQ SDK's error: a code and a message.
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;

	public UiError(int code, String message) {
		errorCode = code;
		errorMessage = message;
	}
}
