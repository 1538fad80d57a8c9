/*
 * Builds a flat list of payment rows from the launching intent, adds their money into a running
 * total shown as the page total, and lists the rows through a CommonAdapter. setOnCreate must
 * finish filling list and allmoney before the total text is set, because addRow is the only place
 * that grows both. pay then copies each row's s_userId, jobDate and money into the ListSalary
 * array of one request. On a positive Result it stores the returned balance in the shared company
 * data before closing. The phone in each row is only displayed and is never sent.
 */
package com.ixretec.company.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixretec.company.BaseMainActivity;
import com.ixretec.company.R;
import com.ixretec.company.tool.UtilsTool;
import com.ixretec.company.viewtool.CommonAdapter;
import com.ixretec.company.viewtool.ViewHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认支付工资。code 1（PayCardNeedFragment）：要付的学生和日期在 CompanyDate.paycard 里；
 * code 2（PayCardEdFragment）：给一个已付过的学生追加 salaryMoney。
 * 确认支付发送 Command 122，成功返回 102（调用者只在 102 时刷新，不能返回 200）。
 */
public class PaySalaryActivity extends BaseMainActivity {

	/**
	 * Two fixed decimals for both the total and each row, so 12.5 shows as "12.50".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	private TextView titleText;// 职位名称
	private TextView allmoneyText;// 合计
	private ListView listView;
	/**
	 * One row per payment: s_userId, phone, jobDate ("" for an extra payment) and money.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();
	/**
	 * Stays -1 when the intent carries no jobId, and is sent as it is in the pay request.
	 */
	private int jobId = -1;
	/**
	 * Sum of every row's money, grown only by addRow; e.g. rows of 80.0 and 45.5 give
	 * "合计：125.50元".
	 */
	private double allmoney = 0;

	@Override
	public void setOnCreate() {
		setTitle("确认支付");
		setBaseMainContentView(R.layout.activity_paysalary);
		titleText = (TextView) findBaseMainViewById(R.id.tv_aps_title);
		allmoneyText = (TextView) findBaseMainViewById(R.id.tv_aps_allmoney);
		listView = (ListView) findBaseMainViewById(R.id.lv_aps_list);

		Intent intent = getIntent();
		jobId = intent.getIntExtra("jobId", -1);
		titleText.setText(intent.getStringExtra("joptitle"));
		try {
			if (intent.getIntExtra("code", 0) == 1) {
				// A whole selected student comes with all his days, some of which may be 0; those
				// days are not paid.
				if (date.paycard != null) {
					for (int i = 0; i < date.paycard.size(); i++) {
						for (int j = 0; j < date.paycard.get(i).size(); j++) {
							JSONObject item = date.paycard.get(i).get(j);
							// The try wraps both loops, so a missing key throws out of the whole
							// loop; the rows added before it are kept and counted in the total.
							if (item.getDouble("thismoney") != 0) {
								addRow(item.getInt("s_userId"), item.getString("phone"),
										item.getString("jobDate"), item.getDouble("thismoney"));
							}
						}
					}
				}
			} else {
				// A single extra payment: the empty jobDate marks the row, convert shows it as
				// 追加工资, and the server receives "". Missing extras fall back to -1 for the student
				// and 0 for the money, and a 0 row is still added here.
				addRow(intent.getIntExtra("s_userId", -1), intent.getStringExtra("phone"), "",
						intent.getDoubleExtra("salaryMoney", 0));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set only after every row is added, so the total matches the list.
		allmoneyText.setText("合计：" + df.format(allmoney) + "元");

		listView.setAdapter(new CommonAdapter<JSONObject>(this, list, R.layout.item_paysalary) {

			@Override
			public void convert(ViewHolder helper, JSONObject item) {
				try {
					helper.setText(R.id.tv_ips_phone, item.getString("phone"));
					String jobDate = item.getString("jobDate");
					helper.setText(R.id.tv_ips_date, jobDate.equals("") ? "追加工资" : jobDate);
					helper.setText(R.id.tv_ips_money, df.format(item.getDouble("money")) + "元");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Keeps list and allmoney in step; each row added here is both shown on screen and sent by
	 * pay.
	 */
	private void addRow(int s_userId, String phone, String jobDate, double money) throws JSONException {
		JSONObject row = new JSONObject();
		row.put("s_userId", s_userId);
		row.put("phone", phone);
		row.put("jobDate", jobDate);
		row.put("money", money);
		list.add(row);
		allmoney += money;
	}

	/**
	 * 确认支付
	 */
	public void pay(View v) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Command", 122);
			jsonObject.put("jobId", jobId);
			jsonObject.put("UserId", date.getLandStatue().getUserId());
			JSONArray array = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				JSONObject salary = new JSONObject();
				salary.put("s_userId", list.get(i).getInt("s_userId"));
				salary.put("jobDate", list.get(i).getString("jobDate"));
				salary.put("money", list.get(i).getDouble("money"));
				array.put(salary);
			}
			jsonObject.put("ListSalary", array);
			// The dialog is dismissed in both callbacks, on an answer and on a network error.
			dialog.show();
			reQueue(jsonObject, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					dialog.dismiss();
					try {
						// Any Result above 0 counts as paid. Otherwise the server's ErrorMsg is
						// shown and the screen stays open, so the same rows can be sent again.
						if (response.getInt("Result") > 0) {
							date.getCompanyCenter().setBalance(response.getDouble("balance"));
							UtilsTool.setToast(getApplicationContext(), "支付成功");
							setResult(102);
							finish();
						} else {
							UtilsTool.setToast(getApplicationContext(), response.getString("ErrorMsg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dialog.dismiss();
					UtilsTool.setToast(getApplicationContext(), "网络错误");
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
