/*
 * Shows, binds or edits the single type 2 account. On creation downDate queries it. If one exists,
 * setViewText fills the fields read-only and adds a right button that unlocks them; otherwise the
 * submit button is shown for a new entry. sure calls upDate, which validates the fields and sends
 * the save request. On success it sets result 200 and finishes, which WithdrawActivity's
 * onActivityResult reads.
 */
package com.ixretec.company.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixretec.company.BaseMainActivity;
import com.ixretec.company.R;
import com.ixretec.company.tool.StaticIsTool;
import com.ixretec.company.tool.UtilsTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YinlianActivity extends BaseMainActivity {
	private EditText bankEdit, nameEdit, accountEdit;
	private Button button;
	/**
	 * The account returned by the query; it stays null when none exists, and upDate then sends no
	 * accountId.
	 */
	private JSONObject yhkJson;

	@Override
	public void setOnCreate() {
		setTitle("绑定银行卡");
		setBaseMainContentView(R.layout.activity_yinlian);
		bankEdit = (EditText) findBaseMainViewById(R.id.textView_stype);
		nameEdit = (EditText) findBaseMainViewById(R.id.textView_name);
		accountEdit = (EditText) findBaseMainViewById(R.id.textView_account);
		button = (Button) findBaseMainViewById(R.id.button1);

		try {
			downDate();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 填充信息
	public void setViewText(JSONObject jsonObject) throws JSONException {
		// A missing key throws JSONException here, before the fields are locked or the right
		// button is added.
		bankEdit.setText(jsonObject.getString("openBank"));
		nameEdit.setText(jsonObject.getString("accountName"));
		accountEdit.setText(jsonObject.getString("account"));

		setTitle("查看银行卡");
		button.setVisibility(View.GONE);
		bankEdit.setEnabled(false);
		nameEdit.setEnabled(false);
		accountEdit.setEnabled(false);
		setRightButton("修改", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setTitle("修改银行卡");
				button.setVisibility(View.VISIBLE);
				bankEdit.setEnabled(true);
				nameEdit.setEnabled(true);
				accountEdit.setEnabled(true);
				setRightVisibility(View.GONE);
			}
		});
	}

	// 下载信息
	public void downDate() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Command", 159);
		jsonObject.put("UserId", date.getLandStatue().getUserId());
		jsonObject.put("accountType", 2);// 银行卡查询
		reQueue(jsonObject, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				System.out.println(response.toString());
				try {
					JSONArray jsonArray = response.getJSONArray("ListAccountEntit");
					// Only the first entry is shown. When the list is empty the submit button is
					// made visible for a fresh entry.
					if (jsonArray.length() > 0) {
						yhkJson = jsonArray.getJSONObject(0);
						setViewText(yhkJson);
						// The button stays hidden until the right button re-enables editing; it
						// then shows this edit label.
						button.setText("确认修改");
					}else {
						button.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				UtilsTool.setToast(getApplicationContext(), "获取账户信息失败！");
			}
		});
	}

	// 提交信息
	public void upDate() {
		// The checks run in the order bank, account number, name; only the first failing one shows
		// its toast. The account must be non-empty and also pass checkBankCard.
		if (StaticIsTool.isEditTextNotEmpty(bankEdit)) {
			if (StaticIsTool.isEditTextNotEmpty(accountEdit)&&StaticIsTool.checkBankCard(accountEdit.getText().toString())) {
				if (StaticIsTool.isEditTextNotEmpty(nameEdit)) {
					JSONObject jsonObject = new JSONObject();
					try {
						if (yhkJson != null) {
							// The existing accountId is sent only when it is positive; otherwise
							// the request carries none, as for a new account.
							if (yhkJson.getInt("accountId")>0) {
								jsonObject.put("accountId", yhkJson.getInt("accountId"));
							}
						}
						jsonObject.put("UserId", date.getLandStatue().getUserId());
						jsonObject.put("openBank", bankEdit.getText().toString());
						jsonObject.put("account", accountEdit.getText().toString());
						jsonObject.put("accountName", nameEdit.getText().toString());
						jsonObject.put("accountType", 2);
						jsonObject.put("Command", 158);
						reQueue(jsonObject, new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								System.out.println(response.toString());
								try {
									if (response.getInt("Result")>0) {
										// 200 is the result code WithdrawActivity tests for to
										// preselect the bank-card type.
										setResult(200);
										finish();
									} else {
										// A failed save shows the server's ErrorMsg and keeps the
										// screen open for correction.
										UtilsTool.setToast(getApplicationContext(), response.getString("ErrorMsg"));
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
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					UtilsTool.setToast(this, "输入真实姓名");
				}
			} else {
				UtilsTool.setToast(this, "输入规范的账户号");
			}
		} else {
			UtilsTool.setToast(this, "输入开户行");
		}
	}

	/**
	 * Click handler taking the clicked View; it only delegates to upDate.
	 */
	public void sure(View v) {
		upDate();
	}

}
