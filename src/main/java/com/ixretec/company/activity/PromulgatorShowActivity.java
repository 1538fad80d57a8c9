/*
 * Shows a job posting as an editable preview form. When started with a job id, it requests that
 * job with command 109 and fills the form and backing fields from the reply. It also preloads the
 * job type and welfare enum lists with command 129, so the pickers can open without waiting.
 * Pickers write both the visible label and fields such as jopstyle, paystype, jopWalf and
 * worlkTime, while date and area come back from other activities through onActivityResult. The
 * stype extra chooses which buttons show and whether leaving needs confirmation.
 */
package com.ixretec.company.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixretec.company.BaseMainActivity;
import com.ixretec.company.R;
import com.ixretec.company.bean.Commodity;
import com.ixretec.company.dialog.SeleckDateActivity;
import com.ixretec.company.dialog.SeleckTimeDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so one onClick switch on the view id serves every picker
 * wired in setLiener.
 */
public class PromulgatorShowActivity extends BaseMainActivity implements
		View.OnClickListener {

	/**
	 * Text fields filled by setViewText; sex and meeting fields show labels derived from codes,
	 * not the codes themselves.
	 */
	private EditText joptitleEdit,jopnumberEdit,
					payEdit,
					addressEdit,
					sexEdit,heightEdit,
					meetEdit,
					meetaddEdit,
					jopcontent,
					contactsEdit,contactsPhoneEdit,
					placeEdit
					;
	/**
	 * Picker labels; a tap on one opens the dialog or activity chosen in onClick.
	 */
	private TextView moneyUnitText,howpayText,jopstyleText,jopdate1Text,jopdate2Text,
			jopTime1Text,jopTime2Text,jopPlaceText,jopwalfText;
	private LinearLayout meetLayout;
	private Button renewbutton,newbutton;
	/**
	 * Codes mirrored from the job record; -1 means not yet set by setViewText or a picker.
	 * paystype runs 1 to 4 for 日结, 周结, 月结, 完工结.
	 */
	private int paystype=-1,sex=-1,meet=-1,jopstyle=-1;
	/**
	 * Unit shown after 元/ in the money label, replaced by moneyUnit from the server.
	 */
	private String timeMoney="天";
	private JSONObject mainjsonObject = new JSONObject();
	private List<String> list = new ArrayList<String>();
	private Commodity commodity=null;
	/**
	 * Filled by requestStype; while empty, a click requests it again with the dialog open.
	 */
	private List<JSONObject> jopStypeList=new ArrayList<JSONObject>();	//工作类型
	private List<JSONObject> JopWalfList=new ArrayList<JSONObject>();	//福利待遇
	/**
	 * Comma-joined welfare ids with the trailing comma trimmed, empty when none is picked.
	 */
	private String jopWalf="";
	/**
	 * Titles and checked flags for the welfare dialog, rebuilt on each opening and read by the
	 * confirm handler in setMultiPositiveButton.
	 */
	private String[] walfitems;
	private boolean[] result;
	/**
	 * Start and end of the work date range and of the daily hours, two entries each.
	 */
	private String[] worlkDate=new String[2],
					 worlkTime=new String[2];
	/**
	 * Both default to -1 when the intent lacks the extra; jopId -1 means there is no job to load.
	 */
	private int jopId=-1;
	private int stype=-1;
	@Override
	public void setOnCreate() {
		jopId = getIntent().getIntExtra("jopid", -1);
		stype = getIntent().getIntExtra("stype", -1);
		setTitle("职位预览");
		setBaseMainContentView(R.layout.activity_promulgatorshow);
		
		// 系统新增item
		renewbutton = (Button) findBaseMainViewById(R.id.btn_ap_renew);
		newbutton = (Button) findBaseMainViewById(R.id.btn_ap_new);
		
		//职位类型
		jopstyleText = (TextView) findBaseMainViewById(R.id.id_ap_jopstyle);
		
		//职位名称
		joptitleEdit = (EditText) findBaseMainViewById(R.id.id_ap_joptitle);
		//招聘人数
		jopnumberEdit = (EditText) findBaseMainViewById(R.id.id_ap_jopnumber);

		//薪资及单位 元/天、元/时、元/月
		payEdit = (EditText) findBaseMainViewById(R.id.id_ap_pay);
		moneyUnitText = (TextView) findBaseMainViewById(R.id.id_ap_paystyle);
		list.add("元/天");
		list.add("元/时");
		list.add("元/月");
		//结算方式
		howpayText = (TextView) findBaseMainViewById(R.id.id_ap_howpay);
		
		//职位地址
		addressEdit = (EditText) findBaseMainViewById(R.id.id_ap_address);
		//工作日期
		jopdate1Text = (TextView) findBaseMainViewById(R.id.id_ap_jopdate1);
		//工作时间
		jopTime1Text = (TextView) findBaseMainViewById(R.id.id_ap_joptime1);
		jopTime2Text = (TextView) findBaseMainViewById(R.id.id_ap_joptime2);
		//性别
		sexEdit = (EditText) findBaseMainViewById(R.id.id_ap_sex);
		//身高
		heightEdit = (EditText) findBaseMainViewById(R.id.id_ap_height);
		//面试
		meetEdit = (EditText) findBaseMainViewById(R.id.id_ap_meeting);
		meetLayout = (LinearLayout) findBaseMainViewById(R.id.llayout_meet);
		meetaddEdit =(EditText) findBaseMainViewById(R.id.id_ap_meet);
		//联系人
		contactsEdit = (EditText) findBaseMainViewById(R.id.id_ap_contacts);
		contactsPhoneEdit = (EditText) findBaseMainViewById(R.id.id_ap_contactsphone);
		//集合地点
		placeEdit = (EditText) findBaseMainViewById(R.id.id_ap_place);
		
		jopPlaceText = (TextView) findBaseMainViewById(R.id.id_ap_jopplace);
		//工作内容
		jopcontent = (EditText) findBaseMainViewById(R.id.id_ap_jopcontent);
		
		jopwalfText = (TextView) findBaseMainViewById(R.id.id_ap_jopwalf);
		
		// Without a job id there is nothing to renew, so that button is hidden; stype 201 hides
		// the new button and 202 shows only the new button.
		if(jopId==-1){
			renewbutton.setVisibility(View.GONE);
		}
		switch (stype) {
		case 201:
			newbutton.setVisibility(View.GONE);
			break;

		case 202:
			renewbutton.setVisibility(View.GONE);
			newbutton.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// Both lists load at start without opening a dialog, so later clicks can show the pickers
		// at once; each result replaces the earlier entries.
		requestStype("jobType",false);
		requestStype("Welfare",false);
		
		if(jopId!=-1){
			try {
				// Command 109 asks for one job by id; only a reply with Result 1 fills the form,
				// and request errors are ignored.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("Command", 109);
				jsonObject.put("jobId", jopId);
				
				System.out.println(jsonObject.toString());
				reQueue(jsonObject, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println(response.toString());
						try {
							if (response.getInt("Result") == 1) {
								setViewText(response.getJSONObject("ComPanyJob"));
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
	}

	/**
	 * Routes the seven picker views to this activity's onClick.
	 */
	private void setLiener(){
		jopwalfText.setOnClickListener(this);		//职位福利
		jopPlaceText.setOnClickListener(this);		//职位地点
		jopTime2Text.setOnClickListener(this);		//结束时间
		jopTime1Text.setOnClickListener(this);		//开始时间
		jopdate1Text.setOnClickListener(this);		//职位日期
		howpayText.setOnClickListener(this);		//结算方式
		jopstyleText.setOnClickListener(this);		//职位类型
	}
	
	/**
	 * Copies one job record into the form and backing fields; a missing key throws JSONException,
	 * which the caller only prints, so fields after that key stay unfilled.
	 */
	private void setViewText(JSONObject job) throws JSONException{
		jopstyleText.setText(job.getString("jobTypeName"));
		jopstyle=job.getInt("jobType");
		joptitleEdit.setText(job.getString("jobTitle"));
		jopnumberEdit.setText(job.getInt("personNum")+"");
		payEdit.setText(job.getString("money"));
		timeMoney=job.getString("moneyUnit");
		moneyUnitText.setText("元/"+timeMoney);
		paystype=job.getInt("payment");
		// Codes outside 1 to 4 leave the settlement label unchanged.
		switch (paystype) {
		case 1:
			howpayText.setText("日结");
			break;
		case 2:
			howpayText.setText("周结");
			break;
		case 3:
			howpayText.setText("月结");
			break;
		case 4:
			howpayText.setText("完工结");
			break;
		default:
			break;
		}
		// A fresh Commodity holds the area ids and coordinates; picking a place later replaces it
		// with the one parsed from CityActivity's result.
		commodity=new Commodity();
		commodity.setDisID(job.getInt("disID"));//区/县
		commodity.setAreaName(job.getString("areaName"));
		commodity.setId(job.getInt("area"));					//区/县
		commodity.setCityID(job.getInt("cityID"));			//市
		commodity.setProID(job.getInt("proID"));				//省
		commodity.setLatitude(job.getString("latitude"));	//纬度
		commodity.setLongitude(job.getString("Longitude"));	//经度
		jopPlaceText.setText(commodity.getAreaName());
		addressEdit.setText(job.getString("jobAddress"));
		worlkDate[0]=job.getString("beginDate");
		worlkDate[1]=job.getString("endDate");
		jopdate1Text.setText(worlkDate[0]+"~"+worlkDate[1]);
		// jobtimes holds one "-", e.g. "09:00-18:00" gives start "09:00" and end "18:00"; with
		// no "-" the end is left empty.
		worlkTime=Arrays.copyOf(job.getString("jobtimes").split("-"), 2);
		jopTime1Text.setText(worlkTime[0]);
		jopTime2Text.setText(worlkTime[1]);
		sex=job.getInt("jobSex");
		// Codes 0, 1 and 2 map to 不限, 男 and 女; other codes leave the text as it was.
		switch (sex) {
		case 0:
			sexEdit.setText("不限");
			break;
		case 1:
			sexEdit.setText("男");
			break;
		case 2:
			sexEdit.setText("女");
			break;
		default:
			break;
		}
			// A height of 0 shows an empty field instead of "0".
			if(job.getInt("jobHeight")!=0){
				heightEdit.setText(job.getInt("jobHeight")+"");
			}else{
				heightEdit.setText("");
			}
		meet = job.getInt("isOral");
		// Only isOral 1 reveals the meeting address block; otherwise its visibility is left as the
		// layout set it.
		if(meet==1){
			meetEdit.setText("是");
			meetLayout.setVisibility(View.VISIBLE);
		}else{
			meetEdit.setText("否");
		}
		
		meetaddEdit.setText(job.getString("oralAddress"));
		jopcontent.setText(job.getString("jobDetails"));
		contactsEdit.setText(job.getString("jobLinkMan"));
		contactsPhoneEdit.setText(job.getString("jobTel"));
		placeEdit.setText(job.getString("gatherAddress"));
		//福利待遇
		JSONArray jsonArray = job.getJSONArray("Listwelfare");
		String jopwalfString="";
		for(int i=0;i<jsonArray.length();i++){
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			jopWalf+=jsonObject.getInt("id")+",";
			jopwalfString+=jsonObject.getString("ev_title")+",";
		}
		if(!jopWalf.equals("")){
			jopWalf=jopWalf.substring(0, jopWalf.length()-1);
			jopwalfText.setText(jopwalfString.substring(0, jopwalfString.length()-1));	
		}else{
			// With no welfare ids the label reads 无.
			jopwalfText.setText("无");
		}
	}
	
	/**
	 * 结算方式弹出框
	 */
	private void howPaySingleDialog() {
		// Item index plus one is the payment code, so index 0 gives 1, matching the codes
		// setViewText reads.
		final String[] items = {"日结","周结","月结","完工结"} ;
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("工资结算方式：").setIcon(R.drawable.ic_launcher)
				.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Applied on tap, so 取消 does not undo the choice.
						paystype=whichButton+1;
						howpayText.setText(items[whichButton]);
						System.out.println("你点击了" + items[whichButton]);
					}
				});
		// Neither button does more than close the dialog.
		setPositiveButton(builder);
		setNegativerButton(builder).create().show();
	}
	
	
	/**
	 * 查询职位类型及福利待遇
	 * @param evCode
	 * @param openDialog
	 */
	private void requestStype(final String evCode,final boolean openDialog){
		// Command 129 with evCode fetches one enum list; the callback handles only jobType and
		// Welfare.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Command", 129);
			jsonObject.put("evCode", evCode);

			reQueue(jsonObject, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					
					System.out.println(response.toString());
					try {
						JSONArray jsonArray = response.getJSONArray("ListEnumValues");
						// An empty array leaves the stored list and the form untouched.
						if (jsonArray.length()>0) {
							if (evCode.equals("jobType")) {
								jopStypeList.clear();
								for(int i=0;i<jsonArray.length();i++){									
									jopStypeList.add(jsonArray.getJSONObject(i));
								}
								// When opened on demand, the first item becomes the selection,
								// matching the dialog's preselected index 0.
								if(openDialog){
									jopStypeSingleDialog(jopStypeList);
									jopstyle=jopStypeList.get(0).getInt("id");
									jopstyleText.setText(jopStypeList.get(0).getString("ev_title"));
								}
								return;
							}else if (evCode.equals("Welfare")) {
								JopWalfList.clear();
								for(int i=0;i<jsonArray.length();i++){									
									JopWalfList.add(jsonArray.getJSONObject(i));
								}
								if(openDialog){
									jopWalfMultiDialog(JopWalfList);
								}
								return;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError volleyError) {

				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 职位类型弹出框
	 * @throws JSONException 
	 */
	private void jopStypeSingleDialog(List<JSONObject> list) throws JSONException {
		// Titles come from the passed list, but a click reads jopStypeList, so indexes line up
		// because callers pass that same list.
		final String[] styleitems = new String[list.size()] ;
		for(int i=0;i<list.size();i++){
			styleitems[i]=list.get(i).getString("ev_title");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("职位类别：").setIcon(R.drawable.ic_launcher)
				.setSingleChoiceItems(styleitems, 0, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.out.println("你点击了" + styleitems[which]);
						try {
							jopstyleText.setText(jopStypeList.get(which).getString("ev_title"));
							jopstyle=jopStypeList.get(which).getInt("id");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		setPositiveButton(builder);
		setNegativerButton(builder).create().show();
	}
	
	/**
	 * 福利待遇多选按钮
	 * @param list
	 * @throws JSONException 
	 */
	private void jopWalfMultiDialog(List<JSONObject> list) throws JSONException  {
		// Flags start all false on each opening, so earlier welfare picks are not shown checked.
		walfitems = new String[list.size()] ;
		result = new boolean[list.size()];
		for(int i=0;i<list.size();i++){
			walfitems[i]=list.get(i).getString("ev_title");
			result[i] = false;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("选择福利待遇：").setIcon(R.drawable.ic_launcher)
				.setMultiChoiceItems(walfitems, result, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
						result[whichButton] = isChecked; // 记录该项的选中状态
						}
				});
		
		setMultiPositiveButton(builder);
		setNegativerButton(builder).create().show();
	}
	/**
	 * On confirm, rebuilds the label and jopWalf from result; with titles A, B, C, ids 5, 6, 7 and
	 * flags true, false, true, the label becomes "A,C" and jopWalf "5,7".
	 */
	private AlertDialog.Builder setMultiPositiveButton(AlertDialog.Builder builder){
		return builder.setPositiveButton("确定", new DialogInterface.OnClickListener() 	  {
			public void onClick(DialogInterface dialog, int which){
				String str = "";
				jopWalf = "";
				for (int i = 0; i < result.length; i++) {
					if (result[i] == true) { // 如果该项选择就将该项的内容连接到str
						str+=walfitems[i]+",";
						try {
							jopWalf+=JopWalfList.get(i).getInt("id")+",";
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// With no pick, str stays empty, so the label is cleared and jopWalf stays empty.
				if(str.length()>1){
					jopwalfText.setText(str.substring(0, str.length()-1));
					jopWalf=jopWalf.substring(0, jopWalf.length()-1);
				}else{
					jopwalfText.setText("");
				}
				System.out.println("你点击了" + str);
			}
		});
	}
	
	/**
	 * Empty handler; AlertDialog closes itself when a button is pressed.
	 */
	private AlertDialog.Builder setPositiveButton(AlertDialog.Builder builder){
		return builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
		});
	}
	private AlertDialog.Builder setNegativerButton(AlertDialog.Builder builder){
		return builder.setNegativeButton("取消", new DialogInterface.OnClickListener() 	  {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ap_jopstyle:		//职位类型
			try {
				// Lists are kept after the first load; while empty, the request runs with openDialog
				// true so the dialog opens once the data arrives.
				if ((jopStypeList.size()>0)) {
					jopStypeSingleDialog(jopStypeList);
					// If no type was chosen yet, the first one is selected up front, matching the
					// dialog's default check.
					if(jopstyleText.getText().toString().length()==0){
						jopstyle=jopStypeList.get(0).getInt("id");
						jopstyleText.setText(jopStypeList.get(0).getString("ev_title"));
					}
				}else{
					requestStype("jobType",true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.id_ap_jopwalf:		//福利待遇
			try {
				if (JopWalfList.size()>0) {
					jopWalfMultiDialog(JopWalfList);
				}else{
					requestStype("Welfare",true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.id_ap_howpay:			//结算方式
			howPaySingleDialog();
			// Likewise, an empty settlement label defaults to 日结, code 1.
			if(howpayText.getText().toString().length()==0){
				paystype=1;
				howpayText.setText("日结");
			}
			break;
		case R.id.id_ap_jopplace:		//职位地点
			// Request codes 201 and 101 are matched in onActivityResult together with their result
			// codes.
			startActivityForResult(new Intent(getApplicationContext(),CityActivity.class), 201);
			break;
		case R.id.id_ap_jopdate1:		//工作日期
			startActivityForResult(new Intent(getApplicationContext(),SeleckDateActivity.class), 101);
			break;
		case R.id.id_ap_joptime1:		//开始时间
			// Passing null as the old value makes the time dialog start at the current time.
			showTime("开始时间",null,jopTime1Text);
			break;
		case R.id.id_ap_joptime2:		//结束时间
			showTime("结束时间",null,jopTime2Text);
			break;
		default:
			break;
		}
	}
	private void showTime(String title,String oldDate,final TextView view) {
		SeleckTimeDialog timeDialog = new SeleckTimeDialog(this);
		// An old value must have the form "HH:mm"; both parts are parsed as integers.
		if(oldDate!=null&&!oldDate.isEmpty()){
			String[] strings = oldDate.split(":");
			timeDialog.setTime(Integer.parseInt(strings[0]), Integer.parseInt(strings[1]));
		}else{
			Calendar c = Calendar.getInstance();  
			 int hour = c.get(Calendar.HOUR_OF_DAY);// 获取当前小时
			 int minute = c.get(Calendar.MINUTE);// 获取当前分钟
			 timeDialog.setTime(hour,minute);
		}
		timeDialog.show();
		timeDialog.setBirthdayListener(new SeleckTimeDialog.OnBirthListener() {
			
			@Override
			public void onClick(String hour, String minute) {
				// A null hour or minute falls back to a fixed value, so the label always gets an
				// hour:minute pair.
				hour=hour==null?"02":hour; 
				minute=minute==null?"00":minute; 
				view.setText(hour +":"+ minute);
			}
		});
		timeDialog.setTitle(title);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The date picker returns "start~end" with result code 100; splitting on "~" gives the
		// same two-entry form setViewText builds from beginDate and endDate.
		if(requestCode==101&&resultCode==100){
			jopdate1Text.setText(data.getStringExtra("result"));
			worlkDate=data.getStringExtra("result").split("~");
		}
		// CityActivity returns a Commodity as JSON with result code 200, replacing the one built
		// from the loaded job.
		if(requestCode==201&&resultCode==200){
			String str = data.getStringExtra("result");
			Gson gson = new Gson();
			commodity = gson.fromJson(str,Commodity.class);
			jopPlaceText.setText(commodity.getAreaName());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void toggleMenu(View v) {
		// Only stype 200 closes at once; any other value asks for confirmation first.
		if(stype!=200){
		surBowOut();
		}else{
		 finish();
		}
		
	}
	@Override
	public void onBackPressed() {
		// Same rule as toggleMenu, applied to the back key.
		if(stype!=200){
			surBowOut();
		}else{
			 finish();
		}
	}
	
	/**
	 * Asks whether to drop the unpublished job; only 确定 finishes the activity, while 取消 just
	 * closes the dialog.
	 */
	private void surBowOut() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("业务提示：")
				.setIcon(getResources().getDrawable(R.drawable.ic_launcher)).setMessage("该职位尚未发布，确定取消发布？");
		setBackPositiveButton(builder);
		setNegativerButton(builder).create().show();
	}
	private AlertDialog.Builder setBackPositiveButton(AlertDialog.Builder builder){
		return builder.setPositiveButton("确定", new DialogInterface.OnClickListener() 	  {
			public void onClick(DialogInterface dialog, int which){
				finish();
			}
		});
	}
}
