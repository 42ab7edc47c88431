/*
 * Shows the settings of the organization given by getCoIdParam() and lets an admin edit them. It
 * paints the locally cached CompanyInfoData first, then fetches the server copy and repaints only
 * when that copy's text differs. Row taps open editor activities under request codes (101 admin
 * transfer, 102 number, 104 region, 9999 plain-text fields, 311 cropped logo). onActivityResult
 * copies each returned value into the one reused EnterpriseInfoParams and sends the modify
 * request. Leaving, exiting, cancelling an application and disbanding each reload the organization
 * list into SytevioApplication; when an exit leaves that list empty, local data is wiped and
 * MainActivity is started.
 */
package com.fennenor.ss.modules.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.view.View;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.db.DBHelper;
import com.fennenor.ss.component.imageselect.SelectMediaUtils;
import com.fennenor.ss.component.imageselect.assist.SelectAttachEnum;
import com.fennenor.ss.component.utils.BaseUtils;
import com.fennenor.ss.component.utils.CoPlugUtil;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WPf;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.base.CoConfigData;
import com.fennenor.ss.data.base.WebViewData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.assist.push.PushData;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.data.net.loginreg.LoginUserData;
import com.fennenor.ss.data.net.loginreg.UpFileData;
import com.fennenor.ss.data.net.loginreg.params.EnterpriseInfoParams;
import com.fennenor.ss.modules.MainActivity;
import com.fennenor.ss.modules.assist.webview.WebViewActivity;
import com.fennenor.ss.modules.contact.SimpleInfoActivity;
import com.fennenor.ss.modules.member.CoQRActivity;
import com.fennenor.ss.modules.setting.modify.ModifyCommonActivity;
import com.fennenor.ss.modules.setting.modify.ModifyProvinceActivity;
import com.fennenor.ss.modules.setting.modify.ModifySytevioNameActivity;
import com.fennenor.ss.modules.setting.modify.SharedModifySettingActivity;
import com.fennenor.ss.service.OnDismiss;
import com.sytevio.utils.BitmapInit;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.CommonImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 企业管理
 * 
 */
public class SettingEnterpriseInfoActivity extends SharedDetailTitleActivity
		implements OnDismiss {

	/**
	 * Set to this in onCreate, so anonymous callbacks and utility calls can reach the activity.
	 */
	private SettingEnterpriseInfoActivity ctx;
	/**
	 * The organization on screen. It is replaced by the server response or by a database reload on
	 * push, and edited in place after a successful transfer or upload; many click and callback
	 * paths read it directly.
	 */
	private CompanyInfoData coInfo;
	private CommonImageView ivAvatar;

	/**
	 * Closes whichever dialog was clicked and does nothing else.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * Created lazily by getParamCompanyInfoData and kept for the activity's life, so values set by
	 * earlier edits stay in it and are sent again with every later modify request.
	 */
	private EnterpriseInfoParams paramEnterpriseInfo;
	/**
	 * Per-organization config read in initData under "key_cofing_header" plus the organization id;
	 * setContact writes it back to the database and to WPf under the same key.
	 */
	private CoConfigData coConfigData;
	/**
	 * Built once in initView; the exit row shows it, and the view id 1007 branch of onClick
	 * dismisses it before exiting.
	 */
	private Dialog exitCoDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initView, which looks up views in this layout.
		setContentView(R.layout.activity_setting_enterpriseinfo);
		ctx = this;
		// Turns on delivery to receivePushNotifi, where a COMPANY_MODIFY push repaints the page
		// from the database.
		setbReceivePushNotification(true);
		// initView must run before initData because setCompanyInfoDataView writes into ivAvatar
		// and the text views.
		initView();
		initData();
	}

	private void initView() {
		// The activity is passed as the click handler; onClick treats a view id of 1007 as this
		// dialog's confirm action.
		exitCoDlg = DialogUtil.exitCoDialog(this, this);
		ivAvatar = (CommonImageView) findViewById(R.id.iv_avatar);
		// Every listed id is dispatched through onClick below.
		ViewUtils.bindClickListenerOnViews(this, this, R.id.iv_avatar,
				R.id.tablerow_enterpriseinfo_avatar,
				R.id.tablerow_enterpriseinfo_sytevio,

				R.id.tablerow_contact_show,
				R.id.tablerow_enterpriseinfo_city,

				R.id.tablerow_exit_co, R.id.tablerow_co_admin,

				R.id.tablerowQRCode, R.id.tablerowRemark, R.id.tablerowEmail,
				R.id.tablerowOrgTele, R.id.tablerowOrgWeb,
				R.id.tablerowOrgOfficeLocation,

				R.id.tablerow_disband_co, R.id.tvOrgTele, R.id.tvOrgWeb);
	}

	private void initData() {
		// The cached copy is shown right away so the page is not blank while the network request
		// runs.
		coInfo = ContactUtil.getCoInfoByCoId(getCoIdParam());
		if (coInfo != null) {
			setCompanyInfoDataView(coInfo);
		}
		// A fresh CoConfigData is passed as the fallback, which gives setContact an object to work
		// on when nothing was stored yet.
		coConfigData = WPf.getInstance().get("key_cofing_header" + getCoIdParam(), CoConfigData.class, new CoConfigData());
		getCompanyInfoDataFromNet();
	}

	private void getCompanyInfoDataFromNet() {
		// Follows the same pattern as the disband and modify requests: hasCoId is cleared and
		// mCoId is set to the shown organization.
		ServiceParams params = new ServiceParams(
				EnumData.RequestType.GET_ENTERPRISE_INFO.order());
		params.setHasCoId(false);
		params.setmCoId(getCoIdParam());
		UserService.getDataFromServer(params, new ServiceRequester(this) {

			@Override
			public void onResult(ResultEx result) {
				if (result.isSuccess()) {
					CompanyInfoData tmpInfo = result
							.getDataObject(CompanyInfoData.class);
					// Compares the case-insensitive toString of both objects; when they match, the
					// old coInfo and view are kept. When no cached copy existed, the server copy
					// is always shown.
					if (coInfo != null
							&& tmpInfo.toString().equalsIgnoreCase(
									coInfo.toString())) {
						L.e("相同的，不刷新页面");
					} else {
						coInfo = tmpInfo;
						setCompanyInfoDataView(coInfo);
					}
				}
			}

		});
	}

	/**
	 * On null it only logs, and only in debug mode. Every text field is written even when its
	 * value is empty, so a value cleared on the server blanks the old text instead of leaving it
	 * on screen.
	 */
	private void setCompanyInfoDataView(CompanyInfoData infoData) {
		if (infoData == null) {
			if (L.D)
				L.e("CompanyInfoData is null");
		} else {
			String avatar = infoData.getCoLogo();
			// A non-empty logo URL loads as a rounded, very small thumbnail; otherwise a fixed
			// drawable resource id is loaded through the drawable scheme.
			if (StrUtil.notEmptyOrNull(avatar)) {
				this.getBitmapUtil().loadRound(
						ivAvatar,
						avatar,
						EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL
								.value());
			} else {
				this.getBitmapUtil()
						.load(ivAvatar,
								ImageDownloader.Scheme.DRAWABLE
										.wrap("2130837730"),
								null);
			}
			String name = infoData.getCoName();
			if (StrUtil.notEmptyOrNull(name))
				ViewUtils
						.setTextView(SettingEnterpriseInfoActivity.this,
								R.id.tv_username, name);
			else
				ViewUtils.setTextView(SettingEnterpriseInfoActivity.this,
						R.id.tv_username, "");
			String sytevioNum = infoData.getCoNo();
			if (StrUtil.notEmptyOrNull(sytevioNum))
				ViewUtils.setTextView(SettingEnterpriseInfoActivity.this,
						R.id.tv_weqianum, sytevioNum);
			else
				ViewUtils.setTextView(SettingEnterpriseInfoActivity.this,
						R.id.tv_weqianum, "");
			if (coInfo != null) {
				// The organization number stays editable only while judgeSytevioModify returns less
				// than 2 for the change count. Otherwise the row keeps whatever enabled state it
				// already had, unless the login role id is "3".
				if(SharedModifySettingActivity.judgeSytevioModify(coInfo.getmNoCount()) >= 2){
					findViewById(R.id.tablerow_enterpriseinfo_sytevio).setEnabled(false);
				}else if(SytevioApplication.getInstance().getLoginUser().getRoleId().equals("3")){
					findViewById(R.id.tablerow_enterpriseinfo_sytevio).setEnabled(true);
				}
			}
			// Region, summary, email, phone, website and office location all follow the same rule:
			// show the value, or an empty string when it is null or empty.
			String cityName = infoData.getCityName();
			if (StrUtil.notEmptyOrNull(cityName))
				ViewUtils.setTextView(SettingEnterpriseInfoActivity.this,
						R.id.tv_city, cityName);
			else
				ViewUtils.setTextView(SettingEnterpriseInfoActivity.this,
						R.id.tv_city, "");

			String orgSummary = infoData.getOrgSummary();
			if (StrUtil.notEmptyOrNull(orgSummary))
				ViewUtils.setTextView(SettingEnterpriseInfoActivity.this,
						R.id.tvRemark, orgSummary);
			else
				ViewUtils.setTextView(SettingEnterpriseInfoActivity.this,
						R.id.tvRemark, "");

			String orgEmail = infoData.getOrgEmail();
			if (StrUtil.notEmptyOrNull(orgEmail))
				ViewUtils.setTextView(SettingEnterpriseInfoActivity.this,
						R.id.tvEmail, orgEmail);
			else
				ViewUtils.setTextView(SettingEnterpriseInfoActivity.this,
						R.id.tvEmail, "");

			String orgTele = infoData.getOrgTele();
			if (StrUtil.notEmptyOrNull(orgTele))
				ViewUtils.setTextView(SettingEnterpriseInfoActivity.this,
						R.id.tvOrgTele, orgTele);
			else
				ViewUtils.setTextView(SettingEnterpriseInfoActivity.this,
						R.id.tvOrgTele, "");

			String orgWeb = infoData.getOrgWeb();
			if (StrUtil.notEmptyOrNull(orgWeb))
				ViewUtils.setTextView(SettingEnterpriseInfoActivity.this,
						R.id.tvOrgWeb, orgWeb);
			else
				ViewUtils.setTextView(SettingEnterpriseInfoActivity.this,
						R.id.tvOrgWeb, "");

			String orgOfficeLocation = infoData.getOrgOfficeLocation();
			if (StrUtil.notEmptyOrNull(orgOfficeLocation))
				ViewUtils.setTextView(SettingEnterpriseInfoActivity.this,
						R.id.tvOrgOfficeLocation, orgOfficeLocation);
			else
				ViewUtils.setTextView(SettingEnterpriseInfoActivity.this,
						R.id.tvOrgOfficeLocation, "");

			// The admin's name is set only when smid is non-empty and the contact lookup finds
			// someone; otherwise tv_co_admin keeps whatever text it had.
			if (StrUtil.notEmptyOrNull(infoData.getSmid())) {
				EnterpriseContact adminInfo = ContactUtil.getContactByMid(
						infoData.getSmid(), getCoIdParam(), true, true);
				if (adminInfo != null) {
					ViewUtils.setTextView(SettingEnterpriseInfoActivity.this,
							R.id.tv_co_admin, adminInfo.getmName());
				}
			}
			// Non-admins get every edit row disabled. Admins can always edit, but the transfer row
			// and its co_admin_iv indicator are enabled only when the super-admin check passes.
			if (XUtil.judgeCanAdmin(getCoIdParam())) {
				// 有管理权才可以修改
				if (XUtil.judgeSuperAdminNoBusi(getCoIdParam())) {
					// 当前用户没有任何业务时可移交给其他人
					findViewById(R.id.tablerow_co_admin).setEnabled(true);
					findViewById(R.id.co_admin_iv).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.tablerow_co_admin).setEnabled(false);
					findViewById(R.id.co_admin_iv).setVisibility(View.INVISIBLE);
				}
			} else {
				setConnotModify();
			}
		}
	}

	/**
	 * tablerowRemark is not in this list, so non-admins can still tap it; onClick then shows the
	 * summary read-only.
	 */
	private void setConnotModify() {
		// 组织Logo、
		// 组织名称、
		// 号码
		// 省份、
		// xx邮箱、
		// 办公电话、
		// 官方网址、
		// 办公地点、
		// 管理员
		ViewUtils.disableIds(ctx, R.id.tablerow_enterpriseinfo_avatar,
				R.id.tablerow_enterpriseinfo_username,
				R.id.tablerow_enterpriseinfo_sytevio,
				R.id.tablerow_enterpriseinfo_city, R.id.tablerow_co_admin,
				R.id.tablerowEmail, R.id.tablerowOrgTele, R.id.tablerowOrgWeb,
				R.id.tablerowOrgOfficeLocation);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back never closes the page directly; backDo finishes it once the
		// organization list request returns or fails.
		backDo();
	}

	/**
	 * Does nothing for users without admin rights or when no params exist. On success it refetches
	 * the page data, copies the logo and name into the login user, and flags the MEMBER and
	 * ENTERPRISE_INFO refresh keys.
	 */
	private void modifyCompanyInfoDataToNet() {
		if (XUtil.judgeCanAdmin(getCoIdParam())) {
			if (getParamCompanyInfoData() != null) {
				UserService.getDataFromServer(getParamCompanyInfoData(),
						new ServiceRequester(this) {
							@Override
							public void onResult(ResultEx result) {
								if (result.isSuccess()) {
									// 获取信息
									getCompanyInfoDataFromNet();
									// 保存信息
									saveCompanyInfoData();

									SytevioApplication
											.addRf(WorkEnum.RefeshKey.MEMBER);
									SytevioApplication
											.addRf(WorkEnum.RefeshKey.ENTERPRISE_INFO);
								}
							}
						});
			}
		}
	}

	/**
	 * hasCoId and mCoId are reapplied on every call, so callers always get params aimed at the
	 * current organization.
	 */
	public EnterpriseInfoParams getParamCompanyInfoData() {
		if (paramEnterpriseInfo == null) {
			paramEnterpriseInfo = new EnterpriseInfoParams(
					EnumData.RequestType.MODIFY_ENTERPRISE_INFO.order());
		}

		paramEnterpriseInfo.setHasCoId(false);
		paramEnterpriseInfo.setmCoId(getCoIdParam());
		return paramEnterpriseInfo;
	}

	@Override
	protected Dialog onCreateDialog(int arg0) {
		Dialog dialog = null;
		// 1001 builds the avatar chooser and 1005 an upload progress dialog that cannot be
		// cancelled; every other id goes to the superclass.
		if (arg0 == 1001) {
			dialog = DialogUtil.initAvatarDialog(this, this);
		} else if (arg0 == 1005) {
			dialog = DialogUtil.commonLoadingDialog(this,
					getString(R.string.dialog_upload));
			dialog.setCancelable(false);
		} else {
			dialog = super.onCreateDialog(arg0);
		}
		return dialog;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The modify request is sent first, then backDo starts the list reload. backDo finishes
		// the activity in its own callback, without waiting for the modify result.
		if (v == sharedTitleView.getButtonLeft()) {
			modifyCompanyInfoDataToNet();
			backDo();
		} else if (v.getId() == R.id.tablerow_enterpriseinfo_avatar) {// 头像
			// The row starts the cropping picker; the 311 branch of onActivityResult reads the
			// crop path for the same CO_AVATAR type.
			SelectMediaUtils.addPicWithCrop(ctx,
					SelectAttachEnum.CropTypeEunm.CO_AVATAR.value());
		} else if (v.getId() == R.id.iv_avatar) {// 头像
			// Tapping the image opens an existing logo in the viewer. With no logo, admins get the
			// picker without cropping, and non-admins get nothing.
			if (coInfo != null) {
				if (StrUtil.notEmptyOrNull(coInfo.getCoLogo())) {
					XUtil.viewPicture(ctx, coInfo.getCoLogo());
				} else {
					if (XUtil.judgeCanAdmin(getCoIdParam())) {
						SelectMediaUtils.addPic(ctx,
								SelectAttachEnum.CropTypeEunm.CO_AVATAR.value());
					}
				}
			}
		} else if (v.getId() == R.id.tablerow_enterpriseinfo_username) {// 组织名
			// 此处不做处理
		} else if (v.getId() == R.id.tablerow_enterpriseinfo_sytevio) {// 号
			modifySytevioName();
		} else if (v.getId() == R.id.tablerow_enterpriseinfo_city) {// 地区
			modifyAddress();
		} else if (v.getId() == R.id.tablerowQRCode) {// 二维码
			Intent intent = new Intent(this, CoQRActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.tablerowRemark) {// 简介
			// Admins edit the summary through modifyCommon(0); other users only see it, and only
			// when it is non-empty.
			if (XUtil.judgeCanAdmin(getCoIdParam())) {
				modifyCommon(0);
			} else {
				if (coInfo != null && StrUtil.notEmptyOrNull(coInfo.getOrgSummary())) {
					Intent newIntent = new Intent(ctx,SimpleInfoActivity.class);
					newIntent.putExtra("title","组织介绍");
					newIntent.putExtra("remark",coInfo.getOrgSummary());
					startActivity(newIntent);
				}
			}
		} else if (v.getId() == R.id.tablerowEmail) {// 邮箱
			// No admin check is made here; non-admins cannot reach these rows because
			// setConnotModify disables them, and modifyCompanyInfoDataToNet checks again before
			// sending.
			modifyCommon(1);
		} else if (v.getId() == R.id.tablerowOrgTele) {// 办公电话
			modifyCommon(2);
		} else if (v.getId() == R.id.tablerowOrgWeb) {// 官网
			modifyCommon(3);
		} else if (v.getId() == R.id.tablerowOrgOfficeLocation) {// 地址
			modifyCommon(4);
		} else if (v.getId() == R.id.tablerow_contact_show) {// 工作圈联动设置
			showDialog(10010);
		} else if (v.getId() == R.id.tablerow_exit_co) {// 退出公司
			// Only shows the confirmation; the exit itself runs from the 1007 branch.
			exitCoDlg.show();
		} else if (v.getId() == 1007) {// 退出公司
			exitCoDlg.dismiss();
			exitCoDo();
		} else if (v.getId() == R.id.tablerow_co_admin) {// 转移给
			// The picked member comes back under request code 101 and is read in onActivityResult
			// through ContactUtil.chooseOneReslut.
			ContactUtil.chooseAdmin(this, "转交给", 101, getCoIdParam(), true);
		} else if (v.getId() == R.id.tablerow_disband_co) {// 解散公司
			disbandConfirm();
		} else if (v.getId() == R.id.tvOrgTele) {// 办公电话
			Uri uri = Uri.parse("tel://" + coInfo.getOrgTele());
			Intent phoneCallIntent = new Intent(Intent.ACTION_VIEW, uri);
			phoneCallIntent.putExtra(Browser.EXTRA_APPLICATION_ID,
					getPackageName());
			startActivity(phoneCallIntent);
		} else if (v.getId() == R.id.tvOrgWeb) {// 官网
			// The organization name becomes the page title and the stored website the address to
			// open.
			Intent intent = new Intent(ctx, WebViewActivity.class);
			intent.putExtra("WebViewData",
					new WebViewData(coInfo.getCoName(), coInfo.getOrgWeb()));
			startActivity(intent);
		}
	}

	/**
	 * Reloads every organization the user belongs to. Success replaces the application list,
	 * refreshes plugins and clears the organization map cache; failure sets the list to null. Both
	 * paths flag the refresh keys and finish, and onError also finishes, so leaving always closes
	 * the page.
	 */
	private void backDo() {
		ServiceParams serviceParams = new ServiceParams(
				EnumData.RequestType.FIND_ALL_CO_INFO.order());
		UserService.getDataFromServer(false, serviceParams,
				new ServiceRequester(this) {

					@SuppressWarnings("unchecked")
					@Override
					public void onResult(ResultEx result) {
						if (result.isSuccess()) {
							List<CompanyInfoData> tpmDatas = result
									.getDataArray(CompanyInfoData.class);
							CoPlugUtil.getCompanyPlugAll(true);
							SytevioApplication.getInstance().setCos(tpmDatas);
							ContactUtil.getCoMaps().clear();
						} else {
							SytevioApplication.getInstance().setCos(null);
						}
						SytevioApplication
								.addRf(WorkEnum.RefeshKey.ENTERPRISE_INFO);
						SytevioApplication.addRf(WorkEnum.RefeshKey.MEMBER);
						finish();
					}

					@Override
					public void onError(Integer errCode) {
						super.onError(errCode);
						finish();
					}

				});
	}

	/**
	 * Only the positive button disbands; both buttons then dismiss the dialog.
	 */
	public void disbandConfirm() {
		Dialog mDialog = DialogUtil.initCommonDialog(this,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							disbandCo();
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							break;
						}
						dialog.dismiss();
					}
				}, "解散后所有成员都将自动退出该组织，确定解散当前组织吗?");
		mDialog.show();
	}

	/**
	 * The callback clears this organization's local tables, reloads plugins, runs exitSuccess, and
	 * returns RESULT_OK to the caller before finishing.
	 */
	private void disbandCo() {
		ServiceParams params = new ServiceParams(
				EnumData.RequestType.DISBAND_COMPANY.order());
		params.setHasCoId(false);
		params.setmCoId(getCoIdParam());
		UserService.getDataFromServer(true, params, new ServiceRequester(this) {
			@Override
			public void onResult(ResultEx result) {
				DBHelper.clearCoTable(getCoIdParam());
				CoPlugUtil.getCompanyPlugAll(true);
				exitSuccess();
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * Does nothing for an empty member id. After the request, the current user is demoted to
	 * EMPLOYEE in both the login user and coInfo, and smid points to the new admin. coInfo is
	 * removed from the application list before it is changed and added again afterwards. The
	 * repaint then finds the user no longer an admin and disables the rows.
	 */
	private void transSuperAdminDo(final String mid) {
		if (StrUtil.isEmptyOrNull(mid)) {
			return;
		}
		ServiceParams params = new ServiceParams(
				EnumData.RequestType.TRANS_SUPER_ADMIN.order());
		params.put("memberId", mid);
		UserService.getDataFromServer(true, params, new ServiceRequester(this) {
			@Override
			public void onResult(ResultEx result) {
				// 将权限变成普通成员
				LoginUserData loginUserData = SytevioApplication.getInstance()
						.getLoginUser();
				loginUserData.setRoleId("" + EnumData.RoleStatusEnum.EMPLOYEE.value());
				SytevioApplication.getInstance().setLoginUser(loginUserData);
				
				SytevioApplication.addRf(WorkEnum.RefeshKey.ENTERPRISE_INFO);
				ContactUtil.getCoMaps().clear();
				ContactUtil.getCosFromNt(SettingEnterpriseInfoActivity.this);
				// 修改默认机构的权限
				SytevioApplication.getInstance().removeCo(coInfo);
				coInfo.setRoleId("" + EnumData.RoleStatusEnum.EMPLOYEE.value());
				coInfo.setSmid(mid);
				SytevioApplication.getInstance().addCo(coInfo);
				setCompanyInfoDataView(coInfo);

				// The contact key joins member and organization ids; for member "m7" in
				// organization "c1" the clause is contact_id='m7|c1'. The new admin's row is set
				// to SUPER_ADMIN and the user's own row to EMPLOYEE, and then both cached contacts
				// are refreshed.
				String midWhere = "contact_id='" + mid
						+ "|" + getCoIdParam() + "'";
				String meWhere = "contact_id='" + getMid()
						+ "|" + getCoIdParam() + "'";
				getDbUtil().updateWhere(EnterpriseContact.class,
						"role_id="
								+ EnumData.RoleStatusEnum.SUPER_ADMIN.value(), midWhere);
				getDbUtil().updateWhere(EnterpriseContact.class,
						"role_id="
								+ EnumData.RoleStatusEnum.EMPLOYEE.value(), meWhere);
				
				ContactUtil.refeshCache(mid, getCoIdParam());
				ContactUtil.refeshCache(getMid(), getCoIdParam());
			}
		});
	}

	/**
	 * A config with no coId has not been stored yet, so it gets the current id and is inserted;
	 * otherwise the existing row is updated. The WPf copy, keyed as in initData, is written only
	 * when coInfo is known.
	 */
	private void setContact() {
		if (StrUtil.isEmptyOrNull(coConfigData.getCoId())) {
			coConfigData.setCoId(getCoIdParam());
			getDbUtil().save(coConfigData);
		} else {
			getDbUtil().update(coConfigData);
		}
		if (coInfo != null)
			WPf.getInstance().put(
					"key_cofing_header" + coInfo.getCoId(), coConfigData);
	}

	/**
	 * Status "2" routes to cancelApply; any other status, including an empty one, sends
	 * EXIT_CUR_CO for this organization.
	 */
	private void exitCoDo() {
		// 如果当前为非审核状态直接退出
		if (StrUtil.notEmptyOrNull(coInfo.getStatus())
				&& coInfo.getStatus().equalsIgnoreCase("2")) {
			cancelApply(coInfo);
		} else {
			ServiceParams serviceParams = new ServiceParams(
					EnumData.RequestType.EXIT_CUR_CO.order(), getCoIdParam());
			UserService.getDataFromServer(serviceParams, new ServiceRequester(
					this) {
				@Override
				public void onResult(ResultEx result) {
					if (result.isSuccess()) {
						// Uses the organization id carried by the request params to pick which
						// local tables to clear.
						DBHelper.clearCoTable(serviceParams.getmCoId());
						CoPlugUtil.getCompanyPlugAll(true);
						exitSuccess();
						setResult(RESULT_OK);
						finish();
					}
				}
			});
		}
	}

	/**
	 * Sends the organization id and number. On success it drops the entry from the organization
	 * map cache, clears its local tables and then runs the same exit steps as leaving.
	 */
	private void cancelApply(final CompanyInfoData infoData) {
		ServiceParams serviceParams = new ServiceParams(
				EnumData.RequestType.CANCEL_APPLY.order());
		serviceParams.put("mCoId", infoData.getCoId());
		serviceParams.put("coNo", infoData.getCoNo());
		UserService.getDataFromServer(false, serviceParams,
				new ServiceRequester(this) {
					@Override
					public void onResult(ResultEx result) {
						if (result.isSuccess()) {
							ContactUtil.getCoMaps().remove(infoData.getCoId());
							DBHelper.clearCoTable(infoData.getCoId());
							exitSuccess();
							setResult(RESULT_OK);
							finish();
						}
					}
				});
	}

	/**
	 * The chosen region returns under request 104 as "addressname" and "cid".
	 */
	private void modifyAddress() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("enterprise", "..");
		map.put("title", getString(R.string.setting_enterpriseinfo_city));
		// 请求省数据
		startToActivityForResult(ModifyProvinceActivity.class, map, 104);
	}

	/**
	 * Each index matches a modifyCommon key. The 9999 result branch also picks the field to update
	 * by comparing the returned desc with these same strings, so each label serves as both title
	 * and field key.
	 */
	String[] descKey = { "组织介绍","组织邮箱","办公电话","官方网址","办公地点","组织名称" };
	/**
	 * 修改零散信息
	 * @param key 0 组织介绍、1组织邮箱、2办公电话、3官方网址、4办公地点、组织名称(5)
	 */
	private void modifyCommon( int key ) {
		// For keys 0 to 5 the current on-screen text is passed as the starting value; any other
		// key skips the switch, and descKey[key] then throws ArrayIndexOutOfBoundsException.
		String name = "";
		switch (key) {
			case 0:
				name = ViewUtils.getTextView(this, R.id.tvRemark);
				break;
			case 1:
				name = ViewUtils.getTextView(this, R.id.tvEmail);
				break;
			case 2:
				name = ViewUtils.getTextView(this, R.id.tvOrgTele);
				break;
			case 3:
				name = ViewUtils.getTextView(this, R.id.tvOrgWeb);
				break;
			case 4:
				name = ViewUtils.getTextView(this,R.id.tvOrgOfficeLocation);
				break;
			case 5:
				name = ViewUtils.getTextView(this,R.id.tv_username);
				break;
		}
		String desc = descKey[key];
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		map.put("desc", desc);
		// For example, modifyCommon(2) sends name set to the current phone text and desc "办公电话"
		// under request 9999.
		startToActivityForResult(ModifyCommonActivity.class, map, 9999);
	}

	/**
	 * The change count is passed only when coInfo has one; sytevio_flag is always "1", and the
	 * result returns under request 102.
	 */
	private void modifySytevioName() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", "组织号");
		map.put("sytevio", ViewUtils.getTextView(this, R.id.tv_weqianum));
		map.put("enterprise", "..");
		if(coInfo != null && StrUtil.notEmptyOrNull(coInfo.getmNoCount())){
			map.put("sytevio_count",coInfo.getmNoCount());
		}
		map.put("sytevio_flag", "1");
		startToActivityForResult(ModifySytevioNameActivity.class, map, 102);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; cancelled or other results go straight to the superclass.
		switch (resultCode) {
		case RESULT_OK:
			if (data != null) {
				// The name and full name go into both the request params and coInfo before the
				// modify request is sent.
				if (requestCode == 103) {
					String name = data.getStringExtra("name");
					String fullname = data.getStringExtra("fullname");

					ViewUtils.setTextView(SettingEnterpriseInfoActivity.this,
							R.id.tv_username, name);
					getParamCompanyInfoData().setCoName(name);
					getParamCompanyInfoData().setFullName(fullname);
					if (coInfo != null) {
						coInfo.setCoName(name);
						coInfo.setFullName(fullname);
					}
					modifyCompanyInfoDataToNet();

				} else if (requestCode == 102) {
					String sytevio = data.getStringExtra("sytevio");
					ViewUtils.setTextView(SettingEnterpriseInfoActivity.this,
							R.id.tv_weqianum, sytevio);
					if (coInfo != null) {
						// A missing count becomes 0 and is stored as "0".
						String mNoCount = String.valueOf(data.getIntExtra("sytevio_count", 0));
						coInfo.setmNoCount(mNoCount);
					}
					modifyCompanyInfoDataToNet();
				}
				else if (requestCode == 104) {
					String province = data.getStringExtra("addressname");
					// A missing id becomes 0, so the city id "0" is sent.
					Integer id = data.getIntExtra("cid", 0);

					ViewUtils.setTextView(SettingEnterpriseInfoActivity.this,
							R.id.tv_city, province);
					getParamCompanyInfoData().setCityId(String.valueOf(id));
					modifyCompanyInfoDataToNet();
				} else if (requestCode == 9999) {
					String name = data.getStringExtra("name");
					String desc = data.getStringExtra("desc");
					// A field changes only when both extras are non-empty and desc matches a
					// label, e.g. "官方网址" equals descKey[3] and sets the website. The modify
					// request is sent either way, with whatever the params already hold.
					if( StrUtil.notEmptyOrNull(name)&&StrUtil.notEmptyOrNull(desc) ){
						if( desc.equals(descKey[0]) ){
							getParamCompanyInfoData().setOrgSummary(name);
						}else if( desc.equals(descKey[1]) ){
							getParamCompanyInfoData().setOrgEmail(name);
						}else if( desc.equals(descKey[2]) ){
							getParamCompanyInfoData().setOrgTele(name);
						}else if( desc.equals(descKey[3]) ){
							getParamCompanyInfoData().setOrgWeb(name);
						}else if( desc.equals(descKey[4]) ){
							getParamCompanyInfoData().setOrgOfficeLocation(name);
						}else if( desc.equals(descKey[5]) ){
							getParamCompanyInfoData().setCoName(name);
						}
					}
					modifyCompanyInfoDataToNet();
				}
			}
			// The 101 and 311 branches sit outside the data null check, so they run even when no
			// intent comes back.
			if (requestCode == 101) {
				// 转交超级管理员
				String mid = ContactUtil.chooseOneReslut();
				transSuperAdminDo(mid);
			}
			if (requestCode == 311) {
				String avaStr = SelectMediaUtils
						.getCropPath(SelectAttachEnum.CropTypeEunm.CO_AVATAR.value());
				// The file path is wrapped as a file-scheme URI and its cache entry is cleared
				// first, so the loader shows the new crop rather than an old bitmap cached under
				// the same path; the raw path is what gets uploaded.
				String realStr = ImageDownloader.Scheme.FILE.wrap(avaStr);
				SytevioApplication.getInstance().getBitmapUtil()
						.clearCache(realStr);
				SytevioApplication.getInstance().getBitmapUtil().loadRound(ivAvatar, realStr, null);
				// 修改用户信息，上传头像
				sendPic(avaStr);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void receivePushNotifi(PushData data) {
		super.receivePushNotifi(data);
		if (data != null) {
			if (data.getMsgType() == EnumData.PushType.COMPANY_MODIFY.order()) {
				// Reloads from the local database, not the network. If the lookup returns null,
				// coInfo becomes null and the page keeps its old content.
				coInfo = getDbUtil().findById(getCoIdParam(), CompanyInfoData.class);
				if (coInfo != null) {
					setCompanyInfoDataView(coInfo);
				}
			}
		}

	}

	/**
	 * Copies only the non-empty logo and name from the pending params into the login user, then
	 * stores that user back in the application.
	 */
	private void saveCompanyInfoData() {
		if (StrUtil.notEmptyOrNull(getParamCompanyInfoData().getCoLogo())) {
			getLoginUser().setCoLogo(
					getParamCompanyInfoData().getCoLogo());
		}
		if (StrUtil.notEmptyOrNull(getParamCompanyInfoData().getCoName())) {
			getLoginUser().setCoName(
					getParamCompanyInfoData().getCoName());
		}
		SytevioApplication.getInstance().setLoginUser(getLoginUser());

	}

	@Override
	public void dismiss() {
		dismissDialog(10010);
		setContact();
	}

	/**
	 * 上传图像到服务器
	 * 
	 * @param path
	 */
	private void sendPic(String path) {
		// Opens the file as a stream and uploads it as image/jpeg with a generated file name and
		// the picture attach type. On success, the returned URL goes into both the params and
		// coInfo, and then the modify request is sent. Any exception, such as a missing file, is
		// printed and nothing is sent.
		try {
			ServiceParams params = new ServiceParams(
					EnumData.RequestType.UPLOAD_ENTERPRISE_PIC.order());

			InputStream inputStream = new FileInputStream(new File(path));
			if (inputStream != null) {
				params.put("uploadFile", inputStream,
						StrUtil.getPhotoFileName(), "image/jpeg");
				params.put("fileType", "" + EnumData.AttachType.PICTURE.value());
				UserService.getDataFromServerForUpFile(true, params,
						new ServiceRequester(this) {

							@Override
							public void onResult(ResultEx result) {
								if (result.isSuccess()) {
									UpFileData upFile = result
											.getDataObject(UpFileData.class);
									if (upFile != null) {
										getParamCompanyInfoData().setCoLogo(
												upFile.getUrl());
										coInfo.setCoLogo(upFile.getUrl());
										modifyCompanyInfoDataToNet();
									}
								}

							}

							@Override
							public void onError(Integer errCode) {
								super.onError(errCode);
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the organization from the application list and resets the message center. If it was
	 * the current global organization, the first remaining one becomes current, or none when the
	 * list is empty; otherwise only the MEMBER refresh is flagged. It ends by reloading the list.
	 */
	protected void exitSuccess() {
		SytevioApplication.getInstance().removeCo(coInfo);

		BaseUtils.initMsgCenter(null);

		if (coInfo.getCoId().equalsIgnoreCase(
				(SytevioApplication.getgMCoId()))) {

			if (StrUtil.listNotNull(SytevioApplication.getInstance().getCos())) {
				CompanyInfoData firstInfo = SytevioApplication.getInstance()
						.getCos().get(0);
				GlobalUtil.changeCoDo(firstInfo);

			} else {
				GlobalUtil.changeCoDo(null);

			}
		} else {
			SytevioApplication.addRf(WorkEnum.RefeshKey.MEMBER);
		}
		// An empty list also flags MEMBER, even when the branch above switched organizations.
		if( SytevioApplication.getInstance().getCos().size() == 0 ){
			SytevioApplication.addRf(WorkEnum.RefeshKey.MEMBER);
		}
		this.refCoInfo();
	}

	/**
	 * Reloads all organizations and flags both refresh keys. If the resulting list is null or
	 * empty, local state is wiped and MainActivity is started before finishing.
	 */
	private void refCoInfo() {
		ServiceParams serviceParams = new ServiceParams(
				EnumData.RequestType.FIND_ALL_CO_INFO.order());
		UserService.getDataFromServer(true, serviceParams,
				new ServiceRequester(this) {
					@SuppressWarnings("unchecked")
					@Override
					public void onResult(ResultEx result) {
						if (result.isSuccess()) {
							List<CompanyInfoData> tpmDatas = result
									.getDataArray(CompanyInfoData.class);
							CoPlugUtil.getCompanyPlugAll(true);

							SytevioApplication.getInstance().setCos(tpmDatas);
							ContactUtil.getCoMaps().clear();
						}
						SytevioApplication
								.addRf(WorkEnum.RefeshKey.ENTERPRISE_INFO);
						SytevioApplication.addRf(WorkEnum.RefeshKey.MEMBER);
						
						List<CompanyInfoData> cos = SytevioApplication.getInstance().getCos();
						if( !StrUtil.listNotNull(cos) ){
							dataInit();
							
							startToActivity(MainActivity.class);
							finish();
						}
					}
				});
	}
	
	/**
	 * Clears the downloaded contacts, every database table, the contact cache, the message center,
	 * WPf's cached objects and instance, and the bitmap error list and cache. It then shows a
	 * toast and reloads the full contact list.
	 */
	private void dataInit() {
		XUtil.removeDownContact();
		DBHelper.clearAllTable();
		SytevioApplication.getInstance().getContactCache().evictAll();
		BaseUtils.initMsgCenter(null);
		XUtil.refreshBottom(this);
		if (WPf.getInstance().getCachedObjs() != null) {
			WPf.getInstance().getCachedObjs().evictAll();
		}
		WPf.setInstance(null);
		BitmapInit.getInstance().getErrList().clear();
		getBitmapUtil().clearCache();
		L.toastShort(R.string.tip_clear_db_finish);
		ContactUtil.getFullContacts(this);
	}
}
