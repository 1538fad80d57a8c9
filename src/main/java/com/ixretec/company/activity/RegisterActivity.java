/*
 * Plain Activity with its own Volley queue and progress dialog. It registers with ExitApplication
 * while alive, and in onDestroy it unregisters and stops its queue. Tapping the send text checks
 * the phone, stores it in phonetext, starts the countdown on that text and requests a code.
 * register refuses to run until phonetext is set, so a code must be requested first, and it sends
 * phonetext rather than whatever the phone box holds now. Both requests go to the base URL with a
 * digest of the JSON body appended.
 */
package com.ixretec.company.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：手机号、短信验证码（Command 105，verifyCodeType 1）、至少六位的密码，提交 Command 103。
 * 成功后回到登陆界面。
 */
public class RegisterActivity extends Activity {
	private EditText phone;
	private TextView yanzheng;
	private EditText yanzhengma,passworld;
	private RequestQueue requestQueue;
	private ProgressDialog dialog;
	/**
	 * Countdown drawn on the send text; calling onFinish then cancel ends it early so another code
	 * can be requested.
	 */
	private MyCountTimer countTimer;
	// phonetext is the phone the code was sent to; the server checks the typed code.
	private String phonetext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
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
				// An invalid number only shows a toast; phonetext and the timer keep their
				// previous state.
				if (StaticIsTool.isMobileNumber(phone.getText().toString())) {
					phonetext=phone.getText().toString();
					// The countdown starts before any reply arrives and is stopped again below if
					// the request fails.
					countTimer.start();
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("Command",105);
						jsonObject.put("phone",phonetext);
						jsonObject.put("verifyCodeType",1);//1为注册
						jsonObject.put("userType",1);
						JsonObjectRequest jsonRequest = new JsonObjectRequest(UtilsTool.mxgjUrl+UtilsTool.getDigest(jsonObject.toString(), true),jsonObject, new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									// ErrorMsg is shown whatever the Result, so the server's text
									// also appears on success.
									Toast.makeText(getApplicationContext(), response.getString("ErrorMsg"), Toast.LENGTH_SHORT).show();
									// A Result of 0 or below ends the countdown, so the user can
									// ask for a code again at once.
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
						requestQueue.add(jsonRequest);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					Toast.makeText(getApplicationContext(), "输入正确的手机号",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 注册协议
	public void xieyi(View v) {
		Intent intent = new Intent(this, WebServiceActivity.class);
		// Loads the agreement page bundled in the app's assets; the dialog extra 10 is passed to
		// WebServiceActivity unchanged.
		intent.putExtra("http", "file:///android_asset/register.html");
		intent.putExtra("dialog", 10);
		startActivity(intent);
	}

	public void register(View v) {
		// phonetext is non-null only after a send tap with a valid number, and the code box must
		// also hold text.
		if (phonetext!=null&&StaticIsTool.isEditTextNotEmpty(yanzhengma)) {
			// Longer than 5 characters means six or more: "12345" is refused and "123456" passes.
			if (passworld.getText().toString().length()>5) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("Command",103);//注册
					jsonObject.put("phone",phonetext);
					jsonObject.put("pwd",passworld.getText().toString());
					jsonObject.put("verifyCode",yanzhengma.getText().toString());
					jsonObject.put("userType",1);
					dialog.show();
					JsonObjectRequest jsonRequest = new JsonObjectRequest(UtilsTool.mxgjUrl+UtilsTool.getDigest(jsonObject.toString(), true),jsonObject, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							dialog.dismiss();
							try {
								Toast.makeText(getApplicationContext(), response.getString("ErrorMsg"), Toast.LENGTH_SHORT).show();
								// LandActivity started this screen and is still open, so finishing returns to the login.
								if (response.getInt("Result")>0) {
									finish();
								}else {
									// A refused registration also resets the countdown, so a new
									// code can be requested straight away.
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
						}
					});
					requestQueue.add(jsonRequest);
				} catch (JSONException e1) {
					e1.printStackTrace();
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
		ExitApplication.getInstance().removeActvity(this);
		UtilsTool.stopQueue(requestQueue);
		super.onDestroy();
	}
}
