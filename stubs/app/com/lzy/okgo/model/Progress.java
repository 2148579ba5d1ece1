// Stand-in for OkGo's download progress.
package com.lzy.okgo.model;

public class Progress {
	public float fraction;
	public long currentSize;
	public long totalSize;

	@Override
	public String toString() {
		return currentSize + "/" + totalSize;
	}
}
