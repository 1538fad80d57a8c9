/*
 * Lets the user pick a city, then a district in it, then a business area in that district. Each
 * step opens a picker activity for a result, and clicking a later field before its prerequisite is
 * set opens the earliest missing step instead. Choosing a business area sends its commodity string
 * back under "result" with result code 200 and closes this screen.
 */
package com.ixretec.company.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixretec.company.BaseMainActivity;
import com.ixretec.company.R;

/**
 * 选择城市
 *
 */
public class CityActivity extends BaseMainActivity implements View.OnClickListener {
	private TextView cityText,commodityText,townsText;
	/**
	 * -1 means no city chosen yet; the district and area fields check it before opening their
	 * pickers.
	 */
	private int cityId = -1;
	private String cityName, commodityName, townsName;
	/**
	 * -1 means no district chosen; picking a different city resets it.
	 */
	private int townsId = -1;
	private String commodity = "";
	
	@Override
	public void setOnCreate() {
		setBaseMainContentView(R.layout.activity_city);
		cityText = (TextView) findBaseMainViewById(R.id.id_ac_city);
		commodityText = (TextView) findBaseMainViewById(R.id.id_ac_quyu);
		townsText = (TextView) findBaseMainViewById(R.id.id_ac_towns);
		cityText.setOnClickListener(this);
		commodityText.setOnClickListener(this);
		townsText.setOnClickListener(this);
		setTitle("选择城市");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ac_city:
			selectCity();
			break;
		case R.id.id_ac_towns:
			if (cityId==-1) {
				selectCity();
			}else {
				selectTowns();
			}
			break;
		case R.id.id_ac_quyu:
			if (cityId==-1) {
				selectCity();
			}else {
				if (townsId==-1) {
					selectTowns();
				}else {
					selectCommodity();
				}
			}
			break;
		}
	}

	/**
	 * 选择城区
	 */
	private void selectTowns() {
		Intent intent = new Intent(getApplicationContext(), SelectCommodityActivity.class);
		// Code 300 asks for the districts of cityId. The same number is used as the request code
		// and is expected back as the result code.
		intent.putExtra("code", 300);
		intent.putExtra("id", cityId);
		startActivityForResult(intent, 300);
	}
	
	/**
	 * 选择城市
	 */
	private void selectCity() {
		Intent intent = new Intent(getApplicationContext(), SelectCityActivity.class);
		startActivityForResult(intent, 201);
	}

	/**
	 * 选择商圈
	 */
	private void selectCommodity() {
		Intent intent = new Intent(getApplicationContext(), SelectCommodityActivity.class);
		intent.putExtra("code", 301);
		intent.putExtra("id", townsId);
		startActivityForResult(intent, 301);
	}
	
	@Override
	protected void onActivityResult(int request, int result, Intent intent) {
		// Only a result code of 200 from the city picker is applied; any other result leaves the
		// selection as it was.
		if (request == 201 && result == 200) {
			cityName = intent.getStringExtra("cityName");
			// A district belongs to one city, so another city clears it.
			if (intent.getIntExtra("cityId", 0) != cityId) {
				townsId = -1;
				townsText.setText("");
			}
			cityId = intent.getIntExtra("cityId", 0);
			cityText.setText(cityName);
		}
		if (request == 300&&result==300) {
			Bundle bundle = intent.getExtras();
			townsName = bundle.getString("name");
			townsId = bundle.getInt("id");
			townsText.setText(townsName);
		}
		if (request == 301&&result==301) {
			Bundle bundle = intent.getExtras();
			commodityName = bundle.getString("name");
			commodity = bundle.getString("commodity");
			commodityText.setText(commodityName);
			// The chosen area's commodity string is returned to the caller under "result".
			Intent in = new Intent();
			in.putExtra("result", commodity);
			setResult(200, in);
			this.finish();
		}
		super.onActivityResult(request, result, intent);
	}
}
