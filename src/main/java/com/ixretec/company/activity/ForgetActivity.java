/*
 * Resets a password in two server calls. Tapping the send view checks the phone number, starts the
 * countdown on that view and posts a request for a verification code. register then posts the
 * phone, code and new password, and closes the screen on success. Both requests go through one
 * Volley queue to a URL built from UtilsTool.mxgjUrl plus a digest of the JSON body. register
 * submits the phone number captured when the code was sent.
 */
package com.ixretec.company.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixretec.company.R;
import com.ixretec.company.tool.ExitApplication;
import com.ixretec.company.tool.StaticIsTool;
import com.ixretec.company.tool.UtilsTool;
import com.ixretec.company.viewtool.MyCountTimer;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends Activity {
	private EditText phone;
	private TextView yanzheng;
	private EditText yanzhengma,passworld;
	private RequestQueue requestQueue;
	private JSONObject jsonObject;
	private ProgressDialog dialog;
	private MyCountTimer countTimer;
	/**
	 * Set only when a code is requested; register refuses to run while it is null.
	 */
	private String phonetext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		ExitApplication.getInstance().addActivity(this);
		requestQueue =Volley.newRequestQueue(this);
		dialog = UtilsTool.newdowndialog(this);
		phone = (EditText)findViewById(R.id.id_ar_phone);
		yanzhengma = (EditText)findViewById(R.id.id_ar_identifying);
		passworld = (EditText)findViewById(R.id.id_ar_passworld);
		yanzheng=(TextView)findViewById(R.id.id_ar_send);
		countTimer = new MyCountTimer(yanzheng);
		yanzheng.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (StaticIsTool.isMobileNumber(phone.getText().toString())) {
					// Captured here so register uses the number the code was sent to, even if the
					// field is edited afterwards.
					phonetext=phone.getText().toString();
					// The countdown starts before the request is sent. Both failure paths below
					// call onFinish and then cancel on it.
					countTimer.start();
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("Command",105);
						jsonObject.put("phone",phonetext);
						jsonObject.put("verifyCodeType",2);
						jsonObject.put("userType",1);
						System.out.println(jsonObject.toString());
						// The response handler shows the server's ErrorMsg in every case and
						// treats a Result of zero or less as failure.
						JsonObjectRequest request = new JsonObjectRequest(UtilsTool.mxgjUrl+UtilsTool.getDigest(jsonObject.toString(), true),jsonObject, new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										try {
											Toast.makeText(getApplicationContext(), response.getString("ErrorMsg"), Toast.LENGTH_SHORT).show();
											if (response.getInt("Result")<=0) {
												countTimer.onFinish();
												countTimer.cancel();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
						}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
							countTimer.onFinish();
							countTimer.cancel();
						}
					});
						requestQueue.add(request);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					Toast.makeText(getApplicationContext(), "输入正确的手机号",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Requires a code to have been requested and both the code and password fields to be
	 * non-empty. Otherwise a toast is shown and nothing is sent.
	 */
	public void register(View v) {
		if (phonetext!=null&&StaticIsTool.isEditTextNotEmpty(yanzhengma)) {
			if (StaticIsTool.isEditTextNotEmpty(passworld)) {
				jsonObject = new JSONObject();
				try {
					jsonObject.put("Command",104);//重置密码
					jsonObject.put("phone",phonetext);
					jsonObject.put("newPass",passworld.getText().toString());
					jsonObject.put("verifyCode",yanzhengma.getText().toString());
					jsonObject.put("userType",1);
					URL url;
					// The address is built through java.net.URL and turned back into a string. A
					// malformed address therefore ends in the MalformedURLException handler before
					// the dialog is shown.
					url = new URL(UtilsTool.mxgjUrl+UtilsTool.getDigest(jsonObject.toString(), true));
					dialog.show();
					JsonObjectRequest request = new JsonObjectRequest(url.toString(),jsonObject, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// The progress dialog is dismissed in both callbacks, so every request
							// that reaches the queue closes it.
							dialog.dismiss();
							System.out.println(response.toString());
								try {
									Toast.makeText(getApplicationContext(), response.getString("ErrorMsg"), Toast.LENGTH_SHORT).show();
									// A positive Result closes this screen; any other value stops
									// the countdown.
									if (response.getInt("Result")>0) {
										finish();
									}else {
										countTimer.onFinish();
										countTimer.cancel();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							
						}
					}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), "系统异常", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						countTimer.onFinish();
						countTimer.cancel();
					}
				});
					requestQueue.add(request);
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				
			} else {
				Toast.makeText(getApplicationContext(), "请输入至少六位密码", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "请输入正确验证码", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Removes this activity from ExitApplication and hands the queue to UtilsTool.stopQueue
		// before the activity is torn down.
		ExitApplication.getInstance().removeActvity(this);
		UtilsTool.stopQueue(requestQueue);
		super.onDestroy();
	}
}
