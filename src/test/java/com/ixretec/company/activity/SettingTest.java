/*
 * Tests the settings screen for a session logged in through Backend.login. It covers the displayed
 * cache size and clearing it, and logout through a confirmation dialog. The results are checked on
 * shared state: the CompanyDate application and its "buytime" preferences.
 */
package com.ixretec.company.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.ixretec.company.Backend;
import com.ixretec.company.R;
import com.ixretec.company.tool.CompanyDate;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings: the cache size and 清除缓存; 退出 asks, then clears the stored login and opens the login. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Rule
	public final ExternalResource backend = Backend.running();

	/**
	 * The application object returned by Backend.login, which holds the login state and the
	 * preferences.
	 */
	private CompanyDate date;

	@Before
	public void setUp() throws Exception {
		date = Backend.login("13800000001", "123456");
	}

	@Test
	public void clearCacheShowsTheNewSize() throws Exception {
		// The 2048-byte file is written before the activity is built, so the size computed at
		// setup is 2048 / 1024 = 2.00KB.
		File cached = new File(date.getCacheDir(), "image.tmp");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[2048]);
		}
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView size = setting.findViewById(R.id.tv_as_huancun);
		assertEquals("2.00KB", size.getText().toString());
		setting.findViewById(R.id.id_as_huancun).performClick();
		// Clearing shows "0.0Byte", deletes the file and also drops the stored phone from the
		// buytime preferences.
		assertEquals("0.0Byte", size.getText().toString());
		assertFalse(cached.exists());
		assertFalse(date.getSharedPreferences("buytime", 0).contains("phone"));
	}

	@Test
	public void logoutAsksThenClearsLoginAndOpensLogin() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.id_as_tuichu).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出之后无法实时接受推送消息，确定退出？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any work the positive button posted before the started
		// activity is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LandActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertTrue(setting.isFinishing());
		// Logout clears the login state and the company centre. It overwrites pwd with an empty
		// string rather than removing it, so getString returns "" and not the null default.
		assertNull(date.getLandStatue());
		assertNull(date.getCompanyCenter());
		SharedPreferences stored = date.getSharedPreferences("buytime", 0);
		assertEquals("", stored.getString("pwd", null));
	}
}
