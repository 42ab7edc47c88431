/*
 * Static entry points that build Intents for the envelope screens and pass settings and user
 * updates through to other classes. The detail, trade-history, open and wallet calls all start
 * EnBrowserActivity and tell their launches apart by the extras they put. Single and group sending
 * start their own activities through one shared helper. Calls that use startActivityForResult need
 * an Activity context, and getEnvelopeInfo reads the envelope fields back out of a returned
 * Intent.
 */
package com.meltario.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.meltario.im.config.JRMFConfig;
import com.meltario.im.http.HttpManager;
import com.meltario.im.ui.EnBrowserActivity;
import com.meltario.im.ui.SendGroupEnvelopesActivity;
import com.meltario.im.ui.SendSingleEnvelopesActivity;
import com.meltario.im.ui.bean.EnvelopeBean;

public class JrmfInterface {

    /**
     * 通过userId，envelopesID 查看红包详情
     */
    public static void openEnvelopeDetailById(Context context, String userId, String envelopesID) {
        // Several methods target EnBrowserActivity; the isEnvelopeDetail flag sets this launch
        // apart from those.
        Intent intent = new Intent(context, EnBrowserActivity.class);
        intent.putExtra("isEnvelopeDetail", true);
        intent.putExtra("user_id", userId);
        intent.putExtra("envelopesID", envelopesID);
        // Plain startActivity, so any Context works here, unlike the for-result methods that cast
        // to Activity.
        context.startActivity(intent);
    }

    /**
     * 查看交易记录
     */
    public static void openTradeHistory(Context context, String userId) {
        Intent intent = new Intent(context, EnBrowserActivity.class);
        intent.putExtra("isTradeHistory", true);
        intent.putExtra("user_id", userId);
        context.startActivity(intent);
    }

    /**
     * 发红包，为了获取单聊发红包信息
     * <p>
     * 发红包必要参数：
     *
     * @param targetId        单聊对象id
     * @param userId          当前用户id
     * @param requestcode     请求发红包页面的标示码
     */
    public static void startSingleEnvelopeForResult(Context context, String targetId, String userId, String userName, String imageUrl, int requestcode) {
        Intent intent_r = new Intent(context, SendSingleEnvelopesActivity.class);
        // Single and group sending share exeStartSendForResult, so their Intents differ only in
        // the activity class named.
        exeStartSendForResult(context, intent_r, targetId, userId, userName, imageUrl, requestcode);
    }

    /**
     * 发红包，为了获取群聊发红包信息
     * <p>
     * 发红包必要参数：
     *
     * @param targetId        群id
     * @param userId          当前用户id
     * @param requestcode     请求发红包页面的标示码
     */
    public static void startGroupEnvelopeForResult(Context context, String targetId, String userId, String userName, String imageUrl, int requestcode) {
        Intent intent_r = new Intent(context, SendGroupEnvelopesActivity.class);
        exeStartSendForResult(context, intent_r, targetId, userId, userName, imageUrl, requestcode);
    }


    /**
     * TargetId and user_id are always put, even when null, while user_name and user_icon are added
     * only when non-empty. The cast to Activity means context must be an Activity; any other
     * Context throws ClassCastException.
     */
    private static void exeStartSendForResult(Context context, Intent intent, String targetId, String userId, String userName, String imageUrl, int requestcode) {
        intent.putExtra("TargetId", targetId);
        intent.putExtra("user_id", userId);
        if (userName != null && userName.length() > 0) {
            intent.putExtra("user_name", userName);
        }
        if (imageUrl != null && imageUrl.length() > 0) {
            intent.putExtra("user_icon", imageUrl);
        }

        ((Activity) context).startActivityForResult(intent, requestcode);
    }

    /**
     * 打开红包
     * name  = 用户的名字
     * icon  = 用户头像
     */
    public static void startOpenEnvelope(Context context, String userId, String name, String icon, String enId, int requestcode) {
        // No boolean flag is set on this launch; en_id is put last and the activity is started for
        // a result, so context must be an Activity.
        Intent intent_r = new Intent(context, EnBrowserActivity.class);
        intent_r.putExtra("user_id", userId);
        if (name != null && name.length() > 0) {
            intent_r.putExtra("user_name", name);
        }
        if (icon != null && icon.length() > 0) {
            intent_r.putExtra("user_icon", icon);
        }

        intent_r.putExtra("en_id", enId);
        ((Activity) context).startActivityForResult(intent_r, requestcode);
    }


    public static void startWallet(Context context, String userId, String name, String icon) {
        Intent intent_r = new Intent(context, EnBrowserActivity.class);
        intent_r.putExtra("user_id", userId);
        if (name != null && name.length() > 0) {
            intent_r.putExtra("user_name", name);
        }
        if (icon != null && icon.length() > 0) {
            intent_r.putExtra("user_icon", icon);
        }

        // isWallet sets this launch apart; url is put as an empty string, and plain startActivity
        // returns no result.
        intent_r.putExtra("isWallet", true);
        intent_r.putExtra("url", "");
        context.startActivity(intent_r);
    }

    /**
     * 更新用户信息
     * <p>
     * 如果昵称／头像有更新，调用该接口即可
     */
    public static String updateUserInfo(String userId, String userName, String imgUrl) {
        // The string comes back unchanged from HttpManager.updateUserInfo.
        return HttpManager.updateUserInfo(userId, userName, imgUrl);
    }

    /**
     * 自定义设置 共用头部颜色 标题栏 （String：16进制颜色值）
     */
    public static void setBaseActionBarColor(String barColor){
        // Only overwrites JRMFConfig's static value; barColor is not checked here.
        JRMFConfig.setCommonTitleBarColor(barColor);
    }


    /**
     * 自定义设置 交易密码设置 充值 钱包明细  所用的头部颜色 标题栏 （String：16进制颜色值）
     */
    public static void setWalletActionBarColor(String barColor){
        JRMFConfig.setWalletTitleBarColor(barColor);
    }

    /**
     * 获取红包信息
     */
    public static EnvelopeBean getEnvelopeInfo(Intent data) {
        // A null data Intent gives null rather than an empty bean, so callers must check the
        // return value.
        if (data == null) {
            return null;
        }
        // getStringExtra returns null for an absent key, and that null is what gets passed to the
        // setter.
        EnvelopeBean enBean = new EnvelopeBean();
        enBean.setEnvelopesID(data.getStringExtra("envelopesID"));
        enBean.setEnvelopeMessage(data.getStringExtra("envelopeMessage"));
        enBean.setEnvelopeName(data.getStringExtra("envelopeName"));
        return enBean;
    }
}
