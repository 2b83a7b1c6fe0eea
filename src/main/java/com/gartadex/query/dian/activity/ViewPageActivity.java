/*
 * Picture pager: onCreate splits the "urls" extra on commas into one page per piece and opens on
 * the "pos" extra, or 0 when it is absent. Each page is a new ImageView that the shared
 * ImageLoader fills.
 */
package com.gartadex.query.dian.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartadex.query.dian.BaseActivity;
import com.gartadex.query.dian.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/** Pages through the pictures of the comma-joined extra "urls", opening at the extra "pos". */
public class ViewPageActivity extends BaseActivity {
	public String[] urls;

	@Override
	protected int provideContentViewId() {
		return R.layout.activity_view_page;
	}

	@Override
	public boolean canBack() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("图片");
		urls = getStringExtra("urls").split(",");
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The view itself is the page key, which is why isViewFromObject compares identity
				// and destroyItem removes the same object.
				ImageView image = new ImageView(ViewPageActivity.this);
				container.addView(image);
				ImageLoader.getInstance().displayImage(urls[position], image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Runs after setAdapter, so the pages exist. Four urls with pos 1 open on the second
		// picture.
		viewPager.setCurrentItem(getIntent().getIntExtra("pos", 0));
	}
}
