/*
 * Shows the user's organizations and lets them switch to one or cancel a pending join application.
 * onResume shows the cached list from SytevioApplication at once and reloads it from the server
 * when it is empty or the ENTERPRISE_INFO refresh key asks for it. The adapter marks the current
 * organization by comparing each coId with SytevioApplication.getgMCoId(). Tapping a row either
 * opens the cancel-application dialog, closes the screen, or switches organization through
 * GlobalUtil.changeCoDo. Each server change raises the ENTERPRISE_INFO and MEMBER refresh keys so
 * other screens reload.
 */
package com.fennenor.ss.modules.work;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.CoPlugUtil;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.modules.loginreg.ChooseEnterpriseActivity;
import com.fennenor.ss.modules.loginreg.CoNewActivity;
import com.fennenor.ss.modules.wq.assist.CoListAdapter;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.pullrefresh.PullToRefreshBase;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

import java.util.List;

public class ChangeCoActivity extends SharedDetailTitleActivity implements AdapterView.OnItemClickListener {

	private ListView lvCo;
	private CoListAdapter coAdapter;
	
	private List<CompanyInfoData> companyInfos;
	private ChangeCoActivity ctx;
 
	private Button btNewCo;

	private Button btJoinCo;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_co);
		// ctx must be set before initData, because the adapter and its image loading use it.
		ctx=this;
		sharedTitleView.initTopBanner("切换组织", "创建组织");

		initView();
		initData();
	}
	
	private void initView() {

		PullToRefreshListView plCo = (PullToRefreshListView) findViewById(R.id.pl_co);
		lvCo=plCo.getRefreshableView();
		// Pull and load-more are switched off, so the pull-to-refresh widget acts as a plain
		// ListView.
		plCo.setMode(PullToRefreshBase.Mode.DISABLED);
		plCo.setmListHeadView(false, null);
		plCo.setmListLoadMore(false);
	}
	
	private void initData() {

		coAdapter = new CoListAdapter(ctx) {

			@Override
			public void setData(int position, CoListAdapter.CoViewHolder holder) {

				if (StrUtil.listNotNull(companyInfos)) {

					CompanyInfoData coInfo = (CompanyInfoData) this.getItem(position);

					if (coInfo != null) {

						// The null check on the current id comes first, so with no organization
						// selected every check mark stays hidden.
						if (SytevioApplication.getgMCoId() != null && SytevioApplication.getgMCoId().equals(coInfo.getCoId()))
							holder.coCheck.setVisibility(View.VISIBLE);
						else
							holder.coCheck.setVisibility(View.INVISIBLE);

						holder.coName.setText(coInfo.getCoName());
						if (StrUtil.notEmptyOrNull(coInfo.getCoLogo()))
							ChangeCoActivity.this.getBitmapUtil().loadRound(holder.ivCo, coInfo.getCoLogo(), EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
						else
							ctx.getBitmapUtil().load(holder.ivCo, ImageDownloader.Scheme.DRAWABLE.wrap("2130837730"), null);
						
						// status "2": application still under review
						if(coInfo.getStatus().equalsIgnoreCase("2"))
						{
							// This runs after the check-mark branch, so a pending organization
							// never shows the check mark, even if its id matches the current one.
							ViewUtils.showView(holder.ivStatus);
							ViewUtils.hideView(holder.coCheck);
						}
						else
						{
							ViewUtils.hideView(holder.ivStatus);
						}

					}
				}
			}
		};

		lvCo.setAdapter(coAdapter);
		lvCo.setOnItemClickListener(this);
		SytevioApplication.addRf(WorkEnum.RefeshKey.MEMBER);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(ctx);	
		
		companyInfos = SytevioApplication.getInstance().getCos();

		// Showing the cached list first keeps the screen filled while the request below is in
		// flight.
		coAdapter.setItems(companyInfos);

		// With wantRf(..., true) the refresh key is consulted on each resume, so the list reloads
		// only when it is empty or a refresh was requested.
		if (StrUtil.listIsNull(companyInfos) || SytevioApplication.wantRf(WorkEnum.RefeshKey.ENTERPRISE_INFO, true))
		{
			ServiceParams serviceParams = new ServiceParams(EnumData.RequestType.FIND_ALL_CO_INFO.order());
			UserService.getDataFromServer(false, serviceParams, new ServiceRequester(ctx) {

				@Override
				public void onResult(ResultEx result)
				{
					if (result.isSuccess())
					{
						List<CompanyInfoData> tpmDatas = result.getDataArray(CompanyInfoData.class);
						
						// List toString joins its elements in order, so the same organizations in
						// a new order count as a change. The early return also skips the addRf
						// calls at the end.
						if (tpmDatas != null && companyInfos != null && tpmDatas.toString().equalsIgnoreCase(companyInfos.toString()))
						{
							if (L.D)
								L.e("组织信息没有变化，退出");
							return;
						}

						CoPlugUtil.getCompanyPlugAll(true);
						SytevioApplication.getInstance().setCos(tpmDatas);
						companyInfos = SytevioApplication.getInstance().getCos();
						coAdapter.setItems(companyInfos);
						// The cached organization map is cleared so it is rebuilt for the new
						// list.
						ContactUtil.getCoMaps().clear();
					}
					else
					{
						// On failure the cache and the adapter are both emptied, not left stale.
						SytevioApplication.getInstance().setCos(null);
						coAdapter.setItems(null);
					}
					SytevioApplication.addRf(WorkEnum.RefeshKey.ENTERPRISE_INFO);
					SytevioApplication.addRf(WorkEnum.RefeshKey.MEMBER);
				}
			});
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(ctx);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		
		 if (v == btJoinCo)
		 {
			Intent intent = new Intent(ctx, ChooseEnterpriseActivity.class);
			intent.putExtra("Mid", getMid());
			intent.putExtra("search_type", WorkEnum.SearchEnum.S_NET_COMPANY.value());
			startActivity(intent);
		}
		else if(v== btNewCo)
		{
			startToActivity(CoNewActivity.class);
		}
		else if(v==sharedTitleView.getButtonStringRight())
		{
			startToActivity(CoNewActivity.class);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		CompanyInfoData infoData = (CompanyInfoData) parent.getItemAtPosition(position);

		if (infoData == null)
			return;

		if(infoData.getStatus().equalsIgnoreCase("2"))
		{
			onApplyDialog(infoData);
		}
		else
		{
		
			// Choosing the organization that is already current just closes the screen and sends
			// no request.
			if (infoData.getCoId().equalsIgnoreCase(SytevioApplication.getgMCoId()))
				finish();
			else
			{
				// notifyDataSetChanged runs after changeCoDo so the check mark moves to the new
				// current id before the screen closes.
				GlobalUtil.changeCoDo(infoData);
				coAdapter.notifyDataSetChanged();
				finish();
			}
		}
	}
	
	
	private void onApplyDialog(final CompanyInfoData infoData)
	{
		Dialog applyDialog = DialogUtil.initCommonDialog(this, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE: // 确定
						dialog.dismiss();
						
						cancelApply(infoData);
						
						break;

					case DialogInterface.BUTTON_NEGATIVE: // 取消
						dialog.dismiss();
						break;
				}
			}
		},"您申请的组织:\""+infoData.getCoName()+"\"还在审核中,请耐心等待!","取消申请","继续等待");
		// The dialog can't be dismissed by Back or by an outside tap, so the user must pick one of
		// its two buttons.
		applyDialog.setCancelable(false);
		applyDialog.show();
	}
	
	private void cancelApply(final CompanyInfoData infoData)
	{
		// The request identifies the application by both coId and coNo.
		ServiceParams serviceParams = new ServiceParams(EnumData.RequestType.CANCEL_APPLY.order());
		serviceParams.put("mCoId", infoData.getCoId());
		serviceParams.put("coNo", infoData.getCoNo());
		UserService.getDataFromServer(false, serviceParams, new ServiceRequester(ChangeCoActivity.this)
		{
			@Override
			public void onResult(ResultEx result)
			{
				if (result.isSuccess())
				{
					SytevioApplication.addRf(WorkEnum.RefeshKey.ENTERPRISE_INFO);
					SytevioApplication.addRf(WorkEnum.RefeshKey.MEMBER);
					
					if (StrUtil.listNotNull(companyInfos)) {

						for (int i = 0; i < companyInfos.size(); i++) {
							
							// Rows are matched by coNo, ignoring case, and only the first match is
							// removed from both the local list and the application cache.
							if(companyInfos.get(i).getCoNo().equalsIgnoreCase(infoData.getCoNo()))
							{
								companyInfos.remove(i);
								SytevioApplication.getInstance().removeCo(infoData);
								break;
							}
						}

						// If the cancelled organization was current, the user moves to the first
						// one left. For example, with [A, B] and B current, B is removed and A
						// becomes current. If none are left, changeCoDo gets null.
						if (infoData.getCoId().equalsIgnoreCase(SytevioApplication.getgMCoId())) {
							
							if(companyInfos.size()>0)
							{
								GlobalUtil.changeCoDo(companyInfos.get(0));
							}
							else
								GlobalUtil.changeCoDo(null);
						}

						coAdapter.setItems(companyInfos);

					}
				}
			}
		});
	}
}
