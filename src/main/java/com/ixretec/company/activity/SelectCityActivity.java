/*
 * Reads the whole city list from the bundled city.json into SortModel rows, sorts them with
 * PinyinComparator and shows them with a letter header on the first row of each letter group. The
 * header logic relies on that sort, which keeps rows with the same letter together. Tapping a row
 * returns its name and id to the caller with result 200 and closes the screen.
 */
package com.ixretec.company.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixretec.company.BaseMainActivity;
import com.ixretec.company.R;
import com.ixretec.company.viewtool.CommonAdapter;
import com.ixretec.company.viewtool.PinyinComparator;
import com.ixretec.company.viewtool.SortModel;
import com.ixretec.company.viewtool.ViewHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: 选择城市
 * @Package com.ixretec.company.activity
 * @Description: 按首字母排列的城市列表，城市来自assets/city.json，点一个城市返回200、cityName和cityId
 */
public class SelectCityActivity extends BaseMainActivity {

	private List<SortModel> list = new ArrayList<SortModel>();
	private ListView listView;

	@Override
	public void setOnCreate() {
		setBaseMainContentView(R.layout.activity_selectcity);
		setTitle("选择城市");
		listView = (ListView) findBaseMainViewById(R.id.lv_asc);
		// Must run before the adapter is built, because the adapter is given this same list.
		initDate();
		listView.setAdapter(new CommonAdapter<SortModel>(SelectCityActivity.this, list,
				R.layout.item_selectcity) {
			@Override
			public void convert(ViewHolder helper, SortModel item) {
				// 每个字母的第一个城市上面显示字母
				int position = list.indexOf(item);
				if (position == 0
						|| !list.get(position - 1).getCityLetters().equals(item.getCityLetters())) {
					helper.getView(R.id.id_isc_letter).setVisibility(View.VISIBLE);
					helper.setText(R.id.id_isc_letter, item.getCityLetters());
				} else {
					// Hidden explicitly, since a ListView may hand back a row view that showed a
					// header before.
					helper.getView(R.id.id_isc_letter).setVisibility(View.GONE);
				}
				helper.setText(R.id.id_isc_name, item.getCityName());
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SortModel model = list.get(position);
				Intent intent = new Intent();
				intent.putExtra("cityName", model.getCityName());
				intent.putExtra("cityId", model.getCityId());
				setResult(200, intent);
				finish();
			}
		});
	}

	/**
	 * 读取城市列表并按首字母排序
	 */
	private void initDate() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getAssets().open("city.json"), "UTF-8"));
			StringBuilder builder = new StringBuilder();
			String line;
			// Lines are joined without separators, which JSON parsing does not need.
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			reader.close();
			JSONArray jsonArray = new JSONArray(builder.toString());
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				list.add(new SortModel(jsonObject.getInt("id"), jsonObject.getString("name"),
						jsonObject.getString("letter")));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Collections.sort(list, new PinyinComparator());
	}
}
