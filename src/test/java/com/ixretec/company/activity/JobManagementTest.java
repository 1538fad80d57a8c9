/*
 * Exercises the job management screen's four tabs against the Backend server. Each tab is a
 * fragment holding a PullToRefreshListView. The tests cover which jobs each tab lists, what each
 * row button starts, paging, reloads, failed loads, cancel and delete, and what happens to
 * requests when views or the screen go away. The helpers act as a user: pull scrolls a list to one
 * end and drags it with synthetic MotionEvents, swipe flicks the ViewPager, and show taps a tab
 * and runs the pager's scroll frames. row, shows and has find rows by the text their adapter
 * renders, and TABS, LISTS, TYPES and STATES are indexed together by tab.
 */
package com.ixretec.company.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixretec.company.Backend;
import com.ixretec.company.R;
import com.ixretec.company.fragment.PMCompleteFragment;
import com.ixretec.company.fragment.PMIndeterminateFragment;
import com.ixretec.company.fragment.PMNowFragment;
import com.ixretec.company.fragment.PMUnsanctionedFragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job management (PositionManagmentActivity): the four tabs, their lists and row buttons, cancel and delete. */
@RunWith(RobolectricTestRunner.class)
public class JobManagementTest {

	@Rule
	public final ExternalResource backend = Backend.running();

	/** Scrolls the list to its top (down) or its end, then drags down (reload) or up (next page) as a finger does. */
	static void pull(PullToRefreshListView view, boolean down) {
		// With an adapter set, the list first jumps to its first or last row, then scrolls in 16
		// ms frames until it cannot move further that way, at most 20 frames, so the drag starts
		// from that end.
		ListView list = view.getRefreshableView();
		int way = down ? -1 : 1;
		if (list.getAdapter() != null) {
			list.setSelection(down ? 0 : list.getAdapter().getCount() - 1);
			for (int frame = 0; frame < 20; frame++) {
				// Idling the main looper lets the list lay out its new position before
				// canScrollList is asked.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
				if (!list.canScrollList(way)) {
					break;
				}
				list.scrollListBy(way * list.getHeight());
			}
		}
		drag(view, down);
	}

	/** Scrolls the view to its top (down) or its end, then drags down (reload) or up (next page) as a finger does. */
	static void pull(PullToRefreshScrollView view, boolean down) {
		// 100000 is a far offset used to reach the bottom of the scroll view's content.
		view.getRefreshableView().scrollTo(0, down ? 0 : 100000);
		drag(view, down);
	}

	private static void drag(View view, boolean down) {
		// At x 100 the finger goes 100 → 250 → 400 in y when pulling down and 400 → 250 → 100 when
		// pulling up; the middle move is from + (to - from) * 1 / 2.
		float from = down ? 100 : 400;
		float to = down ? 400 : 100;
		// All four events share the time stamp t.
		long t = SystemClock.uptimeMillis();
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 1 },
				{ MotionEvent.ACTION_MOVE, 2 }, { MotionEvent.ACTION_UP, 2 } }) {
			MotionEvent e = MotionEvent.obtain(t, t, step[0], 100, from + (to - from) * step[1] / 2, 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** The row of the list that shows the text, made by the list's own adapter. */
	static View row(PullToRefreshListView view, String text) {
		// Each candidate row is built fresh with no convertView, so the returned view is not
		// attached to the list; the tests still click its buttons to reach the screen.
		ListView list = view.getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (has(row, text)) {
				return row;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	static boolean shows(PullToRefreshListView view, int position, String text) {
		ListView list = view.getRefreshableView();
		return has(list.getAdapter().getView(position, null, list), text);
	}

	/**
	 * Depth-first search for a TextView whose text contains the given text as a substring, so
	 * 报名人数：8 would also match a count such as 80.
	 */
	static boolean has(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (has(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	static int count(PullToRefreshListView view) {
		ListAdapter adapter = view.getRefreshableView().getAdapter();
		// A list whose adapter is not yet set counts as empty.
		return adapter == null ? 0 : adapter.getCount();
	}

	private PositionManagmentActivity open(String phone) throws Exception {
		Backend.login(phone, "123456");
		return Robolectric.buildActivity(PositionManagmentActivity.class).setup().get();
	}

	/**
	 * Returns the first attached fragment of the type and fails the test if there is none.
	 */
	static Fragment fragment(FragmentActivity screen, Class<? extends Fragment> type) {
		for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private PullToRefreshListView list(PositionManagmentActivity home, int id) {
		return home.findViewById(id);
	}

	/**
	 * Row buttons start their screens from the hosting activity, so the started intent is read
	 * from home.
	 */
	private Intent next(PositionManagmentActivity home, View row, int button) {
		row.findViewById(button).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void tabsListJobsByStateAndRowsOpenTheirScreens() throws Exception {
		PositionManagmentActivity home = open("13800000001");
		PullToRefreshListView now = list(home, R.id.id_fpmn_listview);
		// Account 13800000001 has two ongoing jobs; 超市促销导购员 is job 1, with 8 sign-ups.
		Backend.waitFor(() -> count(now) == 2);
		View row = row(now, "超市促销导购员");
		assertTrue(has(row, "报名人数：8"));
		Intent preview = next(home, row, R.id.id_pm_parent);
		assertEquals(PromulgatorShowActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(1, preview.getIntExtra("jopid", 0));
		Intent enter = next(home, row, R.id.id_pmn_enterfor);
		assertEquals(EnterForActivity.class.getName(), enter.getComponent().getClassName());
		assertEquals("超市促销导购员", enter.getStringExtra("jobTitle"));
		assertEquals(AttendanceActivity.class.getName(),
				next(home, row, R.id.id_pmn_attendance).getComponent().getClassName());
		assertEquals(PayCardActivity.class.getName(), next(home, row, R.id.id_pmn_paycard).getComponent().getClassName());

		ViewPager pager = home.findViewById(R.id.id_pm_viewpager);
		// A flick to the left moves the pager to tab 1 and checks that tab's radio button.
		swipe(pager);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(((RadioButton) home.findViewById(R.id.id_pm_indeterminate)).isChecked());
		PullToRefreshListView waiting = list(home, R.id.id_fpmi_listview);
		Set<?> waitingLoads = Backend.pending(fragment(home, PMIndeterminateFragment.class));
		// The tab asks for its list both as the pager shows it and as the tap makes it visible.
		Backend.waitFor(() -> count(waiting) == 2 && waitingLoads.isEmpty());
		// The waiting tab's edit button opens the publish form with stype 201, as does the
		// rejected tab's renew button below.
		Intent edit = next(home, row(waiting, "餐厅服务员"), R.id.btn_ipm_x);
		assertEquals(PromulgatorActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(201, edit.getIntExtra("stype", 0));

		home.findViewById(R.id.id_pm_unsanctioned).performClick();
		assertEquals(2, pager.getCurrentItem());
		PullToRefreshListView rejected = list(home, R.id.id_fpmu_listview);
		Set<?> rejectedLoads = Backend.pending(fragment(home, PMUnsanctionedFragment.class));
		Backend.waitFor(() -> count(rejected) == 1 && rejectedLoads.isEmpty());
		assertEquals(201, next(home, row(rejected, "展会礼仪模特"), R.id.btn_pm_renew).getIntExtra("stype", 0));

		home.findViewById(R.id.id_pm_complete).performClick();
		PullToRefreshListView done = list(home, R.id.id_fpmc_listview);
		// The finished tab's first page holds ten rows; its sign-up button opens the publish form
		// with stype 202 instead of the sign-up list.
		Backend.waitFor(() -> count(done) == 10);
		Intent again = next(home, row(done, "音乐节现场执行"), R.id.id_pmn_enterfor);
		assertEquals(PromulgatorActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(202, again.getIntExtra("stype", 0));
		assertEquals(AttendanceActivity.class.getName(),
				next(home, row(done, "音乐节现场执行"), R.id.id_pmn_attendance).getComponent().getClassName());
	}

	@Test
	public void pageOneReplacesTheListAndLaterPagesAppend() throws Exception {
		PositionManagmentActivity home = open("13800000001");
		home.findViewById(R.id.id_pm_complete).performClick();
		PullToRefreshListView done = list(home, R.id.id_fpmc_listview);
		Backend.waitFor(() -> count(done) == 10);
		// Pulling up at the end asks for page 2, which adds one row after the ten already shown.
		pull(done, false);
		Backend.waitFor(() -> count(done) == 11);
		assertTrue(shows(done, 0, "音乐节现场执行") && shows(done, 10, "暑期英语助教"));
		pull(done, false);
		// A third page is empty, so the list keeps its 11 rows and the no-more toast appears.
		Backend.waitFor(() -> "已无更多工作记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, count(done));
		// Pulling down shows 已是最新数据 at once; page 1 then replaces the list, bringing it back to
		// ten rows with the same first row.
		pull(done, true);
		assertEquals("已是最新数据", ShadowToast.getTextOfLatestToast());
		Backend.waitFor(() -> count(done) == 10);
		assertTrue(shows(done, 0, "音乐节现场执行"));
	}

	@Test
	public void emptyTabShowsItsHintAndHasNoMorePages() throws Exception {
		PositionManagmentActivity home = open("13800000002");
		PullToRefreshListView now = list(home, R.id.id_fpmn_listview);
		// The hint sits beside the list in the same parent; it shows for an account with no
		// ongoing jobs.
		TextView hint = ((View) now.getParent()).findViewById(R.id.tv_nomol);
		Backend.waitFor(() -> hint.getVisibility() == View.VISIBLE);
		assertEquals("暂无进行中的职位", hint.getText().toString());
		// An empty tab answers a next-page pull with the same no-more toast.
		pull(now, false);
		Backend.waitFor(() -> "已无更多工作记录".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void cancelAWaitingJobAndDeleteARejectedOne() throws Exception {
		PositionManagmentActivity home = open("13800000001");
		home.findViewById(R.id.id_pm_indeterminate).performClick();
		PullToRefreshListView waiting = list(home, R.id.id_fpmi_listview);
		Set<?> waitingLoads = Backend.pending(fragment(home, PMIndeterminateFragment.class));
		// The tab asks for its list both as the pager shows it and as the tap makes it visible.
		Backend.waitFor(() -> count(waiting) == 2 && waitingLoads.isEmpty());
		// After cancel the row leaves the list, and a reload from the server still lists one job,
		// so the cancel reached the server.
		row(waiting, "餐厅服务员").findViewById(R.id.btn_ipm_q).performClick();
		Backend.waitFor(() -> count(waiting) == 1);
		pull(waiting, true);
		Backend.waitFor(() -> !waiting.isHeaderShown());
		assertEquals(1, count(waiting));
		assertTrue(shows(waiting, 0, "初中数学家教"));

		home.findViewById(R.id.id_pm_unsanctioned).performClick();
		PullToRefreshListView rejected = list(home, R.id.id_fpmu_listview);
		Set<?> rejectedLoads = Backend.pending(fragment(home, PMUnsanctionedFragment.class));
		Backend.waitFor(() -> count(rejected) == 1 && rejectedLoads.isEmpty());
		// Delete empties the rejected tab with 删除成功, and a reload keeps it empty.
		row(rejected, "展会礼仪模特").findViewById(R.id.btn_pm_delet).performClick();
		Backend.waitFor(() -> count(rejected) == 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		pull(rejected, true);
		Backend.waitFor(() -> !rejected.isHeaderShown());
		assertEquals(0, count(rejected));
	}

	/** Tab i: its button, its list, its fragment and the jobState it lists. */
	private static final int[] TABS = { R.id.id_pm_now, R.id.id_pm_indeterminate, R.id.id_pm_unsanctioned, R.id.id_pm_complete };
	private static final int[] LISTS = { R.id.id_fpmn_listview, R.id.id_fpmi_listview, R.id.id_fpmu_listview, R.id.id_fpmc_listview };
	private static final List<Class<? extends Fragment>> TYPES = Arrays.asList(PMNowFragment.class,
			PMIndeterminateFragment.class, PMUnsanctionedFragment.class, PMCompleteFragment.class);
	/**
	 * STATES is used only to move a job into the state of the tab under test in
	 * aTabShownAgainLoadsItsFirstPageAgain.
	 */
	private static final int[] STATES = { 1, 0, -1, 3 };

	/** Taps tab i, lets the pager scroll there, and waits until every load the tap started has answered. */
	private PullToRefreshListView show(PositionManagmentActivity home, int i) {
		home.findViewById(TABS[i]).performClick();
		ViewPager pager = home.findViewById(R.id.id_pm_viewpager);
		// Sixty 16 ms frames, each followed by computeScroll, let the pager's scroll to the tapped
		// page finish.
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			pager.computeScroll();
		}
		PullToRefreshListView view = list(home, LISTS[i]);
		Set<?> loads = Backend.pending(fragment(home, TYPES.get(i)));
		// Waits for the fragment's pending loads to finish and for the pull header to hide, so the
		// list holds its settled first page.
		Backend.waitFor(() -> loads.isEmpty() && !view.isHeaderShown());
		return view;
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		// getDeclaredField looks only at the object's own class, not its superclasses, so the name
		// must be declared on that exact class.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void aFailedLoadEndsItsRefreshAndTheNextPullAsksForThatPageAgain() throws Exception {
		PositionManagmentActivity home = open("13800000001");
		// For each tab, a reload with the server stopped must still hide the refresh header.
		for (int i = 0; i < 4; i++) {
			PullToRefreshListView view = show(home, i);
			Backend.stop();
			pull(view, true);
			Backend.waitFor(() -> !view.isHeaderShown());
			Backend.start();
		}
		PullToRefreshListView done = list(home, R.id.id_fpmc_listview);
		Backend.stop();
		// A failed next-page load hides the footer. Once the server is back, the next pull still
		// yields the eleventh row, so page 2 is asked for again rather than skipped.
		pull(done, false);
		Backend.waitFor(() -> !done.isFooterShown());
		Backend.start();
		pull(done, false);
		Backend.waitFor(() -> count(done) == 11);
	}

	@Test
	public void anAnswerWithoutTheListKeepsTheRowsAndEndsTheRefresh() throws Exception {
		PositionManagmentActivity home = open("13800000001");
		PullToRefreshListView done = show(home, 3);
		// The server fails on this job's welfare while it lists the finished jobs.
		Backend.server.store().job(7).welfare = null;
		// The page 1 load fails on the server; the tab shows 网络错误 and keeps its ten rows.
		pull(done, true);
		Backend.waitFor(() -> !done.isHeaderShown());
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
		assertEquals(10, count(done));
	}

	@Test
	public void aTabShownAgainLoadsItsFirstPageAgain() throws Exception {
		PositionManagmentActivity home = open("13800000001");
		for (int i = 0; i < 4; i++) {
			// For each tab the test loads page 2 as well, moves job 6 into this tab's state,
			// leaves for the tab two places away (0 to 2, 3 to 1), then comes back.
			PullToRefreshListView view = show(home, i);
			int rows = count(view);
			pull(view, false);
			Backend.waitFor(() -> !view.isFooterShown());
			Backend.server.store().job(6).jobState = STATES[i];
			show(home, (i + 2) % 4);
			show(home, i);
			// Coming back must load page 1 alone: the earlier rows plus job 6, capped at ten. Two
			// rows become 3, while the finished tab's 10 give min(11, 10) = 10.
			assertEquals(Math.min(rows + 1, 10), count(view));
		}
	}

	@Test
	public void aRowWithABadDateInARecycledViewDeletesItsOwnJob() throws Exception {
		// Job 4 moves into the rejected tab with a begin date that is not a date, so the tab lists
		// two jobs.
		Backend.server.store().job(4).jobState = -1;
		Backend.server.store().job(4).beginDate = "待定";
		PullToRefreshListView rejected = show(open("13800000001"), 2);
		ListView list = rejected.getRefreshableView();
		// The 展会礼仪模特 row is passed as convertView for the other job's position, and the delete
		// button of the rebound view is tapped.
		View recycled = row(rejected, "展会礼仪模特");
		list.getAdapter().getView(shows(rejected, 0, "初中数学家教") ? 0 : 1, recycled, list).findViewById(R.id.btn_pm_delet)
				.performClick();
		// Only the job at that position is deleted; the job the view first showed remains.
		Backend.waitFor(() -> count(rejected) == 1);
		assertTrue(shows(rejected, 0, "展会礼仪模特"));
	}

	@Test
	public void aTabWhoseViewIsGoneStopsItsQueue() throws Exception {
		PositionManagmentActivity home = open("13800000001");
		// Each fragment's requestQueue is read while the fragment exists; tab 3 is shown before
		// tab 2's queue is read, and tab 0 is shown last.
		Object[] queues = new Object[4];
		for (int i = 0; i < 4; i++) {
			if (i == 2) {
				show(home, 3);
			}
			queues[i] = field(fragment(home, TYPES.get(i)), "requestQueue");
		}
		show(home, 0);
		// Every recorded queue, including the one tab 0 had before the jump to tab 3, must see its
		// cache dispatcher thread end.
		for (Object queue : queues) {
			Thread dispatcher = (Thread) field(queue, "mCacheDispatcher");
			Backend.waitFor(() -> !dispatcher.isAlive());
		}
	}

	@Test
	public void answersArrivingAfterTheScreenIsGoneReachNoTab() throws Exception {
		Backend.login("13800000001", "123456");
		ActivityController<PositionManagmentActivity> screen = Robolectric.buildActivity(PositionManagmentActivity.class).setup();
		show(screen.get(), 0);
		// The stand-in answers nothing while its store is held; then it closes every connection.
		synchronized (Backend.server.store()) {
			for (int i = 1; i < 4; i++) {
				// Tabs 1 to 3 are tapped while the server holds back its answers, so their loads
				// are still pending when the screen is destroyed and the server stopped.
				screen.get().findViewById(TABS[i]).performClick();
			}
			screen.pause().stop().destroy();
			Backend.stop();
		}
		// One second of wall time lets those late answers arrive; the test has no assertion of its
		// own and passes if that second goes by without an error.
		long end = System.currentTimeMillis() + 1000;
		Backend.waitFor(() -> System.currentTimeMillis() > end);
	}

	/** A finger flicks the pager one page to the left. */
	private void swipe(ViewPager pager) {
		long t = SystemClock.uptimeMillis();
		float w = pager.getWidth();
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 1 },
				{ MotionEvent.ACTION_MOVE, 2 }, { MotionEvent.ACTION_UP, 2 } }) {
			// The finger is at 0.9, then 0.55, then 0.2 of the pager width over 40 ms, a flick to
			// the left that turns to the next page.
			MotionEvent e = MotionEvent.obtain(t, t + step[1] * 20, step[0], w * (0.9f - 0.35f * step[1]), 100, 0);
			pager.dispatchTouchEvent(e);
			e.recycle();
		}
		// The page animation runs as frames are drawn; here each frame is one computeScroll.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			pager.computeScroll();
		}
	}
}
