/*
 * Start screen that checks the app version and routes the user. Each onResume sends command 169;
 * if the server's "versions" differs from the installed versionName, a dialog offers a download
 * through UpdateAppManager or a deferral, otherwise goView runs. goView reads the "start" flag
 * from the "buytime" preferences: 0 shows the three-page guide, and the button on its last page
 * sets the flag to 1 and opens LandActivity. When the flag is 1, the saved phone and password are
 * compared with the login data in CompanyDate. A match opens PositionManagmentActivity; otherwise
 * LandActivity opens with a reason.
 */
package com.ixretec.company.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixretec.company.R;
import com.ixretec.company.tool.CompanyDate;
import com.ixretec.company.tool.ExitApplication;
import com.ixretec.company.tool.SystemBarTintManager;
import com.ixretec.company.tool.UpdateAppManager;
import com.ixretec.company.tool.UtilsTool;
import com.ixretec.company.tool.UtilsVolley;
import com.ixretec.company.viewtool.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	private ViewPager viewPager;
	private ImageView[] viewdot;
	/**
	 * Its length sets how many dots exist, and initView fills dot indexes 0 to 2 by hand, so the
	 * array must keep three entries; only the first two images become pages.
	 */
	private int[] iamgeid={R.drawable.company1,R.drawable.company2,R.drawable.company3};// 滚动的视图
	private List<View> views = new ArrayList<View>();
	private ImageView inturn;
	private FrameLayout frameLayout;
	protected SystemBarTintManager tintManager;
	
	private UtilsVolley volley;
	private UpdateAppManager updateManager;

	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void setTranslucentStatus(boolean on) {
		// Both bars are made translucent, and the status bar is then tinted white by
		// SystemBarTintManager.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		// 创建状态栏的管理实例
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintColor(getResources().getColor(R.color.white));
		// 激活状态栏设置
		tintManager.setStatusBarTintEnabled(true);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The version check matches setTranslucentStatus's KITKAT target, so older devices skip
		// the tint.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);// 半透明状态栏
		}
		setContentView(R.layout.activity_main);
		// Registered so the app-wide exit can close this screen; onDestroy removes it again.
		ExitApplication.getInstance().addActivity(this);// 添加至退出
		date=(CompanyDate)getApplicationContext();
		frameLayout=(FrameLayout)findViewById(R.id.yingdao);
		volley=new UtilsVolley(this,false);
		initView();
	}

	private CompanyDate date;
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Runs in onResume, not onCreate, so the check repeats each time the screen returns to
			// the foreground.
			ChechApp();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void ChechApp() throws JSONException{
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("Command", 169);
		jsonObject.put("application", 1);
		jsonObject.put("deviceType", 0);
		volley.request(jsonObject,new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				System.out.println(json);
				PackageManager manager = getApplicationContext().getPackageManager();
				PackageInfo pInfo;
				try {
					pInfo = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
					// Plain string comparison: any difference counts, so with installed "1.2" both
					// a server "1.3" and a server "1.1" show the dialog.
					if (!pInfo.versionName.equals(json.getString("versions"))) {// 不一致的时候弹出对话框
						updateManager=new UpdateAppManager(MainActivity.this, json.getString("downloadLink"));
						String information="";
						information+="最新版本："+json.getString("versions")+"\n发布于："+json.getString("addtime")+"\n";
						information+="更新描述：\n"+json.getString("remark");
						showNoticeDialog(information);
					}else{
						goView();
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					goView();
				} catch (NumberFormatException e) {
					e.printStackTrace();
					goView();
				} catch (JSONException e) {
					e.printStackTrace();
					goView();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure also proceeds to goView before the toast.
				goView();
				UtilsTool.setToast(getApplicationContext(), "网路请求失败");
			}
		});
	}
	private void goView(){
		SharedPreferences sp = getSharedPreferences("buytime",
				MODE_PRIVATE);
		// Missing keys give the placeholder texts "phone" and "pwd" rather than null, so the
		// equals calls below cannot throw.
		String phone=sp.getString("phone","phone");
		String pwd=sp.getString("pwd", "pwd");
		// Set to 1 only by enterListener once the guide is finished; 0 means the guide has not
		// been completed.
		int start=sp.getInt("start",0);
		if(start==1){
			if(date.getLandStatue()!=null){
				if(phone.equals(date.getLandStatue().getPhone())){
					// The saved plain password is passed through getDigest with false and compared
					// against the stored login pwd in lower case, so the case of the stored value
					// does not matter.
					if(UtilsTool.getDigest(pwd,false).equals(date.getLandStatue().getPwd().toLowerCase())){
						startActivity(new Intent(MainActivity.this,PositionManagmentActivity.class));
						finish();
					}else{
						gotoLand("密码已更改，请重新登陆");
					}
				}else{
					gotoLand("用户已更改，请重新登陆");
				}
			}else{
				gotoLand("未登录");
			}
		}else{
			// First run: the guide pager is shown and the user stays on this screen.
			frameLayout.setVisibility(View.VISIBLE);
		}
	}


	private void showNoticeDialog(String information) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("软件版本更新");
		builder.setMessage(information);
		// 更新
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int which) {
	        	 dialog.dismiss();
	        	 // Choosing download does not call goView, so routing waits for the update flow.
	        	 updateManager.startUpdateInfo();
            }
        });
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Deferring the update continues the normal routing.
                goView();
            }
        });
		// 显示更新
		builder.create().show();
	}
	/**
	 * Does not call finish, so this screen remains in the back stack under LandActivity.
	 */
	private void gotoLand(String message){
		Intent intent=new Intent(this,LandActivity.class);
		startActivity(intent);//去登陆
		UtilsTool.setToast(this, message);
	}
	
	@Override
	protected void onDestroy() {
		ExitApplication.getInstance().removeActvity(this);
		// Stops the helper's requests before super.onDestroy so no callback runs after the screen
		// is gone.
		volley.stop();
		super.onDestroy();
	}
	private void initView(){
		viewPager = (ViewPager) findViewById(R.id.guit_viewpager);
		viewdot=new ImageView[iamgeid.length];//视图数量
		viewdot[0]=(ImageView)findViewById(R.id.guit_dot1);
		viewdot[1]=(ImageView)findViewById(R.id.guit_dot2);
		viewdot[2]=(ImageView)findViewById(R.id.guit_dot3);
		View firstPage=imageChangeToview(iamgeid[0]);
		View secondPage=imageChangeToview(iamgeid[1]);
		View enterPage=LayoutInflater.from(this).inflate(R.layout.image3, null);//含有进入按钮的页面
		views.add(firstPage);views.add(secondPage);views.add(enterPage);
		viewPager.setAdapter(new ViewPagerAdapter(views));
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) { //滑动
				// Reads the current page on every scroll-state change and paints its dot white and
				// all others black.
				int id=viewPager.getCurrentItem();
				for(int i=0;i<iamgeid.length;i++){
					if(i==id){
						viewdot[i].setImageResource(R.drawable.profile_indicator_white);
					}else{
						viewdot[i].setImageResource(R.drawable.profile_indicator_black);
					}
				}
			}
		});
		viewPager.setClickable(false);//禁止页面按钮事件层级
		//添加进入事件
		inturn=(ImageView)enterPage.findViewById(R.id.inturn_main);
		inturn.setOnClickListener(enterListener);
	}
	private View.OnClickListener enterListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SharedPreferences sp = getSharedPreferences("buytime",
					MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			// The flag is committed before leaving so the next launch skips the guide and goes
			// straight to the login check.
			edit.putInt("start", 1);
			edit.commit();
			startActivity(new Intent(getApplicationContext(),LandActivity.class));
			finish();
		}
	};
	public View imageChangeToview(int resId){
		View v=new ImageView(this);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		v.setLayoutParams(params);
		v.setBackgroundResource(resId);
		return v;
	}

}
