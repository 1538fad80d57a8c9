/*
 * Drives the wallet screen under Robolectric. Each test logs in a fixed user and builds
 * WalletActivity, then clicks a view to reach the detail list or the recharge screen, launching
 * whatever intent that click started. The detail tests wait on the list adapter's count as pages
 * arrive, using JobManagementTest.pull to page or refresh. One of them stops and restarts the
 * backend to show that a failed page ends the pull and can be asked again. The recharge test sets
 * the static PayClient.paidForTests flag, which tearDown resets, and then checks the user's
 * balance and the last wallet row in the server store.
 */
package com.ixretec.company.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretec.company.Backend;
import com.ixretec.company.R;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import payment.PayClient;
import stub.server.Store;

/** The wallet: balance, the finance detail pages and a recharge. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	@Rule
	public final ExternalResource backend = Backend.running();

	private ActivityController<WalletActivity> wallet;

	@Before
	public void setUp() throws Exception {
		// Login comes before the activity is built because the balance test reads the balance text
		// straight after setup().
		Backend.login("13800000001", "123456");
		// setup() takes the activity through create, start and resume; later tests reuse this
		// controller and call pause().resume() to make the screen show a changed balance.
		wallet = Robolectric.buildActivity(WalletActivity.class).setup();
	}

	@After
	public void tearDown() {
		// The flag is static, so a test that sets it to true would leak into the next test without
		// this reset.
		PayClient.paidForTests = false;
	}

	/**
	 * The id must name a TextView in the activity's current layout, otherwise the cast or the
	 * getText call fails.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the view and opens the screen it starts. */
	static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		// Under Robolectric the click only records the intent; no activity runs until one is built
		// from that intent below.
		from.findViewById(id).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The new screen is built from the recorded intent, so any extras the click put on it
		// reach the screen.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String row(ListView list, int position, int id) {
		// Passing a null convertView makes the adapter inflate a fresh row on each call, so rows
		// can be read without the ListView laying itself out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void balanceAndDetailPages() {
		assertEquals("3000.00元", text(wallet.get(), R.id.id_aw_balance));
		DetailActivity detail = open(wallet.get(), R.id.id_aw_detail, DetailActivity.class);
		assertEquals("财务明细", text(detail, R.id.id_base_title));
		PullToRefreshListView records = detail.findViewById(R.id.id_ad_listView);
		ListView list = records.getRefreshableView();
		// Records load asynchronously and the adapter may only be set once data arrives, so the
		// null check comes before the count; ten is the size of the first page.
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		// newest first: a wage payment, a refused withdrawal, a recharge
		assertEquals("余额支付", row(list, 0, R.id.tv_date));
		// Amounts show a spaced sign and one decimal place, so a 120 payment reads " - 120.0元".
		assertEquals(" - 120.0元", row(list, 0, R.id.tv_money));
		assertEquals("超市促销导购员工资", row(list, 0, R.id.tv_title));
		assertEquals("成功", row(list, 0, R.id.tv_static));
		assertEquals(" - 300.0元", row(list, 2, R.id.tv_money));
		assertEquals("失败", row(list, 2, R.id.tv_static));
		assertEquals(" + 1000.0元", row(list, 4, R.id.tv_money));

		// With false the pull fetches the next page: the count goes from 10 to 12, so the store
		// holds twelve records.
		JobManagementTest.pull(records, false);
		Backend.waitFor(() -> list.getAdapter().getCount() == 12);
		JobManagementTest.pull(records, false);
		// A second pull past the last record adds nothing and ends with the no-more-records toast.
		Backend.waitFor(() -> "已无更多工作记录".equals(ShadowToast.getTextOfLatestToast()));
		JobManagementTest.pull(records, true);
		// With true the pull refreshes from the start; the toast is checked at once, and the list
		// only drops back to the first ten records afterwards.
		assertEquals("已是最新数据", ShadowToast.getTextOfLatestToast());
		Backend.waitFor(() -> list.getAdapter().getCount() == 10);
	}

	@Test
	public void pullOnAnEmptyDetailEnds() {
		// Emptying the store's wallet list before the screen opens makes every detail request
		// return no records.
		Backend.server.store().wallet.clear();
		DetailActivity detail = open(wallet.get(), R.id.id_aw_detail, DetailActivity.class);
		PullToRefreshListView records = detail.findViewById(R.id.id_ad_listView);
		JobManagementTest.pull(records, true);
		// The header hiding again shows that the refresh ends even when no records come back.
		Backend.waitFor(() -> !records.isHeaderShown());
	}

	@Test
	public void failedDetailPageEndsThePullAndIsAskedAgain() {
		DetailActivity detail = open(wallet.get(), R.id.id_aw_detail, DetailActivity.class);
		PullToRefreshListView records = detail.findViewById(R.id.id_ad_listView);
		ListView list = records.getRefreshableView();
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		// With the backend stopped, the next page request fails.
		Backend.stop();
		JobManagementTest.pull(records, false);
		// The footer hiding shows that the failed request still ends the pull.
		Backend.waitFor(() -> !records.isFooterShown());
		Backend.start();
		JobManagementTest.pull(records, false);
		// Reaching 12 after the restart shows that the failed attempt did not skip past the second
		// page.
		Backend.waitFor(() -> list.getAdapter().getCount() == 12);
	}

	@Test
	public void rechargeIsReportedOnlyWhenPaid() {
		RechangeActivity recharge = open(wallet.get(), R.id.id_aw_recharge, RechangeActivity.class);
		View pay = recharge.findViewById(R.id.btn_rechange_pay);
		pay.performClick();
		// Tapping pay with no amount is refused before any other check.
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		EditText money = recharge.findViewById(R.id.edt_rechange_money);
		// Setting the text triggers the field's watcher, which cuts "100.555" to "100.55" and
		// shows the two-decimal toast.
		money.setText("100.555");
		assertEquals("小数点后只能有两位哦", ShadowToast.getTextOfLatestToast());
		assertEquals("100.55", money.getText().toString());
		pay.performClick();
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		recharge.findViewById(R.id.llayout_rechange_alipay).performClick();
		// Choosing Alipay and then WeChat leaves only WeChat selected, so the choice is exclusive.
		recharge.findViewById(R.id.llayout_rechange_weixin).performClick();
		assertFalse(recharge.findViewById(R.id.img_rechange_alipay).isSelected());
		assertTrue(recharge.findViewById(R.id.img_rechange_weixin).isSelected());

		pay.performClick();
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		// While paidForTests is false, the payment ends with the not-completed toast and the
		// screen stays open.
		assertFalse(recharge.isFinishing());

		PayClient.paidForTests = true;
		pay.performClick();
		Backend.waitFor(recharge::isFinishing);
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		Store.User user = Backend.server.store().user(1);
		// 3000 plus the 100.55 recharge gives 3100.55; the delta absorbs double rounding.
		assertEquals(3100.55, user.balance, 0.001);
		// The newest row is the last one in the store's list, and its type follows the chosen
		// payment method.
		Store.WalletRow last = Backend.server.store().wallet.get(Backend.server.store().wallet.size() - 1);
		assertEquals("微信充值", last.typeName);
		assertEquals(100.55, last.money, 0.001);
		// Pausing and resuming makes the wallet show its balance again, now with two decimals.
		wallet.pause().resume();
		assertEquals("3100.55元", text(wallet.get(), R.id.id_aw_balance));
	}
}
