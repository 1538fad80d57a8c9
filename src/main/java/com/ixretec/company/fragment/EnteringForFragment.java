/*
 * Shows the students who applied to one job on one date, ten per page, and lets the employer
 * accept or reject each one. onCreateView must run first, because it sets up the user, list view,
 * request queue, dialog and image options that everything else uses. setJob, pull-to-refresh and
 * becoming visible each call requestDateList, whose response fills the shared list and is drawn by
 * initView. An accept or reject goes through employ, which on success sends a notice built from
 * the template that requestMessage fetched when the view was created, then drops that student from
 * the list.
 */
package com.ixretec.company.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretec.company.R;
import com.ixretec.company.activity.StudentActivity;
import com.ixretec.company.bean.UserLogin;
import com.ixretec.company.tool.CompanyDate;
import com.ixretec.company.tool.StaticIsTool;
import com.ixretec.company.tool.UtilsTool;
import com.ixretec.company.view.RoundImageView;
import com.ixretec.company.viewtool.CommonAdapter;
import com.ixretec.company.viewtool.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnteringForFragment extends Fragment {

	private View rootView;
	private PullToRefreshListView listView;
	private TextView textView;
	// 数据包
	private List<JSONObject> list = new ArrayList<JSONObject>();
	/**
	 * Built once in initView over the same list object, so later changes to list only need
	 * notifyDataSetChanged.
	 */
	private CommonAdapter<JSONObject> adapter;
	private CompanyDate date;
	/**
	 * One-based page index sent as PageIndex; a pull up raises it before the request, and a failed
	 * or empty load lowers it again.
	 */
	private int page = 1;

	// 网络加载器
	private RequestQueue requestQueue;
	// 用户信息
	private UserLogin user;
	// 工作id
	private int jopid;
	// 用户头像
	public DisplayImageOptions options;
	// 当前时间
	private String today = "";

	/**
	 * Kept so the network callbacks can call initView with an inflater.
	 */
	private LayoutInflater inflater;
	private ProgressDialog dialog;
	// 短信模板内容
	private String SMSTmpContent;
	private String SMSTmpTitle;

	/**
	 * Only records the job and date until onCreateView has loaded user. Before that, user is null,
	 * so no request is sent and the fetch happens later through refresh or setUserVisibleHint. A
	 * jopid of -1 never triggers a fetch. A new job or date is listed from its first page.
	 */
	public void setJob(int jopid, final String today) {
		this.jopid = jopid;
		this.today = today;
		page = 1;
		if (user != null) {
			if (jopid != -1) {
				try {
					requestDateList();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// The inflated view is kept across view re-creation, so the widgets are looked up only
		// once.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_ae_ing, container,
					false);
			listView = (PullToRefreshListView) rootView
					.findViewById(R.id.id_aei_listview);
			textView = (TextView) rootView.findViewById(R.id.tv_nomol);
		}
		// A reused rootView may still be attached to its old container, and Android refuses to add
		// a view that already has a parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// The user is read again each time the view is built, so the null checks elsewhere pass
		// only after this line.
		date = (CompanyDate) getActivity().getApplicationContext();
		user = date.getLandStatue();
		// A new queue is made for each created view, matching the queue stop in onDestroyView.
		requestQueue = Volley.newRequestQueue(getActivity());
		dialog = UtilsTool.newdowndialog(getActivity());

		// BOTH enables the pull-down header for reloading and the pull-up footer for the next
		// page.
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (listView.isHeaderShown()) { // 下拉时
					page = 1;
					if (user != null) {
						if (jopid != -1) {
							try {
								requestDateList();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					// This toast appears as soon as the pull-down starts, before any answer
					// arrives.
					UtilsTool.setToast(
							EnteringForFragment.this.getActivity()
									.getApplicationContext(), "已是最新数据");
				} else if (listView.isFooterShown()) {// 上拉时
					// Example: with page 2 shown, a pull up asks for PageIndex 3; if that comes
					// back empty or fails, page returns to 2.
					page++;
					if (user != null) {
						if (jopid != -1) {
							try {
								requestDateList();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});

		// These options are read by the adapter's convert for every avatar it loads.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photoloading)
				// 设置图片在下载期间显示的图片
				.showImageOnFail(R.drawable.ico_big_touxiangfail)
				// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) // 图片解码方式
				.build();

		// The message template is fetched once per created view, ahead of any accept or reject.
		try {
			requestMessage();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return rootView;
	}

	// 网络请求报名该工作的学生
	private void requestDateList() throws JSONException {
		// This starts the refresh indicator; initView, or a failed load, ends it with
		// onRefreshComplete.
		listView.setRefreshing();
		// Command 116 with applyState 0 selects pending applications; PageSize 10 with PageIndex 3
		// asks for the third block of ten. The URL appends a digest of this exact body text to the
		// base address.
		JSONObject object = new JSONObject();
		object.put("Command", 116);
		object.put("jobId", jopid);
		object.put("applyState", 0);
		object.put("jobdate", today);
		object.put("PageSize", 10);
		object.put("PageIndex", page);
		System.out.println(object.toString());
		JsonObjectRequest request = new JsonObjectRequest(UtilsTool.mxgjUrl
				+ UtilsTool.getDigest(object.toString(), true), object,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						System.out.println(json.toString());
						try {
							// Page 1 replaces the whole list, while later pages append, so 10 rows
							// from page 1 and 4 from page 2 give 14 rows.
							if (page == 1) {
								list.clear();
							}
							JSONArray array = json
									.getJSONArray("ListGetApplyAtten");
							if (array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									list.add(array.getJSONObject(i));
								}
							}
							// An empty later page is asked for again by the next pull.
							if (array.length() == 0 && page != 1) {
								UtilsTool.setToast(EnteringForFragment.this
										.getActivity().getApplicationContext(),
										"已无更多工作记录");
								page--;
							}
							initView(inflater);
						} catch (JSONException e) {
							e.printStackTrace();
							listView.onRefreshComplete();
							if (page > 1) {
								page--;
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UtilsTool.setToast(EnteringForFragment.this
								.getActivity(), "网络错误");
						// The next pull asks for the page that failed again.
						listView.onRefreshComplete();
						if (page > 1) {
							page--;
						}
					}
				});
		requestQueue.add(request);
	}

	// 创建界面
	private void initView(final LayoutInflater inflater) {
		// When there is no adapter yet and nothing is loaded, the empty text is shown. Once an
		// adapter exists, an empty list only refreshes it and leaves the empty text as it was.
		if (list.size() > 0) {
			textView.setVisibility(View.GONE);
			if (adapter == null) {
				adapter = new CommonAdapter<JSONObject>(inflater, list,
						R.layout.item_aeing) {
					@Override
					public void convert(final ViewHolder helper,
							final JSONObject item) {
						// Each get call throws if its key is missing, which skips the rest of this
						// row's setup.
						try {
							RoundImageView itemps_image = helper
									.getView(R.id.id_itemps_image);
							ImageLoader.getInstance().displayImage(
									UtilsTool.publicImageUrl
											+ item.getString("logoImg"),
									itemps_image, options);

							helper.getView(R.id.id_itemps_imagebox)
									.setVisibility(View.GONE);

							helper.setText(R.id.id_itemps_name,
									item.getString("stuName"));

							// The d_content text is shown when isTextNotEmpty returns true; otherwise
							// a fixed placeholder is shown.
							if (StaticIsTool.isTextNotEmpty(item
									.getString("d_content"))) {
								helper.setText(
										R.id.id_itemps_dream,
										"梦想："
												+ item.getString("d_content"));
							} else {
								helper.setText(R.id.id_itemps_dream,
										"梦想：无");
							}
							helper.setText(
									R.id.id_itemps_worknumber,
									"工作次数："
											+ item.getInt("sumWork"));
							helper.setText(R.id.id_itemps_grade,
									item.getInt("eval_avg") + "分");

							helper.setText(R.id.tv_itaeing_date,
									"报名时间：" + item.getString("applyaddtime"));
							helper.setText(R.id.tv_itaeing_datenumber,
									"报名天数：" + item.getInt("dayNum"));

							RatingBar ratingBar = helper
									.getView(R.id.id_itemps_ratingBar);
							// getInt drops any fraction, so an eval_avg of 4.6 shows 4 stars and
							// the text 4分.
							ratingBar.setRating((item.getInt("eval_avg")));

							String info = "";
							// Only 1 and 2 add a sex label; any other value leaves the line
							// starting with the age. Example: stuSex 2, ageYear 21, stuHeight 165
							// and state 2 show "  女    21岁  165cm  认证成功".
							switch (item.getInt("stuSex")) {
							case 1:
								info = "  男  ";
								break;
							case 2:
								info = "  女  ";
								break;
							}
							info = info + "  " + item.getInt("ageYear") + "岁";
							info = info + "  " + item.getInt("stuHeight")
									+ "cm  ";
							// A state outside 0, 1, 2 and -1 leaves this row's information text
							// unset.
							switch (item.getInt("state")) {
							case 0:
								helper.setText(R.id.id_itemps_information, info
										+ "未认证");
								break;
							case 1:
								helper.setText(R.id.id_itemps_information, info
										+ "认证中");
								break;
							case 2:
								helper.setText(R.id.id_itemps_information, info
										+ "认证成功");
								break;
							case -1:
								helper.setText(R.id.id_itemps_information, info
										+ "认证失败");
								break;
							}
							LinearLayout student = helper.getView(R.id.student);
							student.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) { // 跳转学生详情界面：
									// The student page gets the student id and the fixed stype
									// 200.
									Intent intent = new Intent(
											getActivity()
													.getApplicationContext(),
											StudentActivity.class);
									try {
										intent.putExtra("stuid",
												item.getInt("s_userId"));
										intent.putExtra("stype", 200);
										startActivity(intent);
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							});
							// Accept and reject both call employ for the same student, differing
							// only in the flag.
							helper.getView(R.id.btn_itaeing_y)
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											try {
												employ(item.getInt("s_userId"),
														item.getString("phone"),
														true);
											} catch (JSONException e) {
												e.printStackTrace();
											}

										}
									});
							helper.getView(R.id.btn_itaeing_n)
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											try {
												employ(item.getInt("s_userId"),
														item.getString("phone"),
														false);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} else {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			} else {
				textView.setVisibility(View.VISIBLE);
			}
		}
		listView.onRefreshComplete();
	}

	// 网络请求录用或未录用
	private void employ(final int stuid, final String phone, final boolean state)
			throws JSONException {
		// Command 117 records the decision, with applyState 1 for accept and -1 for reject; the
		// dialog stays up until a reply or error arrives.
		JSONObject object = new JSONObject();
		object.put("Command", 117);
		if (state) {
			object.put("applyState", 1);
		} else {
			object.put("applyState", -1);
		}
		object.put("jobId", jopid);
		object.put("s_userId", stuid);
		if (!dialog.isShowing()) {
			dialog.show();
		}
		JsonObjectRequest request = new JsonObjectRequest(UtilsTool.mxgjUrl
				+ UtilsTool.getDigest(object.toString(), true), object,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						try {
							// Only a Result above zero triggers the notice and removes entries
							// with this student's s_userId from the pending list, then redraws it.
							if (json.getInt("Result") > 0) {
								sendEnteringMessage(stuid, phone, state);
								for (int i = 0; i < list.size(); i++) {
									if (list.get(i).getInt("s_userId") == stuid) {
										list.remove(i);
										initView(inflater);
									}
								}
							}
							// The dialog is dismissed here whether or not the decision succeeded,
							// even though the notice request also dismisses it when it ends.
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						} catch (JSONException e) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
		requestQueue.add(request);
	}

	// 请求短信模板
	private void requestMessage() throws JSONException {
		// Command 167 with call_index applyAttenState asks for the template used for accept and
		// reject notices.
		JSONObject json = new JSONObject();
		json.put("Command", 167);
		json.put("call_index", "applyAttenState");
		JsonObjectRequest request = new JsonObjectRequest(UtilsTool.mxgjUrl
				+ UtilsTool.getDigest(json.toString(), true), json,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject object) {
						try {
							// SMSTmpContent and SMSTmpTitle stay null, and no message is sent, until
							// this response arrives with Result exactly 1.
							if (object.getInt("Result") == 1) {
								SMSTmpContent = object
										.getString("SMSTmpContent");
								SMSTmpTitle = object.getString("SMSTmpTitle");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UtilsTool.setToast(getActivity(), "网络错误");
					}
				});
		requestQueue.add(request);
	}

	/**
	 * Fills the two placeholders of the template: the status becomes 已录用 for accept or 已拒绝 for
	 * reject, and the job name comes from the jobTitle extra of the hosting activity's intent. It
	 * is called only after SMSTmpContent has been checked for null.
	 */
	private String getSMSMessage(boolean statue) {
		String content = SMSTmpContent;
		if (statue) {
			content = content.replace("{#商家录用状态}", "已录用");
		} else {
			content = content.replace("{#商家录用状态}", "已拒绝");
		}
		return content.replace("{#职位名称}", getActivity().getIntent()
				.getStringExtra("jobTitle"));
	}

	// 录用或不录用学生后给该学生发送消息
	private void sendEnteringMessage(final int stuid, String phone,
			boolean statue) throws JSONException {
		// Without the template no message is sent; the accept or reject itself has gone through.
		if (SMSTmpContent == null) {
			return;
		}
		// Command 132 sends the notice from the logged-in user to the student, carrying the phone
		// number and the fixed app_extra string.
		JSONObject json = new JSONObject();
		json.put("Command", 132);
		json.put("msg_title", SMSTmpTitle);
		json.put("msg_content", getSMSMessage(statue));
		json.put("msg_publisher", date.getLandStatue().getUserId());
		json.put("msg_receiver", stuid);
		json.put("msg_type", "通知消息");
		json.put("msg_is_send", 1);
		json.put("msg_phone", phone);
		json.put("app_extra", getApp_extra());
		JsonObjectRequest request = new JsonObjectRequest(UtilsTool.mxgjUrl
				+ UtilsTool.getDigest(json.toString(), true), json,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject object) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
		requestQueue.add(request);
	}

	/**
	 * Returns a fixed string that sendEnteringMessage adds to the notice as app_extra.
	 */
	private String getApp_extra() {
		return "action,2;id,1";
	}

	/**
	 * Posts any given body to the same digest-signed address and only dismisses the dialog when it
	 * ends.
	 */
	public void sendRequest(JSONObject json) {
		JsonObjectRequest request = new JsonObjectRequest(UtilsTool.mxgjUrl
				+ UtilsTool.getDigest(json.toString(), true), json,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject object) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
		requestQueue.add(request);
	}

	/**
	 * Fetches whenever this page becomes visible. Before onCreateView, user is null and nothing is
	 * sent. The list reloads from page 1.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Hiding the page sends nothing; only becoming visible reloads it.
		if (isVisibleToUser) {
			if (user != null) {
				if (jopid != -1) {
					page = 1;
					try {
						requestDateList();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onPause() {
		// The progress dialog is closed whenever the fragment pauses, so it is not left showing
		// after the user leaves the page.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// No answer reaches the fragment once its view is gone; onCreateView builds a new queue.
		UtilsTool.stopQueue(requestQueue);
		super.onDestroyView();
	}
}
