/*
 * Static network and interface helpers. The endpoint URLs are shared with UtilsVolley, and
 * getDigest signs each request body by appending its MD5 to the endpoint URL. CompanyCenterReturn
 * does a blocking POST, parses the reply as CompanyCenter, and passes the raw JSON to a Handler
 * when the result is 1. The remaining methods build progress dialogs, show toasts, shut down
 * Volley queues and render text to a bitmap.
 */
package com.ixretec.company.tool;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixretec.company.R;
import com.ixretec.company.bean.CompanyCenter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/* 网络访问的时候把字符串md5 并且拼接到网络访问 的链接后面 */
public class UtilsTool {
	/**
	 * Ends with "md5=", so callers append the body's digest to form the full request URL.
	 */
	public static String mxgjUrl = "https://port.company.example/CommandDream.ashx?md5=";
	public static String uploadimage = "https://port.company.example/UpLoadImgDream.ashx?";

	public static String publicImageUrl = "https://images.company.example";

	/* _______md5的加密______ */
	public static String getDigest(String body, boolean salted) {
		// When salted, a fixed suffix is appended before hashing, so the server side has to use
		// the same suffix.
		String md5src = "";
		if (salted) {
			md5src = body + "SALT_PLACEHOLDER";
		} else {
			md5src = body;
		}
		MessageDigest messageDigest = null;
		// Escaped slashes, spaces and newlines are removed only from the hashed text, not from the
		// sent body, so a body that differs only in spacing gives the same digest.
		md5src = md5src.replace("\\/", "/");
		md5src = md5src.replace(" ", "");
		md5src = md5src.replace("\n", "");
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(md5src.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] byteArray = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			// Each byte becomes two hex digits, with a leading zero added when needed (0x0a gives
			// "0a"), so the 16-byte digest yields 32 characters.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}
		return md5StrBuff.toString().toLowerCase();
	}

	/* _____进度条的dialog_____ */
	public static ProgressDialog newdowndialog(Context context) {
		// Returned unshown, so the caller shows it; cancelable, so the back key can dismiss it.
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("管家提示：");
		progressDialog.setMessage("数据正在请求请稍后···");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		return progressDialog;
	}

	/**
	 * The same as newdowndialog except for the upload message.
	 */
	public static ProgressDialog newupdialog(Context context) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("管家提示：");
		progressDialog.setMessage("正在上传图片请稍等···");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		return progressDialog;
	}

	// 用户中心的网络访问;
	public static String CompanyCenterReturn(String type, Handler handler) {

		// Runs the whole request on the calling thread, and Android refuses network I/O on the
		// main thread, so call this from a worker thread.
		URL url;
		// 获得访问地址网络地址的URL
		url = null;
		// 获得网络访问请求
		HttpURLConnection urlConnection = null;
		String path;
		path = mxgjUrl;
		// 加密
		String md5 = getDigest(type, true);
		// The URL carries the MD5 of the salted body, and the unsalted body is what gets posted.
		path = path + md5;
		StringBuffer body = null;
		try {
			url = new URL(path);
			// 设置网络访问的URL地址
			urlConnection = (HttpURLConnection) url.openConnection();
			// 获得urlConnection对象
			urlConnection.setConnectTimeout(6000);
			// 设置链接超时为6秒
			urlConnection.setRequestMethod("POST");
			// 设置请求的方式
			urlConnection.setDoOutput(true);
			OutputStream outputStream = urlConnection.getOutputStream();
			// The body is written with the platform default charset; getResponseCode below is what
			// sends the request and waits for the reply.
			outputStream.write(type.getBytes());

			// Only a 200 reply is read, and any other status leaves body null.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				body = new StringBuffer();
				/* 访问成功 */
				// 获得访问成功后的数据
				InputStream inputStream = urlConnection.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				String line;
				while ((line = reader.readLine()) != null) {
					body.append(line);
				}

				System.out.println("请求完成" + body.toString());

				// 解析一次
				Gson gson = new Gson();
				// Text that is not JSON throws JsonSyntaxException, which is caught below, but
				// body is already filled, so the raw text is still returned.
				CompanyCenter bean = gson.fromJson(body.toString(),
						CompanyCenter.class);

				// An empty body parses to null.
				if (bean != null && bean.getResult() == 1) {
					// The Handler gets the raw JSON as obj only when the result equals 1;
					// otherwise the caller has only the return value.
					Message message = new Message();
					message.obj = body.toString();
					handler.sendMessage(message);

				}

			} else {

				System.out.println("请求失败");
				/* 失败 */

			}

		} catch (MalformedURLException e) {
			// 出现异常分为网络未链接和网络访问地址异常
			e.printStackTrace();
			System.out.println("网络错误");

		} catch (ProtocolException e) {
			// 出现异常分为网络未链接和网络访问地址异常
			e.printStackTrace();
			System.out.println("网络错误");

		} catch (IOException e) {
			// 出现异常分为网络未链接和网络访问地址异常
			e.printStackTrace();
			System.out.println("网络错误");

		} catch (JsonSyntaxException e) {
			// 返回的不是JSON
			e.printStackTrace();

		}

		// Empty when there was no 200 reply or the connection failed first; otherwise the raw
		// reply, even when its result was not 1.
		if (body == null) {
			return "";
		} else {
			return body.toString();
		}

	}

	public static void setToast(Context context, String content) {

		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();

	}

	/**
	 * A screen that is going away cancels every request of its own queue, so no answer reaches it
	 * afterwards, and stops the queue's threads.
	 */
	public static void stopQueue(RequestQueue queue) {
		queue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				// Matching every request makes cancelAll drop all pending ones.
				return true;
			}
		});
		// Stopped after cancelling, so no request starts in between.
		queue.stop();
	}

	public static String getCode(String phone) {

		return "";

	}

	public static Bitmap TextViewToImage(String text, Context context) {
		// Builds an off-screen view from the layout, sized with unconstrained specs to its natural
		// width and height.
		View view = LayoutInflater.from(context).inflate(
				R.layout.createimage, null, false);
		TextView contents = (TextView) view.findViewById(R.id.tv_image);
		contents.setText(text);
		// The cache is enabled before measure and layout so getDrawingCache can build the bitmap
		// from the laid-out view; the bitmap belongs to the view's cache.
		view.setDrawingCacheEnabled(true);
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		return view.getDrawingCache();

	}

}
