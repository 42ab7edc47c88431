/*
 * Gathers the app's shared constants in one holder: integer action and request codes, string keys,
 * action names, size and time limits, and a few values taken from the device. Most fields are
 * static final primitives or strings, which Java inlines into calling classes at compile time, so
 * changing one means rebuilding every class that uses it. The non-final fields are read live and
 * can be reassigned at runtime. Two path fields call PathUtil once, when the class is first
 * initialized, while stdLength() asks DeviceUtil again on every call.
 */
package com.fennenor.ss.data.global;

import com.sytevio.utils.DeviceUtil;
import com.sytevio.utils.datastorage.file.PathUtil;
import com.sytevio.utils.view.jazzyviewpager.JazzyViewPager;

public class GlobalConstants {
    public static final String DRAWABLE_NAME = "drawable";

    // -------------项目相关--------------
    public static final int ID_ALL = 10;// 默认取全部
    public static final int ID_CHECK = 11;// 审阅中

    /**
     * Action codes are bare ints rather than an enum, so the compiler cannot tell a value from one
     * group apart from a value in another, and several values repeat across groups below; a
     * comparison only means something inside the group it was written for.
     */
    public static final int ID_COM = 6;// 重新开启
    public static final int ID_COMPLETE = 2; // 执行完毕
    public static final int ID_COPY = 19;//
    public static final int ID_DELETE = 3;//
    public static final int ID_RESTART = 4;
    public static final int ID_RUN = 5;
    public static final int ID_SHARE = 20;
    public static final int ID_SHARE_TO_WB = 21;
    public static final int ID_NEW_TASK = 22; // 添加任务
    public static final int ID_DELETE_PART_IN = 25; // 删除人员
    public static final int ID_TASK_MOVE = 26; // 移动任务
    public static final int ID_MOVE_TO_PROJECT = 27;// 移动到项目或者从项目中移动出去
    public static final int ID_MOVE_TO_PROJECT_TASK = 28;// 移动到任务或者从任务中移动出去
    public static final int ID_EDIT = 1; //
    public static final int ID_REMIND = 7;//
    /**
     * The channel codes reuse values from the action codes above: 5, 6 and 11 also stand for
     * ID_RUN, ID_COM and ID_CHECK, so these three are only distinct among themselves.
     */
    public static final int ID_CHANNEL_TIME = 5;
    public static final int ID_CHANNEL_STATUS = 6;
    public static final int ID_CHANNEL_DEFAULT = 11;

    public static final int ID_CATELOGE_TITLE = 12;
    public static final int ID_CATELOGE_PRIN = 13;
    public static final int ID_CATELOGE_ENDP = 14;

    /**
     * ID_CHARGE shares 7 with ID_REMIND. Together with ID_OTHER and ID_PART it forms the run 7 to
     * 9, so the group a value is tested in decides which meaning applies.
     */
    public static final int ID_CHARGE = 7;
    public static final int ID_OTHER = 8;
    public static final int ID_PART = 9;
    public static final int ID_JOIN_DISCUSS = 23;

    // --------------相关----------------
    public static final String KEY_MESSAGE = "message";
    /**
     * Keys are matched by exact string content, so whoever stores a value and whoever reads it
     * must use the same constant; editing the text here changes both sides at once only after both
     * are recompiled.
     */
    public static final String KEY_HISTORY = "history";
    public static final String KEY_IMAGE_SELECT_SIZE = "select_size";
    public static final String KEY_CONTACT_NO_TALK = "contact_no_talk";
    public static final String KEY_CONTACT = "contact";
    public static final String KEY_GLOBALMSG = "key_globalmsgid";
    public static final String KEY_TITLE = "title";
    /**
     * Holds the same text as KEY_TITLE, so within any one key-value store these two constants
     * address the same entry, and a value put under either one is read back by the other.
     */
    public static final String KEY_TOP_BANNER_TITLE = "title";
    public static final String KEY_VIDEO_PATH = "video_path";
    public static final String KEY_VIDEO_URI = "video_uri";
    public static final String KEY_VIDEO_TIME = "video_time";
    public static final String KEY_CAN_SELECT = "canSelct";
    public static final String KEY_PROJECT_DATA = "project_data ";

    public static final String KEY_PARAM_CONTACT_MID = "key_contact_mid";
    public static final String KEY_PARAM_CONTACT_NAME = "key_contact_name";
    public static final String KEY_PARAM_DEPART_NAME = "key_depart_name";
    public static final String KEY_PARAM_DEPART_ID = "key_depart_id";
    public static final String KEY_REGUSER = "regUser";
    public static final String KEY_TKID = "key_tkid";
    public static final String KEY_TASK_FATHER_TKID = "key_task_father_tkid";
    public static final String KEY_B_ID = "key_b_id";
    public static final String KEY_SEL_ID = "selId";
    public static final String KEY_PK_TYPE = "PK_TYPE";

    public static final String KEY_ATTACH = "key_attach";
    public static final String KEY_ATTACH_OP = "key_attach_op";
    public static final String KEY_ATTACH_UPLOAD = "key_attach_upload";
    public static final String KEY_SELECT_TYPE = "select_type";
    public static final String KEY_DOWN_ID = "download_id";
    public static final String KEY_DOWN_PERCENT = "download_percent";
    public static final String KEY_DOWN_FILE = "download_file";
    public static final String KEY_DOWN_COMPLETE = "download_complete";

    public static final String KEY_ITYPE_UP_FILE = "key_itype_up_file";
    public static final String KEY_ITYPE_UP_FILE_ADD = "key_itype_up_file_add";
    public static final String KEY_MC_TYPE = "key_mc_type";
    public static final String KEY_MC_READED = "key_mc_readed";
    public static final String KEY_COID = "param_coid";
    public static final String KEY_CO_INFO = "co_info";

    public static final String KEY_TRANS_DATA = "trans_data";
    public static final String KEY_EXTRAS = "extras";

    public static final String KEY_LOC_DATA = "key_loc_data";

    public static final String KEY_LOC_SELECT_ADDRESS = "key_loc_select_address";
    public static final String KEY_LOC_SELECT_POINTX = "key_loc_select_pointx";
    public static final String KEY_LOC_SELECT_POINTY = "key_loc_select_pointy";

    public static final String KEY_PARAM_DATA = "basedata";
    public static final String KEY_PARAM_ENTITY = "param_discuss";
    public static final String KEY_MSG_TYPE = "key_msg_type";
    public static final String KEY_WS_TYPE = "key_ws_type";
    public static final String KEY_CCPROJECT_MAIN_PER = "ccproject_mainper";
    public static final String KEY_CCPROJECT_SER_CATELOG = "ccproject_catelog";
    public static final String KEY_CCPROJECT_UNIT_NAME = "ccproject_unit_name";
    public static final String KEY_CCPROJECT_UNIT_PEOPLE = "ccproject_unit_people";
    public static final String KEY_CCPROJECT_UNIT_PHONE = "ccproject_unit_phone";
    public static final String KEY_CCPROJECT_DETAIL_ADDRESS = "ccproject_detail_address";

    public static final String KEY_CITY_ID = "cid";
    public static final String KEY_CITY_NAME = "cname";
    public static final String KEY_PROVINCE_ID = "pid";
    public static final String KEY_PROVINCE_NAME = "pname";

    public static final String KEY_SEARCH_TYPE = "search_type";
    public static final String KEY_SEARCH_KEY = "search_key";
    public static final String KEY_SEARCH_MID = "search_mid";

    public static final String KEY_MODIFY_FULL_NAME = "fullname";
    public static final String KEY_MODIFY_NAME = "name";
    public static final String KEY_MODIFY_SYTEVIO = "sytevio";
    public static final String KEY_MODIFY_SYTEVIO_COUNT = "sytevio_count";
    public static final String KEY_MODIFY_SYTEVIO_FLAG = "sytevio_flag";
    public static final String KEY_MODIFY_ENTERPRISE = "enterprise";
    public static final String KEY_MODIFY_SIGNATURE = "signature";
    public static final String KEY_MODIFY_LENGTH = "length";
    public static final String KEY_MODIFY_PROJECT = "modify_project";
    public static final String KEY_MODIFY_TASK = "modify_task";

    public static final String KEY_NEW_PROJECT = "new_project";
    public static final String KEY_NEW_TASK = "new_task";

    public static final String KEY_NEW_PROJECT_PROGRESS = "new_project_progress";
    public static final String KEY_NEW_TASK_PROGRESS = "new_task_progress";

    public static final String KEY_WORK_DETAIL = "workDetail";
    public static final String KEY_PARENT_PROGRESS = "parent_propress";
    public static final String KEY_SEND_WEBO = "send_webo";
    public static final String KEY_SEND_WEBO_COMMENT = "send_webo_comment";
    public static final String KEY_SEND_NOTICE = "send_notice";
    public static final String KEY_SEND_PK = "send_pk";
    public static final String KEY_UPLOAD_DATA = "upload_data";
    public static final String KEY_UPLOAD_FILE = "uploadFile";
    public static final String KEY_UPLOAD = "key_upload";
    public static final String KEY_ADMIN_INFO = "admin_info";
    public static final String KEY_ADDRESS_NAME = "addressname";
    public static final String KEY_ADDREDD_DETAIL_NAME = "adetail";
    public static final String KEY_ORI_TYPE = "originType";
    public static final String KEY_ORI_STR = "originObject";
    public static final String KEY_REMID_TYPE = "remind_type";
    public static final String KEY_REMID_TIME = "remind_time";
    public static final String KEY_MSG_ADD_TASK = "msg_add_task";
    public static final String KEY_MSG_ADD_WEBO = "msg_add_webo";
    public static final String KEY_MSG_ADD_TASK_DETAILS = "msg_add_task_details";
    public static final String KEY_CONTACT_TMP_RETURN = "TMO";
    public static final String KEY_SEL_PROGRESS = "sel_progress";
    public static final String KEY_PART_IN_MOBILE = "part_in_mobile";
    public static final String KEY_PART_IN_EMAIL = "part_in_email";
    public static final String KEY_PART_IN_SYTEVIO = "part_in_sytevio";
    public static final String KEY_WAIT_SEND_PARAM = "wait_send_param";
    public static final String KEY_BASE_INT = "KEY_BASE_INT";
    public static final String KEY_BASE_STRING = "KEY_BASE_STRING";
    public static final String KEY_BASE_BOOLEAN = "KEY_BASE_BOOLEAN";
    public static final String KEY_BASE_DATA = "KEY_BASE_DATA";
    public static final String KEY_BASE_DATA2 = "KEY_BASE_DATA2";
    public static final String KEY_DATA = "KEY_DATA";
    public static final String KEY_IS_FROM_ABOUT = "is_from_about";
    public static final String KEY_IS_NEED_SELECT_COUNTRY = "is_need_select_country";
    // --------------required code----------------

    public static final int REQUESTCODE_FILE_SELECT_CODE = 200;
    /**
     * Request codes are plain ints compared by value, and several repeat across this class
     * (REQUEST_CODE_DEL_PIC and REQUESTCODE_TIME_CHOOSE are both 1), so a caller that checks more
     * than one code must not pick two that are equal.
     */
    public static final int REQUEST_CODE_DEL_PIC = 1;

    public static final int REQUESTCODE_TIME_CHOOSE = 1;
    public static final int REQUESTCODE_TYPE_CHOOSE = 2;
    public static final int REQUESTCODE_REMIND = 3;
    public static final String TIME_CHOOSE_LONG = "time_choose_long";
    public static final String TYPE_CHOOSE_INT = "type_choose_int";

    public static final int REQUESTCODE_ADD = 99;// 添加

    // -------- push？
    public static final String PUSH_CONTENT_KEY = "pushdata";
    public static final String PUSH_TALK_KEY = "push_talk_key";
    public static final String PUSH_MSG_STATUS_KEY = "push_msg_status";

    public static final int REQUESTCODE_CC_ZHAOJIA = 301;
    public static final int REQUESTCODE_CC_JIAOBAN = 302;
    public static final int REQUESTCODE_CC_ADDRESS_DETAIL = 303;
    public static final int REQUESTCODE_CC_MAIN_PER = 304;
    public static final int REQUESTCODE_CC_SER_CATELOG = 300;
    public static final int REQUESTCODE_CC_UNIT_WEITUO = 305;
    public static final int REQUESTCODE_CC_UNIT_JIANZHU = 306;
    public static final int REQUESTCODE_CC_UNIT_SIGONG = 307;
    public static final int REQUESTCODE_CC_UNIT_JIANLI = 308;
    public static final int REQUESTCODE_CC_UNIT_DESIGN = 309;
    public static final int REQUESTCODE_CC_UNIT_BIANZHI = 310;

    /**
     * The profile and content codes run from 100 to 124 with gaps, and
     * REQUESTCODE_NEW_TASK_PROGRESS fills 109 further down; check the whole range before taking a
     * new number.
     */
    public static final int REQUESTCODE_MODIFY_USERNAME = 100;
    public static final int REQUESTCODE_MODIFY_USERSIGNATURE = 101;
    public static final int REQUESTCODE_MODIFY_SYTEVIO = 102;
    public static final int REQUESTCODE_MODIFY_ENTERPRISR_NAME = 103;
    public static final int REQUESTCODE_PROVINCE = 104;
    public static final int REQUESTCODE_CITY = 105;

    public static final int REQUESTCODE_ADMIN = 106;
    public static final int REQUESTCODE_PART_IN = 107;
    public static final int REQUESTCODE_NEW_TASK = 108;

    public static final int REQUESTCODE_MODIFY_TASK = 110;
    public static final int REQUESTCODE_SEND_WEBO = 111;
    public static final int REQUESTCODE_SEND_NOTICE = 112;
    public static final int REQUESTCODE_SEND_WEBO_COMMENT = 113;
    public static final int REQUESTCODE_GET_DEPAETMENT = 120;
    public static final int REQUESTCODE_GET_LOC = 119;
    public static final int REQUESTCODE_GET_TAG = 121;
    public static final int REQUESTCODE_DELETE_PICTURE = 114;
    public static final int REQUESTCODE_HOMEDOWN = 122;
    public static final int REQUESTCODE_AT = 115;
    public static final int REQUESTCODE_MODIFY_COMPANY = 123;
    public static final int REQUESTCODE_MODIFY_COMPANY_URL = 124;

    public static final String ACITVITY_URL_PRE = "&";

    /**
     * REQUESTCODE_AT_PEOPLE is 3, the same value as REQUESTCODE_REMIND, while REQUESTCODE_AT uses
     * 115.
     */
    public static final int REQUESTCODE_AT_PEOPLE = 3;
    public static final int REQUESTCODE_MC = 116;
    public static final int REQUESTCODE_WS = 117;
    public static final int REQUESTCODE_SEND_PK = 118;

    public static final int REQUESTCODE_NEW_TASK_PROGRESS = 109;

    /**
     * Equal to REQUESTCODE_FILE_SELECT_CODE, since both are 200.
     */
    public static final int REQUESTCODE_NEW_PROJECT = 200;

    public static final int REQUESTCODE_MODIFY_PROJECT = 202;// 修改项目

    public static final int REQUESTCODE_PROJECT_MAN = 203;// 添加项目管理员

    public static final int REQUESTCODE_MODIFY_BIND = 204;// 添加设备

    public static final int I_NOTICE_LIST = 1;

    public static final int REQUESTCODE_NEW_PROJECT_PROGRESS = 201;

    /**
     * The project states 100 and 101 are a group of their own. CO_CREATE_OR_JOIN is -1, below
     * every other int code in this class.
     */
    public static final int PROJECT_RUNNIG = 100; // 执行中
    public static final int PROJECT_COMPLETE = 101; // 执行完毕
    public static final int CO_CREATE_OR_JOIN = -1; // 创建或加入
    // -------------项目相关
    public static final int REQUESTCODE_READ = 315; // 播放
    public static final int REQUESTCODE_ADD_LINK = 316;
    public static final int REQ_GET_RED_PACKET = 317;   // 领取红包
    public static final int REQ_GET_RED_PACKET_OPEN = 318;   // 拆开红包

    public static final String PROJECT_ID = "project_id";
    public static final String PROJECT_VISABLE = "project_visable";

    public static final int MAX_CO_NUMS = 10;

    // --------------添加按钮
    public static final int MENU_ITEM = 1;

    // TBLStdContact
    public static final int MAX_CONTACT_SIZE = 1000;

    // 缓存数据库名字
    public static String TALK_DB_NAME = "weiqiadb.db";

    // --------------录音相关--------------
    public static final String VOICE_FORMAT = "amr";
    /**
     * VOICE_FORMAT has no leading dot while VIDEO_FORMAT includes one, so code that builds a file
     * name must add the dot only for voice.
     */
    public static final String VIDEO_FORMAT = ".mp4";

    // -------------tai相关的------------
    public static final int MAX_MSG_SIZE = 100;

    /**
     * 通知栏id
     */
    public static final int G_NOTIFICATION_ID = 99999;

    // --------------腾讯帐号相关的------------
    public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";
    public static final String APP_ID = "YOUR_APP_ID";

    public static final String SPIT_SENDMEDIA = "=";


    // ----------------获取短信发送反馈--------------------
    public static final String MESSAGE_SENDTYPE_MODIFY_ACTION = "msg_is_read_or_arried_type";
    /**
     * Each action string must match exactly between the code that sends it and the code that
     * listens for it. MESSAGE_SENDTYPE_MODIFY_ACTION is the only action name here without the
     * dotted package prefix.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.fennenor.ss.gobal.MESSAGE_RECEIVED_ACTION";
    public static final String MESSAGE_STATUS_RECEIVED_ACTION = "com.fennenor.ss.gobal.MESSAGE_STATUS_RECEIVED_ACTION";

    // --------------在线状态-----------------
    public static final String LOGIN_USER_CACHE = "login_user_cache";
    public static final String LOGIN_OUT_MSG = "com.fennenor.ss.gobal.LOGIN_OUT_MSG";
    public static final String USER_IS_LEAVE_MSG = "com.fennenor.ss.gobal.USER_IS_LEAVE_MSG";
    public static final String CHINT_KPI_URL = "http://kpi.example:9090/KPIMobile/mod/mykpi.do?action=default&c=xq%2FVqA8nZJMK1rcVNiScPzXEDycNJBwzfMixd4uMy7AyA7h2rtMOZ2YnhoqGEswci2%2BcbXQcnHlD8z6SVuQxyGMe1XPWzdC2bL91BWLQHao%3D";
    // 官方下载
    public static final String SYTEVIO_DOWMLOAD_URL = "http://www.vendor.example/d.htm";
    public static final String SYTEVIO_YJ_URL = "http://www.vendor.example/activity/promotion_m.htm";
    public static final String SYTEVIO_CN_URL = "http://www.vendor-cn.example";
    public static final String WQ_D_URL = "http://www.maker.example";
    public static final String FUNCTION_INTRODUCE_URL = "/m/g.html";
    public static final String FUNCTION_QHYY_URL = "/m/dh/index.html";
    public static final String BOTTOM_MSG_CHANGE = "com.fennenor.ss.gobal.BOTTOM_MSG_CHANGE";

    public static final String SYTEVIO_PACKAGENAME = "com.sytevio.wq1";
    public static final String SYTEVIO_TEST_PACKAGENAME = "com.sytevio.wq";

    public static final String COID_NULL = "COID_NULL";

    // 图片上传
    public static final int MAX_IMAGE_WIDTH = 1080;
    /**
     * The image bound is 1080 by 1920, a 9:16 portrait frame.
     */
    public static final int MAX_IMAGE_HEIGHT = 1920;

    /**
     * Each prefix ends in an underscore, so a prefix followed by an id such as 42 reads
     * PROJECT_42.
     */
    public static final String DB_PRE_PROJECT = "PROJECT_";
    public static final String DB_PRE_TASK = "TASK_";
    public static final String DB_PRE_DISCUSS = "DISCUSS_";
    public static final String DB_PRE_TALK = "TALK_";

    /**
     * The durations are in milliseconds: 5 × 60 × 1000 = 300,000 and 30 × 60 × 1000 = 1,800,000.
     * Both products are worked out in int arithmetic and fit easily below Integer.MAX_VALUE before
     * being widened to long.
     */
    public static final long FIVE_MINUTE = 5 * 60 * 1000;
    public static final long HALF_HOUR_MILLISECOND = 30 * 60 * 1000;
    /**
     * The l suffix makes 60 * 1000l a long product, giving 60,000.
     */
    public static final long ONE_MINUTE = 60 * 1000l;

    /**
     * Copies FIVE_MINUTE, so it is 300,000 ms, and it follows any change to FIVE_MINUTE because
     * its initializer reads that constant.
     */
    public static final long MESSAGE_SHOW_INTERVAL = FIVE_MINUTE;

    /**
     * 1440 minutes × 60 × 1000 gives 86,400,000 ms, one day, and the trailing l puts the
     * multiplication in long arithmetic.
     */
    public static final long DAY_MILLISECOND = 1440 * 60 * 1000l;
    /**
     * Multiplying the long DAY_MILLISECOND gives 518,400,000 ms for six days and 604,800,000 ms
     * for seven, with no int overflow on the way.
     */
    public static final long SIX_DAY_MILLISECOND = 6 * DAY_MILLISECOND;
    public static final long SEVEN_DAY_MILLISECOND = 7 * DAY_MILLISECOND;

    // Android上传文件最大数量 300MB
    public static final int UPLOAD_MAX_FILE_SIZE = (1024 * 1024) * 300;
    /**
     * This text must agree with UPLOAD_MAX_FILE_SIZE above, which is 1,048,576 × 300 = 314,572,800
     * bytes and fits in an int. Raising that limit to 2048 MB or more would overflow the int
     * multiplication.
     */
    public static final String UPLOAD_MAX_FILE_SIZE_STR = "300MB!";

    public static final int MAX_DEPARTMENT_SIZE = 100; // 部门获取人员数量
    /**
     * Boxed Integer constants are not compile-time constants. They cannot be used as switch case
     * labels, and they are unboxed each time they are used in arithmetic.
     */
    public static final Integer MAX_TALK_LENGTH = 220;
    public static final int VIDEO_WIDTH = 320;
    public static final int VIDEO_HEIGHT = 240;
    public static final Integer ICON_VIDEO_WIDTH = 120;

    // 项目审阅中要显示人头像的人数
    public static final Integer IMAGE_MAX = 9;
    // 图片单选 默认宽度
    public static final Integer DEFAULT_SINGLE_PIC_WIDTH = 150;
    // 图片路径
    public static final String PICTURE_FOLD_NAME = PathUtil.getWQPath();

    /**
     * 默认的压缩质量
     */
    public static final int DEFAULT_COMPRESS_QUALITY = 30;

    // 缓存大小
    public static final Integer CACHE_SIZE = 1000;

    // 延迟显示时间
    public static final Integer DELAY_TIME = 200;
    /**
     * These three all hold 1000 but are separate fields, so each can be changed without touching
     * the others.
     */
    public static final Integer DELAY_TIME_SECOND = 1000;
    public static final Integer DELAY_TIME_ES = 1000;
    public static final Integer DELAY_NULL_TIME = 1000;

    public static final Integer MAX_FILE_SIZE = 300;

    /**
     * These flags are non-final, so they can be flipped at runtime, and every reader sees the
     * current value instead of a copy inlined at compile time.
     */
    public static boolean debug_upfile = false;
    public static boolean DEBUG_CONTACT = false;

    // 路径根目录
    public static final String PATH_ROOT = "Sytevio";

    // 表情
    public static int FACE_NUM = 20; // 总共表情数目
    /**
     * At 5 per page, the starting FACE_NUM of 20 fills 4 pages. FACE_NUM is non-final and can
     * change at runtime, while this per-page size is fixed.
     */
    public static final int FACE_NUM_PAGE = 5; // 每页展示的表情数目
    public static final int FACE_DEFAULT_FONT_SIZE = 20; // 默认字体大小

    /**
     * Makes the same call as PICTURE_FOLD_NAME, run once when the class is initialized; if
     * PathUtil returns a different path later, neither field follows it.
     */
    public static final String LOCAL_URL_TAG = PathUtil.getWQPath();

    public static final String SHARE_URL_TAG = "/share/shareInfo.htm?id=";

    // 每页展现长度
    public static final int PAGE_COUNT = 15;
    public static final int LARGE_PAGE_SIZE = 1000;
    public static final int PAGE_CACHE_COUNT = 100;
    public static final String PUSH_NOTIFICATION_SERVICE_NAME = "com.fennenor.ss.gobal.NotificationService";

    public static final String DOWNLOAD_COUNT_SERVICE_NAME = "com.fennenor.ss.DownloadCountService";

    public static final String UPLOAD_FILE_ACTION = "com.fennenor.ss.gobal.UPLOAD_FILE_ACTION";
    public static final String UPLOAD_COUNT_SERVICE_NAME = "com.fennenor.ss.UploadCountService";

    public static final String LIST_PICS = "list_pics";

    public static final String ONE_PIC = "one_pic";

    public static final boolean NOTIFICATION_NEED_SOUND = true;
    public static final boolean NOTIFICATION_NEED_VIBRATE = true;

    public static final int MAX_VOTE_COUNT = 9999;

    public static final String FROM_PROJECT = "from_project";

    // --------时间引导相关
    public static final String GUIDE_KEY_VISITLISTACTIVITY = "VisitListActivity";

    public static String QQ_FIND_PWD = "https://aq.qq.com/cn2/findpsw/mobile_web_find_input_account";

    public static String TEST_ICON = "http://g.hiphotos.baidu.com/album/w%3D2048/sign=fa4c642b359b033b2c88fbda21f637d3/a2cc7cd98d1001e917676d20b90e7bec54e79741.jpg";

    public static String TEST_IMG = "http://c.hiphotos.baidu.com/album/w%3D2048/sign=4a454102ac4bd11304cdb0326e97a50f/2f738bd4b31c8701235b1797267f9e2f0608ffd6.jpg";

    /**
     * 默认转场效果数组来个ViewPager转场效果的
     */
    public static JazzyViewPager.TransitionEffect[] mEffects = {
            JazzyViewPager.TransitionEffect.Standard,
            JazzyViewPager.TransitionEffect.Tablet,
            JazzyViewPager.TransitionEffect.CubeIn,
            JazzyViewPager.TransitionEffect.CubeOut,
            JazzyViewPager.TransitionEffect.FlipVertical,
            JazzyViewPager.TransitionEffect.FlipHorizontal,
            JazzyViewPager.TransitionEffect.Stack,
            JazzyViewPager.TransitionEffect.ZoomIn,
            JazzyViewPager.TransitionEffect.ZoomOut,
            JazzyViewPager.TransitionEffect.RotateUp,
            JazzyViewPager.TransitionEffect.RotateDown,
            JazzyViewPager.TransitionEffect.Accordion};

    /**
     * Takes the device width, subtracts two 70-dip margins scaled by the device density, halves
     * what is left and truncates toward zero. For example, width 1080 at density 3 gives (1080 −
     * 420) / 2 = 330. The value is recomputed on every call, and a width smaller than the 140 dip
     * of margins gives a negative result, such as width 360 at density 3 giving −30.
     */
    public static final int stdLength() {
        float dip = 70;
        int l = (int) ((DeviceUtil.getDeviceWidth() - DeviceUtil.getDeviceDensity() * dip * 2) / 2);
        return l;
    }

    // item之间的间隔
    public static final float PART_5 = (float) 6.5;
    /**
     * (float) 6.5 and (float) 4.5 equal 6.5f and 4.5f exactly, because both numbers can be
     * represented exactly in binary.
     */
    public static final float PART_4 = (float) 4.5;


}
