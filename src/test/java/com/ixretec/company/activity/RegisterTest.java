/*
 * Drives registration under Robolectric against the Backend test server. One test goes from the
 * login screen through the terms page, a code request and registration, then logs in with the new
 * account. The other test checks that a phone the server already holds is refused. The
 * verification code is read from the server store's codes map, keyed by phone, so no message has
 * to be received. The helpers land, next and toast come from LoginTest.
 */
package com.ixretec.company.activity;

import static com.ixretec.company.activity.LoginTest.land;
import static com.ixretec.company.activity.LoginTest.next;
import static com.ixretec.company.activity.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixretec.company.Backend;
import com.ixretec.company.R;
import com.ixretec.company.tool.CompanyDate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Register (LandActivity → RegisterActivity): 105 with verifyCodeType 1, then 103, then the new account logs in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * As an ExternalResource, the rule runs Backend's setup before each test and its teardown
	 * after it, so every request made by a click has the server to answer.
	 */
	@Rule
	public final ExternalResource backend = Backend.running();

	/**
	 * Clicks the register link on an already built login screen and takes the intent it started.
	 * It checks that the intent targets RegisterActivity, then builds that activity from the same
	 * intent so any extras carry over.
	 */
	private RegisterActivity open(LandActivity land) {
		land.findViewById(R.id.id_al_register).performClick();
		Intent intent = next(land);
		assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
	}

	@Test
	public void registeredAccountLogsInAsUnverifiedCompany() throws Exception {
		LandActivity land = Robolectric.buildActivity(LandActivity.class).setup().get();
		RegisterActivity register = open(land);
		register.findViewById(R.id.id_ar_xieyi).performClick();
		Intent terms = shadowOf(register).getNextStartedActivity();
		WebServiceActivity web = Robolectric.buildActivity(WebServiceActivity.class, terms).setup().get();
		assertEquals("注册协议", ((TextView) web.findViewById(R.id.id_base_title)).getText().toString());
		String url = shadowOf((WebView) web.findViewById(R.id.xieyi)).getLastLoadedUrl();
		assertEquals("file:///android_asset/register.html", url);
		// Opening the asset throws IOException when register.html is not packaged, which fails the
		// test; the stream is closed at once.
		web.getAssets().open("register.html").close();

		((EditText) register.findViewById(R.id.id_ar_phone)).setText("13900000009");
		register.findViewById(R.id.id_ar_send).performClick();
		toast("验证码已发送");
		// After a send that succeeded, the send button is expected to be disabled.
		assertFalse(register.findViewById(R.id.id_ar_send).isEnabled());
		// The code the server generated for this phone is read directly from its store.
		String code = Backend.server.store().codes.get("13900000009");
		((EditText) register.findViewById(R.id.id_ar_identifying)).setText(code);
		((EditText) register.findViewById(R.id.id_ar_passworld)).setText("abcdef");
		register.findViewById(R.id.id_ar_register).performClick();
		toast("注册成功，请登录");
		// Registering finishes RegisterActivity instead of starting a new screen, so the test goes
		// back to the LandActivity it kept.
		assertTrue(register.isFinishing());

		land(land, "13900000009", "abcdef");
		assertEquals(PositionManagmentActivity.class.getName(), next(land).getComponent().getClassName());
		// A company centre status of 0 on the application object marks the new company as not yet
		// verified.
		assertEquals(0, ((CompanyDate) RuntimeEnvironment.getApplication()).getCompanyCenter().getStatus());
	}

	@Test
	public void registeredPhoneIsRefused() {
		RegisterActivity register = open(Robolectric.buildActivity(LandActivity.class).setup().get());
		((EditText) register.findViewById(R.id.id_ar_phone)).setText("13800000002");
		register.findViewById(R.id.id_ar_send).performClick();
		toast("该手机号已注册");
		TextView send = register.findViewById(R.id.id_ar_send);
		// After the refusal, the button is enabled again and shows the retry label, so another
		// phone can be tried.
		assertTrue(send.isEnabled());
		assertEquals("重新获取", send.getText().toString());
		// No code was entered, so registering is rejected with the code toast.
		register.findViewById(R.id.id_ar_register).performClick();
		toast("请输入正确验证码");
	}
}
