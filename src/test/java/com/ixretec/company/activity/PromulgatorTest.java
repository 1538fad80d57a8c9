/*
 * Walks the job form through four cases: publishing a new job, editing a rejected one,
 * republishing a finished one, and opening the read-only preview. Each case checks both the screen
 * text and the jobs the backend store saves. addSays presses publish and expects the toast for the
 * first field still missing, so the publish test fills fields in the order the form checks them.
 * The helpers drive the real widgets: ok confirms the latest AlertDialog, pickRow answers
 * CityActivity's list steps, setDate sets a DatePicker and pickTime drags WheelView rows with
 * touch events. tab, row and find locate list rows by their title text.
 */
package com.ixretec.company.activity;

import static com.ixretec.company.activity.AccountBindTest.type;
import static com.ixretec.company.activity.AttestationTest.choose;
import static com.ixretec.company.activity.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretec.company.Backend;
import com.ixretec.company.R;
import com.ixretec.company.dialog.SeleckDateActivity;
import com.ixretec.company.dialog.SeleckTimeDialog;
import com.ixretec.company.tool.StaticIsTool;
import com.ixretec.company.view.WheelView;

import java.text.ParseException;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/** Publishing, editing, republishing and previewing a job (PromulgatorActivity, PromulgatorShowActivity) and their pickers. */
@RunWith(RobolectricTestRunner.class)
public class PromulgatorTest {

	@Rule
	public final ExternalResource backend = Backend.running();

	/**
	 * Built after login in setUp; it provides the add button and the job list tabs.
	 */
	private PositionManagmentActivity home;

	@Before
	public void setUp() throws Exception {
		Backend.login("13800000001", "123456");
		home = Robolectric.buildActivity(PositionManagmentActivity.class).setup().get();
	}

	@Test
	public void publishJobThroughEveryRequiredField() {
		home.findViewById(R.id.id_main_add).performClick();
		PromulgatorActivity form = Robolectric.buildActivity(PromulgatorActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("发布职位", text(form, R.id.id_base_title));
		// A new job shows only the publish button, not the resubmit one.
		assertEquals(View.GONE, form.findViewById(R.id.btn_ap_renew).getVisibility());

		addSays(form, "请选择职位类型");
		tapForDialog(form, R.id.id_ap_jopstyle);
		choose(2);
		ok();
		// Choice 2 of the type dialog shows as this type here and is saved as jobType 3 below.
		assertEquals("服务员", text(form, R.id.id_ap_jopstyle));
		addSays(form, "请填写职位标题");
		type(form, R.id.id_ap_joptitle, "咖啡店周末店员");
		addSays(form, "请填写职位内容");
		type(form, R.id.id_ap_jopcontent, "点单、出杯和收银。");
		addSays(form, "请填写招聘人数");
		type(form, R.id.id_ap_jopnumber, "3");
		addSays(form, "请填写工资待遇");
		type(form, R.id.id_ap_pay, "18");
		((Spinner) form.findViewById(R.id.spinner_ap)).setSelection(1);
		addSays(form, "请选择结算方式");
		form.findViewById(R.id.id_ap_howpay).performClick();
		choose(1);
		ok();
		// Choice 1 shows as weekly settlement and is saved as payment 2.
		assertEquals("周结", text(form, R.id.id_ap_howpay));

		addSays(form, "请选择工作区域");
		form.findViewById(R.id.id_ap_jopplace).performClick();
		IntentForResult place = shadowOf(form).getNextStartedActivityForResult();
		CityActivity city = Robolectric.buildActivity(CityActivity.class, place.intent).setup().get();
		city.findViewById(R.id.id_ac_quyu).performClick();// no city yet: the city list opens first
		IntentForResult cities = shadowOf(city).getNextStartedActivityForResult();
		SelectCityActivity cityList = Robolectric.buildActivity(SelectCityActivity.class, cities.intent).setup().get();
		((ListView) cityList.findViewById(R.id.lv_asc)).performItemClick(null, 7, 7);// 上海
		// The city list answers with code 200, which CityActivity expects for its city step.
		shadowOf(city).receiveResult(cities.intent, 200, shadowOf(cityList).getResultIntent());
		pickRow(city, R.id.id_ac_towns, "徐汇区");
		// District and area together are saved as area 20201.
		pickRow(city, R.id.id_ac_quyu, "徐家汇");
		// CityActivity finishes by itself after the last step and holds the result for the form.
		assertTrue(city.isFinishing());
		shadowOf(form).receiveResult(place.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("徐家汇", text(form, R.id.id_ap_jopplace));

		addSays(form, "请填写工作详细地址");
		type(form, R.id.id_ap_address, "漕溪北路18号");
		addSays(form, "请选择工作日期");
		LocalDate begin = LocalDate.now().plusDays(3);
		form.findViewById(R.id.id_ap_jopdate1).performClick();
		IntentForResult dates = shadowOf(form).getNextStartedActivityForResult();
		SeleckDateActivity datePicker = Robolectric.buildActivity(SeleckDateActivity.class, dates.intent).setup().get();
		setDate(datePicker, R.id.id_dsd_begin, begin);
		setDate(datePicker, R.id.id_dsd_end, begin.minusDays(1));
		datePicker.findViewById(R.id.id_dsd_sure).performClick();
		// An end date before the start date is refused with a toast and no result is set.
		assertEquals("结束日期不能早于开始日期", ShadowToast.getTextOfLatestToast());
		setDate(datePicker, R.id.id_dsd_end, begin.plusDays(2));
		datePicker.findViewById(R.id.id_dsd_sure).performClick();
		// Code 100 is the date picker's success result.
		assertEquals(100, shadowOf(datePicker).getResultCode());
		shadowOf(form).receiveResult(dates.intent, 100, shadowOf(datePicker).getResultIntent());
		// The field shows start~end, e.g. three days ahead through five days ahead.
		assertEquals(begin + "~" + begin.plusDays(2), text(form, R.id.id_ap_jopdate1));

		addSays(form, "请选择工作时间段");
		pickTime(form, R.id.id_ap_joptime1, "开始时间", 8, 30);
		// With only the start time chosen, the time-range toast is still expected.
		addSays(form, "请选择工作时间段");
		pickTime(form, R.id.id_ap_joptime2, "结束时间", 17, 0);
		addSays(form, "请选择员工性别要求");
		form.findViewById(R.id.radio_women).performClick();
		tapForDialog(form, R.id.id_ap_jopwalf);
		choose(0);
		choose(3);
		ok();
		// Choices 0 and 3 show joined by a comma and are saved as welfare 11,14.
		assertEquals("包午餐,工作餐", text(form, R.id.id_ap_jopwalf));
		type(form, R.id.id_ap_height, "160");
		addSays(form, "请选择是否面试");
		form.findViewById(R.id.radio_t).performClick();
		// Choosing an interview shows the interview-place row, which then becomes required; it is
		// saved as isOral 1.
		assertEquals(View.VISIBLE, form.findViewById(R.id.llayout_meet).getVisibility());
		addSays(form, "请选择面试地点");
		type(form, R.id.id_ap_meet, "徐家汇店二楼");
		addSays(form, "请填写联系人");
		type(form, R.id.id_ap_contacts, "王店长");
		type(form, R.id.id_ap_place, "徐家汇地铁站9号口");
		addSays(form, "联系电话不规则");
		type(form, R.id.id_ap_contactsphone, "13911112222");

		// The new job is appended, so it is found at the old size.
		int before = Backend.server.store().jobs.size();
		form.findViewById(R.id.btn_ap_new).performClick();
		Backend.waitFor(form::isFinishing);
		Store.Job job = Backend.server.store().jobs.get(before);
		// jobState 0 is the waiting-for-review state, so the job is listed under that tab below.
		assertEquals(0, job.jobState);
		assertEquals(3, job.jobType);
		assertEquals("时", job.moneyUnit);
		assertEquals(2, job.payment);
		assertEquals(20201, job.area);
		assertEquals(begin.toString(), job.beginDate);
		assertEquals("08:30-17:00", job.jobtimes);
		assertEquals("11,14", job.welfare);
		assertEquals(160, job.jobHeight);
		assertEquals(1, job.isOral);

		// find throws AssertionError if the new title is missing from the tab.
		find(tab(R.id.id_pm_indeterminate, R.id.id_fpmi_listview), "咖啡店周末店员");
	}

	@Test
	public void editRejectedJobAndResubmit() {
		ListView rejected = tab(R.id.id_pm_unsanctioned, R.id.id_fpmu_listview);
		// The rejected seed job's resubmit button opens the form in edit mode.
		row(rejected, "展会礼仪模特").findViewById(R.id.btn_pm_renew).performClick();
		Intent edit = shadowOf(home).getNextStartedActivity();
		PromulgatorActivity form = Robolectric.buildActivity(PromulgatorActivity.class, edit).setup().get();
		// The job's fields load asynchronously, so the title is polled.
		Backend.waitFor(() -> text(form, R.id.id_ap_joptitle).length() > 0);
		assertEquals(View.GONE, form.findViewById(R.id.btn_ap_new).getVisibility());
		assertEquals("礼仪模特", text(form, R.id.id_ap_jopstyle));
		assertEquals("国贸", text(form, R.id.id_ap_jopplace));
		assertEquals("包午餐,交通补贴", text(form, R.id.id_ap_jopwalf));
		assertEquals("168", text(form, R.id.id_ap_height));

		type(form, R.id.id_ap_joptitle, "");
		// The reset makes sure the toast read next comes only from this click.
		ShadowToast.reset();
		form.findViewById(R.id.btn_ap_renew).performClick();
		assertEquals("请填写职位标题", ShadowToast.getTextOfLatestToast());
		type(form, R.id.id_ap_joptitle, "展会礼仪模特（周末）");
		type(form, R.id.id_ap_pay, "320");
		form.findViewById(R.id.btn_ap_renew).performClick();
		Backend.waitFor(form::isFinishing);
		// Job 5 is changed in place and returns to review; fields left alone keep their stored
		// values.
		Store.Job job = Backend.server.store().job(5);
		assertEquals(0, job.jobState);
		assertEquals("展会礼仪模特（周末）", job.jobTitle);
		assertEquals("320", job.money);
		assertEquals("11,12", job.welfare);
		assertEquals(168, job.jobHeight);
	}

	@Test
	public void republishFinishedJob() {
		ListView done = tab(R.id.id_pm_complete, R.id.id_fpmc_listview);
		// The finished job's button opens the form to republish it, titled accordingly and without
		// the resubmit button.
		row(done, "音乐节现场执行").findViewById(R.id.id_pmn_enterfor).performClick();
		PromulgatorActivity form = Robolectric.buildActivity(PromulgatorActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("再次发布职位", text(form, R.id.id_base_title));
		assertEquals(View.GONE, form.findViewById(R.id.btn_ap_renew).getVisibility());
		Backend.waitFor(() -> text(form, R.id.id_ap_joptitle).length() > 0);

		form.findViewById(R.id.id_base_back).performClick();
		AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("职位发布信息尚未提交，确定要返回吗？", shadowOf(leave).getMessage().toString());
		// The negative button keeps the form open with its loaded fields.
		leave.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(form.isFinishing());

		int before = Backend.server.store().jobs.size();
		form.findViewById(R.id.btn_ap_new).performClick();
		Backend.waitFor(form::isFinishing);
		Store store = Backend.server.store();
		Store.Job job = store.jobs.get(before);
		assertEquals("音乐节现场执行", job.jobTitle);
		assertEquals(0, job.jobState);
		assertEquals("11,12,14", job.welfare);
		// Republishing adds a new job with the copied fields, while the finished job 7 keeps state
		// 3.
		assertEquals(3, store.job(7).jobState);
	}

	@Test
	public void previewJobFromList() {
		ListView now = tab(R.id.id_pm_now, R.id.id_fpmn_listview);
		// Tapping the row body opens the preview for that job.
		row(now, "超市促销导购员").findViewById(R.id.id_pm_parent).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		PromulgatorShowActivity show = Robolectric.buildActivity(PromulgatorShowActivity.class, intent).setup().get();
		assertEquals("职位预览", text(show, R.id.id_base_title));
		Backend.waitFor(() -> text(show, R.id.id_ap_joptitle).length() > 0);
		// The seed job's dates are read from the store so the expected range follows them.
		Store.Job job = Backend.server.store().job(1);
		assertEquals("超市促销导购员", text(show, R.id.id_ap_joptitle));
		assertEquals("促销导购", text(show, R.id.id_ap_jopstyle));
		assertEquals("元/天", text(show, R.id.id_ap_paystyle));
		assertEquals("日结", text(show, R.id.id_ap_howpay));
		assertEquals("三里屯", text(show, R.id.id_ap_jopplace));
		assertEquals(job.beginDate + "~" + job.endDate, text(show, R.id.id_ap_jopdate1));
		assertEquals("09:00", text(show, R.id.id_ap_joptime1));
		assertEquals("18:00", text(show, R.id.id_ap_joptime2));
		assertEquals("不限", text(show, R.id.id_ap_sex));
		assertEquals("160", text(show, R.id.id_ap_height));
		assertEquals("否", text(show, R.id.id_ap_meeting));
		// A job without an interview hides the interview-place row.
		assertEquals(View.GONE, show.findViewById(R.id.llayout_meet).getVisibility());
		assertEquals("包午餐,交通补贴", text(show, R.id.id_ap_jopwalf));

		show.findViewById(R.id.id_base_back).performClick();
		assertTrue(show.isFinishing());
	}

	@Test
	public void previewOfAJobWithoutItsHours() {
		synchronized (Backend.server.store()) {
			// The store is changed under its lock, giving job 1 no working hours.
			Backend.server.store().job(1).jobtimes = "";
		}
		PromulgatorShowActivity show = Robolectric.buildActivity(PromulgatorShowActivity.class,
				new Intent().putExtra("jopid", 1).putExtra("stype", 200)).setup().get();
		// The welfare field is waited for as the sign that the job's answer has been applied; the
		// end time then stays empty.
		Backend.waitFor(() -> text(show, R.id.id_ap_jopwalf).length() > 0);
		assertEquals("", text(show, R.id.id_ap_joptime2));
		assertEquals("不限", text(show, R.id.id_ap_sex));
	}

	/**
	 * The test passes only if the two accepted formats give 2024-03-05 and the third format then
	 * throws ParseException.
	 */
	@Test(expected = ParseException.class)
	public void listDatesAreFormattedAsYearMonthDay() throws ParseException {
		assertEquals("2024-03-05", StaticIsTool.formattoData("2024/3/5"));
		assertEquals("2024-03-05", StaticIsTool.formattoData("2024-03-05 08:30:00"));
		StaticIsTool.formattoData("05.03.2024");
	}

	private static void addSays(PromulgatorActivity form, String toast) {
		// Clears earlier toasts so a stale one cannot match, then the form must still be open.
		ShadowToast.reset();
		form.findViewById(R.id.btn_ap_new).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	private static void tapForDialog(Activity a, int id) {
		Dialog before = ShadowDialog.getLatestDialog();
		a.findViewById(id).performClick();
		// Waits for a different dialog object, since the dialog may appear only after an
		// asynchronous load.
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() != before);
	}

	private static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the button click posted before the form is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a step of CityActivity and the row named `name` in the list it opens, and hands the answer back. */
	private static void pickRow(CityActivity city, int step, String name) {
		city.findViewById(step).performClick();
		IntentForResult open = shadowOf(city).getNextStartedActivityForResult();
		SelectCommodityActivity picker = Robolectric.buildActivity(SelectCommodityActivity.class, open.intent).setup()
				.get();
		ListView list = picker.findViewById(R.id.lv_ac);
		// The picker's rows load asynchronously, so its adapter is waited for.
		Backend.waitFor(() -> list.getAdapter() != null);
		int at = find(list, name);
		// The row is clicked by the position find gives for its name, not by a fixed index.
		list.performItemClick(null, at, at);
		shadowOf(city).receiveResult(open.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static void setDate(Activity a, int id, LocalDate day) {
		((DatePicker) a.findViewById(id)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
	}

	/** Opens the time dialog, drags both wheels to the time and confirms. */
	private static void pickTime(PromulgatorActivity form, int field, String title, int hour, int minute) {
		form.findViewById(field).performClick();
		SeleckTimeDialog dialog = (SeleckTimeDialog) ShadowDialog.getLatestDialog();
		// Idling lets the dialog lay out so the wheels have a height before they are dragged.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(title, ((TextView) dialog.findViewById(R.id.id_dst_title)).getText().toString());
		drag(dialog.findViewById(R.id.id_dst_hour), hour);
		drag(dialog.findViewById(R.id.id_dst_minute), minute);
		dialog.findViewById(R.id.id_dst_sure).performClick();
		assertFalse(dialog.isShowing());
	}

	/** Drags a wheel by whole rows so that `item` ends in the middle row. */
	private static void drag(WheelView wheel, int item) {
		// A wheel shows five rows, so one row is height / 5; moving the finger up by rows rows
		// advances that many items. For example, from item 0 to 8 the finger ends 8 rows above the
		// middle.
		int rows = item - wheel.getCurrentItem();
		float y = wheel.getHeight() / 2f;
		float to = y - rows * (wheel.getHeight() / 5);
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, to, 0));
		// Idling lets the wheel finish settling before its current item is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(item, wheel.getCurrentItem());
	}

	/** Shows a tab of the job lists and waits for its rows. */
	private ListView tab(int tab, int list) {
		home.findViewById(tab).performClick();
		// The list may not exist until the tab's fragment is attached, so both the view and a
		// non-empty adapter are waited for.
		Backend.waitFor(() -> {
			PullToRefreshListView rows = home.findViewById(list);
			return rows != null && rows.getRefreshableView().getAdapter() != null
					&& !rows.getRefreshableView().getAdapter().isEmpty();
		});
		return ((PullToRefreshListView) home.findViewById(list)).getRefreshableView();
	}

	/** A fresh view of the row whose title (id_pm_jop, or onetextitem in the area lists) is `title`. */
	private static View row(ListView list, String title) {
		// With a null convertView the adapter builds a new view bound to that position, whose
		// buttons the caller can click.
		return list.getAdapter().getView(find(list, title), null, list);
	}

	private static int find(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Job rows name themselves in id_pm_jop; the area picker rows use onetextitem.
			TextView name = row.findViewById(R.id.id_pm_jop) != null ? row.findViewById(R.id.id_pm_jop)
					: row.findViewById(R.id.onetextitem);
			if (title.equals(name.getText().toString())) {
				return i;
			}
		}
		throw new AssertionError("no row " + title);
	}
}
