/*
 * Shows the logged-in user's jobs that the server returns for command 113 with jobState 1, as a
 * paged pull-to-refresh list backed by one shared list of JSON rows. onCreateView sets up views,
 * the request queue and the refresh listener, then loads page 1. Pulling down resets page to 1,
 * pulling up raises it, and becoming visible reloads page 1. requestDateList posts the query and
 * its listener fills the list, then calls initView, which builds the adapter once and afterwards
 * only notifies it. Each row opens one of four activities, passing the job's id and title and, for
 * the three buttons, its dates.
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
import com.ixretec.company.activity.AttendanceActivity;
import com.ixretec.company.activity.EnterForActivity;
import com.ixretec.company.activity.PayCardActivity;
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

// 进行中
public class PMNowFragment extends Fragment {
	/**
	 * Kept across view recreation, so the layout is inflated once per fragment instance; listView
	 * and textView stay bound to this same tree.
	 */
	private View rootView;
	private PullToRefreshListView listView;
	/**
	 * The adapter is built around this very instance and it is never reassigned, so in-place
	 * clears and appends show after notifyDataSetChanged.
	 */
	private List<JSONObject> list = new ArrayList<>();
	private CompanyDate date;
	private UserLogin user;
	/**
	 * One-based index sent as PageIndex; it is raised before a pull-up request and lowered again
	 * on failure, so a failed pull-up from page 3 goes 3 to 4 and back to 3.
	 */
	private int page = 1;
	private RequestQueue requestQueue;
	private CommonAdapter<JSONObject> adapter;
	/**
	 * Read inside convert; Volley delivers answers on the main thread after onCreateView returns,
	 * so it is already built when the first row binds.
	 */
	public DisplayImageOptions options;
	private TextView textView;
	/**
	 * In this file the dialog is only checked and dismissed in onPause.
	 */
	private ProgressDialog dialog;
	/**
	 * Kept because the response listener calls initView later, outside onCreateView.
	 */
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// On later calls the existing views are reused, so the list contents and adapter survive
		// view recreation.
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.fragment_pm_now, container,
					false);
			listView = (PullToRefreshListView) rootView
					.findViewById(R.id.id_fpmn_listview);
			textView = (TextView) rootView.findViewById(R.id.tv_nomol);
		}

		// The kept root may still sit in the parent of the previous view, and Android throws when
		// a view that already has a parent is added again, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (null != parent) {
			parent.removeView(rootView);
		}

		// The cast needs the application object to be a CompanyDate; a null user means no request
		// is ever sent from this fragment.
		date = (CompanyDate) getActivity().getApplicationContext();
		user = date.getLandStatue();
		// A new queue is built on every onCreateView call, and onDestroyView stops it.
		requestQueue = Volley.newRequestQueue(getActivity());
		dialog = UtilsTool.newdowndialog(getActivity());
		// BOTH enables pull-down from the header and pull-up from the footer.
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
					// This toast appears right after the request is queued, before any answer, and
					// also when user is null.
					UtilsTool.setToast(getActivity().getApplicationContext(),
							"已是最新数据");
				} else if (listView.isFooterShown()) {
					// The field is raised before the call because requestDateList reads page
					// directly.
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
		// A recreated view loads page 1 again, so the answer replaces the list.
		if (user != null) {
			page = 1;
			try {
				requestDateList();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photoloading)
				.showImageOnFail(R.drawable.ico_big_touxiang).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		return rootView;
	}

	/*
	 * 请求进行中
	 */
	private void requestDateList() throws JSONException {
		// Shows the refresh indicator; every answer path ends it, through initView on success or
		// onRefreshComplete in the two failure branches.
		listView.setRefreshing();
		JSONObject object = new JSONObject();
		object.put("Command", 113);
		object.put("UserId", user.getUserId());
		object.put("jobState", 1);
		// Fixed page size of 10 rows.
		object.put("PageSize", 10);
		object.put("PageIndex", page);
		// The URL is the base URL plus a digest of this exact body, so it is recomputed per
		// request as PageIndex changes; with a non-null body this Volley constructor sends a POST.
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
							// grows the list from 10 to 20 rows.
							if (page == 1) {
								list.clear();
							}
							if (jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									list.add(jsonArray.getJSONObject(i));
								}
							}
							// An empty later page only toasts; page stays at that index, so the
							// next pull-up asks for the one after it.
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
							// Page 1 is never lowered, keeping page at least 1.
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
	private void initView(final LayoutInflater inflater) {
		// A non-empty list hides the empty-state text before rows are shown.
		if (list.size() > 0) {
			textView.setVisibility(View.GONE);
			if (null == adapter) {
				adapter = new CommonAdapter<JSONObject>(inflater, list,
						R.layout.item_pm_now) {

					@Override
					public void convert(ViewHolder helper, final JSONObject item) {
						try {
							RoundImageView iconHeader = helper
									.getView(R.id.id_pm_image);
							// The image URL is publicImageUrl followed by jobTypeImage; options
							// supplies the loading and failure placeholders.
							ImageLoader.getInstance().displayImage(
									UtilsTool.publicImageUrl
											+ item.getString("jobTypeImage"),
									iconHeader, options);

							helper.setText(R.id.id_pm_jop,
									item.getString("jobTitle"));
							// Joins amount and unit, so money "100" with moneyUnit "天" shows
							// "100元/天".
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
							// A missing key ends binding for this row at that point, so later
							// fields and click listeners are not set by this call.
							LinearLayout parentView = helper
									.getView(R.id.id_pm_parent);
							parentView
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// The row click passes the job id under "jopid", stype
											// 200 and the title.
											Intent intent = new Intent(
													getActivity()
															.getApplicationContext(),
													PromulgatorShowActivity.class);
											try {
												intent.putExtra("jopid",
														item.getInt("jobId"));
												intent.putExtra("stype", 200);
												intent.putExtra("jobTitle",
														item.getString("jobTitle"));
												startActivity(intent);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
							View enterforView = helper
									.getView(R.id.id_pmn_enterfor);
							enterforView
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Along with dates, id and title, this button sends
											// "walf", built the same way as the money text on the
											// row.
											Intent intent = new Intent(
													getActivity(),
													EnterForActivity.class);
											try {
												intent.putExtra("begin", item.getString("beginDate"));
												intent.putExtra("end", item.getString("endDate"));
												intent.putExtra("jopid", item.getInt("jobId"));
												intent.putExtra("jobTitle", item.getString("jobTitle"));
												intent.putExtra("walf", item.getString("money")+"元/"+item.getString("moneyUnit"));
												startActivity(intent);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
							View attendanceView = helper
									.getView(R.id.id_pmn_attendance);
							attendanceView
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent(
													getActivity(),
													AttendanceActivity.class);
											try {
												intent.putExtra("begin", item.getString("beginDate"));
												intent.putExtra("end", item.getString("endDate"));
												intent.putExtra("jopid", item.getInt("jobId"));
												intent.putExtra("jobTitle", item.getString("jobTitle"));
												startActivity(intent);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
							View paycard = helper
									.getView(R.id.id_pmn_paycard);
							paycard
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent(
													getActivity(),
													PayCardActivity.class);
											try {
												intent.putExtra("begin", item.getString("beginDate"));
												intent.putExtra("end", item.getString("endDate"));
												intent.putExtra("jopid", item.getInt("jobId"));
												intent.putExtra("jobTitle", item.getString("jobTitle"));
												startActivity(intent);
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
			// With an adapter already present, an empty list only clears the rows; the empty-state
			// text is shown only when no adapter was ever built.
			if (null != adapter) {
				adapter.notifyDataSetChanged();
			} else {
				textView.setVisibility(View.VISIBLE);
			}
		}
		// Ends the indicator started by setRefreshing, whether or not the list changed.
		listView.onRefreshComplete();
	}

	/**
	 * Reloads page 1 whenever the fragment becomes visible, so the answer replaces the list. Before
	 * onCreateView, user is still null, so no request touches the not-yet-created list view.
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
		// Dismisses the dialog if it is showing so it is not left on screen while the fragment is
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
