/*
 * Table row mapping a conversation key to its reminder mode; the key is stored exactly as passed,
 * so callers build the prefixed form themselves.
 */
package com.fennenor.ss.data.base;

import com.fennenor.ss.data.BaseData;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

/**
 * 会话的提醒方式，键是业务前缀加业务 id（如 "TALK_" + 好友 mid，"DISCUSS_" + 群聊 id），
 * voiceType 见 EnumData.VoiceTypeEnum。
 */
@Table(name = "silence_data")
public class SilenceData extends BaseData {

	private static final long serialVersionUID = 1L;

	@Id
	private String id;
	/**
	 * Boxed, so a row can exist with no mode set.
	 */
	private Integer voiceType;

	public SilenceData() {
	}

	public SilenceData(String id, Integer voiceType) {
		this.id = id;
		this.voiceType = voiceType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getVoiceType() {
		return voiceType;
	}

	public void setVoiceType(Integer voiceType) {
		this.voiceType = voiceType;
	}
}
