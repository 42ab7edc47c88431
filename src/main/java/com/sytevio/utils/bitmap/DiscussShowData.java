/*
 * Entity for the discuss_show_data table, keyed by imgKey. The four-argument constructor derives
 * imgKey from dId, so saving twice for one group replaces the same row. DbUtil builds loaded rows
 * with the no-arg constructor and sets fields directly, so a row read from the database never
 * passes through setIconStrs.
 */
package com.sytevio.utils.bitmap;

import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

/**
 * The composite icon of a group chat: its key (an address BitmapUtil can load, built from the
 * group id), the members and the list of member logos the icon is drawn from ("-1" for a member
 * without logo). A stored row keeps the logo list the cached icon was drawn with; status 0 means
 * the cached icon is current, any other value that it has to be drawn again.
 */
@Table(name = "discuss_show_data")
public class DiscussShowData {

	@Id
	private String imgKey;
	private String dId;
	private String manIds;
	private String prinId;
	private String gCoId;
	private String iconStrs;
	private int status;

	public DiscussShowData() {
	}

	public DiscussShowData(String dId, String manIds, String prinId, String gCoId) {
		this.dId = dId;
		this.manIds = manIds;
		this.prinId = prinId;
		this.gCoId = gCoId;
		// E.g. dId "12" gives DISCUSS_KEY_PREFIX followed by "12", one key per group.
		this.imgKey = BitmapUtil.DISCUSS_KEY_PREFIX + dId;
	}

	public String getImgKey() {
		return imgKey;
	}

	public String getManIds() {
		return manIds;
	}

	public String getPrinId() {
		return prinId;
	}

	public String getgCoId() {
		return gCoId;
	}

	public String getIconStrs() {
		return iconStrs;
	}

	/**
	 * Sets the logos to draw; BitmapUtil draws the icon of imgKey from the list set last.
	 */
	public void setIconStrs(String iconStrs) {
		this.iconStrs = iconStrs;
		// Skipped on no-arg instances, whose imgKey stays null until it is set by reflection.
		if (imgKey != null && iconStrs != null)
			BitmapUtil.DISCUSS_ICONS.put(imgKey, iconStrs);
	}

	public int getStatus() {
		return status;
	}
}
