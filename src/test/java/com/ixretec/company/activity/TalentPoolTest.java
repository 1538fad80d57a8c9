/*
 * Tests the talent pool (TalentPoolActivity, with TPMyPoolFragment in fl_content), reached from
 * the home tab against the stub server. It covers paging by pulls, the sex, job-type and city
 * filters, ticking students into fragment.msg_receiver, inviting them to a picked job, and the
 * student profile. Lists load asynchronously. The filter tests, and openPool itself, also wait for
 * Backend.pending(fragment) to be empty, so that a late answer cannot replace the list after it
 * was asserted. openPool sets the shared fields pool, fragment, pull and rows, so a test calls it
 * before using them.
 */
package com.ixretec.company.activity;

import static com.ixretec.company.activity.AttendanceTest.text;
import static com.ixretec.company.activity.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretec.company.Backend;
import com.ixretec.company.R;
import com.ixretec.company.bean.Studen;
import com.ixretec.company.dialog.SelectJopActivity;
import com.ixretec.company.fragment.TPMyPoolFragment;
import com.ixretec.company.viewtool.SortModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/** Talent pool (人才库): browsing and filtering, inviting ticked students, the student profile and its invitation. */
@RunWith(RobolectricTestRunner.class)
public class TalentPoolTest {

	@Rule
	public final ExternalResource backend = Backend.running();

	/**
	 * Filled in by openPool and read by the helpers below.
	 */
	private TalentPoolActivity pool;
	private TPMyPoolFragment fragment;
	private PullToRefreshListView pull;
	private ListView rows;

	@Before
	public void setUp() throws Exception {
		Backend.login("13800000001", "123456");
	}

	@Test
	public void browsePagesWithPulls() {
		openPool();
		// A first page holds 10 rows. One pull for more brings the total to 12, and a further pull
		// only gives the no-more toast.
		assertEquals(10, rows.getAdapter().getCount());
		View first = rows.getChildAt(0);
		assertEquals("李明", text(first, R.id.id_itpt_name));
		assertEquals("身高:175", text(first, R.id.id_itpt_height));
		assertEquals("兼职次数12次", text(first, R.id.id_itpt_jobcount));

		// A pull with false loads the next page, and the list grows. A pull with true reloads the
		// first page.
		JobManagementTest.pull(pull, false);
		Backend.waitFor(() -> rows.getAdapter().getCount() == 12);
		JobManagementTest.pull(pull, false);
		Backend.waitFor(() -> "已无更多工作记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, rows.getAdapter().getCount());

		// The list is scrolled back to the top, and the test waits until it cannot scroll up,
		// before the refresh pull.
		rows.setSelection(0);
		Backend.waitFor(() -> !rows.canScrollList(-1));
		JobManagementTest.pull(pull, true);
		// The refresh toast shows right away. The list then shrinks back to the 10 rows of the
		// first page once the reload answers.
		assertEquals("已是最新数据", ShadowToast.getTextOfLatestToast());
		Backend.waitFor(() -> rows.getAdapter().getCount() == 10);
	}

	@Test
	public void filtersReachTheTalentList() {
		openPool();
		// Robolectric's spinner reports each new selection twice: wait until both loads have answered.
		((Spinner) pool.findViewById(R.id.stusex)).setSelection(2);
		Backend.waitFor(() -> ids().equals(Arrays.asList(102, 105, 106, 108, 110, 112)) && Backend.pending(fragment).isEmpty());
		Spinner types = pool.findViewById(R.id.positiontypes);
		assertEquals("岗位不限", title(types.getItemAtPosition(0)));
		assertEquals("家教", title(types.getItemAtPosition(4)));
		// Entry 4 of the job types narrows the same list again: the filters combine, 6 ids become
		// 2.
		types.setSelection(4);
		Backend.waitFor(() -> ids().equals(Arrays.asList(105, 110)) && Backend.pending(fragment).isEmpty());

		pool.findViewById(R.id.stucity).performClick();
		ShadowActivity.IntentForResult forCity = shadowOf(pool).getNextStartedActivityForResult();
		// The city picker is started with request code 112.
		assertEquals(112, forCity.requestCode);
		SelectCityActivity city = Robolectric.buildActivity(SelectCityActivity.class, forCity.intent).setup().get();
		ListView cities = city.findViewById(R.id.lv_asc);
		// Searches the picker's items for 上海; if it is absent, the index runs past the end and
		// getItemAtPosition throws.
		int shanghai = 0;
		while (!"上海".equals(((SortModel) cities.getItemAtPosition(shanghai)).getCityName())) {
			shanghai++;
		}
		shadowOf(cities).performItemClick(shanghai);
		// The picker's real result code and intent are handed back, not a faked one.
		shadowOf(pool).receiveResult(forCity.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		// With sex, job type and city all set, only student 105 is left.
		Backend.waitFor(() -> ids().equals(Arrays.asList(105)));
		assertEquals("上海", text(pool, R.id.stucity));
	}

	@Test
	public void tickingAndUntickingKeepsTheReceivers() {
		openPool();
		View li = rows.getChildAt(0);
		View wang = rows.getChildAt(1);
		li.findViewById(R.id.id_itpt_box).performClick();
		wang.findViewById(R.id.id_itpt_box).performClick();
		// msg_receiver keeps tick order. Unticking removes the student, and ticking again appends
		// it at the end, so the list goes 101, 102 → 102 → 102, 101.
		assertEquals(Arrays.asList(101, 102), receivers());
		// Each receiver also carries the phone of its row.
		assertEquals("13900000102", fragment.msg_receiver.get(1).phone);
		li.findViewById(R.id.id_itpt_box).performClick();
		assertEquals(Arrays.asList(102), receivers());
		assertFalse(li.findViewById(R.id.id_itpt_checkbox).isSelected());
		assertTrue(wang.findViewById(R.id.id_itpt_checkbox).isSelected());
		li.findViewById(R.id.id_itpt_box).performClick();
		assertEquals(Arrays.asList(102, 101), receivers());
	}

	@Test
	public void inviteTickedStudentsToAJob() {
		openPool();
		pool.findViewById(R.id.id_main_yaoyue).performClick();
		// With no one ticked, the invite button only shows a toast and starts no picker.
		assertEquals("先选择人才，才可以邀约哦", ShadowToast.getTextOfLatestToast());

		rows.getChildAt(0).findViewById(R.id.id_itpt_box).performClick();
		rows.getChildAt(1).findViewById(R.id.id_itpt_box).performClick();
		pool.findViewById(R.id.id_main_yaoyue).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(pool).getNextStartedActivityForResult();
		// The job picker is started with request code 110.
		assertEquals(110, pick.requestCode);

		SelectJopActivity back = Robolectric.buildActivity(SelectJopActivity.class, pick.intent).setup().get();
		// Backing out of the picker gives RESULT_CANCELED with no intent. Passing that to the pool
		// opens no new dialog, which the check on the latest dialog being the same object shows.
		back.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
		assertNull(shadowOf(back).getResultIntent());
		Dialog before = ShadowDialog.getLatestDialog();
		shadowOf(pool).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertSame(before, ShadowDialog.getLatestDialog());

		SelectJopActivity picker = Robolectric.buildActivity(SelectJopActivity.class, pick.intent).setup().get();
		tapJob(picker, "超市促销导购员");
		assertEquals(200, shadowOf(picker).getResultCode());
		Intent chosen = shadowOf(picker).getResultIntent();
		// The picked job comes back as jopid and content, with code 200.
		assertEquals(1, chosen.getIntExtra("jopid", 0));
		assertEquals("超市促销导购员", chosen.getStringExtra("content"));
		assertTrue(picker.isFinishing());

		shadowOf(pool).receiveResult(pick.intent, 200, chosen);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The confirmation counts the ticked students, here 2.
		assertEquals("共选择2人\n是否确定发出邀请？", text(confirm.getWindow().getDecorView(), android.R.id.message));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The toast reports how many were invited and how many sends succeeded.
		Backend.waitFor(() -> "邀请2人，发送成功2人".equals(ShadowToast.getTextOfLatestToast()));
		List<Store.Message> sent = invitations();
		assertEquals(2, sent.size());
		assertEquals(101, sent.get(0).msg_receiver);
		assertEquals("13900000102", sent.get(1).msg_phone);
		assertEquals("星辰文化传媒有限公司邀请您参加兼职：超市促销导购员，欢迎报名！", sent.get(1).msg_content);
		// app_extra is "action,3;id," followed by the jopid, so job 1 gives "action,3;id,1".
		assertEquals("action,3;id,1", sent.get(1).app_extra);
	}

	@Test
	public void studentProfileShowsResumeFreeTimeAndWantedJobs() {
		openPool();
		StudentActivity student = openProfile(0);
		TextView name = student.findViewById(R.id.tv_as_name);
		Backend.waitFor(() -> "李明".equals(name.getText().toString()));
		assertEquals("身高：175cm", text(student.getWindow().getDecorView(), R.id.tv_as_height));
		assertEquals("13900000101", text(student.getWindow().getDecorView(), R.id.tv_as_contactphone));
		// The free-time slots shown in the profile are selected, and the busy ones are not.
		int[] free = { R.id.tab_a1, R.id.tab_p3, R.id.tab_a6, R.id.tab_p6 };
		int[] busy = { R.id.tab_p1, R.id.tab_a2, R.id.tab_a3, R.id.tab_a7, R.id.tab_p7 };
		for (int id : free) {
			assertTrue(student.findViewById(id).isSelected());
		}
		for (int id : busy) {
			assertFalse(student.findViewById(id).isSelected());
		}
		ViewGroup tags = student.findViewById(R.id.ll_as_want);
		assertEquals(2, tags.getChildCount());
		assertEquals("促销导购", ((TextView) tags.getChildAt(0)).getText().toString());
		assertEquals("传单派发", ((TextView) tags.getChildAt(1)).getText().toString());
		// Layout runs later, so the test waits for a width before checking that the second tag
		// sits to the right of the first.
		Backend.waitFor(() -> tags.getChildAt(1).getWidth() > 0);
		assertTrue(tags.getChildAt(1).getLeft() > tags.getChildAt(0).getRight());

		// The store is changed under its own lock, the same lock invitations takes. Opening the
		// deleted student's row then gives the not-found toast.
		synchronized (Backend.server.store()) {
			Backend.server.store().students.removeIf(s -> s.s_userId == 102);
		}
		openProfile(1);
		Backend.waitFor(() -> "该学生不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void inviteOneStudentFromTheProfile() {
		openPool();
		StudentActivity student = openProfile(1);
		TextView name = student.findViewById(R.id.tv_as_name);
		Backend.waitFor(() -> "王芳".equals(name.getText().toString()));
		// Inviting from the profile finishes it and starts the job picker with that student's id
		// as stuid.
		student.findViewById(R.id.btn_as_yaoqing).performClick();
		assertTrue(student.isFinishing());
		Intent next = shadowOf(student).getNextStartedActivity();
		assertEquals(102, next.getIntExtra("stuid", -1));

		SelectJopActivity picker = Robolectric.buildActivity(SelectJopActivity.class, next).setup().get();
		// Started this way, a tap on a job sends at once, with no confirm dialog, and the picker
		// finishes.
		tapJob(picker, "周末传单派发");
		Backend.waitFor(() -> "邀请1人，发送成功1人".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(picker.isFinishing());
		List<Store.Message> sent = invitations();
		assertEquals(1, sent.size());
		assertEquals(102, sent.get(0).msg_receiver);
		assertEquals("13900000102", sent.get(0).msg_phone);
		assertEquals("星辰文化传媒有限公司邀请您参加兼职：周末传单派发，欢迎报名！", sent.get(0).msg_content);
		assertEquals("action,3;id,2", sent.get(0).app_extra);
	}

	/** Opens 人才库 from the bottom tab and waits until the first page has come and every load has answered. */
	private void openPool() {
		PositionManagmentActivity home = Robolectric.buildActivity(PositionManagmentActivity.class).setup().get();
		home.findViewById(R.id.id_am_page2).performClick();
		// The pool is built from the intent that the home tab's click started.
		pool = Robolectric.buildActivity(TalentPoolActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		fragment = (TPMyPoolFragment) pool.getSupportFragmentManager().findFragmentById(R.id.fl_content);
		pull = pool.findViewById(R.id.id_ftpm_listview);
		rows = pull.getRefreshableView();
		Spinner types = pool.findViewById(R.id.positiontypes);
		Set<?> pending = Backend.pending(fragment);
		// The list is asked for on start and again as each filter spinner first selects its entry 0.
		Backend.waitFor(() -> types.getAdapter() != null && types.getSelectedItemPosition() == 0 && pending.isEmpty()
				&& rows.getChildCount() > 1);
	}

	/**
	 * Clicks the info area of the given visible row and builds StudentActivity from the intent
	 * that click started.
	 */
	private StudentActivity openProfile(int row) {
		rows.getChildAt(row).findViewById(R.id.id_itpt_information).performClick();
		return Robolectric.buildActivity(StudentActivity.class, shadowOf(pool).getNextStartedActivity()).setup().get();
	}

	/**
	 * Polls until the picker has drawn a row with this title, then clicks that row's title view.
	 * If several rows match, the last one is used.
	 */
	private void tapJob(SelectJopActivity picker, String title) {
		ListView jobs = picker.findViewById(R.id.dselectjop_listview);
		View[] row = new View[1];
		Backend.waitFor(() -> {
			for (int i = 0; i < jobs.getChildCount(); i++) {
				if (title.equals(text(jobs.getChildAt(i), R.id.item_sj_title))) {
					row[0] = jobs.getChildAt(i).findViewById(R.id.item_sj_title);
				}
			}
			return row[0] != null;
		});
		row[0].performClick();
	}

	/**
	 * Adapter items are JSONObjects. optInt gives 0 when an item has no s_userId.
	 */
	private List<Integer> ids() {
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			ids.add(((JSONObject) rows.getAdapter().getItem(i)).optInt("s_userId"));
		}
		return ids;
	}

	/**
	 * The stuid of each ticked student, in tick order.
	 */
	private List<Integer> receivers() {
		List<Integer> ids = new ArrayList<>();
		for (Studen s : fragment.msg_receiver) {
			ids.add(s.stuid);
		}
		return ids;
	}

	/**
	 * Copies the invitations while holding the store's lock, so callers can go through the result
	 * without holding it.
	 */
	private static List<Store.Message> invitations() {
		List<Store.Message> sent = new ArrayList<>();
		synchronized (Backend.server.store()) {
			for (Store.Message m : Backend.server.store().messages) {
				if ("人才邀约".equals(m.msg_type)) {
					sent.add(m);
				}
			}
		}
		return sent;
	}

	/**
	 * Job-type spinner items are JSONObjects. optString gives "" when ev_title is absent.
	 */
	private static String title(Object item) {
		return ((JSONObject) item).optString("ev_title");
	}

	@Test
	public void inviteWithoutATemplateSendsNothing() {
		synchronized (Backend.server.store()) {
			// With the talentInvit template removed, the send fails: a failure toast and no stored
			// invitations.
			Backend.server.store().templates.remove("talentInvit");
		}
		openPool();
		rows.getChildAt(0).findViewById(R.id.id_itpt_box).performClick();
		pool.findViewById(R.id.id_main_yaoyue).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(pool).getNextStartedActivityForResult();
		shadowOf(pool).receiveResult(pick.intent, 200, new Intent().putExtra("jopid", 1).putExtra("content", "超市促销导购员"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(invitations().isEmpty());
	}

	@Test
	public void aFailedPageEndsTheRefreshAndIsAskedForAgain() {
		openPool();
		// While the server is stopped, a pull for more fails. The wait ends once no load is
		// pending, and the footer must be hidden by then.
		Backend.stop();
		JobManagementTest.pull(pull, false);
		Backend.waitFor(() -> Backend.pending(fragment).isEmpty());
		assertFalse(pull.isFooterShown());
		Backend.start();
		// After a restart, the same pull brings the list to 12 rows, so the failed page is the one
		// asked for again.
		JobManagementTest.pull(pull, false);
		Backend.waitFor(() -> rows.getAdapter().getCount() == 12);
	}

	@Test
	public void aCityAfterTheSecondPageReplacesTheList() {
		openPool();
		JobManagementTest.pull(pull, false);
		Backend.waitFor(() -> rows.getAdapter().getCount() == 12);
		pool.findViewById(R.id.stucity).performClick();
		ShadowActivity.IntentForResult forCity = shadowOf(pool).getNextStartedActivityForResult();
		// A city chosen after page 2 replaces the 12 rows instead of adding to them.
		shadowOf(pool).receiveResult(forCity.intent, 200, new Intent().putExtra("cityName", "上海").putExtra("cityId", 2));
		Backend.waitFor(() -> ids().equals(Arrays.asList(105)));
	}

	@Test
	public void noAnswerReachesAPoolThatIsGone() {
		openPool();
		Backend.stop();
		JobManagementTest.pull(pull, false);
		// The fragment is removed while its page request is outstanding with the server stopped.
		// The test then waits two seconds and passes only if nothing goes wrong in that time.
		pool.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
		long end = System.currentTimeMillis() + 2000;
		Backend.waitFor(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void aRecycledRowShowsTheTickOfItsOwnStudent() {
		openPool();
		rows.getChildAt(0).findViewById(R.id.id_itpt_box).performClick();
		// The first row's view is bound again to the second student, as scrolling does.
		View recycled = rows.getAdapter().getView(1, rows.getChildAt(0), rows);
		// The view ticked for the first student shows the second student's own unticked state, and
		// ticking it adds 102 after 101.
		assertFalse(recycled.findViewById(R.id.id_itpt_checkbox).isSelected());
		recycled.findViewById(R.id.id_itpt_box).performClick();
		assertEquals(Arrays.asList(101, 102), receivers());
	}
}
