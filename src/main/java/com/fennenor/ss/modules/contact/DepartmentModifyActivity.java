/*
 * Creates a new department from a name and a set of member contacts. The name is edited in
 * ModifySingleActivity (request 1) and members are picked through ContactUtil.chooseOthers
 * (request 3), which hands its result back through the application singleton. The grid shows the
 * members followed by an add cell and a delete-toggle cell. The contacts list and the
 * comma-separated id string paramMid must stay in step, because bt_depart_add sends paramMid, the
 * name, the optional parentId extra and the company id to DepartHandler.addDepartment.
 */
package com.fennenor.ss.modules.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.view.ScrollerGridView;
import com.fennenor.ss.data.ContactIntentData;
import com.fennenor.ss.data.ContactReturnData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.modules.assist.PartInGridadapter;
import com.fennenor.ss.modules.contact.assist.DepartHandler;
import com.fennenor.ss.modules.work.discuss.ModifySingleActivity;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DepartmentModifyActivity extends SharedDetailTitleActivity
        implements AdapterView.OnItemClickListener {

    /**
     * Same object as this, kept for use inside listeners and intents.
     */
    private DepartmentModifyActivity ctx;
    protected PartInGridadapter gvAdapter;
    private ScrollerGridView gvMem;
    /**
     * Comma-separated member ids sent on creation; rebuilt after the chooser returns and trimmed
     * whenever a member is removed.
     */
    private String paramMid;
    private List<EnterpriseContact> contacts;
    private TextView tvDepartName;
    /**
     * Parent department id from the "parentId" extra; stays null when the screen is opened without
     * extras.
     */
    private String parentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department_modify);
        ctx = this;
        onCreateDo();
    }

    protected void onCreateDo() {
        // The window pans instead of resizing when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (getIntent().getExtras() != null) {
            parentId = getIntent().getExtras().getString("parentId");
        }
        initView();
        initData();
    }

    private void initView() {
        contacts = new ArrayList<EnterpriseContact>();

        gvMem = (ScrollerGridView) findViewById(R.id.sc_depart);
        gvAdapter = new PartInGridadapter(this, getMid());
        gvMem.setAdapter(gvAdapter);

        gvMem.setOnItemClickListener(this);

        tvDepartName = (TextView) findViewById(R.id.tv_depart_name);

        // Taps on the name row and the create button both arrive at onClick.
        ViewUtils.bindClickListenerOnViews(this, this, R.id.tr_department_name,
                R.id.bt_depart_add);

    }

    public void initData() {
        sharedTitleView.initTopBanner("新建分组");
        gvAdapter.setContacts(contacts);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tr_department_name) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("title", getString(R.string.department_title));
            map.put("name", tvDepartName.getText().toString());
            map.put("depart", "depart");
            startToActivityForResult(ModifySingleActivity.class, map, 1);

        } else if (v.getId() == R.id.bt_depart_add) {
            DepartHandler.addDepartment(ctx, tvDepartName.getText().toString(),
                    paramMid, parentId, getCoIdParam());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // 成员之后的两个item为添加和删除切换
        if (position < contacts.size()) {
            EnterpriseContact contact = contacts.get(position);
            if (contact != null) {
                if (gvAdapter.isShowDelete()) {
                    contacts.remove(contact);
                    gvAdapter.setContacts(contacts);
                    // Removes one id from the comma list, matching whole entries only. For example,
                    // "a,b,c" minus a gives "b,c", and minus b gives "a,c".
                    String wrapped = ("," + paramMid + ",")
                            .replace("," + contact.getMid() + ",", ",");
                    // Math.max keeps the end index from going below the start when the last id is
                    // removed: ",a," minus a gives ",", and substring(1, 1) gives "".
                    paramMid = wrapped.substring(1, Math.max(1, wrapped.length() - 1));
                } else {
                    Intent newIntent = new Intent(ctx,
                            ContactDetailActivity.class);
                    newIntent.putExtra("contact", contact);
                    newIntent.putExtra("contact_no_talk", false);
                    newIntent.putExtra("param_coid", getCoIdParam());
                    ctx.startActivity(newIntent);
                }
            }
        } else if (position == contacts.size()) {
            // 添加
            chooseOthters();
        } else if (position == contacts.size() + 1) {
            gvAdapter.setShowDelete(!gvAdapter.isShowDelete());
        }
    }

    private void chooseOthters() {
        ContactIntentData intentData = new ContactIntentData();
        intentData.setAtTitle("选择联系人");
        intentData.setCanDelete(true);
        intentData.setEContacts(contacts);
        // paramMid is reset from the intent data before the chooser opens, so the chooser's result
        // is merged onto a value matching the current contacts.
        paramMid = intentData.getParamMidStr("", false);
        intentData.setSelCoId(getCoIdParam());
        ContactUtil.chooseOthers(this, intentData, 3, false, false);
    }

    private void chooseManReslut() {
        ContactReturnData returnData = SytevioApplication.getInstance().getmAtData();
        if (returnData != null) {
            // The chooser's result replaces the whole member list rather than adding to it.
            contacts = returnData.getParamContacts(null, getCoIdParam());
            gvAdapter.setContacts(contacts);
            String addMid = returnData.getParamMidStr(paramMid, false);
            paramMid = addMid;
        }
        // The shared selection is cleared even when it was null, so a later screen cannot read a
        // stale one.
        SytevioApplication.getInstance().setmAtData(null);
    }

    protected void changeSingle(String name) {
        tvDepartName.setText(name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; request 1 delivers the edited name in the "name" extra.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3:

                    chooseManReslut();
                    break;

                case 1:
                    String name = data.getStringExtra("name");
                    changeSingle(name);
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
