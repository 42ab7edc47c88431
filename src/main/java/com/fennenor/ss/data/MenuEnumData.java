/*
 * Groups the long-press menu items for chat messages as an enum inside a BaseData subclass that
 * adds no fields of its own.
 */
package com.fennenor.ss.data;

/**
 * 菜单项
 */
public class MenuEnumData extends BaseData {

	private static final long serialVersionUID = 1L;

	/**
	 * 聊天消息长按菜单。value 是菜单项的编号（点击时作为 tag 传回），strName 是显示的文字。
	 */
	public enum TalkMenuEnum {
		COPY(1, "复制"),
		SHARE_WEBO(2, "分享到朋友圈"),
		TRANSMIT(3, "转发"),
		MSG_BACK(4, "撤回"),
		DELETE(5, "删除"),
		SHARE_TO(6, "分享到"),
		MODE_HANDSET(7, "使用听筒模式"),
		MODE_SPEAKER(8, "使用扬声器模式");

		private int value;
		private String strName;

		TalkMenuEnum(int value, String strName) {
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
		 * null for an unknown value.
		 */
		public static TalkMenuEnum valueOf(int value) {
			for (TalkMenuEnum menu : TalkMenuEnum.values()) {
				if (menu.value() == value) {
					return menu;
				}
			}
			return null;
		}
	}
}
