/*
 * Volley POST request that sends a caller-supplied map as form parameters and expects a JSON array
 * back. Volley reads getParams to build the body, passes the raw response to parseNetworkResponse
 * to decode and parse it, and hands a successful result to deliverResponse, which forwards it to
 * the listener.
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

import org.json.JSONArray;
import org.json.JSONException;

public class ArrayPostRequest extends Request<JSONArray> {
	private Response.Listener<JSONArray> mListener;
	private Map<String, String> mMap;

	public ArrayPostRequest(String url, Response.Listener<JSONArray> listener,
			Response.ErrorListener errorListener, Map<String, String> map) {
		super(Method.POST, url, errorListener);
		this.mListener = listener;
		this.mMap = map;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley form-encodes this map into the body; a null or empty map sends no body.
		return mMap;
	}

	@Override
	protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {

		try {
			// The charset comes from the Content-Type header, and Volley's default is used when
			// the header names none.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));

			// Cache entry is built from the response headers so Volley's cache can reuse this
			// result.
			return Response.success(new JSONArray(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Either failure becomes a ParseError, so the error listener is called instead of the
			// success listener.
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}

	@Override
	protected void deliverResponse(JSONArray response) {
		// A null listener is allowed; the parsed array is then dropped.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
