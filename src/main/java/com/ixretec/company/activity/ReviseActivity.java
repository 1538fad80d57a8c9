package com.ixretec.company.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.ixretec.company.R;
import com.ixretec.company.tool.ExitApplication;
import com.ixretec.company.tool.StaticIsTool;
import com.ixretec.company.tool.UtilsTool;

/**
 * @Title: 修改界面
 * @Package com.ixretec.company.activity
 * @Description: 修改
 */

public class ReviseActivity extends Activity {

	private EditText edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView, or Android throws, so it
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_revise);
		// Registered so ExitApplication can finish it on a global exit; onDestroy removes it
		// again.
		ExitApplication.getInstance().addActivity(this);

		edit = (EditText) findViewById(R.id.drevise_edit);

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
	 * The entered text goes back as "money" with result code 200 only when
	 * StaticIsTool.isTextNotEmpty returns true; otherwise a toast asks for the new wage and the
	 * screen stays open.
	 */
	public void comfirm(View v) {
		String str = edit.getText().toString();
		if (StaticIsTool.isTextNotEmpty(str)) {
			Intent intent = new Intent();
			intent.putExtra("money", str);
			setResult(200, intent);
			finish();
		} else {
			UtilsTool.setToast(getApplicationContext(), "请输入修改后的工资");
		}
	}
}
