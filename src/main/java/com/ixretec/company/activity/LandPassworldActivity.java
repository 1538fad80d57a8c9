/*
 * Changes a password: tijiao first checks that the new password and its repeat match, then
 * buildRequest validates the fields and builds a command 102 body for reQueue. The type extra
 * changes only the title; the body is the same for both types. On success the shared login and
 * center data are emptied, the saved password is blanked and the user is sent to LandActivity to
 * sign in again.
 */
package com.ixretec.company.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixretec.company.BaseMainActivity;
import com.ixretec.company.R;
import com.ixretec.company.tool.StaticIsTool;
import com.ixretec.company.tool.UtilsTool;

import org.json.JSONException;
import org.json.JSONObject;

public class LandPassworldActivity extends BaseMainActivity {
	private EditText oldpwd;
	private EditText newpwd;
	private EditText renewpwd;
	/**
	 * 1 selects the login-password title; any other value selects the pay-password title.
	 */
	private int type=1;// 1修改登录密码，其他修改支付密码

	@Override
	public void setOnCreate() {
		setBaseMainContentView(R.layout.activity_landpassworld);
		// Defaults to 1 when the caller sends no "type" extra.
		type=getIntent().getIntExtra("type", 1);
		if(type==1){
			setTitle("修改登陆密码");
		}else{
			setTitle("修改支付密码");
		}
		oldpwd=(EditText) findBaseMainViewById(R.id.edt_al_oldpassworld);
		newpwd=(EditText) findBaseMainViewById(R.id.edt_al_newpassworld);
		renewpwd=(EditText) findBaseMainViewById(R.id.edt_al_renewpassworld);
	}
	/**
	 * Checks old password, then new password, then its length, in that order; the first failure
	 * shows a toast and makes the method return null instead of a body.
	 */
	public JSONObject buildRequest() throws JSONException{
		JSONObject request=new JSONObject();
		if(StaticIsTool.isEditTextNotEmpty(oldpwd)) {
			request.put("oldPass",oldpwd.getText().toString());
			if(StaticIsTool.isEditTextNotEmpty(newpwd)) {
				// Greater than 5 means at least six characters, the same rule LandActivity applies
				// at login.
				if(newpwd.getText().toString().length()>5){
					request.put("newPass",newpwd.getText().toString());
					// Reads the user id from the stored login data, so this screen expects a
					// logged-in user.
					request.put("UserId", date.getLandStatue().getUserId());
					request.put("Command", 102);
				}else{
					setToat("请输入不少于六位的新密码");
					request=null;
				}
			} else {
				setToat("请输入新密码");
				request=null;
			}
		} else {
			setToat("请输入原密码");
			request=null;
		}
		return request;
	}
	private void setToat(String msg) {
		UtilsTool.setToast(getApplicationContext(), msg);
	}
	public void tijiao(View v){
		// The repeat check runs before any field check, so a mismatch is reported first; two empty
		// fields match here and are then caught by buildRequest.
		if(newpwd.getText().toString().equals(renewpwd.getText().toString())) {
			try {
				dialog.show();
				reQueue(buildRequest(),new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						try {
							switch (response.getInt("Result")) {
							case 1:// 修改成功
								// Clearing both stored values makes the app treat the user as
								// logged out.
								date.setCompanyCenter("");
								date.setLandStatue("");
								// 密码记录设置空
								SharedPreferences sp = getSharedPreferences(
										"buytime", MODE_PRIVATE);
								SharedPreferences.Editor edit = sp.edit();
								// Only the password is blanked; the phone stays, so LandActivity
								// prefills just the phone field.
								edit.putString("pwd", "");
								edit.commit();
								Intent intent = new Intent(
										getApplicationContext(),
										LandActivity.class);
								startActivity(intent);
								finish();
								break;
							// Codes -1 and -2 get local messages; any other non-success code shows
							// the server's ErrorMsg.
							case -1:
								setToat("用户Id有误");
								break;
							case -2:
								setToat("原密码输入错误");
								break;
							default:
								setToat(response.getString("ErrorMsg"));
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			setToat("重复密码不一致");
		}
	}

}
