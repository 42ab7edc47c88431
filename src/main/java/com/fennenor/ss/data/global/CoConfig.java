package com.fennenor.ss.data.global;

/**
 * 按发行版本关闭的功能。都为 false 时全部功能可用。
 */
public class CoConfig {
    // 设置中不显示截屏分享
    public static boolean setting_share = false;
    // 专用服务器版本：登录界面不能切换服务器
    public static boolean private_server = false;
    // 朋友圈长按菜单不显示“分享到”
    public static boolean common_share = false;
    // 通讯录不显示邀请（添加）按钮
    public static boolean invite_all = false;
}
