package com.ixretec.company;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.ixretec.company.tool.CompanyDate;
import com.ixretec.company.tool.UtilsTool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/** Starts the back-end stand-in on a free loopback port, points the app at it, and waits for its answers. */
public final class Backend {

	public static StubServer server;

	private Backend() {
	}

	public static StubServer start() {
		stop();
		server = StubServer.start(0);
		UtilsTool.mxgjUrl = server.baseUrl() + "/CommandDream.ashx?md5=";
		UtilsTool.uploadimage = server.baseUrl() + "/UpLoadImgDream.ashx?";
		UtilsTool.publicImageUrl = server.baseUrl();
		return server;
	}

	/** A rule that starts the stand-in before each test and stops it after. */
	public static ExternalResource running() {
		return new ExternalResource() {
			@Override
			protected void before() {
				start();
			}

			@Override
			protected void after() {
				stop();
			}
		};
	}

	public static void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Sends one command to the stand-in as the app does and returns its answer. */
	public static JSONObject send(JSONObject command) throws Exception {
		String body = command.toString();
		HttpURLConnection connection = (HttpURLConnection) new URL(UtilsTool.mxgjUrl + UtilsTool.getDigest(body, true))
				.openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return new JSONObject(out.toString("UTF-8"));
		}
	}

	/** Logs in with 101 and 106 and stores the answers as LandActivity does. */
	public static CompanyDate login(String phone, String pwd) throws Exception {
		CompanyDate date = (CompanyDate) RuntimeEnvironment.getApplication();
		JSONObject user = send(new JSONObject().put("Command", 101).put("phone", phone).put("pwd", pwd).put("userType", 1))
				.getJSONObject("UserLogin");
		date.getSharedPreferences("buytime", 0).edit().putString("phone", phone).putString("pwd", pwd).commit();
		date.setLandStatue(user.toString());
		date.setCompanyCenter(send(new JSONObject().put("Command", 106).put("UserId", user.getInt("userId"))).toString());
		return date;
	}

	/**
	 * The requests the screen's own Volley queue (its field requestQueue, or one a base class declares) has sent and
	 * not yet seen answered.
	 */
	public static Set<?> pending(Object screen) {
		try {
			Class<?> type = screen.getClass();
			while (Arrays.stream(type.getDeclaredFields()).noneMatch(f -> f.getName().equals("requestQueue"))) {
				type = type.getSuperclass();
			}
			Field queue = type.getDeclaredField("requestQueue");
			queue.setAccessible(true);
			Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
			current.setAccessible(true);
			return (Set<?>) current.get(queue.get(screen));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Idles the main looper (where Volley and the app's handlers answer) until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
