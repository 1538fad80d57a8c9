/*
 * Shows a paged, pull-to-refresh list of student records that the logged-in user can filter by job
 * type, sex and city, and lets the user tick students for a multi-select. onCreateView wires the
 * views, fills the spinners through initDate and asks for page 1. Each filter change, each city
 * applied through setcity and each pull calls requestDateList, which posts the current filters and
 * page number and hands the reply to initView. The page, list and filter fields are shared by
 * these callbacks, so each request carries whatever they hold when it is sent. Ticks are kept in
 * msg_receiver, apart from list, so they outlive reloads.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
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
import com.ixretec.company.bean.Studen;
import com.ixretec.company.bean.UserLogin;
import com.ixretec.company.tool.CompanyDate;
import com.ixretec.company.tool.UtilsTool;
import com.ixretec.company.tool.UtilsVolley;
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

public class TPMyPoolFragment extends Fragment {
	private View rootView;
	public DisplayImageOptions options;
    private ActivityLinner activityLinner;
	private UtilsVolley volley;
	private PullToRefreshListView listView;
	/**
	 * Rows of the current result, changed in place; the list adapter is built on this same object,
	 * so clear or add followed by notifyDataSetChanged updates the screen.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private CommonAdapter<JSONObject> adapter;
	private LayoutInflater inflater;
	private Spinner ptspinner, ssspinner, swspinner;// 岗位类型,性别,排序

	/**
	 * One-based page index sent as PageIndex; every filter change and header pull set it to 1, and
	 * a footer pull raises it.
	 */
	private int page = 1;
	private CompanyDate date;
	private TextView textView, sctextview;// 没数据时显示的提示, 城市选择

	private ProgressDialog dialog;

	private RequestQueue requestQueue;
	private UserLogin user;
	private int positionTypes = 0;// 岗位类型
	private int stuCity = 0;// 城市
	private int stuSex = 0;// 0:不限(默认),1:男生,2:女生
	/**
	 * Sent as the sort value: empty for the default order, "desc" when the second sort entry is
	 * chosen.
	 */
	private String sumWork = "";// 工作次数

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// The view is inflated once and kept; later calls return the same rootView and widgets, so
		// the list and filters keep their state.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_tp_mytpool,
					container, false);
			listView = (PullToRefreshListView) rootView
					.findViewById(R.id.id_ftpm_listview);
			ptspinner = (Spinner) rootView.findViewById(R.id.positiontypes);
			sctextview = (TextView) rootView.findViewById(R.id.stucity);
			sctextview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activityLinner.requestcity();
				}
			});
			ssspinner = (Spinner) rootView.findViewById(R.id.stusex);
			swspinner = (Spinner) rootView.findViewById(R.id.sumwork);

			// 网络图片的显示选项
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.photoloading)
					.showImageOnFail(R.drawable.ico_big_touxiang).cacheInMemory(true)// 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();

			textView = (TextView) rootView.findViewById(R.id.tv_nomol);
		}
		// An Android view can have only one parent, so the kept rootView is detached from its
		// previous container before it is returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Login state comes from the application object; with no logged-in user no list request is
		// ever sent, though the spinners are still filled.
		date = (CompanyDate) getActivity().getApplicationContext();
		user = date.getLandStatue();

		requestQueue = Volley.newRequestQueue(getActivity());
		volley = new UtilsVolley(getActivity(), requestQueue, false);
		dialog = UtilsTool.newdowndialog(getActivity());

		// BOTH enables both pull-down (header) and pull-up (footer); the listener tells them apart
		// with isHeaderShown and isFooterShown.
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
					UtilsTool.setToast(getActivity().getApplicationContext(),
							"已是最新数据");
				} else if (listView.isFooterShown()) {
					// The page advances before the reply arrives; a failed or empty page moves it
					// back, so the next pull asks for that page again.
					page++;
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

		// initDate must run after volley and dialog are created above, because it uses both.
		initDate();

		if (user != null) {
			try {
				requestDateList();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rootView;
	}

	/**
	 * Fills the three filter spinners and attaches their listeners. Job types come from the server
	 * (Command 129, evCode jobType), with the "any job" entry at index 0 carrying id 0; sex and
	 * sort are fixed local lists whose positions map straight onto stuSex and sumWork.
	 */
	private void initDate() {
		// ================岗位类型==========================================================================
		final List<JSONObject> ptlist = new ArrayList<JSONObject>();
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Command", 129);
			jsonObject.put("evCode", "jobType");
			// ptlist is filled only inside this callback, so the job type spinner has no entries
			// until the reply arrives.
			volley.request(jsonObject, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
		              try {
						JSONArray jsonArray = response.getJSONArray("ListEnumValues");

						// 请求对象同时作为"岗位不限"选项
						jsonObject.put("ev_title", "岗位不限");
						jsonObject.put("id", 0);
						ptlist.add(jsonObject);

						for (int i = 0; i < jsonArray.length(); i++) {
							ptlist.add(jsonArray.getJSONObject(i));
						}
						ptspinner.setAdapter(new CommonAdapter<JSONObject>(getActivity(), ptlist, R.layout.item_onetext) {

							@Override
							public void convert(ViewHolder helper,
									JSONObject item) {
								try {
									helper.setText(R.id.onetextitem,
											item.getString("ev_title"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Each handler, like setcity, reloads from page 1, so the filtered results replace the list.
		ptspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Position 0 is the "any job" entry with id 0; any other position sends the
					// server's id for that type.
					positionTypes = ptlist.get(position).getInt("id");
					page = 1;
	  				if (user != null) {
						try {
							// The dialog shown here is dismissed by either the response or the
							// error listener in requestDateList.
							dialog.show();
							requestDateList();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// ================性别==========================================================================

		List<String> sslist = new ArrayList<String>();
		sslist.add("性别不限");
		sslist.add("男");
		sslist.add("女");
		ssspinner.setAdapter(new CommonAdapter<String>(getActivity().getApplicationContext(), sslist, R.layout.item_onetext) {

			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setText(R.id.onetextitem, item);
			}
		});
		ssspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The list order matches the server codes (0 any, 1 male, 2 female), so the
				// position is sent unchanged; choosing "男" sends stuSex 1.
				stuSex = position;
				page = 1;
				if (user != null) {
					try {
						dialog.show();
						requestDateList();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// ================排序==========================================================================

		List<String> swlist = new ArrayList<String>();
		swlist.add("排序");
		swspinner.setAdapter(new CommonAdapter<String>(getActivity().getApplicationContext(), swlist, R.layout.item_onetext) {

			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setText(R.id.onetextitem, item);
			}
		});
		swspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only position 1 sets descending order; every other position clears the sort.
				if (position == 1) {
					sumWork = "desc";
				} else {
					sumWork = "";
				}
				page = 1;
				if (user != null) {
					try {
						dialog.show();
						requestDateList();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	/**
	 * Sends one page request with the current filters and page, 10 rows per page. The URL is
	 * mxgjUrl followed by a digest of the JSON body, so the body must be complete before the URL
	 * is built. Because a body is given, Volley sends it as a POST. The reply's ListTalen array
	 * goes into list and initView redraws.
	 */
	private void requestDateList() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Command", 130);
		// The user id is read again from the application object here rather than from the cached
		// user field.
		jsonObject.put("c_userId", date.getLandStatue().getUserId());
		jsonObject.put("positionTypes", positionTypes);// 岗位类型
		jsonObject.put("stuSex", stuSex);// 性别
		jsonObject.put("stuCity", stuCity);// 地点
		jsonObject.put("sumWork", sumWork);// 工作次数
		jsonObject.put("PageSize", 10);
		jsonObject.put("PageIndex", page);
		System.out.println(jsonObject.toString());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(UtilsTool.mxgjUrl
				+ UtilsTool.getDigest(jsonObject.toString(), true), jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println(response.toString());
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						try {
							// Page 1 replaces the rows; later pages append. An empty later page
							// shows a toast, leaves the list as it is and is asked for again next.
							if (page == 1) {
								list.clear();
							}
							JSONArray jsonArray = response
									.getJSONArray("ListTalen");
							if (jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									list.add(jsonArray.getJSONObject(i));
								}
							}
							if (jsonArray.length() == 0 && page != 1) {
								UtilsTool.setToast(getActivity()
										.getApplicationContext(), "已无更多工作记录");
								// For example, a pull-up from page 2 asks for page 3; if ListTalen
								// is empty the toast shows and page returns to 2.
								page--;
							}
							initView(inflater);
						} catch (JSONException e) {
							e.printStackTrace();
							// initView is skipped on a parse error, so the refresh indicator is
							// stopped here; page 1 is never lowered below 1.
							listView.onRefreshComplete();
							if (page > 1) {
								page--;
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						UtilsTool.setToast(getActivity(), "网络错误");
						listView.onRefreshComplete();
						// Same rollback as a parse error: a failed page 3 sets page back to 2,
						// while page 1 stays 1.
						if (page > 1) {
							page--;
						}
					}
				});
		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * Binds list to the ListView. The adapter is created on the first non-empty result and reused
	 * after that; the no-data text is shown only while no adapter exists yet. Each branch ends by
	 * stopping the pull-to-refresh indicator.
	 */
	private void initView(LayoutInflater inflater) {
		if (list.size() > 0) {
			textView.setVisibility(View.GONE);
			if (adapter == null) {
				adapter = new CommonAdapter<JSONObject>(inflater, list,
						R.layout.item_tp_talented) {

					@Override
					public void convert(ViewHolder helper, final JSONObject item) {
						final ImageView imageView = helper
								.getView(R.id.id_itpt_checkbox);
						// A recycled row shows the tick of the student it now holds.
						boolean ticked = false;
						for (int i = 0; i < msg_receiver.size(); i++) {
							if (msg_receiver.get(i).stuid == item.optInt("s_userId")) {
								ticked = true;
							}
						}
						imageView.setSelected(ticked);
						LinearLayout checkbox = helper.getView(R.id.id_itpt_box);
						checkbox.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									// Selection lives in msg_receiver and the row's tick is
									// set from it on each bind; deselecting removes every
									// msg_receiver entry with this s_userId.
									if (imageView.isSelected()) {
										for (int i = 0; i < msg_receiver.size(); i++) {
											if (msg_receiver.get(i).stuid == item
													.getInt("s_userId")) {
												msg_receiver.remove(i);
											}
										}
										imageView.setSelected(false);
									} else {

										// A tick stores s_userId with phone; if either field is
										// missing the JSONException is thrown before the add, and
										// the row stays unticked.
										msg_receiver.add(new Studen(item
												.getInt("s_userId"), item
												.getString("phone")));
										imageView.setSelected(true);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						// A missing field throws and stops the rest of this row from being filled;
						// the detail click below is still attached.
						try {
							RoundImageView roundImageView = helper
									.getView(R.id.id_itpt_image);
							ImageLoader.getInstance().displayImage(UtilsTool.publicImageUrl+item.getString("logoImg"), roundImageView, options);
							helper.setText(R.id.id_itpt_name,
									item.getString("stuName"));
							TextView statue = helper
									.getView(R.id.id_itpt_statue);
							// Only state 2 counts as verified; the label's selected flag is set
							// for that case alone.
							switch (item.getInt("state")) {
							case 2:
								statue.setText("已认证");
								statue.setSelected(true);
								break;
							default:
								statue.setText("未认证");
								statue.setSelected(false);
								break;
							}
							// eval_avg is read as an int and used both as the bar's progress and
							// in the text, so 4 gives progress 4 and "4分".
							int grade = item.getInt("eval_avg");
							RatingBar ratingBar = helper
									.getView(R.id.id_itpt_ratingBar);
							ratingBar.setProgress(grade);
							helper.setText(R.id.id_itpt_grade,
									grade + "分");
							// Only 1 and 2 change the sex text; any other value leaves the field
							// unchanged.
							switch (item.getInt("stuSex")) {
							case 1:
								helper.setText(R.id.id_itpt_sex, "性别：男");
								break;
							case 2:
								helper.setText(R.id.id_itpt_sex, "性别：女");
								break;
							default:
								break;
							}
							helper.setText(R.id.id_itpt_age,
									"年龄:" + item.getInt("ageYear"));

							helper.setText(R.id.id_itpt_height,
									"身高:" + item.getInt("stuHeight"));

							helper.setText(R.id.id_itpt_jobcount,
									"兼职次数" + item.getInt("sumWork") + "次");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						LinearLayout information = helper
								.getView(R.id.id_itpt_information);
						information.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Opens the student detail page with the row's s_userId as stuid,
								// using request code 100.
								Intent intent = new Intent(getActivity()
										.getApplicationContext(), StudentActivity.class);
								try {
									intent.putExtra("stuid", item.getInt("s_userId"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								startActivityForResult(intent, 100);
							}
						});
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
   /**
    * Applies a chosen city: shows cityName, stores cityId (0 when the extra is absent) and reloads
    * from page 1. A null intent changes nothing.
    */
   public  void setcity(Intent intent){
	   if (intent!=null) {
		   sctextview.setText(intent.getStringExtra("cityName"));
   System.out.println(sctextview+"isVisibleToUser");
    stuCity=intent.getIntExtra("cityId",0);
    page = 1;
     if (user != null) {
     try {
		dialog.show();
		requestDateList();
	} catch (JSONException e) {
		e.printStackTrace();
	}
     }
	 }
   
   }
    
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		 
	}
    /**
     * Must be set before the city label is tapped, since the click calls requestcity on it without
     * a null check.
     */
    public void setActivityLinner(ActivityLinner activityLinner) {
    	this.activityLinner=activityLinner;
    }
    /**
     * Implemented by the host to start city selection; setcity is the entry point that applies a
     * chosen city.
     */
    public interface ActivityLinner{
    	public void requestcity();
    }
  @Override
public void onPause() {
	// The dialog is dismissed when the fragment pauses so it does not stay shown over another
	// screen.
	if(dialog.isShowing()){dialog.dismiss();}
	super.onPause();
}

	@Override
	public void onDestroyView() {
		// No answer reaches the fragment once its view is gone; onCreateView builds a new queue.
		UtilsTool.stopQueue(requestQueue);
		super.onDestroyView();
	}
	//多选label对象
	public List<Studen> msg_receiver =new  ArrayList<Studen>();
}
