/*
 * Shared base for the app's fragments. onCreate stores the host activity, cast to BaseActivity,
 * and makes an empty parameter map. The dialog, analytics and intent helpers all use that stored
 * activity, so they only work after onCreate has run. A single blocking progress dialog is created
 * lazily and reused. Resume and pause events are passed to MobclickAgent. Subclasses override
 * canBack to allow leaving with the back key.
 */
package com.gartadex.query.dian;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.gartadex.query.dian.widget.SwipeRefreshLayoutBottom.SwipeRefreshLayoutBottom;
import com.melnykov.fab.FloatingActionButton;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class BaseFragment extends Fragment {

	protected BaseActivity activity;

	protected Toolbar mToolbar;
	protected AppBarLayout mAppBar;
	protected Handler mHandler;
	protected FloatingActionButton floatButton;
	protected SwipeRefreshLayoutBottom mSwipeLayout;

	protected final int Handler_Message_Swipe_Stop = 2501;
	protected HashMap<String, String> postParamMap;
	protected CMApplication cApp = null;
	protected ProgressDialog pDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException if the host is not a BaseActivity.
		activity = (BaseActivity) getActivity();
		postParamMap = new HashMap<String, String>();
	}

	/**
	 * 弹出等待Dialog
	 */
	public void showProgressDialog(String message) {
		// The dialog is built once and reused; each call sets its message.
		if (pDialog == null) {
			pDialog = new ProgressDialog(activity, 0);

			// Touching outside the dialog and pressing back are both ignored, so it stays open
			// until hideProgressDialog dismisses it.
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setCancelable(false);
		}
		// A null or empty message both show the default text.
		if (TextUtils.isEmpty(message)) {
			pDialog.setMessage("加载中...");
		} else {
			pDialog.setMessage(message);
		}
		pDialog.show();
	}

	/**
	 * 去除等待Dialog
	 */
	public void hideProgressDialog() {
		// Does nothing if no dialog has been created or it is already hidden.
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
	}
	
	/**
	 * 是否能按返回键退出,默认不能（重写本方法）
	 */
	public boolean canBack() {
		return false;
	}

	/*---------   友盟自动统计MobclickAgent(Start)   ------------*/
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(activity);
	}
	/*---------   友盟自动统计MobclickAgent(End)   ------------*/
	
	final protected int WordStrs1 = 11001;
	final protected int WordStrs2 = 11002;
	final protected int WordStrs3 = 11003;
	final protected int WordStrs4 = 11004;

	protected String getStringExtra(String keyName) {
		// Returns null when the intent has no such key.
		return activity.getIntent().getStringExtra(keyName);
	}
	
	protected int getIntExtra(String keyName) {
		// A missing key yields 0, which cannot be told apart from a stored 0.
		return activity.getIntent().getIntExtra(keyName, 0);
	}
	
	
}
