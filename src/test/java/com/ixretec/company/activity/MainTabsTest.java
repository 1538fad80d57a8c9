/*
 * Checks the bottom tab bar, the title-bar add button and the Back handling shared by the main
 * screens. home signs a phone in through Backend.login and then builds the job management screen;
 * tap clicks a view and returns the intent it started, or null if it started none. The two seed
 * phones differ in verification, which decides where the add button leads.
 */
package com.ixretec.company.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import com.ixretec.company.Backend;
import com.ixretec.company.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The bottom tabs, the title-bar + and Back of the main screens (BaseMenuActivity). */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	@Rule
	public final ExternalResource backend = Backend.running();

	private PositionManagmentActivity home(String phone) throws Exception {
		// Signing in comes first so the screen's setup already finds a logged-in account.
		Backend.login(phone, "123456");
		return Robolectric.buildActivity(PositionManagmentActivity.class).setup().get();
	}

	private static Intent tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Robolectric records started intents instead of launching them, so the result is only the
		// intent, not a running screen.
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void bottomTabsOpenTheirScreens() throws Exception {
		PositionManagmentActivity home = home("13800000001");
		assertEquals(TalentPoolActivity.class.getName(), tap(home, R.id.id_am_page2).getComponent().getClassName());
		Intent news = tap(home, R.id.id_am_page3);
		assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
		NewsActivity messages = Robolectric.buildActivity(NewsActivity.class, news).setup().get();
		// The message screen marks its own tab as checked once it is built from the tab's intent.
		assertTrue(((RadioButton) messages.findViewById(R.id.id_am_page3)).isChecked());
		assertEquals(PositionManagmentActivity.class.getName(),
				tap(messages, R.id.id_am_page1).getComponent().getClassName());
	}

	@Test
	public void plusOpensTheJobFormOnlyForAVerifiedCompany() throws Exception {
		assertEquals(PromulgatorActivity.class.getName(),
				tap(home("13800000001"), R.id.id_main_add).getComponent().getClassName());
		assertEquals(AttestationActivity.class.getName(),
				tap(home("13800000002"), R.id.id_main_add).getComponent().getClassName());
		assertEquals("为了安全考虑，请先通过认证", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backTwiceWithinSixSecondsClosesTheApp() throws Exception {
		// The home screen is built first and kept, so the test can check that the second Back
		// closes it too, not only the message screen.
		PositionManagmentActivity home = home("13800000001");
		NewsActivity messages = Robolectric.buildActivity(NewsActivity.class).setup().get();
		// The first Back only shows the press-again toast and leaves the screen open.
		messages.onBackPressed();
		assertEquals("再点一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(messages.isFinishing());
		messages.onBackPressed();
		assertTrue(messages.isFinishing());
		assertTrue(home.isFinishing());
	}
}
