/*
 * Screen shown after registration, or when a user still has to join an organisation, offering to
 * search for an existing company or create a new one. The presence of any intent extras sets bReg,
 * which picks the title and the text. A regUser that carries an invitation company id turns the
 * text into a link that calls joinEnterprise. Both buttons are enabled only when the plug config
 * allows company creation.
 */
package com.fennenor.ss.modules.loginreg;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.loginreg.LoginUserData;
import com.fennenor.ss.data.net.wq.co.PlugConfig;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.StrUtil;

public class RegCoActivity extends SharedDetailTitleActivity
{
	Button btn_find, btn_new;
	TextView tv_show;
	private static RegCoActivity instance;
	LoginUserData regUser;
	/**
	 * True whenever the intent has any extras at all, even if regUser is absent from them.
	 */
	private boolean bReg = true;
	public static RegCoActivity getInstance()
	{
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			bReg = true;
			// May be null if the extras lack regUser; the code below checks for that.
			regUser = (LoginUserData) extras.getSerializable("regUser");
		}else{
			bReg = false;
		}
		setContentView(R.layout.activity_reg_co);

		if (bReg)
		{
			sharedTitleView.initTopBanner("注册成功");
		} else
		{
			sharedTitleView.initTopBanner("加入或创建");
		}

		btn_find = (Button) findViewById(R.id.reg_co_btn_find);
		btn_new = (Button) findViewById(R.id.reg_co_btn_new);

		tv_show = (TextView) findViewById(R.id.reg_co_tv_show);

		PlugConfig config = SytevioApplication.getInstance().getPlugConfig();
		// Both buttons follow the same flag, so with creation disabled neither search nor creation
		// is available here.
		if (config.isCreate_company())
		{
			btn_find.setEnabled(true);
			btn_new.setEnabled(true);
		} else
		{
			btn_find.setEnabled(false);
			btn_new.setEnabled(false);
		}

		if (!bReg)
		{
			tv_show.setText("加入或创建组织");
		}
		
		// An invitation takes priority over the welcome text. The link, and therefore
		// joinEnterprise, exists only when regUser is non-null with a non-empty invite company id.
		if (regUser != null
				&& regUser.getInCoId() != null && !StrUtil.isEmptyOrNull(regUser.getInCoId()))
		{
			// 邀请信息
			tv_show.setText((regUser.getInCoName()) + "邀请你加入");
			tv_show.setTextColor(getResources().getColor(R.color.blue));
			tv_show.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			
			tv_show.setOnClickListener(new android.view.View.OnClickListener(){

				@Override
				public void onClick(View v) {
					joinEnterprise();
				}	
			});
		}else if(getLoginUser() != null 
					&& getLoginUser().getJoinStatus().equals("3")){
			// A join status of 3 shows a welcome message instead of the invitation.
			tv_show.setText("欢迎使用"+getString(R.string.app_name)+"!" );	
		}
		

		initMain();
	}
	
	
	/**
	 * 加入对应企业
	 */
	private void joinEnterprise()
	{
		// Joins the inviting company using the registered user's mid. On success the success
		// screen opens with type 1 and the company name.
		ServiceParams sParams = new ServiceParams(
				EnumData.RequestType.NEW_OR_CHOOSE_CO_IN.order(),
				regUser.getMid(), "");
		sParams.put("coId", regUser.getInCoId());

		UserService.getDataFromServer(true, sParams,
				new ServiceRequester(this)
				{

					@Override
					public void onResult(ResultEx result)
					{
						if(result.isSuccess()){
							Intent intent = new Intent(RegCoActivity.this, RegSuccessActivity.class);
							intent.putExtra("type", "1");
							intent.putExtra("coName", regUser.getInCoName());
							startActivity(intent);
						}					
					}
				});
	}


	private void initMain()
	{
		btn_find.setOnClickListener(this);
		btn_new.setOnClickListener(this);
	}
	
	Intent intent;
	@Override
	public void onClick(View view)
	{
		super.onClick(view);
		if (view.getId() == R.id.reg_co_btn_find)
		{
			intent = new Intent(this, ChooseEnterpriseActivity.class);
			// Prefers the mid of the just-registered user, falling back to the logged-in user's.
			if(regUser != null){
				intent.putExtra("Mid", regUser.getMid());
			}else{
				intent.putExtra("Mid", getMid());
			}
			intent.putExtra("search_type",
					WorkEnum.SearchEnum.S_NET_COMPANY.value());
			startActivity(intent);
		} else if(view.getId() == R.id.reg_co_btn_new){
			startToActivity(CoNewActivity.class);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reports the session to the analytics agent together with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
