/*
 * Dialog-styled screen with two date pickers. comfirm checks that the dates are in order and
 * returns both as one string, while giveup closes without a result. The screen registers with
 * ExitApplication on create and unregisters on destroy.
 */
package com.ixretec.company.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;

import com.ixretec.company.R;
import com.ixretec.company.tool.ExitApplication;
import com.ixretec.company.tool.UtilsTool;

/**
 * @Title: 选择工作日期
 * @Package com.ixretec.company.dialog
 * @Description: 开始日期和结束日期，两个都从今天开始
 */
public class SeleckDateActivity extends Activity {

	private DatePicker beginPicker;
	private DatePicker endPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_seleck_date);
		ExitApplication.getInstance().addActivity(this);

		beginPicker = (DatePicker) findViewById(R.id.id_dsd_begin);
		endPicker = (DatePicker) findViewById(R.id.id_dsd_end);
	}

	@Override
	protected void onDestroy() {
		ExitApplication.getInstance().removeActvity(this);
		super.onDestroy();
	}

	public void giveup(View v) {
		finish();
	}

	/**
	 * Returns "yyyy-MM-dd~yyyy-MM-dd" with result code 100. An end before the start only gets a
	 * toast and the screen stays open.
	 */
	public void comfirm(View v) {
		if (toNumber(endPicker) < toNumber(beginPicker)) {
			UtilsTool.setToast(getApplicationContext(), "结束日期不能早于开始日期");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("result", toText(beginPicker) + "~" + toText(endPicker));
		setResult(100, intent);
		finish();
	}

	private int toNumber(DatePicker picker) {
		// Packs a date into one int that orders like the date: year, month index 2 and day 5 give
		// year*10000 + 205, so any later day, month or year gives a larger number. The zero-based
		// month does not matter because both sides use it.
		return picker.getYear() * 10000 + picker.getMonth() * 100 + picker.getDayOfMonth();
	}

	private String toText(DatePicker picker) {
		// DatePicker months start at 0, so one is added for the text: month index 2 and day 5
		// become "-03-05".
		return String.format("%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1,
				picker.getDayOfMonth());
	}
}
