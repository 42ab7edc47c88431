package com.fennenor.ss.modules.wq;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.utils.BaseUtils;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.view.PushCountView;
import com.fennenor.ss.component.view.title_pop.TitleItem;
import com.fennenor.ss.component.view.title_pop.TitlePopup;
import com.fennenor.ss.data.ContactIntentData;
import com.fennenor.ss.data.ContactReturnData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.WPf;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.assist.push.PushData;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.data.net.work.discuss.DiscussData;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.data.net.wq.talk.TalkListData;
import com.fennenor.ss.modules.member.CoAddActivity;
import com.fennenor.ss.modules.member.CoQRActivity;
import com.fennenor.ss.modules.member.QRScanActivity;
import com.fennenor.ss.modules.work.discuss.DiscussProgressActivity;
import com.fennenor.ss.modules.work.notice.NoticeMSgActivity;
import com.fennenor.ss.modules.wq.assist.SyteVioSearchActivity;
import com.fennenor.ss.modules.wq.assist.WqListViewAdapter;
import com.fennenor.ss.modules.wq.hb.HbMsgActivity;
import com.fennenor.ss.modules.wq.hb.notifi.NotificationComeHbActivity;
import com.fennenor.ss.modules.wq.hb.notifi.NotificationRemoveHbActivity;
import com.fennenor.ss.modules.wq.msgcenter.MsgCenterActivity;
import com.fennenor.ss.modules.wq.talk.TalkActivity;
import com.fennenor.ss.modules.wq.webo.WeBoActivity;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.dialog.SharedCommonDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SyteVioActivity extends SharedTitleActivity implements AdapterView.OnItemClickListener {

    private ListView lvWq = null;

    private WqListViewAdapter lvAdapter;

    PushCountView pvIcon;

    TextView tvFriendsCircle;

    private List<TalkListData> talkLists = null;
    private SyteVioActivity ctx;

    private ArrayList<Integer> msgSelection = null;
    private int curSelection = 0;

    private String[] choose_up_items = {"删除该聊天",
            "聊天置顶"};

    private String[] choose_cancel_up_items = {"删除该聊天",
            "取消置顶"};

    private boolean noDel = false;

    private boolean isReaded = false;

    private int curPosition = 0;

    private Dialog longDialog;
    private Dialog othDialog;

    private TitlePopup titlePopup = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        onCreateDo();

        sharedTitleView.initTopBanner("消息");

    }

    private View getHeadView() {

        View convertView = LayoutInflater.from(this).inflate(R.layout.shangquan_headview, null);

        tvFriendsCircle = (TextView) convertView.findViewById(R.id.tvFriendsCircle);
        pvIcon = (PushCountView) convertView.findViewById(R.id.pvIcon);
        ViewUtils.bindClickListenerOnViews(this, this, R.id.trFriendsCircle);
        return convertView;
    }

    // 微博消息统计
    private void wcMsgTips() {

        XUtil.refreshBottom(this);

        int wcUnRead = XUtil.mcCountBusinessType(true, new int[]{EnumDataTwo.MsgBusinessType.MC_WEBO.value()}, null);
        if (wcUnRead > 0) {
            tvFriendsCircle.setVisibility(View.VISIBLE);
            tvFriendsCircle.setText(String.valueOf(wcUnRead));
        } else {
            tvFriendsCircle.setVisibility(View.GONE);
        }

        String wcNewMsgFmid = WPf.getInstance().get("key_wb_newmsg_fmid", String.class);
        if (StrUtil.notEmptyOrNull(wcNewMsgFmid)) {
            pvIcon.setVisibility(View.VISIBLE);
            pvIcon.getIvIcon().setImageResource(R.drawable.tab_unread_small_bg);

            SelData sData = ContactUtil.getCMByMid(wcNewMsgFmid, null);
            if (null != sData) {
                if (StrUtil.notEmptyOrNull(sData.getmLogo())) {
                    SytevioApplication.getInstance().getBitmapUtil()
                            .loadRound(pvIcon.getIvIcon(), sData.getmLogo(), EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
                } else {
                    pvIcon.setIcon(GlobalUtil.getPeopleRes(this));
                }
            } else {
                if (L.D) {
                    L.e("没有联系人信息，不能显示头像");
                }
                pvIcon.setIcon(GlobalUtil.getPeopleRes(this));
            }
        } else {
            pvIcon.setVisibility(View.GONE);
        }

    }

    protected void onCreateDo() {
        setContentView(R.layout.activity_sytevio);

        ctx = this;
        setbReceivePushNotification(true);

        initView();

    }

    private void initView() {

        initTitle();

        lvWq = (ListView) findViewById(R.id.talk_list_lv01);
        lvWq.setOnItemClickListener(this);
        lvWq.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> adapterView, final View view,
                                           final int position, final long id) {
                itemLongClickListener(position);
                return true;
            }
        });

        lvWq.addHeaderView(getHeadView());

        initAdapter();
    }

    private void getTaskList() {
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                if (null != ctx.getDbUtil()) {

                    talkLists = ctx.getDbUtil().findAllByWhereOrderByNoCo(
                            TalkListData.class, "status = 1 and level = 1",
                            " sort_number+0 DESC, time+0 DESC, id DESC");
                    lvAdapter.setItems(talkLists);

                }
            }
        });
    }

    private void initTitle() {

        sharedTitleView.initTopBanner(null, R.drawable.title_btn_add);

        ViewUtils.showView(sharedTitleView.getIvSer());

        titlePopup = new TitlePopup(ctx, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        XUtil.initFriendPopData(this, titlePopup,
                new TitlePopup.OnItemOnClickListener() {
                    @Override
                    public void onItemClick(TitleItem item, int position) {
                        switch (item.id) {
                            case 1:
                                Intent intent = new Intent(ctx, CoAddActivity.class);
                                startActivity(intent);
                                break;
                            case 2:
                                ContactIntentData cid = new ContactIntentData();
                                cid.setAtTitle("发起群聊");
                                cid.setPassType("discusss");
                                if (EnumData.JoinStatusEnum.HAVE_JOIN.value()
                                        .equals(SytevioApplication.getInstance()
                                                .getLoginUser()
                                                .getJoinStatus())) {
                                    cid.setSendCoId(SytevioApplication.getgMCoId());
                                } else {
                                    cid.setSendCoId(null);
                                }
                                ContactUtil.chooseOthers(ctx, cid, 107);
                                break;
                            case 3:
                                startToActivity(QRScanActivity.class);
                                break;
                            case 4:
                                intent = new Intent(ctx, CoQRActivity.class);
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }
                    }
                });

    }

    private void initAdapter() {

        lvAdapter = new WqListViewAdapter(this);
        lvWq.setAdapter(lvAdapter);

    }

    private void itemLongClickListener(int position) {

        curPosition = (position - lvWq.getHeaderViewsCount());
        if (curPosition >= 0) {

            final TalkListData data = talkLists.get(curPosition);
            if (null != data) {
                L.i("data=>" + data);
                boolean bUp = false;
                if (data.getSort_number() > 0) {
                    bUp = true;
                }
                if (data.getBusiness_type() == EnumDataTwo.MsgBusinessType.MSG_CENTER
                        .value()) {
                    noDel = true;
                    choose_up_items = new String[]{"聊天置顶", "标记为已读"};
                    choose_cancel_up_items = new String[]{"取消置顶", "标记为已读"};
                } else {

                    noDel = false;

                    if (data.getBusiness_type() == EnumDataTwo.MsgBusinessType.TALK.value()
                            || data.getBusiness_type() == EnumDataTwo.MsgBusinessType.DISCUSS.value()) {

                        int msgCount = 0;

                        if (data.getBusiness_type() == EnumDataTwo.MsgBusinessType.TALK.value()) {
                            msgCount = ctx.getDbUtil().findNoReadByWhereN(
                                    MsgData.class, "friend_id='"
                                            + data.getBusiness_id() + "'");
                        } else {
                            msgCount = BaseUtils.msgListUnReadCount(data.getBusiness_type(), data.getBusiness_id());
                        }

                        String isReadedStr = "标记为已读";
                        if (msgCount == 0) {
                            isReaded = true;
                            isReadedStr = "标记为未读";
                        } else {
                            isReaded = false;
                        }

                        choose_up_items = new String[]{"删除该聊天", "聊天置顶", isReadedStr};
                        choose_cancel_up_items = new String[]{"删除该聊天", "取消置顶", isReadedStr};

                    } else {
                        choose_up_items = new String[]{"删除该聊天", "聊天置顶",
                                "标记为已读"};
                        choose_cancel_up_items = new String[]{"删除该聊天",
                                "取消置顶", "标记为已读"};
                    }
                }

                if (bUp) {
                    longDialog = DialogUtil.initLongClickDialog(this,
                            data.getTitle(), choose_cancel_up_items,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    longDialog.dismiss();

                                    int which = (Integer) v.getTag();
                                    switch (which) {
                                        case 0:
                                            if (noDel) {
                                                XUtil.topList(data.getId(), false);
                                            } else {
                                                XUtil.removeTalkList(data);
                                            }
                                            refreshlList();
                                            break;
                                        case 1:
                                            if (data.getBusiness_type() == EnumDataTwo.MsgBusinessType.MSG_CENTER
                                                    .value()) {
                                                XUtil.readAllList(data, isReaded);
                                                refreshlList();
                                            } else {
                                                XUtil.topList(data.getId(), false);
                                                refreshlList();
                                            }
                                            break;
                                        case 2:
                                            XUtil.readAllList(data, isReaded);
                                            refreshlList();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                    longDialog.show();
                } else {
                    othDialog = DialogUtil.initLongClickDialog(this,
                            data.getTitle(), choose_up_items,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    othDialog.dismiss();

                                    int which = (Integer) v.getTag();
                                    switch (which) {
                                        case 0:
                                            if (noDel) {
                                                XUtil.topList(data.getId(), true);
                                            } else {
                                                XUtil.removeTalkList(data);
                                            }
                                            refreshlList();
                                            break;
                                        case 1:
                                            if (data.getBusiness_type() == EnumDataTwo.MsgBusinessType.MSG_CENTER
                                                    .value()) {
                                                XUtil.readAllList(data, isReaded);
                                                refreshlList();
                                            } else {
                                                XUtil.topList(data.getId(), true);
                                                refreshlList();
                                            }

                                            break;
                                        case 2:
                                            XUtil.readAllList(data, isReaded);
                                            refreshlList();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                    othDialog.show();
                }
            }
        }
    }

    private void refreshlList() {
        XUtil.refreshBottom(this);
        getTaskList();
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshlList();
        wcMsgTips();

        MobclickAgent.onResume(ctx);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(ctx);

    }

    @Override
    public void receivePushNotifi(PushData pushData) {

        if (pushData != null) {

            wcMsgTips();

            refreshlList();

            if (pushData.getMsgType() != EnumData.PushType.PUBLISH_NOTICE.order() &&
                    pushData.getMsgType() != EnumData.PushType.DISCUSS_APPLY_FOR.order() &&
                    pushData.getMsgType() != EnumData.PushType.DISCUSS_APPLY_FOR_RESULT.order() &&
                    pushData.getMsgType() != EnumData.PushType.LOCAL_CO_CHANGE.order() &&
                    pushData.getMsgType() != EnumData.PushType.DELETE_NOTICE.order() &&
                    pushData.getMsgType() != EnumData.PushType.TALK.order() &&
                    pushData.getMsgType() != EnumData.PushType.WEBO_ADD.order() &&
                    pushData.getMsgType() != EnumData.PushType.WEBO_REPLY.order() &&
                    pushData.getMsgType() != EnumData.PushType.JOIN_COMPANY.order() &&
                    pushData.getMsgType() != EnumData.PushType.PUBLISH_DISCUSS.order() &&
                    pushData.getMsgType() != EnumData.PushType.EDIT_DISCUSS.order() &&
                    pushData.getMsgType() != EnumData.PushType.DEL_DISCUSS.order() &&
                    pushData.getMsgType() != EnumData.PushType.DISCUSS_ADD_MEM.order() &&
                    pushData.getMsgType() != EnumData.PushType.DISCUSS_DELETE_MEM.order() &&
                    pushData.getMsgType() != EnumData.PushType.FINISH_DISCUSS.order() &&
                    pushData.getMsgType() != EnumData.PushType.RESTART_DISCUSS.order() &&
                    pushData.getMsgType() != EnumData.PushType.REPLY_DISCUSS.order() &&
                    pushData.getMsgType() != EnumData.PushType.JOIN_COMPANY_CHECK.order() &&
                    pushData.getMsgType() != EnumData.RequestType.GET_ENTERPRISE_CONTACT.order() &&
                    pushData.getMsgType() != EnumData.PushType.PUBLISH_OUT_NOTIFY.order() &&
                    pushData.getMsgType() == EnumData.PushType.LOCAL_LISTVIEW_TOP.order()) {
                if (null != lvWq

                        && StrUtil.listNotNull(msgSelection)) {

                    if (curSelection < msgSelection.size()) {
                        lvWq.setSelection(msgSelection.get(curSelection) + lvWq.getHeaderViewsCount());
                        curSelection++;
                    } else {
                        lvWq.setSelection(msgSelection.get(0) + lvWq.getHeaderViewsCount());
                        curSelection = 1;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == sharedTitleView.getButtonRight()) {
            titlePopup.show(v);
        } // 顶部搜索
        else if (v == sharedTitleView.getIvSer()) {
            Intent intent = new Intent(ctx, SyteVioSearchActivity.class);
            intent.putExtra("search_type", WorkEnum.SearchEnum.S_ALL_ON_HOME.value());
            startActivity(intent);
        } else if (v.getId() == R.id.trFriendsCircle) {
            // 朋友圈
            Intent it = new Intent(ctx, WeBoActivity.class);
            it.putExtra("param_coid", SytevioApplication.getgMCoId());
            ctx.startActivity(it);
        }
    }

    private void showJoinCompanyDialog() {
        SharedCommonDialog.Builder builder = new SharedCommonDialog.Builder(ctx);
        builder.setMessage("你还未加入任何组织，请先加入");
        builder.showBar(false);
        builder.setTitleAttr(false, null);
        builder.setPositiveButton("立即加入", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ctx, CoAddActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != data) {
            switch (requestCode) {
                case 0:
                    if (resultCode == Activity.RESULT_OK) {
                        // 从联系人界面获取
                        ContactReturnData dataReturn = SytevioApplication.getInstance().getmAtData();
                        if (dataReturn != null && dataReturn.getAdminContact() != null) {
                            Intent newIntent = new Intent(ctx, TalkActivity.class);
                            newIntent.putExtra("friend_id", dataReturn.getAdminContact().getsId());
                            startActivity(newIntent);
                        }
                        SytevioApplication.getInstance().setmAtData(null);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (position == 0) {


            List<CompanyInfoData> infoDatas = SytevioApplication.getInstance().getCos();
            if (StrUtil.listIsNull(infoDatas)) {
                showJoinCompanyDialog();
            }
            else {
                Intent intent = new Intent(ctx, WeBoActivity.class);
                intent.putExtra("param_coid", SytevioApplication.getgMCoId());
                startActivity(intent);
            }
        } else {
            TalkListData data = (TalkListData) parent.getItemAtPosition(position);
            itemClickDo(data, ctx);
        }
    }

    public static void itemClickDo(TalkListData data, SharedTitleActivity ctx) {
        if (data.getLevel() == EnumDataTwo.MsgListLevelType.ONE.value()
                && data.getBusiness_type() == EnumDataTwo.MsgBusinessType.NOTICE
                .value()) {
            ctx.startToActivity(NoticeMSgActivity.class);
        }

        if (data.getBusiness_type() == EnumDataTwo.MsgBusinessType.MSG_CENTER
                .value()) {
            ctx.startToActivity(MsgCenterActivity.class);
        } else if (data.getBusiness_type() == EnumDataTwo.MsgBusinessType.HB_MSG.value()) {
            ctx.startToActivity(HbMsgActivity.class);
        } else if (data.getBusiness_type() == EnumDataTwo.MsgBusinessType.HB_REMOVE_MSG.value()) {
            ctx.startToActivity(NotificationRemoveHbActivity.class);
        } else if (data.getBusiness_type() == EnumDataTwo.MsgBusinessType.HB_COME_MSG.value()) {
            ctx.startToActivity(NotificationComeHbActivity.class);
        } else if (data.getBusiness_type() == EnumDataTwo.MsgBusinessType.TALK
                .value()) {
            Intent intent = new Intent(ctx, TalkActivity.class);
            intent.putExtra("friend_id", data.getBusiness_id());
            intent.putExtra("bWx", false);
            ctx.startActivity(intent);
        } else if (data.getBusiness_type() == EnumDataTwo.MsgBusinessType.DISCUSS
                .value()) {
            DiscussData dData = new DiscussData();
            dData.setdId(data.getBusiness_id());
            dData.setgCoId(data.getCoId());
            ctx.startToActivity(DiscussProgressActivity.class, data.getTitle(), dData);
        }
    }

    public void setTalkLists(List<TalkListData> talkLists) {
        this.msgSelection = new ArrayList<Integer>();
        for (int i = 0; i < talkLists.size() - 1; i++) {
            if (talkLists.get(i).getCount() != null
                    && talkLists.get(i).getCount() > 0) {
                this.msgSelection.add(i);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    public void onEvent(RefreshEvent event) {
        int type = event.type;
        if (type == EnumDataTwo.RefreshEnum.DISCUSS_AVATAR.getValue()) {          //群组图像刷新
            if (lvAdapter != null) {
                lvAdapter.notifyDataSetChanged();
            }
        } else {
            logoutEvent(event);
        }
    }
}
