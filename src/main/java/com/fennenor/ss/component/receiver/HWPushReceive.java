/*
 * Handles Huawei push agent callbacks. Payload messages and notification opens or button clicks
 * fetch undelivered messages, and plugin report results are only logged. A new token is reported
 * to the server as the client id for the logged-in user. Each fetch and each token report is gated
 * by PushConfig.huawei.
 */
package com.fennenor.ss.component.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.global.PushConfig;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.loginreg.LoginUserData;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;

public class HWPushReceive extends PushEventReceiver{
	public static final String TAG = "HWPush";
	/**
	 * Static and shared across instances; onToken sets it to true and nothing here resets it.
	 */
	public static boolean bHuawei = false;
	
	@Override
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		try {
			// A null msg throws here; that exception is caught below, as is
			// UnsupportedEncodingException.
			String content = new String(msg, "UTF-8");
			if (L.D && StrUtil.notEmptyOrNull(content)) {
				L.i("HUAWEI_PUSH=>" + content.toString());
			}
			
			if (PushConfig.huawei) {
				XUtil.getMsgUnArrived(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns false on every path, including after an exception.
		return false;
	}
	
	@Override
	public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
		String message = "";
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // A missing id defaults to 0, which is treated as no notification to cancel.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(notifyId);
            }
            if (PushConfig.huawei) {
				XUtil.getMsgUnArrived(null);
			}
        } else if (PushReceiver.Event.PLUGINRSP.equals(event)) {
            final int TYPE_LBS = 1;
            final int TYPE_TAG = 2;
            // A missing reportType defaults to -1 and matches neither constant. Then message stays
            // empty, and that empty string is still logged in debug builds.
            int reportType = extras.getInt("reportType", -1);
            boolean isSuccess = extras.getBoolean("isReportSuccess", false);
            if (TYPE_LBS == reportType) {
                message = "LBS report result :" + (isSuccess?"success" : "failed");
            } else if (TYPE_TAG == reportType) {
                message = "TAG report result :" + (isSuccess?"success" : "failed");
            }
            if (L.D) {
				L.i(message);
			}
        }
        // The superclass handler runs for every event, after the local handling.
        super.onEvent(context, event, extras);
	}
	
	@Override
	public void onToken(Context context, String token, Bundle extras) {
		super.onToken(context, token, extras);

        // belongId and content are read but only built into a local string.
        String belongId = extras.getString("belongId");
        String content = "获取token和belongId成功，token = " + token + "," + "belongId = " + belongId;
        if (PushConfig.huawei) {
			// bHuawei becomes true after hwPush returns, even when no user is logged in and no
			// request was sent.
			hwPush(token,context);
			bHuawei = true;
		}
	}
	
	
	public void hwPush(String token, Context m) {
		if (L.D) {
			L.i("hwPush init ... ");
		}
		
		LoginUserData userInfo = SytevioApplication.getInstance()
				.getLoginUser();
		
		// Without a logged-in user with a non-empty mid, the token is dropped and not retried
		// later from here.
		if (null != userInfo
				&& StrUtil.notEmptyOrNull(userInfo.getMid())) {
			ServiceParams params = new ServiceParams(
					EnumData.RequestType.REPORT_GETUI_CLIENTID.order());
			params.put("mFlag", token);
			params.put("pushType", String.valueOf(PushConfig.pushType));

			UserService.getDataFromServer(params,
					new ServiceRequester(m) {

						@Override
						public void onError(Integer resultException) {
							if (L.D) {
								L.i("hwPush init failed! ");
							}
						}

						@Override
						public void onResult(ResultEx result) {
							if (L.D) {
								L.i("hwPush init success! ");
							}
						}
					});
		}
	}
	
	

}
