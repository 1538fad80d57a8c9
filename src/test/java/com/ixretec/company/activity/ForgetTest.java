/*
 * Resets a forgotten password without logging in first. It requests a code for the phone, fails
 * once with a wrong code, then succeeds with the code the server stored. Back on the same login
 * screen, it checks that only the new password logs in.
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

import com.ixretec.company.Backend;
import com.ixretec.company.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Reset a forgotten password (LandActivity → ForgetActivity): 105 with verifyCodeType 2, then 104. */
@RunWith(RobolectricTestRunner.class)
public class ForgetTest {

	@Rule
	public final ExternalResource backend = Backend.running();

	@Test
	public void resetPasswordLogsInAndOldOneIsRefused() {
		LandActivity land = Robolectric.buildActivity(LandActivity.class).setup().get();
		land.findViewById(R.id.id_al_forget).performClick();
		// The forget link starts ForgetActivity, which the test builds from the started intent.
		Intent intent = next(land);
		assertEquals(ForgetActivity.class.getName(), intent.getComponent().getClassName());
		ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class, intent).setup().get();
		((EditText) forget.findViewById(R.id.id_ar_phone)).setText("13800000002");
		forget.findViewById(R.id.id_ar_send).performClick();
		toast("验证码已发送");
		// The code the server sent is read straight from its store, keyed by phone number.
		String code = Backend.server.store().codes.get("13800000002");
		((EditText) forget.findViewById(R.id.id_ar_passworld)).setText("654321");
		((EditText) forget.findViewById(R.id.id_ar_identifying)).setText(code.equals("000000") ? "111111" : "000000");
		// The wrong code can never equal the real one: it is 111111 when the real code is 000000,
		// else 000000.
		forget.findViewById(R.id.id_ar_register).performClick();
		toast("验证码错误");
		((EditText) forget.findViewById(R.id.id_ar_identifying)).setText(code);
		forget.findViewById(R.id.id_ar_register).performClick();
		toast("密码重置成功");
		// A successful reset closes the forget screen; the test reuses the original LandActivity
		// for the logins.
		assertTrue(forget.isFinishing());

		land(land, "13800000002", "123456");
		toast("密码错误");
		assertNull(shadowOf(land).getNextStartedActivity());
		land(land, "13800000002", "654321");
		assertEquals(PositionManagmentActivity.class.getName(), next(land).getComponent().getClassName());
	}
}
