/*
 * Shows the meet list for one discussion group by hosting DiscussMeetListFt in the container
 * layout. It reads a DiscussData from getDataParam and passes its dId to the fragment before
 * adding it; without data it shows a toast and closes.
 */
package com.fennenor.ss.modules.work.discuss;

import android.os.Bundle;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.data.net.work.discuss.DiscussData;
import com.sytevio.utils.L;

/**
 * 需要传入的参数有:
 * discuss群组的ID
 */
public class DiscussMeetListActivity extends SharedDetailTitleActivity {

    private DiscussMeetListFt mFragment = new DiscussMeetListFt();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ft);
        sharedTitleView.initTopBanner("约局列表");
        DiscussData discussData = (DiscussData)getDataParam();
        if(discussData == null){
            L.toastShort("参数错误");
            onBackPressed();
        }else{
            mFragment.setdId(discussData.getdId());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment).commit();
        }
    }
}
