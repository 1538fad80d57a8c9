/*
 * Runs the company certification screen, which either shows the submitted record or collects and
 * submits it, depending on the status in the company center. setOnCreate picks the layout from
 * that status, preloads the industry list for the editable form, and fetches the stored record
 * with command 107 unless the status is 0. Pickers and viewers report back through
 * onActivityResult by request code. A chosen or captured image is uploaded on a worker thread,
 * which writes the returned name into companyImage or personImage and posts to the handler to
 * redraw it. sure runs the checks in sureDate, then sends command 108 with the collected values
 * and both image names.
 */
package com.ixretec.company.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixretec.company.BaseMainActivity;
import com.ixretec.company.R;
import com.ixretec.company.bean.CompanyCenter;
import com.ixretec.company.tool.StaticIsTool;
import com.ixretec.company.tool.StaticPathTool;
import com.ixretec.company.tool.UploadUtil;
import com.ixretec.company.tool.UtilsTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 企业认证
public class AttestationActivity extends BaseMainActivity implements
		View.OnClickListener {
	private ImageView qImageView, sImageView;// 公司、个人的图片
	private TextView compant, person;
	/**
	 * Static, so the camera output paths outlive this instance for as long as the process lives.
	 * They are also kept in the saved instance state, for a process that ends while the camera is
	 * open. The camera result branch reads them back.
	 */
	private static File qnewImage, snewImage;
	private EditText businessname;// 商家名称
	private EditText businessaddress;// 详细地址
	private TextView businesscity;// 地区
	private EditText businessinter;// 企业简介
	private EditText contacts;// 联系人
	private EditText contactsphone;// 电话
	private EditText email;// 邮箱
	private TextView industryText;// 所属行业
	private ProgressDialog imageDialog;// 上传图片时加载
	/**
	 * Stays -1 until the city result or setViewData sets it; sureDate sends it whenever the city
	 * text is non-empty.
	 */
	private int cityId = -1;// 所属城市
	/**
	 * Stays -1 until the industry dialog, its first-item preselect or setViewData sets it;
	 * sureDate sends it whenever the industry text is non-empty.
	 */
	private int industry = -1;// 所属行业
	/**
	 * Filled by requestStype and read by position in the industry dialog, so list index i is
	 * dialog item i.
	 */
	private List<JSONObject> jopStypeList = new ArrayList<JSONObject>();// 所属行业请求到的数据
	/**
	 * Taken once from date in setOnCreate; its status picks the layout and whether the record is
	 * fetched, while the image viewer flag reads the status from date again.
	 */
	private CompanyCenter center;
	/**
	 * Shared by every displayImage call here; built before resqustDate sends its request, so
	 * setViewData can use it.
	 */
	public DisplayImageOptions options;

	@Override
	public void setOnCreate() {
		center = date.getCompanyCenter();
		setTitle("认证资料");
		// Status 2 loads the show layout and any other status loads the form; the view lookups
		// below run the same way for both.
		if (center.getStatus() == 2) {
			// 查看认证 信息
			setBaseMainContentView(R.layout.activity_attestationshow);
		} else {
			// 申请认证
			setBaseMainContentView(R.layout.activity_attestation);
		}

		businessname = (EditText) findBaseMainViewById(R.id.id_aa_businessname);// 商家名称
		businessaddress = (EditText) findBaseMainViewById(R.id.id_aa_businessaddress);// 详细地址
		businesscity = (TextView) findBaseMainViewById(R.id.id_aa_businesscity);// 地区
		businessinter = (EditText) findBaseMainViewById(R.id.id_aa_businessinter);// 企业简介
		contacts = (EditText) findBaseMainViewById(R.id.id_aa_contacts);// 联系人
		contactsphone = (EditText) findBaseMainViewById(R.id.id_aa_contactsphone);// 电话
		email = (EditText) findBaseMainViewById(R.id.id_aa_email);// 邮箱
		industryText = (TextView) findBaseMainViewById(R.id.id_aa_industry);// 所属行业
		qImageView = (ImageView) findBaseMainViewById(R.id.id_aa_companyphtoto);// 公司
		qImageView.setOnClickListener(this);
		sImageView = (ImageView) findBaseMainViewById(R.id.id_aa_personphoto);// 个人
		sImageView.setOnClickListener(this);
		compant = (TextView) findBaseMainViewById(R.id.tv_company);
		person = (TextView) findBaseMainViewById(R.id.tv_person);
		// The upload dialog serves every status, since an empty image can be picked in each.
		// Pickers and the industry preload are set up only for the editable form.
		imageDialog = UtilsTool.newupdialog(this);
		if (center.getStatus() != 2) {// 点击申请认证 但是未通过时 是可编辑的
			businesscity.setOnClickListener(this);// 地区
			industryText.setOnClickListener(this);// 所属行业
			// false fills jopStypeList without opening the dialog, so the first tap on the
			// industry field can open it at once.
			requestStype("Industry", false);
		}

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photoloading)
				.showImageOnFail(R.drawable.ico_big_touxiangfail)
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Status 0 skips the fetch and leaves the form empty; any other status loads the stored
		// record into the views.
		if (center.getStatus() != 0) {
			resqustDate();
		} // 认证的状态
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("UserInfoActivity", "onConfigurationChanged");
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("UserInfoActivity", "横屏");
			// config refers to the same object as newConfig, so in landscape the orientation field
			// of newConfig itself is set to portrait before the superclass sees it.
			Configuration config = newConfig;
			config.orientation = Configuration.ORIENTATION_PORTRAIT;
			newConfig.setTo(config);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("UserInfoActivity", "竖屏");
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 校验并提交认证资料
	 * */
	private void sureDate() throws JSONException {
		// Builds the request in field order. The city and industry checks test only the shown
		// text, then send cityId and industry. Example: with name, city and address filled and the
		// contact empty, the fourth check shows 联系人姓名不能为空 and returns before tel is read.
		JSONObject jsonObject = new JSONObject();
		// A true result from isEditTextNotEmpty is the accepted case here, and the text is stored.
		// False shows the empty-field toast. Checks run in this order and the first failure
		// returns, so only one toast appears and nothing is sent.
		if (StaticIsTool.isEditTextNotEmpty(businessname)) {
			jsonObject.put("comName", businessname.getText().toString());
		} else {
			UtilsTool.setToast(getApplicationContext(), "商家名称不能为空");
			return;
		}

		if (StaticIsTool.isTextNotEmpty(businesscity.getText().toString())) {
			jsonObject.put("city", cityId);// 所属城市
		} else {
			UtilsTool.setToast(getApplicationContext(), "商家地区不能为空");
			return;
		}

		if (StaticIsTool.isEditTextNotEmpty(businessaddress)) {
			jsonObject.put("address", businessaddress.getText().toString());// 详细地址
		} else {
			UtilsTool.setToast(getApplicationContext(), "详细地址不能为空");
			return;
		}

		if (StaticIsTool.isEditTextNotEmpty(contacts)) {
			jsonObject.put("linkman", contacts.getText().toString());// 联系人
		} else {
			UtilsTool.setToast(getApplicationContext(), "联系人姓名不能为空");
			return;
		}
		if (StaticIsTool.isMobileNumber(contactsphone.getText().toString())) {
			jsonObject.put("tel", contactsphone.getText().toString());// 手机号
		} else {
			UtilsTool.setToast(getApplicationContext(), "联系人电话不规范");
			return;
		}

		if (StaticIsTool.isEmailAddress(email)) {
			jsonObject.put("email", email.getText().toString());// 邮箱
		} else {
			UtilsTool.setToast(getApplicationContext(), "公司邮箱格式不正确");
			return;
		}

		if (StaticIsTool.isTextNotEmpty(industryText.getText().toString())) {
			jsonObject.put("industry", industry);// 所属行业
		} else {
			UtilsTool.setToast(getApplicationContext(), "所属行业不能为空");
			return;
		}

		// The ids go in before the intro check, but the object is dropped on any later return, so
		// nothing partial is sent.
		jsonObject.put("comoanyId", center.getComoanyId());// companyId
		jsonObject.put("UserId", date.getLandStatue().getUserId());// UserId

		if (StaticIsTool.isEditTextNotEmpty(businessinter)) {
			jsonObject.put("comIntro", businessinter.getText().toString());// 公司简介
		} else {
			UtilsTool.setToast(getApplicationContext(), "公司简介不能为空");
			return;
		}
		// Both names must be non-empty; one image alone fails with the same toast.
		if (StaticIsTool.isTextNotEmpty(companyImage)
				&& StaticIsTool.isTextNotEmpty(personImage)) {
			jsonObject.put("approveImg", companyImage); // 认证文件
			jsonObject.put("cardImg", personImage); // 身份证照片
		} else {
			UtilsTool.setToast(getApplicationContext(), "选择上传证件");
			return;
		}

		// Command 108 is added last, so it appears only in a request that passed every check.
		jsonObject.put("Command", 108);
		sendDtae(jsonObject);

	}

	/**
	 * Shows the shared progress dialog and dismisses it in both callbacks. A Result above 0 toasts
	 * and finishes the screen; 0 or below shows the server's ErrorMsg and keeps the form open for
	 * editing.
	 */
	private void sendDtae(JSONObject jsonObject) {
		dialog.show();
		System.out.println(jsonObject.toString());
		reQueue(jsonObject, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				dialog.dismiss();
				try {
					if (response.getInt("Result") > 0) {
						UtilsTool.setToast(getApplicationContext(), "提交成功请等待审核！");
						finish();
					} else {
						UtilsTool.setToast(getApplicationContext(),
								response.getString("ErrorMsg"));
					}
				} catch (JSONException e) {
					// A response lacking Result or ErrorMsg ends here after the dialog is already
					// dismissed, so the screen stays usable with no message.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				// A network failure gives one generic toast and keeps the form as it was, so the
				// user can press again.
				UtilsTool.setToast(getApplicationContext(), "系统异常");
			}
		});
	}

	// 认证后图片
	private String companyImage = "";// 企业入驻
	/**
	 * Both start empty, meaning no image; onClick uses empty to choose between the source chooser
	 * and the viewer. After a pick each holds the local file path until its upload thread replaces
	 * it with what uploadFile returns.
	 */
	private String personImage = "";// 经营者图

	/**
	 * 认证后显示数据
	 * */
	private void resqustDate() {
		// Fetches the stored record with command 107. Only Result 1 is handled; any other value
		// just closes the dialog and leaves the views as they are.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Command", 107);
			jsonObject.put("comoanyId", center.getComoanyId());
			dialog.show();
			reQueue(jsonObject, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					dialog.dismiss();
					try {
						if (response.getInt("Result") == 1) {
							System.out.println(response.toString());
							JSONObject companyInfo = response
									.getJSONObject("CompanyInfo");
							// When the server state differs from the cached status, the cache is
							// updated and a new instance started so setOnCreate picks the layout
							// again; for example cached 1 and state 2 reopens with the show
							// layout.
							if (companyInfo.getInt("state") != date
									.getCompanyCenter().getStatus()) {// 状态变了
								date.center.setStatus(companyInfo
										.getInt("state"));
								startActivity(new Intent(
										getApplicationContext(),
										AttestationActivity.class));
								finish();
							} else {
								// Views are filled only when the status still matches the layout
								// that was loaded.
								setViewData(companyInfo);
							}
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
	}

	/**
	 * 设置显示的值
	 * */
	private void setViewData(JSONObject jsonObject) throws JSONException {
		// Each getString or getInt throws on a missing key, which stops the fill partway; the
		// exception is caught and printed in the resqustDate callback.
		businessaddress.setText(jsonObject.getString("address"));
		businesscity.setText(jsonObject.getString("CityName"));
		cityId = jsonObject.getInt("city");
		contacts.setText(jsonObject.getString("linkman"));
		contactsphone.setText(jsonObject.getString("tel"));
		email.setText(jsonObject.getString("email"));
		industryText.setText(jsonObject.getString("ev_title"));
		industry = jsonObject.getInt("industry");
		businessinter.setText(jsonObject.getString("comIntro"));
		businessname.setText(jsonObject.getString("comName"));
		// Both names are stored even if one is empty, but the images are drawn only when both are
		// present, each prefixed with publicImageUrl.
		companyImage = jsonObject.getString("approveImg");
		personImage = jsonObject.getString("cardImg");
		if (StaticIsTool.isTextNotEmpty(companyImage)
				&& StaticIsTool.isTextNotEmpty(personImage)) {// 图片
			ImageLoader.getInstance().displayImage(
					UtilsTool.publicImageUrl + companyImage, qImageView,
					options);
			ImageLoader.getInstance().displayImage(
					UtilsTool.publicImageUrl + personImage, sImageView,
					options);
		}
	}

	/**
	 * 确定
	 * */
	public void sure(View v) {
		// Public with a View argument, the shape Android needs for a layout onClick handler; a
		// JSONException while building the request is only printed.
		try {
			sureDate();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求所属行业分类
	 * */
	private void requestStype(String evCode, final boolean showDialog) {// 选择所属行业
		// false:不显示对话框 true：显示
		JSONObject jsonObject = new JSONObject();
		// Sends command 129 with the given evCode. An empty ListEnumValues leaves jopStypeList as
		// it was and a network error is ignored, so a later tap on the industry field sends the
		// request again.
		try {
			jsonObject.put("Command", 129);
			jsonObject.put("evCode", evCode);
			reQueue(jsonObject, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					System.out.println(response.toString());
					JSONArray jsonArray;
					try {
						jsonArray = response.getJSONArray("ListEnumValues");
						if (jsonArray.length() > 0) {
							// Each response refills the list, so the preload and an early tap's
							// request do not list every industry twice.
							jopStypeList.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								jopStypeList.add(jsonArray.getJSONObject(i));
							}
							// With showDialog the dialog opens and the first entry is applied at
							// once, matching the item the dialog shows as checked.
							if (showDialog) {
								jopStypeSingleDialog(jopStypeList);
								industry = jopStypeList.get(0).getInt("id");
								industryText.setText(jopStypeList.get(0)
										.getString("ev_title"));
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void jopStypeSingleDialog(List<JSONObject> list)
			throws JSONException {
		// Titles come from the list argument while clicks read jopStypeList at the same index;
		// each call here passes jopStypeList, so the two agree. A missing ev_title throws before
		// the dialog is built.
		final String styleitems[] = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			styleitems[i] = list.get(i).getString("ev_title");
		}
		AlertDialog.Builder builde = new AlertDialog.Builder(this).setTitle("职位类别：")
				.setIcon(R.drawable.ic_launcher)
				.setSingleChoiceItems(styleitems, 0, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.out.println("你点击了" + styleitems[which]);
						try {
							// A tap applies the choice immediately, without waiting for a button.
							industryText.setText(jopStypeList.get(which)
									.getString("ev_title"));
							industry = jopStypeList.get(which).getInt("id");

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		// Both helpers return the builder they were given, so only the last result is used to show
		// the dialog; neither button undoes a choice already applied.
		setPositiveButton(builde);
		setNegativerButton(builde).create().show();
	}

	private AlertDialog.Builder setPositiveButton(AlertDialog.Builder builde) {
		return builde.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
	}

	private AlertDialog.Builder setNegativerButton(AlertDialog.Builder builde) {
		return builde.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}

				});
	}

	@Override
	public void onClick(View v) {// 点击事件
		// The two image views are wired in every layout, the city and industry fields only in the
		// editable form.
		switch (v.getId()) {
		case R.id.id_aa_businesscity:// 地区
			// onActivityResult accepts request 201 only with result code 200 and then reads
			// cityName and cityId from the returned intent.
			startActivityForResult(new Intent(getApplicationContext(),
					SelectCityActivity.class), 201);
			break;
		case R.id.id_aa_industry:// 所属行业
			try {
				// With the list already loaded the dialog opens and the first industry is applied
				// at once; otherwise the request opens it when the list arrives.
				if (jopStypeList.size() > 0) {
					jopStypeSingleDialog(jopStypeList);
					industry = jopStypeList.get(0).getInt("id");
					industryText.setText(jopStypeList.get(0).getString(
							"ev_title"));
				} else {
					requestStype("Industry", true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.id_aa_companyphtoto:// 企业入驻图片
			// An empty name opens the source chooser; any other value opens MyimageActivity on
			// that name.
			if (companyImage.equals("")) {// 新图片
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle("选择图片来源:");
				final String[] sources = { "拍照", "相册" };
				builder.setItems(sources, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// qnewImage is reset so a path from an earlier attempt is not reused; it
						// stays null when getlocatFile returns null, and then no camera opens.
						qnewImage = null;
						companyImage = "";
						if (which == 0) {// 拍照
							qnewImage = StaticPathTool.getlocatFile();// 保存图片文件夹
							if (qnewImage != null) {
								// The photo file sits in the returned folder, named by the current
								// time in milliseconds plus .jpg; request 220 later uploads it.
								qnewImage = new File(qnewImage, System
										.currentTimeMillis() + ".jpg");
								openCamera(qnewImage, 220);
							}

						} else {// 相册
							// Request 210 marks a gallery pick for the company image.
							openAblum(210);
						}
					}

				});
				builder.show();
			} else {// 有图片
				Intent intent = new Intent(getApplicationContext(),
						MyimageActivity.class);
				intent.putExtra("file", companyImage);
				// Status 2 opens the viewer with delect false, any other status with true; request
				// 4 lets result 5 clear this image.
				if (date.getCompanyCenter().getStatus() == 2) {
					intent.putExtra("delect", false);
				} else {
					intent.putExtra("delect", true);
				}
				startActivityForResult(intent, 4);// 删除该图片
			}
			break;
		case R.id.id_aa_personphoto:// 经营者图
			if (personImage.equals("")) {// 选择图片
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle("选择图片来源:");
				final String[] sources = { "拍照", "相册" };
				builder.setItems(sources, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Mirrors the company branch with snewImage, using request 120 for the
						// camera and 110 for the gallery.
						snewImage = null;
						personImage = "";
						if (which == 0) {// 拍照
							snewImage = StaticPathTool.getlocatFile();// 保存图片文件夹
							if (snewImage != null) {
								snewImage = new File(snewImage, System
										.currentTimeMillis() + ".jpg");
								openCamera(snewImage, 120);
							}

						} else {
							openAblum(110);
						}
					}

				});
				builder.show();
			} else {// 有图片
				Intent intent = new Intent(getApplicationContext(),
						MyimageActivity.class);
				intent.putExtra("file", personImage);
				if (date.getCompanyCenter().getStatus() == 2) {
					intent.putExtra("delect", false);
				} else {
					intent.putExtra("delect", true);
				}
				// Request 6 pairs with result 5 to clear the person image.
				startActivityForResult(intent, 6);// 删除该图片
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 打开相册
	 * */
	private void openAblum(int requestCode) {// 打开相册
		try {
			// Any exception while starting the picker, such as no app handling ACTION_PICK, is
			// caught and shown as a toast.
			Intent intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "打开图库失败", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 打开摄像头
	 * */
	private void openCamera(File newimage, int requestCode) {// 打开相机
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// A null file starts nothing and shows no toast. EXTRA_OUTPUT makes the camera write
			// to this file, which is why the result branch reads qnewImage or snewImage rather
			// than the returned intent.
			if (newimage != null) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(newimage));
				startActivityForResult(intent, requestCode);
			}
		} catch (Exception e) {
			StaticPathTool.setToast(getApplicationContext(), "打开相机失败");
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// File is Serializable, so each path, or null, goes into the bundle directly.
		outState.putSerializable("qnewImage", qnewImage);
		outState.putSerializable("snewImage", snewImage);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs before a result that was waiting for this screen, such as the camera's.
		qnewImage = (File) savedInstanceState.getSerializable("qnewImage");
		snewImage = (File) savedInstanceState.getSerializable("snewImage");
	}

	/**
	 * 回调
	 * */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		// Request codes: 201 city, 210 and 110 gallery for company and person, 220 and 120 camera
		// for company and person, 2 and 3 re-upload, 4 and 6 the viewer. The ifs are separate, but
		// each code matches one branch.
		if (requestCode == 201 && resultCode == 200) {// 选择城市
			businesscity.setText(data.getStringExtra("cityName"));
			cityId = data.getIntExtra("cityId", -1);
		}
		// A cancelled picker or camera leaves the image fields as they were.
		if (resultCode == RESULT_OK && (requestCode == 210 || requestCode == 110)) {
			// 打开新图库选择图片结果
			Uri conturi = data.getData();
			// The content URI is turned into a file path first, because the upload thread opens it
			// as a File.
			if (requestCode == 210) {// 企业入驻图片
				companyImage = StaticPathTool.getPath(getApplicationContext(),
						conturi);
				// The label under the image is hidden before the upload starts and shows again
				// only after a delete result.
				compant.setVisibility(View.GONE);
				imageDialog.show();
				new java.lang.Thread() {
					@Override
					public void run() {
						String RequestURL = UtilsTool.uploadimage
								+ "Action=2&UserId="
								+ date.getLandStatue().getUserId();
						// The returned value replaces the local path, so message 2 then loads
						// publicImageUrl plus that value into qImageView; the handler is also
						// passed to uploadFile.
						companyImage = UploadUtil.uploadFile(new File(
								companyImage), RequestURL, handler);
						handler.sendEmptyMessage(2);
					};
				}.start();
			} else {// 经营者图
				personImage = StaticPathTool.getPath(getApplicationContext(),
						conturi);
				person.setVisibility(View.GONE);
				imageDialog.show();
				new java.lang.Thread() {
					@Override
					public void run() {
						Looper.prepare();
						String RequestURL = UtilsTool.uploadimage
								+ "Action=3&UserId="
								+ date.getLandStatue().getUserId();
						personImage = UploadUtil.uploadFile(new File(
								personImage), RequestURL, handler);
						handler.sendEmptyMessage(3);
					};
				}.start();
			}
		} else if (resultCode == RESULT_OK && (requestCode == 220 || requestCode == 120)) {
			// 拍照的结果
			if (requestCode == 220) {// 企业入驻图片
				compant.setVisibility(View.GONE);
				imageDialog.show();
				new java.lang.Thread() {
					@Override
					public void run() {
						String RequestURL = UtilsTool.uploadimage
								+ "Action=2&UserId="
								+ date.getLandStatue().getUserId();
						// Uploads the file named before the camera opened, which the saved state
						// restores if the process was recreated.
						companyImage = UploadUtil.uploadFile(qnewImage,
								RequestURL, handler);
						handler.sendEmptyMessage(2);
					};
				}.start();

			} else {// 个人图片
				person.setVisibility(View.GONE);
				imageDialog.show();
				new java.lang.Thread() {
					@Override
					public void run() {
						Looper.prepare();
						String RequestURL = UtilsTool.uploadimage
								+ "Action=3&UserId="
								+ date.getLandStatue().getUserId();
						personImage = UploadUtil.uploadFile(snewImage, RequestURL, handler);
						handler.sendEmptyMessage(3);
					};
				}.start();
			}
		}

		if (requestCode == 3 && resultCode == RESULT_OK) {// 编辑经营者图片
			imageDialog.show();
			new java.lang.Thread() {
				@Override
				public void run() {
					Looper.prepare();
					String RequestURL = UtilsTool.uploadimage
							+ "Action=3&UserId="
							+ date.getLandStatue().getUserId();
					// Re-uploads whatever path personImage holds at this point.
					personImage = UploadUtil.uploadFile(new File(personImage),
							RequestURL, handler);
					handler.sendEmptyMessage(3);
				};
			}.start();
		} else if (requestCode == 3) {
			personImage = "";
		}

		if (requestCode == 2 && resultCode == RESULT_OK) {// 编辑企业图片
			imageDialog.show();
			new java.lang.Thread() {
				@Override
				public void run() {
					String RequestURL = UtilsTool.uploadimage
							+ "Action=2&UserId="
							+ date.getLandStatue().getUserId();
					companyImage = UploadUtil.uploadFile(
							new File(companyImage), RequestURL, handler);
					handler.sendEmptyMessage(2);
				};
			}.start();
		} else if (requestCode == 2) {
			// Any other result for request 2 empties companyImage in the same way.
			companyImage = "";
		}

		// Result 5 from the viewer resets the image to add_icon and shows its label again, so
		// sureDate will ask for a new one.
		if (resultCode == 5) {// 删除图片
			if (requestCode == 4) {// 企业图
				companyImage = "";
				qImageView.setImageResource(R.drawable.add_icon);
				compant.setVisibility(View.VISIBLE);
			} else if (requestCode == 6) {// 个人图片
				personImage = "";
				sImageView.setImageResource(R.drawable.add_icon);
				person.setVisibility(View.VISIBLE);
			}
		}
		// The superclass still receives every result after the branches above have run.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there.
	 * Upload threads post 2 or 3 to redraw an image, and UPLOAD_SUCCESS or UPLOAD_FAIL close the
	 * upload dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every upload thread posts 2 or 3 after uploadFile returns, so a redraw arrives
			// whether or not the upload succeeded.
			switch (msg.what) {
			case 2:// 企业图图片
				ImageLoader.getInstance().displayImage(
						UtilsTool.publicImageUrl + companyImage, qImageView,
						options);
				break;
			case 3:// 经营者图
				ImageLoader.getInstance().displayImage(
						UtilsTool.publicImageUrl + personImage, sImageView,
						options);
				break;
			case UploadUtil.UPLOAD_SUCCESS:// 上传成功
				imageDialog.dismiss();
				UtilsTool.setToast(getApplicationContext(), "上传成功");
				break;
			case UploadUtil.UPLOAD_FAIL:// 上传失败
				imageDialog.dismiss();
				UtilsTool.setToast(getApplicationContext(), "上传失败");
				break;
			default:
				break;
			}
		}
	};

	@SuppressWarnings("unused")
	private File startImageZoom(Uri uri, int code) {// 图片截取
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		File file = new File(StaticPathTool.getlocatFile(),
				System.currentTimeMillis() + ".jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		intent.putExtra("return-data", true);
		startActivityForResult(intent, code);
		return file;
	}

}
