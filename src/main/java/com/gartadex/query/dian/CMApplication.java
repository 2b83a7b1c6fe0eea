/*
 * Application object that stores itself in a static field in onCreate, opens the private
 * "userInfo" preferences and creates one shared HttpApi. getInstance returns null until that
 * onCreate has run.
 */
package com.gartadex.query.dian;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.gartadex.query.dian.utils.HttpApi;

public class CMApplication extends Application {
	private static CMApplication instance;
	public SharedPreferences userPrefer;
	public HttpApi mHttpApi;

	public static CMApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		userPrefer = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		mHttpApi = new HttpApi();
	}
}
