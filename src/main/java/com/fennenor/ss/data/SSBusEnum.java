/*
 * Holds the public or private choice for contact details as an enum, where order is the number the
 * server uses.
 */
package com.fennenor.ss.data;

/**
 * 业务开关
 */
public class SSBusEnum extends BaseData {

	private static final long serialVersionUID = 1L;

	/**
	 * 是否公开（手机号、邮箱）。服务器用 2 表示不公开。
	 */
	public enum OpenEnum {
		OPEN(1, "公开"),
		CLOSE(2, "不公开");

		private int order;
		private String strName;

		OpenEnum(int order, String strName) {
			this.order = order;
			this.strName = strName;
		}

		public String strName() {
			return strName;
		}

		public int order() {
			return order;
		}
	}
}
