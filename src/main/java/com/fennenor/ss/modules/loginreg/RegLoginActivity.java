/*
 * Entry screen before sign-in. It shows the app icon and routes to the login screen, to
 * registration, or to the server-change action.
 */
package com.fennenor.ss.modules.loginreg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fennenor.ss.R;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.data.global.CoConfig;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.CommonImageView;

/**
 * 注册登陆主入口
 */
public class RegLoginActivity extends Activity implements View.OnClickListener
{
	Button btn_login, btn_reg;
	private static RegLoginActivity instance;

	public static RegLoginActivity getInstance()
	{
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_login);

		instance = this;

		btn_login = (Button) findViewById(R.id.reg_login_btn_login);
		btn_reg = (Button) findViewById(R.id.reg_login_btn_reg);
		llChangeServer = (LinearLayout) findViewById(R.id.llChangeServer);
		
		ViewUtils.setImageRes((CommonImageView)findViewById(R.id.ic_icon), GlobalUtil.getIconRes(this));

		initMain();
		
	}

	private void initMain()
	{
		btn_login.setOnClickListener(this);
		btn_reg.setOnClickListener(this);
		llChangeServer.setOnClickListener(this);
		// The server-change link is hidden when CoConfig.private_server is set and shown
		// otherwise.
		if(CoConfig.private_server){
			ViewUtils.hideViews(this,R.id.llChangeServer);
		}else{
			ViewUtils.showViews(this,R.id.llChangeServer);
		}
	}
	
	private LinearLayout llChangeServer;
	
	@Override
	public void onClick(View view)
	{
		if(view.getId() == R.id.reg_login_btn_login){
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}else if(view.getId() == R.id.reg_login_btn_reg){
			intent = new Intent(this, RegActivity.class);
			// Type 1 selects the registration codes, matching the cases RegCheckActivity
			// distinguishes.
			intent.putExtra("type", "1");
			startActivity(intent);
		}else if(view.getId() == R.id.llChangeServer){
			XUtil.changeServer(this);
		}
	}
	/**
	 * Reused for each navigation, so only the latest intent is kept.
	 */
	Intent intent;

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		// XUtil.initYun runs on every resume, not only on first creation.
		XUtil.initYun(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
