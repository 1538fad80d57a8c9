package com.ixretec.company.tool;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixretec.company.Backend;
import com.ixretec.company.activity.PositionManagmentActivity;
import com.ixretec.company.activity.WalletActivity;
import com.ixretec.company.activity.WithdrawActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ExitApplication.exit() closes every open screen. */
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
}
