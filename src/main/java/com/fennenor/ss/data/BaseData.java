/*
 * Base of the app's data objects: every subclass gets a company id, a read flag, JSON conversion
 * through fastjson, and four list-only flags that both the table layer and JSON skip. Because
 * toString is overridden, logging or concatenating any data object yields its JSON text.
 */
package com.fennenor.ss.data;

import java.io.Serializable;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.sytevio.utils.annotation.sqlite.Transient;

/**
 * 所有数据的基类。toString() 给出本对象的 JSON，fromString/fromList 把 JSON 读回对象。
 * The search-list fields (sheader, send, stitle, sType) only mark header and "more" rows of a
 * list, so they are neither stored nor sent.
 */
public class BaseData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 所属企业
	 */
	private String gCoId;
	/**
	 * 已读状态
	 */
	private Integer readed;

	@Transient
	private boolean sheader;
	@Transient
	private boolean send;
	@Transient
	private String stitle;
	@Transient
	private int sType;

	public BaseData() {
	}

	/**
	 * Null when the text is empty or is not JSON of the given class. The class may be any subtype
	 * of T, so a Class<? extends BaseData> gives a BaseData.
	 */
	public static <T> T fromString(Class<? extends T> cls, String str) {
		try {
			// Every parse exception is swallowed and turned into null, so callers null-check the
			// result rather than catching.
			return JSON.parseObject(str, cls);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Null when the text is empty or is not a JSON array of the given class.
	 */
	public static <T> List<T> fromList(Class<T> cls, String str) {
		try {
			return JSON.parseArray(str, cls);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String toString() {
		// Getters marked serialize=false are left out, so the four list flags never appear in this
		// text.
		return JSON.toJSONString(this);
	}

	public String getgCoId() {
		return gCoId;
	}

	public void setgCoId(String gCoId) {
		this.gCoId = gCoId;
	}

	public Integer getReaded() {
		return readed;
	}

	public void setReaded(Integer readed) {
		this.readed = readed;
	}

	@JSONField(serialize = false)
	public boolean isSheader() {
		return sheader;
	}

	@JSONField(deserialize = false)
	public void setSheader(boolean sheader) {
		this.sheader = sheader;
	}

	@JSONField(serialize = false)
	public boolean isSend() {
		return send;
	}

	@JSONField(deserialize = false)
	public void setSend(boolean send) {
		this.send = send;
	}

	@JSONField(serialize = false)
	public String getStitle() {
		return stitle;
	}

	@JSONField(deserialize = false)
	public void setStitle(String stitle) {
		this.stitle = stitle;
	}

	@JSONField(serialize = false)
	public int getsType() {
		return sType;
	}

	@JSONField(deserialize = false)
	public void setsType(int sType) {
		this.sType = sType;
	}
}
