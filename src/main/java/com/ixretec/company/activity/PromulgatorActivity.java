/*
 * Lets a company user fill in a job-posting form and send it to the server with command 110,
 * optionally prefilled from a stored job fetched with command 109. setOnCreate binds the views and
 * listeners, preloads the job-type and welfare enums with command 129 and, when a jobid extra is
 * present, fills the form through setViewText. Picker dialogs and child activities write their
 * choices into fields such as jopstyle, paystype, sex, meet, jopWalf, worlkDate and commodity.
 * sureadd later reads those fields to build mainjsonObject and checks them in a fixed order. Only
 * when every required check passes does sure send the request, and a positive Result closes the
 * screen.
 */
package com.ixretec.company.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixretec.company.BaseMainActivity;
import com.ixretec.company.R;
import com.ixretec.company.bean.Commodity;
import com.ixretec.company.dialog.SeleckDateActivity;
import com.ixretec.company.dialog.SeleckTimeDialog;
import com.ixretec.company.tool.StaticIsTool;
import com.ixretec.company.tool.UtilsTool;
import com.ixretec.company.viewtool.CommonAdapter;
import com.ixretec.company.viewtool.ViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromulgatorActivity extends BaseMainActivity implements
		View.OnClickListener {

	/**
	 * These text views act as pickers: clicking one opens a dialog or a child activity, and the
	 * chosen text is shown here.
	 */
	private TextView jopstyleText, howpayText, jopdate1Text, jopTime1Text,
			jopTime2Text, jopwalfText, jopPlaceText;// 职位类别（行业
	private EditText joptitleEdit, jopnumberEdit, payEdit, addressEdit,
			heightEdit, meetaddEdit, contactsEdit, contactsPhoneEdit,
			placeEdit, jopcontent;
	private Spinner spinner;
	/**
	 * A value of -1 means nothing has been chosen yet, and sureadd refuses to submit while
	 * jopstyle, paystype, sex or meet is still -1. paystype 1 to 4 stands for 日结, 周结, 月结 and 完工结.
	 * sex is 0 for no requirement, 1 for 男 and 2 for 女. meet is 1 when there is an interview and 0
	 * when there is not.
	 */
	private int paystype = -1, sex = -1, meet = -1,jopstyle=-1;
	private LinearLayout meetLayout;
	private RadioGroup sexGroup, meetGroup;
	/**
	 * Sent as moneyUnit. The spinner keeps it in step with its position: 0 gives 天, 1 gives 时 and
	 * 2 gives 月.
	 */
	private String timeMoney = "天";
	private Button renewbutton, newbutton;
	/**
	 * Request body for command 110. add replaces it with a new object before validating, while
	 * resev adds jobId to the existing object.
	 */
	private JSONObject mainjsonObject = new JSONObject();
	private List<String> list = new ArrayList<String>();
	/**
	 * Holds the area chosen in CityActivity or rebuilt from a fetched job. Its id, longitude and
	 * latitude go into the request. While it is null, sureadd stops with the 请选择工作区域 toast.
	 */
	private Commodity commodity = null;
	/**
	 * Enum entries from command 129, each carrying id and ev_title. Dialog row indices map
	 * directly onto these list indices.
	 */
	private List<JSONObject> jopStypeList = new ArrayList<JSONObject>();
	private List<JSONObject> JopWalfList = new ArrayList<JSONObject>();
	/**
	 * Comma-separated welfare ids, for example "3,7", sent as welfare. It stays empty when no
	 * welfare is chosen.
	 */
	private String jopWalf = "";
	/**
	 * Begin and end dates, taken from a "begin~end" string.
	 */
	private String[] worlkDate = new String[2];
	/**
	 * Start and end times, taken by splitting the stored jobtimes value on "-".
	 */
	private String[] worlkTime = new String[2];
	/**
	 * jopId is the job to prefill, which resev also sends as jobId; -1 means there is none. stype
	 * is the launch mode from the intent.
	 */
	private int jopId = -1, stype = -1;

	@Override
	public void setOnCreate() {
		// Both extras default to -1 when absent, which selects the plain new-posting path.
		jopId = getIntent().getIntExtra("jopid", -1);
		stype = getIntent().getIntExtra("stype", -1);

		// Mode 202 changes only the title; both branches use the same layout.
		if (stype == 202) {
			setTitle("再次发布职位");
			setBaseMainContentView(R.layout.activity_promulgator);
		} else {
			setTitle("发布职位");
			setBaseMainContentView(R.layout.activity_promulgator);
		}

		renewbutton = (Button) findBaseMainViewById(R.id.btn_ap_renew);
		newbutton = (Button) findBaseMainViewById(R.id.btn_ap_new);
		jopstyleText = (TextView) findBaseMainViewById(R.id.id_ap_jopstyle);
		joptitleEdit = (EditText) findBaseMainViewById(R.id.id_ap_joptitle);
		jopnumberEdit = (EditText) findBaseMainViewById(R.id.id_ap_jopnumber);
		payEdit = (EditText) findBaseMainViewById(R.id.id_ap_pay);
		spinner = (Spinner) findBaseMainViewById(R.id.spinner_ap);

		// The order of these entries must match the position switch below and the setSelection
		// mapping in setViewText.
		list.add("元/天");
		list.add("元/时");
		list.add("元/月");

		spinner.setAdapter(new CommonAdapter<String>(this, list,
				R.layout.item_onetext) {
			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setText(R.id.onetextitem, item);
			}
		});
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				switch (position) {
				case 0:
					timeMoney = "天";
					break;
				case 1:
					timeMoney = "时";
					break;
				case 2:
					timeMoney = "月";
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Selects 元/天 so the spinner agrees with timeMoney's initial 天.
		spinner.setSelection(0, true);
		howpayText = (TextView) findBaseMainViewById(R.id.id_ap_howpay);
		addressEdit = (EditText) findBaseMainViewById(R.id.id_ap_address);
		jopdate1Text = (TextView) findBaseMainViewById(R.id.id_ap_jopdate1);
		jopTime1Text = (TextView) findBaseMainViewById(R.id.id_ap_joptime1);
		jopTime2Text = (TextView) findBaseMainViewById(R.id.id_ap_joptime2);
		sexGroup = (RadioGroup) findBaseMainViewById(R.id.radio_group_sex);
		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_man:
					sex = 1;
					break;
				case R.id.radio_women:
					sex = 2;
					break;
				case R.id.radio_no:
					sex = 0;
					break;
				}
			}
		});
		heightEdit = (EditText) findBaseMainViewById(R.id.id_ap_height);
		meetGroup = (RadioGroup) findBaseMainViewById(R.id.radio_group_meeting);
		meetLayout = (LinearLayout) findBaseMainViewById(R.id.llayout_meet);
		meetGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than radio_t counts as no interview and hides the
				// interview-address layout.
				meet = (checkedId == R.id.radio_t) ? 1 : 0;
				if (meet == 1) {
					meetLayout.setVisibility(View.VISIBLE);
				} else {
					meetLayout.setVisibility(View.GONE);
				}
			}
		});
		meetaddEdit = (EditText) findBaseMainViewById(R.id.id_ap_meet);
		contactsEdit = (EditText) findBaseMainViewById(R.id.id_ap_contacts);
		contactsPhoneEdit = (EditText) findBaseMainViewById(R.id.id_ap_contactsphone);
		placeEdit = (EditText) findBaseMainViewById(R.id.id_ap_place);
		jopPlaceText = (TextView) findBaseMainViewById(R.id.id_ap_jopplace);
		jopcontent = (EditText) findBaseMainViewById(R.id.id_ap_jopcontent);
		jopwalfText = (TextView) findBaseMainViewById(R.id.id_ap_jopwalf);
		// With no job to load, btn_ap_renew is hidden, because resev does nothing without a jopId.
		if (jopId == -1) {
			renewbutton.setVisibility(View.GONE);
		}
		// Every branch attaches the picker listeners; the cases differ only in which buttons show.
		// 201 hides btn_ap_new. 202 hides btn_ap_renew and shows btn_ap_new.
		switch (stype) {
		case 201:
			setLiener();
			newbutton.setVisibility(View.GONE);
			break;
		case 202:
			setLiener();
			renewbutton.setVisibility(View.GONE);
			newbutton.setVisibility(View.VISIBLE);
			break;
		default:
			setLiener();
			break;
		}

		// Preloads both enum lists without opening dialogs, so a later tap can open its dialog at
		// once.
		requestStype("jobType", false);
		requestStype("Welfare", false);

		// Command 109 fetches the stored job, and only Result 1 fills the form. Network errors are
		// ignored, which leaves the form blank.
		if (jopId != -1) {
			try {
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
	 * Routes clicks on all seven picker text views to this activity's onClick.
	 */
	private void setLiener() {
		jopwalfText.setOnClickListener(this);
		jopPlaceText.setOnClickListener(this);
		jopTime2Text.setOnClickListener(this);
		jopTime1Text.setOnClickListener(this);
		jopdate1Text.setOnClickListener(this);
		howpayText.setOnClickListener(this);
		jopstyleText.setOnClickListener(this);
	}

	/**
	 * Copies the fetched job into both the views and the backing state fields, so an unchanged
	 * prefilled form can pass sureadd. A missing key throws JSONException, which stops the fill
	 * partway; the caller catches it, and the later fields stay blank.
	 */
	private void setViewText(JSONObject job)
			throws JSONException {

		jopstyleText.setText(job.getString("jobTypeName"));
		jopstyle = job.getInt("jobType");
		joptitleEdit.setText(job.getString("jobTitle"));
		jopnumberEdit.setText(job.getInt("personNum") + "");
		payEdit.setText(job.getString("money"));
		timeMoney = job.getString("moneyUnit");
		// Any unit other than 天 or 时 falls back to the monthly entry.
		if (timeMoney.equals("天")) {
			spinner.setSelection(0, true);
		} else if (timeMoney.equals("时")) {
			spinner.setSelection(1, true);
		} else {
			spinner.setSelection(2, true);
		}
		paystype = job.getInt("payment");
		// Payment codes follow the howPaySingleDialog row order plus one. Any other code leaves
		// the label blank, although paystype still holds that code.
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
		// Rebuilds the same Commodity shape that CityActivity returns, so an untouched area is
		// resent unchanged.
		commodity = new Commodity();
		commodity.setDisID(job.getInt("disID"));
		commodity.setAreaName(job.getString("areaName"));
		commodity.setId(job.getInt("area"));
		commodity.setCityID(job.getInt("cityID"));
		commodity.setProID(job.getInt("proID"));
		commodity.setLatitude(job.getString("latitude"));
		commodity.setLongitude(job.getString("Longitude"));
		jopPlaceText.setText(commodity.getAreaName());
		addressEdit.setText(job.getString("jobAddress"));
		worlkDate[0] = job.getString("beginDate");
		worlkDate[1] = job.getString("endDate");
		jopdate1Text.setText(worlkDate[0] + "~" + worlkDate[1]);
		// jobtimes is split on "-", so "08:00-17:00" gives a start of 08:00 and an end of 17:00.
		worlkTime = job.getString("jobtimes").split("-");
		jopTime1Text.setText(worlkTime[0]);
		jopTime2Text.setText(worlkTime[1]);
		sex = job.getInt("jobSex");
		switch (sex) {
		case 0:
			sexGroup.check(R.id.radio_no);
			break;
		case 1:
			sexGroup.check(R.id.radio_man);
			break;
		case 2:
			sexGroup.check(R.id.radio_women);
			break;
		default:
			break;
		}
		// A stored height of 0 means no requirement and shows as an empty field, which sureadd
		// then skips.
		if (job.getInt("jobHeight") != 0) {
			heightEdit.setText(job.getInt("jobHeight") + "");
		} else {
			heightEdit.setText("");
		}
		meet = job.getInt("isOral");
		if (meet == 1) {
			meetGroup.check(R.id.radio_t);
			meetaddEdit.setVisibility(View.VISIBLE);
		} else {
			meetGroup.check(R.id.radio_f);
		}
		meetaddEdit.setText(job.getString("oralAddress"));
		jopcontent.setText(job.getString("jobDetails"));
		contactsEdit.setText(job.getString("jobLinkMan"));
		contactsPhoneEdit.setText(job.getString("jobTel"));
		placeEdit.setText(job.getString("gatherAddress"));
		// Collects ids and titles in parallel and then trims the trailing comma. For example, ids
		// 3 and 7 titled A and B give jopWalf "3,7" and the label "A,B".
		JSONArray jsonArray = job.getJSONArray("Listwelfare");
		String jopwalfString = "";
		for (int j = 0; j < jsonArray.length(); j++) {
			JSONObject jsonObject = jsonArray.getJSONObject(j);
			jopWalf += jsonObject.getInt("id") + ",";
			jopwalfString += jsonObject.getString("ev_title") + ",";
		}
		if (!jopWalf.equals("")) {
			jopWalf = jopWalf.substring(0, jopWalf.length() - 1);
			jopwalfText.setText(jopwalfString.substring(0,
					jopwalfString.length() - 1));
		}
	}

	/**
	 * The dialog marks row 0, but paystype changes only when a row is clicked. onClick fills in 日结
	 * when the label is empty, so dismissing without a choice still leaves payment 1. Clicking row
	 * 2 (月结) gives paystype 3.
	 */
	private void howPaySingleDialog() {
		final String[] items = { "日结", "周结", "月结", "完工结" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("选择工资结算方式：")
				.setIcon(R.drawable.ic_launcher)
				.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						paystype = which + 1;
						howpayText.setText(items[which]);
						System.out.println("你点击了" + items[which]);
					}
				});
		// Both buttons only dismiss the dialog, because each row click has already applied the
		// choice.
		setPositiveButton(builder);
		setNegativerButton(builder).create().show();
	}

	/**
	 * Command 129 fetches the enum values for evCode. Each reply refills jopStypeList or
	 * JopWalfList according to evCode, so the preload and an early tap's request list no entry twice.
	 */
	private void requestStype(final String evCode, final boolean openDialog) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Command", 129);
			jsonObject.put("evCode", evCode);
			reQueue(jsonObject, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					System.out.println(response.toString());
					try {
						JSONArray jsonArray = response
								.getJSONArray("ListEnumValues");
						if (jsonArray.length() > 0) {
							if (evCode.equals("jobType")) {
								jopStypeList.clear();
								for (int k = 0; k < jsonArray.length(); k++) {
									jopStypeList.add(jsonArray.getJSONObject(k));
								}
								// openDialog is true only when the user tapped before the list had
								// loaded. The dialog then opens once the data arrives, and entry 0
								// becomes the default. Startup calls pass false and only fill the
								// lists.
								if (openDialog) {
									jopStypeSingleDialog(jopStypeList);
									jopstyle = jopStypeList.get(0).getInt(
											"id");
									jopstyleText.setText(jopStypeList.get(0)
											.getString("ev_title"));
								}
							} else if (evCode.equals("Welfare")) {
								JopWalfList.clear();
								for (int k = 0; k < jsonArray.length(); k++) {
									JopWalfList.add(jsonArray.getJSONObject(k));
								}
								if (openDialog) {
									jopWalfMultiDialog(JopWalfList);
								}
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
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Row index equals list index, so which selects the entry from jopStypeList directly. The list
	 * argument only supplies the labels.
	 */
	private void jopStypeSingleDialog(List<JSONObject> list)
			throws JSONException {
		final String[] styleitems = new String[list.size()];
		for (int k = 0; k < list.size(); k++) {
			styleitems[k] = list.get(k).getString("ev_title");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("职位类别：")
				.setIcon(R.drawable.ic_launcher)
				.setSingleChoiceItems(styleitems, 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.out.println("你点击了" + styleitems[which]);
						try {
							jopstyleText.setText(jopStypeList.get(which)
									.getString("ev_title"));
							jopstyle = jopStypeList.get(which).getInt("id");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		setPositiveButton(builder);
		setNegativerButton(builder).create().show();
	}

	/**
	 * Checkbox states and labels for the open welfare dialog. Every state is reset to false each
	 * time the dialog opens.
	 */
	private boolean[] result;
	private String[] walfitems;

	private void jopWalfMultiDialog(List<JSONObject> list)
			throws JSONException {
		walfitems = new String[list.size()];
		result = new boolean[list.size()];
		for (int k = 0; k < list.size(); k++) {
			walfitems[k] = list.get(k).getString("ev_title");
			result[k] = false;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("选择福利待遇：")
				.setIcon(R.drawable.ic_launcher)
				.setMultiChoiceItems(walfitems, result, new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								// Only records the state; the ids are collected when 确定 is
								// pressed.
								result[which] = isChecked;
							}
						});
		setMultiPositiveButton(builder);
		setNegativerButton(builder).create().show();
	}

	/**
	 * On 确定, walks the result array and appends the label and id of each checked row. With rows 0
	 * and 2 checked and ids 5 and 9, jopWalf becomes "5,9". 取消 leaves the previous jopWalf
	 * untouched.
	 */
	private AlertDialog.Builder setMultiPositiveButton(
			AlertDialog.Builder builder) {
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String str = "";
				// rebuild the id list from the current selection only
				jopWalf = "";
				for (int k = 0; k < result.length; k++) {
					if (result[k]) {
						str += walfitems[k] + ",";
						try {
							jopWalf += JopWalfList.get(k).getInt("id") + ",";
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// str is empty when no row is checked; jopWalf then stays "" and the label is
				// cleared.
				if (str.length() > 1) {
					jopwalfText.setText(str.substring(0, str.length() - 1));
					jopWalf = jopWalf
							.substring(0, jopWalf.length() - 1);
				} else {
					jopwalfText.setText("");
				}
				System.out.println("你点击了" + str);
			}
		});
		return builder;
	}

	/**
	 * The empty listener only adds an OK button, which dismisses the dialog.
	 */
	private AlertDialog.Builder setPositiveButton(AlertDialog.Builder builder) {
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return builder;
	}

	/**
	 * Shared cancel button that just dismisses the dialog; the builder is returned so calls can
	 * chain into create().show().
	 */
	private AlertDialog.Builder setNegativerButton(AlertDialog.Builder builder) {
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return builder;
	}

	/**
	 * For job type and payment, the dialog opens and the first entry is filled in if the label is
	 * empty, so closing without a pick still leaves a value. When an enum list is still empty, the
	 * list is fetched with openDialog true instead.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ap_jopstyle:
			try {
				if (jopStypeList.size() > 0) {
					jopStypeSingleDialog(jopStypeList);
					if (jopstyleText.getText().toString().length() == 0) {
						jopstyle = jopStypeList.get(0).getInt("id");
						jopstyleText.setText(jopStypeList.get(0).getString(
								"ev_title"));
					}
				} else {
					requestStype("jobType", true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.id_ap_jopwalf:
			try {
				if (JopWalfList.size() > 0) {
					jopWalfMultiDialog(JopWalfList);
				} else {
					requestStype("Welfare", true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.id_ap_howpay:
			howPaySingleDialog();
			if (howpayText.getText().toString().length() == 0) {
				paystype = 1;
				howpayText.setText("日结");
			}
			break;
		case R.id.id_ap_jopplace:
			// Request codes 201 and 101 must match the onActivityResult checks, which pair them
			// with result codes 200 and 100.
			startActivityForResult(new Intent(getApplicationContext(),
					CityActivity.class), 201);
			break;
		case R.id.id_ap_jopdate1:
			startActivityForResult(new Intent(getApplicationContext(),
					SeleckDateActivity.class), 101);
			break;
		case R.id.id_ap_joptime1:
			// Passes null as oldDate, so the picker starts at the current time rather than at the
			// shown value.
			showTime("开始时间", null, jopTime1Text);
			break;
		case R.id.id_ap_joptime2:
			showTime("结束时间", null, jopTime2Text);
			break;
		}
	}

	/**
	 * oldDate is parsed as "HH:mm"; a null or empty value uses the current hour and minute
	 * instead. A null hour or minute from the dialog becomes 02 or 00, and the view receives
	 * "hour:minute".
	 */
	private void showTime(String title, String oldDate, final TextView view) {
		SeleckTimeDialog timeDialog = new SeleckTimeDialog(this);
		if (oldDate == null || oldDate.isEmpty()) {
			Calendar c = Calendar.getInstance();
			timeDialog.setTime(c.get(Calendar.HOUR_OF_DAY),
					c.get(Calendar.MINUTE));
		} else {
			String[] strings = oldDate.split(":");
			timeDialog.setTime(Integer.parseInt(strings[0]),
					Integer.parseInt(strings[1]));
		}
		timeDialog.show();
		timeDialog.setBirthdayListener(new SeleckTimeDialog.OnBirthListener() {

			@Override
			public void onClick(String hour, String minute) {
				if (hour == null) {
					hour = "02";
				}
				if (minute == null) {
					minute = "00";
				}
				view.setText(hour + ":" + minute);
			}
		});
		timeDialog.setTitle(title);
	}

	/**
	 * Checks the fields in a fixed order, and the first failure shows its toast and stops. Values
	 * put before that failure stay in mainjsonObject. sure is called only when every required
	 * field passes.
	 */
	private void sureadd() throws JSONException {
		mainjsonObject.put("Command", 110);
		mainjsonObject.put("UserId", date.getLandStatue().getUserId());
		// 职位类型
		if (jopstyle != -1) {
			mainjsonObject.put("jobType", jopstyle);
			if (StaticIsTool.isEditTextNotEmpty(joptitleEdit)) {
				mainjsonObject.put("jobTitle", joptitleEdit.getText()
						.toString());
				// 详细内容
				if (StaticIsTool.isEditTextNotEmpty(jopcontent)) {
					mainjsonObject.put("jobDetails", jopcontent.getText()
							.toString());
					// 人数
					if (StaticIsTool.isEditTextNotEmpty(jopnumberEdit)) {
						mainjsonObject.put("personNum", jopnumberEdit.getText()
								.toString());
						// 工资
						if (StaticIsTool.isEditTextNotEmpty(payEdit)) {
							mainjsonObject.put("money", payEdit.getText()
									.toString());
							mainjsonObject.put("moneyUnit", timeMoney);
							// 发工资的方式
							if (paystype != -1) {
								mainjsonObject.put("payment", paystype);
								// 区域
								if (commodity != null) {
									mainjsonObject
											.put("area", commodity.getId());
									mainjsonObject.put("Longitude",
											commodity.getLongitude());
									mainjsonObject.put("latitude",
											commodity.getLatitude());
									// 区域地址
									if (StaticIsTool.isEditTextNotEmpty(addressEdit)) {
										mainjsonObject.put("jobAddress",
												addressEdit.getText()
														.toString());
										// 工作日期
										if (StaticIsTool.isTextNotEmpty(jopdate1Text.getText()
												.toString())) {
											mainjsonObject.put("beginDate",
													worlkDate[0]);
											mainjsonObject.put("endDate",
													worlkDate[1]);
											// 工作时间段
											if (StaticIsTool.isTextNotEmpty(jopTime1Text
													.getText().toString())
													&& StaticIsTool.isTextNotEmpty(jopTime2Text
															.getText()
															.toString())) {
												mainjsonObject.put("jobtimes",
														jopTime1Text.getText()
																.toString()
																+ "-"
																+ jopTime2Text
																		.getText()
																		.toString());
												// 性别要求
												if (sex != -1) {
													mainjsonObject.put(
															"jobSex", sex);
													// 福利待遇
													mainjsonObject.put(
															"welfare", jopWalf);
													// 身高
													if (StaticIsTool.isEditTextNotEmpty(heightEdit)) {
														Integer height = Integer
																.valueOf(heightEdit
																		.getText()
																		.toString());
														// The bounds are exclusive, so 120 and 250 are both
														// rejected. An out-of-range height only shows a
														// toast: submission continues without jobHeight.
														if ((120 < height && 250 > height)) {
															mainjsonObject.put(
																	"jobHeight",
																	height);
														} else {
															UtilsTool.setToast(
																	getApplicationContext(),
																	"请填写规范身高不低于140,不高于250");
														}
													}
													// 是否面试
													if (meet != -1) {
														mainjsonObject.put(
																"isOral", meet);
														// An interview address is required only when meet is
														// 1, and a missing one ends the submission here.
														if (meet == 1) {
															// 面试地点
															if (StaticIsTool.isEditTextNotEmpty(meetaddEdit)) {
																mainjsonObject
																		.put("oralAddress",
																				meetaddEdit
																						.getText()
																						.toString());
															} else {
																UtilsTool.setToast(
																		PromulgatorActivity.this,
																		"请选择面试地点");
																return;
															}
														}
														// 联系人
														if (StaticIsTool.isEditTextNotEmpty(contactsEdit)) {
															mainjsonObject
																	.put("jobLinkMan",
																			contactsEdit
																					.getText()
																					.toString());
															// gatherAddress is sent with whatever placeEdit
															// holds, even when it is empty.
															mainjsonObject
																	.put("gatherAddress",
																			placeEdit
																					.getText()
																					.toString());
															// 联系电话
															if (StaticIsTool.isMobileNumber(contactsPhoneEdit
																	.getText()
																	.toString())) {
																mainjsonObject
																		.put("jobTel",
																				contactsPhoneEdit
																						.getText()
																						.toString());
																sure();
															} else {
																UtilsTool.setToast(
																		PromulgatorActivity.this,
																		"联系电话不规则");
															}
														} else {
															UtilsTool.setToast(
																	PromulgatorActivity.this,
																	"请填写联系人");
														}
													} else {
														UtilsTool.setToast(
																PromulgatorActivity.this,
																"请选择是否面试");
													}
												} else {
													UtilsTool.setToast(
															PromulgatorActivity.this,
															"请选择员工性别要求");
												}
											} else {
												UtilsTool.setToast(
														PromulgatorActivity.this,
														"请选择工作时间段");
											}
										} else {
											UtilsTool.setToast(PromulgatorActivity.this,
													"请选择工作日期");
										}
									} else {
										UtilsTool.setToast(PromulgatorActivity.this,
												"请填写工作详细地址");
									}
								} else {
									UtilsTool.setToast(PromulgatorActivity.this, "请选择工作区域");
								}
							} else {
								UtilsTool.setToast(PromulgatorActivity.this, "请选择结算方式");
							}
						} else {
							UtilsTool.setToast(PromulgatorActivity.this, "请填写工资待遇");
						}
					} else {
						UtilsTool.setToast(PromulgatorActivity.this, "请填写招聘人数");
					}
				} else {
					UtilsTool.setToast(PromulgatorActivity.this, "请填写职位内容");
				}
			} else {
				UtilsTool.setToast(PromulgatorActivity.this, "请填写职位标题");
			}
		} else {
			UtilsTool.setToast(PromulgatorActivity.this, "请选择职位类型");
		}
	}

	/**
	 * Starts from a fresh body, so keys left by an earlier attempt are not sent, and no jobId is
	 * included.
	 */
	public void add(View v) {
		try {
			mainjsonObject = new JSONObject();
			sureadd();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts jobId into the current body before validation, so the request refers to the loaded job.
	 * Does nothing when jopId is -1.
	 */
	public void resev(View v) {
		if (jopId != -1) {
			try {
				mainjsonObject.put("jobId", jopId);
				sureadd();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the progress dialog and dismisses it on both the success path and the error path. Any
	 * Result above 0 finishes the activity; otherwise the server's ErrorMsg is shown.
	 */
	private void sure() {
		dialog.show();
		System.out.println(mainjsonObject.toString());
		reQueue(mainjsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println(response.toString());
				dialog.dismiss();
				try {
					if (response.getInt("Result") > 0) {
						finish();
					} else {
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
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 101 && resultCode == 100) {
			jopdate1Text.setText(data.getStringExtra("result"));
			worlkDate = data.getStringExtra("result").split("~");
		}
		if (requestCode == 201 && resultCode == 200) {
			String str = data.getStringExtra("result");
			Gson gson = new Gson();
			commodity = gson.fromJson(str, Commodity.class);
			jopPlaceText.setText(commodity.getAreaName());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void toggleMenu(View v) {
		// Mode 200 leaves directly. Every other mode first asks for confirmation, because the form
		// is unsent.
		if (stype==200) {
			finish();
		}else {
			surBowOut();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Same rule as toggleMenu, so the system back key and the menu action behave alike.
		if (stype==200) {
			finish();
		}else {
			surBowOut();
		}
	}
	
	/**
	 * 确定 finishes the activity; 取消 keeps the form open with its contents.
	 */
	private void surBowOut(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("业务提示：")
				.setIcon(getResources().getDrawable(R.drawable.ic_launcher))
				.setMessage("职位发布信息尚未提交，确定要返回吗？");
		setBackPositiveButton(builder);
		setNegativerButton(builder).create().show();
	}
	private AlertDialog.Builder setBackPositiveButton(AlertDialog.Builder builder) {
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		return builder;
	}
	
}
