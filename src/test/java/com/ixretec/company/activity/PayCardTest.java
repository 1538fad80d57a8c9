/*
 * Tests the wages screen of job 1 and its two fragments. PayCardNeedFragment lists students still
 * to be paid as groups with one child row per day, and PayCardEdFragment lists students already
 * paid. setUp logs in, keeping the CompanyDate whose balance is checked after a payment, and opens
 * PayCardActivity the way the job list's wages button would. Helpers pick a day in the spinner,
 * build ReviseActivity and PaySalaryActivity from started intents and hand their results back with
 * receiveResult, as Android would. Backend.pending gives a live set per fragment that the tests
 * wait to see empty before trusting a list.
 */
package com.ixretec.company.activity;

import static com.ixretec.company.activity.AttendanceTest.fromJob;
import static com.ixretec.company.activity.AttendanceTest.row;
import static com.ixretec.company.activity.AttendanceTest.text;
import static com.ixretec.company.activity.JobManagementTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixretec.company.Backend;
import com.ixretec.company.R;
import com.ixretec.company.fragment.PayCardEdFragment;
import com.ixretec.company.fragment.PayCardNeedFragment;
import com.ixretec.company.tool.CompanyDate;

import java.time.LocalDate;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/** Wages of one job (PayCardActivity: 待发工资 and 已发工资, ReviseActivity, PaySalaryActivity). */
@RunWith(RobolectricTestRunner.class)
public class PayCardTest {

	@Rule
	public final ExternalResource backend = Backend.running();

	/**
	 * The login result; its company centre balance is read after a payment to see the amount
	 * taken.
	 */
	private CompanyDate date;
	private PayCardActivity pay;

	@Before
	public void setUp() throws Exception {
		date = Backend.login("13800000001", "123456");
		// fromJob builds the intent for the wages button of job 1.
		pay = Robolectric.buildActivity(PayCardActivity.class, fromJob(R.id.id_pmn_paycard, 1)).setup().get();
	}

	/**
	 * Chooses the day and waits for that many students still to be paid. Robolectric's spinner reports each new
	 * selection twice, so it waits until both loads have answered.
	 */
	private ExpandableListView choose(int day, int students) {
		// The set is taken before setSelection so that it already sees the loads this selection
		// starts.
		Set<?> loads = Backend.pending(fragment(pay, PayCardNeedFragment.class));
		((Spinner) pay.findViewById(R.id.id_ap_select)).setSelection(day);
		ExpandableListView list = pay.findViewById(R.id.id_apn_listview);
		// The adapter is null until the first answer, and the group count is the number of
		// students shown.
		Backend.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == students
				&& loads.isEmpty());
		return list;
	}

	/** Chooses 全部日期 and waits for the students of job 1 still to be paid. */
	private ExpandableListView allDates(int students) {
		// The last spinner entry is the all-dates choice, hence count minus one.
		return choose(((Spinner) pay.findViewById(R.id.id_ap_select)).getCount() - 1, students);
	}

	/** Builds the screen the last tap started for a result, as Android would. */
	private PaySalaryActivity salary(IntentForResult next) {
		assertEquals(PaySalaryActivity.class.getName(), next.intent.getComponent().getClassName());
		return Robolectric.buildActivity(PaySalaryActivity.class, next.intent).setup().get();
	}

	/** Types an amount in ReviseActivity, confirms it and hands its answer back. */
	private void revise(IntentForResult next, String money) {
		ReviseActivity revise = Robolectric.buildActivity(ReviseActivity.class, next.intent).setup().get();
		((EditText) revise.findViewById(R.id.drevise_edit)).setText(money);
		revise.findViewById(R.id.drevise_comfirm).performClick();
		// The result code and intent that ReviseActivity set are passed to the wages screen's
		// onActivityResult.
		shadowOf(pay).receiveResult(next.intent, shadowOf(revise).getResultCode(), shadowOf(revise).getResultIntent());
	}

	@Test
	public void payTheChosenDays() {
		// Today is not yet marked present, so the screen opens on today with nobody to pay.
		assertEquals(3, ((Spinner) pay.findViewById(R.id.id_ap_select)).getSelectedItemPosition());
		ExpandableListView list = allDates(3);
		TextView total = pay.findViewById(R.id.tv_fan_allmoney);
		assertEquals("李明", text(row(pay, list, 0), R.id.itpac_name));
		// Clicking group 0 expands it, so its two days become rows 1 and 2 of the list.
		list.performItemClick(row(pay, list, 0), 0, 0);
		assertEquals(LocalDate.now().minusDays(2).toString(), text(row(pay, list, 1), R.id.tv_date));
		((EditText) row(pay, list, 1).findViewById(R.id.ed_money)).setText("100");
		((EditText) row(pay, list, 2).findViewById(R.id.ed_money)).setText("50.5");
		// Only the second day is selected, so the total is its 50.5.
		row(pay, list, 2).findViewById(R.id.llayout_sonselect).performClick();
		assertEquals("工资共50.5元", total.getText().toString());
		// The student's box selects both days: 100 + 50.5 = 150.5.
		row(pay, list, 0).findViewById(R.id.itpac_selectbox).performClick();
		assertEquals("工资共150.5元", total.getText().toString());
		assertEquals("150.5", text(row(pay, list, 0), R.id.itpac_workallpay));

		// The pay button opens PaySalaryActivity for a result with the selected days only.
		pay.findViewById(R.id.paycard).performClick();
		IntentForResult next = shadowOf(pay).getNextStartedActivityForResult();
		PaySalaryActivity salary = salary(next);
		assertEquals("超市促销导购员", text(salary.getWindow().getDecorView(), R.id.tv_aps_title));
		// The payment screen shows two decimals and one row per selected day, two here.
		assertEquals("合计：150.50元", text(salary.getWindow().getDecorView(), R.id.tv_aps_allmoney));
		assertEquals(2, ((ListView) salary.findViewById(R.id.lv_aps_list)).getCount());
		salary.findViewById(R.id.btn_aps_pay).performClick();
		Backend.waitFor(salary::isFinishing);
		// Code 102 reports a made payment, and the balance drops by the 150.5 paid, to 2849.5.
		assertEquals(102, shadowOf(salary).getResultCode());
		assertEquals(2849.5, date.getCompanyCenter().getBalance(), 0.001);
		// Handing back 102 reloads the list, where the fully paid student is gone, leaving two.
		shadowOf(pay).receiveResult(next.intent, 102, null);
		Backend.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("王芳", text(row(pay, list, 0), R.id.itpac_name));
	}

	@Test
	public void everyStudentShowsWhenALaterLoadHasMore() {
		// Day 0 has two students; switching to all dates must then show three, so the third group
		// from the later, larger answer appears.
		ExpandableListView list = choose(0, 2);
		allDates(3);
		assertEquals("黄婷", text(row(pay, list, 2), R.id.itpac_name));
	}

	@Test
	public void reviseSetsEveryDayAndTooLargeAPaymentIsRefused() {
		ExpandableListView list = allDates(3);
		pay.findViewById(R.id.paycard).performClick();
		// With nothing selected, the pay button is refused with a toast and opens nothing.
		assertEquals("请选择员工并添加工资金额", ShadowToast.getTextOfLatestToast());

		pay.findViewById(R.id.id_fan_xiugai).performClick();
		// The revise button sets 800 on every day of every student.
		revise(shadowOf(pay).getNextStartedActivityForResult(), "800");
		// 李明 and 王芳 have two days each, 黄婷 one.
		assertEquals("1600.0", text(row(pay, list, 0), R.id.itpac_workallpay));
		assertEquals("1600.0", text(row(pay, list, 1), R.id.itpac_workallpay));
		assertEquals("800.0", text(row(pay, list, 2), R.id.itpac_workallpay));
		pay.findViewById(R.id.image_fan_allselect).performClick();
		// Selecting all gives 1600 + 1600 + 800 = 4000.
		assertEquals("工资共4000.0元", ((TextView) pay.findViewById(R.id.tv_fan_allmoney)).getText().toString());

		pay.findViewById(R.id.paycard).performClick();
		PaySalaryActivity salary = salary(shadowOf(pay).getNextStartedActivityForResult());
		ListView rows = salary.findViewById(R.id.lv_aps_list);
		// One row per day: 2 + 2 + 1 = 5.
		assertEquals(5, rows.getCount());
		for (int i = 0; i < 5; i++) {
			assertEquals("800.00元", text(row(salary, rows, i), R.id.tv_ips_money));
		}
		salary.findViewById(R.id.btn_aps_pay).performClick();
		// The backend refuses a total above the balance, so the toast asks for a top-up and the
		// payment screen stays open.
		Backend.waitFor(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(salary.isFinishing());
	}

	@Test
	public void payMoreToAPaidStudent() {
		// Switches to the paid tab, whose seed holds one student already paid 120.
		pay.findViewById(R.id.id_ap_ed).performClick();
		ListView list = ((PullToRefreshListView) pay.findViewById(R.id.id_ape_listview)).getRefreshableView();
		Backend.waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
		assertEquals("李明", text(row(pay, list, 0), R.id.itpac_name));
		assertEquals("120.0", text(row(pay, list, 0), R.id.itpac_workallpay));

		// Tapping the paid amount asks ReviseActivity for an extra payment.
		row(pay, list, 0).findViewById(R.id.itpac_workpay).performClick();
		IntentForResult ask = shadowOf(pay).getNextStartedActivityForResult();
		ReviseActivity empty = Robolectric.buildActivity(ReviseActivity.class, ask.intent).setup().get();
		// Confirming an empty amount is refused and ReviseActivity stays open.
		empty.findViewById(R.id.drevise_comfirm).performClick();
		assertEquals("请输入修改后的工资", ShadowToast.getTextOfLatestToast());
		assertFalse(empty.isFinishing());
		revise(ask, "30");

		// After the revise result, the wages screen goes straight on to PaySalaryActivity for the
		// extra amount.
		IntentForResult next = shadowOf(pay).getNextStartedActivityForResult();
		PaySalaryActivity salary = salary(next);
		ListView rows = salary.findViewById(R.id.lv_aps_list);
		assertEquals("13900000101", text(row(salary, rows, 0), R.id.tv_ips_phone));
		// An extra payment shows the top-up label where a date would stand.
		assertEquals("追加工资", text(row(salary, rows, 0), R.id.tv_ips_date));
		assertEquals("合计：30.00元", text(salary.getWindow().getDecorView(), R.id.tv_aps_allmoney));
		salary.findViewById(R.id.btn_aps_pay).performClick();
		Backend.waitFor(salary::isFinishing);
		shadowOf(pay).receiveResult(next.intent, shadowOf(salary).getResultCode(), null);
		// After the payment the paid list reloads: 120 + 30 = 150.
		Backend.waitFor(() -> text(row(pay, list, 0), R.id.itpac_workallpay).equals("150.0"));
	}

	@Test
	public void aThirdDecimalIsLeftOutOfTheSavedAmount() {
		ExpandableListView list = allDates(3);
		list.performItemClick(row(pay, list, 0), 0, 0);
		((EditText) row(pay, list, 1).findViewById(R.id.ed_money)).setText("12.345");
		row(pay, list, 1).findViewById(R.id.llayout_sonselect).performClick();
		// 12.345 gives a total of 12.34, so the third decimal is dropped rather than rounded up.
		assertEquals("工资共12.34元", ((TextView) pay.findViewById(R.id.tv_fan_allmoney)).getText().toString());
	}

	@Test
	public void aFailedLoadEndsTheRefreshOfBothLists() {
		// Waits for the three students before the backend is stopped, so only the refresh below
		// fails.
		row(pay, allDates(3), 0);
		Backend.stop();
		// Pulling down shows the already-latest toast at once; the failed reload must still hide
		// the header.
		PullToRefreshScrollView need = drag(true);
		assertEquals("已是最新数据", ShadowToast.getTextOfLatestToast());
		Backend.waitFor(() -> Backend.pending(fragment(pay, PayCardNeedFragment.class)).isEmpty());
		assertFalse(need.isHeaderShown());

		pay.findViewById(R.id.id_ap_ed).performClick();
		PullToRefreshListView paid = pay.findViewById(R.id.id_ape_listview);
		JobManagementTest.pull(paid, true);
		// Exactly one request is outstanding for the paid list, and its failure must also end the
		// pull.
		assertEquals(1, Backend.pending(fragment(pay, PayCardEdFragment.class)).size());
		Backend.waitFor(() -> Backend.pending(fragment(pay, PayCardEdFragment.class)).isEmpty());
		assertFalse(paid.isHeaderShown());
	}

	/** Drags the students still to be paid down (reload) or, scrolled to their end, up (next page). */
	private PullToRefreshScrollView drag(boolean down) {
		PullToRefreshScrollView view = pay.findViewById(R.id.src_view);
		JobManagementTest.pull(view, down);
		return view;
	}

	/** Adds students with one day come and unpaid (state 1) or with a payment, to job 1. */
	private void addStudents(int first, int n, boolean paid) {
		// The store is changed under its own lock, as the other tests do when they change it.
		Store store = Backend.server.store();
		synchronized (store) {
			for (int id = first; id < first + n; id++) {
				Store.Student s = new Store.Student();
				s.s_userId = id;
				s.stuName = "学生" + id;
				// The phone is built from the id, e.g. id 200 gives 139000200.
				s.phone = "139000" + id;
				s.logoImg = "/img/student_male.png";
				store.students.add(s);
				Store.ApplyDay d = new Store.ApplyDay();
				d.jobId = 1;
				d.s_userId = id;
				d.applyState = 1;
				d.signinState = 1;
				// The day is yesterday, not today, so these students show under all dates but not
				// on the day chosen at opening.
				d.jobdate = LocalDate.now().minusDays(1).toString();
				store.applyDays.add(d);
				if (paid) {
					Store.Payment p = new Store.Payment();
					p.jobId = 1;
					p.s_userId = id;
					// A payment of 10 puts the student on the paid list.
					p.money = 10;
					store.payments.add(p);
				}
			}
		}
	}

	@Test
	public void aPaymentOrADayAfterTheSecondPageReloadsFromPageOne() {
		// The opening load must have answered before students are added, so only later loads see
		// them.
		Backend.waitFor(Backend.pending(fragment(pay, PayCardNeedFragment.class))::isEmpty);
		// 18 added plus the 3 seeded make 21, so a page of 20 leaves one for page two.
		addStudents(200, 18, false);
		ExpandableListView list = allDates(20);
		// Touches the first row so the list is in place before pulling up for page two.
		row(pay, list, 0);
		drag(false);
		Backend.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 21);
		pay.findViewById(R.id.id_fan_xiugai).performClick();
		revise(shadowOf(pay).getNextStartedActivityForResult(), "10");
		pay.findViewById(R.id.image_fan_allselect).performClick();
		pay.findViewById(R.id.paycard).performClick();
		// Code 102 is handed back without PaySalaryActivity running, so the store is unchanged and
		// the reload from page one shows 20 of the 21 again.
		shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent, 102, null);
		Backend.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 20
				&& Backend.pending(fragment(pay, PayCardNeedFragment.class)).isEmpty());
		row(pay, list, 0);
		drag(false);
		Backend.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 21);
		// After the reload, paging and day choice still work: day 0 again shows its two seed
		// students.
		choose(0, 2);
	}

	@Test
	public void aPaymentAfterTheSecondPaidPageReloadsFromPageOne() {
		Backend.waitFor(Backend.pending(fragment(pay, PayCardEdFragment.class))::isEmpty);
		// 11 added plus the 1 seeded make 12 paid students: a page of 10, then 2.
		addStudents(200, 11, true);
		pay.findViewById(R.id.id_ap_ed).performClick();
		PullToRefreshListView paid = pay.findViewById(R.id.id_ape_listview);
		JobManagementTest.pull(paid, true);
		Backend.waitFor(() -> JobManagementTest.count(paid) == 10);
		JobManagementTest.pull(paid, false);
		Backend.waitFor(() -> JobManagementTest.count(paid) == 12);
		// Row 11 is the last student of page two.
		row(pay, paid.getRefreshableView(), 11).findViewById(R.id.itpac_workpay).performClick();
		revise(shadowOf(pay).getNextStartedActivityForResult(), "30");
		shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent, 102, null);
		// The handed-back payment reloads from page one, so only ten rows remain.
		Backend.waitFor(() -> JobManagementTest.count(paid) == 10
				&& Backend.pending(fragment(pay, PayCardEdFragment.class)).isEmpty());
	}
}
