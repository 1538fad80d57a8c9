/*
 * Shows the main screens, keeps the company profile in the shared CompanyDate, and drives the
 * avatar change. onCreate prepares the window, queue, dialog and image options, then initView
 * binds views, calls loadViewLayout, fetches company info if needed and builds the left menu.
 * Company info is fetched on a worker thread and comes back through handler, which stores it,
 * calls onCenterLoaded and shows the logo. The avatar path runs sendOnClick → camera (100) or
 * gallery (200) → crop (300) → upload thread → handler message 1024. The isflash flag tells
 * handler to refresh logoUrl and the menu on its next message.
 */
package com.ixretec.company;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.ixretec.company.activity.AttestationActivity;
import com.ixretec.company.activity.LandActivity;
import com.ixretec.company.activity.NewsActivity;
import com.ixretec.company.activity.PositionManagmentActivity;
import com.ixretec.company.activity.PromulgatorActivity;
import com.ixretec.company.activity.TalentPoolActivity;
import com.ixretec.company.bean.CompanyCenter;
import com.ixretec.company.fragment.MenuLeftFragment;
import com.ixretec.company.tool.CompanyDate;
import com.ixretec.company.tool.ExitApplication;
import com.ixretec.company.tool.StaticIsTool;
import com.ixretec.company.tool.StaticPathTool;
import com.ixretec.company.tool.SystemBarTintManager;
import com.ixretec.company.tool.UploadUtil;
import com.ixretec.company.tool.UtilsTool;
import com.ixretec.company.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the main screens: left sliding menu, title bar, three-tab bottom bar and the avatar
 * pick, crop and upload flow. Subclasses supply content in loadViewLayout, other clicks in
 * onOtherClick, other results in setOnActivityResult and company data in onCenterLoaded.
 */
public abstract class BaseMenuActivity extends SlidingFragmentActivity
		implements MenuLeftFragment.MenuToActivityListener, View.OnClickListener {

	/**
	 * Null until initLeftMenu runs, and that happens after loadViewLayout.
	 */
	public MenuLeftFragment leftMenuFragment;// 左侧滑菜单Fragment
	private FrameLayout contentFrame;// 父类布局
	private View viewActivity;// 子类布局视图
	private TextView titleText, rightText;// 标题文字;
	private ImageView added;
	private RadioButton tap1, tap2, tap3;// 导航条
	private RoundImageView roundImageView;
	public CompanyDate date;
	private RequestQueue requestQueue;
	private ProgressDialog imageDialog;
	public DisplayImageOptions options;
	private JSONObject jsonObject;
	/**
	 * imagepath is the file path of a gallery pick. logoUrl is the cached logo path that
	 * getImagePath returns, updated after an upload or a refresh.
	 */
	private String imagepath = "", logoUrl;// 选择照片的路径+头像路径
	/**
	 * Holds the camera's target file first, then the crop output file that startImageZoom creates,
	 * which is the one uploaded.
	 */
	private File newimage = null;// 拍照或裁剪后的图片文件
	/**
	 * Time of the last unconfirmed back press; 0 means there has been none yet.
	 */
	private long quitime = 0;
	/**
	 * Set before a refresh or avatar change. handler consumes it on the next message it receives,
	 * whatever kind that message is.
	 */
	private boolean isflash = false;
	protected SystemBarTintManager tintManager;

	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintColor(getResources().getColor(R.color.black));
		tintManager.setStatusBarTintEnabled(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		// The Activity overload that takes a layout id, not the no-argument setContentView
		// declared below.
		setContentView(R.layout.activity_menubase);
		ExitApplication.getInstance().addActivity(this);
		date = (CompanyDate) getApplicationContext();
		requestQueue = Volley.newRequestQueue(this);
		imageDialog = UtilsTool.newupdialog(this);
		// RGB_565 stores 2 bytes per pixel instead of 4, at the cost of alpha.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.photoloading)
				.showImageOnFail(R.drawable.ico_big_touxiang).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Seeds logoUrl from already loaded data, so getImagePath has a value before any fetch.
		if (date.getCompanyCenter() != null) {
			logoUrl = date.getCompanyCenter().getLogoImgUrl();
		}
		// Lets the content lay out under the status and navigation bars, matching the translucent
		// flags.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		initView();
	}

	/**
	 * 初始化布局 控件
	 */
	private void initView() {
		roundImageView = (RoundImageView) super.findViewById(R.id.id_main_image);
		rightText = (TextView) super.findViewById(R.id.id_main_yaoyue);
		rightText.setOnClickListener(this);
		titleText = (TextView) super.findViewById(R.id.id_main_title);
		added = (ImageView) super.findViewById(R.id.id_main_add);
		added.setOnClickListener(this);
		tap1 = (RadioButton) super.findViewById(R.id.id_am_page1);
		tap1.setOnClickListener(this);
		tap2 = (RadioButton) super.findViewById(R.id.id_am_page2);
		tap2.setOnClickListener(this);
		tap3 = (RadioButton) super.findViewById(R.id.id_am_page3);
		tap3.setOnClickListener(this);
		contentFrame = (FrameLayout) super.findViewById(R.id.id_activity_main_content);
		// leftMenuFragment is still null while loadViewLayout runs.
		loadViewLayout();// 抽象函数
		requsetCompanyCenter();// 请求企业信息
		initLeftMenu();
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
		// jsonObject must not be null, because its toString is called. Requests are untagged, so
		// only stopping the queue in onDestroy ends them.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				UtilsTool.mxgjUrl + UtilsTool.getDigest(jsonObject.toString(), true), jsonObject, listener,
				errorListener);
		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * 设置布局内容
	 */
	public void setBaseMenuContentView(int layoutResID) {
		viewActivity = getLayoutInflater().inflate(layoutResID, null);
		setContentView();
	}

	/**
	 * 设置子类布局
	 */
	public void setContentView() {
		// Removes the previous subclass view so only one is shown.
		contentFrame.removeAllViews();
		contentFrame.addView(viewActivity);
	}

	/**
	 * 获取子类控件
	 */
	public View findBaseMenuViewById(int id) {
		// viewActivity is null until setBaseMenuContentView has run.
		return viewActivity.findViewById(id);
	}

	/**
	 * 标题按钮事件(抽屉平台)
	 * 
	 * @param v
	 */
	public void toggleMenu(View v) {
		showLeftMenu(v);
	}

	/**
	 * 标题文字
	 * 
	 * @param Text
	 */
	public void setHeadTitleText(String Text) {
		titleText.setText(Text);
	}

	/**
	 * 设置标题右边文字
	 * 
	 * @param Text
	 */
	public void setRightText(String Text) {
		rightText.setText(Text);
	}

	/**
	 * 设置标题右边加号按钮和文字是否可见
	 * 
	 * @param add
	 * @param yaoyue
	 */
	public void setAddedVisible(boolean add, boolean yaoyue) {
		// The two flags act independently, and GONE also frees the space the view took.
		if (add) {
			added.setVisibility(View.VISIBLE);
		} else {
			added.setVisibility(View.GONE);
		}
		if (yaoyue) {
			rightText.setVisibility(View.VISIBLE);
		} else {
			rightText.setVisibility(View.GONE);
		}
	}

	/**
	 * 导航条选中事件
	 */
	public void setDefaultpage() {
		// Only changes the checked state; unlike onClick, it starts no activity.
		tap1.setChecked(true);
	}

	public void setSecondpage() {
		tap2.setChecked(true);
	}

	public void setThirdtpage() {
		tap3.setChecked(true);
	}

	/**
	 * 抽象方法，子类必须实现的方法
	 */
	protected abstract void loadViewLayout();

	/**
	 * 抽象方法，子类处理其他控件的点击事件
	 * 
	 * @param v
	 *            被点击的控件
	 */
	protected abstract void onOtherClick(View v);

	/**
	 * 功能：初始化左侧滑菜单
	 */
	private void initLeftMenu() {
		leftMenuFragment = new MenuLeftFragment();
		leftMenuFragment.setMenuToActivityListener(this);

		// The behind view must exist before the fragment is placed into id_left_menu_frame.
		setBehindContentView(R.layout.left_menu_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.id_left_menu_frame, leftMenuFragment).commit();

		SlidingMenu menu = getSlidingMenu();
		menu.setMode(SlidingMenu.LEFT);
		// With margin mode, the drawer opens only when dragged from the screen edge.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
	}

	/**
	 * 功能：左侧按钮 显示
	 * 
	 * @param view
	 */
	public void showLeftMenu(View view) {
		getSlidingMenu().showMenu();
	}

	/**
	 * 是否请求企业信息
	 */
	public void requsetCompanyCenter() {
		// When not logged in, this only shows a toast. When logged in, it fetches only if no
		// company info is cached, so use reRequsetCompanyCenter to force a reload.
		if (date.getLandStatue() == null) {
			UtilsTool.setToast(getApplicationContext(), "你还未登陆");
		} else {
			if (date.getCompanyCenter() == null) {
				reRequsetCompanyCenter();
			}
		}
	}

	public void reRequsetCompanyCenter() {
		try {
			// Builds command 106 for the logged-in user, so getLandStatue must not be null. The
			// call runs on a new thread, and its result reaches handler as a String in msg.obj.
			jsonObject = new JSONObject();
			jsonObject.put("Command", 106);
			jsonObject.put("UserId", date.getLandStatue().getUserId());
			new Thread() {
				public void run() {
					UtilsTool.CompanyCenterReturn(jsonObject.toString(), handler);
				};
			}.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public abstract void onCenterLoaded(CompanyCenter center);

	/**
	 * 处理头像上传结果和企业信息回调
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		// handler was created with the activity on the main thread, so this code may touch views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// UPLOAD_SUCCESS and UPLOAD_FAIL end an upload: close the progress dialog and show the result.
			case UploadUtil.UPLOAD_SUCCESS:
				if (imageDialog.isShowing()) {
					imageDialog.dismiss();
				}
				UtilsTool.setToast(getApplicationContext(), "上传成功");
				break;
			case UploadUtil.UPLOAD_FAIL:
				if (imageDialog.isShowing()) {
					imageDialog.dismiss();
				}
				UtilsTool.setToast(getApplicationContext(), "上传失败");
				break;
			// Sent by the upload thread after it stores the new logo path, so the avatar and menu
			// show the new image.
			case 1024:
				ImageLoader.getInstance().displayImage(
						UtilsTool.publicImageUrl + date.getCompanyCenter().getLogoImgUrl(), roundImageView, options);
				leftMenuFragment.updateView();
				break;
			}
			// Any message with a non-null obj is treated as company-info JSON text, whatever its
			// what value.
			if (msg.obj != null) {
				date.setCompanyCenter((String) msg.obj);
				onCenterLoaded(date.getCompanyCenter());
				if (StaticIsTool.isTextNotEmpty(date.getCompanyCenter().getLogoImgUrl())) {
					ImageLoader.getInstance().displayImage(
							UtilsTool.publicImageUrl + date.getCompanyCenter().getLogoImgUrl(), roundImageView,
							options);
				} else {
					System.out.println("wutouxiang");
				}
			}
			if (isflash) {
				logoUrl = date.getCompanyCenter().getLogoImgUrl();
				leftMenuFragment.updateView();
				isflash = false;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * 登陆设置头像
	 */
	public void setLeftImage() {
		// Shows the login icon when the user is not logged in or there is no company info. An
		// empty logo path leaves the current image in place.
		if (date.getLandStatue() == null || date.getCompanyCenter() == null) {
			roundImageView.setImageResource(R.drawable.ico_denglu);
		} else {
			if (StaticIsTool.isTextNotEmpty(date.getCompanyCenter().getLogoImgUrl())) {
				ImageLoader.getInstance().displayImage(
						UtilsTool.publicImageUrl + date.getCompanyCenter().getLogoImgUrl(), roundImageView, options);
			}
		}
	}

	/**
	 * 刷新侧滑栏数据
	 */
	@Override
	public void askNewDate() {
		// The flag is set even when no fetch starts, so the next handler message still consumes
		// it.
		isflash = true;
		if (date.getLandStatue() != null && date.getCompanyCenter() != null)
			reRequsetCompanyCenter();
	}

	/**
	 * 提供图片地址
	 */
	@Override
	public String getImagePath() {
		// Returns "" when there is no company info; otherwise returns the cached logoUrl, which
		// may itself be null.
		return date.getCompanyCenter() == null ? "" : logoUrl;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery (200) and camera (100) results both go on to cropping. Because only a successful
		// 300 takes the upload branch below, setOnActivityResult also receives these two and every
		// failed or cancelled result.
		if ((resultCode == RESULT_OK) && requestCode == 200) {// 打开相册
			Uri conturi = data.getData();
			imagepath = StaticPathTool.getPath(getApplicationContext(), conturi);
			startImageZoom(Uri.fromFile(new File(imagepath)));
		} else if (resultCode == RESULT_OK && requestCode == 100) {// 打开相机
			startImageZoom(Uri.fromFile(newimage));
		}

		if ((resultCode == RESULT_OK) && requestCode == 300) {
			imageDialog.show();
			isflash = true;
			new Thread() {
				public void run() {
					Looper.prepare();
					// For example, with user id 42 the address ends in "Action=1&UserId=42".
					String RequestURL = UtilsTool.uploadimage + "Action=1" + "&UserId="
							+ date.getLandStatue().getUserId();
					// handler is passed to UploadUtil, so the success or failure message arrives
					// before message 1024.
					logoUrl = UploadUtil.uploadFile(newimage, RequestURL, handler);
					date.center.setLogoImgUrl(logoUrl);// 设置头像
					handler.sendEmptyMessage(1024);// 发送空消息更新头像
				};
			}.start();
		} else {
			setOnActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	private void startImageZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to 150×150 and written to a new file named by timestamp.
		// newimage is replaced with that file, so the crop rather than the original photo is
		// uploaded.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);// 输出图片大小
		intent.putExtra("outputY", 150);
		newimage = new File(StaticPathTool.getlocatFile(), System.currentTimeMillis() + ".jpg");
		intent.putExtra("output", Uri.fromFile(newimage));
		intent.putExtra("return-data", true);

		startActivityForResult(intent, 300);
	}

	protected abstract void setOnActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * 点击头像时选择回掉
	 */
	@Override
	public void sendOnClick(View v) {
		switch (v.getId()) {
		case R.id.id_menu_image:// 头像
			if (date.getLandStatue() == null)
				startActivity(new Intent(BaseMenuActivity.this, LandActivity.class));
			else {
				// Set before a source is chosen, so the next handler message refreshes logoUrl and
				// the menu.
				isflash = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(BaseMenuActivity.this);
				builder.setIcon(R.drawable.ic_launcher);// 设置图标
				builder.setTitle("选择图片来源:");// 设置标题
				String[] sources = { "拍照", "相册" };
				builder.setItems(sources, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing both first keeps paths from an earlier choice from being
						// reused.
						newimage = null;
						imagepath = "";
						if (which == 0) {// 拍照
							// If getlocatFile returns null, the camera is simply not opened.
							newimage = StaticPathTool.getlocatFile();
							if (newimage != null) {
								newimage = new File(newimage, System.currentTimeMillis() + ".jpg");
								openCamera(newimage);
							}
						} else // 相册
						{
							openAblum();
						}
					}
				});
				builder.show();
			}
			break;
		}
	}

	// 打开图库
	private void openAblum() {
		try { // 打开图库
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 200);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "打开图库失败", Toast.LENGTH_SHORT).show();
		}
	}

	// 打开相机
	private void openCamera(File image) {
		try { // 打开照相机
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (image != null) {
				camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
				startActivityForResult(camera, 100);
			}
		} catch (Exception e) {
			StaticPathTool.setToast(getApplicationContext(), "打开相机失败");
			e.printStackTrace();
		}
	}

	/**
	 * 主页面下边的导航条
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_am_page1:
			tap1.setChecked(true);
			startActivity(new Intent(BaseMenuActivity.this, PositionManagmentActivity.class));
			overridePendingTransition(R.anim.enter_screan, R.anim.out_screan);
			break;
		case R.id.id_am_page2:
			tap2.setChecked(true);
			startActivity(new Intent(BaseMenuActivity.this, TalentPoolActivity.class));
			overridePendingTransition(R.anim.enter_screan, R.anim.out_screan);
			break;
		case R.id.id_am_page3:
			tap3.setChecked(true);
			startActivity(new Intent(BaseMenuActivity.this, NewsActivity.class));
			overridePendingTransition(R.anim.enter_screan, R.anim.out_screan);
			break;
		case R.id.id_main_add:// 添加岗位按钮
			// Publishing requires company status 2; otherwise the user gets a toast and is sent to
			// AttestationActivity.
			if (date.getCompanyCenter() != null && date.getCompanyCenter().getStatus() == 2)
				startActivity(new Intent(BaseMenuActivity.this, PromulgatorActivity.class));
			else {
				UtilsTool.setToast(getApplicationContext(), "为了安全考虑，请先通过认证");
				startActivity(new Intent(BaseMenuActivity.this, AttestationActivity.class));
			}
			break;
		// Any other view that uses this activity as its listener is passed to the subclass.
		default:
			onOtherClick(v);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops this screen's queue along with any requests still pending in it.
		UtilsTool.stopQueue(requestQueue);
		super.onDestroy();
	}

	/**
	 * 点击两次后退出
	 */
	@Override
	public void onBackPressed() {
		long time = System.currentTimeMillis();
		// Two presses within 6000 ms exit. For example, a press at 10000 ms shows the toast. A
		// second press at 14000 ms exits, since the gap of 4000 ms is not more than 6000. A second
		// press at 17000 ms instead counts as a new first press.
		if (quitime == 0 || time - quitime > 6000) {
			Toast.makeText(BaseMenuActivity.this, "再点一次退出", Toast.LENGTH_SHORT).show();
			quitime = time;
		} else {
			if (imageDialog.isShowing()) {
				imageDialog.dismiss();
			}
			ExitApplication.getInstance().exit();
			super.onBackPressed();
		}
	}
}
