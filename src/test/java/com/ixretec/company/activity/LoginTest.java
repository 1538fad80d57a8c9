/*
 * Drives the login screen under Robolectric against the backend that the Backend rule provides for
 * each test. The static helpers are used in sequence: land fills both fields and clicks the login
 * button, then next or toast poll through Backend.waitFor until the asynchronous answer shows up.
 * The tests cover four things: the path into PositionManagmentActivity, the checks the form makes
 * before any request, that a refused password is not stored, and that each screen's Volley queue
 * threads stop once the screen is destroyed.
 */
package com.ixretec.company.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.ixretec.company.Backend;
import com.ixretec.company.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** Log in (LandActivity): 101, 106, then the job management screen; and the code's messages for mistakes. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * The ExternalResource from Backend.running() has its before and after steps run around every
	 * test method in this class.
	 */
	@Rule
	public final ExternalResource backend = Backend.running();

	/** Types phone and password into the login screen and taps 登陆. */
	static void land(LandActivity land, String phone, String pwd) {
		((EditText) land.findViewById(R.id.id_al_phone)).setText(phone);
		((EditText) land.findViewById(R.id.id_al_passworld)).setText(pwd);
		// performClick runs the click listener synchronously, so checks made in the form show
		// their toast at once, while server answers arrive later.
		land.findViewById(R.id.id_al_land).performClick();
	}

	/** Waits for the next screen the activity starts. */
	static Intent next(Activity activity) {
		// A one-element array lets the lambda store the intent it finds, since a captured local
		// must be effectively final.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns from Robolectric's queue, so the
		// poll keeps the first non-null one rather than asking twice.
		Backend.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for a toast with the given text. */
	static void toast(String text) {
		// Only the latest toast is compared, so a later toast with other text hides an earlier
		// match until the wanted text is shown again.
		Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginOpensJobManagementTitledWithTheCompany() {
		// setup() takes the activity through create, start and resume, so its views and request
		// queue exist before typing.
		LandActivity land = Robolectric.buildActivity(LandActivity.class).setup().get();
		land(land, "13800000001", "123456");
		Intent intent = next(land);
		assertEquals(PositionManagmentActivity.class.getName(), intent.getComponent().getClassName());
		// The home screen is built from the captured intent so it receives whatever extras the
		// login put there; its title is then expected to be the company name.
		PositionManagmentActivity home = Robolectric.buildActivity(PositionManagmentActivity.class, intent).setup().get();
		assertEquals("星辰文化传媒有限公司", ((TextView) home.findViewById(R.id.id_main_title)).getText().toString());
	}

	@Test
	public void mistakesGiveTheCodesToasts() {
		LandActivity land = Robolectric.buildActivity(LandActivity.class).setup().get();
		// A ten-digit phone is refused by the form itself, so the toast is already there without
		// waiting.
		land(land, "1380000000", "123456");
		assertEquals("手机号不规范", ShadowToast.getTextOfLatestToast());
		// A five-character password is refused the same way, before any request.
		land(land, "13800000001", "12345");
		assertEquals("密码至少六位", ShadowToast.getTextOfLatestToast());
		// A well-formed but wrong password reaches the server, so the refusal toast has to be
		// waited for.
		land(land, "13800000001", "654321");
		toast("密码错误");
		// After the refusal no screen was started, so the login stays open.
		assertNull(shadowOf(land).getNextStartedActivity());
	}

	@Test
	public void failedLoginKeepsTheStoredPassword() {
		LandActivity land = Robolectric.buildActivity(LandActivity.class).setup().get();
		land(land, "13800000001", "654321");
		toast("密码错误");
		// The preferences file is read with mode 0, and the empty default means both an absent and
		// an empty pwd pass.
		assertEquals("", land.getSharedPreferences("buytime", 0).getString("pwd", ""));
	}

	@Test
	public void closedScreensStopTheirQueueThreads() throws Exception {
		// Volley keeps its dispatcher threads in a private field, so reflection is the only way to
		// reach them from the test.
		Field dispatchers = RequestQueue.class.getDeclaredField("mDispatchers");
		dispatchers.setAccessible(true);
		// Each listed screen must declare its own requestQueue field, or getDeclaredField throws
		// NoSuchFieldException.
		for (Class<? extends Activity> type : List.of(LandActivity.class, ForgetActivity.class,
				RegisterActivity.class, AppraiserActivity.class)) {
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
			Field queue = type.getDeclaredField("requestQueue");
			queue.setAccessible(true);
			// The first dispatcher thread is taken before destroy, while the queue is still
			// running.
			Thread thread = ((Thread[]) dispatchers.get(queue.get(screen.get())))[0];
			screen.destroy();
			// The join is capped at five seconds so a thread that keeps running fails the
			// assertion instead of hanging the test; the message names the screen.
			thread.join(5000);
			assertFalse(type.getSimpleName(), thread.isAlive());
		}
	}
}
