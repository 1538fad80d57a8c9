/*
 * Turns an image Uri into a file path, copying content Uris into a "company" folder under the
 * public Pictures folder. It also downloads an image into that folder on a background thread and
 * posts the saved path to a Handler. Both paths share one stream copy loop, which UploadUtil also
 * calls, and both delete a partly written file when an IOException interrupts it.
 */
package com.ixretec.company.tool;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片文件工具
 */
public final class StaticPathTool {

	/**
	 * 图片Uri转为文件路径. A content:// Uri is copied into a new file in the picture folder;
	 * "" when that fails.
	 */
	public static String getPath(Context context, Uri uri) {
		if (!"content".equals(uri.getScheme())) {
			// Other schemes, such as file, return the Uri's own path without copying.
			return uri.getPath();
		}
		File dir = getlocatFile();
		if (dir == null) {
			return "";
		}
		// Each copy is named after the current time in milliseconds.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return "";
			}
			copy(in, file);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return "";
		} finally {
			close(in);
		}
	}

	/**
	 * 保存图片的文件夹, made if missing; null when it cannot be made.
	 */
	public static File getlocatFile() {
		File dir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"company");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		return dir;
	}

	public static void setToast(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 下载图片到本地. On a worker thread; when saved, handler gets a message whose obj is the
	 * saved file's path.
	 */
	public static void saveToTocalImage(final String url, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				File dir = getlocatFile();
				if (dir == null) {
					return;
				}
				// Uses the text after the last '/', so "a/b.png" is saved as b.png. With no '/',
				// the whole url is the name.
				File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
				HttpURLConnection connection = null;
				InputStream in = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(6000);
					connection.setReadTimeout(6000);
					// A non-200 answer, like an IOException, sends no message, so the handler only
					// hears of success.
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return;
					}
					in = connection.getInputStream();
					copy(in, file);
					// obtainMessage ties the message to this handler, so it is handled on the
					// handler's thread, not this worker.
					Message message = handler.obtainMessage();
					message.obj = file.getAbsolutePath();
					handler.sendMessage(message);
				} catch (IOException e) {
					e.printStackTrace();
					file.delete();
				} finally {
					close(in);
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}.start();
	}

	private static void copy(InputStream in, File file) throws IOException {
		// The file stream is closed in finally even when the copy fails. Closing the input is left
		// to the caller.
		OutputStream out = new FileOutputStream(file);
		try {
			copy(in, out);
		} finally {
			out.close();
		}
	}

	/** Copies what is left of in to out and closes neither. */
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	private static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
