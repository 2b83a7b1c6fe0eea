/*
 * Settings screen whose first two rows open other screens. initUI attaches this activity as the
 * click listener of xmLay1 and xmLay2. onClick then routes by view id, xmLay1 to CustomActivity
 * and xmLay2 to AboutWeixun.
 */
package com.gartadex.query.dian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.gartadex.query.dian.BaseActivity;
import com.gartadex.query.dian.R;
import com.gartadex.query.dian.utils.ActivityUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    public LinearLayout xmLay1, xmLay2, xmLay3, xmLay4;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_setting;
    }

    @Override
    public boolean canBack() {
        return false;
    }

    public void initUI() {
        setTitle("More");
        xmLay1 = (LinearLayout) findViewById(R.id.xmLay1);
        xmLay2 = (LinearLayout) findViewById(R.id.xmLay2);
        xmLay1.setOnClickListener(this);
        xmLay2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two rows registered in initUI reach here, so the default branch does nothing.
        switch (v.getId()) {
            case R.id.xmLay1:
                ActivityUtils.jump(SettingActivity.this, CustomActivity.class, 0);
                break;

            case R.id.xmLay2:
                ActivityUtils.jump(SettingActivity.this, AboutWeixun.class, 0);
                break;
            default:
                break;
        }
    }
}
