/*
 * Holds the enum of modules that own like and reply lists, with INIT at 0 meaning none chosen.
 */
package com.fennenor.ss.data;

/**
 * 界面类型
 */
public class ViewEnum extends BaseData {

	private static final long serialVersionUID = 1L;

	/**
	 * 赞和回复列表所属的模块。value 也是回复列表高度缓存键 "id|value" 里的类型（朋友圈为 2）。
	 */
	public enum ZanReplyEnum {
		INIT(0, "未指定"),
		TYPE_WEBO(2, "朋友圈");

		private int value;
		private String strName;

		ZanReplyEnum(int value, String strName) {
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
