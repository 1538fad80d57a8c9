package com.ixretec.company.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixretec.company.Backend;
import com.ixretec.company.R;
import com.ixretec.company.tool.CompanyDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start (MainActivity, the launcher): version check, first-run guide, stored login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private CompanyDate date;

	@Before
	public void setUp() {
		Backend.start();
		date = (CompanyDate) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	@Test
	public void firstRunChecksVersionAndShowsGuide() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View guide = main.findViewById(R.id.yingdao);
		Backend.waitFor(() -> guide.getVisibility() == View.VISIBLE);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void storedLoginGoesToJobManagement() throws Exception {
		Backend.login("13800000001", "123456");
		date.getSharedPreferences("buytime", 0).edit().putInt("start", 1).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent[] next = new Intent[1];
		Backend.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(PositionManagmentActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void companyRefreshReachesGetCenter() {
		date.setLandStatue("{\"userId\":1,\"phone\":\"13800000001\",\"pwd\":\"x\",\"balance\":0,\"userType\":1}");
		PositionManagmentActivity home = Robolectric.buildActivity(PositionManagmentActivity.class).setup().get();
		TextView title = home.findViewById(R.id.id_main_title);
		Backend.waitFor(() -> "星辰文化传媒有限公司".equals(title.getText().toString()));
		assertEquals(1, date.getCompanyCenter().getResult());
	}
}
