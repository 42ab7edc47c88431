package com.fennenor.ss;

public final class R {

	public static final class styleable {
		public static final int[] ActionBarView = { 2130771975, 2130771976, 2130771977, 2130771978 };
		public static final int ActionBarView_content = 0;
		public static final int ActionBarView_bankground = 1;
		public static final int ActionBarView_isBackFinish = 2;
		public static final int ActionBarView_leftIcon = 3;

		public static final int[] CirclePageIndicator = { 16842948, 16842964, 2130771968, 2130771973, 2130771979,
				2130771980, 2130771981, 2130771982, 2130771983 };
		public static final int CirclePageIndicator_android_orientation = 0;
		public static final int CirclePageIndicator_android_background = 1;
		public static final int CirclePageIndicator_centered = 2;
		public static final int CirclePageIndicator_strokeWidth = 3;
		public static final int CirclePageIndicator_fillColor = 4;
		public static final int CirclePageIndicator_pageColor = 5;
		public static final int CirclePageIndicator_radius = 6;
		public static final int CirclePageIndicator_snap = 7;
		public static final int CirclePageIndicator_strokeColor = 8;

		public static final int[] ExpandableTextView = { 2130771984, 2130771985, 2130771986, 2130771987,
				2130771988 };
		public static final int ExpandableTextView_maxCollapsedLines = 0;
		public static final int ExpandableTextView_animDuration = 1;
		public static final int ExpandableTextView_animAlphaStart = 2;
		public static final int ExpandableTextView_expandString = 3;
		public static final int ExpandableTextView_collapseString = 4;

		public static final int[] FloatingLabelTextView = { 2130771989, 2130771990, 2130771991, 2130771992,
				2130771993 };
		public static final int FloatingLabelTextView_validationMessage = 0;
		public static final int FloatingLabelTextView_hintText = 1;
		public static final int FloatingLabelTextView_allowEmpty = 2;
		public static final int FloatingLabelTextView_validatorType = 3;
		public static final int FloatingLabelTextView_textSize = 4;

		public static final int[] JazzyViewPager = { 2130771994, 2130771995, 2130771996, 2130771997 };
		public static final int JazzyViewPager_style = 0;
		public static final int JazzyViewPager_fadeEnabled = 1;
		public static final int JazzyViewPager_outlineEnabled = 2;
		public static final int JazzyViewPager_outlineColor = 3;

		public static final int NumberPicker_android_orientation = 0;
		public static final int NumberPicker_android_fadingEdgeLength = 1;
		public static final int NumberPicker_android_maxWidth = 2;
		public static final int NumberPicker_android_maxHeight = 3;
		public static final int NumberPicker_android_minWidth = 4;
		public static final int NumberPicker_android_minHeight = 5;
		public static final int[] NumberPicker = { 16842948, 16842976, 16843039, 16843040, 16843071, 16843072,
				2130771998, 2130771999, 2130772000, 2130772001, 2130772002 };
		public static final int NumberPicker_solidColor = 6;
		public static final int NumberPicker_flingable = 7;
		public static final int NumberPicker_selectionDivider = 8;
		public static final int NumberPicker_selectionDividerHeight = 9;
		public static final int NumberPicker_selectionDividersDistance = 10;

		public static final int PullToRefresh_ptrAdapterViewBackground = 16;
		public static final int[] PullToRefresh = { 2130772003, 2130772004, 2130772005, 2130772006, 2130772007,
				2130772008, 2130772009, 2130772010, 2130772011, 2130772012, 2130772013, 2130772014, 2130772015,
				2130772016, 2130772017, 2130772018, 2130772019, 2130772020, 2130772021, 2130772022, 2130772023,
				2130772024 };
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
		public static final int PullToRefresh_ptrHeaderBackground = 1;
		public static final int PullToRefresh_ptrHeaderTextColor = 2;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
		public static final int PullToRefresh_ptrMode = 4;
		public static final int PullToRefresh_ptrShowIndicator = 5;
		public static final int PullToRefresh_ptrDrawable = 6;
		public static final int PullToRefresh_ptrDrawableStart = 7;
		public static final int PullToRefresh_ptrDrawableEnd = 8;
		public static final int PullToRefresh_ptrOverScroll = 9;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
		public static final int PullToRefresh_ptrAnimationStyle = 12;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		public static final int PullToRefresh_ptrDrawableTop = 17;
		public static final int PullToRefresh_ptrDrawableBottom = 18;
		public static final int PullToRefresh_ptrTextVisibility = 19;
		public static final int PullToRefresh_ptrProgressDrawableVisibility = 20;
		public static final int PullToRefresh_ptrProgressDrawable = 21;

		public static final int[] RoundProgressBar = { 2130772025, 2130772026, 2130772027, 2130772028, 2130772029,
				2130772030, 2130772031, 2130772032 };
		public static final int RoundProgressBar_roundColor = 0;
		public static final int RoundProgressBar_roundProgressColor = 1;
		public static final int RoundProgressBar_roundWidth = 2;
		public static final int RoundProgressBar_roundTextColor = 3;
		public static final int RoundProgressBar_roundTextSize = 4;
		public static final int RoundProgressBar_max = 5;
		public static final int RoundProgressBar_textIsDisplayable = 6;
		public static final int RoundProgressBar_roundStyle = 7;

		public static final int[] ViewPagerAttr = { 2130772033, 2130772034, 2130772035, 2130772036, 2130772037,
				2130772038, 2130772039, 2130772040, 2130772041, 2130772042, 2130772043, 2130772044, 2130772045 };
		public static final int ViewPagerAttr_fadeOutDelay = 0;
		public static final int ViewPagerAttr_fadeOutDuration = 1;
		public static final int ViewPagerAttr_textColor = 2;
		public static final int ViewPagerAttr_textColorSelected = 3;
		public static final int ViewPagerAttr_lineColor = 4;
		public static final int ViewPagerAttr_lineColorSelected = 5;
		public static final int ViewPagerAttr_lineHeight = 6;
		public static final int ViewPagerAttr_lineHeightSelected = 7;
		public static final int ViewPagerAttr_dividerColor = 8;
		public static final int ViewPagerAttr_dividerMarginTop = 9;
		public static final int ViewPagerAttr_dividerMarginBottom = 10;
		public static final int ViewPagerAttr_dividerDrawable = 11;
		public static final int ViewPagerAttr_outsideOffset = 12;

		public static final int[] ViewPagerIndicator = { 2130772046, 2130772047, 2130772048, 2130772049,
				2130772050, 2130772051 };
		public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
		public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
		public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
		public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;
		public static final int ViewPagerIndicator_pvpiTabPageIndicatorStyle = 4;
		public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;

		public static final int[] WheelView = { 2130772052, 2130772053, 2130772054, 2130772055, 2130772056,
				2130772057, 2130772058, 2130772059, 2130772060 };
		public static final int WheelView_normalTextColor = 0;
		public static final int WheelView_normalTextSize = 1;
		public static final int WheelView_selectedTextColor = 2;
		public static final int WheelView_selectedTextSize = 3;
		public static final int WheelView_unitHight = 4;
		public static final int WheelView_itemNumber = 5;
		public static final int WheelView_maskHight = 6;
		public static final int WheelView_noEmpty = 7;
		public static final int WheelView_isEnable = 8;

		public static final int[] WpFloatingLabelTextView = { 2130772061, 2130772062, 2130772063, 2130772064,
				2130772065 };
		public static final int WpFloatingLabelTextView_wpvalidationMessage = 0;
		public static final int WpFloatingLabelTextView_wphintText = 1;
		public static final int WpFloatingLabelTextView_wpallowEmpty = 2;
		public static final int WpFloatingLabelTextView_wpvalidatorType = 3;
		public static final int WpFloatingLabelTextView_wptextSize = 4;

		public static final int[] WpGridPasswordView = { 2130772066, 2130772067, 2130772068, 2130772069,
				2130772070, 2130772071, 2130772072, 2130772073 };
		public static final int WpGridPasswordView_wpgpvTextColor = 0;
		public static final int WpGridPasswordView_wpgpvTextSize = 1;
		public static final int WpGridPasswordView_wpgpvLineColor = 2;
		public static final int WpGridPasswordView_wpgpvGridColor = 3;
		public static final int WpGridPasswordView_wpgpvLineWidth = 4;
		public static final int WpGridPasswordView_wpgpvPasswordLength = 5;
		public static final int WpGridPasswordView_wpgpvPasswordTransformation = 6;
		public static final int WpGridPasswordView_wpgpvPasswordType = 7;

		public static final int[] gridPasswordView = { 2130772074, 2130772075, 2130772076, 2130772077,
				2130772078, 2130772079, 2130772080, 2130772081 };
		public static final int gridPasswordView_gpvTextColor = 0;
		public static final int gridPasswordView_gpvTextSize = 1;
		public static final int gridPasswordView_gpvLineColor = 2;
		public static final int gridPasswordView_gpvGridColor = 3;
		public static final int gridPasswordView_gpvLineWidth = 4;
		public static final int gridPasswordView_gpvPasswordLength = 5;
		public static final int gridPasswordView_gpvPasswordTransformation = 6;
		public static final int gridPasswordView_gpvPasswordType = 7;

		public static final int[] tvClear = { 2130772082, 2130772083, 2130772084, 2130772085, 2130772086,
				2130772087, 2130772088, 2130772089, 2130772090, 2130772091, 2130772092 };
		public static final int tvClear_hint = 0;
		public static final int tvClear_isPw = 1;
		public static final int tvClear_isNum = 2;
		public static final int tvClear_text = 3;
		public static final int tvClear_singleLine = 4;
		public static final int tvClear_bg = 5;
		public static final int tvClear_maxLength = 6;
		public static final int tvClear_tvColor = 7;
		public static final int tvClear_isLeft = 8;
		public static final int tvClear_focuseChange = 9;
		public static final int tvClear_tvSize = 10;
	};
	public static final class style {
		public static final int AppBaseTheme = 0x7f060000;
		public static final int ACPLDialog = 0x7f060001;
		public static final int AnimBottom = 0x7f060002;
		public static final int Animations = 0x7f060003;
		public static final int Animations_PopDownMenu = 0x7f060004;
		public static final int Animations_PopDownMenu_Center = 0x7f060005;
		public static final int Animations_PopDownMenu_Left = 0x7f060006;
		public static final int Animations_PopDownMenu_Reflect = 0x7f060007;
		public static final int Animations_PopDownMenu_Right = 0x7f060008;
		public static final int Animations_PopUpMenu = 0x7f060009;
		public static final int Animations_PopUpMenu_Center = 0x7f06000a;
		public static final int Animations_PopUpMenu_Left = 0x7f06000b;
		public static final int Animations_PopUpMenu_Reflect = 0x7f06000c;
		public static final int Animations_PopUpMenu_Right = 0x7f06000d;
		public static final int AppTheme = 0x7f06000e;
		public static final int AppTheme_FullScreen = 0x7f06000f;
		public static final int GridPasswordView = 0x7f060010;
		public static final int GridPasswordView_Divider = 0x7f060011;
		public static final int GridPasswordView_EditText = 0x7f060012;
		public static final int GridPasswordView_TextView = 0x7f060013;
		public static final int MMBriefText = 0x7f060014;
		public static final int NavPage = 0x7f060015;
		public static final int Theme_UMDefault = 0x7f060016;
		public static final int Theme_UMDialog = 0x7f060017;
		public static final int WQAppTheme = 0x7f060018;
		public static final int WQFadeTheme = 0x7f060019;
		public static final int WQFadeTheme2 = 0x7f06001a;
		public static final int activityAnimation = 0x7f06001b;
		public static final int animationFade = 0x7f06001c;
		public static final int animationTopDialog = 0x7f06001d;
		public static final int approval_detail_div_xuxian = 0x7f06001e;
		public static final int avatar_big_header = 0x7f06001f;
		public static final int banner_text = 0x7f060020;
		public static final int bt_add_style = 0x7f060021;
		public static final int bt_add_style_new = 0x7f060022;
		public static final int bt_add_style_white = 0x7f060023;
		public static final int bt_add_style_white_new = 0x7f060024;
		public static final int bt_login_small = 0x7f060025;
		public static final int btn_color = 0x7f060026;
		public static final int btn_color_little = 0x7f060027;
		public static final int cell_list_item = 0x7f060028;
		public static final int cell_list_item_nobg = 0x7f060029;
		public static final int cell_list_item_small = 0x7f06002a;
		public static final int cell_lv_catalog = 0x7f06002b;
		public static final int cell_lv_item_tv_content = 0x7f06002c;
		public static final int cell_lv_item_tv_content_in = 0x7f06002d;
		public static final int cell_lv_item_tv_time = 0x7f06002e;
		public static final int cell_lv_item_tv_title = 0x7f06002f;
		public static final int cell_lv_item_tv_title_in = 0x7f060030;
		public static final int cell_lv_item_tv_title_small = 0x7f060031;
		public static final int cell_talk_name_from = 0x7f060032;
		public static final int cell_sytevio_list_item = 0x7f060033;
		public static final int chat_icon_style = 0x7f060034;
		public static final int com_btn_bg = 0x7f060035;
		public static final int common_et = 0x7f060036;
		public static final int common_gv = 0x7f060037;
		public static final int common_lv = 0x7f060038;
		public static final int common_reg_big_text = 0x7f060039;
		public static final int common_reg_text = 0x7f06003a;
		public static final int common_search_et = 0x7f06003b;
		public static final int common_tv_bt = 0x7f06003c;
		public static final int common_tv_webo_comment = 0x7f06003d;
		public static final int common_tv_webo_content = 0x7f06003e;
		public static final int commondialog = 0x7f06003f;
		public static final int crm_div = 0x7f060040;
		public static final int dialog = 0x7f060041;
		public static final int dialog_common = 0x7f060042;
		public static final int dialog_full_blue = 0x7f060043;
		public static final int dialog_full_cancel = 0x7f060044;
		public static final int dialog_full_common = 0x7f060045;
		public static final int dialog_full_danger = 0x7f060046;
		public static final int dialog_full_normal = 0x7f060047;
		public static final int dialog_fullscreen = 0x7f060048;
		public static final int dialog_fullscreen_top = 0x7f060049;
		public static final int dialog_text = 0x7f06004a;
		public static final int dialog_text_Title = 0x7f06004b;
		public static final int dlg_btn_common = 0x7f06004c;
		public static final int dlg_check_style = 0x7f06004d;
		public static final int gv_people = 0x7f06004e;
		public static final int gv_pic = 0x7f06004f;
		public static final int gv_small_people = 0x7f060050;
		public static final int hwpush_NoActionBar = 0x7f060051;
		public static final int iv_attach = 0x7f060052;
		public static final int iv_avatar = 0x7f060053;
		public static final int iv_contact = 0x7f060054;
		public static final int iv_contact_no_padding = 0x7f060055;
		public static final int label_split = 0x7f060056;
		public static final int loc_style = 0x7f060057;
		public static final int mCheckbox = 0x7f060058;
		public static final int mCheckboxSmall = 0x7f060059;
		public static final int mCrmTvDetailsLeft = 0x7f06005a;
		public static final int mPhotoTextView = 0x7f06005b;
		public static final int mTvDetailsRight = 0x7f06005c;
		public static final int mTvDetailsRightCrm = 0x7f06005d;
		public static final int mTvDetailsRightCrmNewCo = 0x7f06005e;
		public static final int mcView = 0x7f06005f;
		public static final int mediumCustomProgressBar = 0x7f060060;
		public static final int myProgressBar = 0x7f060061;
		public static final int myProgressBarHui = 0x7f060062;
		public static final int new_business_content = 0x7f060063;
		public static final int new_business_pic = 0x7f060064;
		public static final int new_business_title = 0x7f060065;
		public static final int notifi_hb_detal_msg_content = 0x7f060066;
		public static final int notifi_hb_detal_msg_title = 0x7f060067;
		public static final int notifi_hb_left = 0x7f060068;
		public static final int sel_checkbox = 0x7f060069;
		public static final int send_error_big = 0x7f06006a;
		public static final int setting_image_arrow = 0x7f06006b;
		public static final int setting_image_checked = 0x7f06006c;
		public static final int setting_item_input = 0x7f06006d;
		public static final int setting_right_text = 0x7f06006e;
		public static final int setting_table_row = 0x7f06006f;
		public static final int setting_table_row_bottom = 0x7f060070;
		public static final int setting_table_row_middle = 0x7f060071;
		public static final int setting_table_row_single = 0x7f060072;
		public static final int setting_table_row_top = 0x7f060073;
		public static final int setting_title_text = 0x7f060074;
		public static final int setting_title_text_cf = 0x7f060075;
		public static final int setting_title_text_no_weight = 0x7f060076;
		public static final int simpleText = 0x7f060077;
		public static final int sl_member_selected = 0x7f060078;
		public static final int split = 0x7f060079;
		public static final int system_progress_ui = 0x7f06007a;
		public static final int tab_button = 0x7f06007b;
		public static final int talk_show_ui = 0x7f06007c;
		public static final int task_table_row = 0x7f06007d;
		public static final int task_table_row_bottom = 0x7f06007e;
		public static final int task_table_row_middle = 0x7f06007f;
		public static final int task_table_row_single = 0x7f060080;
		public static final int task_table_row_top = 0x7f060081;
		public static final int text_black_12 = 0x7f060082;
		public static final int text_black_16 = 0x7f060083;
		public static final int text_black_28 = 0x7f060084;
		public static final int text_blue_12 = 0x7f060085;
		public static final int text_blue_16 = 0x7f060086;
		public static final int text_gray_12 = 0x7f060087;
		public static final int text_gray_16 = 0x7f060088;
		public static final int text_red_12 = 0x7f060089;
		public static final int text_red_16 = 0x7f06008a;
		public static final int text_red_28 = 0x7f06008b;
		public static final int text_white_16 = 0x7f06008c;
		public static final int text_white_28 = 0x7f06008d;
		public static final int textview_bottom = 0x7f06008e;
		public static final int textview_bottom_no_bg = 0x7f06008f;
		public static final int time_show_ui = 0x7f060090;
		public static final int time_show_ui_old = 0x7f060091;
		public static final int title_bt_style = 0x7f060092;
		public static final int topbanner_button = 0x7f060093;
		public static final int topbanner_middle = 0x7f060094;
		public static final int topbanner_title = 0x7f060095;
		public static final int tvWorkmateContent = 0x7f060096;
		public static final int tvWorkmateTitle = 0x7f060097;
		public static final int tv_common_button_text = 0x7f060098;
		public static final int tv_common_plain_text = 0x7f060099;
		public static final int tv_left_title = 0x7f06009a;
		public static final int tv_member = 0x7f06009b;
		public static final int tv_new_banner = 0x7f06009c;
		public static final int tv_notice_common = 0x7f06009d;
		public static final int tv_small_tip = 0x7f06009e;
		public static final int umeng_socialize_action_bar_item_im = 0x7f06009f;
		public static final int umeng_socialize_action_bar_item_tv = 0x7f0600a0;
		public static final int umeng_socialize_action_bar_itemlayout = 0x7f0600a1;
		public static final int umeng_socialize_dialog_anim_fade = 0x7f0600a2;
		public static final int umeng_socialize_dialog_animations = 0x7f0600a3;
		public static final int umeng_socialize_divider = 0x7f0600a4;
		public static final int umeng_socialize_edit_padding = 0x7f0600a5;
		public static final int umeng_socialize_list_item = 0x7f0600a6;
		public static final int umeng_socialize_popup_dialog = 0x7f0600a7;
		public static final int umeng_socialize_popup_dialog_anim = 0x7f0600a8;
		public static final int umeng_socialize_shareboard_animation = 0x7f0600a9;
		public static final int view_openfile_style = 0x7f0600aa;
		public static final int wbHeadText = 0x7f0600ab;
		public static final int windowsFadeAnimation = 0x7f0600ac;
		public static final int work_item_detail = 0x7f0600ad;
		public static final int work_title_text = 0x7f0600ae;
		public static final int work_top_image = 0x7f0600af;
	};
}
