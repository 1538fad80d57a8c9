/*
 * Walks a logged-in password change from settings through to a fresh login. It checks the refusal
 * of a wrong old password and of an unchanged new one, then that only the new password logs in
 * afterwards.
 */
package com.ixretec.company.activity;

import static com.ixretec.company.activity.LoginTest.land;
import static com.ixretec.company.activity.LoginTest.next;
import static com.ixretec.company.activity.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixretec.company.Backend;
import com.ixretec.company.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Change the login password (SettingActivity → LandPassworldActivity type 1): 102, then back to the login. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

	@Rule
	public final ExternalResource backend = Backend.running();

	/**
	 * Types the old password and the new one twice, so the confirmation always matches and only
	 * the old-versus-new checks can fail.
	 */
	private static void submit(LandPassworldActivity change, String oldPwd, String newPwd) {
		((EditText) change.findViewById(R.id.edt_al_oldpassworld)).setText(oldPwd);
		((EditText) change.findViewById(R.id.edt_al_newpassworld)).setText(newPwd);
		((EditText) change.findViewById(R.id.edt_al_renewpassworld)).setText(newPwd);
		change.findViewById(R.id.id_al_tijiao).performClick();
	}

	@Test
	public void newPasswordLogsInAndOldOneIsRefused() throws Exception {
		Backend.login("13800000002", "123456");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.id_as_passworld).performClick();
		Intent intent = shadowOf(setting).getNextStartedActivity();
		// Settings opens LandPassworldActivity with type 1, and the screen then shows the
		// change-password title.
		assertEquals(1, intent.getIntExtra("type", 0));
		LandPassworldActivity change = Robolectric.buildActivity(LandPassworldActivity.class, intent).setup().get();
		assertEquals("修改登陆密码", ((TextView) change.findViewById(R.id.id_base_title)).getText().toString());

		submit(change, "000000", "654321");
		toast("原密码输入错误");
		submit(change, "123456", "123456");
		toast("新密码不能与原密码相同");
		submit(change, "123456", "654321");
		// A successful change finishes this screen and starts the login screen.
		Intent login = next(change);
		assertTrue(change.isFinishing());
		LandActivity land = Robolectric.buildActivity(LandActivity.class, login).setup().get();
		// The login form opens with its password field empty.
		assertEquals("", ((EditText) land.findViewById(R.id.id_al_passworld)).getText().toString());
		// The old password is now refused with 密码错误 and starts nothing; the new one opens job
		// management.
		land(land, "13800000002", "123456");
		toast("密码错误");
		assertNull(shadowOf(land).getNextStartedActivity());
		land(land, "13800000002", "654321");
		assertEquals(PositionManagmentActivity.class.getName(), next(land).getComponent().getClassName());
	}
}
