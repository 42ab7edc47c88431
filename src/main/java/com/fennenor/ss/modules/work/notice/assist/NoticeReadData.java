/*
 * Value holder pairing a string key and a work name, set together by the two-argument constructor,
 * with three Integer counts (count, readed, unRead) filled through setters; the readed accessors
 * override ones declared in BaseData.
 */
package com.fennenor.ss.modules.work.notice.assist;

import com.fennenor.ss.data.BaseData;

public class NoticeReadData extends BaseData{

	private static final long serialVersionUID = 1L;
	
	private String key;
	/**
	 * The counts are boxed Integers, so any count never set reads back as null rather than zero.
	 */
	private Integer count;
	private String workName;
	private Integer readed;
	private Integer unRead;

	@Override
	public Integer getReaded() {
		return readed;
	}

	@Override
	public void setReaded(Integer readed) {
		this.readed = readed;
	}

	public Integer getUnRead() {
		return unRead;
	}

	public void setUnRead(Integer unRead) {
		this.unRead = unRead;
	}

	public NoticeReadData() {}
	
	public NoticeReadData(String key, String workName) {
		super();
		this.key = key;
		this.workName = workName;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public String getWorkName() {
		return workName;
	}

	public void setWorkName(String workName) {
		this.workName = workName;
	}

}
