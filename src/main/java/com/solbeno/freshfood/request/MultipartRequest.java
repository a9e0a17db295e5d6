/*
 * Writes a multipart/form-data body in memory from a MultipartRequestParams: every text field
 * first, then every file, each part opened by the boundary line and the whole closed by the
 * boundary followed by "--". The boundary sent in getBodyContentType must be the same one written
 * in getBody, so both read the one constant. Files are copied whole into the byte array before the
 * request is sent.
 */
package com.solbeno.freshfood.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts the params' text fields and files as multipart/form-data; the JSON object answer is
 * parsed as ObjectPostRequest does.
 */
public class MultipartRequest extends ObjectPostRequest {

	/**
	 * This sequence marks where parts begin and end, so field values and file bytes must not
	 * contain it.
	 */
	private static final String BOUNDARY = "----FreshFoodBoundary7MA4YWxkTrZu0gW";
	private static final String CRLF = "\r\n";

	private MultipartRequestParams mParams;

	public MultipartRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, MultipartRequestParams params) {
		super(url, listener, errorListener, null);
		this.mParams = params;
	}
	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// Text parts always come before file parts, whatever order the put calls were made in.
			for (Map.Entry<String, String> e : mParams.getStringParams().entrySet()) {
				write(bos, "--" + BOUNDARY + CRLF);
				write(bos, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + CRLF);
				write(bos, "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF);
				// The trailing CRLF ends the value; the next "--" boundary line follows straight
				// after it.
				write(bos, e.getValue() + CRLF);
			}
			for (Map.Entry<String, File> e : mParams.getFileParams().entrySet()) {
				File file = e.getValue();
				write(bos, "--" + BOUNDARY + CRLF);
				write(bos, "Content-Disposition: form-data; name=\"" + e.getKey()
						+ "\"; filename=\"" + file.getName() + "\"" + CRLF);
				write(bos, "Content-Type: application/octet-stream" + CRLF + CRLF);
				// The file is copied in 8 KB chunks; the stream is closed in finally even when a
				// read fails.
				InputStream in = new FileInputStream(file);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						bos.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				write(bos, CRLF);
			}
			// The closing delimiter carries a trailing "--" so the server knows no further part
			// follows.
			write(bos, "--" + BOUNDARY + "--" + CRLF);
		} catch (IOException e) {
			// Volley's dispatcher reports this to the error listener.
			throw new RuntimeException(e);
		}
		return bos.toByteArray();
	}

	/**
	 * Headers, field names and values are all encoded as UTF-8, so non-ASCII text becomes several
	 * bytes.
	 */
	private static void write(ByteArrayOutputStream bos, String text) throws IOException {
		bos.write(text.getBytes("UTF-8"));
	}
}
