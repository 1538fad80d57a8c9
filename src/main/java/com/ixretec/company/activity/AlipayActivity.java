/*
 * Lets the logged-in user view, edit and submit a payment account made of a holder name and an
 * account number. On create, downDate sends command 159 for account type 1. If the returned list
 * has an entry, the first one is shown read-only and a right-side button unlocks editing. If the
 * list is empty, the submit button is shown straight away. The sure handler calls upDate, which
 * checks both fields and sends command 158. zfbJson carries the loaded entry from the load
 * callback to upDate.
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

public class AlipayActivity extends BaseMainActivity {
	private  EditText nameEdit;
	private  EditText accountEdit;
	private Button button;
	/**
	 * Stays null until the load response has an entry; while null, upDate sends no accountId.
	 */
	private  JSONObject zfbJson;
	@Override
	public void setOnCreate() {
		setTitle("绑定支付宝");
		setBaseMainContentView(R.layout.activity_alipay);
		nameEdit=(EditText) findBaseMainViewById(R.id.textView_name);
		accountEdit=(EditText) findBaseMainViewById(R.id.textView_account);
		button=(Button) findBaseMainViewById(R.id.button1);
		try {
			// The response decides whether the submit button is shown: hidden when an entry
			// exists, shown when the list is empty.
			downDate();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * getString throws if either key is missing, so the fields may be half filled before the
	 * caller catches it.
	 */
	public void setViewText(JSONObject json) throws JSONException{
		nameEdit.setText(json.getString("accountName"));
		accountEdit.setText(json.getString("account"));
		button.setVisibility(View.GONE);
		nameEdit.setEnabled(false);
		accountEdit.setEnabled(false);
		setTitle("查看支付宝");
		// Submitting is possible only after this button is pressed; it then hides itself, so edit
		// mode cannot be left again.
		setRightButton("修改", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				button.setVisibility(View.VISIBLE);
				nameEdit.setEnabled(true);
				accountEdit.setEnabled(true);
				setTitle("修改支付宝");
				setRightVisibility(View.GONE);
			}
		});
	}
	public void downDate() throws JSONException{
		JSONObject json = new JSONObject();
		json.put("Command", 159);
		json.put("UserId", date.getLandStatue().getUserId());
		json.put("accountType", 1);
		Response.Listener<JSONObject> reListener = 	new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				System.out.println(response.toString());
				try {
					// A missing ListAccountEntit key throws and is only logged, leaving the screen
					// unchanged.
					JSONArray accounts=response.getJSONArray("ListAccountEntit");
					if (accounts.length()>0) {
						// Only the first entry is used; any further entries are ignored.
						zfbJson=accounts.getJSONObject(0);
						setViewText(zfbJson);
					}else {
						button.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				UtilsTool.setToast(getApplicationContext(), "获取账户信息失败！");
			}
		};
		reQueue(json, reListener, errorListener);
		
	}
	public void upDate(){
		// The account is checked before the name, so when both are empty only the account prompt
		// appears.
		if (StaticIsTool.isEditTextNotEmpty(accountEdit)) {
			if (StaticIsTool.isEditTextNotEmpty(nameEdit)) {
				JSONObject json = new JSONObject();
				try {
					// With a loaded entry whose accountId is 7, the request carries accountId 7;
					// with no entry, or an id of 0 or less, it carries none. If the entry lacks
					// accountId, getInt throws and no request is sent.
					if (zfbJson!=null&&zfbJson.getInt("accountId")>0) {
						json.put("accountId", zfbJson.getInt("accountId"));
					}

					json.put("Command", 158);
					json.put("UserId", date.getLandStatue().getUserId());
					json.put("account", accountEdit.getText().toString());
					json.put("accountName", nameEdit.getText().toString());
					json.put("accountType", 1);
					System.out.println(json.toString());
					Response.Listener<JSONObject> reListener = 	new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								// Only a positive Result closes the screen with result code 200;
								// any other value leaves it open with the server's message.
								if (response.getInt("Result") > 0) {
									setResult(200);
									finish();
								} else {
									UtilsTool.setToast(getApplicationContext(), response.getString("ErrorMsg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					};
					Response.ErrorListener errorListener = new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							System.out.println("wangluecuowu");
							UtilsTool.setToast(getApplicationContext(), "网络错误");
						}
					};
					reQueue(json, reListener, errorListener);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				UtilsTool.setToast(this, "输入真实姓名");
			}
		}else {
			UtilsTool.setToast(this, "输入账户号");
		}
		
	}
	/**
	 * Submit handler; it only forwards to upDate.
	 */
	public void sure(View view){
		upDate();
	}
}
