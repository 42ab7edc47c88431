/*
 * Shows a paged list of organisation activity posts from the CHAMBER_ACT_LIST request, filled
 * first from local cached rows and then replaced by server pages. The host sets cityId,
 * isCurrentChamber and coId through the setters before initCustomView runs getDb and getData;
 * these values decide the cache filter, the request parameters and whether each row shows the
 * source logo and name. Every change to the list goes through addItems, which can also remove
 * cached rows before the caller saves the current list. Titles turn grey once XUtil has a read
 * record for the post, and tapping a row adds that record.
 */
package com.fennenor.ss.modules.index;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.component.view.scrollablelayout.ScrollableHelper;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.base.WebViewData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.file.IndexFileData;
import com.fennenor.ss.modules.assist.adapterhelper.BaseAdapterHelper;
import com.fennenor.ss.modules.assist.adapterhelper.FastAdapter;
import com.fennenor.ss.modules.assist.ft.BaseIndexListFragment;
import com.fennenor.ss.modules.assist.webview.ChamberActWebViewActivity;
import com.fennenor.ss.modules.index.data.ChamberActData;
import com.fennenor.ss.modules.index.data.ReadData;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 商会活动列表（期待活动）
 */
public class ChamberActFt extends BaseIndexListFragment implements ScrollableHelper.ScrollableContainer {
    /**
     * The value sent as "type" when isCurrentChamber is true; CHAMBER_ACT_TYPE_EXTERNAL is sent
     * otherwise.
     */
    public static final String CHAMBER_ACT_TYPE_INTERNAL = "1";//期待 商会内部
    public static final String CHAMBER_ACT_TYPE_EXTERNAL = "2";//活动 所有商会
    /**
     * Made at declaration and given to the adapter once; addItems clears and refills this same
     * object instead of replacing it, then only calls notifyDataSetChanged.
     */
    private List<ChamberActData> items = new ArrayList<>();
    private FastAdapter<ChamberActData> adapter;

    private SharedTitleActivity ctx;

    private int pageIndex = 1;
    private boolean bTopProgress = true;

    /**
     * Zero means no city filter for cache reads and deletes, although "0" is still sent to the
     * server.
     */
    private int cityId = 0;
    /**
     * When true, rows hide the logo column and the source name, the cache is filtered by the
     * global co id, and the internal type is requested.
     */
    private boolean isCurrentChamber = false;
    /**
     * Overrides the global co id in the request whenever it is non-empty.
     */
    private String coId;
    @Override
    public void initCustomView() {
        ctx = (SharedTitleActivity) getActivity();
        ctx.sharedTitleView.getTvRight().setVisibility(View.GONE);

        adapter = new FastAdapter<ChamberActData>(ctx, R.layout.cell_chamber_act) {
            @Override
            public void bindingData(BaseAdapterHelper helper, final ChamberActData item) {
                if (item != null) {
                    TextView tvTitle = helper.getView(R.id.tvTitle);
                    TextView tvTime = helper.getView(R.id.tvTime);
                    ImageView ivImg = helper.getView(R.id.ivImg);
                    ImageView ivChamberLogo = helper.getView(R.id.ivChamberLogo);
                    View llChamberLogo=helper.getView(R.id.llChamberLogo);
                    // The image is shown again on every bind because a row without a URL hides it
                    // further down.
                    ViewUtils.showView(ivImg);
                    llChamberLogo.setVisibility(isCurrentChamber?View.GONE:View.VISIBLE);
                    // A title turns grey after its post has a read record under the CHAMBER_ACT
                    // type, which the click handler adds.
                    if (XUtil.isRead(item.getDynamicId(), ReadData.BusType.CHAMBER_ACT.value())) {
                        tvTitle.setTextColor(getResources().getColor(R.color.content_grey));
                    } else {
                        tvTitle.setTextColor(getResources().getColor(R.color.black));
                    }

                    // 商会动态标题
                    String title = item.getdTitle();
                    if (StrUtil.notEmptyOrNull(title)) {
                        tvTitle.setVisibility(View.VISIBLE);
                        tvTitle.setText(title);
                    } else {
                        tvTitle.setVisibility(View.GONE);
                    }
                    // 时间
                    Long gmtCreate = item.getGmtCreate();
                    if (gmtCreate != null) {
                        tvTime.setVisibility(View.VISIBLE);
                        String source = item.getCoName(); //商会名称
                        // The organisation name goes before the relative time, separated by four
                        // spaces, e.g. "Name    5分钟前"; it is dropped when the list is for the
                        // current organisation.
                        if(isCurrentChamber){
                            source=null;
                        }
                        String time = formatFriendlyForSS(new Date(gmtCreate));
                        if (StrUtil.notEmptyOrNull(source)) {
                            time = source + "    " + time;
                        }
                        tvTime.setText(time);
                    } else {
                        tvTime.setVisibility(View.GONE);
                    }

                    // Logo
                    String imgLogo = item.getCoLogo();
                    // 图片
                    String imgUrl = null;
                    IndexFileData picData = item.getFile();
                    if (picData != null) {
                        imgUrl = picData.getUrl();
                    }
                    // The logo is loaded rounded at the very-small thumbnail size, with a default
                    // background when there is no logo URL.
                    if (StrUtil.notEmptyOrNull(imgLogo)) {
                        SytevioApplication.getInstance().getBitmapUtil()
                                .loadRound(ivChamberLogo, imgLogo, EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
                    } else {
                        ivChamberLogo.setImageResource(R.drawable.notice_default_bg);
                    }
                    if (StrUtil.notEmptyOrNull(imgUrl)) {
                        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .showImageOnLoading(R.drawable.bg_banner_background)
                                .showImageOnFail(R.drawable.bg_banner_background)
                                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
                        SytevioApplication.getInstance().getBitmapUtil()
                                .load(ivImg, imgUrl, EnumData.ImageThumbTypeEnums.THUMB_MIDDLE.value(), imageOptions);
                    } else {
                        ViewUtils.hideView(ivImg);
                    }
                }
            }
        };
        adapter.setItems(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChamberActData item = (ChamberActData) parent.getItemAtPosition(position);
                // Stores the read record first and then refreshes the adapter, so the title is
                // already grey on return; a non-empty link URL takes the place of the share URL.
                if (item != null) {
                    XUtil.addRead(item.getDynamicId(), ReadData.BusType.CHAMBER_ACT.value());
                    adapter.notifyDataSetChanged();
                    String url = item.getShareUrl();
                    String linkUrl = item.getLinkUrl();
                    if (StrUtil.notEmptyOrNull(linkUrl)) {
                        url = linkUrl;
                    }
                    Intent intent = new Intent(ctx, ChamberActWebViewActivity.class);
                    intent.putExtra("WebViewData", new WebViewData("动态详情", url));
                    intent.putExtra("basedata", item);
                    startActivity(intent);
                } else {
                    L.toastShort("数据错误");
                }
            }
        });

        // Cached rows appear at once, then the network request replaces them.
        getDb();
        getData();
    }

    private void getDb() {
        SytevioDbUtil sytevioDdUtil = ctx.getDbUtil();
        if (sytevioDdUtil != null) {
            // With no city and no current-organisation flag, the where clause stays empty.
            String strWhere = "";
            if(cityId!=0){
                strWhere = "cityId='" + cityId + "'";
            }
            // The current-organisation filter replaces any city filter, it does not add to it.
            if(isCurrentChamber){
                String mCoId= SytevioApplication.getgMCoId();
                strWhere="cId='"+mCoId+"'";
            }

            List<ChamberActData> tmp = sytevioDdUtil.findAllByKeyWhereN(ChamberActData.class, strWhere,
                    0, 100);
            if (StrUtil.listNotNull(tmp)) {
                // Clears the list and fills it with the cached rows, leaving the database as it
                // is.
                addItems(tmp, true, false);
            }
        }
    }

    private void getData() {
        if (bTopProgress) {
            ctx.sharedTitleView.getPbTitle().setVisibility(View.VISIBLE);
        }
        bTopProgress = true;
        boolean isCoIdParamsEmpty=StrUtil.isEmptyOrNull(coId);
        ServiceParams params = new ServiceParams(EnumData.RequestType.CHAMBER_ACT_LIST.order());
        params.put("page", pageIndex+"");
        params.put("cityId", cityId+"");
        SytevioApplication application = SytevioApplication.getInstance();
        // Depends on a logged-in user, since getLoginUser() is called without a null check.
        String mid = application.getLoginUser().getMid();
        params.put("mid", mid);
        String mCoId = isCoIdParamsEmpty?SytevioApplication.getgMCoId():coId;
        params.setmCoId(mCoId);
        // The page size is sent as 15, the same number the full-page check below compares against.
        params.put("size", 15+"");
        params.put("type", isCurrentChamber ? CHAMBER_ACT_TYPE_INTERNAL : CHAMBER_ACT_TYPE_EXTERNAL);

        UserService.getDataFromServer(params, new ServiceRequester() {
            @Override
            public void onResult(ResultEx resultEx) {
                loadComplete();
                ctx.sharedTitleView.getPbTitle().setVisibility(View.GONE);
                if (resultEx.isSuccess()) {
                    List<ChamberActData> tmpArr = JSON.parseArray(resultEx.getList(),
                            ChamberActData.class);
                    if (StrUtil.listNotNull(tmpArr)) {
                        if (tmpArr.size() == 15) { //请求条数未返回数据 内部默认15
                            plListView.setmListLoadMore(true);
                        } else {
                            plListView.setmListLoadMore(false);
                        }
                        // Page 1 replaces the list and later pages append to it; a non-empty reply
                        // also deletes the cached rows for this city, so the saveAll below writes
                        // the current list over a clean cache.
                        addItems(tmpArr, pageIndex == 1 ? true : false, true);
                    } else {
                        plListView.setmListLoadMore(false);
                        // An empty reply still clears the list on page 1, but leaves the database
                        // rows in place.
                        addItems(tmpArr, pageIndex == 1 ? true : false, false);
                    }
                    ctx.getDbUtil().saveAll(items);
                }
            }

            @Override
            public void onError(Integer errCode) {
                super.onError(errCode);
                loadComplete();
                ctx.sharedTitleView.getPbTitle().setVisibility(View.GONE);
            }
        });
    }

    /**
     * Trace: with isClearAll true and clearDB false, a cache load of 10 rows empties the list and
     * leaves those 10; a null or empty data list only clears, or does nothing.
     */
    private void addItems(List<ChamberActData> data, boolean isClearAll, boolean clearDB) {
        if (isClearAll) {
            items.clear();
        }
        if (StrUtil.listNotNull(data)) {
            items.addAll(data);
        }
        if (clearDB) {
            // With cityId 5 the clause is "cityId='5'"; with cityId 0 an empty clause is passed.
            String strWhere = "cityId='" + cityId + "'";
            if (cityId == 0) {
                strWhere = "";
            }
            // This uses the application-wide database helper, not the host activity's getDbUtil().
            SytevioApplication.getInstance().dbUtil.deleteByWhere(ChamberActData.class, strWhere);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPullMore() {
        bTopProgress = false;
        pageIndex = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        bTopProgress = false;
        if (StrUtil.listNotNull(items)) {
            pageIndex++;
            getData();
        }
    }

    @Override
    public boolean canAdd() {
        return false;
    }

    @Override
    public View getScrollableView() {
        return listView;
    }

    /**
     * Fetches page 1 again; bTopProgress is true after any earlier getData, so the title spinner
     * shows.
     */
    public void reloadContent() {
        this.pageIndex = 1;
        getData();
    }

    /**
     * Takes effect on the next getDb or getData, so it must be called before initCustomView or
     * reloadContent to apply.
     */
    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCurrentChamber(boolean currentChamber) {
        isCurrentChamber = currentChamber;
    }

    /**
     * 拿到时间的友好显示格式：
     *
     * @param d Data格式的日期对象
     * @return “刚刚”、“x分钟前”、“x个小时前”，超过一天显示月日
     */
    public static String formatFriendlyForSS(Date d) {
        if (d == null)
            return null;
        Date now = new Date();
        long t = now.getTime() - d.getTime();
        String text = "";
        long r=0;
        if (t > 24 * 60 * 60 * 1000) {
            text= TimeUtils.getDateMDChineseFromLong(d.getTime());
        } else if (t > 1 * 60 * 60 * 1000) {
            r = t / (1 * 60 * 60 * 1000);
            text = r + "个小时前";
        } else if (t > 1 * 60 * 1000) {
            r = t / (1 * 60 * 1000);
            text = r + "分钟前";
        } else {
            text = "刚刚";
        }

        return text;
    }

    public void setCoId(String coId) {
        this.coId = coId;
    }
}
