/*
 * Shows a student's profile and lets the company invite the student to a job. setOnCreate reads
 * the "stuid" extra, binds the views and sends command 135 for that user. A positive Result passes
 * StuResume to setViewText; otherwise the server's ErrorMsg appears as a toast. setViewText fills
 * the text fields, marks the free half-days in the weekly grid through weekStringToNumber, and
 * adds one label per ListResume entry. yaoqing passes stuid to SelectJopActivity and closes this
 * screen.
 */
package com.ixretec.company.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixretec.company.BaseMainActivity;
import com.ixretec.company.R;
import com.ixretec.company.dialog.SelectJopActivity;
import com.ixretec.company.tool.UtilsTool;
import com.ixretec.company.view.FixGridLayout;
import com.ixretec.company.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: 学生个人资料界面
 * @Package com.ixretec.company.activity
 */

public class StudentActivity extends BaseMainActivity  {

	private TextView dreamText, nameText, sexText, ageText,  heightText,
			majorText,schoolText,contactsPhoneText, numberText , gradeText;
	/**
	 * Both are -1 when the intent lacks the extra.
	 */
	private int  stuid = -1,stype = -1;
	private ProgressBar progressBar;
	private RoundImageView roundImageView;
	private RatingBar ratingBar;
	private FixGridLayout wantLayout;
	/**
	 * Indexed by the slot number from weekStringToNumber. Odd indices 1 to 13 hold the morning
	 * cells and even indices 2 to 14 the afternoon cells, with Sunday at 1 and 2 and Monday at 3
	 * and 4. Index 0 stays null.
	 */
	private ImageView[] weekView = new ImageView[15];
	public DisplayImageOptions options;
	@Override
	public void setOnCreate() {
		setTitle("学生个人资料");

		Intent intent = getIntent();
		stuid = intent.getIntExtra("stuid", -1);
		stype = intent.getIntExtra("stype", -1);
		setBaseMainContentView(R.layout.activity_student);
		progressBar = (ProgressBar) findBaseMainViewById(R.id.pb_as_dreamprogress);
		roundImageView = (RoundImageView) findBaseMainViewById(R.id.rimage_as_image);
		ratingBar = (RatingBar) findBaseMainViewById(R.id.rb_as_bar);
		wantLayout = (FixGridLayout) findBaseMainViewById(R.id.ll_as_want);
		dreamText = (TextView) findBaseMainViewById(R.id.tv_as_dream);
		nameText = (TextView) findBaseMainViewById(R.id.tv_as_name);
		sexText = (TextView) findBaseMainViewById(R.id.tv_as_sex);
		ageText = (TextView) findBaseMainViewById(R.id.tv_as_age);
		heightText = (TextView) findBaseMainViewById(R.id.tv_as_height);
		schoolText = (TextView) findBaseMainViewById(R.id.tv_as_school);
		majorText = (TextView) findBaseMainViewById(R.id.tv_as_contacts);
		contactsPhoneText = (TextView) findBaseMainViewById(R.id.tv_as_contactphone);
		numberText = (TextView) findBaseMainViewById(R.id.tv_as_number);
		gradeText = (TextView) findBaseMainViewById(R.id.tv_as_grade);
		// The tab_a cells are mornings and the tab_p cells afternoons, numbered Monday to Sunday.
		// Sunday's pair sits at 1 and 2 so that each index matches its slot code.
		weekView[3] = (ImageView) findBaseMainViewById(R.id.tab_a1);
		weekView[5] = (ImageView) findBaseMainViewById(R.id.tab_a2);
		weekView[7] = (ImageView) findBaseMainViewById(R.id.tab_a3);
		weekView[9] = (ImageView) findBaseMainViewById(R.id.tab_a4);
		weekView[11] = (ImageView) findBaseMainViewById(R.id.tab_a5);
		weekView[13] = (ImageView) findBaseMainViewById(R.id.tab_a6);
		weekView[1] = (ImageView) findBaseMainViewById(R.id.tab_a7);
		weekView[4] = (ImageView) findBaseMainViewById(R.id.tab_p1);
		weekView[6] = (ImageView) findBaseMainViewById(R.id.tab_p2);
		weekView[8] = (ImageView) findBaseMainViewById(R.id.tab_p3);
		weekView[10] = (ImageView) findBaseMainViewById(R.id.tab_p4);
		weekView[12] = (ImageView) findBaseMainViewById(R.id.tab_p5);
		weekView[14] = (ImageView) findBaseMainViewById(R.id.tab_p6);
		weekView[2] = (ImageView) findBaseMainViewById(R.id.tab_p7);
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Command", 135);
			jsonObject.put("UserId", stuid);
			// The reply's StuResume object drives every profile field. A network error only shows
			// a toast and leaves the views as laid out.
			reQueue(jsonObject, new Response.Listener<JSONObject>() {
				
				@Override
				public void onResponse(JSONObject response) {
					try {
						if (response.getInt("Result")>0) {
							setViewText(response.getJSONObject("StuResume"));
						}else{
							UtilsTool.setToast(getApplicationContext(),
									response.getString("ErrorMsg"));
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
		
		// setViewText passes these options to ImageLoader for the avatar, which uses the loading
		// and fallback images set here.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.photoloading) //设置图片在加载时的显示
		.showImageOnFail(R.drawable.ico_big_touxiang)								//设置图片加载/解码过程中错误时候显示的图片     
		.cacheInMemory(true)										//设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)											//设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	/**
	 * Turns the comma-separated free-time text into slot indices for weekView. Each
	 * weekday-and-half-day label is replaced by its number, spaces are removed, and the text is
	 * split on commas. For example, "周一上午, 周日下午" becomes "3,2" and then {3, 2}. Any piece that
	 * does not reduce to a number makes parseInt throw NumberFormatException.
	 */
	private int[] weekStringToNumber(String freeTime) {
		freeTime = freeTime.replace("周一上午", "3");
		freeTime = freeTime.replace("周一下午", "4");
		freeTime = freeTime.replace("周二上午", "5");
		freeTime = freeTime.replace("周二下午", "6");
		freeTime = freeTime.replace("周三上午", "7");
		freeTime = freeTime.replace("周三下午", "8");
		freeTime = freeTime.replace("周四上午", "9");
		freeTime = freeTime.replace("周四下午", "10");
		freeTime = freeTime.replace("周五上午", "11");
		freeTime = freeTime.replace("周五下午", "12");
		freeTime = freeTime.replace("周六上午", "13");
		freeTime = freeTime.replace("周六下午", "14");
		freeTime = freeTime.replace("周日上午", "1");
		freeTime = freeTime.replace("周日下午", "2");
		freeTime = freeTime.replace(" ", "");
		String[] arrays = freeTime.split(",");
		int[] slots = new int[arrays.length];
		for (int i = 0; i < arrays.length; i++) {
			slots[i] = Integer.parseInt(arrays[i]);
		}
		return slots;
	}
	
	@SuppressLint("NewApi")
	private void setViewText(JSONObject jsonObject) throws JSONException{
		// The path from logoImg is appended to UtilsTool.publicImageUrl. A failed load shows the
		// default avatar set in options.
		ImageLoader.getInstance().displayImage(
				UtilsTool.publicImageUrl + jsonObject.getString("logoImg"), roundImageView, options);
		nameText.setText(jsonObject.getString("stuName"));

		// Only 1 and 2 set a label; any other value leaves sexText as laid out. The leading spaces
		// are part of the displayed text.
		switch (jsonObject.getInt("stuSex")) {
		case 1:
			sexText.setText("     男");
			break;
		case 2:
			sexText.setText("     女");
			break;
		default:
			break;
		}
		ageText.setText("年龄：" + jsonObject.getInt("ageYear") + "岁   ");
		// A height of 0 means no value was given, so it is shown as not filled in rather than as
		// 0cm.
		if (jsonObject.getInt("stuHeight") == 0) {
			heightText.setText("身高：" + "未填写");
		}else{
			heightText.setText("身高：" + jsonObject.getInt("stuHeight") + "cm");
		}
		schoolText.setText(jsonObject.getString("stuScholl"));
		majorText.setText(jsonObject.getString("profession"));
		contactsPhoneText.setText(jsonObject.getString("phone"));
		// getInt truncates a fractional average, so 4.7 shows as 4分 and four stars.
		gradeText.setText(jsonObject.getInt("eval_avg")+"分");
		ratingBar.setRating(jsonObject.getInt("eval_avg"));
		numberText.setText(jsonObject.getInt("sumWork")+"次");
		

		String freeTime = jsonObject.getString("freeTime");
		// An empty freeTime is skipped because splitting it gives one empty piece, which parseInt
		// would reject.
		if (!freeTime.equals("")) {
			int[] slots = weekStringToNumber(freeTime);
			for (int i = 0; i < slots.length; i++) {
				// The selected state marks a half-day as free. Each index must lie in 1 to 14, or
				// the array access throws.
				weekView[slots[i]].setSelected(true);
			}
		}
		
		// Each entry's ev_title becomes a TextView with the stroke_yellow_background drawable and
		// is appended to the FixGridLayout, giving one label per entry received.
		JSONArray  listArray = jsonObject.getJSONArray("ListResume");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < listArray.length(); i++) {
			JSONObject item = listArray.getJSONObject(i);
		    TextView textView = new TextView(this);
		    textView.setLayoutParams(params);
		    textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.stroke_yellow_background));
		    textView.setTextColor(getResources().getColor(R.color.white));
		    textView.setText(item.getString("ev_title"));
		    textView.setGravity(Gravity.CENTER);
		    wantLayout.addView(textView);
		}
	}
	
	/**
	 * Bound from the layout's invite button. The student id is passed on and this screen finishes,
	 * so pressing back in the job picker does not return here.
	 */
	public void yaoqing(View v){
		Intent intent = new Intent(getApplicationContext() ,SelectJopActivity.class);
		intent.putExtra("stuid", stuid);
		startActivity(intent);
		finish();
	}
}
