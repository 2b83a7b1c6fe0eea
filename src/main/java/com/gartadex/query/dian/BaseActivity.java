/*
 * Base screen: onCreate sets the layout that the subclass returns from provideContentViewId, keeps
 * the CMApplication, and shows the up arrow when canBack says so. A tap on that arrow then
 * finishes the screen. It also holds one reusable progress dialog that subclasses show and hide
 * around their work, and fields that subclasses fill in for their own handler, list and button.
 */
package com.gartadex.query.dian;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;

import com.gartadex.query.dian.widget.SwipeRefreshLayoutBottom.SwipeRefreshLayoutBottom;
import com.melnykov.fab.FloatingActionButton;

/**
 * Base for the app's screens: sets the content view that the screen provides and, where the
 * screen can go back, shows the up arrow that finishes it.
 */
public abstract class BaseActivity extends AppCompatActivity {

	protected Handler mHandler;
	protected ProgressDialog pDialog;
	protected SwipeRefreshLayoutBottom mSwipeLayout;
	protected FloatingActionButton floatButton;
	protected CMApplication cApp;

	protected abstract int provideContentViewId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(provideContentViewId());
		cApp = (CMApplication) getApplication();
		// Asked once, at creation. onOptionsItemSelected asks again, so the arrow only finishes
		// screens that return true.
		if (canBack()) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * 是否能按返回键退出,默认不能（重写本方法）
	 */
	public boolean canBack() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && canBack()) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 弹出等待Dialog
	 */
	public void showProgressDialog(String message) {
		// Created on the first call and reused after that. It cannot be cancelled by touch or
		// back, so it stays up until hideProgressDialog is called.
		if (pDialog == null) {
			pDialog = new ProgressDialog(this, 0);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setCancelable(false);
		}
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
		// Does nothing when no dialog was ever created or it is already hidden.
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
	}

	protected String getStringExtra(String keyName) {
		// Returns null when the intent carries no such extra.
		return getIntent().getStringExtra(keyName);
	}
}
