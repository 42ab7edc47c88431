/*
 * Lists pending requests to join group chats. One server request is made when the activity is
 * created, its results fill a DiscussJoinAdapter, and an empty-state view is shown when the list
 * has no rows. On resume it refreshes the bottom bar and marks the contact data for refresh.
 */
package com.fennenor.ss.modules.work.discuss;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.work.discuss.DiscussJoinData;
import com.fennenor.ss.modules.work.discuss.assist.DiscussJoinAdapter;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.StrUtil;

import java.util.List;

/**
 * 群聊新申请
 *
 */
public class DiscussCheckActivity extends SharedDetailTitleActivity implements
        AdapterView.OnItemClickListener {
    private DiscussJoinAdapter<DiscussJoinData> adapter;
    private TextView tvNullShow;
    private ListView lvDiscussNew;
    private LinearLayout llNull = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_discuss_check);
        sharedTitleView.initTopBanner("新申请");


        llNull = (LinearLayout) findViewById(R.id.lv_contact_new_null);
        tvNullShow = (TextView) llNull.findViewById(R.id.null_view_tv_show);
        lvDiscussNew = (ListView) findViewById(R.id.lv_contact_new);
        // The ListView shows llNull on its own whenever the adapter has no rows, so the
        // empty-result branch below only needs to set its text.
        lvDiscussNew.setEmptyView(llNull);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    private void initData() {
        adapter = new DiscussJoinAdapter<DiscussJoinData>(this);
        lvDiscussNew.setAdapter(adapter);
        lvDiscussNew.setOnItemClickListener(this);
        getContactNewFromNet();
    }

    private void getContactNewFromNet() {
        ServiceParams params = new ServiceParams(
                EnumData.RequestType.JOIN_LIST_DISCUSS.order());
        params.setHasCoId(false);
        // The request is scoped to the company id param when present. Otherwise it falls back to
        // the global company id.
        if (StrUtil.isEmptyOrNull(getCoIdParam())) {
            params.setmCoId(SytevioApplication.getgMCoId());
        } else {
            params.setmCoId(getCoIdParam());
        }
        // The first argument is true here, whereas the discussion list passes false for its own
        // requests.
        UserService.getDataFromServer(true, params, new ServiceRequester(this) {

            @Override
            public void onResult(ResultEx data) {
                if (data.isSuccess()) {
                    List<DiscussJoinData> contacts = data
                            .getDataArray(DiscussJoinData.class);
                    if (StrUtil.listNotNull(contacts)) {
                        // Rows are set only when the list is non-empty. A failed response changes
                        // neither the list nor the empty-state text.
                        adapter.setItmems(contacts);
                    } else {
                        tvNullShow.setText("暂无新申请!");
                    }
                }

            }
        });
    }

    /**
     * Row taps are registered but do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        XUtil.refreshBottom(this);
        // Flags the CONTACT refresh key on every resume, so screens that check that key with
        // SytevioApplication.wantRf reload later.
        SytevioApplication.addRf(WorkEnum.RefeshKey.CONTACT);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
