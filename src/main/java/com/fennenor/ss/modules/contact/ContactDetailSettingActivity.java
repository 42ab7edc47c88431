/*
 * Shows and edits settings for one enterprise contact passed in the intent: whether that contact
 * is an admin, whether the current user blocks their Webo posts, and removal from the
 * organisation. onCreate reads the target contact and looks up the current user's own contact, and
 * it finishes early if either is missing. initView requests the block status from the server and
 * sets the checkbox states. It hides the admin and move-out rows unless the viewer is an admin and
 * the target is not a super admin. Each checkbox change and the confirmed move-out sends one
 * UserService request, with the shared loading dialog shown before it and hidden in the callbacks.
 * On success the code updates the local database and contact cache and queues refresh keys through
 * SytevioApplication.addRf.
 */
package com.fennenor.ss.modules.contact;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.data.net.work.discuss.DiscussData;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;

public class ContactDetailSettingActivity extends SharedDetailTitleActivity implements
		CompoundButton.OnCheckedChangeListener {
    /**
     * Mask value meaning "blocked": switchBlockWebo sends 2 when checked and 1 otherwise, and
     * loadBlockWeboStatus checks the server's mask against this value.
     */
    public static final int WEBO_BLOCKED_STATUS = 2;
	/**
	 * Result code set only after a successful removal, so the caller can tell it apart from the
	 * RESULT_OK returned by the back button.
	 */
	public static final int RESULT_MOVE_CONTACT_OUT = 87144;
	private CheckBox mCkbSetAsAdmin;
	private CheckBox mCkbBlockWebo;

	private EnterpriseContact contact;
	private EnterpriseContact mSelfContact;

    /**
     * Created in initView. Until then it is null, and switchLoadingDialog does nothing.
     */
    private Dialog mLoadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_detail_setting);
		sharedTitleView.initTopBanner("\u8d44\u6599\u8bbe\u7f6e");
		// initDate may already have called finish(). finish() does not stop this method, so the
		// null check below is what keeps initView from dereferencing a missing contact.
		initDate();
		// 参数缺失时页面已关闭，不再初始化视图
		if (contact == null || mSelfContact == null) {
			return;
		}
		initView();
	}

	private void initDate() {
		// The target must arrive as a Serializable EnterpriseContact under the "contact" extra.
		// The viewer's own contact comes from ContactUtil, keyed by the current mid and the coId
		// parameter.
		contact = (EnterpriseContact) getIntent().getSerializableExtra(
				"contact");
		mSelfContact = ContactUtil.getContactByMid(getMid(),
				getCoIdParam());
        if (contact == null || mSelfContact == null) {
            finish();
            L.toastShort("\u53c2\u6570\u9519\u8bef\uff01");
        }
	}

	private void initView() {
        mLoadingDialog = DialogUtil.commonLoadingDialog(this, "\u64cd\u4f5c\u8fdb\u884c\u4e2d\uff0c\u8bf7\u7a0d\u5019");
		ViewUtils.showView(sharedTitleView.getButtonLeft());
		if (null != sharedTitleView.getButtonLeft()) {
			sharedTitleView.getButtonLeft().setOnClickListener(this);
		}
		ViewUtils.bindClickListenerOnViews(this, this,
				R.id.tr_contact_setting_move_out);

		mCkbSetAsAdmin = (CheckBox) findViewById(R.id.check_contact_setting_as_admin);
		mCkbBlockWebo =  (CheckBox) findViewById(R.id.check_contact_setting_block_webo);

        // The block-status request is asynchronous, and updateViewStatus runs before it answers.
        // The block checkbox is therefore forced unchecked at first, and the server reply sets its
        // real state.
        loadBlockWeboStatus();
		updateViewStatus();

		// The admin listener is bound only after updateViewStatus sets its initial state, so that
		// setChecked fires no CONTACT_SET_ADMIN request.
		ViewUtils.bindCheckedChangeListener(this, mCkbSetAsAdmin);
	}

	private void updateViewStatus() {
		boolean admin = EnumData.RoleStatusEnum.isAdmin(contact
				.getRole_id());
		mCkbSetAsAdmin.setChecked(admin);
		// No listener is bound to the block checkbox yet, so this sends no request.
		// updateBlockWeBoStatus(false) below overrides the value.
		mCkbBlockWebo.setChecked(contact.getChecked());
		
		// A viewer who is not an admin sees neither the admin row nor the move-out row.
		if (!EnumData.RoleStatusEnum.isAdmin(mSelfContact
				.getRole_id())) {
            ViewUtils.hideViews(this, R.id.tr_contact_setting_move_out);
			ViewUtils.hideViews(this, R.id.tr_contact_setting_as_admin);
		}

		// An admin viewing a super admin also gets both rows hidden. For example, admin viewing an
		// employee shows both rows, and admin viewing a super admin hides them.
		if (EnumData.RoleStatusEnum.isAdmin(mSelfContact
				.getRole_id())
				&& EnumData.RoleStatusEnum.isSuperAdmin(contact
						.getRole_id())) {
			ViewUtils.hideViews(this, R.id.tr_contact_setting_move_out);
			ViewUtils.hideViews(this, R.id.tr_contact_setting_as_admin);
		}
        updateBlockWeBoStatus(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onClickDo(View v) {
		// The back button reports RESULT_OK. All other clicks are routed by view id.
		if (v == sharedTitleView.getButtonLeft()) {
			setResult(RESULT_OK);
			finish();
		} else {
			int vId = v.getId();
			switch (vId) {
			case R.id.tr_contact_setting_move_out:
				/** 点击移出 */
				outContactConfirm();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int vId = buttonView.getId();
		switch (vId) {
			case R.id.check_contact_setting_block_webo:
                switchBlockWebo(isChecked);
				break;
			case R.id.check_contact_setting_as_admin:
				switchAsAdmin(isChecked);
				break;
			default:
				break;
		}
	}

	/**
	 * 弹出 移出确认框
	 */
	private void outContactConfirm() {
		// The confirm dialog is dismissed after any button, but only the positive button starts
		// the removal.
		if (contact != null) {
			Dialog mDialog = DialogUtil.initCommonDialog(this,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								/**
								 * 【确定】，执行请求，移出成员
								 */
								moveContactOut();
								break;

							default:
								break;
							}
							dialog.dismiss();
						}
					}, "\u786e\u5b9a\u8981\u5c06" + contact.getmName()
							+ "\u79fb\u51fa\u672c\u7ec4\u7ec7?");
			mDialog.show();
		}
	}

	/***
	 * 移出成员
	 */
	private void moveContactOut() {
        switchLoadingDialog(true);
		ServiceParams params = new ServiceParams(
                EnumData.RequestType.REMOVE_CONTACT.order());
		// Removes exactly one member. The organisation id comes from the contact itself, not from
		// the activity's coId parameter.
		params.put("mids", contact.getMid());
		params.setHasCoId(false);
		params.setmCoId(contact.getCoId());
		UserService.getDataFromServer(params, new ServiceRequester() {

			@Override
			public void onResult(ResultEx resultEx) {
				// On success the contact is deleted locally, the contacts for the global coId are
				// re-synced, and a contact refresh is queued. Then the activity closes with
				// RESULT_MOVE_CONTACT_OUT.
				if (resultEx.isSuccess()) {
                    switchLoadingDialog(false);
					L.toastLong("\u79fb\u51fa\u6210\u529f");
					getDbUtil().delete(contact);
					ContactUtil.syncContact(SytevioApplication
							.getgMCoId());
					SytevioApplication.addRf(WorkEnum.RefeshKey.CONTACT);
					setResult(RESULT_MOVE_CONTACT_OUT);
					finish();
				}
			}
			@Override
			public void onError(Integer errCode) {
                super.onError(errCode);
                switchLoadingDialog(false);
            }
		});
	}

	private void moveContactOutToDiscuss(String mid) {
		String coId = contact.getCoId();
		String strWhere = "gCoId='" + coId + "'"
				+ " and tMans ";
		getDbUtil().findAllByKeyWhere(
				DiscussData.class, strWhere);
	}

	/***
	 * 切换员工角色
     * 设置员工为电商管理员
	 *
	 * @param isChecked
	 *            状态
	 */
	private void switchAsAdmin(boolean isChecked) {
        switchLoadingDialog(true);
		ServiceParams params = new ServiceParams(
				EnumData.RequestType.CONTACT_SET_ADMIN.order());
		final String mid = contact.getMid();
		// A checked box maps to SET_BUSI_ADMIN and an unchecked box to CANCELMANAGER. The local
		// role is updated below only after the server confirms.
		final int status = isChecked ? EnumDataTwo.EmpStatsType.SET_BUSI_ADMIN
				.value() : EnumDataTwo.EmpStatsType.CANCELMANAGER.value();
		params.put("mids", mid);
		params.put("status", status + "");
		params.setHasCoId(false);
		if (StrUtil.notEmptyOrNull(contact.getCoId())) {
			params.setmCoId(contact.getCoId());
		}
		UserService.getDataFromServer(params, new ServiceRequester() {

			@Override
			public void onResult(ResultEx resultEx) {
				if (resultEx.isSuccess()) {
                    // Keeps the local role in step with the status sent, so a later isAdmin check
                    // on this contact agrees with the server.
                    if (status == EnumDataTwo.EmpStatsType.CANCELMANAGER
                            .value()) {
                        contact.setRole_id(EnumData.RoleStatusEnum.EMPLOYEE.value());
                    } else if (status == EnumDataTwo.EmpStatsType.SET_BUSI_ADMIN
                            .value()) {
                        contact.setRole_id(EnumData.RoleStatusEnum.BUSI_ADMIN.value());
                    }
                    if(getDbUtil() != null){
                    	getDbUtil().update(contact);
                    }
                    ContactUtil.refeshCache(mid, getCoIdParam());

                    L.toastLong("\u64cd\u4f5c\u6210\u529f");
                    SytevioApplication.addRf(WorkEnum.RefeshKey.MEMBER);
                    SytevioApplication.addRf(WorkEnum.RefeshKey.CONTACT);
				}
                // The dialog is hidden whether or not the result succeeded.
                switchLoadingDialog(false);
			}

            @Override
            public void onError(Integer errCode) {
                super.onError(errCode);
                switchLoadingDialog(false);
            }
        });
	}

    /***
     * 设置是否屏蔽对方的微博
     *
     * @param isChecked
     *            状态
     */
    private void switchBlockWebo(boolean isChecked) {
        // 2 equals WEBO_BLOCKED_STATUS, so a checked box means blocked and an unchecked box sends
        // 1.
        int status = isChecked ? 2 : 1;
        switchLoadingDialog(true);
        ServiceParams params = new ServiceParams(
                EnumData.RequestType.WEBO_MASK.order());
        final String mid = contact.getMid();
        // sMid is the contact being blocked. mid is the current user doing the blocking.
        params.put("sMid", mid);
        params.put("mid", getMid());
        params.put("mask", status + "");
        params.setHasCoId(false);
        if (StrUtil.notEmptyOrNull(contact.getCoId())) {
            params.setmCoId(contact.getCoId());
        }
        UserService.getDataFromServer(params, new ServiceRequester() {

            @Override
            public void onResult(ResultEx resultEx) {
                if (resultEx.isSuccess()) {
                    if(getDbUtil() != null){
                        getDbUtil().update(contact);
                    }
                    ContactUtil.refeshCache(mid, getCoIdParam());
                    L.toastLong("\u64cd\u4f5c\u6210\u529f");
                    SytevioApplication.addRf(WorkEnum.RefeshKey.MEMBER);
                    SytevioApplication.addRf(WorkEnum.RefeshKey.CONTACT);
                }
                switchLoadingDialog(false);
            }

            @Override
            public void onError(Integer errCode) {
                super.onError(errCode);
                switchLoadingDialog(false);
            }
        });
    }

    /**
     * A true call shows the dialog only if it is hidden. Every other call cancels it, including a
     * true call while the dialog is already showing.
     */
    private void switchLoadingDialog(boolean flag) {
        if (mLoadingDialog != null) {
            if (flag && !mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            } else {
                mLoadingDialog.cancel();
            }
        }
    }

    private void updateBlockWeBoStatus(boolean checked) {
        // The listener is detached while the value is set, so a server-driven update does not fire
        // onCheckedChanged and send a WEBO_MASK request back. It is then rebound.
        mCkbBlockWebo.setOnCheckedChangeListener(null);
        mCkbBlockWebo.setChecked(checked);
        ViewUtils.bindCheckedChangeListener(this, mCkbBlockWebo);
    }

    private void loadBlockWeboStatus() {
        switchLoadingDialog(true);
        ServiceParams params = new ServiceParams(
                EnumData.RequestType.WEBO_MASK_INFO.order());
        final String sMid = contact.getMid();
        params.put("sMid", sMid);
        params.put("mid", getMid());
        params.setHasCoId(false);
        if (StrUtil.notEmptyOrNull(contact.getCoId())) {
            params.setmCoId(contact.getCoId());
        }
        UserService.getDataFromServer(params, new ServiceRequester() {

            @Override
            public void onResult(ResultEx resultEx) {
                if (resultEx.isSuccess()) {
                    // If the payload does not parse to an object, the dialog is closed and the
                    // checkbox keeps its current state.
                    JSONObject jsonObj = JSON.parseObject(resultEx.getObject());
                    if (jsonObj ==  null) {
                        switchLoadingDialog(false);
                        return;
                    }
                    // For example, mask 2 checks the box and mask 1 leaves it unchecked.
                    int mask = jsonObj.getInteger("mask");
                    updateBlockWeBoStatus(mask == WEBO_BLOCKED_STATUS);
                }
                switchLoadingDialog(false);
            }

            @Override
            public void onError(Integer errCode) {
                super.onError(errCode);
                // A failed status request shows the contact as not blocked.
                updateBlockWeBoStatus(false);
                switchLoadingDialog(false);
            }
        });
    }
}
