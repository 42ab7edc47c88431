/*
 * Second step of phone verification, shared by registration, password recovery and binding or
 * unbinding a phone. It takes the phone number and a type code from the intent, shows the number
 * masked, and checks the code the user types. onCreate starts a one-second countdown on the
 * main-thread Handler. When the countdown reaches zero, bVoiceCode turns true and the voice-code
 * link replaces the countdown text, and only then does a click on that link request a voice code.
 * The type string decides which request types getVoiceCode and checkCode send, and which screen
 * follows a successful check.
 */
package com.fennenor.ss.modules.loginreg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.global.PushConfig;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.modules.setting.modify.BindPhoneActivity;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;

/**
 * 注册---验证手机号码
 */
public class RegCheckActivity extends LoginBaseActivity
{
	/**
	 * Set to the most recently created instance in onCreate and handed out by getInstance.
	 */
	private static RegCheckActivity instance;
	private EditText et_code;
	private Button btNext;
	private String phoneNumber; // 手机号码参数
	private String type; // 验证类型：1-注册，2-忘记密码，3-绑定手机，4-解除绑定
	private TextView tv_show;
	
	/**
	 * Seconds left before the voice-code link is offered. The runnable decrements it once per
	 * second, so 59 is the first value shown and 0 is reached after 60 seconds.
	 */
	private int recLen = 60;

	public static RegCheckActivity getInstance()
	{
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_reg_check);

		// The launching intent must carry extras with phoneNumber, because phoneNumber is
		// dereferenced unconditionally below.
		phoneNumber = getIntent().getExtras().getString("phoneNumber");
		type = getIntent().getExtras().getString("type");
		String titleStr = "校验手机号码";
		// Types 3 and 4 keep the generic verification title.
		if ("2".equals(type))
		{
			titleStr = "找回密码";
		}
		else if("1".equals(type)){
			titleStr = "注册";
		}
		
		sharedTitleView.initTopBanner(titleStr);

		et_code = (EditText) findViewById(R.id.reg_check_et_code);
		btNext = (Button) findViewById(R.id.reg_check_btn_next);
		
		StrUtil.etSelectionLast(et_code);
		tv_show = (TextView) findViewById(R.id.reg_check_tv_show);
		tvVoiceCode = (TextView) findViewById(R.id.tvVoiceCode);
		llVoiceCode = (LinearLayout) findViewById(R.id.llVoiceCode);
		
		// Masks the middle four digits of the first run of eleven digits, so 12345678901 becomes
		// 123****8901. A number without eleven consecutive digits is shown unchanged.
		String showNum = phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
		tv_show.setText(showNum);
		addTextWatch(btNext, et_code);
		
		ViewUtils.bindClickListenerOnViews(this, this, R.id.reg_check_btn_next,R.id.llVoiceCode);
		
		// Starts the countdown. The runnable keeps rescheduling itself every second while recLen
		// stays positive.
		handler.postDelayed(runnable, 1000);
		
	}
	
	Handler handler = new Handler();
	
	/**
	 * Becomes true only when the countdown ends, and onClick ignores the voice link until then.
	 */
	private boolean bVoiceCode = false;
	private TextView tvVoiceCode;
	private LinearLayout llVoiceCode;
	
	// 倒计时结束后才允许获取语音验证码
	Runnable runnable = new Runnable(){  
          @Override  
          public void run() {  
        	  // Decrementing before the check means 59 is shown one second after onCreate and the
        	  // switch happens on the sixtieth tick.
        	  recLen--;
        	  if(recLen > 0){
        		  tvVoiceCode.setVisibility(View.VISIBLE);
        		  llVoiceCode.setVisibility(View.GONE);
        		  tvVoiceCode.setText("没收到短信？" + recLen + "秒后点此获取语音验证码");
        		  handler.postDelayed(this, 1000);  
        		}
        	  else{
        		  // Clamps at zero, enables voice codes, removes any pending post of this runnable
        		  // and swaps the countdown text for the clickable link. No further post is made
        		  // here, so the countdown stops.
        		  recLen = 0;
        		  bVoiceCode = true;
        		  handler.removeCallbacks(runnable);  
        		  llVoiceCode.setVisibility(View.VISIBLE);
        		  tvVoiceCode.setVisibility(View.GONE);
        	  }
          }  
    };  
    
    
    /**
     * 获取语音验证码
     */
    private void getVoiceCode(){
    	// Picks the code-request type from the verification type. Types 1 and 2 use the
    	// three-argument constructor with empty strings, and types 3 and 4 use the one-argument
    	// form.
    	ServiceParams serviceParams = null;
		if (type.equals("1"))
		{
			serviceParams = new ServiceParams(
					EnumData.RequestType.GET_VERIFICATION_CODE.order(), "", "");
		}
		else if (type.equals("2"))
		{
			serviceParams = new ServiceParams(
					EnumData.RequestType.GET_VERIFICATION_CODE_FOR_FIND_PWD.order(),
					"", "");
		} else if (type.equals("3"))
		{
			serviceParams = new ServiceParams(
					EnumData.RequestType.GET_VERIFICATION_CODE_BINDPHONE.order());
			
		} else if (type.equals("4"))
		{
			serviceParams = new ServiceParams(
					EnumData.RequestType.UNBIND_PHONE_REQ.order());
		}
		// A missing number, or one shorter than eleven characters, only shows a toast and sends
		// nothing.
		if (StrUtil.isEmptyOrNull(phoneNumber))
		{
			L.toastShort("手机号码不能为空");
		} else if (phoneNumber.length() < 11)
		{
			L.toastShort("手机号码格式不正确");
		} else
		{
			// codeType 2 is added only after the countdown has finished, which always holds when
			// this is reached from onClick.
			if(bVoiceCode){
				serviceParams.put("codeType", "2");
			}
			serviceParams.put("phoneNo", phoneNumber);
			serviceParams.put("pushType", "" + PushConfig.pushType);
			
			UserService.getDataFromServer(serviceParams,
					new ServiceRequester(this) {
						@Override
						public void onResult(ResultEx result) {
							L.toastLong("语音验证码发送成功，稍候请接听电话！");	
						}

						@Override
						public void onError(Integer errCode) {

						}
					});
		}
    }
	


	/**
	 * 校验验证码是否正确
	 */
	private void checkCode()
	{
		// Types 3 and 4 use their own check request types, and every other type, including 1 and
		// 2, uses CHECK_VERIFICATION_CODE. All branches send the trimmed phone number and the
		// trimmed code.
		ServiceParams serviceParams;
		if (type.equals("3"))
		{
			serviceParams = new ServiceParams(
					EnumData.RequestType.CHECK_VERIFICATION_CODE_BINDPHONE.order());
			serviceParams.put("phoneNo", phoneNumber.trim());
			serviceParams.put("checkCode", et_code.getText().toString().trim());
		} else if (type.equals("4"))
		{
			serviceParams = new ServiceParams(
					EnumData.RequestType.UNBIND_PHONE_CHECK_VERIFICATION_CODE.order());
			
			serviceParams.put("phoneNo", phoneNumber.trim());
			serviceParams.put("checkCode", et_code.getText().toString().trim());
		} else
		{
			serviceParams = new ServiceParams(
					EnumData.RequestType.CHECK_VERIFICATION_CODE.order(), "", "");
			serviceParams.put("phoneNo", phoneNumber.trim());
			serviceParams.put("checkCode", et_code.getText().toString().trim());
		}

		UserService.getDataFromServer(serviceParams,
				new ServiceRequester(this)
				{
					@Override
					public void onResult(ResultEx result)
					{
						// Only a successful result moves on; any other result leaves the user on
						// this screen to try again.
						if (result.isSuccess())
						{
							// Registration continues to the name and password screen with the same
							// number.
							if (type.equals("1"))// 注册
							{
								Intent intent = new Intent(RegCheckActivity.this,
										RegPwdActivity.class);
								intent.putExtra("phoneNumber", phoneNumber);
								startActivity(intent);
							} else if (type.equals("2"))// 找回密码
							{
								Intent intent = new Intent(RegCheckActivity.this,
										NewPwdActivity.class);
								intent.putExtra("phoneNumber", phoneNumber);
								intent.putExtra("title", "找回密码");
								startActivity(intent);
							} else if (type.equals("3"))// 绑定手机号码
							{
								// Bind and unbind both end the flow the same way. Each finishes
								// RegActivity and BindPhoneActivity through their static instances
								// when they exist, then finishes this screen.
								L.toastShort("绑定手机号成功~");
								SytevioApplication.getInstance().setBind(true);
								if (RegActivity.getInstance() != null)
								{
									RegActivity.getInstance().finish();
								}
								if (BindPhoneActivity.getInstance() != null)
								{
									BindPhoneActivity.getInstance().finish();
								}
								RegCheckActivity.this.finish();
							} else if (type.equals("4"))// 解除绑定手机号码
							{
								L.toastShort("解除绑定成功~");
								SytevioApplication.getInstance().setBind(true);
								if (RegActivity.getInstance() != null)
								{
									RegActivity.getInstance().finish();
								}
								if (BindPhoneActivity.getInstance() != null)
								{
									BindPhoneActivity.getInstance().finish();
								}
								RegCheckActivity.this.finish();
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		if (v.getId() == R.id.reg_check_btn_next)
		{

			// Codes shorter than six characters after trimming show an error dialog instead of
			// sending a request. Anything longer is sent as typed.
			if (et_code.getText().toString().trim().length() >= 6)
			{
				checkCode();
			} else
			{
				DialogUtil.commonShowDialog(this,
						getString(R.string.check_code_error)).show();
			}

		}
		else if(v.getId() == R.id.llVoiceCode){
			// Clicks on the voice link before the countdown ends do nothing.
			if(bVoiceCode){
				getVoiceCode();
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Pairs with onPause to report this screen's session to the analytics agent.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
