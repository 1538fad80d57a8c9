/*
 * Uses Robolectric activities against the running Backend rule, logged in before every test. The
 * tests check three things: ExitApplication.exit() finishes screens that were created; destroyed
 * screens leave no Volley NetworkDispatcher threads beyond those alive at the start; and a screen
 * finished right after queueing a request never gets its response listener called.
 */
package com.ixretec.company.tool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.volley.NetworkDispatcher;
import com.ixretec.company.Backend;
import com.ixretec.company.activity.NewsActivity;
import com.ixretec.company.activity.PositionManagmentActivity;
import com.ixretec.company.activity.WalletActivity;
import com.ixretec.company.activity.WithdrawActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ExitApplication.exit() closes every open screen; a closed screen ends its requests. */
@RunWith(RobolectricTestRunner.class)
public class ExitApplicationTest {

	@Rule
	public final ExternalResource backend = Backend.running();

	@Before
	public void setUp() throws Exception {
		Backend.login("13800000001", "123456");
	}

	@Test
	public void exitFinishesEveryOpenScreen() {
		Activity[] open = { Robolectric.buildActivity(PositionManagmentActivity.class).setup().get(),
				Robolectric.buildActivity(WalletActivity.class).setup().get(),
				Robolectric.buildActivity(WithdrawActivity.class).setup().get() };
		ExitApplication.getInstance().exit();
		for (Activity activity : open) {
			assertTrue(activity.getClass().getSimpleName(), activity.isFinishing());
		}
	}

	/**
	 * Counts live threads that are Volley NetworkDispatcher instances, which are the worker
	 * threads a started RequestQueue runs.
	 */
	private static long dispatchers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	@Test
	public void closedScreensLeaveNoRequestThreads() {
		// The baseline is taken first, so dispatcher threads that already exist do not make the
		// test fail. Only threads added by the two screens below must go away.
		long before = dispatchers();
		Robolectric.buildActivity(WalletActivity.class).setup().destroy();
		Robolectric.buildActivity(NewsActivity.class).setup().destroy();
		// Passes once the dispatcher count falls back to the baseline or lower. With no rising
		// count, creating and destroying both screens must not leave their queues' threads
		// running.
		Backend.waitFor(() -> dispatchers() <= before);
	}

	@Test
	public void finishedScreenGetsNoAnswer() throws Exception {
		WalletActivity screen = Robolectric.buildActivity(WalletActivity.class).setup().get();
		// Uses a one-element array because a lambda can only capture effectively final locals, yet
		// the listener must record the call.
		boolean[] answered = { false };
		AtomicBoolean ended = new AtomicBoolean();
		// Flags when the screen's queue reports this request done. The test can then wait for the
		// request to end instead of guessing a delay.
		screen.requestQueue.addRequestFinishedListener(request -> ended.set(true));
		screen.reQueue(new JSONObject().put("Command", 106).put("UserId", 1), response -> answered[0] = true, null);
		// Finishes the screen straight after queueing, before any answer can be delivered.
		screen.finish();
		// Without this wait, assertFalse could pass only because the response had not arrived yet.
		Backend.waitFor(ended::get);
		assertFalse(answered[0]);
	}
}
