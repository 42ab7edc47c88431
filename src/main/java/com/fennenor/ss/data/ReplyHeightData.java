/*
 * Cached height of one reply list, one row per item id and list type.
 */
package com.fennenor.ss.data;

import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

/**
 * 保存量出的回复列表高度，键是 "id|type"。count 是量高度时的回复条数，条数变了高度就不再可用。
 */
@Table(name = "reply_height_data")
public class ReplyHeightData extends BaseData {

	private static final long serialVersionUID = 1L;

	@Id
	private String id;
	private int height;
	private int type;
	private int count;

	public ReplyHeightData() {
	}

	public ReplyHeightData(String id, int height, int type, int count) {
		// The key joins id and type, so id "a1" with type 2 is stored as "a1|2"; setId takes a
		// finished key and does not append the type again.
		this.id = id + "|" + type;
		this.height = height;
		this.type = type;
		this.count = count;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
