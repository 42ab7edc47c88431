/*
 * Records one followed contact: an attention id and a member id read from JSON, with contact_id
 * annotated @Id for the attention_contact table.
 */
package com.fennenor.ss.data.net.contact;

import com.alibaba.fastjson.annotation.JSONField;
import com.fennenor.ss.data.BaseData;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

@Table(name = "attention_contact")
public class AttentionData extends BaseData{
	private static final long serialVersionUID = 1L;
	/**
	 * fastjson maps the JSON keys attentId and attentMid onto these fields, while contact_id has
	 * no such mapping.
	 */
	@JSONField(name = "attentId")
	private Integer attentId;

	@JSONField(name = "attentMid")
	private String attentMid;

	@Id
	private String contact_id;

	public AttentionData() {
	}

	/**
	 * Leaves contact_id null until setContact_id is called.
	 */
	public AttentionData(Integer attentId, String attentMid) {
		this.attentId = attentId;
		this.attentMid = attentMid;
	}

	public String getContact_id() {
		return contact_id;
	}

	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}

	public String getAttentMid() {
		return attentMid;
	}

	public void setAttentMid(String attentMid) {
		this.attentMid = attentMid;
	}

	public Integer getAttentId() {
		return attentId;
	}

	public void setAttentId(Integer attentId) {
		this.attentId = attentId;
	}
}
