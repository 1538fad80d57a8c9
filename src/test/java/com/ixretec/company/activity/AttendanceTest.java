/*
 * Tests the attendance screen of job 1 and the day spinner it shares with the wages screen. Most
 * tests reach the screen as a user does: they tap the job row's attendance button in the
 * in-progress list and build the activity from the intent that tap started. They then wait until
 * the screen's Volley requests have answered before checking rows. The paging tests first add nine
 * students hired for today, so today has twelve rows: ten on the first page and two more after a
 * pull up.
 */
package com.ixretec.company.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixretec.company.Backend;
import com.ixretec.company.R;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/** Attendance of one job (AttendanceActivity, from a job's 考勤) and the day list it shares with the wages screen. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

	@Rule
	public final ExternalResource backend = Backend.running();

	@Before
	public void setUp() throws Exception {
		Backend.login("13800000001", "123456");
	}

	/** Lays the screen out so the list holds a view for each row, and returns the row at i. */
	static View row(Activity activity, ListView list, int i) {
		// Rows exist as child views only after a layout pass, so the whole window is measured and
		// laid out at a fixed 720 by 1280 first.
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		// Child indexes count from the first visible row, hence the subtraction.
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the button of the job's row in the in-progress jobs list and returns the screen it starts. */
	static Intent fromJob(int button, int jobId) throws Exception {
		PositionManagmentActivity home = Robolectric.buildActivity(PositionManagmentActivity.class).setup().get();
		ListView jobs = ((PullToRefreshListView) home.findViewById(R.id.id_fpmn_listview)).getRefreshableView();
		// Items only appear after the job list's load answers, so the scan waits for at least one.
		Backend.waitFor(() -> jobs.getAdapter() != null && jobs.getAdapter().getCount() > 0);
		int i = 0;
		// The loop has no bound, so the job must be among the loaded rows.
		while (((JSONObject) jobs.getAdapter().getItem(i)).getInt("jobId") != jobId) {
			i++;
		}
		row(home, jobs, i).findViewById(button).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void markAttendanceOfTheDay() throws Exception {
		AttendanceActivity att = Robolectric.buildActivity(AttendanceActivity.class, fromJob(R.id.id_pmn_attendance, 1)).setup().get();
		ListView list = att.findViewById(R.id.id_aattend_listview);
		TextView number = att.findViewById(R.id.id_aattend_number);
		// The first load of job 1 answers with three rows for today.
		Backend.waitFor(() -> list.getAdapter() != null && list.getCount() == 3);
		// Job 1 began three days ago, so the spinner opens on today, its fourth day.
		assertEquals(3, ((Spinner) att.findViewById(R.id.id_aattend_selectDate)).getSelectedItemPosition());
		assertEquals("工作日期：" + LocalDate.now(), text(row(att, list, 0), R.id.tv_ia_datenumber));
		assertEquals("到岗人数：0人", number.getText().toString());

		att.findViewById(R.id.id_aattend_ed).performClick();
		// Marking in bulk with nothing ticked is refused on the device, with no request sent.
		assertEquals("请选择学生！", ShadowToast.getTextOfLatestToast());

		// Marking one row hides its mark button and shows the unmark one; the count is updated
		// from the answer.
		row(att, list, 0).findViewById(R.id.btn_ia_y).performClick();
		Backend.waitFor(() -> number.getText().toString().equals("到岗人数：1人"));
		assertEquals(View.GONE, row(att, list, 0).findViewById(R.id.btn_ia_y).getVisibility());
		assertEquals(View.VISIBLE, row(att, list, 0).findViewById(R.id.btn_ia_n).getVisibility());
		row(att, list, 1).findViewById(R.id.select).performClick();
		row(att, list, 2).findViewById(R.id.select).performClick();
		att.findViewById(R.id.id_aattend_ed).performClick();
		// Ticking the other two rows and using the bulk button raises the count to 3.
		Backend.waitFor(() -> number.getText().toString().equals("到岗人数：3人"));
		row(att, list, 0).findViewById(R.id.btn_ia_n).performClick();
		Backend.waitFor(() -> number.getText().toString().equals("到岗人数：2人"));
		assertEquals(View.VISIBLE, row(att, list, 0).findViewById(R.id.btn_ia_y).getVisibility());

		// Typing filters the rows shown; submitting asks the stand-in.
		SearchView search = att.findViewById(R.id.id_aattend_searchText);
		// With submit false only the rows already loaded are filtered. With true the query is
		// sent, and here it matches one row by phone number.
		search.setQuery("李", false);
		assertEquals(1, list.getCount());
		assertEquals("李明", text(row(att, list, 0), R.id.id_itemps_name));
		search.setQuery("13900000102", true);
		Backend.waitFor(() -> list.getCount() == 1 && text(row(att, list, 0), R.id.id_itemps_name).equals("王芳"));

		att.findViewById(R.id.id_aattend_pay).performClick();
		// The pay screen receives the job id under the key jopid and the job's first and last
		// days.
		Intent pay = shadowOf(att).getNextStartedActivity();
		assertEquals(PayCardActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(1, pay.getIntExtra("jopid", -1));
		assertEquals(LocalDate.now().minusDays(3).toString(), pay.getStringExtra("begin"));
		assertEquals(LocalDate.now().plusDays(4).toString(), pay.getStringExtra("end"));
	}

	/** Both screens list one day per entry from begin to end; today is chosen when inside, even as the last day. */
	@Test
	public void dayListRunsFromBeginToEnd() {
		String[] days = { "2024-02-27", "2024-02-28", "2024-02-29", "2024-03-01", "2024-03-02" };
		// begin uses slashes and end uses dashes, yet both screens list the days in dash form
		// across the month end.
		Intent intent = new Intent().putExtra("jobTitle", "超市促销导购员").putExtra("jopid", 1)
				.putExtra("begin", "2024/02/27").putExtra("end", "2024-03-02");
		Spinner att = Robolectric.buildActivity(AttendanceActivity.class, intent).setup().get().findViewById(R.id.id_aattend_selectDate);
		Spinner pay = Robolectric.buildActivity(PayCardActivity.class, intent).setup().get().findViewById(R.id.id_ap_select);
		assertEquals(days.length, att.getCount());
		// The wages spinner has one more entry, the all-dates item, placed last.
		assertEquals(days.length + 1, pay.getCount());
		for (int i = 0; i < days.length; i++) {
			assertEquals(days[i], att.getItemAtPosition(i));
			assertEquals(days[i], pay.getItemAtPosition(i));
		}
		assertEquals("全部日期", pay.getItemAtPosition(days.length));
		// Today lies outside this range, so both spinners open on its first day.
		assertEquals(0, att.getSelectedItemPosition());
		assertEquals(0, pay.getSelectedItemPosition());

		// On the last day of a job both screens open on that day.
		intent.putExtra("begin", LocalDate.now().minusDays(2).toString()).putExtra("end", LocalDate.now().toString());
		// Today as the third day of a three-day job is position 2 on both screens.
		AttendanceActivity last = Robolectric.buildActivity(AttendanceActivity.class, intent).setup().get();
		assertEquals(2, ((Spinner) last.findViewById(R.id.id_aattend_selectDate)).getSelectedItemPosition());
		assertEquals(2, ((Spinner) Robolectric.buildActivity(PayCardActivity.class, intent).setup().get()
				.findViewById(R.id.id_ap_select)).getSelectedItemPosition());
		ListView list = last.findViewById(R.id.id_aattend_listview);
		Backend.waitFor(() -> list.getAdapter() != null && list.getCount() == 3);
		assertEquals("工作日期：" + LocalDate.now(), text(row(last, list, 0), R.id.tv_ia_datenumber));
	}

	@Test
	public void anotherDayAfterPagingShowsThatDayAlone() throws Exception {
		AttendanceActivity att = secondPage();
		ListView list = att.findViewById(R.id.id_aattend_listview);
		((Spinner) att.findViewById(R.id.id_aattend_selectDate)).setSelection(4);// tomorrow: 李明, 张伟
		// Also waiting for an empty request set keeps a late answer for the old page from changing
		// the count after the check.
		Backend.waitFor(() -> Backend.pending(att).isEmpty() && list.getCount() == 2);
		assertEquals("工作日期：" + LocalDate.now().plusDays(1), text(row(att, list, 1), R.id.tv_ia_datenumber));
	}

	@Test
	public void searchAfterPagingStartsAtItsFirstPage() throws Exception {
		AttendanceActivity att = secondPage();
		ListView list = att.findViewById(R.id.id_aattend_listview);
		((SearchView) att.findViewById(R.id.id_aattend_searchText)).setQuery("139", true);
		// A prefix all twelve rows share returns ten, the first page, rather than the twelve
		// already shown.
		Backend.waitFor(() -> Backend.pending(att).isEmpty() && list.getCount() == 10);
	}

	@Test
	public void markingAfterPagingReloadsTheFirstPage() throws Exception {
		AttendanceActivity att = secondPage();
		ListView list = att.findViewById(R.id.id_aattend_listview);
		row(att, list, 0).findViewById(R.id.btn_ia_y).performClick();
		Backend.waitFor(() -> ((TextView) att.findViewById(R.id.id_aattend_number)).getText().toString().equals("到岗人数：1人"));
		// After marking, the list is reloaded from its first page, so it shows ten rows, not
		// twelve.
		assertEquals(10, list.getCount());
	}

	@Test
	public void aShorterTermShowsTheRowsItMatches() throws Exception {
		AttendanceActivity att = open(3);
		ListView list = att.findViewById(R.id.id_aattend_listview);
		SearchView search = att.findViewById(R.id.id_aattend_searchText);
		// The full number matches one row; a shorter part of it matches all three, so matching is
		// not on the whole number.
		search.setQuery("13900000101", false);
		assertEquals(1, list.getCount());
		search.setQuery("1390000010", false);
		assertEquals(3, list.getCount());
	}

	@Test
	public void failedPullEndsItsRefreshAndAsksForTheSamePageAgain() throws Exception {
		twelveToday();
		AttendanceActivity att = open(10);
		ListView list = att.findViewById(R.id.id_aattend_listview);
		// The pull fails against the stopped server: a network-error toast appears and the footer
		// is hidden again. The restarted server needs the nine extra days added again. The same
		// pull then gets the second page, twelve rows.
		Backend.stop();
		pullUp(att);
		Backend.waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(((PullToRefreshScrollView) att.findViewById(R.id.scr_view)).isFooterShown());
		Backend.start();
		twelveToday();
		pullUp(att);
		Backend.waitFor(() -> Backend.pending(att).isEmpty() && list.getCount() == 12);
	}

	@Test
	public void ticksStayWithTheirStudent() throws Exception {
		AttendanceActivity att = open(3);
		ListView list = att.findViewById(R.id.id_aattend_listview);
		SearchView search = att.findViewById(R.id.id_aattend_searchText);
		// Ticks belong to the student, not the row position. Filtering to another student shows
		// row 0 unticked, and clearing the filter shows the tick back on the first student.
		row(att, list, 0).findViewById(R.id.select).performClick();// 李明
		search.setQuery("王芳", false);
		assertFalse(row(att, list, 0).findViewById(R.id.id_itemps_imagebox).isSelected());
		search.setQuery("", false);
		assertTrue(row(att, list, 0).findViewById(R.id.id_itemps_imagebox).isSelected());
	}

	/** Hires nine more students for today on job 1, so that today has twelve rows, two pages. */
	private static void twelveToday() {
		Store store = Backend.server.store();
		synchronized (store) {
			// Students 104 to 112 inclusive, nine of them, each hired (state 1) for today on job 1
			// with a new applyId.
			for (int s = 104; s <= 112; s++) {
				Store.ApplyDay day = new Store.ApplyDay();
				day.applyId = store.nextId();
				day.jobId = 1;
				day.s_userId = s;
				day.applyState = 1;
				day.jobdate = LocalDate.now().toString();
				day.addtime = Store.now();
				store.applyDays.add(day);
			}
		}
	}

	/** Opens job 1's attendance from its row and waits until the day's first load has answered with `rows` rows. */
	private static AttendanceActivity open(int rows) throws Exception {
		AttendanceActivity att = Robolectric.buildActivity(AttendanceActivity.class, fromJob(R.id.id_pmn_attendance, 1)).setup().get();
		ListView list = att.findViewById(R.id.id_aattend_listview);
		// Also requiring an empty request set keeps a doubled or late load from changing the rows
		// after this returns.
		Backend.waitFor(() -> Backend.pending(att).isEmpty() && list.getAdapter() != null && list.getCount() == rows);
		return att;
	}

	/** Today with twelve rows, pulled up to its second page. */
	private static AttendanceActivity secondPage() throws Exception {
		twelveToday();
		AttendanceActivity att = open(10);
		ListView list = att.findViewById(R.id.id_aattend_listview);
		pullUp(att);
		Backend.waitFor(() -> Backend.pending(att).isEmpty() && list.getCount() == 12);
		return att;
	}

	/** Lays the screen out, then drags up from its end as a finger does, which asks for the next page. */
	private static void pullUp(AttendanceActivity att) {
		// Called only for its layout pass, which gives the scroll view a size to be pulled.
		row(att, att.findViewById(R.id.id_aattend_listview), 0);
		JobManagementTest.pull((PullToRefreshScrollView) att.findViewById(R.id.scr_view), false);
	}
}
