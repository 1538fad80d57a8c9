/*
 * Lists the workers of one job in an expandable list and collects salary amounts to pay them. Each
 * group is a worker object kept in father, and son holds that worker's work days at the same
 * index. The days are filtered to one date, or to all dates when the filter is empty.
 * requestDateList posts a paged query, and its response fills both lists before initEXListView
 * redraws them. Typed amounts, the select flags and the revise result are written into those JSON
 * objects, which setallStuSal sums into the total label. The pay button copies the chosen entries
 * into the shared application object and opens the pay screen.
 */
package com.ixretec.company.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixretec.company.R;
import com.ixretec.company.activity.PaySalaryActivity;
import com.ixretec.company.activity.ReviseActivity;
import com.ixretec.company.bean.UserLogin;
import com.ixretec.company.tool.CompanyDate;
import com.ixretec.company.tool.StaticIsTool;
import com.ixretec.company.tool.UtilsTool;
import com.ixretec.company.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 工作人员界面fragment  
 */
public class PayCardNeedFragment extends Fragment implements OnClickListener{

	private View rootView;  // 缓存的根基布局
	/**
	 * Groups come from father and children from son; the list's height is set by hand after every
	 * change, because it sits inside the pull-to-refresh scroll view.
	 */
	private ExpandableListView listView;
	/**
	 * Created lazily in initEXListView the first time father is non-empty; the select-all handler
	 * sets it back to null so the next initEXListView builds a fresh adapter and redraws every
	 * row.
	 */
	private BaseExpandableListAdapter adapter;
	private LayoutInflater inflater;

	private LinearLayout layout;
	private Button xiugai;
	private ImageView imageView;
	/**
	 * Shows the running total; while it is in selected state, typed amounts and the revise result
	 * recompute it at once.
	 */
	private TextView allStuSal;
	private Button gotoPay;

	public DisplayImageOptions options;
	private TextView textView;
	private CompanyDate date;
	private UserLogin user;
	private RequestQueue requestQueue;
	private ProgressDialog dialog;
	private PullToRefreshScrollView scrollView;
	/**
	 * 1-based page sent as PageIndex, 20 rows per page; reset to 1 on pull down, setJob and result
	 * 102, raised on pull up and lowered again when a later page fails or comes back empty.
	 */
	private int page = 1;
	private int jopid = 0;
	/**
	 * An empty value keeps every work day; otherwise only days whose jobDate equals it exactly are
	 * kept.
	 */
	private String today = "";
	/**
	 * requestDateList sends the first element as beginDate and the last as endDate, so it must
	 * hold at least one date before a request is made; with one date both ends are equal.
	 */
	private String[] JopDate;

	/**
	 * Stores the job, the day filter and the date range. It requests at once only if user is
	 * already loaded, which happens in onCreateView; otherwise onCreateView's own request uses the
	 * stored values. A jopid of -1 suppresses loading. A new job or day is listed from page 1.
	 */
	public void setJob(int jobId,String day,String[] dates){
		jopid = jobId;
		today = day;
		JopDate = dates;
		page = 1;
		if(user != null){
			if(jopid != -1){
				try {
					requestDateList();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * father and son stay parallel: son.get(i) holds the kept days of father.get(i), both are
	 * appended together and cleared together on page 1.
	 */
	List<JSONObject> father = new ArrayList<JSONObject>();   //   存放员工信息
	List<List<JSONObject>> son = new ArrayList<List<JSONObject>>();  //  存放员工工作时间和选择的时间信息

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// The root view is built once and reused when the view is recreated, so the list and
		// entered amounts survive; it is detached from any previous parent below because a view
		// can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_ap_need, container, false);
			listView = (ExpandableListView) rootView.findViewById(R.id.id_apn_listview);
			textView = (TextView) rootView.findViewById(R.id.tv_nomol);
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.photoloading) // 设置图片在下载期间显示的图片 
			.showImageOnFail(R.drawable.ico_big_touxiang)  // 设置图片Uri为空或是错误的时候显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中  
			.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

			scrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.src_view);
		}
		// Runs on every call so the click listeners are bound again on the cached views.
		initView();
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// The application context is cast to CompanyDate, which supplies the logged-in user here
		// and receives the pay list in onClick.
		date = (CompanyDate) getActivity().getApplicationContext();
		user = date.getLandStatue();   //  获取本地已登录的用户信息
		// A new queue for each view; onDestroyView stops it.
		requestQueue = Volley.newRequestQueue(getActivity());
		dialog = UtilsTool.newdowndialog(getActivity());		
		// A request is made only with a logged-in user and a job other than -1; otherwise the list
		// keeps whatever it already holds.
		if(user != null){
			if(jopid != -1){
				try {
					requestDateList();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		//上拉下拉
		scrollView.setMode(Mode.BOTH);
		scrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Pull down reloads page 1, and the response replaces both lists; the toast is
				// shown at once, before the answer arrives.
				if(scrollView.isHeaderShown()){
					page = 1;
					try {
						requestDateList();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					UtilsTool.setToast(getActivity().getApplicationContext(), "已是最新数据");
				}else if(scrollView.isFooterShown()){
					// Pull up asks for the next page, whose workers are appended.
					page++;
					try {
						requestDateList();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		return rootView;
	}


	private void initView() {
		xiugai = (Button) rootView.findViewById(R.id.id_fan_xiugai);
		xiugai.setOnClickListener(this);

		imageView = (ImageView) rootView.findViewById(R.id.image_fan_allselect);
		imageView.setOnClickListener(this);

		allStuSal = (TextView) rootView.findViewById(R.id.tv_fan_allmoney);

		gotoPay = (Button) rootView.findViewById(R.id.paycard);
		gotoPay.setOnClickListener(this);

		layout = (LinearLayout) rootView.findViewById(R.id.llayout_pay);


		// Returning false lets the list still expand or collapse the group; initEXListView first
		// refreshes the rows and the measured height.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				listView.clearFocus();
				initEXListView();
				return false;
			}
		});

	}

	/**
	 * 请求员工信息和时间信息
	 * @throws JSONException 
	 */
	private void requestDateList() throws JSONException{
		// Command 120 asks for one page of workers of this job between the first and last dates;
		// the URL is suffixed with UtilsTool.getDigest computed over this same body text, and
		// Volley sends a request with a body as POST.
		JSONObject postObject = new JSONObject();
		postObject.put("Command", 120);
		postObject.put("jobId",jopid);
		postObject.put("beginDate",JopDate[0]);
		postObject.put("endDate",JopDate[JopDate.length - 1]);
		postObject.put("PageSize", 20);
		postObject.put("PageIndex", page);


		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(UtilsTool.mxgjUrl+UtilsTool.getDigest(postObject.toString(), true),postObject, 
				new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// A response without ListComSalary throws and is handled in the catch below.
					JSONArray jsonArray = response.getJSONArray("ListComSalary");

					// Page 1 replaces the lists, later pages append to them; amounts typed earlier
					// are lost on reload, because every object arrives new with allmoney 0.
					if(page == 1){
						father.clear();
						son.clear();
					}

					if(jsonArray.length() > 0){   			/*列表散列表总*/
						for(int i = 0;i < jsonArray.length(); i++){  /*列表散列表   每个职位的总薪资*/

							jsonArray.getJSONObject(i).put("allmoney", 0);  //  每个人的总工资
							jsonArray.getJSONObject(i).put("select", 0);   //  每个人的选中情况

							JSONArray workList = jsonArray.getJSONObject(i).getJSONArray("stuWorkList");
							List<JSONObject> days = new ArrayList<JSONObject>();
							// Each kept day is tagged with its own amount, flag, job id, and the
							// worker's s_userId and phone, so the day object still carries them
							// after onClick splits it off into the pay list without its worker.
							for(int j = 0;j < workList.length(); j++){
								//  判断是否是今天   然后进行筛选
								if(today.equals(workList.getJSONObject(j).getString("jobDate"))){
									workList.getJSONObject(j).put("thismoney", 0);   //  每天购的工资
									workList.getJSONObject(j).put("select", 0);    //  每个购的工资选中的情况
									workList.getJSONObject(j).put("jopid", jopid);      // 工作的id
									workList.getJSONObject(j).put("s_userId", jsonArray.getJSONObject(i).getInt("s_userId"));   //  学生的id
									workList.getJSONObject(j).put("phone", jsonArray.getJSONObject(i).getString("phone"));   //  获取电话号码

									days.add(workList.getJSONObject(j));
								}else if(today.equals("")){   //全部
									workList.getJSONObject(j).put("thismoney", 0);   //  每天购的工资
									workList.getJSONObject(j).put("select", 0);    //  每个购的工资选中的情况
									workList.getJSONObject(j).put("jopid", jopid);      // 工作的id
									workList.getJSONObject(j).put("s_userId", jsonArray.getJSONObject(i).getInt("s_userId"));   //  学生的id
									workList.getJSONObject(j).put("phone", jsonArray.getJSONObject(i).getString("phone"));   //  获取电话号码
									
									days.add(workList.getJSONObject(j));
								}
							}

							// A worker with no day left after filtering is dropped along with its
							// empty list; for example, if the filter is one date and none of a
							// worker's three days match, that worker is not shown.
							if(days.size() != 0){
								son.add(days);
								father.add(jsonArray.getJSONObject(i));
							}
						}
					}else if(page > 1){
						// An empty later page is asked for again by the next pull.
						page--;
					}
					// initEXListView also ends the pull-refresh animation.
					initEXListView();
				} catch (JSONException e) {
					e.printStackTrace();
					// initEXListView is not reached on a parse failure, so the refresh is ended
					// here and the page is rolled back for the next pull to retry.
					scrollView.onRefreshComplete();
					if(page > 1){
						page--;
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UtilsTool.setToast(getActivity(), "网络错误");
				// The next pull asks for the page that failed again.
				scrollView.onRefreshComplete();
				if(page > 1){
					page--;
				}
			}
		});
		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * 初始化listview
	 */
	private void initEXListView(){
		// With rows, the empty notice is hidden and the pay bar shown; with none, an existing
		// adapter is notified and the bar hidden, or, before any adapter exists, only the notice
		// is shown.
		if(father.size() > 0){
			textView.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);

			// The adapter and its expand and collapse listeners are created only once; later calls
			// just notify and re-measure.
			if(adapter == null){
				adapter = new BaseExpandableListAdapter() {
					/**
					 * 定义父类的信息
					 *
					 */
					class GroupHolder{
						public LinearLayout person;
						public TextView name;
						public RoundImageView image;
						public TextView information;
						public TextView paycard;
						public TextView dream;
						public ImageView select;
						public TextView dateNumber;
						public LinearLayout imageSelect;
					}
					/**
					 * 定义子类的信息 
					 *
					 */
					class ChildHolder{
						public TextView dateView;
						public EditText editText;
						public ImageView imageView;
						public LinearLayout llayout;
					}


					@Override
					public boolean isChildSelectable(int groupPosition, int childPosition) {
						return true;
					}
					@Override
					public boolean hasStableIds() {
						return true;
					}

					@Override
					public View getGroupView(final int groupPosition, boolean isExpanded,
							View convertView, ViewGroup parent) {
						// convertView is never reused: each call inflates a new row and holder, so
						// the listeners bound below always refer to the current groupPosition.
						View view = inflater.inflate(R.layout.item_paycard, parent,false);
						// 定义实体
						final GroupHolder groupHolder = new GroupHolder();
						groupHolder.imageSelect = (LinearLayout) view.findViewById(R.id.itpac_select);
						//头像
						groupHolder.image = (RoundImageView) view.findViewById(R.id.itpac_image);
						//选择框
						groupHolder.select = (ImageView) view.findViewById(R.id.itpac_selectbox);
						//姓名
						groupHolder.name = (TextView) view.findViewById(R.id.itpac_name);
						//信息
						groupHolder.information = (TextView) view.findViewById(R.id.itpac_information);
						//付款
						groupHolder.paycard = (TextView) view.findViewById(R.id.itpac_workallpay);
						//梦想
						groupHolder.dream = (TextView) view.findViewById(R.id.itpac_dream);

						view.setTag(groupHolder);

						try {
							ImageLoader.getInstance().displayImage(UtilsTool.publicImageUrl + father.get(groupPosition).getString("logoImg"), 
									groupHolder.image, options);
							groupHolder.name.setText(father.get(groupPosition).getString("stuName"));
							String information = "";
							// The info line is built in parts, for example stuSex 2, ageYear 21,
							// stuHeight 0, state 2 give "   女   21岁      " followed by "    认证成功";
							// a sex or state value outside the cases adds nothing.
							switch (father.get(groupPosition).getInt("stuSex")) {
							case 1:
								information = information + "   男";
								break;

							case 2: 
								information = information + "   女";
								break;
							}
							information = information + "   "+father.get(groupPosition).getInt("ageYear")+"岁    ";
							if(father.get(groupPosition).getInt("stuHeight") == 0){
								information = information + "  ";
							}else{
								information = information + father.get(groupPosition).getInt("stuHeight")+"cm ";
							}
							switch (father.get(groupPosition).getInt("state")) {
							case -1:
								information = information + "    认证失败";
								break;

							case 2: 
								information = information + "    认证成功";
								break;
							case 1:
								information = information + "    认证中";
								break;	
							case 0:
								information = information + "    未认证";
								break;	

							}
							groupHolder.information.setText(information);
							
							// A zero total is shown as "0" rather than "0.0"; a nonzero one shows
							// as a double, such as "150.0".
							if(father.get(groupPosition).getDouble("allmoney") != 0){
								groupHolder.paycard.setText(father.get(groupPosition).getDouble("allmoney")+"");
							}else{
								groupHolder.paycard.setText("0");
							}
							
							if(father.get(groupPosition).getInt("select") == 1){
								groupHolder.select.setSelected(true);
							}else{
								groupHolder.select.setSelected(false);
							}
							
							//选项框的点击事件
							groupHolder.select.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										if(groupHolder.select.isSelected()){
											groupHolder.select.setSelected(false);
											father.get(groupPosition).put("select", 0);
											for(int i=0;i<son.get(groupPosition).size();i++){
												son.get(groupPosition).get(i).put("select", 0);
											}
											initEXListView();
											setallStuSal();
										}else{
											groupHolder.select.setSelected(true);
											father.get(groupPosition).put("select", 1);
											for(int i=0;i<son.get(groupPosition).size();i++){
												son.get(groupPosition).get(i).put("select", 1);
											}
											initEXListView();
											setallStuSal();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});

						//布局用来方便点击
							groupHolder.imageSelect.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										if(groupHolder.select.isSelected()){
											groupHolder.select.setSelected(false);
											father.get(groupPosition).put("select", 0);
											setallStuSal();

										}else{
											groupHolder.select.setSelected(true);
											father.get(groupPosition).put("select", 1);
											setallStuSal();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return view;
					}

					@Override
					public long getGroupId(int groupPosition) {
						// Ids are positions, and hasStableIds reports true.
						return groupPosition;
					}

					@Override
					public int getGroupCount() {
						return father.size();
					}

					@Override
					public Object getGroup(int groupPosition) {
						return father.get(groupPosition);
					}

					@Override
					public int getChildrenCount(int groupPosition) {
						// Depends on son holding one list for each index of father.
						return son.get(groupPosition).size();
					}

					@Override
					public View getChildView(final int groupPosition, final int childPosition,
							boolean isLastChild, View convertView, ViewGroup parent) {
						View view = inflater.inflate(R.layout.item_text_edit, parent,false);
						final ChildHolder childHolder = new ChildHolder();
						//日期
						childHolder.dateView = (TextView) view.findViewById(R.id.tv_date);
						//编辑钱数（金钱）
						childHolder.editText = (EditText) view.findViewById(R.id.ed_money);
						//选择框
						childHolder.imageView = (ImageView) view.findViewById(R.id.iv_selectbox);
						//布局
						childHolder.llayout = (LinearLayout) view.findViewById(R.id.llayout_sonselect);

						view.setTag(childHolder);

						try {
							childHolder.dateView.setText(son.get(groupPosition).get(childPosition).getString("jobDate"));    //加入时间
							
							// Same display rule as the group total: zero shows as "0".
							if(son.get(groupPosition).get(childPosition).getDouble("thismoney") != 0){
								childHolder.editText.setText(son.get(groupPosition).get(childPosition).getDouble("thismoney")+"");
							}else{
								childHolder.editText.setText("0");
							}
							
							
							//选项框的点击事件		
							/*
							 * 按钮监听事件
							 */
							OnClickListener listener = new OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										if(childHolder.imageView.isSelected()){
											childHolder.imageView.setSelected(false);
											son.get(groupPosition).get(childPosition).put("select", 0);
											setallStuSal();
										}else{
											childHolder.imageView.setSelected(true);
											son.get(groupPosition).get(childPosition).put("select", 1);
											setallStuSal();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							};
							childHolder.llayout.setOnClickListener(listener);
							childHolder.imageView.setOnClickListener(listener);

							//判断是否选中
							if(son.get(groupPosition).get(childPosition).getInt("select") == 1){
								childHolder.imageView.setSelected(true);
							}else{
								childHolder.imageView.setSelected(false);
							}

							/*
							 * 加入监听
							 */
							childHolder.editText.addTextChangedListener(new TextWatcher() {

								@Override
								public void onTextChanged(CharSequence s, int start, int before, int count) {
								}
								@Override
								public void beforeTextChanged(CharSequence s, int start, int count,
										int after) {
								}

								@Override
								public void afterTextChanged(Editable s) {
									double allmoney = 0;
									String str = s.toString();
									// More than two digits after the point drops the last
									// character and sets the text again, which runs this method
									// once more with the shorter text; for example "12.345" has
									// its point at 2 and length 6, 6 - 2 = 4 > 3, so it becomes
									// "12.34", and 5 - 2 = 3 then passes; a result not above zero,
									// such as "0.00", is replaced by "0".
									if(str.contains(".")){
										if(str.indexOf(".") < str.length()){			
											if(str.length() - str.indexOf(".") > 3){		
												str= str.substring(0,str.length()-1);
												if(Double.parseDouble(str) > 0){
													childHolder.editText.setText(str);
												}else{
													childHolder.editText.setText("0");
												}
												UtilsTool.setToast(getActivity().getApplicationContext(), "小数点后只能有两位哦");
											}
										}
									}
									// str is the text as shown, after any truncation above.
									// Double.valueOf throws NumberFormatException on text such as
									// ".", which is caught below and leaves the stored amount
									// unchanged.
									if(StaticIsTool.isTextNotEmpty(str)){
										try {
											son.get(groupPosition).get(childPosition).put("thismoney", Double.valueOf(str));
											// The group total sums every day's amount, selected or
											// not; for example, days of 100, 50 and 0 give
											// allmoney 150.0.
											for(int i=0;i<son.get(groupPosition).size();i++){
												allmoney += son.get(groupPosition).get(i).getDouble("thismoney");
											}
											father.get(groupPosition).put("allmoney", allmoney);
											
											if(allStuSal.isSelected()){
												setallStuSal();
											}
										} catch (NumberFormatException e) {
											e.printStackTrace();
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return view;
					}

					@Override
					public long getChildId(int groupPosition, int childPosition) {
						return childPosition;
					}

					@Override
					public Object getChild(int groupPosition, int childPosition) {
						return son.get(groupPosition).get(childPosition);
					}
				};
				listView.setAdapter(adapter);
				// The list sits inside a scroll view, so its height is set explicitly from its
				// children. It is recomputed after every later load and on every expand and collapse.
				com.ixretec.company.tool.ScreenUtils.setListViewHeightBasedOnChildren(listView);

				// Expanding or collapsing re-measures that group and then the whole list, so the
				// scroll view shows all rows.
				listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						com.ixretec.company.tool.ScreenUtils.setExpandedListViewHeightBasedOnChildren(listView, groupPosition);

						com.ixretec.company.tool.ScreenUtils.setListViewHeightBasedOnChildren(listView);
					}
				});

				listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
					@Override
					public void onGroupCollapse(int groupPosition) {
						com.ixretec.company.tool.ScreenUtils.setCollapseListViewHeightBasedOnChildren(listView, groupPosition);

						com.ixretec.company.tool.ScreenUtils.setListViewHeightBasedOnChildren(listView);
					}
				});
			}else{
				// The lists changed, so the rows are redrawn and the height measured again for the
				// new row count.
				adapter.notifyDataSetChanged();
				com.ixretec.company.tool.ScreenUtils.setListViewHeightBasedOnChildren(listView);
			}
		}else{
			if(adapter != null){
				adapter.notifyDataSetChanged();
				layout.setVisibility(View.GONE);
			}else{
				if(textView != null){
					textView.setVisibility(View.VISIBLE);
				}
			}
		}

		// Ends any running pull whether or not data arrived; scrollView is null until onCreateView
		// runs.
		if(scrollView != null){
			scrollView.onRefreshComplete();
		}
	}

	//这个方法可以同时接收到两个界面给出的返回值，requestcode是请求码可以启动不同的activity，resultcode是返回的标志
	public double money = 0;
	/**
	 * Both the revise screen and the pay screen are started with request code 101, so both results
	 * arrive here and are told apart only by resultCode.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Result 200 carries a "money" string that becomes the amount of every loaded day; each
		// worker's allmoney is that amount times its number of days, for example 80 over 3 days
		// gives 240.0.
		if(requestCode == 101 && resultCode == 200){
			money = Double.valueOf(data.getStringExtra("money"));
			try {
				for(int i=0;i<father.size();i++){
					double monytotal = 0;
					for(int j=0;j<son.get(i).size();j++){
						son.get(i).get(j).put("thismoney", money);
						monytotal += money;
					}
					father.get(i).put("allmoney", monytotal);
				}
				
				// Redraws so each field and group total shows the new amounts.
				initEXListView();
				if(allStuSal.isSelected()){
					setallStuSal();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Result 102 reloads the list from the server, from page 1.
		if(requestCode == 101 && resultCode == 102){
			if(user != null){
				if(jopid != -1){
					try {
						page = 1;
						requestDateList();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private boolean request = false;
	/**
	 * When request is false, resuming only redraws from the lists in memory and sends no request.
	 */
	@Override
	public void onResume() {
		System.out.println(money+"onResume");
		if(request){
			if(user != null){
				if(jopid != -1){
					try {
						requestDateList();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}else{
			initEXListView();
		}
		super.onResume();
	}
	
	/**
	 * 按钮监听事件
	 */
	@Override
	public void onClick(View v) {
		double allmoney = 0;
		switch (v.getId()) {
		// The revise screen's result is handled in onActivityResult under request code 101.
		case R.id.id_fan_xiugai:	
			Intent intent = new Intent(getActivity(), ReviseActivity.class);
			startActivityForResult(intent, 101);
			break;

		case R.id.image_fan_allselect:  //   全选和全不选

			// Select-all sets every worker and day flag to the same value. When selecting, the
			// label is the sum of all allmoney values, for example 150.0 and 240.0 give
			// "工资共390.0元"; when clearing, it is reset to 0.
			if(imageView.isSelected()){
				imageView.setSelected(false);
				try {
					for(int i=0;i<father.size();i++){
						father.get(i).put("select", 0);
						for(int j=0;j<son.get(i).size();j++){
							son.get(i).get(j).put("select", 0);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				allStuSal.setText("工资共0元");
				// Dropping the adapter makes initEXListView build a new one, so every row is
				// redrawn with the new flags.
				adapter = null;
				initEXListView();
			}else{
				imageView.setSelected(true);
				try {
					for(int i=0;i<father.size();i++){
						father.get(i).put("select", 1);
						allmoney += father.get(i).getDouble("allmoney");   //   总金额的加和
						for(int j=0;j<son.get(i).size();j++){
							son.get(i).get(j).put("select", 1);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				allStuSal.setText("工资共"+allmoney + "元");
				adapter = null;
				initEXListView();
			}

			break;

		case R.id.paycard:    //   确认工资
			
			// A selected worker with a nonzero total contributes its whole day list. Otherwise
			// only its selected days with a nonzero amount are grouped into a new list, and a
			// worker with none is skipped. For example, an unselected worker with selected days of
			// 50 and 0 and an unselected day of 30 contributes only the 50 day.
			List<List<JSONObject>> paylist = new ArrayList<List<JSONObject>>();
			try {
				double pay = 0;
				System.out.println(father.size()+"!!!"+son.size());
				// Loops over son and reads father at the same index, relying on the two lists
				// having equal length.
				for(int i=0;i<son.size();i++){
					if(father.get(i).getInt("select") == 1 && father.get(i).getDouble("allmoney") != 0){
						paylist.add(son.get(i));
					}else{
						List<JSONObject> mylist = new ArrayList<JSONObject>();
						for(int j=0;j<son.get(i).size();j++){
							if(son.get(i).get(j).getInt("select") == 1 && son.get(i).get(j).getDouble("thismoney") != 0){
								pay += son.get(i).get(j).getDouble("thismoney");
								mylist.add(son.get(i).get(j));
							}
						}
						if(mylist.size() > 0){
							paylist.add(mylist);
						}
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The pay list is left on the application object for the pay screen, and it is stored
			// even when the total turns out to be zero.
			date.paycard = paylist;
			// setallStuSal updates the label and returns the selected total; a zero total shows a
			// toast instead of opening the pay screen.
			if(setallStuSal() != 0){
				Intent intent1 = new Intent(getActivity().getApplicationContext(),PaySalaryActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putInt("jobId", jopid);
				bundle.putInt("code", 1);
				// The job title is read from the hosting activity's "jobTitle" extra and passed on
				// under "joptitle".
				bundle.putString("joptitle", getActivity().getIntent().getStringExtra("jobTitle"));
				intent1.putExtras(bundle);
				
				
				// Request code 101 lets a result of 102 from this screen reload the list from page
				// 1.
				startActivityForResult(intent1, 101);
			}else{
				UtilsTool.setToast(getActivity(), "请选择员工并添加工资金额");
			}
			
			

			break;
		}

	}
	/**
	 * 计算总金钱数
	 * @return 
	 */
	public double setallStuSal() {
		double allmoney = 0;
		try {
			for(int i=0;i<father.size();i++){
				if(father.get(i).getInt("select") == 1){
					allmoney += father.get(i).getDouble("allmoney");
				}else{
					for(int j=0;j<son.get(i).size();j++){
						if(son.get(i).get(j).getInt("select") == 1){
							allmoney += son.get(i).get(j).getDouble("thismoney");
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		allStuSal.setText("工资共"+allmoney + "元");
		
		return allmoney;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Redraws whenever visibility changes. This can run before onCreateView, while father is
		// still empty and adapter null, so only the null-checked textView and scrollView are
		// touched.
		initEXListView();
	}

	@Override
	public void onPause() {
		// The progress dialog is created in onCreateView and dismissed here, so it is not left
		// showing after the fragment pauses.
		if(dialog.isShowing()){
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
