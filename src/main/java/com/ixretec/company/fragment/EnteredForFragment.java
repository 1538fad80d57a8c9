/*
 * Lists the applicants returned for one job and date, page by page, and lets the company renew or
 * dismiss each one. setJob, setUserVisibleHint and the pull-to-refresh listener all set or move
 * the shared page counter and then call requestDateList. Its response fills list and passes it to
 * initView, which builds the adapter once and afterwards only notifies it. A row button stores the
 * student's id in curStuid before opening a dialog. The dialog's confirm handler reads curStuid to
 * send the renew (Command 114) or dismiss (Command 117) request, plus a notice (Command 132) built
 * from templates fetched when the view is created.
 */
package com.ixretec.company.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

/**
 * 已录用
 */
public class EnteredForFragment extends Fragment {

	/**
	 * Runs in both modes: a header pull reloads page 1 and a footer pull asks for the next page.
	 */
	private PullToRefreshListView listView;

	/**
	 * Kept from onCreateView because the response callbacks call initView with it.
	 */
	private LayoutInflater inflater;
	/**
	 * Made visible only when no rows have ever loaded, meaning the list is empty and no adapter
	 * exists yet.
	 */
	private TextView textView;

	/**
	 * Application object that supplies the logged-in user and the company name used in notices.
	 */
	private CompanyDate date;

	/**
	 * Cached across onCreateView calls, so the list view and its adapter survive the fragment
	 * being shown again.
	 */
	private View rootView;

	/**
	 * Every load is skipped while this equals -1.
	 */
	private int jopid;

	/**
	 * Backing list shared with the adapter. Page 1 clears it, later pages append to it, and a
	 * successful dismissal removes the matching row.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();
	/**
	 * Created on the first non-empty load and reused from then on.
	 */
	private CommonAdapter<JSONObject> adapter;

	private ProgressDialog dialog;// 加载框

	private RequestQueue requestQueue;

	/**
	 * Null until onCreateView runs, so loads triggered earlier by setJob or setUserVisibleHint do
	 * nothing.
	 */
	private UserLogin user;

	/**
	 * Sent as jobdate to filter the list request.
	 */
	private String today;

	/**
	 * All dates of the job. Renewal offers only those the student has not already applied for.
	 */
	private String[] datetime;

	/**
	 * Checked state of the renewal dialog's items, index-aligned with the array passed to
	 * MultiDialog.
	 */
	private boolean[] checkedDates;

	/**
	 * Sent as PageIndex with a PageSize of 10. Failed or empty later pages step it back.
	 */
	private int page = 1;

	/**
	 * Id of the student whose row button was tapped last. The confirm handlers read it, so it must
	 * be set before either dialog opens.
	 */
	private int curStuid = 0;

	/**
	 * Both templates stay null until a Command 167 response with Result 1 fills them.
	 */
	private String continueStudent;//聘用消息模板
	private String dismissStudent;//解聘消息模板

	private String continueTitle;//聘用消息标题
	private String dismissTitle;//解聘消息标题

	/**
	 * times becomes the pool of dates offered for renewal, and today becomes the date filter of
	 * the list request.
	 */
	public void setJob(int jopid, String today, String[] times) {
		this.jopid = jopid;
		this.today = today;
		this.datetime = times;
		// A new day or job is listed from its first page.
		page = 1;
		// Loads only once onCreateView has set user and a job id other than -1 is known. If
		// setJob is called before the view exists, it only stores the values.
		if (user != null && jopid != -1) {
			try {
				requestDateList();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;

		// Inflated only on the first call; later calls reuse the same view and widgets.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_ae_ed, container,

			false);
			listView = (PullToRefreshListView) rootView
					.findViewById(R.id.id_aee_listview);
			textView = (TextView) rootView.findViewById(R.id.tv_nomol);
		}
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，
		// 要不然会发生这个rootview已经有parent的错误
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// user is read again each time the view is created, so a later login is picked up here.
		date = (CompanyDate) getActivity().getApplicationContext();
		user = date.getLandStatue();

		// A new queue is needed each time because onDestroyView stops the previous one.
		requestQueue = Volley.newRequestQueue(getActivity());
		dialog = UtilsTool.newdowndialog(getActivity());

		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The toast appears at once, before the reload has answered.
				if (listView.isHeaderShown()) {
					page = 1;
					if (user != null && jopid != -1) {
						try {
							requestDateList();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					UtilsTool.setToast(
							getActivity().getApplicationContext(), "已是最新数据");
				} else if (listView.isFooterShown()) {
					// The page is advanced before the request. requestDateList steps it back if
					// that page fails or comes back empty.
					page += 1;
					if (user != null && jopid != -1) {
						try {
							requestDateList();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

		// Row photos are cached in memory and on disk. RGB_565 stores two bytes per pixel instead
		// of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photoloading)
				.showImageOnFail(R.drawable.ico_big_touxiang)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// 请求模板
		try {
			// Both templates load asynchronously. getSMSMessage reads the fields these responses
			// fill in, and they are set only when Result is 1; until then no notice is sent.
			requestMessage(true);
			requestMessage(false);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rootView;
	}

	/**
	 * checkedDates is recreated for each dialog, so every opening starts with nothing checked. The
	 * listener keeps it in step with the ticks, and the confirm button reads it.
	 */
	private void MultiDialog(final String[] data, final String phone)
			throws JSONException {

		checkedDates = new boolean[data.length];

		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity())
				.setTitle("选择续聘天数：").setIcon(R.drawable.ic_launcher)
				.setMultiChoiceItems(data, checkedDates,

				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						checkedDates[which] = isChecked;
					}
				});
		builder = setMultiPositiveButton(builder, data, phone);
		builder = setNegativerButton(builder);

		builder.create().show();

	}

	/**
	 * 解聘确认框
	 * 
	 * @param phone
	 */
	public void sureUnemployDialog(final String phone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity())
				.setTitle("业务提示：").setIcon(
						getResources().getDrawable(R.drawable.ic_launcher))
				.setMessage("解聘过后，该员工无法再次报名该职位，确定解聘？");
		// Confirming dismisses the student whose id is in curStuid; cancelling only closes the
		// dialog.
		builder = setsureUnemployPositiveButton(builder, phone);
		setNegativerButton(builder).create().show();
	}

	private AlertDialog.Builder setsureUnemployPositiveButton(
			AlertDialog.Builder builder, final String phone) {
		return builder
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Both requests are queued together. The dismissal message (once its
							// template has come) is sent whatever the unemploy response turns out to be.
							unemploy(curStuid);

							sendEnteringMessage(curStuid, phone, false, null,
									null);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * The confirm handler joins the ticked dates with semicolons. For example, with items A, B, C
	 * and A and C ticked, jobDates becomes "A;C;". It also sends the notice and the renew request.
	 */
	private AlertDialog.Builder setMultiPositiveButton(
			AlertDialog.Builder builder, final String[] data, final String phone) {
		return builder.setPositiveButton("确定",

		new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String jobDates = "";
				for (int i = 0; i < checkedDates.length; i++) {
					if (checkedDates[i]) {
						jobDates += data[i] + ";";
					}
				}

				// The notice goes out before the renew request. The activity's "walf" extra fills
				// the pay placeholder. If nothing is ticked, jobDates stays empty and both
				// requests are still sent.
				try {
					sendEnteringMessage(curStuid, phone, true, getActivity()
							.getIntent().getStringExtra("walf"), jobDates);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The renew request sends Command 114 with the job, this company user, the
				// student, the chosen dates and applyState 1.
				JSONObject object = new JSONObject();
				try {
					object.put("Command", 114);
					object.put("jobId", jopid);
					object.put("c_userId", date.getLandStatue().getUserId());
					object.put("s_userId", curStuid);
					object.put("jobdate", jobDates);
					object.put("applyState", 1);

					// The shared dialog is dismissed by whichever response arrives first, either
					// this one or the notice's.
					EnteredForFragment.this.dialog.show();
					JsonObjectRequest request = new JsonObjectRequest(
							UtilsTool.mxgjUrl
									+ UtilsTool
											.getDigest(object.toString(), true),
							object, new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									if (EnteredForFragment.this.dialog.isShowing()) {
										EnteredForFragment.this.dialog.dismiss();
									}
									try {
										// Any Result of 0 or more counts as success here and
										// reloads the list from its first page. Negative values
										// show the server's ErrorMsg.
										if (response.getInt("Result") > -1) {
											page = 1;
											requestDateList();
										} else {
											UtilsTool.setToast(
													getActivity().getApplicationContext(),
													response.getString("ErrorMsg"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									if (EnteredForFragment.this.dialog.isShowing()) {
										EnteredForFragment.this.dialog.dismiss();
									}
								}
							});
					requestQueue.add(request);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The cancel button only closes the dialog.
	 */
	private AlertDialog.Builder setNegativerButton(AlertDialog.Builder builder) {
		return builder.setNegativeButton("取消",

		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}

	/**
	 * Display settings that every row uses when loading the student photo.
	 */
	public DisplayImageOptions options;

	/**
	 * Posts Command 116 for this job and date with applyState 1, ten records per page. The
	 * response is merged into list and drawn by initView.
	 */
	private void requestDateList() throws JSONException {

		// Each path of the response ends the refresh indicator, either through initView or in the
		// error branches.
		listView.setRefreshing();

		JSONObject data = new JSONObject();
		data.put("Command", 116);
		data.put("jobId", jopid);
		data.put("jobdate", today);
		data.put("applyState", 1);
		data.put("PageSize", 10);
		data.put("PageIndex", page);

		System.out.println(data.toString());

		JsonObjectRequest objectRequest = new JsonObjectRequest(
				UtilsTool.mxgjUrl
						+ UtilsTool.getDigest(data.toString(), true), data,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println(response.toString());
						try {
							// Page 1 replaces the list and later pages append to it. An empty page
							// beyond the first means there are no more records, and the next pull
							// asks for that page again.
							if (page == 1) {
								list.clear();
							}

							// A response without this array throws. The catch then ends the
							// refresh and steps the page back.
							JSONArray array = response
									.getJSONArray("ListGetApplyAtten");
							if (array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									list.add(array.getJSONObject(i));
								}
							}
							if (array.length() == 0 && page != 1) {
								UtilsTool.setToast(getActivity()
										.getApplicationContext(), "已无更多工作记录");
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
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						UtilsTool.setToast(getActivity(), "网络错误");
						// The next pull asks for the page that failed again.
						listView.onRefreshComplete();
						if (page > 1) {
							page--;
						}
					}
				});

		requestQueue.add(objectRequest);

	}

	/**
	 * Handles three cases. If there are rows, it hides the empty text and creates or notifies the
	 * adapter. If there are no rows but an adapter exists, it notifies the adapter so removed rows
	 * vanish while the empty text stays hidden. If there are no rows and no adapter, it shows the
	 * empty text.
	 */
	private void initView(final LayoutInflater inflater) {
		if (list.size() > 0) {
			textView.setVisibility(View.GONE);
			if (adapter == null) {
				adapter = new CommonAdapter<JSONObject>(inflater, list,
						R.layout.item_aeed) {
					@Override
					public void convert(ViewHolder helper,
							final JSONObject item) {

						// A missing key stops binding the rest of the row, including its click
						// listeners.
						try {
							RoundImageView imageView = helper
									.getView(R.id.id_itemps_image);
							ImageLoader.getInstance().displayImage(
									UtilsTool.publicImageUrl
											+ item.getString("logoImg"),
									imageView, options);
							helper.getView(R.id.id_itemps_imagebox)
									.setVisibility(View.GONE);

							helper.setText(R.id.id_itemps_name,
									item.getString("stuName"));

							// 梦想
							if (StaticIsTool.isTextNotEmpty(item
									.getString("d_content"))) {
								helper.setText(R.id.id_itemps_dream,
										"梦想：" + item.getString("d_content"));
							} else {
								helper.setText(R.id.id_itemps_dream, "梦想：无");
							}

							// 工作次数
							helper.setText(R.id.id_itemps_worknumber, "工作次数："
									+ item.getInt("sumWork"));
							// 评分
							helper.setText(R.id.id_itemps_grade,
									item.getInt("eval_avg") + "分");
							// 报名时间
							helper.setText(R.id.tv_itaeing_date,
									"报名时间："
											+ item.getString("applyaddtime"));
							// 报名天数
							helper.setText(R.id.tv_itaeing_datenumber,
									"报名天数：" + item.getInt("dayNum"));
							// getInt drops the fraction of the average score, so 4.6 is shown as 4
							// stars and "4分".
							RatingBar ratingBar = helper
									.getView(R.id.id_itemps_ratingBar);
							ratingBar.setRating(item.getInt("eval_avg"));

							// Sex codes 1 and 2 give a label; other values leave it blank. For
							// example, code 1, age 20 and height 170 build "  男    20岁  170cm  ",
							// and state 2 then appends "认证成功". A state outside -1 to 2 sets no
							// text.
							String info = "";
							switch (item.getInt("stuSex")) {
							case 1:
								info = "  男  ";
								break;
							case 2:
								info = "  女  ";
								break;
							}
							info += "  " + item.getInt("ageYear") + "岁";
							info += "  " + item.getInt("stuHeight") + "cm  ";
							switch (item.getInt("state")) {
							case -1:
								helper.setText(R.id.id_itemps_information,
										info + "认证失败");
								break;

							case 0:
								helper.setText(R.id.id_itemps_information,
										info + "未认证");
								break;
							case 1:
								helper.setText(R.id.id_itemps_information,
										info + "认证中");
								break;
							case 2:
								helper.setText(R.id.id_itemps_information,
										info + "认证成功");
								break;
							}

							// Tapping the row opens the student's profile with the student's id
							// and an stype of 200.
							LinearLayout layout = helper
									.getView(R.id.student);
							layout.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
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
							// 解聘
							helper.getView(R.id.btn_itaeing_y)
									.setOnClickListener(
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													// The id is stored before the dialog opens, because
													// the confirm handler reads curStuid and not this
													// item.
													try {
														curStuid = item
																.getInt("s_userId");
														sureUnemployDialog(item.getString("phone"));
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											});
							// 续聘
							helper.getView(R.id.btn_itaeing_n)
									.setOnClickListener(
											new View.OnClickListener() {

												@SuppressLint("NewApi")
												@Override
												public void onClick(View v) {
													// Starts from every job date and removes the ones
													// found in ListApplyJobDate. For example, dates A,
													// B, C with B already applied leave A and C to
													// offer. If none remain, a toast appears instead of
													// the dialog.
													try {
														curStuid = item
																.getInt("s_userId");
														// 获取已经报名的日期
														JSONArray appliedDates = item
																.getJSONArray("ListApplyJobDate");
														List<String> openDates = new ArrayList<String>();
														for (int i = 0; i < datetime.length; i++) {
															openDates.add(datetime[i]);
														}
														for (int i = 0; i < appliedDates
																.length(); i++) {
															for (int j = 0; j < openDates
																	.size(); j++) {
																if (openDates.get(j)
																		.equals(appliedDates
																				.getJSONObject(
																						i)
																				.getString(
																						"jobdate"))) {
																	openDates.remove(j);
																}
															}
														}
														String[] openDateItems = new String[openDates
																.size()];
														for (int i = 0; i < openDates
																.size(); i++) {
															openDateItems[i] = openDates
																	.get(i);
														}
														if (openDateItems.length < 1) {
															UtilsTool
																	.setToast(
																			getContext(),
																			"暂无可选日期");
															return;
														}
														MultiDialog(
																openDateItems,
																item.getString("phone"));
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
		} else if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			textView.setVisibility(View.VISIBLE);
		}
		listView.onRefreshComplete();
	}

	/**
	 * 解聘
	 * 
	 * @param stuId
	 * @throws JSONException
	 */
	private void unemploy(final int stuId) throws JSONException {
		// Sends Command 117 with applyState 2. Only a Result above 0 counts as success here, while
		// the renew handler accepts any Result of 0 or more. On success, rows with this student's
		// id are removed and the list is redrawn.
		JSONObject object = new JSONObject();
		object.put("Command", 117);
		object.put("applyState", 2);
		object.put("jobId", jopid);
		object.put("s_userId", stuId);
		// The check avoids showing the dialog again if the renew flow has already shown it.
		if (!dialog.isShowing()) {
			dialog.show();
		}

		JsonObjectRequest request = new JsonObjectRequest(UtilsTool.mxgjUrl
				+ UtilsTool.getDigest(object.toString(), true), object,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						try {
							// On any other Result, or on a network error, the row stays and only
							// the dialog is closed.
							if (response.getInt("Result") > 0) {
								for (int i = 0; i < list.size(); i++) {
									if (list.get(i).getInt("s_userId") == stuId) {
										list.remove(i);
										initView(inflater);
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
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
		requestQueue.add(request);
	}

	// 首次界面显示 数据加载
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// 判断Fragment是不是当前显示的。是才加载数据
		if (isVisibleToUser) {
			// This can fire before onCreateView. In that case user is still null, and nothing
			// loads until setJob or a refresh. Otherwise the list reloads from page 1.
			if (user != null && jopid != -1) {
				page = 1;
				try {
					requestDateList();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onPause() {
		// The progress dialog is closed so it does not stay up over a paused fragment.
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

	/**
	 * 请求一条消息模板
	 * 
	 * @param statue
	 * @throws JSONException
	 */
	private void requestMessage(final boolean statue)
			throws JSONException {
		// Requests one notice template with Command 167. true asks for the renewal template and
		// false for the dismissal one; each answer fills its own content and title field.
		JSONObject object = new JSONObject();
		object.put("Command", 167);
		if (statue) {
			object.put("call_index", "continueStudent");
		} else {
			object.put("call_index", "dismissStudent");
		}
		System.out.println(object.toString());
		JsonObjectRequest objectRequest = new JsonObjectRequest(
				UtilsTool.mxgjUrl
						+ UtilsTool.getDigest(object.toString(), true), object,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println(response);
						try {
							// Any other Result leaves the fields null, and sendEnteringMessage
							// then skips the notice.
							if (response.getInt("Result") == 1) {
								if (statue) {
									continueStudent = response
											.getString("SMSTmpContent");
									continueTitle = response
											.getString("SMSTmpTitle");
								} else {
									dismissStudent = response
											.getString("SMSTmpContent");
									dismissTitle = response
											.getString("SMSTmpTitle");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Only a toast is shown; the template is not requested again.
						UtilsTool.setToast(getActivity(), "网络错误");
					}
				});
		requestQueue.add(objectRequest);
	}

	/**
	 * 获取一个消息体
	 * 
	 * @param statue
	 * @param walf
	 * @param dates
	 * @return
	 */
	private String getSMSMessage(final boolean statue, final String walf,
			final String dates) {
		// The renewal template gets the pay text and the chosen dates. Both templates then get the
		// job title from the activity's "jobTitle" extra and the company name. The caller must
		// make sure the chosen template is not null.
		String message;
		if (statue) {
			message = continueStudent.replace("{#职位待遇}", walf).replace(
					"{#聘用日期}", dates);
		} else {
			message = dismissStudent;
		}
		return message
				.replace("{#职位名称}", getActivity().getIntent().getStringExtra("jobTitle"))
				.replace("{#商家名称}", date.getCompanyCenter().getComName());
	}

	/**
	 * 短信发送
	 * 
	 * @throws JSONException
	 */
	private void sendEnteringMessage(final int stuid, final String phone, final boolean statue,
			final String walf, final String dates) throws JSONException {
		// Without its template (Command 167 not answered with Result 1) no notice is sent; the
		// renewal or dismissal itself still goes on.
		if ((statue ? continueStudent : dismissStudent) == null) {
			return;
		}

		// Builds a Command 132 notice from this company user to the student, with the title, click
		// extra and filled template that match the statue flag.
		JSONObject object = new JSONObject();
		object.put("Command", 132);
		if (statue) {
			object.put("msg_title", continueTitle);
		} else {
			object.put("msg_title", dismissTitle);
		}
		object.put("app_extra", getApp_extra(statue));
		object.put("msg_content", getSMSMessage(statue, walf, dates));
		object.put("msg_publisher", date.getLandStatue().getUserId());
		object.put("msg_receiver", stuid);
		object.put("msg_type", "通知消息");
		object.put("msg_is_send", 1);
		object.put("msg_phone", phone);

		JsonObjectRequest request = new JsonObjectRequest(UtilsTool.mxgjUrl
				+ UtilsTool.getDigest(object.toString(), true), object,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println(response.toString());
						// Closes the shared progress dialog whether or not the send succeeded.
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {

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
	 * 点击Msg类型
	 * 
	 * @param statue
	 * @return
	 */
	private String getApp_extra(boolean statue) {
		// The extra sent with the notice differs only in id: 1 for renewal and -1 for dismissal.
		if (statue) {
			return "action,2;id,1";
		} else {
			return "action,2;id,-1";
		}
	}

}
