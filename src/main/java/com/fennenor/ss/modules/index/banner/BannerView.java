/*
 * A home-screen banner carousel that shows recommended items as swipeable image pages with a row
 * of indicator dots. init() first fills it from the local database cache and then asks the server
 * for page 1 of the suggestion list. A non-empty server reply replaces both the on-screen list and
 * the cached table. An empty reply collapses the view to zero height. The adapter reports a large
 * fake page count and maps each position back onto the real list, so swiping wraps around in both
 * directions while the pager auto-scrolls.
 */
package com.fennenor.ss.modules.index.banner;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.component.view.autoscrollviewpager.AutoScrollViewPager;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.base.WebViewData;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.file.IndexFileData;
import com.fennenor.ss.modules.assist.webview.WebViewActivity;
import com.fennenor.ss.modules.index.data.RecommendData;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.view.CommonImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own page-change listener so it can move the selected dot whenever the pager settles
 * on a new page.
 */
public class BannerView extends LinearLayout implements ViewPager.OnPageChangeListener {
    /**
     * Page count reported to the pager when there are two or more items; every position is reduced
     * modulo the real list size.
     */
    public static final int FAKE_BANNER_SIZE = 10000;

    private BannerLoadListener mLoadListener;

    SharedTitleActivity ctx;
    private AutoScrollViewPager viewPager;
    private LinearLayout llDot;
    private int currentIndex;

    private ViewPagerAdapter vpAdapter;

    private List<RecommendData> items;

    /**
     * The host must be a SharedTitleActivity because the database helper and the bitmap loader are
     * taken from it. initView runs here, so the pager and the dot row exist before init() is
     * called.
     */
    public BannerView(SharedTitleActivity context, BannerLoadListener loadListener) {
        this(context, null, loadListener);
    }

    public BannerView(SharedTitleActivity context, AttributeSet attrs, BannerLoadListener loadListener) {
        super(context, attrs);
        ctx = context;
        items = new ArrayList<RecommendData>();
        mLoadListener = loadListener;
        initView();
    }

    /**
     * The cache is loaded before the request, so stored banners appear at once. When both succeed,
     * onBannerLoaded fires twice.
     */
    public void init() {
        getDb();
        getData();
    }

    /**
     * The where clause "1=1" does not filter, so up to 100 cached rows are read. isClearDb is
     * false, so these rows are shown without being written back. The listener is told only when at
     * least one row was found.
     */
    private void getDb() {
        SytevioDbUtil dbUtil = ctx.getDbUtil();
        if (dbUtil != null) {
            List<RecommendData> tmp = dbUtil.findAllByKeyWhere(RecommendData.class, "1=1", 0, 100);
            if (StrUtil.listNotNull(tmp)) {
                addItems(tmp, false);
                if (mLoadListener != null) {
                    mLoadListener.onBannerLoaded();
                }
            }
        }
    }

    /**
     * The layout is inflated without a parent and then added as this view's only child.
     * Auto-scroll starts right away with a 5000 ms interval; onPause and onResume stop and restart
     * it.
     */
    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = mInflater.inflate(R.layout.view_banner, null);

        viewPager = (AutoScrollViewPager) convertView.findViewById(R.id.ac_guide_viewpager);
        llDot = (LinearLayout) convertView.findViewById(R.id.ac_guide_dot);

        vpAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(vpAdapter);
        viewPager.setOnPageChangeListener(this);

        viewPager.setInterval(5000);
        viewPager.setAutoScrollDurationFactor(2);
        viewPager.setSwipeScrollDurationFactor(2);
        viewPager.startAutoScroll();

        addView(convertView);
    }

    /**
     * Adds one dot per item. Each dot's view id is set to its item index, which is how updateTabs
     * finds the dots again later. The caller must empty the dot row first, which addItems does.
     * The selected dot is the pager's current position modulo the item count.
     */
    private void initDot() {
        if (StrUtil.listIsNull(items)) {
            llDot.removeAllViews();
        } else {
            for (int i = 0; i < items.size(); i++) {
                CommonImageView ivDot = new CommonImageView(ctx);
                ivDot.setMinimumHeight(20);
                ivDot.setMinimumWidth(20);
                ivDot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ivDot.setAdjustViewBounds(true);
                ivDot.setPadding(12, 20, 12, 20);
                ivDot.setId(i);
                ivDot.setImageResource(R.drawable.dot_banner);
                llDot.addView(ivDot, i);
                currentIndex = viewPager.getCurrentItem() % items.size();
                if (currentIndex != -1) {
                    if (currentIndex == i) {
                        ivDot.setSelected(true);
                    } else {
                        ivDot.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Replaces the whole item list. With isClearDb true, the table is emptied and the new data is
     * saved, so a null list leaves both the screen and the cache empty.
     */
    private void addItems(List<RecommendData> data, boolean isClearDb) {
        items.clear();
        llDot.removeAllViews();
        SytevioDbUtil dbUtil = ctx.getDbUtil();
        if (isClearDb) {
            dbUtil.clear(RecommendData.class);
            if (data != null) {
                dbUtil.saveAll(data);
            }
        }
        if (data != null) {
            items.addAll(data);
        }
        initDot();
        // The adapter is refreshed before the current item is set, so the pager already sees the
        // new count when it jumps.
        vpAdapter.notifyDataSetChanged();
        // start in the middle of the fake range so the user can swipe both ways
        int index = FAKE_BANNER_SIZE / 2;
        if (items.size() > 0) {
            // Rounds down to a multiple of the size so the first item is shown. For example, with
            // 3 items 5000 % 3 = 2, giving 4998, and 4998 % 3 = 0. With 4 items, 5000 is already a
            // multiple.
            index -= index % items.size();
        }
        viewPager.setCurrentItem(index, false);
    }

    class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Returns 0 for an empty list and 1 for a single item, so a lone banner cannot be
            // swiped. Otherwise it returns the fake size, which gives endless wrapping.
            return StrUtil.listIsNull(items) ? 0 : items.size() == 1 ? 1 : FAKE_BANNER_SIZE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so identity is the match test.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout frameLayout = null;
            if (!StrUtil.listIsNull(items)) {

                LinearLayout.LayoutParams layoutParams;

                // Maps the fake position onto a real index. For example, position 4999 with 3
                // items gives item 1.
                final int i = position % items.size();

                frameLayout = new FrameLayout(ctx);

                // Each banner image has a fixed height of 181 dp and fills the width.
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        XUtil.dip2px(181));
                CommonImageView imageView = new CommonImageView(ctx);
                imageView.setLayoutParams(layoutParams);

                final RecommendData data = items.get(i);
                String icon = null;
                IndexFileData file = data.getFile();
                if (file != null) {
                    icon = file.getUrl();
                }
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The background drawable stays until the loader replaces it. Items without a file
                // URL get the default notice image instead.
                imageView.setImageResource(R.drawable.bg_banner_background);
                if (StrUtil.notEmptyOrNull(icon)) {
                    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.bg_banner_background)
                            .showImageOnFail(R.drawable.notice_default_bg).cacheInMemory(true)
                            .cacheOnDisk(true).build();
                    ctx.getBitmapUtil().load(imageView, icon,
                            EnumData.ImageThumbTypeEnums.THUMB_BIG.value(), imageOptions);
                } else {
                    imageView.setImageResource(R.drawable.notice_default_bg);
                }

                TextView textView = new TextView(ctx);
                String title = data.getTitle();
                if (StrUtil.notEmptyOrNull(title)) {
                    textView.setVisibility(View.VISIBLE);
                    // Long titles are shortened by StrUtil.subStrDot with a limit of 13. An empty
                    // title hides the overlay text entirely.
                    textView.setText(StrUtil.subStrDot(title, 13));
                } else {
                    textView.setVisibility(View.GONE);
                }
                textView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                textView.setPadding(XUtil.dip2px(12), 0, 0, XUtil.dip2px(12));
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setTextSize(16.0f);
                textView.setSingleLine();

                frameLayout.addView(imageView);
                frameLayout.addView(textView);

                // Only the image responds to taps. Items without a URL do nothing; the others open
                // WebViewActivity with a WebViewData built from the item's title, URL and login
                // flag.
                imageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (StrUtil.notEmptyOrNull(data.getUrl())) {
                            Intent intent = new Intent(ctx, WebViewActivity.class);
                            intent.putExtra("WebViewData", new WebViewData(data.getTitle(), data.getUrl(), data
                                    .getIsAvoidLogin()));
                            ctx.startActivity(intent);
                        }
                    }
                });

                container.addView(frameLayout);

            }

            // Stays null only for an empty list, which getCount prevents because it reports zero
            // pages then.
            return frameLayout;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        updateTabs(arg0);
    }

    /**
     * Reduces the position to a real index and marks only the dot whose id equals it as selected.
     * Dots are looked up by the ids that initDot assigned. An empty list returns early, before the
     * modulo.
     */
    private void updateTabs(int position) {
        if (items.size() < 1) {
            return;
        }
        int i = position % items.size();
        currentIndex = i;
        if (i >= 0 && i <= items.size()) {
            for (int index = 0; index < llDot.getChildCount(); index++) {
                CommonImageView iv = (CommonImageView) findViewById(index);
                if (iv != null) {
                    if (i == index) {
                        iv.setSelected(true);
                    } else {
                        iv.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Loads the banner list from the server.
     */
    public void getData() {
        // Only the first page of the suggestion list is requested.
        ServiceParams params = new ServiceParams(EnumData.RequestType.SUGGEST_LIST.order());

        params.put("page", String.valueOf(1));

        UserService.getDataFromServer(params, new ServiceRequester() {

            @Override
            public void onResult(ResultEx result) {
                if (result != null) {
                    boolean flag = result.isSuccess();
                    if (flag) {
                        // The result's list payload is parsed into RecommendData entries.
                        List<RecommendData> tmpArr = JSON.parseArray(result.getList(), RecommendData.class);
                        if (StrUtil.listNotNull(tmpArr)) {
                            // Passing true makes the server list replace the cached table. The
                            // HAS_BANNER refresh event tells other EventBus subscribers that
                            // banners exist.
                            addItems(tmpArr, true);
                            if (mLoadListener != null) {
                                mLoadListener.onBannerLoaded();
                            }
                            EventBus.getDefault().post(
                                    new RefreshEvent(EnumDataTwo.RefreshEnum.HAS_BANNER.getValue()));
                        } else {
                            // An empty successful reply clears the items and the table and sets
                            // the height to 0. This happens only when the view already has layout
                            // params. Null or unsuccessful results leave the current (cached)
                            // items untouched.
                            ViewGroup.LayoutParams layoutParams = BannerView.this.getLayoutParams();
                            if (layoutParams != null) {
                                layoutParams.height = 0;
                                addItems(null, true);
                                BannerView.this.setLayoutParams(layoutParams);
                            }
                        }
                    }
                }

            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                // On failure nothing local changes, so any cached banners stay on screen.
                super.onFailure(t, strMsg);
            }
        });
    }

    /**
     * Called after the cache yields rows and after a non-empty server reply.
     */
    public interface BannerLoadListener {
        void onBannerLoaded();
    }

    /**
     * The host forwards its lifecycle here. Scrolling is restarted only if it is not already
     * running.
     */
    public void onResume() {
        if (viewPager != null && !viewPager.isAutoScroll()) {
            viewPager.startAutoScroll();
        }
    }

    public void onPause() {
        if (viewPager != null) {
            viewPager.stopAutoScroll();
        }
    }

}
