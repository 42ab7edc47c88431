/*
 * Receives push-service broadcasts and branches on the integer "action" extra. The message-arrival
 * action (10001) fetches undelivered messages, but only when PushConfig.igetui_safe is on and
 * XUtil.isCoDownloadContact() returns true. The client-id action (10002) is gated only by
 * PushConfig.igetui_safe and reports the id to the server for the logged-in user.
 */
package com.fennenor.ss.component.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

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

public class GTMsgReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception is caught and printed, so a failed broadcast never crashes the process.
        // This includes the NullPointerException thrown when getExtras() returns null.
        try {
            messageReceive(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void messageReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (L.D) {
            L.d("onReceive() action=" + bundle.getInt("action"));
        }
        // A missing "action" key reads as 0, so it falls to default and is ignored like any other
        // unknown action.
        switch (bundle.getInt("action")) {
            // message data arrived
            case 10001:
                if (PushConfig.igetui_safe && XUtil.isCoDownloadContact()) {
                    XUtil.getMsgUnArrived(null);
                }
                break;
            // client id received
            case 10002:
                if (PushConfig.igetui_safe) {
                    pushGeTui(context, bundle);
                }
                break;
            default:
                break;
        }
    }

    private void pushGeTui(Context m, Bundle bundle) {
        // 获取ClientID(CID)
        String cid = bundle.getString("clientid");
        if (L.D) {
            L.d("clientid: " + cid);
        }

        LoginUserData userInfo = SytevioApplication.getInstance().getLoginUser();
        // The client id is not reported when no user is logged in or the user's mid is empty.
        if (null != userInfo
                && StrUtil.notEmptyOrNull(userInfo.getMid())) {
            ServiceParams params = new ServiceParams(EnumData.RequestType.REPORT_GETUI_CLIENTID.order());
            // The id is sent under "mFlag" with PushConfig.pushType as a decimal string.
            // HWPushReceive sends its token with the same request type and keys.
            params.put("mFlag", cid);
            params.put("pushType", String.valueOf(PushConfig.pushType));

            UserService.getDataFromServer(params, new ServiceRequester(m) {

                // Failures are swallowed and the report is not retried here.
                @Override
                public void onError(Integer resultException) {
                }

                @Override
                public void onResult(ResultEx result) {
                    if (L.D) {
                        L.d("clientid reset success! ");
                    }
                }
            });
        }
    }

}
