/*
 * Shows a paged list of records, read from the server's ListWalletDetai array, in a
 * pull-to-refresh list. setOnCreate loads page 1. Pulling the header reloads from page 1 and
 * pulling the footer asks for the next page. requestDateList sends the request, and its callbacks
 * fill the shared list; initView then binds or refreshes the adapter and ends the refresh
 * animation. The page field is shared by all these steps and is rolled back when a later page
 * fails or comes back with a non-positive Result.
 */
package com.ixretec.company.activity;

import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretec.company.BaseMainActivity;
import com.ixretec.company.R;
import com.ixretec.company.tool.UtilsTool;
import com.ixretec.company.viewtool.CommonAdapter;
import com.ixretec.company.viewtool.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends BaseMainActivity{
	private PullToRefreshListView listView;
	private CommonAdapter<JSONObject> adapter;
	/**
	 * Backing store handed to the adapter by reference, so the callbacks change it in place and
	 * then only notify the adapter.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();
	/**
	 * One-based index of the last requested page, sent as PageIndex.
	 */
	private int page = 1;
	@Override
	public void setOnCreate() {
		setBaseMainContentView(R.layout.activity_detail);
		listView = (PullToRefreshListView)findBaseMainViewById(R.id.id_ad_listView);
		// BOTH enables pulling from the top to reload and from the bottom to load the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (listView.isHeaderShown()) {
					// Resetting to 1 makes the response handler clear the list before adding, so a
					// reload replaces the rows rather than appending to them.
					page = 1;
					if (date.getLandStatue()!=null) {
						try {
							requestDateList();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// This toast is shown as soon as the request is queued, before any response
					// arrives.
					UtilsTool.setToast(getApplicationContext(), "已是最新数据");
				} else  if (listView.isFooterShown()){
					// Incremented before the request. The callbacks decrement it again if the page
					// fails, so a retry asks for the same page.
					page++;
					if (date.getLandStatue()!=null) {
						try {
							requestDateList();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}});
		if (date.getLandStatue()!=null) {
			try {
				requestDateList();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		setTitle("财务明细");
	}
	
	/**
	 * Builds the page request (Command 163, ten rows per page, index taken from page) and queues
	 * it through reQueue. put can throw JSONException, which every caller catches and prints.
	 */
	private void requestDateList() throws JSONException{
		JSONObject jsonObject= new JSONObject();
		jsonObject.put("Command",163);
		jsonObject.put("userType",1);
		jsonObject.put("UserId",date.getLandStatue().getUserId());
		jsonObject.put("PageSize",10);
		jsonObject.put("PageIndex",page);
		reQueue(jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
				System.out.println(response.toString());
					// A response for page 1 replaces the whole list; later pages append to it.
					if (page==1) {
						list.clear();
					}
					if (response.getInt("Result")>0) {
						JSONArray array = response.getJSONArray("ListWalletDetai");
						for (int i = 0; i < array.length(); i++) {
							list.add(array.getJSONObject(i));
						}
						// An empty array for a page after the first means there are no more rows.
						// The toast tells the user, and page keeps the value just requested.
						if (array.length()==0&&page!=1) {
							UtilsTool.setToast(getApplicationContext(), "已无更多工作记录");
						}
						System.out.println("requestDateList"+list.size());
					} else if (page>1) {
						page--;
					}
					initView();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					UtilsTool.setToast(getApplicationContext(), "网络错误");
					listView.onRefreshComplete();
					if (page>1) {
						page--;
					}
				}
			});
	}

	/**
	 * Creates the adapter on the first data and afterwards only notifies it. Every branch ends
	 * with onRefreshComplete so the pull indicator stops.
	 */
	private void initView() {
		if (list.size()>0) {
			listView.setVisibility(View.VISIBLE);
			System.out.println("requestDateList1"+list.size());
			if (adapter==null) {
				System.out.println("requestDateList2"+list.size());
				adapter = new CommonAdapter<JSONObject>(
						getApplicationContext(), list, R.layout.item_detail) {
					@Override
					public void convert(ViewHolder helper, JSONObject item) {
						try {
							String typeName = item.getString("typeName");
							System.out.println(typeName);
							String money = "";
							helper.setText(R.id.tv_date,typeName);
							// The sign prefix depends only on typeName: withdrawals and payments
							// get " - ", top-ups get " + ", and any other name gets none. For
							// example, a payment of 12.5 is shown as " - 12.5元".
							if (typeName.equals("余额提现")) {
								money+=" - ";
							}
							if(typeName.equals("支付宝充值")){
								money+=" + ";
							}
							if (typeName.equals("银联充值")) {
								money+=" + ";
							}
							if (typeName.equals("微信充值")) {
								money+=" + ";
							}
							if (typeName.equals("余额支付")) {
								money+=" - ";
							}
							if(typeName.equals("支付宝支付")){
								money+=" - ";
							}
							if (typeName.equals("微信支付")) {
								money+=" - ";
							}
							if (typeName.equals("银联支付")) {
								money+=" - ";
							}
							helper.setText(R.id.tv_money,money+String.valueOf(item.getDouble("money"))+"元");
							helper.setText(R.id.tv_time,item.getString("givePayTime"));
							helper.setText(R.id.tv_title, item.getString("title"));
							// Only the states 0, -1 and 1 set the status text.
							switch (item.getInt("state")) {
							case 0:
								helper.setText(R.id.tv_static, "待交易");
								break;
							case -1:
								helper.setText(R.id.tv_static, "失败");
								break;
							case 1:
								helper.setText(R.id.tv_static, "成功");
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							System.out.println("数据错误");
						}
					}
				};
				listView.setAdapter(adapter);
				System.out.println("initListview()"+list.size());
				listView.onRefreshComplete();
			} else {
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}
		} else {
			if (adapter!=null) {
				adapter.notifyDataSetChanged();
			}
			listView.onRefreshComplete();
		}
	}


}
