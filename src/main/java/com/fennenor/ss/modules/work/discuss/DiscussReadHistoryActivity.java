/*
 * Places DiscussReadHistoryFt in the shared container layout and sets the banner title; the
 * fragment reads its "dId" extra from this activity's intent.
 */
package com.fennenor.ss.modules.work.discuss;

import android.os.Bundle;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;

public class DiscussReadHistoryActivity extends SharedDetailTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ft);
        getSupportFragmentManager().beginTransaction().add(R.id.container, new DiscussReadHistoryFt()).commit();
        sharedTitleView.initTopBanner("通告");
    }
}
