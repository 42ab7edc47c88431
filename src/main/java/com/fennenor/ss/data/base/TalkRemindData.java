/*
 * Bean carrying a single reminder mode value, which is boxed and stays null until set.
 */
package com.fennenor.ss.data.base;

import com.fennenor.ss.data.BaseData;

/**
 * 会话的提醒方式，remind 见 EnumData.VoiceTypeEnum（2 为静默）。
 */
public class TalkRemindData extends BaseData {

	private static final long serialVersionUID = 1L;

	private Integer remind;

	public Integer getRemind() {
		return remind;
	}

	public void setRemind(Integer remind) {
		this.remind = remind;
	}
}
