// Stand-in for OkGo's file callback: writes the body to destFileDir/destFileName, reporting
// downloadProgress on the main thread as it goes (fraction 1 once, at the end).
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {
	private final String destFileDir;
	private final String destFileName;

	public FileCallback(String destFileDir, String destFileName) {
		this.destFileDir = destFileDir;
		this.destFileName = destFileName;
	}

	@Override
	public File convertResponse(okhttp3.Response response) throws IOException {
		File dir = new File(destFileDir);
		dir.mkdirs();
		File file = new File(dir, destFileName);
		ResponseBody body = response.body();
		long total = body.contentLength();
		long done = 0;
		InputStream in = body.byteStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				// Progress is posted after every buffer, with no throttling, whereas OkGo limits
				// how often it refreshes progress.
				if (total > 0)
					report(done, total);
			}
		} finally {
			out.close();
		}
		if (total <= 0)
			report(done, done);
		return file;
	}

	private void report(long done, long total) {
		final Progress progress = new Progress();
		progress.currentSize = done;
		progress.totalSize = total;
		progress.fraction = total == 0 ? 1f : (float) done / total;
		OkGo.getInstance().post(new Runnable() {
			@Override
			public void run() {
				downloadProgress(progress);
			}
		});
	}
}
