/*
 * Hosts EnterpriseInfoFt inside a titled detail screen for member profiles ("成员资料") and keeps the
 * company id parameter in enterpriseCoId.
 */
package com.fennenor.ss.modules.contact;

import android.os.Bundle;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.modules.contact.ft.EnterpriseInfoFt;

/***
 * 成员资料
 */
public class EnterpriseInfoActivity extends SharedDetailTitleActivity {

    public String enterpriseCoId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ft);

        sharedTitleView.initTopBanner("成员资料");

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it and adding it again would create a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new EnterpriseInfoFt()).commit();
        }
        enterpriseCoId = this.getCoIdParam();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
