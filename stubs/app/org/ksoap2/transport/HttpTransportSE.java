// Stand-in for ksoap2's HTTP transport: call(soapAction, envelope, headers) POSTs the envelope as
// SOAP 1.1 with the SOAPAction header and the given headers, and reads the answer into it.
// Field debug logs the request and the HTTP status.
package org.ksoap2.transport;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {
	private final String url;
	private final int timeout;
	public boolean debug;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope, List<HeaderProperty> headers) throws IOException {
		byte[] request = envelope.toXml().getBytes("UTF-8");
		if (debug)
			Log.d("HttpTransport", url + " " + soapAction + "\n" + new String(request, "UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			for (HeaderProperty header : headers)
				conn.setRequestProperty(header.name, header.value);
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream out = conn.getOutputStream();
			out.write(request);
			out.close();
			int status = conn.getResponseCode();
			if (debug)
				Log.d("HttpTransport", "HTTP " + status);
			// A fault comes with status 500 and is read like any answer.
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null || (status >= 300 && status != 500))
				throw new IOException("HTTP " + status);
			try {
				envelope.parse(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
