/*
 * Shows the user's jobs that the server returns for command 113 with jobState -1, as a paged
 * pull-to-refresh list, and lets each row be opened, reopened for editing or deleted. onCreateView
 * sets up views, the queue and the refresh listener but sends no request; the first load comes
 * from setUserVisibleHint once user is set, or from a pull. requestDateList fills the shared list
 * and calls initView, which builds the adapter once and later only notifies it. delect posts
 * command 111 with a job id behind the progress dialog and, on Result 1, removes matching rows and
 * redraws through initView.
 */
package com.ixretec.company.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretec.company.R;
import com.ixretec.company.activity.PromulgatorActivity;
import com.ixretec.company.activity.PromulgatorShowActivity;
import com.ixretec.company.bean.UserLogin;
import com.ixretec.company.tool.CompanyDate;
import com.ixretec.company.tool.StaticIsTool;
import com.ixretec.company.tool.UtilsTool;
import com.ixretec.company.view.RoundImageView;
import com.ixretec.company.viewtool.CommonAdapter;
import com.ixretec.company.viewtool.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//审核未通过
public class PMUnsanctionedFragment extends Fragment {
	/**
	 * Kept across view recreation, so the layout is inflated once per fragment instance.
	 */
	private View rootView;
	private PullToRefreshListView listView;
	/**
	 * The adapter wraps this same instance, so loads and deletions both edit it in place and then
	 * notify.
	 */
	private List<JSONObject> list = new ArrayList<>();
	private CompanyDate date;
	private UserLogin user;
	/**
	 * One-based index sent as PageIndex; a pull-up raises it first and a failed answer lowers it
	 * again.
	 */
	private int page = 1;
	private RequestQueue requestQueue;
	private CommonAdapter<JSONObject> adapter;
	public DisplayImageOptions options;
	private TextView textView;
	/**
	 * Shown while a delete is in flight and dismissed by either of its answers or by onPause.
	 */
	private ProgressDialog dialog;
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.fragment_pm_unsanctioned,
					container, false);
			listView = (PullToRefreshListView) rootView
					.findViewById(R.id.id_fpmu_listview);
			textView = (TextView) rootView.findViewById(R.id.tv_nomol);
		}

		// The kept root may still belong to the previous parent, and Android refuses to add a view
		// that already has one, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (null != parent) {
			parent.removeView(rootView);
		}
		// A null user here means no list request is sent from this fragment.
		date = (CompanyDate) getActivity().getApplicationContext();
		user = date.getLandStatue();
		// A new queue is built on every onCreateView call, and onDestroyView stops it.
		requestQueue = Volley.newRequestQueue(getActivity());
		dialog = UtilsTool.newdowndialog(getActivity());
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (listView.isHeaderShown()) {
					page = 1;
					if (user != null) {
						try {
							requestDateList();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Shown as soon as the request is queued, before any answer.
					UtilsTool.setToast(getActivity().getApplicationContext(),
							"已是最新数据");
				} else if (listView.isFooterShown()) {
					page = page + 1;
					if (user != null) {
						try {
							requestDateList();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photoloading)
				.showImageOnFail(R.drawable.ico_big_touxiang).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		return rootView;
	}

	/*
	 * 删除
	 */
	private void delect(final int id) throws JSONException {
		JSONObject object = new JSONObject();
		object.put("Command", 111);
		object.put("jobId", id);
		dialog.show();
		JsonObjectRequest request = new JsonObjectRequest(UtilsTool.mxgjUrl
				+ UtilsTool.getDigest(object.toString(), true), object,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						try {
							// Only Result 1 changes the list; rows whose jobId equals id are
							// dropped and initView redraws them, also ending any refresh
							// indicator.
							if (response.getInt("Result") == 1) {
								for (int i = 0; i < list.size(); i++) {
									if (list.get(i).getInt("jobId") == id) {
										list.remove(i);
									}
								}
								initView(inflater);
							}
							// ErrorMsg is toasted whatever Result was; a missing key throws and is
							// only logged.
							UtilsTool.setToast(getActivity(),
									response.getString("ErrorMsg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						dialog.dismiss();
					}
				});
		requestQueue.add(request);
	}

	/*
	 * 请求审核未通过
	 */
	private void requestDateList() throws JSONException {
		// Every answer path ends this indicator, through initView on success or onRefreshComplete
		// on failure.
		listView.setRefreshing();
		JSONObject object = new JSONObject();
		object.put("Command", 113);
		object.put("UserId", user.getUserId());
		object.put("jobState", -1);
		object.put("PageSize", 10);
		object.put("PageIndex", page);
		// The URL carries a digest of this body, so it changes with each PageIndex; with a
		// non-null body Volley sends a POST.
		JsonObjectRequest request = new JsonObjectRequest(UtilsTool.mxgjUrl
				+ UtilsTool.getDigest(object.toString(), true), object,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// A missing ListComJob throws before the list is cleared, so the list
							// is left unchanged.
							JSONArray jsonArray = response
									.getJSONArray("ListComJob");
							// Page 1 replaces the rows and later pages append, so a full page 2
							// grows 10 rows to 20.
							if (page == 1) {
								list.clear();
							}
							if (jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									list.add(jsonArray.getJSONObject(i));
								}
							}
							// An empty later page only toasts and leaves page at that index.
							if (jsonArray.length() == 0 && page != 1) {
								UtilsTool.setToast(getActivity()
										.getApplicationContext(), "已无更多工作记录");
							}
							initView(inflater);
						} catch (JSONException e) {
							e.printStackTrace();
							// A bad answer ends the refresh, and a failed later page is asked for
							// again by the next pull-up.
							listView.onRefreshComplete();
							if (page > 1) {
								page--;
							}
							UtilsTool.setToast(getActivity(), "网络错误");
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						UtilsTool.setToast(getActivity(), "网络错误");
						listView.onRefreshComplete();
						if (page > 1) {
							page--;
						}
					}
				});
		requestQueue.add(request);
	}

	/*
	 * 适配器
	 */
	private void initView(LayoutInflater inflater) {
		// Hides the empty-state text whenever rows exist.
		if (list.size() > 0) {
			textView.setVisibility(View.GONE);
			if (null == adapter) {
				adapter = new CommonAdapter<JSONObject>(inflater, list,
						R.layout.item_pm_unsanctioned) {

					@Override
					public void convert(ViewHolder helper, final JSONObject item) {
						try {
							RoundImageView iconHeader = helper
									.getView(R.id.id_pm_image);
							ImageLoader.getInstance().displayImage(
									UtilsTool.publicImageUrl
											+ item.getString("jobTypeImage"),
									iconHeader, options);
							helper.setText(R.id.id_pm_jop,
									item.getString("jobTitle"));
							helper.setText(
									R.id.id_pm_money,
									item.getString("money") + "元/"
											+ item.getString("moneyUnit"));
							helper.setText(R.id.id_pm_xuyao,
									"招聘人数：" + item.getInt("personNum"));
							helper.setText(R.id.id_pm_baoming,
									"报名人数：" + item.getInt("applyNum"));
							helper.setText(R.id.id_pm_shiji,
									"录用人数：" + item.getInt("alreadyNum"));
							// A missing key stops binding this row here, so the buttons below get
							// no new listener from this call.
							LinearLayout parentView = helper
									.getView(R.id.id_pm_parent);
							parentView
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// The row click passes the job id under "jopid" and
											// stype 200, without a title.
											Intent intent = new Intent(
													getActivity()
															.getApplicationContext(),
													PromulgatorShowActivity.class);
											try {
												intent.putExtra("jopid",
														item.getInt("jobId"));
												intent.putExtra("stype", 200);
												startActivity(intent);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
							// Reopens the job in PromulgatorActivity with the same id and stype
							// 201.
							View renew = helper.getView(R.id.btn_pm_renew);// 重新编辑
							renew.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(),
											PromulgatorActivity.class);
									try {
										intent.putExtra("jopid",
												item.getInt("jobId"));
										intent.putExtra("stype", 201);
										startActivity(intent);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
							// Calls delect straight away with the row's jobId; the list changes
							// only when the server answers Result 1.
							View delect = helper.getView(R.id.btn_pm_delet);// 删除
							delect.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										delect(item.getInt("jobId"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
							// The dates are parsed after the listeners are set, so a row with a
							// bad date still gets its own listeners, not those of a recycled
							// view's row.
							String begin = item.getString("beginDate");
							String end = item.getString("endDate");
							helper.setText(R.id.id_pm_time, "工作时间："
									+ StaticIsTool.formattoData(begin) + "~"
									+ StaticIsTool.formattoData(end));
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				};
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} else {
			// Once an adapter exists, emptying the list, for example by deleting the last row,
			// clears the rows but leaves the empty-state text hidden.
			if (null != adapter) {
				adapter.notifyDataSetChanged();
			} else {
				textView.setVisibility(View.VISIBLE);
			}
		}
		// Also ends the indicator after a deletion redraw, where none may be running.
		listView.onRefreshComplete();
	}

	/**
	 * Each time the page becomes visible it reloads page 1, so the answer replaces the list. Before
	 * onCreateView, user is null, so nothing is requested.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (user != null) {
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
		// Dismisses a delete dialog still showing, so it is not left up while the fragment is
		// paused.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Cancels every pending request, so no answer reaches a fragment whose screen is gone.
		UtilsTool.stopQueue(requestQueue);
		super.onDestroyView();
	}
}
