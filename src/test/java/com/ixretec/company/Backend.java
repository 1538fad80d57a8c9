package com.ixretec.company;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixretec.company.tool.UtilsTool;

import java.util.function.BooleanSupplier;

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

	public static void stop() {
		if (server != null) {
			server.stop();
			server = null;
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
