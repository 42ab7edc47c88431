/*
 * Wraps a raw server reply as four text fields and can write them back out as a single JSON
 * object.
 */
package com.fennenor.ss.data.net.loginreg;

import java.io.Serializable;

import com.alibaba.fastjson.JSONObject;

/**
 * 服务器的回复。ret 是数字文本（负数表示出错），object 是对象的 JSON 文本（或一个普通字符串，
 * 出错时是错误提示），list 是数组的 JSON 文本，total 是列表的总条数。
 */
public class Result implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ret;
	private String object;
	private String list;
	private String total;

	public String getRet() {
		return ret;
	}

	public void setRet(String ret) {
		this.ret = ret;
	}

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	/**
	 * JSON of the four reply fields, in the shape the server sends.
	 */
	@Override
	public String toString() {
		// The true flag makes the object keep insertion order, so the text always lists ret,
		// object, list and total in that order.
		JSONObject json = new JSONObject(true);
		// Null fields are put as null values, and fastjson's default output drops null entries, so
		// an unset field is missing from the text rather than written as null.
		json.put("ret", ret);
		json.put("object", object);
		json.put("list", list);
		json.put("total", total);
		return json.toJSONString();
	}
}
