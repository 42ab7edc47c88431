/*
 * Lists the members who recently joined the current organisation, fetched once from the server
 * when the screen is created. Tapping a row copies its ContactReason fields into a new
 * EnterpriseContact and opens ContactDetailActivity with it. The right banner button asks for
 * confirmation before clearing the locally stored ContactReason table and emptying the list. Each
 * onResume sets readed=0 on the CoJoinData rows of the global organisation id and queues a member
 * refresh.
 */
package com.fennenor.ss.modules.contact;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.contact.CoJoinData;
import com.fennenor.ss.data.net.contact.ContactReason;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.modules.contact.assist.ContactNewAdapter;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.StrUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactNewActivity extends SharedDetailTitleActivity
        implements AdapterView.OnItemClickListener {
    private ListView lvContactNew;
    private LinearLayout llNull = null;
    private TextView tvNullShow;
    private ContactNewAdapter<ContactReason> adapter;

    private List<ContactReason> contacts;

    private String coId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because initData attaches the adapter and listener to the
        // ListView it finds.
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_contact_new);
        sharedTitleView.initTopBanner("\u65b0\u6210\u5458");
        llNull = (LinearLayout) findViewById(R.id.lv_contact_new_null);
        tvNullShow = (TextView) llNull.findViewById(R.id.null_view_tv_show);
        lvContactNew = (ListView) findViewById(R.id.lv_contact_new);
        // The empty view also shows while the request is pending and after a failed request.
        lvContactNew.setEmptyView(llNull);
    }

    private void initData() {
        coId = getCoIdParam();
        contacts = new ArrayList<ContactReason>();
        adapter = new ContactNewAdapter<ContactReason>(this);
        lvContactNew.setAdapter(adapter);
        lvContactNew.setOnItemClickListener(this);
        getContactNewFromNet();
    }

    /***
     * 清空列表
     */
    private void clearConfirm() {
        Dialog mDialog = DialogUtil.initCommonDialog(this,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                clear();
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }
                }, "\u786e\u5b9a\u8981\u6e05\u7a7a\u65b0\u6210\u5458\u5217\u8868\u5417?");
        mDialog.show();
    }

    private void clear() {
        // Only the local ContactReason table and the adapter are cleared. The screen sends no
        // request to the server.
        getDbUtil().clear(ContactReason.class);
        adapter.setItmems(null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.topbanner_button_string_right) {
            clearConfirm();
        }
    }

    /***
     * 从服务器获取数据
     */
    private void getContactNewFromNet() {
        ServiceParams params = new ServiceParams(
                EnumData.RequestType.GET_ENTERPRISE_NEW_CONTACT.order());
        params.setHasCoId(false);
        // The organisation id is attached only when the coId parameter is non-empty.
        if (StrUtil.notEmptyOrNull(coId)) {
            params.setmCoId(coId);
        }
        UserService.getDataFromServer(false, params, new ServiceRequester(this) {

            @Override
            public void onResult(ResultEx resultEx) {
                if (resultEx.isSuccess()) {
                    // contacts is replaced only on success. A failed request leaves the initial
                    // empty list and the empty view.
                    contacts = resultEx.getDataArray(ContactReason.class);
                    refresh();
                }
            }
        });
    }

    public void refresh() {
        // For a null or empty result the adapter is left as it is, and only the empty view's
        // message text is set.
        if (StrUtil.listNotNull(contacts)) {
            adapter.setItmems(contacts);
        } else {
            tvNullShow
                    .setText("\u6682\u65e0\u65b0\u6210\u5458,\u8d76\u5feb\u53bb\u9080\u8bf7\u5427!");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // ContactReason items are converted because the detail screen takes an EnterpriseContact
        // under "contact". Its coId is forced to the global organisation id rather than this
        // screen's coId parameter.
        ContactReason enterpriseContact = (ContactReason) parent
                .getItemAtPosition(position);
        if (enterpriseContact != null) {
            Intent newIntent = new Intent(this, ContactDetailActivity.class);
            EnterpriseContact enterpriseContact1 = new EnterpriseContact(enterpriseContact.getmLogo(),
                    enterpriseContact.getmName(), enterpriseContact.getMid());
            enterpriseContact1.setCityName(enterpriseContact.getCityName());
            enterpriseContact1.setMobile(enterpriseContact.getMobile());
            enterpriseContact1.setEmail(enterpriseContact.getEmail());
            enterpriseContact1.setSign(enterpriseContact.getmSign());
            enterpriseContact1.setCityName(enterpriseContact.getCityName());
            enterpriseContact1.setCoId(SytevioApplication.getgMCoId());
            newIntent.putExtra("contact",
                    enterpriseContact1);
            newIntent.putExtra("param_coid",
                    SytevioApplication.getgMCoId());
            startActivity(newIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the bottom bar on every return to this screen.
        XUtil.refreshBottom(this);

        MobclickAgent.onResume(this);

        // Runs on every resume and applies to all join records of the global organisation id, not
        // only those shown in the list.
        getDbUtil().updateBySql(CoJoinData.class, "readed=0 where coId=" + SytevioApplication.getgMCoId());

        SytevioApplication.addRf(WorkEnum.RefeshKey.MEMBER);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume so that analytics records the time spent on this
        // screen.
        MobclickAgent.onPause(this);
    }
}
