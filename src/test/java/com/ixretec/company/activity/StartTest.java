/*
 * Tests the launcher MainActivity against the stub server: the version check and update offer, the
 * first-run guide, and a stored login that skips straight past the start screen. The launcher's
 * work finishes asynchronously, so every test polls with Backend.waitFor instead of asserting
 * right after setup. An int "start" of 1 in the "buytime" preferences marks the guide as seen, and
 * Backend.login supplies the stored login. The last test opens PositionManagmentActivity directly
 * to check the company refresh.
 */
package com.ixretec.company.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixretec.company.Backend;
import com.ixretec.company.R;
import com.ixretec.company.tool.CompanyDate;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start (MainActivity, the launcher): version check and update, first-run guide, stored login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public final ExternalResource backend = Backend.running();

	/**
	 * The Robolectric application, cast to CompanyDate, which holds the preferences and login
	 * state being checked.
	 */
	private CompanyDate date;

	@Before
	public void setUp() {
		date = (CompanyDate) RuntimeEnvironment.getApplication();
	}

	@Test
	public void firstRunShowsGuideWhoseLastButtonOpensLogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View guide = main.findViewById(R.id.yingdao);
		Backend.waitFor(() -> guide.getVisibility() == View.VISIBLE);
		// When the version matches on a first run, there is no toast and no activity is started;
		// only the guide is shown.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		((ViewPager) main.findViewById(R.id.guit_viewpager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.inturn_main).performClick();
		// The click stores start = 1 in the preferences, which marks the guide as seen.
		assertEquals(1, date.getSharedPreferences("buytime", 0).getInt("start", 0));
		assertEquals(LandActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void otherVersionOffersUpdateThatDownloadsAndInstalls() {
		// Setting the server's version to 2.0 is what brings up the update dialog in the tests
		// that set it.
		Backend.server.store().version.versions = "2.0";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件版本更新", shadowOf(notice).getTitle().toString());
		// The message is assembled from the server's version entry: its version, release date and
		// description.
		assertEquals("最新版本：2.0\n发布于：2024-03-01\n更新描述：\n修复已知问题，提升稳定性", shadowOf(notice).getMessage().toString());
		assertEquals("下载", notice.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Downloading shows a ProgressDialog. When it completes, an ACTION_VIEW intent with the
		// APK MIME type is started and the dialog is dismissed.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// A one-element array lets the polling lambda keep the intent it found, since a lambda may
		// capture only effectively final locals.
		Intent[] next = new Intent[1];
		Backend.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, next[0].getAction());
		assertEquals("application/vnd.android.package-archive", next[0].getType());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void updatePutOffGoesOn() {
		Backend.server.store().version.versions = "2.0";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// When the update is put off, start-up goes on to the guide, because no start flag is
		// stored.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.yingdao).getVisibility());
	}

	@Test
	public void storedLoginGoesToJobManagement() throws Exception {
		Backend.login("13800000001", "123456");
		// commit writes the flag synchronously, so MainActivity reads it during setup.
		date.getSharedPreferences("buytime", 0).edit().putInt("start", 1).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent[] next = new Intent[1];
		Backend.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(PositionManagmentActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void storedLoginLeavesNoSplashToComeBackTo() throws Exception {
		Backend.login("13800000001", "123456");
		date.getSharedPreferences("buytime", 0).edit().putInt("start", 1).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Backend.waitFor(() -> shadowOf(main).getNextStartedActivity() != null);
		// MainActivity finishes after moving on, so going back cannot return to it.
		assertTrue(main.isFinishing());
	}

	@Test
	public void changedStoredPasswordGoesToLoginWithToast() throws Exception {
		Backend.login("13800000001", "123456");
		// The stored pwd differs from the account's password 123456, so the automatic login fails
		// and the user is sent to LandActivity with a toast.
		date.getSharedPreferences("buytime", 0).edit().putInt("start", 1).putString("pwd", "654321").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent[] next = new Intent[1];
		Backend.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(LandActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("密码已更改，请重新登陆", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void companyRefreshReachesGetCenter() {
		// The login state is set from a JSON string without a network login. The home screen then
		// fetches the company centre and puts the company's name in its title.
		date.setLandStatue("{\"userId\":1,\"phone\":\"13800000001\",\"pwd\":\"x\",\"balance\":0,\"userType\":1}");
		PositionManagmentActivity home = Robolectric.buildActivity(PositionManagmentActivity.class).setup().get();
		TextView title = home.findViewById(R.id.id_main_title);
		Backend.waitFor(() -> "星辰文化传媒有限公司".equals(title.getText().toString()));
		assertEquals(1, date.getCompanyCenter().getResult());
	}
}
