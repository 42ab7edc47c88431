/*
 * Shows one enterprise contact's profile inside its host EnterpriseInfoActivity, fetching the
 * details from the server each time a company is chosen. onCreateView reads the contact id and
 * company ids from the host intent and resolves the company list. It then calls getData, whose
 * success callback runs initData to fill the layout. When there is more than one company, the
 * header opens a picker; choosing an entry stores it in currentCoInfo and calls getData again, so
 * fetch and render repeat in a loop. Each field row is shown only when its value is non-empty.
 */
package com.fennenor.ss.modules.contact.ft;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.utils.BaseUtils;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.ExpressionUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.net.contact.EnterpriseInfo;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.modules.assist.ft.BaseFt;
import com.fennenor.ss.modules.contact.EnterpriseInfoActivity;
import com.fennenor.ss.modules.contact.SimpleInfoActivity;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.ViewUtils;

import java.util.List;

public class EnterpriseInfoFt extends BaseFt {

	/**
	 * Host activity, cast once; its intent supplies the extras and its enterpriseCoId is the
	 * fallback company.
	 */
	private EnterpriseInfoActivity ctx;
	private String mid;
	private EnterpriseInfo info;
	// 所在公司
	private String coIds;
	/**
	 * Stays null when the coIds extra is empty, which hides the company header.
	 */
	List<CompanyInfoData> coInfos;
	/**
	 * Null until the first render picks the first company, then replaced by each pick in the
	 * dialog.
	 */
	private CompanyInfoData currentCoInfo;// 选中的
	/**
	 * Kept in a field so the row listener created inside the dialog can dismiss it.
	 */
	private Dialog changeCoDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ctx = (EnterpriseInfoActivity) getActivity();
		// Both extras are read from the intent's extras bundle, so the host must be started with
		// one.
		mid = ctx.getIntent().getExtras().getString("mid");
		coIds = ctx.getIntent().getExtras().getString("coIds");
		if (StrUtil.notEmptyOrNull(coIds)) {
			coInfos = BaseUtils.getCoInfos(coIds);
		}
		// A fresh EnterpriseInfo is set so the field is non-null before the asynchronous fetch
		// replaces it.
		view = inflater.inflate(R.layout.activity_workmate_info, null);
		info = new EnterpriseInfo();
		getData();
		return view;
	}

	private void getData() {

		ServiceParams params = new ServiceParams(
				EnumData.RequestType.GET_ENTERPRISE_MORE_INFO.order());
		params.put("emid", mid);

		// The company sent with the request is the selected one if it has an id, otherwise the
		// activity's enterpriseCoId. If neither is set, the params keep their defaults.
		if (currentCoInfo != null
				&& StrUtil.notEmptyOrNull(currentCoInfo.getCoId())) {
			params.setHasCoId(false);
			params.setmCoId(currentCoInfo.getCoId());
		} else if (StrUtil.notEmptyOrNull(ctx.enterpriseCoId)) {
			params.setHasCoId(false);
			params.setmCoId(ctx.enterpriseCoId);
		}
		UserService.getDataFromServer(params, new ServiceRequester() {

			@Override
			public void onResult(ResultEx result) {
				// A failed request or a null data object leaves the screen as it was; initData
				// runs only with real data.
				if (result.isSuccess()) {
					info = result.getDataObject(EnterpriseInfo.class);
					if (info != null) {
						initData();
					}
				}
			}
		});

	}

	private void initData() {
		// 初始化信息
		if (StrUtil.listNotNull(coInfos)) {
			if (coInfos.size() > 1) {
				ViewUtils.showViews(ctx, R.id.coHeader);

				// On the first render this defaults to index 0; later renders keep the user's
				// pick.
				if (currentCoInfo == null) {
					currentCoInfo = coInfos.get(0);
				}
				String curCoName = currentCoInfo.getCoName();
				if (StrUtil.notEmptyOrNull(curCoName)) {
					ViewUtils.setTextView(ctx, R.id.tvCoName, curCoName);
				}
			} else {
				ViewUtils.hideViews(ctx, R.id.coHeader);
			}
		} else {
			ViewUtils.hideViews(ctx, R.id.coHeader);
		}

		// The listener is replaced on every render. It reads coInfos and currentCoInfo when
		// clicked, so it always sees the latest selection.
		view.findViewById(R.id.coHeader).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!StrUtil.listIsNull(coInfos)) {
							try {
								// Labels keep coInfos' order, so a tapped index maps straight back
								// to the same company. Blank names show as "未知".
								String[] items = new String[coInfos.size()];
								for (int i = 0; i < coInfos.size(); i++) {
									if (StrUtil.notEmptyOrNull(coInfos.get(i)
											.getCoName())) {
										items[i] = coInfos.get(i).getCoName();
									} else {
										items[i] = "未知";
									}

								}

								changeCoDialog = DialogUtil
										.initLongCheckedClickDialog(ctx,
												"所在组织", items,
												currentCoInfo.getCoName(),
												new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														TextView textView = (TextView) v
																.findViewById(R.id.tv_dlg_title);
														changeCoDialog
																.dismiss();
														// The tapped row's position comes from the title
														// view's Integer tag. It is used as an index into
														// coInfos, and the data is fetched again for that
														// company.
														int pos = (Integer) textView
																.getTag();
														currentCoInfo = coInfos
																.get(pos);
														getData();
													}
												});
								changeCoDialog.show();

							} catch (Exception e) {
							}

						}
					}
				});

		// Every row is hidden when its value is empty. After a company switch, this keeps the
		// previous company's values from staying visible.
		if (StrUtil.notEmptyOrNull(info.getName())) {
			ViewUtils.showViews(ctx, R.id.llName);
			ViewUtils.setTextView(ctx, R.id.tvName, info.getName());
		} else
			ViewUtils.hideViews(ctx, R.id.llName);
		if (StrUtil.notEmptyOrNull(info.getJobnumber())) {
			ViewUtils.showViews(ctx, R.id.llJobnumber);
			ViewUtils.setTextView(ctx, R.id.tvJobnumber, info.getJobnumber());
		} else
			ViewUtils.hideViews(ctx, R.id.llJobnumber);
		if (StrUtil.notEmptyOrNull(info.getPosition())) {
			ViewUtils.showViews(ctx, R.id.llPosition);
			ViewUtils.setTextView(ctx, R.id.tvPosition, info.getPosition());
		} else
			ViewUtils.hideViews(ctx, R.id.llPosition);
		if (StrUtil.notEmptyOrNull(info.getDepartment_name())) {
			ViewUtils.showViews(ctx, R.id.llDepartment);
			ViewUtils.setTextView(ctx, R.id.tvDepartment,
					info.getDepartment_name());
		} else
			ViewUtils.hideViews(ctx, R.id.llDepartment);
		// Phone, telephone and email go through ExpressionUtil, then have their underlines
		// stripped.
		if (StrUtil.notEmptyOrNull(info.getMobile())) {
			ViewUtils.showViews(ctx, R.id.llPhone);
			TextView tvPhone = (TextView) view.findViewById(R.id.tvPhone);
			tvPhone.setText(ExpressionUtil.getExpressionString(ctx,
					info.getMobile()));
			BaseUtils.stripUnderlines(tvPhone);
		} else
			ViewUtils.hideViews(ctx, R.id.llPhone);
		if (StrUtil.notEmptyOrNull(info.getTelephone())) {
			ViewUtils.showViews(ctx, R.id.llLinkPhone);
			TextView tv = (TextView) view.findViewById(R.id.tvLinkPhone);
			tv.setText(ExpressionUtil.getExpressionString(ctx,
					info.getTelephone()));

			BaseUtils.stripUnderlines(tv);
		} else
			ViewUtils.hideViews(ctx, R.id.llLinkPhone);
		if (StrUtil.notEmptyOrNull(info.getEmail())) {
			ViewUtils.showViews(ctx, R.id.llEmail);
			TextView tv = (TextView) view.findViewById(R.id.tvEmail);
			tv.setText(ExpressionUtil.getExpressionString(ctx, info.getEmail()));
			BaseUtils.stripUnderlines(tv);
		} else
			ViewUtils.hideViews(ctx, R.id.llEmail);
		// The raw birthday string is reformatted by TimeUtils.getBirthdayYMD before display.
		if (StrUtil.notEmptyOrNull(info.getBirthday())) {
			ViewUtils.showViews(ctx, R.id.llBirthday);
			ViewUtils.setTextView(ctx, R.id.tvBirthday,
					TimeUtils.getBirthdayYMD(info.getBirthday()));
		} else
			ViewUtils.hideViews(ctx, R.id.llBirthday);
		if (StrUtil.notEmptyOrNull(info.getRemark())) {
			ViewUtils.showViews(ctx, R.id.llRemark);
			ViewUtils.setTextView(ctx, R.id.tvRemark, info.getRemark());
			// The click reads info when tapped, so after a refetch it passes the current remark to
			// SimpleInfoActivity.
			view.findViewById(R.id.llRemark).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ctx,
									SimpleInfoActivity.class);
							intent.putExtra("title", "备注");
							intent.putExtra("remark", info.getRemark());
							startActivity(intent);
						}
					});
		} else
			ViewUtils.hideViews(ctx, R.id.llRemark);

	}

}
