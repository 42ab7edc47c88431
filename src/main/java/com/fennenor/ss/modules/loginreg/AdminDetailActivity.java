/*
 * Shows one organization's detail screen, built from the CompanyInfoData passed in the "co_info"
 * extra. The screen has a header view, the organization's contact fields, up to three activity
 * thumbnails loaded from the server, and a join button whose behaviour depends on the locally
 * cached membership record for the same coId. The data-driven parts run only when that extra was
 * present. Cancelling a pending application goes through a confirmation dialog and then
 * cancelApply. On success, cancelApply drops the local records, lets exitSuccess pick a new
 * current company if needed, and closes the screen.
 */
package com.fennenor.ss.modules.loginreg;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.db.DBHelper;
import com.fennenor.ss.component.utils.BaseUtils;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.component.view.tip.ShanghuiHeadView;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.file.IndexFileData;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.modules.contact.SimpleInfoActivity;
import com.fennenor.ss.modules.index.data.ChamberActData;
import com.fennenor.ss.modules.member.CurrentChamberActListActivity;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.bitmap.BitmapUtil;

import java.util.List;

public class AdminDetailActivity extends SharedDetailTitleActivity {

	private AdminDetailActivity ctx;
	private CompanyInfoData companyInfo;
	private LinearLayout mHeadView;

	/**
	 * Assigned in onCreate, so getInstance returns the most recently created screen, or null
	 * before any has been created.
	 */
	private static AdminDetailActivity instance = null;
	public static AdminDetailActivity getInstance() {
		return instance;
	}

	private ImageView ivIcon1, ivIcon2, ivIcon3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin_detail);
		ctx = this;
		instance = this;
		sharedTitleView.initTopBanner("组织信息");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras, companyInfo stays null: the header view is still built with null,
			// and initData skips every field and the request.
			companyInfo = (CompanyInfoData) getIntent().getExtras().getSerializable("co_info");
		}
		mHeadView = (LinearLayout) findViewById(R.id.mHeadView);
		ShanghuiHeadView shh = new ShanghuiHeadView(ctx, companyInfo);
		mHeadView.addView(shh);

		initData();

		ViewUtils.bindClickListenerOnViews(ctx, this, R.id.trIntroduce, R.id.tr_chamber_detail_act);

		this.ivIcon1 = (ImageView) findViewById(R.id.iv_chamber_detail_act1);
		this.ivIcon2 = (ImageView) findViewById(R.id.iv_chamber_detail_act2);
		this.ivIcon3 = (ImageView) findViewById(R.id.iv_chamber_detail_act3);
	}

	private void initData() {
		if (this.companyInfo != null) {
			setContactView(companyInfo);
			loadChamberAct();
		}
	}

	/**
	 * 加载商会活动列表（取3个）
	 */
	private void loadChamberAct() {
		// Requests page 1 with size 3, type 1 and cityId 0, scoped to this organization through
		// setmCoId.
		ServiceParams params = new ServiceParams(EnumData.RequestType.CHAMBER_ACT_LIST.order());
		params.put("page", "1");
		params.put("cityId", "0");
		params.put("mid", this.getMid());
		params.setmCoId(companyInfo.getCoId());
		params.put("size", "3");
		params.put("type", "1");
		UserService.getDataFromServer(params, new ServiceRequester() {

			@Override
			public void onResult(ResultEx result) {

				// The title progress bar is hidden whether or not the request succeeded.
				ctx.sharedTitleView.getPbTitle().setVisibility(View.GONE);
				if (result.isSuccess()) {

					List<ChamberActData> tmpArr = JSON.parseArray(result.getList(), ChamberActData.class);
					showChamberActImgs(tmpArr);

				}

			}

		});
	}

	/**
	 * 构造动态图片
	 * 
	 * @param tmpArr
	 */
	private void showChamberActImgs(List<ChamberActData> tmpArr) {
		if (!StrUtil.listIsNull(tmpArr)) {

			int size = tmpArr.size();
			// Only three image views exist, so longer lists are cut to three entries.
			if (size > 3) {
				size = 3;
			}
			BitmapUtil bu = this.getBitmapUtil();

			for (int i = 0; i < size; i++) {
				ChamberActData actData = tmpArr.get(i);
				IndexFileData fileData = actData.getFile();
				if (fileData != null) {
					String fileDataUrl = fileData.getUrl();
					if (StrUtil.isEmptyOrNull(fileDataUrl)) {
						continue;
					}
					ImageView ivIcon = null;
					// Entry i always maps to slot i, so a skipped entry leaves a gap instead of
					// shifting later images up. Example: five entries where the second has an
					// empty URL give size 3, and slots 1 and 3 are loaded while slot 2 keeps its
					// layout visibility.
					switch (i) {
					case 0:
						ivIcon = ivIcon1;
						break;
					case 1:
						ivIcon = ivIcon2;
						break;
					case 2:
						ivIcon = ivIcon3;
						break;
					}

					if (ivIcon != null) {
						bu.load(ivIcon, fileDataUrl, EnumData.ImageThumbTypeEnums.THUMB_MIDDLE.value());
						ivIcon.setVisibility(View.VISIBLE);
					}

				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The introduction row opens only when a summary exists; the activity row opens the list
		// titled with the organization name plus a suffix, keyed by coId.
		if (v.getId() == R.id.trIntroduce) {
			if (StrUtil.notEmptyOrNull(companyInfo.getOrgSummary())) {
				Intent newIntent = new Intent(ctx, SimpleInfoActivity.class);
				newIntent.putExtra("title", "组织介绍");
				newIntent.putExtra("remark", companyInfo.getOrgSummary());
				startActivity(newIntent);
			}
		} else if (v.getId() == R.id.tr_chamber_detail_act) {

			this.startToActivity(CurrentChamberActListActivity.class, companyInfo.getCoName() + "动态", companyInfo.getCoId());
		}
	}

	private void setContactView(final CompanyInfoData companyInfo) {

		// Each contact field falls back to an empty string, so a missing value clears the view
		// instead of leaving layout text.
		if (StrUtil.notEmptyOrNull(companyInfo.getOrgSummary())) {
			ViewUtils.setTextView(this, R.id.tvIntroduce, companyInfo.getOrgSummary());
		} else {
			ViewUtils.setTextView(this, R.id.tvIntroduce, "");
		}

		if (StrUtil.notEmptyOrNull(companyInfo.getOrgOfficeLocation())) {
			ViewUtils.setTextView(this, R.id.tvAddr, companyInfo.getOrgOfficeLocation());
		} else {
			ViewUtils.setTextView(this, R.id.tvAddr, "");
		}

		if (StrUtil.notEmptyOrNull(companyInfo.getOrgTele())) {
			ViewUtils.setTextView(this, R.id.tvPhone, companyInfo.getOrgTele());
		} else {
			ViewUtils.setTextView(this, R.id.tvPhone, "");
		}

		if (StrUtil.notEmptyOrNull(companyInfo.getOrgEmail())) {
			ViewUtils.setTextView(this, R.id.tvEmail, companyInfo.getOrgEmail());
		} else {
			ViewUtils.setTextView(this, R.id.tvEmail, "");
		}

		if (StrUtil.notEmptyOrNull(companyInfo.getCount())) {
			// The count is shown with a person-count suffix appended.
			ViewUtils.setTextView(this, R.id.tvPersonCount, companyInfo.getCount() + "人");
		} else {
			ViewUtils.setTextView(this, R.id.tvPersonCount, "");
		}

		TextView joinCo = (TextView) findViewById(R.id.joinCo);

		// The cached record decides the button. With no record, a click opens UserCheckActivity
		// with this company. Status "1" or "3" gives a disabled background and the joined label,
		// with no listener. Status "2" gives the cancel label and a confirmation dialog. Any other
		// status leaves the button as laid out, with no listener set here.
		CompanyInfoData myCoInfo = ContactUtil.getCoInfoByCoId(companyInfo.getCoId());
		if (myCoInfo == null) {
			joinCo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent newIntent = new Intent(AdminDetailActivity.this, UserCheckActivity.class);
					newIntent.putExtra("co_info", companyInfo);
					startActivity(newIntent);
				}

			});
		} else {

			if (myCoInfo.getStatus().equalsIgnoreCase("1") || myCoInfo.getStatus().equalsIgnoreCase("3")) {
				joinCo.setBackgroundResource(R.drawable.btn_disable_pressed);
				joinCo.setText("已加入");
			} else if (myCoInfo.getStatus().equalsIgnoreCase("2")) {
				joinCo.setText("取消申请");
				joinCo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Dialog mDialog = DialogUtil.initCommonDialog(AdminDetailActivity.this, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only the positive button triggers the cancellation; the dialog
								// is dismissed for every button.
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									cancelApply(companyInfo);
									break;
								default:
									break;
								}

								dialog.dismiss();
							}
						}, "确定要取消申请吗?");

						mDialog.show();
					}

				});
			}

		}

	}

	/**
	 * Sends both the company id and its number.
	 */
	private void cancelApply(final CompanyInfoData infoData) {
		ServiceParams serviceParams = new ServiceParams(EnumData.RequestType.CANCEL_APPLY.order());
		serviceParams.put("mCoId", infoData.getCoId());
		serviceParams.put("coNo", infoData.getCoNo());

		UserService.getDataFromServer(false, serviceParams, new ServiceRequester(this) {

			@Override
			public void onResult(ResultEx result) {
				// A failed result leaves the cache, the database and the screen untouched.
				if (result.isSuccess()) {
					// On success the order is: remove from the in-memory map, clear that company's
					// table, update the app state, then close the screen.
					ContactUtil.getCoMaps().remove(infoData.getCoId());
					DBHelper.clearCoTable(infoData.getCoId());
					exitSuccess();
					AdminDetailActivity.this.finish();
				}
			}
		});
	}

	protected void exitSuccess() {
		// Removal happens before the replacement is chosen, so get(0) below reads only the
		// companies that remain.
		SytevioApplication.getInstance().removeCo(companyInfo);

		BaseUtils.initMsgCenter(null);
		// If the removed company was the current one (compared case-insensitively), the first
		// remaining company becomes current, or null when none remain. Otherwise only a MEMBER
		// refresh is flagged.
		if (companyInfo.getCoId().equalsIgnoreCase(SytevioApplication.getgMCoId())) { // 修改当前公司
			if (StrUtil.listNotNull(SytevioApplication.getInstance().getCos())) {
				CompanyInfoData firstInfo = (CompanyInfoData) SytevioApplication.getInstance().getCos().get(0);
				GlobalUtil.changeCoDo(firstInfo);
			} else {
				GlobalUtil.changeCoDo(null);
			}
		} else {
			SytevioApplication.addRf(WorkEnum.RefeshKey.MEMBER);
		}
	}

}
