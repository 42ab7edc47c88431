/*
 * Two static helpers: one asks the server for the detail of a post, the other tests whether a
 * post's finish state equals COMMON.
 */
package com.fennenor.ss.modules.work.urgent.assist;

import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WorkEnum;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;

public class UrgentHandler {
    
    public static void getUrgentDetail(String nId, int type, ServiceRequester requester) {
        // A missing id or requester is logged and the method returns, so no request is made and
        // the requester is never called.
        if (StrUtil.isEmptyOrNull(nId) || requester == null) {
            L.e("请求错误错误错误");
            return;
        }

        ServiceParams params = new ServiceParams(EnumData.RequestType.URGENT_DETAIL.order());
        params.put("nId", nId);
        // The type is sent as its decimal string, for example 2 becomes "2".
        params.put("dType", "" + type);
        UserService.getDataFromServer(true, params, requester);
    }
    
    public static boolean isCommonUrgent(UrgentData urgentData) {
        // The null checks come first because comparing a null Integer with == against an int
        // unboxes it and throws NullPointerException. A null item or null state gives false.
        if (urgentData != null 
                && urgentData.getIsFinish() != null
                &&urgentData.getIsFinish() == WorkEnum.UrgentFinshEnum.COMMON.value()) {
            return true;
        } else {
            return false;
        }
    }
}
