/*
 * Shows an organization header with its logo, name and number. The constructor picks a mode from
 * the passed CompanyInfoData: with data it shows that organization, allows the edit icon and shows
 * the name; without data it reads the current organization through ContactUtil and hides the name.
 * initView calls getHeadView, which inflates the layout, fills it through refCoInfo, shows ivEdit
 * only for an admin in edit mode, and wires the info row to open SettingEnterpriseInfoActivity.
 * refCoInfo can be called again later to refresh the logo and text.
 */
package com.fennenor.ss.component.view.tip;

import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.modules.loginreg.AdminDetailActivity;
import com.fennenor.ss.modules.setting.SettingEnterpriseInfoActivity;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.view.CommonImageView;

import java.util.List;

public class ShanghuiHeadView extends LinearLayout {

	private CommonImageView iv_co_logo; // 组织logo
	private TextView tv_co_name;
	private TextView tv_co_no;

	/**
	 * True only when data was passed in; it also needs XUtil.judgeCanAdmin to pass before ivEdit
	 * is shown.
	 */
	private boolean isEdit = false;
	private SharedTitleActivity ctx;
	/**
	 * False when no data was passed; refCoInfo still sets the name text, but the name view is
	 * GONE.
	 */
	private boolean bshowCoName = true;
	/**
	 * Fixed at construction, so when it is non-null refCoInfo always re-renders this same object
	 * instead of re-reading the cache.
	 */
	private CompanyInfoData companyInfoData;

	/**
	 * The fields are assigned before initView because getHeadView and refCoInfo read them.
	 */
	public ShanghuiHeadView(SharedTitleActivity ctx, AttributeSet attrs,
			CompanyInfoData comFortData) {
		super(ctx, attrs);
		this.ctx = ctx;
		this.companyInfoData = comFortData;
		if (comFortData != null) {
			this.isEdit = true;
		} else {
			this.bshowCoName = false;
		}

		initView();
	}

	public ShanghuiHeadView(SharedTitleActivity ctx,
			CompanyInfoData comFortData) {
		this(ctx, null, comFortData);
	}

	private View getHeadView() {
		View headView = LayoutInflater.from(ctx).inflate(
				R.layout.shanghui_headbaseview, null);

		RelativeLayout rlCoInfo = (RelativeLayout) headView
				.findViewById(R.id.rlCoInfo);
		tv_co_name = (TextView) headView.findViewById(R.id.tv_co_name);
		tv_co_no = (TextView) headView.findViewById(R.id.tv_co_no);

		iv_co_logo = (CommonImageView) headView.findViewById(R.id.iv_co_logo);
		CommonImageView ivEdit = (CommonImageView) headView.findViewById(R.id.ivEdit);

		// Runs only after the three views are found, since it writes into them.
		refCoInfo();
		
		// The admin check uses the passed organization's id, and otherwise the current global
		// organization id.
		String coId = "";
		if(companyInfoData != null){
			coId = companyInfoData.getCoId();
		}else{
			coId = SytevioApplication.getgMCoId();
		}
		
		boolean judgeCanAdmin = XUtil.judgeCanAdmin(coId);

		if (judgeCanAdmin && isEdit) {
			ivEdit.setVisibility(View.VISIBLE);
		} else {
			ivEdit.setVisibility(View.GONE);
		}

		if (bshowCoName) {
			tv_co_name.setVisibility(View.VISIBLE);
		} else {
			tv_co_name.setVisibility(View.GONE);
		}

		// Opens settings for the current global organization, not for companyInfoData. It does
		// nothing when the cached organization list is empty, when the host is an
		// AdminDetailActivity, or when the first cached entry is null or has status "2".
		rlCoInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				List<CompanyInfoData> infoDatas = SytevioApplication
						.getInstance().getCos();
				if (!StrUtil.listNotNull(infoDatas)
						|| ((ctx instanceof AdminDetailActivity))) {
					return;
				}
				CompanyInfoData infoData = infoDatas.get(0);

				if (infoData == null || infoData.getStatus().equals("2")) {
					return;
				}

				ctx.startToActivity(SettingEnterpriseInfoActivity.class,
						"组织信息", SytevioApplication.getgMCoId());
			}
		});

		return headView;
	}

	/**
	 * 更新当前的组织信息
	 */
	public void refCoInfo() {
		// Text views are written only when the value is non-empty, so an empty name or number
		// leaves the earlier text on screen.
		CompanyInfoData coInfo = null;
		if(companyInfoData != null){
			coInfo = companyInfoData;
		}else{
			coInfo = ContactUtil.getCoInfoByCoId(SytevioApplication
					.getgMCoId());
		}

		if (coInfo != null) {
			if (StrUtil.notEmptyOrNull(coInfo.getCoLogo())) {
				ctx.getBitmapUtil().loadRound(
						iv_co_logo,
						coInfo.getCoLogo(),
						EnumData.ImageThumbTypeEnums.THUMB_MIDDLE
								.value());
			} else {
				// With no logo URL, loads a fixed drawable through the image loader's drawable
				// scheme, passing no thumbnail type.
				ctx.getBitmapUtil().loadRound(iv_co_logo, ImageDownloader.Scheme.DRAWABLE.wrap(
								"2130837730"),
								null);
			}

			String coName = "";
			String coNo = "";

			if (coInfo != null) {
				if (StrUtil.notEmptyOrNull(coInfo.getCoName())) {
					coName = coInfo.getCoName();
				}

				if (StrUtil.notEmptyOrNull(coInfo.getCoNo())) {
					coNo = coInfo.getCoNo();
				}
			}

			if (StrUtil.notEmptyOrNull(coName)) {
				tv_co_name.setText(coName);
			}

			if (StrUtil.notEmptyOrNull(coNo)) {
				// For example, coNo "1001" is shown as "组织号: 1001".
				tv_co_no.setText("组织号: " + coNo);
			}
		}
	}

	

	public void initView() {
		// Fills the parent's width and wraps its height.
		addView(getHeadView(), new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}
}
