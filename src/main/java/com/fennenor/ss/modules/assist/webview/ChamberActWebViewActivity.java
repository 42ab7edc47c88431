/*
 * Shows a chamber dynamic as a web page. The title buttons depend on whether the current member
 * may manage it. A member with admin rights in the current organisation, viewing a dynamic of that
 * same organisation, gets a details button that opens a popup with one delete item. Confirming the
 * delete sends a delete request with the dynamic id and closes the page when the request succeeds.
 * Other members get only the share menu on the second button.
 */
package com.fennenor.ss.modules.assist.webview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.component.view.title_pop.TitleItem;
import com.fennenor.ss.component.view.title_pop.TitlePopup;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.modules.index.data.ChamberActData;
import com.sytevio.utils.L;
import com.sytevio.utils.ViewUtils;

import de.greenrobot.event.EventBus;

/**
 * 商会动态WEB详情
 * 
 * 
 */
public class ChamberActWebViewActivity extends WebViewActivity {

	private ChamberActData chamberActData;
	private boolean workDetail = false;// 工作详情

	@Override
	protected void initView() {
		super.initView();
		chamberActData = (ChamberActData) getDataParam();
		// Requires admin rights for the current organisation, non-null data, and a cId on the data
		// equal to the current organisation id.
		workDetail = XUtil.judgeCanAdmin(SytevioApplication.getgMCoId())
				&& chamberActData != null
				&& SytevioApplication.getgMCoId().equals(chamberActData.getcId());

		if (workDetail) {
			// The null check guards only showView; both setImageResource calls below run in every
			// admin case.
			if (chamberActData != null)
				ViewUtils.showView(sharedTitleView.getButtonRight2());
			sharedTitleView.getButtonRight2().setImageResource(R.drawable.icon_fx);
			sharedTitleView.getButtonRight().setImageResource(R.drawable.selector_btn_details);
		} else {
			// Non-admins lose the details button and keep only the share button.
			sharedTitleView.getButtonRight().setVisibility(View.GONE);
			sharedTitleView.getButtonRight2().setVisibility(View.VISIBLE);
			sharedTitleView.getButtonRight2().setImageResource(R.drawable.icon_fx);
		}

	}

	@Override
	protected void resumeDo() {

	}

	@Override
	protected void btRightDo(View v) {

		if (workDetail) {
			final TitlePopup titlePopup = new TitlePopup(ctx, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Item id 2 is the value matched by the switch below.
			titlePopup.addAction(new TitleItem(ctx, 2, "删除", R.drawable.icon_shanc));
			titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
				@Override
				public void onItemClick(TitleItem item, int position) {
					int viewId = item.id;
					switch (viewId) {
					case 2:
						deleteConfirm(ctx);
						break;
					default:
						break;
					}
				}
			});
			titlePopup.show(v);
		}

	}

	@Override
	protected void btRight2Do(View v) {
		getWebViewUtil().showMenu(v);
	}

	private void deleteDo() {
		if (chamberActData != null) {
			ServiceParams params = new ServiceParams(EnumData.RequestType.CHAMBER_ACT_DELETE.order());
			params.put("mCoId", getMid());
			params.put("mCoId", SytevioApplication.getgMCoId());
			params.put("dynamicId", chamberActData.getDynamicId());
			UserService.getDataFromServer(true, params, new ServiceRequester() {

				@Override
				public void onResult(ResultEx result) {
					// If the request fails, nothing is shown and the page stays open.
					if (!result.isSuccess())
						return;
					L.toastShort("动态已删除！");
					ctx.finish();
				}
			});
		}
	}

	/**
	 * 删除
	 * 
	 * @param ctx
	 */
	public void deleteConfirm(final SharedTitleActivity ctx) {
		Dialog mDialog = DialogUtil.initCommonDialog(ctx, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case Dialog.BUTTON_POSITIVE:
					deleteDo();
					break;
				}
				dialog.dismiss();
			}
		}, "确定要删除吗?");
		mDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
