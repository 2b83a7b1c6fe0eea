/*
 * Hosts three child activities as tabs of a TabHost and switches between them from a radio group
 * below the tabs, and closes only on a second back press within five seconds. init_view builds one
 * tab per entry in mTabClassArray and tags it with the label at the same index in mTextviewArray.
 * The radio listener then selects tabs by those tags. Both arrays must therefore stay the same
 * length and in the same order.
 */
package com.gartadex.query.dian.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.gartadex.query.dian.CMApplication;
import com.gartadex.query.dian.R;

public class MainTabActivity extends TabActivity {
	private String USERINFO = "userInfo";
	public CMApplication cApp;
	private TabHost mTabHost;
	private RadioGroup mRadioGroup;

	public RadioButton main_tab_home;
	public RadioButton main_tab_nearby;
	public RadioButton main_tab_settings;
	private static final int MILLISECOND_TO_SECOND = 1000;

    private static final int INTERVAL_TIME = 5;

    /**
     * Static, so the time of the first back press is kept across instances of this activity, not
     * per instance.
     */
    private static long sFirstTimePressBackBtn;

    /**
     * Set on the first back press and not cleared here, so every later press goes through the
     * timing branch.
     */
    private boolean mIsExit;



	/**
	 * These labels are also the tab tags: entry i must match mTabClassArray[i] and the fixed
	 * indexes 0 to 2 used in the radio listener.
	 */
	public String[] mTextviewArray = { "电", "派", "设置" };

	public Class[] mTabClassArray = { MainActivity.class, PieActivity.class, SettingActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabmain);
		cApp = (CMApplication) getApplication();
		init_view();
	}

	/* 初始化控件 */
	private void init_view() {
		mTabHost = getTabHost();

		int count = mTabClassArray.length;

		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(mTextviewArray[i])
					.setContent(getTabItemIntent(i));

			mTabHost.addTab(tabSpec);
		}
		mRadioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);

		// The listener has to be attached before the first radio button is toggled below, so that
		// the toggle selects the home tab through this switch.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.main_tab_home:

					mTabHost.setCurrentTabByTag(mTextviewArray[0]);
					break;

				case R.id.main_tab_nearby:

					mTabHost.setCurrentTabByTag(mTextviewArray[1]);
					break;

				case R.id.main_tab_settings:

					mTabHost.setCurrentTabByTag(mTextviewArray[2]);
					break;
				default:
					break;
				}
			}
		});

		((RadioButton) mRadioGroup.getChildAt(0)).toggle();
	
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		  boolean handled = false;
	        if (event.getAction() == KeyEvent.ACTION_DOWN) {
	            switch (event.getKeyCode()) {
	           case KeyEvent.KEYCODE_BACK:
	               
	                // Back presses are consumed here and never passed to super, so the default
	                // back handling does not finish the activity; handled stays false for them.
	                if (!mIsExit) {
	                    Toast.makeText(this, getText(R.string.str_again_exit), Toast.LENGTH_SHORT).show();

	                    mIsExit = true;

	                    sFirstTimePressBackBtn = System.currentTimeMillis();
	                } else {
	                   
	                    long currentTime = System.currentTimeMillis();

	                    // Integer division truncates: a gap of 4999 ms gives 4 and finishes; 5000
	                    // ms gives 5, which restarts the window and shows the toast again.
	                    long intervalTime = (currentTime - sFirstTimePressBackBtn)
	                            / MILLISECOND_TO_SECOND;

	                    if (intervalTime < INTERVAL_TIME) {
	                        finish();
	                    } else {
	                        sFirstTimePressBackBtn = currentTime;
	                        Toast.makeText(this, getText(R.string.str_again_exit), Toast.LENGTH_SHORT).show();
	                    }
	                }
	                break;
	            default:
	                handled = super.dispatchKeyEvent(event);
	            }
	        } else {
	        	   handled = super.dispatchKeyEvent(event);
	        }
		 
		  return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Each tab's content is an explicit intent for the activity class at the same index.
	 */
	private Intent getTabItemIntent(int index) {
		return new Intent(this, mTabClassArray[index]);
	}

}
