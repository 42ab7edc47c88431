/*
 * A database row in table temp_msg_data that holds a message text and a time string. The
 * two-argument constructor fills only those two fields, so id stays null until something assigns
 * it.
 */
package com.fennenor.ss.modules.assist.talk;

import com.fennenor.ss.data.BaseData;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

/**
 * 没能加入聊天列表的重复消息，连同时间保存下来，便于查找原因。
 */
@Table(name = "temp_msg_data")
public class TempMsgData extends BaseData {

	private static final long serialVersionUID = 1L;

	/**
	 * The Integer type lets id be null on an object that has not been given one.
	 */
	@Id
	private Integer id;
	private String time;
	private String text;

	public TempMsgData() {
	}

	public TempMsgData(String time, String text) {
		this.time = time;
		this.text = text;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
