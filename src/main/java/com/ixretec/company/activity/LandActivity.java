/*
 * Logs a company user in and hands off to PositionManagmentActivity. onCreate fills the phone and
 * password fields from the "buytime" preferences, and land() validates them and posts command 101.
 * On success the login data goes to the shared CompanyDate, the credentials are written back to
 * the preferences, and a command 106 request follows; its result is stored before the next screen
 * opens. One progress dialog stays up from the first request until the second ends or either
 * fails, and both requests carry this activity as tag so a back press can cancel them.
 */
package com.ixretec.company.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixretec.company.R;
import com.ixretec.company.tool.CompanyDate;
import com.ixretec.company.tool.ExitApplication;
import com.ixretec.company.tool.StaticIsTool;
import com.ixretec.company.tool.UtilsTool;

import org.json.JSONException;
import org.json.JSONObject;

public class LandActivity extends Activity {

	private CompanyDate date;
	private EditText phonenumber;
	private EditText passworld;
	private RequestQueue requestQueue;
	private ProgressDialog dialog;
	/**
	 * Time in milliseconds of the last back press that started the exit window; 0 means no press
	 * is pending.
	 */
	private long quitime=0;//退出时间
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, because Android rejects
		// requestWindowFeature once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_land);
		phonenumber=(EditText)findViewById(R.id.id_al_phone);
		passworld=(EditText)findViewById(R.id.id_al_passworld);
		// The application object itself, shared across activities, holding the login and center
		// data this screen writes.
		date=(CompanyDate)getApplicationContext();
		requestQueue=Volley.newRequestQueue(this);
		dialog=UtilsTool.newdowndialog(this);
		// Empty defaults leave both fields blank on first use; the values are saved only by a
		// successful login in request().
		SharedPreferences sp=getSharedPreferences("buytime",MODE_PRIVATE);
		String phone=sp.getString("phone","");
		String pwd=sp.getString("pwd","");
		phonenumber.setText(phone);
		passworld.setText(pwd);
	}
	private void validateAndLogin(){
		if(StaticIsTool.isMobileNumber(phonenumber.getText().toString())){
			// Length greater than 5 means at least six characters, so "12345" is refused and
			// "123456" passes.
			if(passworld.getText()!=null&&passworld.getText().toString().length()>5){
				JSONObject landJson=new JSONObject();
				try {
					landJson.put("Command", 101);
					landJson.put("phone",phonenumber.getText().toString());
					landJson.put("pwd",passworld.getText().toString());
					landJson.put("userType", 1);
					request(landJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}else{
				Toast.makeText(this, "密码至少六位", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "手机号不规范", Toast.LENGTH_SHORT).show();
		}
		
	}
	private void request(final JSONObject jsonObject) {
		dialog.show();
		// The URL is mxgjUrl followed by getDigest of the same JSON text that is posted as the
		// body, so the body must be complete before this line builds the URL.
		JsonObjectRequest landResquest=new JsonObjectRequest(UtilsTool.mxgjUrl+UtilsTool.getDigest(jsonObject.toString(),true),jsonObject, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// Result 1 is success; any other value dismisses the dialog here because no
					// second request will follow, and shows the server's ErrorMsg.
					if(response.getInt("Result")==1){
						JSONObject userLogin=response.getJSONObject("UserLogin");
						date.setLandStatue(userLogin.toString());//记录登陆信息
						SharedPreferences sp=getSharedPreferences("buytime",MODE_PRIVATE);
						SharedPreferences.Editor edit=sp.edit();
						// Phone and password are read back from the sent request object rather
						// than the fields, so the stored pair is exactly what the server accepted.
						edit.putString("phone", jsonObject.getString("phone"));
						edit.putString("pwd", jsonObject.getString("pwd"));
						edit.commit();
						// The dialog is left showing on purpose; only requestCenter's listeners
						// dismiss it.
						requestCenter(userLogin.getInt("userId"));
					}else{
						dialog.dismiss();
						UtilsTool.setToast(getApplicationContext(), response.getString("ErrorMsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Second step of login, keyed by the userId from the login response; it throws
			// JSONException to the caller's catch if building the body fails.
			private void requestCenter(int userId) throws JSONException {
				JSONObject centerJson=new JSONObject();
				centerJson.put("Command", 106);
				centerJson.put("UserId", userId);
				JsonObjectRequest centerRequest=new JsonObjectRequest(UtilsTool.mxgjUrl+UtilsTool.getDigest(centerJson.toString(),true),centerJson, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Dismissed before the Result check so the dialog closes on both success
						// and server error.
						dialog.dismiss();
						try {
							if(response.getInt("Result")==1){
								date.setCompanyCenter(response.toString());
								// finish drops the login screen, so Back from the next screen does
								// not return here.
								startActivity(new Intent(getApplicationContext(),PositionManagmentActivity.class));
								finish();
							}else{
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
					}
				});
				// Tagged with the activity, not the listener, so cancelAll(this) in onBackPressed
				// also cancels this chained request.
				centerRequest.setTag(LandActivity.this);
				requestQueue.add(centerRequest);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
			}
		});
		landResquest.setTag(this);
		requestQueue.add(landResquest);
		
	}
	public void register(View v){
		startActivity(new Intent(this, RegisterActivity.class));
	}
	@Override
	public void onBackPressed() {
		long nowtime=System.currentTimeMillis();
		// Every back press cancels pending requests and closes the dialog, even the first press
		// that only shows the hint.
		requestQueue.cancelAll(this);
		if(dialog.isShowing())dialog.dismiss();
		// Example: a press at 10000 ms sets quitime; a press at 14000 ms (gap 4000, not above
		// 6000) exits, while one at 17000 ms (gap 7000) only restarts the window.
		if(quitime==0||nowtime-quitime>6000){//6秒
			Toast.makeText(this, "再点一次退出", Toast.LENGTH_SHORT).show();
			quitime=nowtime;
		}else{
			super.onBackPressed();
			ExitApplication.getInstance().exit();
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		// The queue is stopped before super.onDestroy so no response arrives for a destroyed
		// activity.
		UtilsTool.stopQueue(requestQueue);
		super.onDestroy();
	}
	public void land(View v){
		validateAndLogin();
	}
	public void forget(View v){
		startActivity(new Intent(this,ForgetActivity.class));
	}
	
}
