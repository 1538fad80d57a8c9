/*
 * Sends signed JSON requests to the shared command endpoint through a Volley queue, either one
 * passed in or one of its own. Each request URL is the endpoint plus the salted MD5 of the body,
 * and Volley posts the same body. The three request variants differ in which dialog they use and
 * who handles errors; stop() ends the queue.
 */
package com.ixretec.company.tool;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class UtilsVolley {

	private RequestQueue requestQueue;

	private Context context;

	public ProgressDialog dialog;

	public boolean isshow;

	public UtilsVolley(Context context, RequestQueue requestQueue,
			boolean isshow) {
		this.requestQueue = requestQueue;
		this.context = context;
		this.isshow = isshow;
		// Built once per instance and shown only when isshow is true; these methods dismiss it
		// only on error, so the success listener has to dismiss it.
		dialog = UtilsTool.newdowndialog(context);
	}

	public UtilsVolley(Context context, boolean isshow) {
		// A private queue, so the owning screen has to call stop() itself.
		this.requestQueue = Volley.newRequestQueue(context);
		this.context = context;
		this.isshow = isshow;
		dialog = UtilsTool.newdowndialog(context);
	}

	public void request(JSONObject jsonObject, Response.Listener<JSONObject> listener) {

		if (isshow) {
			dialog.show();
		}

		// A non-null body makes JsonObjectRequest send a POST, with the same string that was
		// hashed.
		JsonObjectRequest request = new JsonObjectRequest(UtilsTool.mxgjUrl
				+ UtilsTool.getDigest(jsonObject.toString(), true),
				jsonObject, listener, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						if (dialog.isShowing()) {

							dialog.dismiss();
						}
						UtilsTool.setToast(context, "网路请求失败");

					}

				});

		requestQueue.add(request);

	}

	/**
	 * Uses the caller's dialog and ignores isshow: it is never shown here, only dismissed on
	 * error.
	 */
	public void request(JSONObject jsonObject, Response.Listener<JSONObject> listener,
			final ProgressDialog dialog) {

		JsonObjectRequest request = new JsonObjectRequest(UtilsTool.mxgjUrl
				+ UtilsTool.getDigest(jsonObject.toString(), true),
				jsonObject, listener, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						if (dialog.isShowing()) {

							dialog.dismiss();
						}
						UtilsTool.setToast(context, "网路请求失败");

					}

				});

		requestQueue.add(request);

	}

	/**
	 * The caller's error listener replaces the toast, so on failure the dialog stays up unless
	 * that listener dismisses it.
	 */
	public void request(JSONObject jsonObject, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {

		if (isshow) {
			dialog.show();
		}

		JsonObjectRequest request = new JsonObjectRequest(UtilsTool.mxgjUrl
				+ UtilsTool.getDigest(jsonObject.toString(), true),
				jsonObject, listener, errorListener);

		requestQueue.add(request);

	}

	/**
	 * The screen that made this with its own queue calls this where the screen's life ends.
	 */
	public void stop() {
		// Cancels every pending request and stops the threads, so a stopped queue takes no more
		// requests.
		UtilsTool.stopQueue(requestQueue);
	}

}
