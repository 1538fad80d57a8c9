/*
 * Uploads one file as a multipart/form-data POST, streaming its bytes between a generated
 * boundary, then reads the reply as JSON. Success needs HTTP 200 and a Result of 1. Any other
 * reply, a missing key or an I/O error falls through to the shared failure path after the
 * connection is closed.
 */
package com.ixretec.company.tool;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片: multipart/form-data POST with one part named "file".
 */
public final class UploadUtil {

	public static final int UPLOAD_SUCCESS = 1022;// 上传成功
	public static final int UPLOAD_FAIL = 1023;// 上传失败

	/**
	 * Runs on the calling (worker) thread. Sends UPLOAD_SUCCESS or UPLOAD_FAIL to handler, both
	 * without obj, and returns the server's imgUrl, or "" on failure.
	 */
	public static String uploadFile(File file, String requestURL, Handler handler) {
		// A random UUID without dashes, 32 hex characters, which is unlikely to appear inside the
		// file's bytes.
		String boundary = UUID.randomUUID().toString().replace("-", "");
		String lineEnd = "\r\n";
		// Lowercased so that ".JPG" also maps to image/jpeg.
		String name = file.getName().toLowerCase();
		String contentType = name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
				: "application/octet-stream";
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(requestURL).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			// The part header is the opening boundary, a disposition with field name "file" and
			// the file's name, the content type, and the blank line that ends the header.
			out.write(("--" + boundary + lineEnd
					+ "Content-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"" + lineEnd
					+ "Content-Type: " + contentType + lineEnd
					+ lineEnd).getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				StaticPathTool.copy(in, out);
			} finally {
				in.close();
			}
			// CRLF ends the file data, and the boundary followed by -- closes the whole body.
			out.write((lineEnd + "--" + boundary + "--" + lineEnd).getBytes("UTF-8"));
			out.flush();
			out.close();

			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream input = connection.getInputStream();
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				try {
					StaticPathTool.copy(input, answer);
				} finally {
					input.close();
				}
				// The reply is decoded as UTF-8. getInt and getString throw JSONException when a
				// key is missing, which ends in UPLOAD_FAIL.
				JSONObject json = new JSONObject(answer.toString("UTF-8"));
				if (json.getInt("Result") == 1) {
					String imgUrl = json.getString("imgUrl");
					handler.sendEmptyMessage(UPLOAD_SUCCESS);
					return imgUrl;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		handler.sendEmptyMessage(UPLOAD_FAIL);
		return "";
	}

}
