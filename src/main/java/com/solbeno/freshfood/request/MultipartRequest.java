package com.solbeno.freshfood.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the params' text fields and files as multipart/form-data and parses the JSON object
 * answer.
 */
public class MultipartRequest extends Request<JSONObject> {

	private static final String BOUNDARY = "----FreshFoodBoundary7MA4YWxkTrZu0gW";
	private static final String CRLF = "\r\n";

	private Response.Listener<JSONObject> mListener;
	private MultipartRequestParams mParams;

	public MultipartRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, MultipartRequestParams params) {
		super(Method.POST, url, errorListener);
		this.mListener = listener;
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
			for (Map.Entry<String, String> e : mParams.getStringParams().entrySet()) {
				write(bos, "--" + BOUNDARY + CRLF);
				write(bos, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + CRLF);
				write(bos, "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF);
				write(bos, e.getValue() + CRLF);
			}
			for (Map.Entry<String, File> e : mParams.getFileParams().entrySet()) {
				File file = e.getValue();
				write(bos, "--" + BOUNDARY + CRLF);
				write(bos, "Content-Disposition: form-data; name=\"" + e.getKey()
						+ "\"; filename=\"" + file.getName() + "\"" + CRLF);
				write(bos, "Content-Type: application/octet-stream" + CRLF + CRLF);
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
			write(bos, "--" + BOUNDARY + "--" + CRLF);
		} catch (IOException e) {
			// Volley's dispatcher reports this to the error listener.
			throw new RuntimeException(e);
		}
		return bos.toByteArray();
	}

	private static void write(ByteArrayOutputStream bos, String text) throws IOException {
		bos.write(text.getBytes("UTF-8"));
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}
}
