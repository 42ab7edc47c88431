/*
 * Named choices the picture picker takes as extras: where a cropped picture is for, and whether to
 * crop.
 */
package com.fennenor.ss.component.imageselect.assist;

/**
 * Choices of the picture picker (ImageListActivity / SelectMediaUtils).
 */
public class SelectAttachEnum {

	/**
	 * What a cropped picture is for; each kind has its own crop file (SelectMediaUtils.getCropPath).
	 */
	public enum CropTypeEunm {
		/**
		 * The number goes into the crop_type text extra and names the crop file.
		 */
		CO_AVATAR(1, "组织头像"), USER_AVATAR(2, "个人头像"), WEBO_HEADER(3, "商圈背景");

		private int value;
		private String strName;

		CropTypeEunm(int value, String strName) {
			this.value = value;
			this.strName = strName;
		}

		public int value() {
			return value;
		}

		public String strName() {
			return strName;
		}
	}

	/**
	 * Whether the picked picture is cropped; passed as the picker's "crop" text extra.
	 */
	public enum CropEnum {
		/**
		 * ImageListActivity crops only when the extra equals YES's text.
		 */
		YES("1"), NO("0");

		private String value;

		CropEnum(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}
	}
}
