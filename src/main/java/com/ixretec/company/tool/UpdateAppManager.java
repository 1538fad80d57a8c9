/*
 * Downloads an apk on a worker thread while a non-cancellable progress dialog shows the percent
 * done, then opens the system installer on it through a FileProvider Uri. The worker posts every
 * dialog update and the final result to a main-thread Handler, because the dialog may only be
 * touched there. startUpdateInfo creates and shows the dialog itself, so it must be called on the
 * main thread.
 */
package com.ixretec.company.tool;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新: downloads the new apk with a progress dialog, then asks Android to install it.
 */
public class UpdateAppManager {

	/**
	 * Must equal the authority of a FileProvider declared for this app, whose paths cover the
	 * cache folder used by download(), or getUriForFile throws.
	 */
	private static final String AUTHORITY = "com.ixretec.company.fileprovider";

	private final Context context;
	private final String downloadLink;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ProgressDialog progressDialog;

	public UpdateAppManager(Context context, String downloadLink) {
		this.context = context;
		this.downloadLink = downloadLink;
	}

	/**
	 * 开始下载
	 */
	public void startUpdateInfo() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载");
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				final File apkFile = download();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if (apkFile == null) {
							Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
						} else {
							installApk(apkFile);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 下载apk, on the worker thread; null when it fails
	 */
	private File download() {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			// getExternalCacheDir returns null when external storage is unavailable, so the
			// internal cache is used instead.
			dir = context.getCacheDir();
		}
		File apkFile = new File(dir, "company.apk");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(downloadLink).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			final int length = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(apkFile);
			try {
				byte[] buffer = new byte[8192];
				int len;
				int count = 0;
				int lastProgress = 0;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					count += len;
					// Multiplying as long keeps large files from overflowing int, e.g. 30,000,000
					// bytes times 100. An unknown length (-1) leaves the bar at 0. A post is made
					// only when the whole percent changes, e.g. every 20,000 bytes of a
					// 2,000,000-byte file.
					final int progress = length > 0 ? (int) (count * 100L / length) : 0;
					if (progress != lastProgress) {
						lastProgress = progress;
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.setProgress(progress);
							}
						});
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return apkFile;
		} catch (IOException e) {
			e.printStackTrace();
			apkFile.delete();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 安装apk
	 */
	private void installApk(File apkFile) {
		Uri uri = FileProvider.getUriForFile(context, AUTHORITY, apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// The installer gets read access to the content Uri, and NEW_TASK lets a non-Activity
		// context start it.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
