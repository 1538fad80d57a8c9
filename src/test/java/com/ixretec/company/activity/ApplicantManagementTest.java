/*
 * Tests the applicant screen of the in-progress job with days −3 to +4 around today. The screen
 * has pending, hired and refused tabs, each a fragment with a pull-to-refresh list, plus a date
 * spinner that filters them. The tests also cover hiring, refusing, dismissing and renewing, and
 * the notices these add to the server's store. setUp logs in, waits for the job list and builds
 * the screen from the intent the row's button started. Before counting, most tests wait until the
 * fragment's set of unanswered Volley requests is empty, so no load is still in flight.
 */
package com.ixretec.company.activity;

import static com.ixretec.company.activity.JobManagementTest.count;
import static com.ixretec.company.activity.JobManagementTest.fragment;
import static com.ixretec.company.activity.JobManagementTest.has;
import static com.ixretec.company.activity.JobManagementTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretec.company.Backend;
import com.ixretec.company.R;
import com.ixretec.company.fragment.EnteredForFragment;
import com.ixretec.company.fragment.EnteringForFragment;
import com.ixretec.company.fragment.EnterrefuseForFragment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/** Applicant management (EnterForActivity) of the job in progress 超市促销导购员 (days -3 to +4 from today). */
@RunWith(RobolectricTestRunner.class)
public class ApplicantManagementTest {

	@Rule
	public final ExternalResource backend = Backend.running();

	private EnterForActivity enter;

	@Before
	public void setUp() throws Exception {
		Backend.login("13800000001", "123456");
		PositionManagmentActivity home = Robolectric.buildActivity(PositionManagmentActivity.class).setup().get();
		PullToRefreshListView jobs = home.findViewById(R.id.id_fpmn_listview);
		// The job list fills asynchronously; the row is picked only after both in-progress jobs
		// are shown.
		Backend.waitFor(() -> count(jobs) == 2);
		row(jobs, "超市促销导购员").findViewById(R.id.id_pmn_enterfor).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		// Built from the started intent, so the screen carries the tapped job's extras.
		enter = Robolectric.buildActivity(EnterForActivity.class, intent).setup().get();
	}

	private static String day(int offset) {
		// ISO form, e.g. day(-3) is three days before today; spinner items and store dates are
		// compared in this form.
		return LocalDate.now().plusDays(offset).toString();
	}

	/** The list of the tab's fragment (待录用, 已录用 and 已拒绝 are its classes), once it shows the rows. */
	private PullToRefreshListView list(Class<?> tab, int rows) {
		// A one-element array lets the lambda store its result, since a lambda can only read
		// locals that are effectively final.
		PullToRefreshListView[] list = new PullToRefreshListView[1];
		Backend.waitFor(() -> {
			for (Fragment f : enter.getSupportFragmentManager().getFragments()) {
				if (tab.isInstance(f) && f.getView() != null) {
					// Only the pending tab's layout has its own list id; the hired and refused
					// tabs share one.
					list[0] = f.getView().findViewById(tab == EnteringForFragment.class ? R.id.id_aei_listview : R.id.id_aee_listview);
				}
			}
			// The header must be hidden too, so the refresh has ended and not merely delivered
			// rows.
			return list[0] != null && count(list[0]) == rows && !list[0].isHeaderShown();
		});
		return list[0];
	}

	private Store.Message lastMessage(int before) {
		Store store = Backend.server.store();
		// Callers pass the message count taken before their action, so this waits for that
		// action's notice and returns the newest message.
		Backend.waitFor(() -> store.messages.size() > before);
		return store.messages.get(store.messages.size() - 1);
	}

	private void opensStudent(View row, int stuid) {
		row.findViewById(R.id.student).performClick();
		Intent intent = shadowOf(enter).getNextStartedActivity();
		assertEquals(StudentActivity.class.getName(), intent.getComponent().getClassName());
		// The -1 default makes a missing stuid extra fail the check.
		assertEquals(stuid, intent.getIntExtra("stuid", -1));
	}

	@Test
	public void datesFilterThePendingApplicants() {
		Spinner dates = enter.findViewById(R.id.id_ae_all);
		// The all-dates entry comes first, followed by the job's eight days from −3 to +4.
		assertEquals(9, dates.getAdapter().getCount());
		assertEquals("全部日期", dates.getAdapter().getItem(0));
		assertEquals(day(-3), dates.getAdapter().getItem(1));
		PullToRefreshListView pending = list(EnteringForFragment.class, 3);
		// Robolectric's spinner reports each new selection twice, so each date is asked for twice.
		Set<?> loads = Backend.pending(fragment(enter, EnteringForFragment.class));
		// Position 1 is day(-3), so position 4 is today and, further down, position 7 is day(3).
		dates.setSelection(4);
		// loads is the fragment's live request set, so it reads empty only when both requests for
		// the date have answered.
		Backend.waitFor(() -> count(pending) == 1 && loads.isEmpty());
		assertTrue(has(row(pending, "刘洋"), "报名天数：5"));
		dates.setSelection(7);
		Backend.waitFor(() -> count(pending) == 2 && loads.isEmpty());
		row(pending, "赵磊");
		dates.setSelection(0);
		Backend.waitFor(() -> count(pending) == 3 && loads.isEmpty());
		// Pulling up asks for the next page; the server has no more rows, so the screen shows its
		// no-more toast.
		JobManagementTest.pull(pending, false);
		Backend.waitFor(() -> "已无更多工作记录".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void hireAndRefusePendingApplicantsAndOpenTheirPages() {
		Store store = Backend.server.store();
		PullToRefreshListView pending = list(EnteringForFragment.class, 3);
		// The notice's template has to have come before a student is hired.
		Backend.waitFor(() -> Backend.pending(fragment(enter, EnteringForFragment.class)).isEmpty());
		opensStudent(row(pending, "赵磊"), 107);
		// Messages already stored, so each notice below is found as the first one after this
		// count.
		int sent = store.messages.size();
		row(pending, "刘洋").findViewById(R.id.btn_itaeing_y).performClick();
		Store.Message notice = lastMessage(sent);
		// The notice goes to the user id of the student just hired.
		assertEquals(104, notice.msg_receiver);
		assertEquals("报名结果通知", notice.msg_title);
		assertEquals("您报名的职位超市促销导购员已录用，请留意后续通知。", notice.msg_content);
		// The hired row leaves the pending list when the reload answers, 3 rows to 2.
		Backend.waitFor(() -> count(pending) == 2);
		row(pending, "陈静").findViewById(R.id.btn_itaeing_n).performClick();
		assertEquals("您报名的职位超市促销导购员已拒绝，请留意后续通知。", lastMessage(sent + 1).msg_content);
		Backend.waitFor(() -> count(pending) == 1);

		enter.findViewById(R.id.id_ae_ed).performClick();
		// Four hired: the three already hired plus the one just hired. The refused tab then holds
		// two: the one just refused and the one refused before.
		PullToRefreshListView hired = list(EnteredForFragment.class, 4);
		opensStudent(row(hired, "刘洋"), 104);
		enter.findViewById(R.id.id_ae_refuse).performClick();
		PullToRefreshListView refused = list(EnterrefuseForFragment.class, 2);
		opensStudent(row(refused, "陈静"), 105);
		opensStudent(row(refused, "杨雪"), 106);
	}

	@Test
	public void refusedTabLoadsWhenTappedFromThePendingTab() {
		enter.findViewById(R.id.id_ae_refuse).performClick();
		// The refused tab is tapped straight from the pending tab, and its first load must arrive
		// with no pull.
		opensStudent(row(list(EnterrefuseForFragment.class, 1), "杨雪"), 106);
	}

	/** Taps 续聘 on the student's row and returns the offered days' dialog. */
	private AlertDialog renew(PullToRefreshListView hired, String name, String... offered) {
		// On hired rows this button opens the renew dialog; it has the same id as the refuse
		// button on pending rows.
		row(hired, name).findViewById(R.id.btn_itaeing_n).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView days = dialog.getListView();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < days.getAdapter().getCount(); i++) {
			shown.add(days.getAdapter().getItem(i).toString());
		}
		// The whole list is compared in order, so a missing, extra or reordered day fails.
		assertEquals(Arrays.asList(offered), shown);
		return dialog;
	}

	@Test
	public void dismissAndRenewHiredStudents() {
		Store store = Backend.server.store();
		enter.findViewById(R.id.id_ae_ed).performClick();
		PullToRefreshListView hired = list(EnteredForFragment.class, 3);
		// Acting only after the tab's loads have answered keeps a late reload from racing the
		// dismissal.
		Backend.waitFor(() -> Backend.pending(fragment(enter, EnteredForFragment.class)).isEmpty());
		opensStudent(row(hired, "李明"), 101);
		int sent = store.messages.size();
		row(hired, "张伟").findViewById(R.id.btn_itaeing_y).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("解聘过后，该员工无法再次报名该职位，确定解聘？",
				((TextView) ask.findViewById(android.R.id.message)).getText().toString());
		// Confirming the dialog dismisses the student; cancelling would send nothing.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Store.Message notice = lastMessage(sent);
		assertEquals(103, notice.msg_receiver);
		assertEquals("很抱歉，星辰文化传媒有限公司已解除您在职位超市促销导购员的聘用。", notice.msg_content);
		Backend.waitFor(() -> count(hired) == 2);

		// 王芳 works days -3 to 0: the other days of the job are offered.
		AlertDialog days = renew(hired, "王芳", day(1), day(2), day(3), day(4));
		// Ticks the first and third offered days, day(1) and day(3). The notice lists them in that
		// order, each followed by a semicolon.
		days.getListView().performItemClick(null, 0, 0);
		days.getListView().performItemClick(null, 2, 2);
		days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Store.Job job = store.job(1);
		assertEquals("星辰文化传媒有限公司续聘您参加职位超市促销导购员，待遇" + job.money + "元/" + job.moneyUnit + "，聘用日期："
				+ day(1) + ";" + day(3) + ";。", lastMessage(sent + 1).msg_content);
		// Six days: the four already worked plus the two renewed.
		Backend.waitFor(() -> has(row(hired, "王芳"), "报名天数：6"));
		// Only the still-free days, day(2) and day(4), are offered the second time.
		days = renew(hired, "王芳", day(2), day(4));
		days.getListView().performItemClick(null, 0, 0);
		days.getListView().performItemClick(null, 1, 1);
		days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Eight days now covers the job's whole span, so the next tap shows a toast instead of a
		// dialog.
		Backend.waitFor(() -> has(row(hired, "王芳"), "报名天数：8"));
		row(hired, "王芳").findViewById(R.id.btn_itaeing_n).performClick();
		assertEquals("暂无可选日期", ShadowToast.getTextOfLatestToast());
	}

	/** Taps the tab while the back end is down and checks that its list stops refreshing. */
	private void failedLoadEndsRefresh(int tab, Class<? extends Fragment> type, int list) {
		// The tap reloads the tab against the stopped server. Once the failed request leaves the
		// queue, the hidden header shows that the error path ended the refresh.
		enter.findViewById(tab).performClick();
		Fragment shown = fragment(enter, type);
		Backend.waitFor(() -> Backend.pending(shown).isEmpty());
		assertFalse(((PullToRefreshListView) shown.getView().findViewById(list)).isHeaderShown());
	}

	@Test
	public void aFailedLoadEndsTheRefreshOfEachTab() {
		list(EnteringForFragment.class, 3);
		// The first load is taken while the server runs; stopping it afterwards makes every tab
		// load below fail.
		Backend.stop();
		// The pending tab is tapped again as well, so its reload fails while it is the tab on
		// screen.
		failedLoadEndsRefresh(R.id.id_ae_ing, EnteringForFragment.class, R.id.id_aei_listview);
		failedLoadEndsRefresh(R.id.id_ae_ed, EnteredForFragment.class, R.id.id_aee_listview);
		failedLoadEndsRefresh(R.id.id_ae_refuse, EnterrefuseForFragment.class, R.id.id_aee_listview);
	}

	@Test
	public void hireAndDismissWithoutTheirNoticeTemplates() {
		Store store = Backend.server.store();
		// The store is changed under its own lock, as in the other helpers here that change it.
		synchronized (store) {
			store.templates.clear();
		}
		// Rebuilt with the same intent, so the screen's template load sees the cleared store.
		enter = Robolectric.buildActivity(EnterForActivity.class, enter.getIntent()).setup().get();
		PullToRefreshListView pending = list(EnteringForFragment.class, 3);
		Backend.waitFor(() -> Backend.pending(fragment(enter, EnteringForFragment.class)).isEmpty());
		int sent = store.messages.size();
		row(pending, "刘洋").findViewById(R.id.btn_itaeing_y).performClick();
		Backend.waitFor(() -> count(pending) == 2);
		enter.findViewById(R.id.id_ae_ed).performClick();
		PullToRefreshListView hired = list(EnteredForFragment.class, 4);
		Backend.waitFor(() -> Backend.pending(fragment(enter, EnteredForFragment.class)).isEmpty());
		row(hired, "张伟").findViewById(R.id.btn_itaeing_y).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> count(hired) == 3);
		// With no templates, neither the hire nor the dismissal adds a message, yet both still
		// move the rows.
		assertEquals(sent, store.messages.size());
	}

	@Test
	public void noAnswerReachesAHiredTabThatIsGone() {
		list(EnteringForFragment.class, 3);
		Backend.stop();
		// The hired tab's load goes to the stopped server, and its fragment is removed before the
		// failure comes back. Idling two more seconds lets the failure be delivered; the test
		// passes if nothing throws.
		enter.findViewById(R.id.id_ae_ed).performClick();
		Fragment hired = fragment(enter, EnteredForFragment.class);
		enter.getSupportFragmentManager().beginTransaction().remove(hired).commitNow();
		long end = System.currentTimeMillis() + 2000;
		Backend.waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Adds students who applied for job 1 today in the state (0 pending, 1 hired), ids from 200. */
	private void apply(int state, int n) {
		Store store = Backend.server.store();
		synchronized (store) {
			// Ids run from 200 to 200+n−1, each with an apply day for today on job 1 and a student
			// record of the same id.
			for (int id = 200; id < 200 + n; id++) {
				Store.ApplyDay today = new Store.ApplyDay();
				today.jobId = 1;
				today.s_userId = id;
				today.applyState = state;
				today.jobdate = day(0);
				today.addtime = day(0);
				store.applyDays.add(today);
				Store.Student student = new Store.Student();
				student.s_userId = id;
				student.stuName = "学生" + id;
				store.students.add(student);
			}
		}
	}

	@Test
	public void aPendingSecondPageIsReplacedWhenTheTabIsShownAgain() {
		PullToRefreshListView pending = list(EnteringForFragment.class, 3);
		Set<?> loads = Backend.pending(fragment(enter, EnteringForFragment.class));
		Backend.waitFor(loads::isEmpty);
		// Nine more pending today makes twelve, more than one page. A refresh shows ten, a pull up
		// adds the last two, and tapping the tab again reloads from the first page.
		apply(0, 9);
		JobManagementTest.pull(pending, true);
		Backend.waitFor(() -> count(pending) == 10 && loads.isEmpty());
		JobManagementTest.pull(pending, false);
		Backend.waitFor(() -> count(pending) == 12 && loads.isEmpty());
		enter.findViewById(R.id.id_ae_ing).performClick();
		Backend.waitFor(() -> count(pending) == 10 && loads.isEmpty());
	}

	@Test
	public void aHiredSecondPageIsReplacedByADayAndWhenTheTabIsShownAgain() {
		list(EnteringForFragment.class, 3);
		Set<?> loads = Backend.pending(fragment(enter, EnteredForFragment.class));
		Backend.waitFor(loads::isEmpty);
		apply(1, 9);
		enter.findViewById(R.id.id_ae_ed).performClick();
		PullToRefreshListView hired = list(EnteredForFragment.class, 10);
		Backend.waitFor(loads::isEmpty);
		JobManagementTest.pull(hired, false);
		Backend.waitFor(() -> count(hired) == 12 && loads.isEmpty());
		((Spinner) enter.findViewById(R.id.id_ae_all)).setSelection(4);
		// Choosing today, position 4, drops back to that day's first page of ten. A further pull
		// up brings back twelve, and tapping the tab again starts over.
		Backend.waitFor(() -> count(hired) == 10 && loads.isEmpty());
		JobManagementTest.pull(hired, false);
		Backend.waitFor(() -> count(hired) == 12 && loads.isEmpty());
		enter.findViewById(R.id.id_ae_ed).performClick();
		Backend.waitFor(() -> count(hired) == 10 && loads.isEmpty());
	}
}
