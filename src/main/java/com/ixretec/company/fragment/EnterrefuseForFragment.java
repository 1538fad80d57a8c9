/*
 * Shows a paged, pull-to-refresh list of applicant records for one job and date, read as JSON from
 * the server. setJob, a pull on the list and becoming visible each reset or advance the shared
 * page counter and call requestDateList, which asks the server for ten rows of that page. Its
 * response handler clears the rows when a page 1 answer arrives, appends the returned array, and
 * calls initView, which builds the row adapter once and afterwards only refreshes it. Requests
 * need user, which onCreateView reads from the application object, so nothing is fetched before
 * the view exists.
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
 * 等待接受请求的fragment
 */
public class EnterrefuseForFragment extends Fragment{
	//最新接受
	private PullToRefreshListView listView;
	/**
	 * Inflated once and kept across view recreation, so the list and hint views below are looked
	 * up only on the first onCreateView.
	 */
	private View rootView;
	private CompanyDate date;
	//提示
	private TextView textView;
	private CommonAdapter<JSONObject> adapter;
	/**
	 * Rows of every page loaded so far, in arrival order; emptied only when a page 1 answer
	 * arrives.
	 */
	private List<JSONObject> list=new ArrayList<JSONObject>();
	private RequestQueue requestQueue;
	/**
	 * page is the 1-based page index sent with each request; jopid is the job, and -1 blocks every
	 * request.
	 */
	private int page=1,jopid;
	private ProgressDialog dialog;
	private UserLogin user;
	private String today;
	private LayoutInflater inflater;
	public   DisplayImageOptions options;
	
	/**
	 * Stores the job and date for later pulls. It requests right away only once onCreateView has
	 * set user; a jopid of -1 means no request is made. A new job or date is listed from page 1.
	 */
	public void setJob(int jopid,String today){
		this.jopid=jopid;
		this.today=today;
		page=1;
		if(user!=null&&jopid!=-1){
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
		this.inflater=inflater;
		if(rootView==null){
			rootView = inflater.inflate(R.layout.fragment_ae_ed, container,false);
			listView=(PullToRefreshListView) rootView.findViewById(R.id.id_aee_listview);
			textView=(TextView) rootView.findViewById(R.id.tv_nomol);	
		}
		// A kept rootView may still belong to the previous container; it is detached first because
		// a view can have only one parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		  if (parent != null) {
			  parent.removeView(rootView);
		  }
		
		
		date=(CompanyDate) getActivity().getApplicationContext();	
		user=date.getLandStatue();
		
		
		// A new queue for each created view; onDestroyView stops it.
		requestQueue=Volley.newRequestQueue(getActivity());
		dialog=UtilsTool.newdowndialog(getActivity());
	
	
		// BOTH enables pulling down from the top to reload and pulling up at the bottom to load
		// the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A header pull restarts at page 1, so the answer replaces the rows instead of
				// adding to them.
				if(listView.isHeaderShown()){
					page=1;
					if(user!=null&&jopid!=-1){
						try {
							requestDateList();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					UtilsTool.setToast(getActivity().getApplicationContext(),"已是最新数据");
				}else if(listView.isFooterShown()){
					// The page advances before the result is known; a failed or empty load moves
					// it back, so the next pull asks for that page again.
					page++;
					if(user!=null&&jopid!=-1){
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
		.showImageOnLoading(R.drawable.photoloading) // resource or drawable
		.showImageOnFail(R.drawable.ico_big_touxiang) // resource or drawable
		.cacheInMemory(true).cacheOnDisk(true)// 是否缓存到内存
		// 是否缓存到本地
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		return rootView;
	}
	
	
	private void requestDateList() throws JSONException{
		// Shows the refreshing state while the request runs; the success path (through initView),
		// the JSON failure path and the error handler each end it with onRefreshComplete.
		listView.setRefreshing();
		
		JSONObject jsonObject=new JSONObject();
		// The body selects the job, the date and a page of 10 rows; PageIndex carries the current
		// value of page.
		jsonObject.put("Command", 116);
		jsonObject.put("jobId",jopid);
		jsonObject.put("applyState", -1);
		jsonObject.put("jobdate",today);
		jsonObject.put("PageSize", 10);
		jsonObject.put("PageIndex", page);
		System.out.println(jsonObject.toString());
		// The URL is the base address followed by a digest computed from the same body string that
		// is sent.
		JsonObjectRequest request=new JsonObjectRequest(UtilsTool.mxgjUrl+UtilsTool.getDigest(jsonObject.toString(),true), jsonObject, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				System.out.println(response.toString());
				try {
					// Only a page 1 answer replaces the rows; later pages are appended.
					if(page==1)
						list.clear();
					JSONArray jsonArray=response.getJSONArray("ListGetApplyAtten");
				
					if(jsonArray.length()>0){
						for(int i=0;i<jsonArray.length();i++){
						list.add(jsonArray.getJSONObject(i));
						}
					}
					// Example: pages 1 and 2 are loaded, a pull-up sets page to 3, and the server
					// returns an empty array; the toast says there is nothing more and page goes
					// back to 2, so the next pull asks for page 3 again.
					if(jsonArray.length()==0&&page!=1){
						UtilsTool.setToast(getActivity().getApplicationContext(), "已无更多工作记录");
						page--;
					}
					initView(inflater);
				} catch (JSONException e) {
					e.printStackTrace();
					listView.onRefreshComplete();
					// page is never lowered below 1.
					if(page>1){
						page--;
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				UtilsTool.setToast(getActivity(), "网络错误");
				listView.onRefreshComplete();
				if(page>1){
					page--;
				}
				}	
			});
			requestQueue.add(request);
	}
	
	
	
	private void initView(LayoutInflater inflater){
		// With rows, the hint is hidden and the adapter is created on first use, otherwise
		// refreshed. Without rows, the hint appears only when no adapter has been created yet.
		if(list.size()>0){
			textView.setVisibility(View.GONE);
			if(adapter==null){
				adapter=new CommonAdapter<JSONObject>(inflater, list, R.layout.part_student) {

					@Override
					public void convert(ViewHolder helper,
							final JSONObject item) {
						// Fields are read in order inside one try, so a missing key leaves the
						// rest of that row's views as they were.
						try {
							//设置图片
							RoundImageView imageView=(RoundImageView) helper.getView(R.id.id_itemps_image);
							ImageLoader.getInstance().displayImage(UtilsTool.publicImageUrl+item.getString("logoImg"), imageView, options);
						
							//名字
							helper.setText(R.id.id_itemps_name,item.getString("stuName"));
							//梦想
							if(StaticIsTool.isTextNotEmpty(item.getString("d_content")))
								helper.setText(R.id.id_itemps_dream, "梦想："+item.getString("d_content"));
							else{
								helper.setText(R.id.id_itemps_dream, "梦想：无");
							}
							//工作次数
							helper.setText(R.id.id_itemps_worknumber,"工作次数："+item.getInt("sumWork"));
							//平均分数
							helper.setText(R.id.id_itemps_grade, item.getInt("eval_avg")+"分");
							RatingBar ratingBar=(RatingBar) helper.getView(R.id.id_itemps_ratingBar);
							ratingBar.setRating(item.getInt("eval_avg"));
							//认证资料
							
							String information="";
							// Sex code 1 or 2 becomes a word; other codes leave only age and
							// height. Example: code 2, age 20, height 165 gives "  女    20岁  165cm
							// " before the status word.
							switch (item.getInt("stuSex")) {
							case 1:
								information="  男  ";
								break;
							case 2:
								information="  女  ";
								break;
							default:
								break;
							}
							information+="  "+item.getInt("ageYear")+"岁";
							information+="  "+item.getInt("stuHeight")+"cm  ";
							
							// The info line is written only for status codes -1 to 2; any other
							// code leaves the view's previous text.
							switch (item.getInt("state")) {
							case -1:
								information+="认证失败";
								helper.setText(R.id.id_itemps_information, information);
								break;
							case 0:
								information+="未认证";
								helper.setText(R.id.id_itemps_information, information);
								break;
							case 1:
								information+="认证中";
								helper.setText(R.id.id_itemps_information, information);
								break;
							case 2:
								information+="认证成功";
								helper.setText(R.id.id_itemps_information, information);
								break;
							default:
								break;
							}
		
							LinearLayout student=(LinearLayout) helper.getView(R.id.student);
							student.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent=new Intent(getActivity().getApplicationContext(),StudentActivity.class);	
						
									try {
										// The student screen gets the student's user id and a
										// fixed type of 200.
										intent.putExtra("stuid",item.getInt("s_userId"));
										intent.putExtra("stype", 200);
										startActivity(intent);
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
			}else{
				adapter.notifyDataSetChanged();
			}
		}else{
			if(adapter!=null)
				adapter.notifyDataSetChanged();
			else
			textView.setVisibility(View.VISIBLE);
		}	
			// Ends the refresh indicator started in requestDateList, whether or not there are
			// rows.
			listView.onRefreshComplete();
	}
	
	
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This can run before onCreateView, while user is still null, and in that case no request
		// is made. Otherwise the list reloads from page 1.
		if(isVisibleToUser&&user!=null&&jopid!=-1){
			page=1;
			try {
				requestDateList();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	public void onPause() {
		// dialog is created in onCreateView, so this relies on the view having been created.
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
