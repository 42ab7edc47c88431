/*
 * Confirmation screen shown after an organization creation request succeeds; its single button
 * only closes it.
 */
package com.fennenor.ss.modules.loginreg;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;

public class CoNewOkActivity extends SharedDetailTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_co_new_ok);
        sharedTitleView.initTopBanner("申请组织");
        TextView btnOk = (TextView) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only this screen closes here, since the creation form finished itself before
                // opening this one.
                finish();
            }
        });
    }

}
