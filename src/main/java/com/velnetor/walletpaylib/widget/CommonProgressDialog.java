/*
 * Replaces a ProgressDialog's standard view with the wp_dialog_common_progress layout. onCreate
 * sets a transparent window with a light dim, then builds the views, centres them and sets a 150
 * dp width. Text given to setMessage before onCreate is kept in tipMsg and applied once the views
 * exist.
 */
package com.velnetor.walletpaylib.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velnetor.walletpaylib.R;
import com.velnetor.walletpaylib.utils.ScreenUtil;

/**
 * 自定义的进度提示对话框
 * 
 */
public class CommonProgressDialog extends ProgressDialog {

	private Context context;
	private View rootView;
	private TextView tipMsgTV;
	private String tipMsg;

	public CommonProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content is replaced only after super.onCreate, so the custom layout takes the place
		// of the standard progress view.
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawableResource(R.color.transparent);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 外界背景透明度
		lp.dimAmount = 0.1f;
		getWindow().setAttributes(lp);
		// 用户触摸dialog外部时该dialog是否被取消
		setCanceledOnTouchOutside(true);
		initialViews();
	}

	/**
	 * 初始化布局
	 */
	private void initialViews() {

		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.wp_dialog_common_progress, null);

		tipMsgTV = (TextView) rootView
				.findViewById(R.id.progress_dialog_tip);
		if (tipMsg != null) {
			tipMsgTV.setText(tipMsg);
		}

		setContentView(rootView);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 设置宽度
		lp.width = ScreenUtil.dip2px(context, 150);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		getWindow().setGravity(Gravity.CENTER);
		getWindow().setAttributes(lp);
		// initialViews runs after the earlier setCanceledOnTouchOutside(true), so this false is
		// the setting that stays in force.
		setCanceledOnTouchOutside(false);

	}

	/**
	 * 设置提示信息
	 * 
	 * @param msg 提示语
	 */
	public void setMessage(String msg) {
		// tipMsgTV is looked up in onCreate; before that the message is kept and applied there.
		tipMsg = msg;
		if (tipMsgTV != null) {
			tipMsgTV.setText(msg);
		}

	}

}
