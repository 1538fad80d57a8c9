/*
 * Lets the user pick a district or an area from a list sent by the server, and hands the choice
 * back to the caller. The int extra "code" picks the mode: 300 loads the districts of the city
 * given by "id", and 301 loads the areas of the district given by "id". The response items fill
 * the shared list, and initListView binds them. A tap returns the chosen item with a result code
 * equal to the mode, then closes the screen.
 */
package com.ixretec.company.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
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

/**
 * @Title: 商圈管理
 * @Package com.ixretec.company.activity
 * @Description: 选择二三级界面
 */
public class SelectCommodityActivity extends BaseMainActivity {

	private List<JSONObject> list = new ArrayList<JSONObject>();
	private ListView listView;
	private CommonAdapter<JSONObject> adapter;
	/**
	 * The mode set by the caller, 300 or 301. It decides the request command, the response array,
	 * the label field and the result code.
	 */
	private int code ;
	private int id;

	@Override
	public void setOnCreate() {
		setTitle("选择地区");
		setBaseMainContentView(R.layout.activity_commodity);
		listView = (ListView) findBaseMainViewById(R.id.lv_ac);
		Intent intent = getIntent();
		code = intent.getIntExtra("code", -1);
		id = intent.getIntExtra("id", -1);
		resquestDate();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			// position indexes list directly, because the adapter is built over this same list.
			JSONObject jsonObject = list.get(position);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
				try {
					if (code == 300) {
		    			bundle.putString("name", jsonObject.getString("DisName"));
		    			bundle.putInt("id", jsonObject.getInt("Id"));
		    			intent.putExtras(bundle);
		    			setResult(300, intent);
					}else if (code == 301) {
						// In area mode the whole item goes back as JSON text, so the caller gets
						// every field and not only the name. District mode returns only DisName
						// and Id.
						bundle.putString("commodity", jsonObject.toString());
						bundle.putString("name", jsonObject.getString("AreaName"));
	    			intent.putExtras(bundle);
						setResult(301, intent);
					}
		    		
	        	} catch (JSONException e) {
					e.printStackTrace();
				}
	        	// Finishes even when a field was missing and setResult never ran, so the caller
	        	// then gets Android's default canceled result.
	        	finish();
			}
		});
	}

	private void initListView() {
		// Builds the adapter only once, and only after data has arrived. For example, a response
		// with 5 districts gives a 5-row list, while an empty array leaves the list view with no
		// adapter.
		if (list.size() > 0 && adapter == null) {
			adapter = new CommonAdapter<JSONObject>(SelectCommodityActivity.this,
					list, R.layout.item_onetext) {
				@Override
				public void convert(ViewHolder helper, JSONObject item) {
					try {
						if (code == 300) {
							helper.setText(R.id.onetextitem, item.getString("DisName"));
						}else if (code == 301) {
							helper.setText(R.id.onetextitem, item.getString("AreaName"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			};
			listView.setAdapter(adapter);
		}
	}
	 private void resquestDate(){
		JSONObject jsonObject = null;
		try {
			// For example, mode 300 with id 12 sends {"Command":127,"CityID":12}, and mode 301
			// sends command 128 with DisID.
			if (code == 300) {
				jsonObject = new JSONObject();
				jsonObject.put("Command", 127);
				jsonObject.put("CityID", id);
			}else if (code == 301) {
				jsonObject = new JSONObject();
				jsonObject.put("Command", 128);
				jsonObject.put("DisID", id);
			}
			reQueue(jsonObject, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONArray jsonArray = null;
					if (code == 300) {
						jsonArray = response.getJSONArray("ListDistrict");
					}else if (code == 301) {
						jsonArray= response.getJSONArray("ListArea");
					}
					// Items are appended to list before the adapter is created, so initListView
					// sees the full set.
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							list.add(jsonArray.getJSONObject(i));
						}
						initListView();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("1111111111111");
				UtilsTool.setToast(getApplicationContext(), "网络错误");
			}
		});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
    	
    }
}
