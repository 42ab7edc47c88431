/*
 * Maps rows of the talk_bg_data table, linking an image type and an image path to a mid and a
 * friendId, with globalId as the key.
 */
package com.fennenor.ss.data.base;

import com.fennenor.ss.data.BaseData;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

/**
 * 聊天背景
 */
@Table(name = "talk_bg_data")
public class TalkBgData extends BaseData {

	private static final long serialVersionUID = 1L;

	public TalkBgData() {
		super();
	}

	/**
	 * Fills the four content fields in this argument order, while globalId stays null until
	 * setGlobalId is called.
	 */
	public TalkBgData(Integer imgType, String mid, String friendId,
			String imgPath) {
		super();
		this.imgType = imgType;
		this.mid = mid;
		this.friendId = friendId;
		this.imgPath = imgPath;
	}

	private Integer imgType;
	private String mid;
	private String friendId;
	private String imgPath;

	/**
	 * This key is a boxed Integer, so a new instance holds null here until it is set.
	 */
	@Id
	private Integer globalId;

	public Integer getGlobalId() {
		return globalId;
	}

	public void setGlobalId(Integer globalId) {
		this.globalId = globalId;
	}

	public Integer getImgType() {
		return imgType;
	}

	public void setImgType(Integer imgType) {
		this.imgType = imgType;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}
}
