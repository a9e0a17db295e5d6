/*
 * Volley POST request that sends a caller-supplied map as form parameters and expects a single
 * JSON object back. Volley reads getParams for the body, decodes and parses the reply in
 * parseNetworkResponse, and passes a successful result through deliverResponse to the listener.
 */
package com.solbeno.freshfood.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectPostRequest extends Request<JSONObject> {

	private Response.Listener<JSONObject> mListener;
	private Map<String, String> mMap;

	public ObjectPostRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, String> map) {
		super(Method.POST, url, errorListener);
		this.mListener = listener;
		this.mMap = map;
	}

	/**
	 * 重写getParams()方法，该方法返回发送到服务端的参数
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {

		// A null or empty map makes Volley send the POST without a body.
		return mMap;
	}

	@Override
	protected void deliverResponse(JSONObject response) {

		// A null listener is allowed; the parsed object is then ignored.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// Bytes are decoded with the charset named in Content-Type, or Volley's default when
			// none is given.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

			// Headers also give the cache entry, so a cached reply can be served later.
			return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Bad encoding and bad JSON both surface as a ParseError to the error listener.
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}

	}
}
