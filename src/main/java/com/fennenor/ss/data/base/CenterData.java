/*
 * Holds one entry's text content, picture and attachment lists, reply and like data, coordinates
 * with an address, and a send status. It is either filled field by field through setters or built
 * in one step from a WeBoData. Its fields are plain strings, lists and boxed numbers with no
 * checks, so any of them can be null.
 */
package com.fennenor.ss.data.base;

import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.wq.webo.WeBoData;

import java.util.List;

public class CenterData extends BaseData {

	private static final long serialVersionUID = 1L;
	private String msg_id;
	private String mid;
	/**
	 * The setters store the list they are given rather than a copy, so later changes to that list
	 * are seen through getPics and getAttach.
	 */
	private List<AttachmentData> pics;
	private List<AttachmentData> attach;
	/**
	 * The reply count is kept as a string, not a number, so callers have to parse it themselves.
	 */
	private String reply_cnt;
	private String content;
	private String is_public;
	private String time;
	private String adName;
	private String reply_list;
	private String cl_id;
	private String zan_list;
	private String warn_mans;
	private String label_ids;
	private String link;

	/**
	 * These are boxed, so they stay null until a setter or the WeBoData constructor stores a
	 * value.
	 */
	private Double px, py;
	private String addr;

	// 消息发送状态
	private Integer send_status = EnumData.MsgSendStatusEnum.SUCCEED.value();

	/**
	 * Every field is left null except send_status, which keeps its SUCCEED default.
	 */
	public CenterData() {
		super();
	}

	/**
	 * Copies each value from addData. time takes the source's getGmtCreate value, and send_status
	 * is overwritten by the source's status, so the SUCCEED default is replaced. warn_mans and
	 * label_ids are not copied and stay null. A null addData throws NullPointerException at the
	 * first getter call.
	 */
	public CenterData(WeBoData addData) {
		msg_id = addData.getMsgId();
		mid = addData.getMid();
		pics = addData.getPics();
		attach = addData.getAttach();
		reply_cnt = addData.getReplyCnt();
		content = addData.getContent();
		is_public = addData.getIsPublic();
		time = addData.getGmtCreate();
		adName = addData.getAdName();
		reply_list = addData.getReplyList();
		cl_id = addData.getClId();
		px = addData.getPx();
		py = addData.getPy();
		addr = addData.getAddr();
		zan_list = addData.getZan_list();
		send_status = addData.getSendStatus();
		link = addData.getLink();
		// gCoId is not a field of this class, so it is set through the inherited setter.
		setgCoId(addData.getgCoId());
	}

	public Double getPx() {
		return px;
	}

	public void setPx(Double px) {
		this.px = px;
	}

	public Double getPy() {
		return py;
	}

	public void setPy(Double py) {
		this.py = py;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public List<AttachmentData> getPics() {
		return pics;
	}

	public void setPics(List<AttachmentData> pics) {
		this.pics = pics;
	}

	public List<AttachmentData> getAttach() {
		return attach;
	}

	public void setAttach(List<AttachmentData> attach) {
		this.attach = attach;
	}

	public String getReply_cnt() {
		return reply_cnt;
	}

	public void setReply_cnt(String reply_cnt) {
		this.reply_cnt = reply_cnt;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIs_public() {
		return is_public;
	}

	public void setIs_public(String is_public) {
		this.is_public = is_public;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAdName() {
		return adName;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public String getReply_list() {
		return reply_list;
	}

	public void setReply_list(String reply_list) {
		this.reply_list = reply_list;
	}

	public String getCl_id() {
		return cl_id;
	}

	public void setCl_id(String cl_id) {
		this.cl_id = cl_id;
	}

	/**
	 * Returns whatever the constructor or setter stored, which is null only if null was stored.
	 */
	public Integer getSend_status() {
		return send_status;
	}

	public void setSend_status(Integer send_status) {
		this.send_status = send_status;
	}

	public String getZan_list() {
		return zan_list;
	}

	public void setZan_list(String zan_list) {
		this.zan_list = zan_list;
	}

	public String getWarn_mans() {
		return warn_mans;
	}

	public void setWarn_mans(String warn_mans) {
		this.warn_mans = warn_mans;
	}

	public String getLabel_ids() {
		return label_ids;
	}

	public void setLabel_ids(String label_ids) {
		this.label_ids = label_ids;
	}

	public String getLink() {
		return link;
	}

	/**
	 * The parameter is named links, but it sets the single link field.
	 */
	public void setLink(String links) {
		this.link = links;
	}

}
