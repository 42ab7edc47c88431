/*
 * Hosts the ZoneFt fragment for a contact's feed page, and stores in public fields the contact and
 * mode read from the launching Intent. When the contact is the signed-in user, the title gets a
 * "消息" button that opens the feed message center with request code 116.
 */
package com.fennenor.ss.modules.wq.webo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.modules.wq.msgcenter.MsgCenterActivity;
import com.fennenor.ss.modules.wq.webo.ft.ZoneFt;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;

public class ZoneActivity extends SharedDetailTitleActivity {

    public enum ZONE_MODE {
        // 空间
        WEBO,
    }

    // 空间用户
    public EnterpriseContact contact;
    // 空间模式
    public ZONE_MODE zoneMode = ZONE_MODE.WEBO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ft);

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new ZoneFt()).commit();
        }

        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            contact = (EnterpriseContact) bundle.getSerializable("contact");
            // Missing keys yield null. A null mode falls back to WEBO below, and a null contact is
            // looked up by mid.
            zoneMode = (ZONE_MODE) bundle.getSerializable("ZONE_MODE");

            if (null == contact) {
                // The fallback mid is read from "KEY_BASE_STRING" and resolved within the current
                // company; a result that is not an EnterpriseContact is ignored.
                String mid = getIntent().getExtras().getString("KEY_BASE_STRING");
                SelData selData = ContactUtil.getCMByMid(mid, SytevioApplication.getgMCoId());
                if (selData != null && selData instanceof EnterpriseContact) {
                    contact = (EnterpriseContact) selData;
                }
            }

            if (zoneMode == null) {
                zoneMode = ZONE_MODE.WEBO;
            }
        }

        String title = "朋友圈";
        // Only a user viewing their own page gets the message button; a null contact gets the
        // plain title.
        if (null != contact && getMid().equals(contact.getMid())) {
            sharedTitleView.initTopBanner(title, null, null, "消息");
        } else {
            sharedTitleView.initTopBanner(title);
        }
        ViewUtils.bindClickListenerOnViews(this, sharedTitleView.getButtonStringRight());
    }

    @Override
    protected void onClickDo(View v) {
        super.onClickDo(v);
        if (v == sharedTitleView.getButtonStringRight()) {
            goToWeboMsgCenter();
        }
    }

    private void goToWeboMsgCenter() {
        int[] iType = new int[] {EnumDataTwo.MsgBusinessType.MC_WEBO.value()};
        Intent intent = new Intent(this, MsgCenterActivity.class);
        intent.putExtra("key_mc_type", iType);
        intent.putExtra("key_mc_readed", true);
        String clId = "";
        if (StrUtil.notEmptyOrNull(clId)) {
            intent.putExtra("clId", clId);
        }
        // Request code 116 lets the caller react when the message center closes.
        startActivityForResult(intent, 116);
    }
}
