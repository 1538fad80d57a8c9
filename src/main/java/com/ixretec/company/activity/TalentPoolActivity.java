/*
 * Shows the company's talent pool through TPMyPoolFragment and sends invitation messages to the
 * candidates picked in it. loadViewLayout adds the fragment, registers this activity as its
 * listener and fetches the SMS template (Command 167). The invite control opens SelectJopActivity
 * with request 110 once candidates are picked. Its result opens a confirmation dialog, whose
 * positive button builds one Command 172 request with one message per candidate and hands it to
 * invit. The fields list, jopintent, SMSTmpContent, SMSTmpTitle and dialog are shared across these
 * callbacks.
 */
package com.ixretec.company.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixretec.company.BaseMenuActivity;
import com.ixretec.company.R;
import com.ixretec.company.bean.CompanyCenter;
import com.ixretec.company.bean.Studen;
import com.ixretec.company.dialog.SelectJopActivity;
import com.ixretec.company.fragment.TPMyPoolFragment;
import com.ixretec.company.tool.CompanyDate;
import com.ixretec.company.tool.UtilsTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalentPoolActivity extends BaseMenuActivity implements
		TPMyPoolFragment.ActivityLinner {
	private RadioButton mypool;
	private RadioButton shijianshoppool;
	private ViewPager viewPager;
	private TPMyPoolFragment tpMyPoolFragment;
	private FrameLayout frame;
	private ArrayList<Fragment> lists = new ArrayList<Fragment>();
	private int pool = -1;
	private CompanyDate date;
	/**
	 * Holds the last result from SelectCityActivity (request 112), which is passed on to the
	 * fragment.
	 */
	public Intent cityintent;
	/**
	 * Holds the last result from SelectJopActivity (request 110); its "content" extra fills the
	 * template and its "jopid" extra identifies the job.
	 */
	public Intent jopintent;
	/**
	 * Filled asynchronously by requestMessage and stays null until a reply with Result 1 arrives,
	 * in which case confirming only shows a failure toast.
	 */
	private String SMSTmpContent;
	private String SMSTmpTitle;
	public int invitedCount = 0;// 邀约人数
	public int success = 0;// 成功人数
	public int fail = 0;// 失败人数
	/**
	 * Progress dialog shown while invit's request runs; it is closed on response, on error and in
	 * onPause.
	 */
	private ProgressDialog dialog;
	private JSONArray array;

	@Override
	protected void loadViewLayout() {
		pool = this.getIntent().getIntExtra("pool", -1);
		setBaseMenuContentView(R.layout.activity_tpool);

		frame = (FrameLayout) findBaseMenuViewById(R.id.fl_content);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		tpMyPoolFragment = new TPMyPoolFragment();
		// The listener is set before the fragment is added, so the fragment's requestcity callback
		// reaches this activity.
		tpMyPoolFragment.setActivityLinner(this);

		transaction.add(R.id.fl_content, tpMyPoolFragment);

		transaction.commit();

		// The application object is cast to CompanyDate; it supplies the company name for the
		// template and the user id for msg_publisher.
		date = (CompanyDate) getApplicationContext();
		setAddedVisible(false, true);
		setHeadTitleText("人才库");
		dialog = UtilsTool.newdowndialog(this);
		try {
			// Fetching at startup means the template is normally ready before the user confirms an
			// invitation.
			requestMessage();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	// 获取邀约短信模板
	private void requestMessage() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Command", 167);
		jsonObject.put("call_index", "talentInvit");
		reQueue(jsonObject, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// Only Result 1 stores the template; any other result leaves both fields
					// unchanged.
					if (response.getInt("Result") == 1) {
						SMSTmpContent = response.getString("SMSTmpContent");
						SMSTmpTitle = response.getString("SMSTmpTitle");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				UtilsTool.setToast(getApplicationContext(), "网络错误");

			}
		});

	}

	@Override
	protected void onOtherClick(View v) {

		switch (v.getId()) {
		case R.id.id_main_yaoyue:
			// list now refers to the fragment's msg_receiver object itself, so later list.size()
			// reads follow the fragment's selection.
			list = tpMyPoolFragment.msg_receiver;
			if (list.size() > 0) {
				startActivityForResult(
						new Intent(this, SelectJopActivity.class), 110);
			} else {
				UtilsTool.setToast(this.getApplicationContext(), "先选择人才，才可以邀约哦");
			}
		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onPause();
	}

	// 用职位名称和商家名称填充短信模板
	private String getMessage() {
		// String.replace substitutes every literal placeholder, e.g. "Join as {#职位名称} at {#商家名称}"
		// with job "Cashier" and company "Acme" gives "Join as Cashier at Acme"; callers must
		// ensure SMSTmpContent is not null.
		return SMSTmpContent.replace("{#职位名称}",
				jopintent.getStringExtra("content")).replace("{#商家名称}",
				date.getCompanyCenter().getComName());
	}

	@Override
	protected void onResume() {
		setSecondpage();
		setLeftImage();

		super.onResume();
	}

	private List<Studen> list = new ArrayList<>();

	@Override
	protected void setOnActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Result code 200 marks a completed pick in both SelectCityActivity and SelectJopActivity.
		if (requestCode == 112 && resultCode == 200) {
			cityintent = data;
			tpMyPoolFragment.setcity(cityintent);
			System.out.println(data.getStringExtra("cityName") + "setOnActivityResult");
		}
		if (requestCode == 110 && resultCode == 200) {
			jopintent = data;

			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle("管家提醒：")
					.setMessage("共选择" + list.size() + "人\n是否确定发出邀请？");
			builder = setPositiveButton(builder);
			builder = setNegativerButton(builder);
			builder.create().show();
		}
	}

	private AlertDialog.Builder setPositiveButton(AlertDialog.Builder builder) {
		return builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Without the template there is no message to send.
						if (SMSTmpContent == null) {
							UtilsTool.setToast(getApplicationContext(), "发送失败");
							return;
						}
						JSONObject jsonObject = new JSONObject();
						// Recorded before sending, so the success toast reports the number of
						// receivers in this request.
						invitedCount = list.size();
						try {
							jsonObject.put("Command", 172);
							jsonObject.put("msg_type", "人才邀约");
							jsonObject.put("msg_is_send", 1);
							jsonObject.put("msg_publisher", date
									.getLandStatue().getUserId());
							// For example, jopid 15 gives "action,3;id,15", and a missing extra
							// gives "action,3;id,0".
							jsonObject.put("app_extra",
									getApp_extra(jopintent.getIntExtra("jopid",
											0)));
							// This local array is used for the request; the field of the same name
							// is not touched.
							JSONArray array = new JSONArray();
							for (int i = 0; i < list.size(); i++) {
								JSONObject message = new JSONObject();
								message.put("msg_title", SMSTmpTitle);
								// getMessage is recomputed for each receiver but yields the same
								// text every time, because only the phone and id differ.
								message.put("msg_content", getMessage());
								message.put("msg_receiver",
										list.get(i).stuid);
								message.put("msg_phone", list.get(i).phone);
								array.put(message);
							}
							jsonObject.put("msgList", array);
							System.out.println(jsonObject.toString());
							invit(jsonObject);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					private String getApp_extra(int jobId) {
						return "action,3;id," + jobId;
					}
				});
	}

	private void invit(JSONObject jsonObject) throws JSONException {
		// A jopid of 0 means no job was chosen, so the job picker is reopened and its result leads
		// back to the confirmation dialog.
		if (jopintent.getIntExtra("jopid", 0) != 0) {
			if (!dialog.isShowing()) {
				dialog.show();
			}

			reQueue(jsonObject, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					System.out.println(response.toString());
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					try {
						// Any positive Result counts as success. invitedCount was set when the request body
						// was built.
						if (response.getInt("Result") > 0) {
							UtilsTool.setToast(getApplicationContext(), "邀请"
									+ list.size() + "人，发送成功" + invitedCount + "人");
						} else {
							UtilsTool.setToast(getApplicationContext(), "发送失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// A network error only closes the progress dialog; no toast is shown.
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
		} else {
			startActivityForResult(new Intent(this, SelectJopActivity.class),
					110);
		}
	}

	private AlertDialog.Builder setNegativerButton(AlertDialog.Builder builder) {
		// The button has no action of its own beyond the dialog's standard dismissal.
		return builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}

	@Override
	public void onCenterLoaded(CompanyCenter center) {

	}

	@Override
	public void requestcity() {
		// The chosen city returns under request 112 in setOnActivityResult.
		startActivityForResult(new Intent(getApplicationContext(),
				SelectCityActivity.class), 112);
	}
}
