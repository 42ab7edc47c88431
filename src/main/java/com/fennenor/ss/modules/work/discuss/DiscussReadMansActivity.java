/*
 * Hosts DiscussReadMansFt and keeps the launch extras in package fields that the fragment reads
 * through its host; bReaded is false when the extra is missing.
 */
package com.fennenor.ss.modules.work.discuss;

import android.os.Bundle;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;

public class DiscussReadMansActivity extends SharedDetailTitleActivity {

    String readId;

    boolean bReaded = false;

    String mCoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ft);
        getSupportFragmentManager().beginTransaction().add(R.id.container, new DiscussReadMansFt()).commit();
        // The extras are read after commit(), which runs the fragment transaction later, after
        // this method returns.
        readId = getIntent().getExtras().getString("readId");
        bReaded = getIntent().getExtras().getBoolean("bReaded");
        mCoId = getIntent().getExtras().getString("mCoId");

    }
}
