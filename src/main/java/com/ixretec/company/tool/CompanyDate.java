/*
 * An Android Application subclass that sets up the image loader at startup and caches two
 * JSON-backed objects, the company center and the login status. Each object is kept in a memory
 * field and also as raw JSON in the private "buytime" SharedPreferences. Each setter stores the
 * JSON and parses it with a Gson made on first use. Each getter returns the memory copy, or
 * reloads and reparses from preferences when that copy is null. Any string of 10 characters or
 * fewer counts as no value.
 */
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

	/**
	 * Memory copy of the company center; null means not loaded yet or cleared, and
	 * getCompanyCenter then fills it from preferences.
	 */
	public CompanyCenter center;

	public List<List<JSONObject>> paycard;

	/**
	 * Created on first use by whichever method first has to parse.
	 */
	private Gson gson;

	private UserLogin userLogin;

	@Override
	public void onCreate() {
		super.onCreate();

		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(this);
		// Initializes the shared ImageLoader singleton once per process with default settings,
		// before any screen loads images.
		ImageLoader.getInstance().init(configuration);

	}

	/* 保存CompanyCenter 到SharePreferences */
	public void setCompanyCenter(String centerJson) {

		// Longer than 10 characters counts as real JSON; "", "null" or "{}" remove the stored key
		// instead, so a later read finds nothing.
		if (centerJson.length() > 10) {
			SharedPreferences preferences = getSharedPreferences("buytime",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("CompanyCenter", centerJson);
			editor.commit();
		} else {
			// 清除, so the next read does not reload the old company
			getSharedPreferences("buytime", MODE_PRIVATE).edit().remove("CompanyCenter").commit();
		}
		if (gson == null) {
			gson = new Gson();
		}
		// The same length rule decides the memory copy, so memory and preferences agree after each
		// call.
		if (centerJson.length() > 10) {
			center = gson.fromJson(centerJson, CompanyCenter.class);
		} else {
			center = null;
		}

	}

	/* 从Application或SharePreferences读取CompanyCenter */
	public CompanyCenter getCompanyCenter() {
		CompanyCenter company;
		if (center == null) {
			SharedPreferences preferences = getSharedPreferences("buytime",
					MODE_PRIVATE);
			// The "fail" default is only 4 characters long, so a missing key lands in the null
			// branch.
			String centerstr = preferences.getString("CompanyCenter", "fail");

			if (centerstr.length() > 10) {
				if (gson == null) {
					gson = new Gson();
				}

				company = gson.fromJson(centerstr, CompanyCenter.class);
				// Cached so later calls skip preferences and parsing.
				center = company;
			} else {
				company = null;
				center = null;

			}

		} else {
			company = center;
		}
		return company;
	}

	/* 保存登录信息到SharePreferences */
	public void setLandStatue(String statue) {
		SharedPreferences preferences = getSharedPreferences("buytime",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// The key is the same as the file name, and a short value is stored as is rather than
		// removed; the getter still treats it as absent.
		editor.putString("buytime", statue);
		editor.commit();
		if (gson == null) {
			gson = new Gson();
		}

		if (statue.length() > 10) {
			userLogin = gson.fromJson(statue, UserLogin.class);
		} else {
			userLogin = null;
		}
	}

	/* 获取登录信息 */
	public UserLogin getLandStatue() {
		UserLogin user;
		if (userLogin == null) {
			SharedPreferences preferences = getSharedPreferences("buytime",
					MODE_PRIVATE);
			// A missing key gives "fail", which takes the null branch below.
			String statue = preferences.getString("buytime", "fail");

			if (statue.length() > 10) {
				if (gson == null) {
					gson = new Gson();
				}
				user = gson.fromJson(statue, UserLogin.class);
				userLogin = user;
			} else {
				user = null;
				userLogin = null;
			}

		} else {
			user = userLogin;
		}
		return user;
	}
}
