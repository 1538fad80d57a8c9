/*
 * Sets up each plain screen with a title bar, an optional right-side button and a frame into which
 * the subclass's own layout is inflated. onCreate registers the activity with ExitApplication,
 * finds the shared views, and creates a Volley queue, a progress dialog and the CompanyDate
 * reference. It calls setOnCreate last, so subclasses can use all of these there. reQueue posts
 * JSON to the server through this queue. finish and onDestroy cancel and stop that queue.
 */
package com.ixretec.company;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixretec.company.tool.CompanyDate;
import com.ixretec.company.tool.ExitApplication;
import com.ixretec.company.tool.SystemBarTintManager;
import com.ixretec.company.tool.UtilsTool;

import org.json.JSONObject;

public abstract class BaseMainActivity extends FragmentActivity {

	private FrameLayout contentFrame;// 父类布局
	private View viewActivity;// 子类布局视图
	public ProgressDialog dialog;
	private TextView title;// 标题文字
	public CompanyDate date;
	protected SystemBarTintManager tintManager;
	public RequestQueue requestQueue;
	private TextView right;// 标题右边按钮。

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so this comes before
		// setContentView.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		super.setContentView(R.layout.activity_base);
		ExitApplication.getInstance().addActivity(this);
		title = (TextView) super.findViewById(R.id.id_base_title);// 标题文本框控件
		contentFrame = (FrameLayout) super.findViewById(R.id.id_ab_content);// 布局
		// Each screen gets its own queue, which onDestroy later stops.
		requestQueue = Volley.newRequestQueue(this);
		right = (TextView) findViewById(R.id.id_base_right);
		dialog = UtilsTool.newdowndialog(this);
		// The application object must be a CompanyDate, or this cast throws.
		date = (CompanyDate) getApplicationContext();
		// Runs last so the subclass sees every field already initialised.
		setOnCreate();
	}

	/**
	 * 设置状态栏颜色
	 * 
	 * @param on
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintColor(getResources().getColor(R.color.black));
		tintManager.setStatusBarTintEnabled(true);
	}

	/**
	 * 设置title右边按钮。
	 * 
	 * @param name
	 *            按钮文字
	 * @param listener
	 *            监听器
	 */
	public void setRightButton(String name, View.OnClickListener listener) {
		right.setVisibility(View.VISIBLE);
		right.setText(name);
		right.setOnClickListener(listener);
	}

	/**
	 * 设置title右边按钮可见还是隐藏。
	 * 
	 * @param visibility
	 *            状态
	 */
	public void setRightVisibility(int visibility) {
		right.setVisibility(visibility);
	}

	/**
	 * 请求后台公共方法
	 * 
	 * @param jsonObject
	 * @param listener
	 * @param errorListener
	 */
	public void reQueue(JSONObject jsonObject, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		if (jsonObject != null) {
			// The request URL is the shared base address followed by UtilsTool.getDigest of the
			// body's JSON text.
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					UtilsTool.mxgjUrl + UtilsTool.getDigest(jsonObject.toString(), true), jsonObject, listener,
					errorListener);
			// Uses a 12000 ms initial timeout with at most one retry.
			jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(12000, 1, 1.0f));
			// Tagged with the screen, so finish() cancels it.
			jsonObjectRequest.setTag(this);
			requestQueue.add(jsonObjectRequest);
		} else {
			UtilsTool.setToast(getApplicationContext(), "参数错误");
		}

	}

	@Override
	protected void onPause() {
		// Closes a progress dialog still showing when the screen leaves the foreground.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onPause();
	}

	/**
	 * 设置布局内容
	 */
	public void setBaseMainContentView(int layoutResID) {
		// Inflated with no parent, so the root's layout attributes are not resolved against the
		// frame.
		viewActivity = getLayoutInflater().inflate(layoutResID, null);
		setContentView();
	}

	/**
	 * 设置子类布局
	 */
	private void setContentView() {
		// Clearing first makes a repeated call replace the subclass view instead of stacking a
		// second one.
		contentFrame.removeAllViews();
		contentFrame.addView(viewActivity);
	}

	/**
	 * 获取子类控件
	 */
	public View findBaseMainViewById(int id) {
		// viewActivity is null until setBaseMainContentView has run.
		return viewActivity.findViewById(id);
	}

	/**
	 * 子类必须实现的方法
	 */
	public abstract void setOnCreate();

	/**
	 * 设置标题栏文字
	 * 
	 * @param text
	 *            文字
	 */
	public void setTitle(String text) {
		title.setText(text);
	}

	/**
	 * activity消亡事件
	 */
	@Override
	public void finish() {
		// Cancelling by this tag drops requests from reQueue, so their listeners are not called
		// after the screen closes.
		ExitApplication.getInstance().removeActvity(this);
		requestQueue.cancelAll(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		UtilsTool.stopQueue(requestQueue);
		super.onDestroy();
	}

	/**
	 * 标题按钮事件
	 * 
	 * @param v
	 *            关闭按钮事件
	 */
	public void toggleMenu(View v) {
		// Here the title button closes the screen, while in BaseMenuActivity the same method opens
		// the drawer.
		finish();
	}
}
