/*
 * Defines the work module's fixed codes as nested enums. Each enum pairs an integer or string code
 * with Chinese label text, and some also carry a drawable resource id, a prompt hint or a data
 * class. Fields are assigned only in the constructors, so the constants hold no changing state.
 * Lookup methods scan values() in declaration order and return null when nothing matches. Some
 * lookups return the constant itself and others return only its label, so callers must check which
 * one they get back.
 */
package com.fennenor.ss.data;

import com.baidu.mapapi.search.core.PoiInfo;
import com.fennenor.ss.R;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.data.net.member.MemberData;
import com.fennenor.ss.data.net.work.discuss.DiscussData;
import com.fennenor.ss.data.net.work.discuss.DiscussProgress;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.data.net.wq.talk.TalkListData;
import com.fennenor.ss.modules.work.urgent.assist.UrgentData;
import com.sytevio.utils.StrUtil;

public class WorkEnum {

	/**
	 * Holds two unrelated numbers per state. value is the code that valueOf matches, and index is
	 * a separate number (0 and 3 here), so one must not be passed where the other is expected.
	 */
	public enum DSStatusEnum {
		DS_STATE_NORMAL(2, "正常", 0),
		DS_STATE_COMPLETE(3, "完成", 3);

		private int value;
		private String strName;
		private int index;

		private DSStatusEnum(int value, String strName, int index) {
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
		 * This int overload sits beside the built-in valueOf(String). For example, valueOf(3)
		 * gives DS_STATE_COMPLETE, but valueOf(0) gives null because 0 is only an index, never a
		 * value.
		 */
		public static DSStatusEnum valueOf(int value) {
			for (DSStatusEnum state : DSStatusEnum.values()) {
				if (state.value() == value) {
					return state;
				}
			}
			return null;
		}
	}

	/**
	 * Uses code 1 for modified and 2 for unmodified, so 0 is not a valid code here.
	 */
	public enum FileEditEnum {
		YES(1, "已修改"), NO(2, "未修改");
		private int value;
		private String str;

		private FileEditEnum(int value, String str) {
			this.value = value;
			this.str = str;
		}

		public int value() {
			return value;
		}

		public String str() {
			return str;
		}

	}

	/**
	 * FINISHED is 1 and COMMON is 2; no lookup exists, so callers compare against value()
	 * directly.
	 */
	public enum UrgentFinshEnum {
		FINISHED(1, "已完成"), COMMON(2, "正常");
		private int value;
		private String str;

		private UrgentFinshEnum(int value, String str) {
			this.value = value;
			this.str = str;
		}

		public int value() {
			return value;
		}

		public String str() {
			return str;
		}
	}

	/**
	 * Has a single constant whose value -1 stands for no department filter applied.
	 */
	public enum DepFilterEnum {
		NONE(-1, "没有filter");
		private int value;
		private String str;

		private DepFilterEnum(int value, String str) {
			this.value = value;
			this.str = str;
		}

		public int value() {
			return value;
		}

		public String str() {
			return str;
		}
	}

	/**
	 * Like PunchExtEnum and PunchAutoEnum below, uses 1 for yes and 2 for no.
	 */
	public enum PunchRemindEnum {
		YES(1, "提醒"),
		NO(2, "不提醒");
		private int value;
		private String str;

		private PunchRemindEnum(int value, String str) {
			this.value = value;
			this.str = str;
		}

		public int value() {
			return value;
		}

		public String str() {
			return str;
		}
	}

	public enum PunchExtEnum {
		YES(1, "还继续自动打卡"),
		NO(2, "不继续自动打卡");
		private int value;
		private String str;

		private PunchExtEnum(int value, String str) {
			this.value = value;
			this.str = str;
		}

		public int value() {
			return value;
		}

		public String str() {
			return str;
		}
	}

	public enum PunchAutoEnum {
		YES(1, "自动"),
		NO(2, "不自动");
		private int value;
		private String str;

		private PunchAutoEnum(int value, String str) {
			this.value = value;
			this.str = str;
		}

		public int value() {
			return value;
		}

		public String str() {
			return str;
		}
	}

	/**
	 * hint holds the prompt text shown with a reason, and it is empty for COMMON and for values 7
	 * to 10. COMMON uses -1, so it cannot collide with the positive reason codes 1 to 10.
	 */
	public enum PunchReasonEnum {
		COMMON(-1, "正常", ""),
		ON(1, "迟到说明", "你迟到啦，请补充理由"),
		OFF(2, "早退说明", "还没到下班时间，请补充理由"),
		OUTSIDE(3, "范围外说明", "你不在打卡范围内，请拍照说明你的位置"),
		Overtime(4, "加班说明", "今天不是工作日，请补充加班理由"),
		EXT_ERROR_TIME(5, "打卡时间说明", "已过打卡时间"),
		EXT_WORK_PUNKED(6, "早上已打卡", "早上打过卡了哦"),
		EXT_NO_RULE(7, "不需要打卡", ""),
		EXT_TODAY_DONOT(8, "今天不需要打卡", ""),
		EXT_NEW_DEVICE(9, "新设备", ""),
		EXT_NO_AUTO(10,"没有设置自动","");
		private int value;
		private String str;
		private String hint;

		private PunchReasonEnum(int value, String str, String hint) {
			this.value = value;
			this.str = str;
			this.hint = hint;
		}

		public int value() {
			return value;
		}

		public String str() {
			return str;
		}

		public String hint() {
			return hint;
		}

		/**
		 * Finds the constant by exact code match. valueOf(5) returns EXT_ERROR_TIME, while
		 * valueOf(0) or valueOf(11) returns null.
		 */
		public static PunchReasonEnum valueOf(int value) {
			for (PunchReasonEnum remindEnum : PunchReasonEnum.values()) {
				if (remindEnum.value() == value) {
					return remindEnum;
				}
			}
			return null;
		}
	}

	/**
	 * Start of work is 1 and end of work is 2.
	 */
	public enum PunchWorkEnum {
		WORK_START(1, "上班"), WORK_END(2, "下班");
		private int value;
		private String str;

		private PunchWorkEnum(int value, String str) {
			this.value = value;
			this.str = str;
		}

		public int value() {
			return value;
		}

		public String str() {
			return str;
		}
	}

	/**
	 * INIT (-1) marks a not-yet-known state. For a known state, YES is 1 and NO is 0.
	 */
	public enum PunchCanSeeEnum {
		INIT(-1, "INIT"),
		YES(1, "是"), NO(0, "否");
		private int value;
		private String str;

		private PunchCanSeeEnum(int value, String str) {
			this.value = value;
			this.str = str;
		}

		public int value() {
			return value;
		}

		public String str() {
			return str;
		}
	}

	/**
	 * The yes/no codes are the reverse of PunchCanSeeEnum: here YES is 0 and NO is 1. Compare
	 * against these constants rather than assuming 1 means yes.
	 */
	public enum PunchAdminEnum {
		INIT(-1, "INIT"),
		YES(0, "是"), NO(1, "否");
		private int value;
		private String str;

		private PunchAdminEnum(int value, String str) {
			this.value = value;
			this.str = str;
		}

		public int value() {
			return value;
		}

		public String str() {
			return str;
		}
	}

	/**
	 * YES is 1 and NO is 0 here.
	 */
	public enum DeviceNewEnum {
		YES(1, "是"), NO(0, "否");
		private int value;
		private String str;

		private DeviceNewEnum(int value, String str) {
			this.value = value;
			this.str = str;
		}

		public int value() {
			return value;
		}

		public String str() {
			return str;
		}
	}

	/**
	 * YES is 2 and NO is 1, the reverse of IsAllEnum, and DelayEnum uses the same mapping.
	 */
	public enum EarlyEnum {
		YES(2, "是"), NO(1, "否");
		private int value;
		private String str;

		private EarlyEnum(int value, String str) {
			this.value = value;
			this.str = str;
		}

		public int value() {
			return value;
		}

		public String str() {
			return str;
		}
	}

	public enum DelayEnum {
		YES(2, "是"), NO(1, "否");
		private int value;
		private String str;

		private DelayEnum(int value, String str) {
			this.value = value;
			this.str = str;
		}

		public int value() {
			return value;
		}

		public String str() {
			return str;
		}
	}

	public enum IsAllEnum {
		YES(1, "是"), NO(2, "否");
		private int value;
		private String str;

		private IsAllEnum(int value, String str) {
			this.value = value;
			this.str = str;
		}

		public int value() {
			return value;
		}

		public String str() {
			return str;
		}
	}

	/**
	 * value runs from 1 for Monday to 7 for Sunday. str is the single-character day label and
	 * displayname is the full day name.
	 */
	public enum WorkDayEnum {
		Monday(1, "一", "星期一"),
		Tuesday(2, "二", "星期二"),
		Wednesday(3, "三", "星期三"),
		Thursday(4, "四", "星期四"),
		Friday(5, "五", "星期五"),
		Saturday(6, "六", "星期六"),
		Sunday(7, "日", "星期日");
		private int value;
		private String str;
		private String displayname;

		private WorkDayEnum(int value, String str, String displayname) {
			this.value = value;
			this.str = str;
			this.displayname = displayname;
		}

		public int value() {
			return value;
		}

		public String str() {
			return str;
		}

		public String displayName() {return displayname;}

		/**
		 * Returns the short str label, not the constant or displayName. For example, valueOf(1)
		 * gives "一" and valueOf(7) gives "日", while 0 or 8 gives null.
		 */
		public static String valueOf(int value) {
			for (WorkDayEnum typeEnum : WorkDayEnum.values()) {
				if (typeEnum.value() == value) {
					return typeEnum.str();
				}
			}
			return null;
		}
	}

	/**
	 * MAN, DEP and ALL are numbered 1, 2 and 3, one code per punch target scope.
	 */
	public enum PunchManEnum {
		MAN(1, "个人"), DEP(2, "分组"), ALL(3, "全体成员");
		private int value;
		private String str;

		private PunchManEnum(int value, String str) {
			this.value = value;
			this.str = str;
		}

		public int value() {
			return value;
		}

		public String str() {
			return str;
		}

		/**
		 * Returns only the label text for a scope code, so valueOf(2) gives "分组", and unknown
		 * codes give null.
		 */
		public static String valueOf(int value) {
			for (PunchManEnum typeEnum : PunchManEnum.values()) {
				if (typeEnum.value() == value) {
					return typeEnum.str();
				}
			}
			return null;
		}
	}

	/**
	 * Codes run from 0 (NORMAL) to 7 with no gaps.
	 */
	public enum PunchStatusEnum {
		NORMAL(0, "正常"),
		DELAY(1, "迟到"),
		LEAVE_EARLY(2, "早退"),
		OUTSIDE(3, "范围外"),
		NEW_DEVICE(4, "新设备"),
		NO_PUNCH(5, "未打卡"),
		EATRA_DAY(6, "加班"),
		NO_END(7, "未签退");
		private int value;
		private String str;

		private PunchStatusEnum(int value, String str) {
			this.value = value;
			this.str = str;
		}

		public int value() {
			return value;
		}

		public String str() {
			return str;
		}

		/**
		 * Returns the label, not the constant. valueOf(0) gives the NORMAL text and valueOf(8)
		 * gives null.
		 */
		public static String valueOf(int value) {
			for (PunchStatusEnum typeEnum : PunchStatusEnum.values()) {
				if (typeEnum.value() == value) {
					return typeEnum.str();
				}
			}
			return null;
		}
	}

	/**
	 * Each tile has a string key, a label, a drawable and a numeric id. The ids are sparse (1, 7,
	 * 8, 12, 13), so they are not positions in a list.
	 */
	public enum WorkItemEnum {
		NOTICE("notice", "通知", R.drawable.btn_announcement, 1),
		FILE("file", "文件", R.drawable.btn_document, 7),
		DISCUSS("meeting", "群聊", R.drawable.btn_mc, 8),
		BLANK("blank", "", R.drawable.icon_blank, 12),
		MORE("more", "更多", R.drawable.btn_more, 13);

		private String key;
		private String name;
		private Integer pic;
		private int id;

		private WorkItemEnum(String key, String name, Integer pic, int id) {
			this.key = key;
			this.name = name;
			this.pic = pic;
			this.id = id;
		}

		public String getKey() {
			return this.key;
		}

		public String getName() {
			return this.name;
		}

		public Integer getPic() {
			return this.pic;
		}

		public int getId() {
			return id;
		}

		/**
		 * Matching ignores case, so keyOf("FILE") returns FILE. A null argument matches nothing,
		 * because equalsIgnoreCase(null) returns false, and it yields null.
		 */
		public static WorkItemEnum keyOf(String paramMid) {
			for (WorkItemEnum me : values()) {
				if (me.getKey().equalsIgnoreCase(paramMid)) {
					return me;
				}
			}
			return null;
		}

		/**
		 * Matches the id exactly. idOf(7) returns FILE, while an id in a gap such as 2 returns
		 * null.
		 */
		public static WorkItemEnum idOf(int paramId) {
			for (WorkItemEnum me : values()) {
				if (me.getId() == paramId) {
					return me;
				}
			}
			return null;
		}
	}

	/**
	 * P_ codes (1, 3, 4, 8) describe the applicant's view and A_ codes (11 to 14) the approver's
	 * view. A_WAIT and A_DOING share the same label, so the label alone cannot tell them apart.
	 */
	public enum ApprovalStatusEnum {
		P_WAITRES(1, "审批中"),
		P_ALLPASS(3, "已通过"),
		P_FAILPASS(4, "已驳回"),
		P_BACK(8, "已撤回"),

		A_WAIT(11, "待审批"),
		A_DOING(12, "待审批"),
		A_PASS(13, "已同意"),
		A_NOTPASS(14, "已驳回");

		private int value;
		private String str;

		private ApprovalStatusEnum(int value, String str) {
			this.value = value;
			this.str = str;
		}

		public int value() {
			return value;
		}

		public String str() {
			return str;
		}

		/**
		 * Returns label text only. valueOf(12) and valueOf(11) give identical strings, and
		 * valueOf(2) gives null.
		 */
		public static String valueOf(int value) {
			for (ApprovalStatusEnum typeEnum : ApprovalStatusEnum.values()) {
				if (typeEnum.value() == value) {
					return typeEnum.str();
				}
			}
			return null;
		}
	}

	/**
	 * 1 is a general approval and 2 is a reimbursement approval.
	 */
	public enum ApprovalTypeEnum {
		APPROVAL(1, "通用审批"),
		REIMBURSE(2, "报销审批");
		private int value;
		private String str;

		private ApprovalTypeEnum(int value, String str) {
			this.value = value;
			this.str = str;
		}

		public int value() {
			return value;
		}

		public String str() {
			return str;
		}
	}

	/**
	 * Roles 1 to 3 are numbered in sequence, and OTHER jumps to 9.
	 */
	public enum ApprovalManTypeEnum {
		PROPOSER(1, "申请人"),
		APPROVER(2, "审批人"),
		INFORMED(3, "知会人"),
		OTHER(9,"其它");
		private int value;
		private String str;

		private ApprovalManTypeEnum(int value, String str) {
			this.value = value;
			this.str = str;
		}

		public int value() {
			return value;
		}

		public String str() {
			return str;
		}
	}

	/**
	 * type and body are equal for every constant. type also serves as the prefix number that
	 * getRealId strips from ids.
	 */
	public enum SelTypeEnum {
		SEL_CONTACT(0, 0),
		SEL_DEP(1, 1),
		SEL_TAG(2, 2),
		SEL_ALL(3, 3);
		private int type;
		private int body;

		private SelTypeEnum(int type, int body) {
			this.type = type;
			this.body = body;
		}

		public int getType() {
			return type;
		}

		public int getBody() {
			return body;
		}

		/**
		 * Input that StrUtil.isEmptyOrNull accepts becomes "". SEL_CONTACT ids are returned as
		 * given, while other types remove the "type=" text. For example, SEL_DEP.getRealId("1=45")
		 * gives "45". String.replace removes every occurrence of that text, not only a leading
		 * one.
		 */
		public String getRealId(String bodyStr) {
			if (StrUtil.isEmptyOrNull(bodyStr)) {
				bodyStr = "";
			}else if(type != SEL_CONTACT.getType()){
				bodyStr = bodyStr.replace(type + "=", "");
			}
			return bodyStr;
		}

	}

	/**
	 * The mids are negative for built-in entries except DEPARTMENT, which uses 5. pic is the
	 * drawable resource shown for the entry.
	 */
	public enum MemberEnum {
		NEW_CO_WORKER(-101, "新成员", R.drawable.icon_zuzhi_xcy),
		DISCUSS(-102, "群聊", R.drawable.icon_zuzhi_qunliao),
		DEPARTMENT(5, "组织架构", R.drawable.icon_zuzhi_zzjg),
		ALL_CONTACT(-105, "全体成员", R.drawable.enterprise_default),
		APP_NOTICE(-201, "通知", R.drawable.icon_tongzhi),
		APP_FILE(-202, "文件", R.drawable.icon_document),
		APP_URGENT(-203, "供需", R.drawable.icon_shangji),
		APP_CHAMBER_ACT(-204, "动态", R.drawable.icon_dongtai);

		private int mid;
		private String name;
		private Integer pic;

		private MemberEnum(int mid, String name, Integer pic) {
			this.mid = mid;
			this.name = name;
			this.pic = pic;
		}

		public int getMid() {
			return this.mid;
		}

		public String getName() {
			return this.name;
		}

		public Integer getPic() {
			return this.pic;
		}

		/**
		 * Matches mid exactly, so midOf(5) returns DEPARTMENT and midOf(-103) returns null.
		 */
		public static MemberEnum midOf(int paramMid) {
			for (MemberEnum me : values()) {
				if (me.getMid() == paramMid) {
					return me;
				}
			}
			return null;
		}

	}

	/**
	 * cls names the data type a search produces or lists. Codes 1 to 3 cover local searches and
	 * 101 to 107 network searches. Hints and classes repeat across constants: S_MEMBER and
	 * S_CONTACT share a hint, and S_ALL_ON_HOME reuses PoiInfo with code 0.
	 */
	public enum SearchEnum {
		S_MEMBER(1, "搜索联系人", MemberData.class),
		S_CONTACT(2, "搜索联系人", EnterpriseContact.class),
		S_TALKLIST(3, "搜索聊天列表", TalkListData.class),
		S_NET_COMPANY(101, "请输入组织名称/组织号", CompanyInfoData.class),
		S_NET_DISCUSS(102, "搜索群聊", DiscussData.class),
		S_NET_MEMBER(103, "搜索朋友", MemberData.class),
		S_NET_MSG(104, "搜索聊天记录", MsgData.class),
		S_NET_DPROGRESS(105, "搜索群聊记录", DiscussProgress.class),
		S_NET_POIINFO(106, "搜索附近位置", PoiInfo.class),
		S_NET_URGENT_SUPPLY(107, "搜索供需", UrgentData.class),
		S_ALL_ON_HOME(0, "搜索", PoiInfo.class);

		private String hint;
		private Integer value;
		private Class<?> cls;

		private SearchEnum(int value, String hint, Class<?> cls) {
			this.value = value;
			this.hint = hint;
			this.cls = cls;
		}

		public String getHint() {
			return this.hint;
		}

		/**
		 * value is stored as an Integer and is unboxed here to an int.
		 */
		public int value() {return this.value; }

		public Class<?> getCls() {
			return cls;
		}

		/**
		 * valueOf(106) returns S_NET_POIINFO and valueOf(4) returns null. The int parameter
		 * selects this overload over the built-in valueOf(String).
		 */
		public static SearchEnum valueOf(int tmpValue) {
			for (SearchEnum se : values()) {
				if (se.value() == tmpValue) {
					return se;
				}
			}
			return null;
		}
	}

	/**
	 * Values 1 to 6 order the relationship steps with a local contact, from not using the app
	 * through to blocked. strName is the label for each step.
	 */
	public enum LocalContactEnum {

		NOT_IN_SYTEVIO(1, "邀请"),

		NOT_REQ(2, "添加"),

		IN_REQ(3, "等待验证"),

		REQED(4, "接受"),

		IS_FRIEND(5, "已添加"),

		IS_BLOCK(6, "黑名单");

		private Integer value;
		private String strName;

		private LocalContactEnum(int value, String strName) {

			this.value = value;
			this.strName = strName;
		}

		public String strName() {

			return this.strName;
		}

		public int value() {

			return this.value;
		}

	}

	/**
	 * 1 marks a system-generated dynamic and 2 a user-posted one.
	 */
	public enum DynamicEnum {

		DYNAMIC_SYSTEM(1, "system"),

		DYNAMIC_USER(2, "user");

		private int value;
		private String strName;

		private DynamicEnum(int value, String strName) {

			this.value = value;
			this.strName = strName;
		}

		public String strName() {

			return this.strName;
		}

		public int value() {

			return this.value;
		}

	}

	/**
	 * Declaration order differs from value order (MEMBER 15 is listed before DISCUSS 14), so
	 * ordinal() must not be used in place of value().
	 */
	public enum RefeshKey {

		WEBO(10, "微博"),
		CONTACT(12, "通讯录"),
		ENTERPRISE_INFO(13, "组织信息"),
		MEMBER(15, "朋友"),
		DISCUSS(14, "群聊"),
		DISCUSS_DETAIL(16, "群聊详情"),
		DISCUSS_BG(17, "群聊背景"),
		DEPARTMENT(20, "添加分组"),
		TALK_STATE(21, "聊天状态"),
		MSG_NEW(22, "新聊天或者群聊消息");

		private int value;
		private String description;

		private RefeshKey(int value, String description) {

			this.value = value;
			this.description = description;
		}

		public int value() {
			return this.value;
		}

		public String description() {
			return this.description;
		}

		/**
		 * Returns the constant whose value matches exactly. valueOf(14) gives DISCUSS, and any
		 * unlisted number, such as 11, gives null.
		 */
		public static RefeshKey valueOf(int value) {

			for (RefeshKey key :

			RefeshKey.values()) {

				if (key.value() == value) {
					return key;
				}
			}
			return null;
		}
	}
}
