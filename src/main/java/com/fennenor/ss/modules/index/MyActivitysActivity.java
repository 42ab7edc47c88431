/*
 * Screen titled "我的活动" that hosts ActivitysFt, which sees this host type and requests the user's
 * own activity list.
 */
package com.fennenor.ss.modules.index;

import android.os.Bundle;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;

/**
 * 我的活动列表
 */
public class MyActivitysActivity extends SharedDetailTitleActivity {
    ActivitysFt activitysFt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ft);
        // The fragment is added only on first creation; after recreation it is looked up instead,
        // so no second copy is added.
        if (savedInstanceState == null) {
            activitysFt=new ActivitysFt();
            getSupportFragmentManager().beginTransaction().add(R.id.container, activitysFt).commit();
        } else {
            activitysFt=(ActivitysFt) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        sharedTitleView.initTopBanner("我的活动");
    }
}
