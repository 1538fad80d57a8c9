package com.ixretec.company.tool;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixretec.company.bean.CompanyCenter;
import com.ixretec.company.bean.UserLogin;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import org.json.JSONObject;

public class CompanyDate extends Application {

	public CompanyCenter center;

	public List<List<JSONObject>> paycard;

	private Gson gson;

	private UserLogin bean;

	@Override
	public void onCreate() {
		super.onCreate();

		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(this);
		ImageLoader.getInstance().init(configuration);

	}

	/* 保存CompanyCenter 到SharePreferences */
	public void setCompanyCenter(String statue) {

		if (statue.length() > 10) {
			SharedPreferences preferences = getSharedPreferences("buytime",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("CompanyCenter", statue);
			editor.commit();
		} else {
			// 清除, so the next read does not reload the old company
			getSharedPreferences("buytime", MODE_PRIVATE).edit().remove("CompanyCenter").commit();
		}
		if (gson == null) {
			gson = new Gson();
		}
		if (statue.length() > 10) {
			center = gson.fromJson(statue, CompanyCenter.class);
		} else {
			center = null;
		}

	}

	/* 从Application或SharePreferences读取CompanyCenter */
	public CompanyCenter getCompanyCenter() {
		CompanyCenter bean;
		if (center == null) {
			SharedPreferences preferences = getSharedPreferences("buytime",
					MODE_PRIVATE);
			String centerstr = preferences.getString("CompanyCenter", "fail");

			if (centerstr.length() > 10) {
				if (gson == null) {
					gson = new Gson();
				}

				bean = gson.fromJson(centerstr, CompanyCenter.class);
				center = bean;
			} else {
				bean = null;
				center = null;

			}

		} else {
			bean = center;
		}
		return bean;
	}

	/* 保存登录信息到SharePreferences */
	public void setLandStatue(String statue) {
		SharedPreferences preferences = getSharedPreferences("buytime",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("buytime", statue);
		editor.commit();
		if (gson == null) {
			gson = new Gson();
		}

		if (statue.length() > 10) {
			bean = gson.fromJson(statue, UserLogin.class);
		} else {
			bean = null;
		}
	}

	/* 获取登录信息 */
	public UserLogin getLandStatue() {
		UserLogin bean1;
		if (bean == null) {
			SharedPreferences preferences = getSharedPreferences("buytime",
					MODE_PRIVATE);
			String statue = preferences.getString("buytime", "fail");

			if (statue.length() > 10) {
				if (gson == null) {
					gson = new Gson();
				}
				bean1 = gson.fromJson(statue, UserLogin.class);
				bean = bean1;
			} else {
				bean1 = null;
				bean = null;
			}

		} else {
			bean1 = bean;
		}
		return bean1;
	}
}
