/*
 * Defines the shared code tables used across the app. Each nested enum pairs a numeric or string
 * code with a label, and most also have a static valueOf(int) that scans values() and returns the
 * first constant whose code matches, or null when none does. PushType ties each push command code
 * to a ModifyEnum kind (new, modify, delete, temp) and to the BaseData subclass that carries its
 * payload. MsgTypeEnum converts message type codes into AttachType constants. Because several
 * tables reuse a code for two constants, a lookup returns whichever of them is declared first.
 */
package com.fennenor.ss.data;

import com.fennenor.ss.data.net.assist.push.OutMsgData;
import com.fennenor.ss.data.net.contact.CoJoinData;
import com.fennenor.ss.data.net.contact.CoNewData;
import com.fennenor.ss.data.net.contact.ContactReason;
import com.fennenor.ss.data.net.contact.DepartmentData;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.data.net.work.discuss.DiscussData;
import com.fennenor.ss.data.net.work.discuss.DiscussJoinData;
import com.fennenor.ss.data.net.work.discuss.DiscussProgress;
import com.fennenor.ss.data.net.wq.notice.NoticeData;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.data.net.wq.talk.RedPacketMsgData;
import com.fennenor.ss.data.net.wq.webo.WeBoData;
import com.fennenor.ss.data.net.wq.webo.WeBoReplysData;
import com.fennenor.ss.modules.index.data.ActivityData;
import com.fennenor.ss.modules.index.data.ActivityPushData;
import com.fennenor.ss.modules.work.urgent.assist.UrgentData;
import com.fennenor.ss.modules.wq.hb.RedPacketRefundMsg;
import com.fennenor.ss.service.EnumClsInterface;
import com.fennenor.ss.service.EnumInterface;

/**
 * Holds no instance data of its own. It serves as a namespace, so callers reach each table as
 * EnumData.X, and it extends BaseData, so it shares that type with the payload classes referenced
 * by PushType.
 */
public class EnumData extends BaseData {

    /**
     * Pins the serialization version of EnumData, so the class can change without that version
     * being derived again from its members.
     */
    private static final long serialVersionUID = 1L;
    //标示哪里的数据回传错误
    public enum SendErrorType {
        /**
         * Codes are 3, 5, 6 and 7, with gaps. There is no reverse lookup, so callers can only go
         * from a constant to its code, not from a code back to a constant.
         */
        WEBO(3, "Webo"),
        TALK(5, "talk"),
        DISCUSS_PROGRESS(6, "discuss"),
        WORK_CENTER(7,"work_center");

        /**
         * Both fields are assigned only in the constructor and are read through strName() and
         * value(), so each constant's code is fixed once the enum is loaded.
         */
        private int value;
        private String strName;

        SendErrorType(int value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        public String strName() {
            return strName;
        }

        public int value() {
            return value;
        }

    }

    /**
     * Each status carries two numbers. value runs 1 to 4 in declaration order, while index is a
     * separate 0 to 3 ordering, so the two must not be swapped.
     */
    public enum DiscussStatusEnum {
        DS_STATE_NOTE_BEGIN(1, "未开始",0),
        DS_STATE_NORMAL(2, "进行中",3),
        DS_STATE_COMPLETE(3, "已完成",1),
        DS_STATE_DELETE(4, "已删除",2);

        private int value;
        private String strName;
        /**
         * index is a permutation of 0..3 that differs from both value and ordinal(). For example,
         * DS_STATE_NORMAL has value 2, ordinal 1 and index 3, while DS_STATE_COMPLETE has value 3
         * and index 1.
         */
        private int index;

        DiscussStatusEnum(int value, String strName,int index) {
            this.value = value;
            this.strName = strName;
            this.index = index;
        }

        public String strName() {
            return strName;
        }

        public int value() {
            return value;
        }

        public int index() {
            return index;
        }

        /**
         * Overloads the compiler-generated valueOf(String) with a lookup by code. It walks
         * values() in declaration order and returns the first match, so valueOf(2) gives
         * DS_STATE_NORMAL, while 0 or 5 give null and callers must check for it.
         */
        public static DiscussStatusEnum valueOf(int value) {
            DiscussStatusEnum[] eds_enums = DiscussStatusEnum.values();
            for (DiscussStatusEnum eds_enum : eds_enums) {
                if (eds_enum.value() == value) {
                    return eds_enum;
                }
            }
            return null;
        }

    }

    /**
     * Review outcomes coded 1 to 4. The trailing comma before the semicolon is legal Java and
     * leaves room to append constants.
     */
    public enum DiscussCheckEnum {
        WAITING(1, "待审核"),
        AGREE(2, "同意"),
        DISAGREE(3, "拒绝"),
        CANCEL(4, "取消"),;
        private int value;
        private String strName;

        DiscussCheckEnum(int value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        public String strName() {
            return strName;
        }

        public int value() {
            return value;
        }

        /**
         * Same linear scan as the other lookups. Any code outside 1..4 yields null rather than an
         * exception.
         */
        public static DiscussCheckEnum valueOf(int value) {
            DiscussCheckEnum[] dce_enums = DiscussCheckEnum.values();
            for (DiscussCheckEnum dce_enum : dce_enums) {
                if (dce_enum.value() == value) {
                    return dce_enum;
                }
            }
            return null;
        }

    }

    /**
     * Declared in descending code order, so ordinal() and value() disagree. COULD_APPLY has
     * ordinal 0 but value 3, and ALREADY_JOIN has ordinal 2 but value 1. Persist or transmit
     * value(), never ordinal().
     */
    public enum DiscussJoinEnum {
        COULD_APPLY(3, "未加入"),
        CHECKING(2, "审核中"),
        ALREADY_JOIN(1, "已加入");
        private int value;
        private String strName;

        DiscussJoinEnum(int value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        public String strName() {
            return strName;
        }

        public int value() {
            return value;
        }

        /**
         * Returns the constant whose value equals the argument. For example, 2 gives CHECKING, and
         * 0 or 4 give null.
         */
        public static DiscussJoinEnum valueOf(int value) {
            DiscussJoinEnum[] eds_enums = DiscussJoinEnum.values();
            for (DiscussJoinEnum eds_enum : eds_enums) {
                if (eds_enum.value() == value) {
                    return eds_enum;
                }
            }
            return null;
        }

    }

    /**
     * Each size level carries three things: a numeric code, a key string and a description. The
     * descriptions give the pixel size for every level except the original.
     */
    public enum ImageThumbTypeEnums {

        THUMB_BIG(1, "thumb_big", "原图"), THUMB_MIDDLE(2, "thumb_middle",
                "中图,440*440"), THUMB_SMALL(3, "thumb_small_240",
                "小图,220*220"), THUMB_VERY_SMALL(4, "thumb_small_120",
                "很小的图,120*120");

        private int value;
        /**
         * key is the text form of the size level, distinct for each constant. Callers that need
         * the text form read key(), not name().
         */
        private String key;
        private String description;

        private ImageThumbTypeEnums(int value, String key, String description) {
            this.value = value;
            this.key = key;
            this.description = description;
        }

        public int value() {
            return value;
        }

        public String key() {
            return key;
        }

        public String description() {
            return description;
        }

        /**
         * Looks a level up by numeric code. 1 gives THUMB_BIG and 4 gives THUMB_VERY_SMALL;
         * anything else yields null.
         */
        public static ImageThumbTypeEnums valueOf(int value) {
            ImageThumbTypeEnums[] object_enums = ImageThumbTypeEnums.values();
            for (ImageThumbTypeEnums object_enum : object_enums) {
                if (object_enum.value() == value) {
                    return object_enum;
                }
            }

            return null;
        }
    }

    /**
     * 推送方式
     */
    public enum PushTypeEnum implements EnumInterface {

        /**
         * Push-channel codes run 1 to 6 and then jump to 13 and 14. There is no reverse lookup
         * here. IOS_PUSH and IOS_IN_HOUSE carry identical strName text, so only order() tells them
         * apart.
         */
        JPUSH(1, "JPUSH推送服务"), IGETUI(2, "个推服务"), IOS_PUSH(3, "IOS组织帐号推送服务"),IOS_IN_HOUSE(4, "IOS组织帐号推送服务"),
        IGETUI_SAFE(5, "推服务-安全"),XINGE(6, "信鸽服务"), XIAOMI(13, "Android-小米推送"),HUAWEI(14, "Android-华为推送");

        private int value;
        private String strName;

        PushTypeEnum(int value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        @Override
        public String strName() {
            return this.strName;
        }

        /**
         * order() returns the channel code, not the position in the enum. For example,
         * XIAOMI.order() is 13 while its ordinal() is 6.
         */
        @Override
        public int order() {
            return this.value;
        }
    }

    /**
     * 服务器连接方式
     *
     */
    public enum HttpServer implements EnumInterface {

        /**
         * There is only one constant, so valueOf(4) returns SERV_FORMAL and every other code
         * returns null. strName holds the host string rather than a display label.
         */
        SERV_FORMAL(4,"www.server.example");

        /**
         * The code is stored boxed, autoboxed by the constructor, and unboxed again in order().
         * The field is never null, because the constructor takes a primitive int.
         */
        private Integer value;
        private String strName;

        HttpServer(int value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        @Override
        public String strName() {
            return this.strName;
        }

        @Override
        public int order() {
            return this.value;
        }

        /**
         * Matches on order() rather than the field directly, so the lookup follows whatever
         * order() returns.
         */
        public static HttpServer valueOf(int value) {
            HttpServer[] enums = HttpServer.values();
            for (HttpServer m : enums) {
                if (m.order() == value) {
                    return m;
                }
            }

            return null;
        }
    }

    /**
     * HTTP请求的方式
     *
     */
    public enum RequestType implements EnumInterface {

        /**
         * Request codes cluster by feature, though declaration order does not follow the numbers:
         * verification and registration around 100, login and email around 200, user, organisation
         * and department in the 300s, notices in the 400s, moments in the 500s, talk in the 600s,
         * contacts in the 800s, discussions in the 900s, files in the 1100s, and activities and
         * urgent items from 2200.
         */
        NEW_OR_CHOOSE_CO_IN(201, "new_or_choose_co_in"),
        QQ_LOGIN(203, "qq_login"),  // QQ登陆
        CANCEL_APPLY(204, "cancel_apply"),
        REPORTE_LOG(205, "reporte_log"),
        /**
         * This constant has its own code, 210, but shares the strName "reporte_log" with
         * REPORTE_LOG. strName is therefore not a unique key, and only order() identifies a
         * request.
         */
        REPORTE_MSG_ARRIVED(210, "reporte_log"),
        FIND_ALL_CO_INFO(356, "find_all_co_info"),
        GET_SS_ASSISTANT_INFO(833, "get_ss_assistant_info"),
        GET_MSG_UNARRIVED(370, "get_msg_unarrived"),
        /**
         * Shares the strName "get_msg_unarrived" with GET_MSG_UNARRIVED and differs only in code,
         * 371 against 370.
         */
        GET_MSG_UNARRIVED_NEW(371, "get_msg_unarrived"),
        REPORT_MSG_ARRIVED(372, "report_msg_arrived"),
        REPORT_MSG_READ(373, "report_msg_read"),
        TRANS_SUPER_ADMIN(386, "trans_super_admin"),
        CO_NEW(392, "CO_NEW"),   //查询组织是否存在
        CO_DETAILS(394, "CO_DETAILS"), //根据秘钥获取组织信息
        QR_URL(395, "QR_URL"),   //生成组织二维码url
        QR_COLIST(397, "QR_COLIST"),  //根据二维码秘钥列表
        QR_ACT_SIGN(399, "QR_ACT_SIGN"), //根据二维码签到

        // 朋友圈
        WEBO_UP_FILE(501, "webo_up_file"), //朋友圈 图片上传
        WEBO_CATEGORY_LIST(509, "WEBO_CATEGORY_LIST"),
        NOTICE_UP_FILE(403, "notice_up_file"), //公告发送即发即传文件
        /**
         * Code 602 is also used by TALK_WX further down. valueOf scans in declaration order, so
         * valueOf(602) always yields TALK_UP_FILE.
         */
        TALK_UP_FILE(602, "talk_up_file"), // 会话即发即传
        TALK_UP_VOICE(605, "talk_up_voice"), // 会话语音即发即传
        TALK_UP_VIDEO(606, "talk_up_video"), // 会话视频即发即传
        TALK_UPLOAD_FILE(607, "talk_upload_file"), // 会话文件即发即传
        TALK_GET_REMIND(608, "talk_get_remind"),// 会话获取是否提醒状态
        TALK_SET_REMIND(609, "talk_set_remind"), // 会话设置是否提醒状态
        TALK_HISTORY_DEL(611, "talk_history_del"),// 清空会话历史记录
        WEBO_REPLY(505, "webo_reply"),// 回复朋友圈
        WEBO_DETAILS(504, "webo_details"), // 朋友圈详情
        WEBO_COMMENT_DELETE(507, "webo_comment_delete"),// 删除朋友圈某个评论
        WEBO_COMMENT(508, "webo_comment"),// 发布朋友圈评论
        WEBO_DELETE(506, "webo_delete"),// 删除朋友圈
        WEBO_ADD(502, "webo_add"), // 发布朋友圈
        GET_WEBO_LIST(503, "get_webo_list"),// 获取朋友圈动态列表
        WEBO_PHOTO_GET(515, "WEBO_PHOTO_GET"),// 获取朋友圈背景图片
        WEBO_PHOTO_SET(516, "WEBO_PHOTO_SET"),// 修改朋友圈背景图片
        WEBO_UPLOAD_PHOTO(519, "WEBO_UPLOAD_PHOTO"),// 上传朋友圈背景图片
        /**
         * From here, some strName values are Chinese labels rather than identifier-like keys. Code
         * that expects strName to be a protocol string cannot rely on it for every constant.
         */
        WEBO_ZAN(522, "点赞"), // 点赞
        WEBO_ZAN_DEL(523, "取消赞"), // 取消赞
        WEBO_MASK(524, "添加屏蔽"),// 添加屏蔽
        WEBO_MASK_INFO(525, "商圈屏蔽状态"),// 商圈屏蔽状态

        // 组织信息
        LOGIN(202, "login"),
        /**
         * Code 302 is also declared later by MODIFY_USER_INFO. Because MODIFY_INFO comes first,
         * valueOf(302) returns MODIFY_INFO.
         */
        MODIFY_INFO(302, "modify_info"),
        COMPANY_PLUG_URL_PARAMS(364, "COMPANY_PLUG_URL_PARAMS"),//获取外部传入的URL参数

        GET_VERIFICATION_CODE(101, "get_verification_code"),
        GET_VERIFICATION_CODE_FOR_FIND_PWD(107,"get_verification_code_for_find_pwd"),
        SET_NEW_PWD(109,"set_new_pwd"),
        CHECK_VERIFICATION_CODE(102, "check_verification_code"),

        EMAIL_SEND_CODE(206, "邮件发送验证码"),
        EMAIL_CHECK_CODE(207, "校验邮件验证码"),

        EMAIL_SEND_CODE_BIND(208, "邮件发送验证码-绑定-更换-解绑"),
        EMAIL_CHECK_CODE_BIND(319, "校验邮件验证码-绑定-更换-解绑"),

        GET_MEMBER_INFO(320, "获取联系人信息"),
        EMAIL_UPDATE_PWD(211,"修改密码通过邮箱"),
        //会话相关
        TALK(601, "talk"),
        /**
         * Repeats code 602 from TALK_UP_FILE. valueOf can never return this constant, so callers
         * must reference it directly.
         */
        TALK_WX(602, "TALK_WX"),

        //公告
        GET_NOTICE_LIST(401, "get_notice_list"), //获取公告列表
        DEL_NOTICE(405, "del_notice"), //删除公告
        GET_NOTICE_DETAIL(402, "get_notice_detail"), //获取公告详情
        PUBLISH_NOTICE(404, "publish_notice"), //发布公告
        GET_NOTICE_CATELOG(406, "get_notice_catelog"), //自定义公告类别
        READ_NOTICE(407, "read_notice"), //阅读公告，公告阅读标记
        NOTICE_AYA(408, "notice_aya"), //已阅公告
        NOTICE_READED(409, "notice_readed"), //已阅
        NOTICE_UNREADED(410, "notice_unreaded"), //未阅
        NOTICE_UNREADED_SEND_SMS(411, "notice_unreaded_send_sms"), //未阅发短信

        FIND_BY_CONAME(103, "find_by_coname"),  //查询直接加入的组织
        FIND_ADMIN_INFO(106, "find_admin_info"),
        REG_BY_PHONE_NO(104, "reg_by_phone_no"),
        REG_BY_PHONE_NO_NEW(108, "reg_by_phone_no_new"),

        // 用户相关
        GET_USER_INFO(301, "get_user_info"),
        /**
         * Same code as MODIFY_INFO, which is declared earlier, so a lookup by 302 never reaches
         * this constant.
         */
        MODIFY_USER_INFO(302, "modify_user_info"),
        MODIFY_SYTEVIO_NAME(303, "modify_sytevio_name"),
        MODIFY_USER_SIGNATURE(304, "modify_user_signature"),
        MODIFY_USER_NAME(305, "modify_user_name"),
        MODIFY_USER_CITY(307, "modify_user_city"),
        MODIFY_USER_SEX(308, "modify_user_sex"),
        MODIFY_PW(309, "modify_pw"),
        UPLOAD_USER_PIC(310, "upload_user_pic"),
        GET_UNKNOWN_USER_INFO(311, "get_unknown_user_info"),
        REPORT_GETUI_CLIENTID(312, "report_getui_clientid"),
        CLEAN_GETUI_CLIENTID(313, "clean_getui_clientid"),

        /**
         * This constant, CHECK_VERIFICATION_CODE_BINDPHONE and CHECK_VERIFICATION_CODE all carry
         * strName "check_verification_code". Only their codes, 314, 315 and 102, differ.
         */
        GET_VERIFICATION_CODE_BINDPHONE(314, "check_verification_code"),
        CHECK_VERIFICATION_CODE_BINDPHONE(315, "check_verification_code"),
        UNBIND_PHONE_REQ(316, "请求解绑"), // 解绑之前的获取验证码

        UNBIND_PHONE_CHECK_VERIFICATION_CODE(317, "解绑验证"), // 解绑后的新手机号码的验证
        MODIFY_PW_CONSTRAINT(318, "强制修改密码不需要输入原始密码"),

        // 组织相关接口
        GET_ENTERPRISE_INFO(350, "get_enterprise_info"), // 查看组织信息
        MODIFY_ENTERPRISE_SYTEVIO_NAME(351, "modify_enterprise_sytevio_name"), // 修改组织宝宝号
        MODIFY_ENTERPRISE_NAME(352, "modify_enterprise_name"), // 修改组织名字
        MODIFY_ENTERPRISE_CITY(354, "modify_enterprise_city"), // 修改组织所在地
        MODIFY_ENTERPRISE_INFO(355, "modify_enterprise_info"), // 修改组织信息
        SYNC_CONTACT(357, "sync_contact"), // 添加或更新通讯录
        GET_INVITE_URL(358, "邀请链接"), // 获取邀请链接
        UPLOAD_ENTERPRISE_PIC(360, "upload_enterprise_pic"), // 上传组织图片
        EXIT_CUR_CO(365, "exit_cur_co"),



        // 通讯录相关
        GET_ENTERPRISE_CONTACT(801, "get_enterprise_contact"), // 获取组织通讯录
        GET_ENTERPRISE_NEW_CONTACT(802, "get_enterprise_new_contact"), // 获取组织通讯录是否有更新
        HANDLE_ENTERPRISE_CONTACT_ACCEPT(803, "handle_enterprise_contact_accept"), // 查看是否同意申请加入组织邀请
        INVITE_ENTERPRISE_CONTACT(804, "invite_enterprise_contact"), // 邀请加入组织
        CO_CONTACT_DEPARTMENT(830, "co_contact_department"), // 获取组织所有通讯录
        ALBUMAND_ATTENTION(831, "get_detail_and_dy"), // 获取相册及动态
        SYNC_DEPARTDATA(832, "sync_departdata"), // 获取组织所有通讯录

        // 讨论
        DISCUSS_OFLIST(901, "discuss_oflist"), // 查询讨论列表
        DISCUSS_OFDETAILS(902, "discuss_ofdetais"), // 查询讨论讨论详情及讨论进度新消息列表
        DISCUSS_REPLYOFLIST(903, "discuss_replyoflist"), // 讨论详情进度列表
        PUBLISH_DISCUSS(904, "publish_discuss"), // 新增讨论
        EDIT_DISCUSS(905, "edit_discuss"), // 编辑讨论
        REPLY_DISCUSS(906, "replay_discuss"), // 新增进度
        DEL_DISCUSS(907, "del_discuss"), // 删除讨论
        DEL_DISCUSSREPLY(908, "del_discussreply"), // 删除进度
        FINISH_DISCUSS(909, "finish_discuss"), // 讨论完成
        RESTART_DISCUSS(910, "restart_discuss"), // 重新开始讨论
        DISCUSS_UP_FILE(911, "discuss_up_file"), // 讨论即发即传
        DISCUSS_UP_VOICE(912, "discuss_up_voice"), // 讨论语音即发即传
        DISCUSS_UP_VIDEO(913, "DISCUSS_UP_VIDEO"), // 讨论视频即发即传
        DISCUSS_UPLOAD_FILE(914, "DISCUSS_UPLOAD_FILE"), // 讨论文件即发即传
        DISCUSS_MODIFY_SINGLE(915, "discuss_modify_single"), // 单独修改讨论名称或头像
        DISCUSS_ADD_MEM(916, "discuss_add_men"), // 讨论添加人
        DISCUSS_DELETE_MEM(917, "discuss_delete_mem"), // 讨论删除人
        DISCUSS_NOTICE(918, "discuss_notice"),
        DISCUSS_TRANS_ADMIN(931, "discuss_trans_admin"), // 转让管理员
        // 公告已阅已读querylist
        DISCUSS_READ_ADD(932, "DISCUSS_READ_ADD"),
        DISCUSS_READ_DETAILS(933, "DISCUSS_READ_DETAILS"),
        DISCUSS_READED_MEMBERS(934, "DISCUSS_READED_MEMBERS"),
        DISCUSS_READED_HISTORY(935,"通告历史"),
        DISCUSS_FILES_LIST(936,"群文件列表"),

        // 文件相关
        FOLD_ADD(1101, "添加文件夹"),
        FOLD_NAME_UPDATE(1102, "修改文件夹"),
        FOLD_DELETE(1104, "删除文件夹"),
        FILE_UPLOAD(1110, "文件上传"),
        FILE_ADD(1111, "添加文件到目录"),
        FILE_NAME_UPADTE(1112, "修改文件名称"),
        FILE_DELETE(1113, "删除文件"),
        FOLD_FILE_QUERY(1115, "目录+文件分页查询"),

        // 互动
        SUGGEST_LIST(2200, "SUGGEST_LIST"),
        TOP_LIST(2201, "TOP_LIST"),
        ACTIVITY_LIST(2202, "ACTIVITY_LIST"),
        MY_ACTIVITY_LIST(2203, "MY_ACTIVITY_LIST"),
        LINK_TOP_LIST(2204, "LINK_TOP_LIST"),
        LINK_ACTIVITY_LIST(2205, "LINK_ACTIVITY_LIST"),
        ALTER_INVALID_ORDER_STATUS(2208, "修改异常支付订单状态"),
        VALID_ORDER(2209, "校验订单"),
        SEE_ACT_SIGN_AUTH(2224, "活动签到查看权限"),
        SEE_ACT_SIGN_URL(2220, "活动签到查看的url"),
        // 组织解散
        DISBAND_COMPANY(344, "dissolve_company"),

        //系统时间
        GET_SYSTIME(1550, "GET_SYSTIME"),
        // 添加组织部门 modify_department
        ADD_DEPARTMENT(366, "add_department"),
        MODIFY_DEPARTMENT(367, "modify_department"),
        ADD_DEPARTMENT_MEM(368, "add_depaerment_men"),
        REMOVE_DEPARTMENT_MEM(369, "remove_department_mem"),
        MOVE_DEPARTMENT_ORDER(398, "move_department_order"),
        /**
         * Code 380 follows 398 in the listing, and the strName text does not mirror the constant
         * name. Identify the request by its code.
         */
        DELETE_DEPAERT(380, "delete_department_mem"),

        // 会员管理
        REMOVE_CONTACT(382, "remove_contact"),
        CONTACT_SET_ADMIN(383, "contact_set_admin"),
        CONTACT_REMOVE_ADMIN(384, "contact_remove_admin"),

        GET_ENTERPRISE_MORE_INFO(385, "GET_ENTERPRISE_MORE_INFO"),

        REQUEST_MSG_SEND_TYPE(603, "requset_msg_send_type"),
        DISCUSS_EXIT(925, "退出群聊"),
        SEARCH_DISCUSS(926, "查找群聊"),
        JOIN_DISCUSS(927, "加入群聊"),
        JOIN_LIST_DISCUSS(928, "加入群聊列表"),
        DISPOSE_DISCUSS(929, "处理群聊请求"),
        MINI_DETAILS_DISCUSS(930, "MINI_DETAILS_DISCUSS"),

        INDUSTRY_LIST(330, "industry_list"), // 行业列表
        GET_PIC_BY_PHONE(331, "get_pic_by_phone"), // 利用手机号码 从通讯录获取图像

        OPEN_EMAIL(332, "open_email"), // 开启邮件
        OPEN_PHONE(333, "opne_phone"), // 开启手机号码
        MODIFY_EMAIL(335, "modify_email"), // 修改邮件
        TALK_BACK(612, "talk_back"),  //举报会话
        DISCUSS_BACK(940, "discuss_back"),  //举报群聊

        HB_RECEIVED(941, "HB_RECEIVED"),  //红包的领取

        URGENT_DETAIL(2300, "urgent_detail"), // 查看详情接口
        URGENT_PUBLISH(2301, "urgent_publish"),// 发布
        URGENT_EDIT(2302, "urgent_edit"),// 编辑
        URGENT_LIST(2303, "urgent_list"),// 列表
        URGENT_DELETE(2304, "urgent_delete"),// 删除
        URGENT_LIST_MY(2305, "urgent_list_my"),// 我的列表
        URGENT_COMPLETE(2306, "urgent_complete"),// 完成
        URGENT_SUPPLY_LASTEST_ONE(2307, "urgent_supply_lastest_one"), // 查询最新的补充信息
        REQ_REAL_URL(1551, "req_real_url"),   //获取真实地址
        REQ_AVOID_LOGIN_URL(1602, "REQ_AVOID_LOGIN_URL"), //获取免登陆地址

        CHAMBER_ACT_LIST(2350, "chamber_act_list"),// 列表
        CHAMBER_ACT_NEW(2351, "chamber_act_new"),// 新增活动
        CHAMBER_ACT_DELETE(2352, "chamber_act_delete"),// 删除活动
        APP_UPDATE(1552,"app_update"), //应用更新接口
        DATA_TYPE_LIST(1553, "DATA_TYPE_LIST"), //资料库操作列表

        DISCUSS_MEET_ADD(947, "meet_publish"), //群会议的添加
        DISCUSS_MEET_ATTEND(945, "discuss_meet_attend"), //群会议的参与
        DISCUSS_MEET_LIST(944, "discuss_meet_list"), //群会议列表
        DISCUSS_MEET_ATTEND_MAN_LIST(946, "discuss_meet_attend_man_list"), //群会议参会人员列表
        /**
         * The last constant ends with the semicolon. New constants go before it, each followed by
         * a comma.
         */
        DISCUSS_MEET_DETAIL(943, "discuss_meet_detail"); //群会议详情

        /**
         * The code is boxed but is always set from a primitive int, so order() cannot hit a null
         * during unboxing.
         */
        private Integer value;
        private String strName;

        RequestType(int value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        @Override
        public String strName() {
            return this.strName;
        }

        @Override
        public int order() {
            return this.value;
        }

        /**
         * Linear scan over every constant on each call, returning the first match. Unknown codes
         * such as 0 give null, and duplicated codes resolve to the earlier declaration.
         */
        public static RequestType valueOf(int value) {
            RequestType[] enums = RequestType.values();
            for (RequestType m : enums) {
                if (m.order() == value) {
                    return m;
                }
            }

            return null;
        }
    }

    /**
     * 推送的指令类型
     * 客户端就定义为负数
     * 1、系统错误需要提示
     */
    public enum PushType implements EnumClsInterface {

        /**
         * 本地组织改变
         */
        LOCAL_CO_CHANGE(-2, ModifyEnum.ITEM_TEMP.order(), null),
        /**
         * 本地置顶在listview第一移动
         */
        LOCAL_LISTVIEW_TOP(-3, ModifyEnum.ITEM_TEMP.order(), null),
        /**
         * 需要显示toast
         */
        LOCAL_SUM_SHOW(-4, ModifyEnum.ITEM_TEMP.order(), null),

        /**
         * Code -5 is also used by LOCAL_GETFULL_CONTACT on the next constant. valueOf(-5) returns
         * this constant because it is declared first.
         */
        LOCAL_DOWNLOAD_FILE_SUCCESS(-5,ModifyEnum.ITEM_TEMP.order(),null),

        /**
         * Shares -5 with LOCAL_DOWNLOAD_FILE_SUCCESS, so valueOf(int) never returns it. It is
         * reachable only by naming the constant.
         */
        LOCAL_GETFULL_CONTACT(-5, ModifyEnum.ITEM_TEMP.order(), null),

        /**
         * Numerically equals ErrorCodeType.CLIENT_NOT_CONNECT (-10006). The two enums keep
         * separate lookups, so the shared number does not make one resolve to the other.
         */
        ILLEGAL_MSG_ERROR(-10006, ModifyEnum.ITEM_NEW.order(), null),
        /**
         * 成员修改生活号
         */
        MEMBER_MODIFY(302, ModifyEnum.ITEM_MODIFY.order(), EnterpriseContact.class),
        /**
         * 公司修改生活号
         */
        COMPANY_MODIFY(355, ModifyEnum.ITEM_MODIFY.order(), CompanyInfoData.class),

        /**
         * 返回验证后能创建或新增的组织列表
         */
        CO_NEW(392, ModifyEnum.ITEM_NEW.order(), CoNewData.class),

        /**
         * 会话
         */
        TALK(601, ModifyEnum.ITEM_NEW.order(), null),
        // 会话状态修改
        TALK_STATE_MODIFY(1602, ModifyEnum.ITEM_MODIFY.order(), null),
        /**
         * 会话撤回
         */
        TALK_BACK(604, ModifyEnum.ITEM_MODIFY.order(), MsgData.class),
        /**
         * 加入生活号
         */
        JOIN_COMPANY(361, ModifyEnum.ITEM_NEW.order(), CoJoinData.class),
        /**
         * 增加部门
         */
        DEPARTMENT_ADD(320, ModifyEnum.ITEM_NEW.order(), DepartmentData.class),
        /**
         * 修改部门
         */
        DEPARTMENT_MODIFY(321, ModifyEnum.ITEM_MODIFY.order(), DepartmentData.class),
        /**
         * 删除部门
         */
        DEPARTMENT_DELETE(322, ModifyEnum.ITEM_DELETE.order(), DepartmentData.class),

        /**
         * Unlike the other department entries, this one is ITEM_TEMP, so its payload is marked as
         * data passed along as an event rather than as a new, changed or deleted item.
         */
        DEPARTMENT_CONTACT_UPDATE(323, ModifyEnum.ITEM_TEMP.order(), EnterpriseContact.class),
        /**
         * 发布公告
         */
        PUBLISH_NOTICE(404, ModifyEnum.ITEM_NEW.order(), NoticeData.class),
        /**
         * 删除公告
         */
        DELETE_NOTICE(405, ModifyEnum.ITEM_DELETE.order(), NoticeData.class),

        /**
         * 发布朋友圈
         */
        WEBO_ADD(502, ModifyEnum.ITEM_NEW.order(), WeBoData.class),
        /**
         * 回复朋友圈
         */
        WEBO_REPLY(505, ModifyEnum.ITEM_NEW.order(), WeBoReplysData.class),
        /**
         * 删除朋友圈
         */
        WEBO_DELETE(506, ModifyEnum.ITEM_DELETE.order(), WeBoData.class),
        /**
         * 删除朋友圈回复
         */
        DELETE_WEIBOREPLY(507, ModifyEnum.ITEM_DELETE.order(), WeBoReplysData.class) ,
        /**
         * 点赞
         */
        WEIBO_ZAN(522, ModifyEnum.ITEM_NEW.order(), WeBoReplysData.class),

        /**
         * 收到红包的时候，服务器推送到客户端的数据
         */
        HB_RECEIVED(941,ModifyEnum.ITEM_TEMP.order(),RedPacketMsgData.class),
        /**
         * 用户领取了其他用户发的红包,点领之后经过服务器推送,然后让发送人更新结果
         */
        HB_MSG(942,ModifyEnum.ITEM_NEW.order(),RedPacketRefundMsg.class),
        /**
         * 用户删除了其他用户发的红包,点领之后经过服务器推送,然后让发送人更新结果
         */
        NOTIFI_HB_CASH_REMOVE(943,ModifyEnum.ITEM_NEW.order(),RedPacketRefundMsg.class),
        /**
         * 用户领取了别人新手礼包的消息返回
         */
        NOTIFI_HB_CASH_COME(944,ModifyEnum.ITEM_NEW.order(),RedPacketRefundMsg.class),

        /**
         * 订单消息的推送
         */
        ORDER_PAY_MSG(945,ModifyEnum.ITEM_NEW.order(),RedPacketRefundMsg.class),
        /**
         * 服务器推送旧的需要更新的通讯录列表
         */
        NEED_SYNC_CONTACT(802, ModifyEnum.ITEM_TEMP.order(),
                EnterpriseContact.class),

        /**
         * 加入组织申请审核结果
         */
        JOIN_COMPANY_CHECK(803, ModifyEnum.ITEM_NEW.order(),
                ContactReason.class),
        /**
         * 新增讨论以及群聊
         */
        PUBLISH_DISCUSS(904, ModifyEnum.ITEM_NEW.order(), DiscussData.class),
        /**
         * 编辑讨论以及群聊
         */
        EDIT_DISCUSS(905, ModifyEnum.ITEM_MODIFY.order(), DiscussData.class),
        /**
         * 回复讨论以及显示新消息(小数字)数据
         */
        REPLY_DISCUSS(906, ModifyEnum.ITEM_NEW.order(), DiscussProgress.class),
        /**
         * 删除讨论
         */
        DEL_DISCUSS(907, ModifyEnum.ITEM_DELETE.order(), DiscussData.class),
        /**
         * 删除进度
         */
        DEL_DISCUSSREPLY(908, ModifyEnum.ITEM_DELETE.order(), DiscussProgress.class),
        /**
         * 结束讨论
         */
        FINISH_DISCUSS(909, ModifyEnum.ITEM_MODIFY.order(), DiscussData.class),
        /**
         * 重新开始讨论
         */
        RESTART_DISCUSS(910, ModifyEnum.ITEM_MODIFY.order(), DiscussData.class),

        /**
         * 添加讨论人/群聊
         */
        DISCUSS_ADD_MEM(916, ModifyEnum.ITEM_MODIFY.order(), DiscussData.class),
        /**
         * 删除讨论人/群聊人
         */
        DISCUSS_DELETE_MEM(917, ModifyEnum.ITEM_MODIFY.order(), DiscussData.class),
        /**
         * OUT 讨论的时候自己被踢走了/群聊
         */
        DISCUSS_OUT_MEM(918, ModifyEnum.ITEM_MODIFY.order(), DiscussData.class),
        /**
         * 退出群聊,群聊数据更改 群成员+1或群成员-1
         */
        EXIT_DISCUSS(925, ModifyEnum.ITEM_MODIFY.order(), DiscussData.class),

        /**
         * 转让讨论群管理员
         */
        DISCUSS_TRANS_MEN(931, ModifyEnum.ITEM_MODIFY.order(), DiscussData.class),

        /**
         * 申请加入讨论的推送
         */
        DISCUSS_APPLY_FOR(919, ModifyEnum.ITEM_TEMP.order(),
                DiscussJoinData.class),

        /**
         * 申请加入讨论的审核结果推送
         */
        DISCUSS_APPLY_FOR_RESULT(920, ModifyEnum.ITEM_TEMP.order(),
                DiscussJoinData.class),
        /**
         * PushType codes are not guaranteed to equal RequestType codes with the same name. Here
         * DISCUSS_BACK is 932, while RequestType.DISCUSS_BACK is 940 and 932 there is
         * DISCUSS_READ_ADD. Likewise TALK_BACK is 604 here and 612 there.
         */
        DISCUSS_BACK(932, ModifyEnum.ITEM_MODIFY.order(), DiscussProgress.class),

        //加入新的活动
        ACTIVITY_LIST(2202, ModifyEnum.ITEM_NEW.order(), ActivityData.class),
        LINK_ACTIVITY_LIST(2205, ModifyEnum.ITEM_NEW.order(), ActivityPushData.class),
        //加急通推送
        URGENT_NEW(2301, ModifyEnum.ITEM_NEW.order(), UrgentData.class),
        //加急通 -删除或者完成了，都是删除
        URGENT_DELETE_OR_FINISHED(2304, ModifyEnum.ITEM_DELETE.order(), UrgentData.class),

        /**
         * The codes 3001 to 3003 all carry OutMsgData as ITEM_TEMP, so consumers can tell them
         * apart only by code.
         */
        PUBLISH_OUT_NOTIFY(3001,ModifyEnum.ITEM_TEMP.order(),OutMsgData.class),
        FRIEND_REQ(3002,ModifyEnum.ITEM_TEMP.order(),OutMsgData.class),
        //更新联系人
        FRIEND_ALL(3003,ModifyEnum.ITEM_TEMP.order(),OutMsgData.class),

        /**
         * 超级管理员 本地推送需要退出
         */
        LOGIN_OUT_MSG(810, ModifyEnum.ITEM_TEMP.order(), null);

        /**
         * value is the push command code, looked up by valueOf. type holds a ModifyEnum.order()
         * number from 1 to 4 that says whether the payload is a new, modified, deleted or
         * temporary item.
         */
        private Integer value;
        private Integer type;
        /**
         * cls is the BaseData subclass used to carry the payload. It is null for the local
         * negative-code entries, ILLEGAL_MSG_ERROR, TALK, TALK_STATE_MODIFY and LOGIN_OUT_MSG, so
         * callers must check for null before using it.
         */
        private Class<? extends BaseData> cls;

        /**
         * Building each constant calls ModifyEnum.X.order(), which initializes ModifyEnum first.
         * The int result is autoboxed into the Integer parameter.
         */
        private PushType(Integer value, Integer type,
                         Class<? extends BaseData> cls) {
            this.value = value;
            this.type = type;
            this.cls = cls;
        }

        @Override
        public Class<? extends BaseData> cls() {
            return this.cls;
        }

        @Override
        public int order() {
            return this.value;
        }

        /**
         * Unboxes the stored ModifyEnum number. For example, DEL_DISCUSS.type() is 3 (ITEM_DELETE)
         * and TALK.type() is 1 (ITEM_NEW).
         */
        @Override
        public int type() {
            return this.type;
        }

        /**
         * Returns the first constant whose code matches, or null. For example, valueOf(907) gives
         * DEL_DISCUSS, while 1, a code no constant uses, gives null.
         */
        public static PushType valueOf(int value) {
            PushType[] enums = PushType.values();
            for (PushType m : enums) {
                if (m.order() == value) {
                    return m;
                }
            }

            return null;
        }
    }

    /**
     * 回复的错误码
     *
     */
    public enum ErrorCodeType implements EnumInterface {

        /**
         * The small negatives, such as -251, -213, -19 and -552, are grouped first. The block from
         * -10000 to -10007 follows, and its messages cover network, empty, malformed and
         * unknown-response failures.
         */
        AUTH_MOBILE_SEND_LIMIT(-251, "请5分钟后，再次申请验证码"),
        USER_IS_LEAVE(-213,"您从当前组织退出或离职"),
        SIGN_VALID_ERROR(-19,"签名错误"),
        BO_TASK_OP_FAIL_IS_NOT_EXIST(-552,"记录不存在!"),

        NETWORK_ERROR(-10000, "网络连接不可用，请稍后重试"),
        /**
         * Carries the same message as NETWORK_ERROR under code -10007, so the message text alone
         * cannot show which of the two occurred.
         */
        NETWORK_ERROR_NEW(-10007, "网络连接不可用，请稍后重试"),
        RECEIVE_NOTHING(-10001, "没有返回数据"),

        ILLEGAL_DATA_FORMAT(-10002, "请检查私有云配置是否正确！"),
        RET_NULL(-10003, "没有ret类型值"),
        CLIENT_SYS_ERROR(-10005, "系统未知错误"),

        CLIENT_NOT_CONNECT(-10006, "服务器无法连接"),
        /**
         * Declared after -10006 even though its code is -10004. Every code in this enum is
         * distinct, so declaration order has no effect on valueOf.
         */
        REL_ILLEGAL(-10004, "ret不是数字")

        ;

        private Integer value;
        private String strName;

        ErrorCodeType(int value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        @Override
        public String strName() {
            return this.strName;
        }

        @Override
        public int order() {
            return this.value;
        }

        /**
         * Scans for an exact code. Codes not listed, including 0 and any positive value, return
         * null, so callers need their own fallback message.
         */
        public static ErrorCodeType valueOf(int value) {
            ErrorCodeType[] enums = ErrorCodeType.values();
            for (ErrorCodeType m : enums) {
                if (m.order() == value) {
                    return m;
                }
            }

            return null;
        }

    }

    /**
     * 确定的错误提示
     *
     */
    public enum SureErrorCodeType implements EnumInterface {
        /**
         * Every strName here begins with a space. There is no reverse lookup, so callers compare
         * order() against the incoming code themselves.
         */
        SYS_ERROR(-10," 系统异常"),
        PROJECT_NOT_OPEN(-636," 项目模块限制"),
        ENTERPRISES_COUNT_LIMIT(-950," 组织数量限制");

        private Integer value;
        private String strName;

        SureErrorCodeType(int value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        @Override
        public String strName() {
            return this.strName;
        }

        @Override
        public int order() {
            return this.value;
        }
    }

    public enum GenderEnum implements EnumInterface {

        /**
         * Codes are 1 to 3, with UNKOWN spelled as it stands; code 0 has no constant.
         */
        MALE(1, "男"), FEMALE(2, "女"), UNKOWN(3, "未知");

        private Integer value;
        private String strName;

        GenderEnum(int value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        @Override
        public String strName() {
            return this.strName;
        }

        @Override
        public int order() {
            return this.value;
        }

        /**
         * Returns the gender for 1, 2 or 3, and null for any other code, such as 0.
         */
        public static GenderEnum valueOf(int value) {
            GenderEnum[] enums = GenderEnum.values();
            for (GenderEnum m : enums) {
                if (m.order() == value) {
                    return m;
                }
            }
            return null;
        }
    }

    /**
     * socket 数据modify
     */
    public enum ModifyEnum implements EnumInterface {

        /**
         * Its order() values 1 to 4 are what PushType stores as type(). There is no reverse
         * lookup, so consumers compare type() against, for example, ITEM_DELETE.order().
         */
        ITEM_NEW(1, "新增"),
        /**
         * 有更新
         */
        ITEM_MODIFY(2, "修改"),
        /**
         * 删除的id
         */
        ITEM_DELETE(3, "删除"),
        /**
         * 临时需要通过事件机制传输的数据
         */
        ITEM_TEMP(4, "临时消息"),;

        private Integer value;
        private String strName;

        ModifyEnum(int value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        @Override
        public String strName() {
            return this.strName;
        }

        @Override
        public int order() {
            return this.value;
        }
    }

    /**
     * 会话的type
     */
    public enum MsgTypeEnum {

        /**
         * 系统消息
         */
        SYSINFO(-1, "系统消息"),
        /**
         * 文字信息
         */
        TEXT(0, "文本"),
        /**
         * 图片
         */
        IMAGE(1, "图片"),
        /**
         * 语音
         */
        VOICE(2, "语音"),
        /**
         * 视频
         */
        VIDEO(3, "视频"),
        /**
         * 位置
         */
        LOCATION(4, "位置"),
        /**
         * 文件
         * */
        FILE(5, "文件"),
        /**
         * 链接
         */
        LINK(6, "链接"),
        /**
         * 通告
         */
        READ(7, "通告"),
        /**
         * 红包
         */
        RED_PACKET(8, "红包");

        /**
         * The numbering starts at -1 for system messages and runs to 8. It does not match
         * AttachType numbering, which is why getVauleOf exists.
         */
        private int value;
        private String strName;

        MsgTypeEnum(int value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        public String strName() {
            return strName;
        }

        public int value() {
            return value;
        }

        /**
         * Returns the Chinese label of the matching type rather than the constant. For example, 2
         * gives the voice label, and codes outside -1..8 give null.
         */
        public static String getNameByValue(int value) {
            MsgTypeEnum[] data = MsgTypeEnum.values();
            for (MsgTypeEnum d : data) {
                if (d.value() == value) {
                    return d.strName;
                }
            }
            return null;
        }

        /**
         * Maps a message type code to its attachment kind through explicit comparisons, never by
         * copying the number. For example, FILE code 5 maps to AttachType.FILE, whose value is 4.
         * SYSINFO, LINK, READ, RED_PACKET and unknown codes fall through to NONE, so the result is
         * never null.
         */
        public static AttachType getVauleOf(int value) {
            // Reads the private value field directly, which is allowed inside the enum, so the
            // comparison is unaffected by changes to value().
            if (value == EnumData.MsgTypeEnum.TEXT.value) {
                return AttachType.NONE;
            }
            if (value == EnumData.MsgTypeEnum.IMAGE.value) {
                return AttachType.PICTURE;
            }
            if (value == EnumData.MsgTypeEnum.VOICE.value) {
                return AttachType.VOICE;
            }
            if (value == EnumData.MsgTypeEnum.VIDEO.value) {
                return AttachType.VIDEO;
            }
            // LOCATION is checked explicitly even though falling through would also give NONE, so
            // removing this branch would not change the result.
            if (value == MsgTypeEnum.LOCATION.value) {
                return AttachType.NONE;
            }
            if (value == EnumData.MsgTypeEnum.FILE.value) {
                return AttachType.FILE;
            }
            return AttachType.NONE;
        }
    }

    //附加类型
    public enum AttachType {
        /**
         * 无附件
         */
        NONE(0, "无附件"),
        /**
         * 图片
         */
        PICTURE(1, "图片"),
        /**
         * 语音文件
         */
        VOICE(2, "语音"),
        /**
         * 视频文件
         */
        VIDEO(3, "视频"),
        /**
         * 文件
         */
        FILE(4, "其他文件"),
        /**
         * 图片thumb
         */
        TWO_IMG_PATH(100, "图片二次地址");

        /**
         * Attachment codes are 0 to 4, plus TWO_IMG_PATH at 100. getVauleOf never produces
         * TWO_IMG_PATH, so code that needs it must select it directly.
         */
        private int value;
        private String strName;

        AttachType(int value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        public String strName() {
            return strName;
        }

        public int value() {
            return value;
        }

    }

    /**
     * 会话发送的状态
     */
    public enum MsgSendStatusEnum {

        /**
         * Send states run from -2 to 3. SENDING has an empty label and NONE means nothing is
         * shown. There is no reverse lookup, so stored codes are compared via value().
         */
        SENDING(-1, ""), ERROR(0, "发送失败"), SUCCEED(1, "发成功"), RECEIVED(2,
                "对方已经收到"), READ(3, "对方已读"), NONE(-2, "不显示");

        private int value;
        private String strName;

        MsgSendStatusEnum(int value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        public String strName() {
            return strName;
        }

        public int value() {
            return value;
        }
    }

    public enum MsgSendPeopleEnum {

        /**
         * Code 0 marks a message sent by the current user and 1 a message from the other party.
         */
        ME(0, "自己"), FRIEND(1, "朋友");

        private int value;
        private String strName;

        MsgSendPeopleEnum(int value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        public String strName() {
            return strName;
        }

        public int value() {
            return value;
        }

    }

    /**
     * 会话语音已读状态
     */
    public enum MsgVoiceReadEnum {

        /**
         * READED is 0 and UNREAD is 1, so a stored 0 means read. DEF uses -1 with the label "-1"
         * as the unset state.
         */
        DEF(-1, "-1"), READED(0, "已读"), UNREAD(1, "未读");

        private int value;
        private String strName;

        MsgVoiceReadEnum(int value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        public String strName() {
            return strName;
        }

        public int value() {
            return value;
        }

    }

    /**
     * 加入申请的审核状态
     */
    public enum JoinCheckStatusEnum {

        /**
         * The code is a boxed Integer. Compare value() with equals or unbox it against an int,
         * because == between two Integer objects compares references.
         */
        CHECK_OK(1, "审核通过"), CHECK_REFUSE(2, "审核拒绝"), APPLAY_CANCEL(3, "取消申请");

        private Integer value;
        private String strName;

        JoinCheckStatusEnum(Integer value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        public String strName() {
            return strName;
        }

        public Integer value() {
            return value;
        }

    }

    public enum LoginWayTypeEnum {

        /**
         * Code 0 covers every login path other than the one coded 1.
         */
        OTHER(0, "其他方式"), QQ(1, "QQ登录");

        private Integer value;
        private String strName;

        LoginWayTypeEnum(Integer value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        public String strName() {
            return strName;
        }

        public Integer value() {
            return value;
        }
    }

    /**
     * 加入生活号的状态
     */
    public enum JoinStatusEnum {

        /**
         * Codes are strings "1" to "3", so compare them with equals, not ==. There is no lookup
         * from a string back to a constant.
         */
        HAVE_JOIN("1", "已加入"), ON_APPLY("2", "申请中"), NO_APPLY("3", "未申请");

        private String value;
        private String strName;

        JoinStatusEnum(String value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        public String strName() {
            return strName;
        }

        public String value() {
            return value;
        }
    }

    /**
     * 管理员状态
     */
    public enum RoleStatusEnum {

        /**
         * Role codes are 1, 3 and 4; there is no role with code 2, so valueOf(2) returns null.
         */
        EMPLOYEE(1, "成员"), SUPER_ADMIN(3, "超级管理员"), BUSI_ADMIN(4, "组织管理员");

        private int value;
        private String strName;

        RoleStatusEnum(int value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        public String strName() {
            return strName;
        }

        public int value() {
            return value;
        }

        //       是否是管理员
        public static boolean isAdmin(int roleId) {
            // Counts both administrator roles as admin: isAdmin(3) and isAdmin(4) are true, while
            // isAdmin(1) and any unknown id are false.
            boolean isBusiAdmin = roleId == EnumData.RoleStatusEnum.BUSI_ADMIN.value();
            boolean isSupperAdmin = roleId == EnumData.RoleStatusEnum.SUPER_ADMIN.value();
            return isBusiAdmin || isSupperAdmin;
        }

        //       是否是超级管理员
        public static boolean isSuperAdmin(int roleId) {
            // True only for code 3. An organisation administrator with code 4 is an admin but not
            // a super admin.
            return roleId == EnumData.RoleStatusEnum.SUPER_ADMIN.value();
        }

        /**
         * Returns the role for 1, 3 or 4, and null otherwise.
         */
        public static RoleStatusEnum valueOf(int value) {
            RoleStatusEnum[] enums = RoleStatusEnum.values();
            for (RoleStatusEnum m : enums) {
                if (m.value() == value) {
                    return m;
                }
            }
            return null;
        }
    }

    public enum FontSizeType {
        /**
         * Sizes step by 2, from 14 for SMALL to 22 for VERY_VERY_BIG, and the number itself is the
         * stored value.
         */
        SMALL(14, "小"), NORMAL(16, "标准"), BIG(18, "大"), VERY_BIG(20, "超大"), VERY_VERY_BIG(22,
                "特大");

        private int value;
        private String strName;

        FontSizeType(int value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        public String strName() {
            return strName;
        }

        public int value() {
            return value;
        }

        /**
         * Needs an exact match: valueOf(16) gives NORMAL, but an in-between size such as 15
         * returns null rather than the nearest size.
         */
        public static FontSizeType valueOf(int value) {

            FontSizeType[] enums = FontSizeType.values();
            for (FontSizeType m : enums) {
                if (m.value == value) {
                    return m;
                }
            }
            return null;
        }

    }

    public enum ShareType {
        /**
         * The only share source; its code is the string "1", compared with equals.
         */
        WEBO("1", "朋友圈分享");
        private String value;
        private String strName;

        ShareType(String value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        public String strName() {
            return strName;
        }

        public String value() {
            return value;
        }

    }

    public enum TalkBgImgType {
        /**
         * Code 1 means the talk background comes from a built-in drawable and 2 means it comes
         * from a path.
         */
        DRAWABLE(1, "DRAWABLE"), PATH(2, "PATH");

        private Integer value;
        private String strName;

        TalkBgImgType(Integer value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        public String strName() {
            return strName;
        }

        public Integer value() {
            return value;
        }
    }

    /**
     * 添加的类型
     */
    public enum AddManType {
        /**
         * Two permission states, 1 to allow and 2 to forbid, with a trailing comma kept before the
         * semicolon.
         */
        ALLOW(1, "ALLOW"), FORBID(2, "FORBID"),;

        private Integer value;
        private String strName;

        AddManType(Integer value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        public String strName() {
            return strName;
        }

        public Integer value() {
            return value;
        }
    }

    /**
     * 是否强制修改密码
     */
    public enum LoginJoinIsModifyPwdEnum {

        /**
         * Go by the labels, not the constant names: code 1 is labelled as not forcing a password
         * change, and code 2 as forcing one.
         */
        INEDIT_PWD(1, " 不强制"), NOTEDIT_PWD(2, "强制");

        private Integer value;
        private String strName;

        LoginJoinIsModifyPwdEnum(Integer value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        public String strName() {
            return strName;
        }

        public Integer value() {
            return value;
        }
    }

    public enum DocumentType {
        /**
         * Separates the user's own documents (1) from company documents (2).
         */
        MY(1, "MY"), COMPANY(2, "COMPANY"),;

        private Integer value;
        private String strName;

        DocumentType(Integer value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        public String strName() {
            return strName;
        }

        public Integer value() {
            return value;
        }
    }

    public enum DocType {
        /**
         * Code 1 is a plain file and code 2 a document entry.
         */
        FILE(1, "FILE"), DOC(2, "DOC"),;

        private Integer value;
        private String strName;

        DocType(Integer value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        public String strName() {
            return strName;
        }

        public Integer value() {
            return value;
        }
    }

    public enum VoiceTypeEnum {
        /**
         * The VOICE label begins with a space, so a comparison with the bare text "VOICE" does not
         * match strName().
         */
        VOICE(1, " VOICE"), SILENCE(2, "SILENCE"),;

        private Integer value;
        private String strName;

        VoiceTypeEnum(Integer value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        public String strName() {
            return strName;
        }

        public Integer value() {
            return value;
        }
    }

    public enum CompanyPlugEnum {
        /**
         * Code 1 marks a plug-in entry and 2 a URL entry. The PLUG_IN label also starts with a
         * space.
         */
        PLUG_IN(1, " PLUG_IN"), URL(2, "URL"),;

        private Integer value;
        private String strName;

        CompanyPlugEnum(Integer value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        public String strName() {
            return strName;
        }

        public Integer value() {
            return value;
        }
    }

    public enum TitlePopQuickEnum {
        /**
         * Codes are 1, 2, 3 and 6, with no constant for 4 or 5. There is no lookup by code, so
         * callers compare value() themselves.
         */
        TALK(1, " TALK"), DISCUSS(2, "DISCUSS"),
        WEBO(3, "WEBO"), TMP(6, "tmp");

        private Integer value;
        private String strName;

        TitlePopQuickEnum(Integer value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        public String strName() {
            return strName;
        }

        public Integer value() {
            return value;
        }
    }

    public enum DownloadType {
        /**
         * Code 1 and code 2 pick between the two download sources named by the constants. There is
         * no reverse lookup by code.
         */
        SYTEVIO(1, "SYTEVIO"), REAL(2, "REAL"),;

        private Integer value;
        private String strName;

        DownloadType(Integer value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        public String strName() {
            return strName;
        }

        public Integer value() {
            return value;
        }
    }
}
