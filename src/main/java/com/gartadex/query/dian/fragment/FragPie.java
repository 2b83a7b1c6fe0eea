/*
 * Fragment that inflates R.layout.activity_pie in onCreateView and keeps the root view in
 * fragview. Its click and handler callbacks do nothing, and handleMessage returns false.
 */
package com.gartadex.query.dian.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartadex.query.dian.BaseFragment;
import com.gartadex.query.dian.R;

public class FragPie extends BaseFragment implements View.OnClickListener,
		Handler.Callback {
	public View fragview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This uses the activity stored by BaseFragment.onCreate. Because no parent is passed, the
		// root's XML layout params are not applied.
		fragview = LayoutInflater.from(activity).inflate(R.layout.activity_pie, null);
		return fragview;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
