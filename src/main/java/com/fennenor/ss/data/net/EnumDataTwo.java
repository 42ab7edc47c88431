/*
 * Groups several int-coded enums, each pairing a numeric value with a name string. Callers read
 * value() and strName(), or getValue and getStrName for RefreshEnum. MsgListLevelType,
 * MsgBusinessType and RefreshEnum also map an int back by a linear scan over values(), and return
 * null when nothing matches. The codes are fixed by the constant declarations, so changing one
 * changes what every lookup returns.
 */
package com.fennenor.ss.data.net;

public class EnumDataTwo {

    /**
     * Codes start at -1 for NONE, so 0 matches no constant. There is no int-to-constant lookup in
     * this enum.
     */
    public static enum FriendStatusType{
        NONE(-1,"非好友关系"),
        NORMAL(1,"正常"),
        DELETE(2,"删除"),
        BLACKLIST(3, "黑名单"),
        WQTEAM(4, "商商团队");

        private int value;
        private String strName;

        private FriendStatusType(int value, String strName){
            this.value = value;
            this.strName = strName;
        }
        public String strName(){
            return strName;
        }
        public int value(){
            return value;
        }

    }

    /**
     * Codes run from 1 to 6 with no gaps. There is no reverse lookup, so callers compare value()
     * themselves.
     */
    public static enum EmpStatsType {
        NORMAL(1, "在职"),
        LEAVE(2, "离职"),
        DELETE(3, "删除"),
        SETADMIN(4, "设为分组管理员"),
        CANCELMANAGER(5 , "取消管理员"),
        SET_BUSI_ADMIN(6, "设为管理员");

        private int value;
        private String strName;

        private EmpStatsType(int value, String strName) {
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

    public static enum MsgListLevelType {
        ONE(1, "一级列表"),
        TWO(2, "二级列表");

        private int value;
        private String strName;

        private MsgListLevelType(int value, String strName) {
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
         * Overloads the built-in valueOf(String) with an int key. valueOf(2) returns TWO, while
         * valueOf(0) or valueOf(3) returns null, so callers must check for null.
         */
        public static MsgListLevelType valueOf(int value)  
        {  
            for(MsgListLevelType type : MsgListLevelType.values())  
            {  
                if(type.value == value)  
                {  
                    return type;  
                }  
            }  
            return null;  
        }  
    }

    /**
     * <PRE>
     * 各业务类型的通知枚举
     * </PRE>
     */
    public static enum MsgBusinessType{
        /**
         * Codes are sparse, jumping from 0 to 4 and on up to 32. Numbers in the gaps, such as 5 or
         * 12, match no constant.
         */
        NONE(0,"一级列表"),
        NOTICE(4, "通知"),
        MSG_CENTER(6,"消息"),
        TALK(7,"聊天"),
        DISCUSS(8, "群聊"),
        MC_OUT_MSG(9,"外部消息"),
        MC_WEBO(10,"微博"),
        MC_DISCUSS(11,"群聊申请"),
        MC_ENTERPRISE_CONTACT(16,"组织联系人"),
        MC_CO_INFO(19,"申请-组织信息"),
        MC_ACTIVITY(20,"活动"),
        HB_MSG(21,"我的钱包"),
        HB_REMOVE_MSG(22, "提现发起"),
        HB_COME_MSG(23, "提现到帐"),
        ORDER_PAY_MSG(32, "订单支付和订单收款")
        ;

        private int value;
        private String strName;

        private MsgBusinessType(int value, String strName){
            this.value = value;
            this.strName = strName;
        }

        public String strName(){
            return strName;
        }
        public int value(){
            return value;
        }
        /**
         * Scans the constants in declaration order and returns the first whose code equals value;
         * for example, valueOf(21) gives HB_MSG. An unknown code gives null rather than an
         * exception.
         */
        public static MsgBusinessType valueOf(int value)
        {
            for(MsgBusinessType type : MsgBusinessType.values())
            {
                if(type.value == value)
                {
                    return type;
                }   
            }
            return null;
        }
    }

    public static enum RefreshEnum {
        /**
         * getStrName returns this second argument, not name(). Most entries use the lower-case
         * constant name, so code must not assume the two strings match.
         */
        WC_ADD(1, "WC_ADD"), WEBO_ADD(2, "WC_ADD"), MEMBER_ACTIVITY(3, "通讯录-界面刷新"), DISCUSS_AVATAR(4,
                "discuss_avatar"),

        CONTACT(17, "contact"), UPFILE_SUCCESS(18, "upfile_success"),

        RELOAD_BY_AUTO(25, "reload_by_auto"), MODIFY_DEP_NAME(26, "modify_dep_name"),
                REFRESH_USER_INFO(27, "refresh_user_info"),
        REFRESH_ACTIVITY(28, "refresh_activity"), REFRESH_URGENT(29, "refresh_urgent"), HAS_BANNER(30, "has_banner"),

        LOGIN_OTH_DEVICE(36, "login_oth_device"), LEAVE_COMPANY(37, "leave_company");

        private int value;
        private String strName;

        private RefreshEnum(int value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        public int getValue() {
            return value;
        }

        public String getStrName() {
            return strName;
        }

        /**
         * Returns only the string for a code, not the constant. getNameByValue(17) gives
         * "contact", and a code outside the declared set, such as 5, gives null.
         */
        public static String getNameByValue(int value) {
            for (RefreshEnum typeEnum : RefreshEnum.values()) {
                if (typeEnum.getValue() == value) {
                    return typeEnum.strName;
                }
            }
            return null;
        }

    }
    /**
     * <PRE>
     * 推送消息时，指定是请求(1)还是接收(2)的枚举
     * </PRE>
     */
    public static enum receiveType{
        /**
         * The constant names are lower-case, so name() and valueOf(String) use "request" and
         * "receive", not upper-case forms.
         */
        request(1,"请求"),
        receive(2,"推送");
        
        private int value;
        private String strName;
        
        private receiveType(int value, String strName){
            this.value = value;
            this.strName = strName;
        }
        
        public String strName(){
            return strName;
        }
        public int value(){
            return value;
        }

    }
    
    /**
     * <PRE>
     * 草稿类型的枚举，
     *  草稿类型暂时只有考勤、拜访草稿
     * </PRE>
     */
    public static enum DraftType {
        /**
         * There are only the codes 1 and 2. strName differs from name() for CHECKIN, whose string
         * is "CHECKIN_DRAFT".
         */
        VISIST(1, "VISIST"), 
        CHECKIN(2, "CHECKIN_DRAFT");

        private int value;
        private String strName;

        private DraftType(int value, String strName) {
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


}
