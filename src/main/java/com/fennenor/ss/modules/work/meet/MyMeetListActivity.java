/*
 * Shows the user's meets on two pages of DiscussMeetListFt, each fragment given a different data
 * type before the adapter is built. Tapping either header switches pages, and a page change
 * recolors the headers and toggles the two underline views. The right title button becomes an add
 * button that starts the add-meet flow.
 */
package com.fennenor.ss.modules.work.meet;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.imageselect.SelectMediaUtils;
import com.fennenor.ss.component.view.picture.NoScrollViewPager;
import com.fennenor.ss.modules.work.discuss.DiscussMeetListFt;
import com.sytevio.utils.ViewUtils;

public class MyMeetListActivity extends SharedDetailTitleActivity {

    private TextView tvMyAdded;
    private TextView tvMyAttended;
    private TextView tvLine1;
    private TextView tvLine2;
    private NoScrollViewPager mViewPager;
    private DiscussMeetListFt myAddedFt;
    private DiscussMeetListFt myAttendedFt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_meet_list);
        initViews();

    }

    private void initViews() {
        tvMyAdded = (TextView) findViewById(R.id.tvMyAdded);
        tvMyAttended = (TextView) findViewById(R.id.tvMyAttended);
        tvLine1 = (TextView) findViewById(R.id.tvLine1);
        tvLine2 = (TextView) findViewById(R.id.tvLine2);
        mViewPager = (NoScrollViewPager) findViewById(R.id.vp_fragment_container);
        myAddedFt = new DiscussMeetListFt();
        myAttendedFt = new DiscussMeetListFt();
        // Each list fragment is told which data type to load; page 0 shows myAttendedFt (type "2")
        // and page 1 shows myAddedFt (type "3").
        myAddedFt.setDataType("3");
        myAttendedFt.setDataType("2");

        sharedTitleView.initTopBanner(getString(R.string.str_my_meet));
        sharedTitleView.getButtonRight().setVisibility(View.VISIBLE);
        sharedTitleView.getButtonRight().setImageResource(R.drawable.title_btn_add);

        mViewPager.setAdapter(new MyPageAdapter(getSupportFragmentManager()));
        ViewUtils.bindClickListenerOnViews(this, this, R.id.llSupply, R.id.llUrgent);
        // Header styling is updated only when the page changes, not during creation.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                doPagerSelected(position);
            }
        });
    }

    /**
     * Position 1 highlights tvMyAdded and shows tvLine1; position 0 highlights tvMyAttended and
     * shows tvLine2. Any other position changes nothing.
     */
    private void doPagerSelected(int position) {
        int colorBlue = Color.parseColor("#009ff0");
        if (position == 1) {
            tvMyAdded.setTextColor(colorBlue);
            tvMyAttended.setTextColor(getResources().getColor(R.color.grey_73));
            tvLine1.setVisibility(View.VISIBLE);
            tvLine2.setVisibility(View.GONE);
        } else if (position == 0) {
            tvMyAdded.setTextColor(getResources().getColor(R.color.grey_73));
            tvMyAttended.setTextColor(colorBlue);
            tvLine1.setVisibility(View.GONE);
            tvLine2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llSupply:
                // llSupply leads to page 0 and llUrgent to page 1, with smooth scrolling; the page
                // change that follows restyles the headers.
                mViewPager.setCurrentItem(0, true);
                break;
            case R.id.llUrgent:
                mViewPager.setCurrentItem(1, true);
                break;
            // The right title button, shown with an add icon in initViews, opens the add-meet
            // flow.
            case R.id.topbanner_button_right:
                addMeetDo();
                break;
        }
    }

    private void addMeetDo() {
        SelectMediaUtils.addDiscussMeet(this);
    }

    /**
     * Pager adapter with exactly two pages, backed by the fragments created in initViews, so the
     * same instances are returned on every call.
     */
    public class MyPageAdapter extends FragmentPagerAdapter {

        MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            Fragment fragment = null;
            switch (pos) {
                case 0:
                    fragment = myAttendedFt;
                    break;
                case 1:
                    fragment = myAddedFt;
                    break;
                // The default branch returns null, but getCount limits positions to 0 and 1.
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
