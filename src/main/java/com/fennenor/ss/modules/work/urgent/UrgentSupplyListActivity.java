/*
 * Hosts two lists of the same fragment class in a two-page pager: page 0 shows supply records
 * (type "2") and page 1 shows urgent demands (type "1"). Tab labels, underlines and a red dot
 * follow the selected page. The title bar's right button opens a popup whose two items start
 * creating a supply or a demand. Creating a supply first fetches the latest supply record so the
 * new form can be prefilled from it. A registered EventBus subscriber reloads whichever list a
 * RefreshEvent names, so the register in onCreate has to be matched by the unregister in
 * onDestroy.
 */
package com.fennenor.ss.modules.work.urgent;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.component.view.picture.NoScrollViewPager;
import com.fennenor.ss.component.view.title_pop.TitleItem;
import com.fennenor.ss.component.view.title_pop.TitlePopup;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WPf;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.modules.work.urgent.assist.UrgentData;
import com.fennenor.ss.modules.work.urgent.assist.UrgentFragment;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 紧急协同 / 供需
 */
public class UrgentSupplyListActivity extends SharedDetailTitleActivity  implements TitlePopup.OnItemOnClickListener {

    /**
     * Shown only while the latest supply record is being fetched for the copy-based create flow.
     */
    private Dialog mSupplyNewLoadingDialog ;
    private TextView tvUrgent, tvSupply, tvLine1, tvLine2;
    private NoScrollViewPager mViewPager;
    private TitlePopup titlePopup;
    private TextView urgentRedDot;

    /**
     * Two instances of one fragment class, told apart only by the type string set in initViews;
     * onEvent routes refreshes to them by that same string.
     */
    private UrgentFragment urgentFg, supplyFg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supply_urgent);

        EventBus.getDefault().register(this);
        initViews();
    }

    private void initViews() {
        mSupplyNewLoadingDialog = DialogUtil.commonLoadingDialog(this,"正在拉取供应记录，请稍候...") ;

        tvUrgent = (TextView) findViewById(R.id.tvUrgent);
        urgentRedDot = (TextView) findViewById(R.id.red_dot_new_urgent);
        tvSupply = (TextView) findViewById(R.id.tvSupply);
        tvLine1 = (TextView) findViewById(R.id.tvLine1);
        tvLine2 = (TextView) findViewById(R.id.tvLine2);
        mViewPager = (NoScrollViewPager) findViewById(R.id.vp_fragment_container);

        // Both fragments must be created and typed before the adapter is set below, because the
        // adapter hands out these exact instances.
        urgentFg = new UrgentFragment();
        supplyFg = new UrgentFragment();

        urgentFg.setType("1");
        supplyFg.setType("2");

        // 自己的紧急协同页面隐藏搜索
        if (this.getString(R.string.str_my_urgent).equalsIgnoreCase(getKey())) {
            ViewUtils.hideView(sharedTitleView.getIvSer());
        } else {
            ViewUtils.showView(sharedTitleView.getIvSer());
        }

        // An absent flag comes back null and is treated like false, so the dot only appears once
        // the stored flag has been set to true.
        Boolean needShowRedDot = WPf.getInstance().get("key_red_dot_urgent", boolean.class);
        if (null != needShowRedDot && needShowRedDot) {
            // Shows the dot without clearing the stored flag; the flag is cleared only when the
            // user opens the urgent tab.
            showHideUrgentRedDot(true, false);
        }

        sharedTitleView.initTopBanner(getKey(), R.drawable.title_btn_add);
        mViewPager.setAdapter(new MyPageAdapter(getSupportFragmentManager()));


        // Clicks on the two tab areas arrive in onClick below, together with the shared title
        // views.
        ViewUtils.bindClickListenerOnViews(this, this, R.id.llSupply, R.id.llUrgent);

        // Keeps tab styling in step with the page; a page change started by a tab click also
        // passes through here.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                doPagerSelected(index);
            }
        });

        // Item order matters: onItemClick maps position 0 to the supply flow and position 1 to the
        // demand flow.
        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        titlePopup.addAction(new TitleItem(this, "发布供应", R.drawable.icon_fbgy));
        titlePopup.addAction(new TitleItem(this, "发布需求", R.drawable.icon_fbjx));
        titlePopup.setItemOnClickListener(this);
    }

    /**
     * Page 1 highlights the urgent label and shows tvLine1, and page 0 highlights the supply label
     * and shows tvLine2; any other index leaves both unchanged.
     */
    private void doPagerSelected(int index) {
        int colorBlue = Color.parseColor("#009ff0");
        if (index == 1) {
            tvUrgent.setTextColor(colorBlue);
            tvSupply.setTextColor(getResources().getColor(R.color.grey_73));
            tvLine1.setVisibility(View.VISIBLE);
            tvLine2.setVisibility(View.GONE);

        } else if (index == 0) {
            tvUrgent.setTextColor(getResources().getColor(R.color.grey_73));
            tvSupply.setTextColor(colorBlue);
            tvLine1.setVisibility(View.GONE);
            tvLine2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // super handles the shared title views first. The right button then returns early, while
        // the search icon falls through to a switch that matches neither tab id.
        super.onClick(v);
        if (v == sharedTitleView.getButtonRight()) {
            titlePopup.show(v);
            return ;
        } else if (v == sharedTitleView.getIvSer()) {
            // No search-type extra is put here, so the search screen falls back to searching all
            // types together.
            Intent intent = new Intent(this, UrgentSupplySearchActivity.class);
            intent.putExtra("search_type", WorkEnum.SearchEnum.S_ALL_ON_HOME.value());
            intent.putExtra("param_coid", getCoIdParam());
            this.startActivity(intent);
            this.overridePendingTransition(R.anim.util_fading_in,
                    R.anim.util_fading_out);
        }

        switch (v.getId()) {
            case R.id.llSupply:
                mViewPager.setCurrentItem(0, true);
                break;
            case R.id.llUrgent:
                mViewPager.setCurrentItem(1, true);
                // Opening the urgent tab hides the red dot and stores false, so it stays hidden on
                // later launches.
                showHideUrgentRedDot(false, true);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing on the user's own urgent page, where the dot is never shown or cleared. flag
     * sets visibility, and clear also persists false.
     */
    private void showHideUrgentRedDot(boolean flag, boolean clear) {
        if (!this.getString(R.string.str_my_urgent).equalsIgnoreCase(getKey())) {
            urgentRedDot.setVisibility(flag ? View.VISIBLE : View.GONE);
            if (clear)
                WPf.getInstance().put("key_red_dot_urgent", false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Position order is fixed: 0 is supply and 1 is urgent, matching doPagerSelected and the tab
     * clicks. A count of 2 keeps other positions, which would get null, from being requested.
     */
    public class MyPageAdapter extends FragmentPagerAdapter {

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = supplyFg;
                    break;
                case 1:
                    fragment = urgentFg;
                    break;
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


    /**
     * Runs for every RefreshEvent posted while the activity is registered; events of other types
     * are ignored.
     */
    public void onEvent(RefreshEvent event) {
        int type = event.type;
        Object tag = event.tag;
        if (type == EnumDataTwo.RefreshEnum.REFRESH_URGENT.getValue()) {
            if (L.D) {
                L.e("刷新urgent列表");
            }
            // tag区分刷新urgent列表还是supply列表
            if ("2".equals(tag)) {
                supplyFg.onPullMore();
            } else {
                urgentFg.onPullMore();
            }
        }
    }

    @Override
    public void onItemClick(TitleItem item, int position) {
        switch (position) {
            case 0: // 发布供应--复制
                doCreateNewSupply();
                break;
            case 1: // 发布需求
                // The demand flow opens the new-record screen directly, without fetching a draft.
                startToActivity(UrgentNewActivity.class, getString(R.string.str_send_urgent), getCoIdParam());
                break;
            default:
                break;
        }
    }

    /**
     * 拉取最近一条供应记录，作为新建供应的复制底稿
     */
    private void doCreateNewSupply() {
        // The dialog stays up until one of the two callbacks below closes it.
        switchSupplyNewLoadingDialog(true);

        // Asks for the first page of type "2" records for the current mid and company id; only the
        // first returned item is used.
        ServiceParams params = new ServiceParams(EnumData.RequestType.URGENT_SUPPLY_LASTEST_ONE.order());
        params.put("page", "1");
        params.put("type", "2");
        params.put("mid", this.getMid());
        params.put("coId", SytevioApplication.getgMCoId());
        UserService.getDataFromServer(params, new ServiceRequester() {
            @Override
            public void onResult(ResultEx result) {
                switchSupplyNewLoadingDialog(false);
                // On a failed result the dialog closes and no form opens; an empty list opens a
                // blank form.
                if (result.isSuccess()) {
                    List<UrgentData> tmpDatas = result.getDataArray(UrgentData.class);
                    if (StrUtil.listIsNull(tmpDatas)) {
                        goToCreateNewSupply(null);
                    } else {
                        goToCreateNewSupply(tmpDatas.get(0));
                    }
                }
            }

            @Override
            public void onError(Integer errCode) {
                switchSupplyNewLoadingDialog(false);
                super.onError(errCode);
                // A network error still opens the form, just without copied data.
                goToCreateNewSupply(null);
            }
        });
    }

    /**
     * Without passData the form opens empty. With it, the record goes in as "basedata" plus a flag
     * marking the form as a copy of an existing supply.
     */
    private void goToCreateNewSupply(UrgentData passData) {
        Intent newIntent = new Intent(this, UrgentNewActivity.class);
        newIntent.putExtra("title", getString(R.string.str_send_supply));
        newIntent.putExtra("param_coid", getCoIdParam());
        newIntent.putExtra("type", "2");
        if (null != passData) {
            newIntent.putExtra("basedata", passData);
            newIntent.putExtra("key_is_copy_new_supply", true);
        }
        startActivity(newIntent);
    }

    /**
     * Shows the dialog only when asked to and not already showing; every other call cancels it.
     */
    private void switchSupplyNewLoadingDialog(boolean flag) {
        if (null != mSupplyNewLoadingDialog) {
            if (flag && !mSupplyNewLoadingDialog.isShowing()) {
                mSupplyNewLoadingDialog.show();
            } else {
                mSupplyNewLoadingDialog.cancel();
            }
        }
    }
}
