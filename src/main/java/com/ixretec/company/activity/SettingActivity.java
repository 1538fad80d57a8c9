/*
 * Settings screen with entries for changing the login password, clearing cached data and logging
 * out. Both password rows open LandPassworldActivity and differ only in the "type" extra: 1 for
 * login and 2 for payment. The payment row is hidden at start. Clearing the cache wipes several
 * app data stores and then shows the new size of the cache directory. Logging out asks for
 * confirmation, blanks the stored session values and returns to LandActivity.
 */
package com.ixretec.company.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixretec.company.BaseMainActivity;
import com.ixretec.company.R;
import com.ixretec.company.tool.CompanyDate;
import com.ixretec.company.tool.DataCleanManager;
import com.ixretec.company.tool.ExitApplication;

/**
 * @Title: 设置
 * @Package com.ixretec.company.activity
 * @Description: 设置安全码、密码，退出等
 */

public class SettingActivity extends BaseMainActivity implements
		View.OnClickListener {

	private LinearLayout pwdLayout, tuichuLayout, paypwdLayout, huancunLayout;
	private TextView huancunText;
	private CompanyDate date;

	@Override
	public void setOnCreate() {
		setTitle("设置");
		setBaseMainContentView(R.layout.activity_setting);

		pwdLayout = (LinearLayout) findBaseMainViewById(R.id.id_as_passworld);
		pwdLayout.setOnClickListener(this);
		paypwdLayout = (LinearLayout) findBaseMainViewById(R.id.id_as_paypassworld);
		// The row is hidden but still gets the click listener, so its onClick case runs only if
		// the row becomes visible again.
		paypwdLayout.setVisibility(View.GONE);
		paypwdLayout.setOnClickListener(this);
		huancunLayout = (LinearLayout) findBaseMainViewById(R.id.id_as_huancun);
		huancunLayout.setOnClickListener(this);
		huancunText = (TextView) findBaseMainViewById(R.id.tv_as_huancun);
		// The application object is cast to CompanyDate, which holds the in-memory session fields
		// that logout clears.
		date = (CompanyDate) getApplicationContext();
		try {
			// The size is shown once at start and read again after each clean in onClick.
			String cacheSize = DataCleanManager.getCacheSize(getCacheDir());
			huancunText.setText(cacheSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void surOut() {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(SettingActivity.this).setTitle("业务提示：")
				.setIcon(getResources().getDrawable(R.drawable.ic_launcher))
				.setMessage("退出之后无法实时接受推送消息，确定退出？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Clears both the in-memory session fields and the saved copies in the "buytime"
				// preferences file. Afterwards the stored pwd, CompanyCenter and buytime values
				// are all empty strings.
				date.setCompanyCenter("");
				date.setLandStatue("");
				SharedPreferences buytime = getSharedPreferences("buytime",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = buytime.edit();
				editor.putString("pwd",
								"");
				editor.putString("CompanyCenter",
								"");
				editor.putString("buytime",
								"");
				editor.commit();

				// The login screen is started first, and ExitApplication.exit is called after it.
				Intent intent = new Intent(getApplicationContext(),
						LandActivity.class);
				startActivity(intent);
				ExitApplication.getInstance().exit();
			}
		}).create().show();

	}

	/**
	 * Click handler bound from the layout's logout row. It only opens the confirmation dialog.
	 */
	public void tuichu(View v) {
		surOut();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_as_passworld:
			Intent passwordIntent = new Intent(SettingActivity.this,
					LandPassworldActivity.class);
			passwordIntent.putExtra("type", 1);
			startActivity(passwordIntent);
			break;
		case R.id.id_as_paypassworld:
			Intent payPasswordIntent = new Intent(SettingActivity.this,
					LandPassworldActivity.class);
			payPasswordIntent.putExtra("type", 2);
			startActivity(payPasswordIntent);
			break;
		case R.id.id_as_huancun:
			DataCleanManager.cleanDatabases(getApplicationContext());
			// 清除缓存
			DataCleanManager.cleanExternalCache(getApplicationContext());
			DataCleanManager.cleanInternalCache(getApplicationContext());

			// 清除个人数据
			DataCleanManager.cleanFiles(getApplicationContext());
			DataCleanManager.cleanSharedPreference(getApplicationContext());

			try {
				// Only getCacheDir is measured, so the label shows the internal cache left after
				// the cleaning calls above.
				String cacheSize = DataCleanManager.getCacheSize(getCacheDir());
				huancunText.setText(cacheSize);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

}
