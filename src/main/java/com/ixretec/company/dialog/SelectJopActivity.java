/*
 * Plain Activity with its own Volley queue and progress dialog; the shared CompanyDate is taken
 * from the application context. On create, if a user is logged in, it pages through the running
 * jobs, appending each page to list and refreshing the view. Tapping a job title calls select,
 * which either returns the job or starts a chain of three requests. Each step starts from the
 * previous one's success callback: the student's phone, then the message template, then sending
 * the invitation. Every request goes through request, and network errors in the chain go to the
 * shared errorListener.
 */
package com.ixretec.company.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixretec.company.R;
import com.ixretec.company.tool.CompanyDate;
import com.ixretec.company.tool.ExitApplication;
import com.ixretec.company.tool.UtilsTool;
import com.ixretec.company.viewtool.CommonAdapter;
import com.ixretec.company.viewtool.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: 选择邀约职位
 * @Package com.ixretec.company.dialog
 * @Description: 列出进行中的职位（Command 113，jobState 1）。
 *               没有 "stuid"：点中的职位以 setResult(200) 返回 "jopid" 和 "content"（职位名称）；
 *               有 "stuid"（StudentActivity 的邀请）：点中职位后自己向这个学生发出邀约（135 取手机号，
 *               167 取模板，172 发送），提示结果后关闭。
 */
public class SelectJopActivity extends Activity {

	private ListView listView;
	private TextView textView;
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private CommonAdapter<JSONObject> adapter;
	private RequestQueue requestQueue;
	private ProgressDialog dialog;
	private CompanyDate date;
	/**
	 * Stays -1 when the launching intent has no stuid; select uses it to choose between returning
	 * the job and inviting the student.
	 */
	private int stuid = -1;
	/**
	 * Next page to ask for; it advances only after a full page arrives.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_selectjop);
		ExitApplication.getInstance().addActivity(this);

		listView = (ListView) findViewById(R.id.dselectjop_listview);
		textView = (TextView) findViewById(R.id.tv_nomol);
		date = (CompanyDate) getApplicationContext();
		requestQueue = Volley.newRequestQueue(this);
		dialog = UtilsTool.newdowndialog(this);
		stuid = getIntent().getIntExtra("stuid", -1);

		// Without a logged-in user nothing is requested and the list stays empty.
		if (date.getLandStatue() != null) {
			try {
				requestDateList();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		ExitApplication.getInstance().removeActvity(this);
		UtilsTool.stopQueue(requestQueue);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// A showing dialog is closed when the screen leaves the foreground.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onPause();
	}

	/*
	 * 请求进行中的职位，和 PMNowFragment 一样每页10条；满一页就接着取下一页，直到取完。
	 */
	private void requestDateList() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("Command", 113);
		object.put("UserId", date.getLandStatue().getUserId());
		object.put("jobState", 1);
		object.put("PageSize", 10);
		object.put("PageIndex", page);
		request(object, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONArray jsonArray = response.getJSONArray("ListComJob");
					for (int i = 0; i < jsonArray.length(); i++) {
						list.add(jsonArray.getJSONObject(i));
					}
					// Runs after each page, so the list grows on screen as pages arrive.
					initView();
					// A page of exactly 10 means more may follow: 23 jobs arrive as 10, 10 and 3,
					// and the short page stops the loop. With exactly 20 jobs a third, empty page
					// is asked for and ends it.
					if (jsonArray.length() == 10) {
						page = page + 1;
						requestDateList();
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

	private void initView() {
		if (list.size() > 0) {
			textView.setVisibility(View.GONE);
			// The adapter is built once over list; later pages only notify it, since it holds the
			// same list object.
			if (adapter == null) {
				adapter = new CommonAdapter<JSONObject>(this, list, R.layout.item_selectjop) {

					@Override
					public void convert(ViewHolder helper, final JSONObject item) {
						try {
							helper.setText(R.id.item_sj_title, item.getString("jobTitle"));
							TextView title = helper.getView(R.id.item_sj_title);
							// Only the title text handles taps, and the listener keeps the item
							// this title was last bound to.
							title.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										select(item.getInt("jobId"), item.getString("jobTitle"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} else {
			textView.setVisibility(View.VISIBLE);
		}
	}

	private void select(int jopid, String content) throws JSONException {
		if (stuid == -1) {
			// TalentPoolActivity (request 110) fills the invitation with these.
			Intent data = new Intent();
			data.putExtra("jopid", jopid);
			data.putExtra("content", content);
			setResult(200, data);
			finish();
		} else {
			// The check keeps show from being called twice if the dialog is already up; the chain
			// is started on every tap either way.
			if (!dialog.isShowing()) {
				dialog.show();
			}
			requestPhone(jopid, content);
		}
	}

	// 学生的手机号（Command 135，和 StudentActivity 一样）
	private void requestPhone(final int jopid, final String content) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Command", 135);
		jsonObject.put("UserId", stuid);
		request(jsonObject, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getInt("Result") > 0) {
						// The phone is read from the StuResume object of the answer.
						String phone = response.getJSONObject("StuResume").getString("phone");
						requestMessage(jopid, content, phone);
					} else {
						dialog.dismiss();
						UtilsTool.setToast(getApplicationContext(), response.getString("ErrorMsg"));
					}
				} catch (JSONException e) {
					dialog.dismiss();
					e.printStackTrace();
				}
			}
		}, errorListener);
	}

	// 获取邀约短信模板（和 TalentPoolActivity 一样）
	private void requestMessage(final int jopid, final String content, final String phone)
			throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Command", 167);
		jsonObject.put("call_index", "talentInvit");
		request(jsonObject, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// Only a Result of exactly 1 counts here, while the phone and send steps
					// accept any Result above 0.
					if (response.getInt("Result") == 1) {
						invit(jopid, content, phone, response.getString("SMSTmpTitle"),
								response.getString("SMSTmpContent"));
					} else {
						dialog.dismiss();
						UtilsTool.setToast(getApplicationContext(), "发送失败");
					}
				} catch (JSONException e) {
					dialog.dismiss();
					e.printStackTrace();
				}
			}
		}, errorListener);
	}

	// 发出邀约（Command 172，和 TalentPoolActivity 一样，只有这一个学生）
	private void invit(int jopid, String content, String phone, String SMSTmpTitle,
			String SMSTmpContent) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Command", 172);
		jsonObject.put("msg_type", "人才邀约");
		jsonObject.put("msg_is_send", 1);
		jsonObject.put("msg_publisher", date.getLandStatue().getUserId());
		// Tells the receiving side which job the message is about, in the form "action,3;id,"
		// followed by the job id.
		jsonObject.put("app_extra", "action,3;id," + jopid);
		JSONArray array = new JSONArray();
		JSONObject message = new JSONObject();
		message.put("msg_title", SMSTmpTitle);
		// The job title replaces {#职位名称} and the company name replaces {#商家名称}; getComName gives
		// "" when no name is stored.
		message.put("msg_content", SMSTmpContent.replace("{#职位名称}", content)
				.replace("{#商家名称}", date.getCompanyCenter().getComName()));
		message.put("msg_receiver", stuid);
		message.put("msg_phone", phone);
		array.put(message);
		jsonObject.put("msgList", array);
		request(jsonObject, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				dialog.dismiss();
				try {
					if (response.getInt("Result") > 0) {
						UtilsTool.setToast(getApplicationContext(), "邀请1人，发送成功1人");
					} else {
						UtilsTool.setToast(getApplicationContext(), "发送失败");
					}
					// The screen closes after either answer, with no result set.
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, errorListener);
	}

	/**
	 * Shared by the three invitation steps and the job list loading; the isShowing check covers
	 * the list loading, where no dialog was shown.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			UtilsTool.setToast(getApplicationContext(), "网络错误");
		}
	};

	private void request(JSONObject jsonObject, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		// The URL depends on the body, so a new one is built for each request by appending a
		// digest of the JSON text to the base URL.
		JsonObjectRequest request = new JsonObjectRequest(UtilsTool.mxgjUrl
				+ UtilsTool.getDigest(jsonObject.toString(), true), jsonObject, listener, errorListener);
		requestQueue.add(request);
	}
}
