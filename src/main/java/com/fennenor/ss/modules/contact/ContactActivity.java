/*
 * Shows a company's contact list, handing the list itself to a ContactView that is built lazily
 * and bound to this activity. onCreate gives the view the company id and intent data before
 * initView, so the title-button check can read them. getDepContact collects the member ids of the
 * user's department and every sub-department from the local database, then sets the title and
 * refreshes the view. onResume reloads the data when a refresh is flagged or no ids are held.
 * Clicks, push messages and activity results are passed on to the view.
 */
package com.fennenor.ss.modules.contact;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.data.ContactIntentData;
import com.fennenor.ss.data.WPf;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.base.CoConfigData;
import com.fennenor.ss.data.global.CoConfig;
import com.fennenor.ss.data.global.GlobalConstants;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.assist.push.PushData;
import com.fennenor.ss.data.net.contact.DepartmentData;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.modules.assist.ContactView;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;

import java.util.List;

@SuppressLint("UseSparseArrays")
public class ContactActivity extends SharedDetailTitleActivity {

	/**
	 * Set to this in onCreate before the first getContactView call, because the lazily built
	 * ContactView is constructed with it.
	 */
	private ContactActivity ctx;
	private ContactView contactView;

	/**
	 * Loaded once and then cached, so a later change of company id does not reload it.
	 */
	private CoConfigData coConfigData;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		ctx = this;
		setbReceivePushNotification(true);
		getContactView().setCurCoId(getCoIdParam());

		getContactView().setIntentData((ContactIntentData) getDataParam());
		initView();


	}

	@SuppressLint("InlinedApi")
	private void initView() {
		getContactView().initView();
		// A company id of "-1" hides the right title button; the empty check runs first so
		// equalsIgnoreCase is never called on null.
		if (StrUtil.notEmptyOrNull(getContactView().getCurCoId()) && getContactView().getCurCoId().equalsIgnoreCase("-1"))
			ViewUtils.hideView(sharedTitleView.getButtonRight());
	}

	// 集合加载处理
	private void initData() {
		// Heads are added before the data load.
		getContactView().addHeads();
		getContactView().initData();
	}

	public ContactView getContactView() {
		if (contactView == null)
			contactView = new ContactView(ctx);
		return contactView;
	}

	public CoConfigData getCoConfigData() {
		// With coId "12" the key is "key_cofing_header12"; a new CoConfigData is the fallback
		// value.
		if (coConfigData == null)
			coConfigData = WPf.getInstance().get(
					"key_cofing_header" + getContactView().getCurCoId(), CoConfigData.class,new CoConfigData());
		return coConfigData;
	}

	public void getDepContact() {
		// If the user has no contact record, no ids are collected, but the title and refresh below
		// still run.
		EnterpriseContact contact = ContactUtil.getContactByMid(ctx.getMid(),
				null);
		if (contact != null)
			getSubDepContact(contact.getDepartment_id(),
					contact.getDepartment_id());

		setContactTitle();
		getContactView().refreshDo();

        getContactView().loadComplete();
	}

	private void getSubDepContact(String depId, String subDepId) {

		List<DepartmentData> tmp = ctx
				.getDbUtil()
				.findAllByWhereN(
						DepartmentData.class,
						"coId = '" + getContactView().getCurCoId()
								+ "' AND parentId='" + subDepId + "'",
						"orderNum");

		// Only status 1 or 3 is matched, grouped by mid, so each member appears once per
		// department.
		String query = "status in(1,3) and coId = '"
				+ getContactView().getCurCoId()
				+ "' and department_id = '" + subDepId + "' group by mid";

		List<EnterpriseContact> contactsInDep = ctx.getDbUtil()
				.findAllByWhereN(EnterpriseContact.class, query,GlobalUtil.getContactOrder());

		if (StrUtil.listNotNull(contactsInDep)) {
			for (EnterpriseContact contact : contactsInDep) {
				getContactView().getMids().add(contact.getMid());
			}
		}

		// Depth-first recursion into each child department, with depId passed down unchanged.
		for (DepartmentData data : tmp)
			getSubDepContact(depId, data.getDepartmentId());

	}

	private void setContactTitle() {
		String coId = getContactView().getCurCoId();
		CompanyInfoData infoData = null;
		if (StrUtil.notEmptyOrNull(coId))
			infoData = ContactUtil.getCoInfoByCoId(coId);

		String title = "通讯录";
		if (infoData != null)
			title = infoData.getCoName();

		// 判断是否需要@人时进入
		if (getContactView().getIntentData() != null) {
			if (getContactView().getIntentData().isbAt()
					|| StrUtil.notEmptyOrNull(getContactView().getIntentData()
							.getAtTitle())) {
				title = getContactView().getIntentData().getAtTitle();
				ctx.sharedTitleView.initTopBanner(title);
				return;
			}
		}

		// The add icon is shown only when invite_all is false.
		if (!CoConfig.invite_all)
			ctx.sharedTitleView.initTopBanner(title,R.drawable.title_btn_add);
		else {
			ctx.sharedTitleView.initTopBanner(title);
		}
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloads when the CONTACT refresh flag is set or no mids are held, as on the first resume
		// after creation.
		if (SytevioApplication.wantRf(WorkEnum.RefeshKey.CONTACT, true)
				|| StrUtil.listIsNull(getContactView().getMids())) {
			if (GlobalConstants.DEBUG_CONTACT)
				L.e("刷新联系人数据");
			initData();
		}
		getContactView().addTipLetterText();
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Removes the tip letter text added in onResume, keeping the two calls paired.
		getContactView().removeTipLetterText();
	}

	@Override
	public void onClick(View v) {
		if (v == sharedTitleView.getButtonRight()) {
			buttonInviteClick();
		} else if(v == sharedTitleView.getButtonStringRight()) {
			getContactView().buttonSureClick();
		} else if(v == sharedTitleView.getButtonLeft()) {
            finish();
        }
	}

	// 邀请处理
	private void buttonInviteClick() {

	}

	@Override
	public void onBackPressed() {
		// Back closes the screen directly.
		finish();
	}

    @Override
    public void receivePushNotifi(PushData data) {
        super.receivePushNotifi(data);
        getContactView().getMsgDo(data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getContactView().onActivityResult(requestCode,resultCode,data);
    }
}
