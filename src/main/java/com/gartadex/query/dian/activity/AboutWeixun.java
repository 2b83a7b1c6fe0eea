/*
 * About screen: shows the about layout under its title. Because canBack returns true, it has an up
 * arrow that finishes it.
 */
package com.gartadex.query.dian.activity;

import android.os.Bundle;

import com.gartadex.query.dian.BaseActivity;
import com.gartadex.query.dian.R;

public class AboutWeixun extends BaseActivity {

	@Override
	protected int provideContentViewId() {
		return R.layout.about;
	}

	@Override
	public boolean canBack() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("关于");
	}
}
