/*
 * Confirmation screen for joining an organization; its button closes this screen plus any earlier
 * join-flow screens that still expose a live instance through their static getInstance accessors.
 */
package com.fennenor.ss.modules.loginreg;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.modules.member.CoAddActivity;

public class JoinCoOkActivity extends SharedDetailTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_co_join_ok);
        sharedTitleView.initTopBanner("加入组织");
        TextView btnOk = (TextView) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each accessor is checked for null because those screens may already be closed or
                // never opened; finishing them means none of those steps remain for the user to
                // return to.
                if (CoAddActivity.getInstance() != null) {
                    CoAddActivity.getInstance().finish();
                }
                if (ChooseEnterpriseActivity.getInstance() != null) {
                    ChooseEnterpriseActivity.getInstance().finish();
                }
                if (AdminDetailActivity.getInstance() != null) {
                    AdminDetailActivity.getInstance().finish();
                }
                if (AdminDetailActivity.getInstance() != null) {
                    AdminDetailActivity.getInstance().finish();
                }
                if (UserCheckActivity.getInstance() != null) {
                    UserCheckActivity.getInstance().finish();
                }
                // This screen closes last, after the earlier screens have been finished.
                finish();
            }
        });
    }
}
