/*
 * Hosts the attendee-list fragment for one meet: the meet data handed over by the launching screen
 * is given to the fragment before the fragment is placed into the container. A missing parameter
 * sends the user back instead.
 */
package com.fennenor.ss.modules.work.meet;

import android.os.Bundle;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.data.net.work.discuss.DiscussMeetData;
import com.fennenor.ss.modules.work.discuss.MeetAttendedManFt;
import com.sytevio.utils.L;

public class MeetAttendedManActivity extends SharedDetailTitleActivity {

    /**
     * Created together with the activity, so onCreate can set its meet data before the transaction
     * commits.
     */
    private MeetAttendedManFt mFragment = new MeetAttendedManFt();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ft);

        sharedTitleView.initTopBanner("应局人员列表");

        DiscussMeetData discussMeetData = (DiscussMeetData) getDataParam();
        if (discussMeetData == null) {
            L.toastShort("参数错误");
            onBackPressed();
        } else {
            mFragment.setMeetData(discussMeetData);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment).commit();
        }
    }
}
