/*
 * Checks an order with the server, opens the wallet payment screen with the order the server
 * returns, and then handles the state code the wallet reports back. loadPayment shows the shared
 * loading dialog, sends the order number and the host's mid, and passes the parsed order to
 * startToPay. The host then passes the wallet's result to onPaymentResult. Depending on that code,
 * the host is finished, its page is reloaded, or the order status is changed on the server.
 */
package com.fennenor.ss.component.utils.payment;

import android.app.Dialog;

import com.velnetor.walletpaylib.JrmfWalletPayClient;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.html.WebViewUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.modules.assist.webview.WebViewActivity;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;

public class PaymentUtil {
	public static final String PAY_RESULT_SUCCESS = "success";
	public static final String PAY_RESULT_CANCEL = "cancel";
	public static final String PAY_RESULT_FAIL = "fail";
	public static final String PAY_RESULT_INVALID = "invalid";
	public static final String PAY_RESULT_INVALID_DUPLICATE = "invalid_duplicate";
	
	/**
	 * Codes compared against the wallet's stateCode in doPayResult, unlike the PAY_RESULT_ values
	 * above.
	 */
	public static final String PAY_STATE_CODE_SUCCESS = "0000";
	public static final String PAY_STATE_CODE_CANCEL = "0001";
	public static final String PAY_STATE_CODE_DUPLICATE = "ER016";
	
	/**
	 * Passed to the wallet activity as its request code, so the host can match the result it gets
	 * back.
	 */
	public static final int REQUEST_CODE_PAYMENT = 22678;
	
	private SharedTitleActivity mCtx;
	private Dialog mLoadingDialog;
	
	public PaymentUtil(SharedTitleActivity ctx) {
		this.mCtx = ctx;
		// The dialog is built once per instance and reused for every request this instance makes.
		mLoadingDialog = DialogUtil.commonLoadingDialog(mCtx, "正在加载订单信息...");
		mLoadingDialog.setCancelable(true);
	}
	
	/**
	 * Show and dismiss are posted to the UI thread, so this can be called from any thread. Showing
	 * is skipped when the dialog is already visible, but dismissing is always posted.
	 */
	private void switchLoadingDialog(boolean flag) {
		if (mLoadingDialog != null) {
			Runnable action = null;
			if (flag) {
				if (!mLoadingDialog.isShowing()) {
					action = new Runnable() {

						@Override
						public void run() {
							mLoadingDialog.show();
						}
					};
				}
			} else {
				action = new Runnable() {

					@Override
					public void run() {
						mLoadingDialog.dismiss();
					}
				};
			}
			if (null != action) {
				mCtx.runOnUiThread(action);
			}
		}
	}
	
	/**
	 * A null req is ignored silently. Only orderNum is read from req; the full order used for
	 * payment comes from the server's reply.
	 */
	public void loadPayment(PayReqData req) {
		if (req != null) {
			switchLoadingDialog(true);

			ServiceParams params = new ServiceParams(EnumData.RequestType.VALID_ORDER.order());
			params.put("tradeNum", req.orderNum);
			params.put("mid", mCtx.getMid());
			UserService.getDataFromServer(params, new ServiceRequester() {
				@Override
				public void onResult(ResultEx resultEx) {
					// The dialog is dismissed before the result is checked, so an unsuccessful
					// reply only hides it and does nothing else.
					switchLoadingDialog(false);
					if (resultEx.isSuccess()) {
						PayReqData orderInfo = resultEx.getDataObject(PayReqData.class);
						startToPay(orderInfo);
					}
				}

				@Override
				public void onError(Integer errCode) {
					switchLoadingDialog(false);
					super.onError(errCode);
				}
			});
		}
	}

	/**
	 * A null order or one with validation other than 1 stops here with a toast. Only the invalid
	 * case reloads a web host's page, so it shows the current order state.
	 */
	private void startToPay(PayReqData req) {
		if (req == null) {
			L.toastShort("订单信息有误，请重试！");
			return;
		} else if (!req.isOrderValid()) {
			L.toastShort("订单信息已经失效！");
			if (mCtx instanceof WebViewActivity) {
				WebViewUtil webViewUtil = WebViewUtil.getInstanse(mCtx);
				webViewUtil.reload();
			}
			return;
		}
		
		/**
		 * 调用此方法设置钱包页面标题栏颜色
		 */
		JrmfWalletPayClient.setWalletActionBarColor("#339ee2");

		/**
		 * 调用此方法设置钱包基础页面标题栏颜色
		 */
		JrmfWalletPayClient.setBaseActionBarColor("#339ee2");

		/**
		 * 用户在钱包平台的标识
		 */
		String cusId = req.cusId;

		/**
		 * 入账结算对应的接收方ID
		 */
		String receiveId = req.receiveId;

		/**
		 * 支付凭证
		 */
		String sign = req.sign;

		/**
		 * 支付金额
		 */
		String money = req.money;

		/**
		 * 入账结算对应的接收方名字
		 */
		String receiveName = req.receiveName;

		/**
		 * 商品名称，为空时使用默认名称
		 */
		String goodsTitle = StrUtil.isEmptyOrNull(req.goodsName) ? "商商活动费用" : req.goodsName;

		/**
		 * 订单编号
		 */
		String orderNumStr = req.orderNum;
		/**
		 * 进入支付页面
		 */
		JrmfWalletPayClient.enterWalletPayActivity(mCtx, 
				cusId, receiveId, sign, money, receiveName, goodsTitle, orderNumStr, REQUEST_CODE_PAYMENT);
	}

	/**
	 * Parsed from the server's JSON object by ResultEx.getDataObject; the string fields are handed
	 * unchanged to the wallet call.
	 */
	public static class PayReqData extends BaseData {
		public String cusId;
		public String receiveId;
		public String sign;
		public String money;
		public String receiveName;
		public String goodsName;
		public String orderNum;
		public Integer validation;
		
		public boolean isOrderValid() {
			// Only exactly 1 counts as valid: null gives false, and 0 or 2 also give false.
			return validation != null && 1 == validation;
		}
	}
	
	public void onPaymentResult(String stateCode, String tradeNum) {
		doPayResult(stateCode, tradeNum);
	}
	
	private void doPayResult(String stateCode, String tradeNum) {
		String msg = null;
		// stateCode must not be null, since a switch on a null String throws NullPointerException.
		// A cancel code and any unmatched code do nothing.
		switch (stateCode) {
		case PAY_STATE_CODE_SUCCESS:
			msg = "支付成功！";
			L.toastLong(msg);
			afterPaySuccess();
			break;
		case PAY_STATE_CODE_CANCEL:
			break;
		case PAY_STATE_CODE_DUPLICATE:
			afterPayDuplicate(tradeNum);
			break;
		case PAY_RESULT_FAIL:
			msg = "支付失败！";
			msg += "\n错误信息：" + stateCode;
			L.toastLong(msg);
			afterPayFailed();
			break;
		case PAY_RESULT_INVALID:
			msg = "系统中未安装支付插件，请安装支付宝或微信！";
			L.toastLong(msg);
			break;
		}
	}
	
	/**
	 * Runs only for a non-empty tradeNum inside a WebViewActivity. It sends the order with
	 * tradeStatus "2", and a successful reply with an object restarts payment through startToPay.
	 */
	private void afterPayDuplicate(String tradeNum) {
		if (!StrUtil.isEmptyOrNull(tradeNum)) {
			if (mCtx instanceof WebViewActivity) {
				String tradeStatus = "2";
				ServiceParams params = new ServiceParams(EnumData.RequestType.ALTER_INVALID_ORDER_STATUS.order());
				params.put("tradeNum", tradeNum);
				params.put("mid", mCtx.getMid());
				params.put("tradeStatus", tradeStatus);
				UserService.getDataFromServer(params, new ServiceRequester() {
					@Override
					public void onResult(ResultEx resultEx) {
						switchLoadingDialog(false);
						if (resultEx.isSuccess()) {
							PayReqData orderInfo = resultEx.getDataObject(PayReqData.class);
							startToPay(orderInfo);
						}
					}

					@Override
					public void onError(Integer errCode) {
						switchLoadingDialog(false);
						super.onError(errCode);
					}
				});
				// finish is called right after the request is sent, without waiting for the reply.
				mCtx.finish();
			}
		}
	}
	
	private void afterPayFailed() {
		if (mCtx instanceof WebViewActivity) {
			final WebViewUtil webViewUtil = WebViewUtil.getInstanse(mCtx);
			// The reload is posted to the web view with a 500 ms delay rather than run at once.
			webViewUtil.getWebView().postDelayed(new Runnable() {
				@Override
				public void run() {
					webViewUtil.reload();
				}
			}, 500);
		}
	}
	
	private void afterPaySuccess() {
		if (mCtx instanceof WebViewActivity) {
			mCtx.finish();
		}
	}
}
