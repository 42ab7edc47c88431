package com.fennenor.ss.data.net.wq.talk.params;

import com.fennenor.ss.component.utils.request.ServiceParams;

/**
 * 领取红包的请求参数
 */
public class HbParams extends ServiceParams {

	private static final long serialVersionUID = 1L;

	private String issuedMid; // 发红包的人
	private String getMid; // 领红包的人
	private String universal; // 红包内容
	private Integer type; // 消息类型 (RequestType)
	private String dId; // 群聊ID
	private Integer getFinish; // 红包是否已领完

	public HbParams(Integer itype) {
		super(itype);
	}

	public String getIssuedMid() {
		return issuedMid;
	}

	public void setIssuedMid(String issuedMid) {
		this.issuedMid = issuedMid;
	}

	public String getGetMid() {
		return getMid;
	}

	public void setGetMid(String getMid) {
		this.getMid = getMid;
	}

	public String getUniversal() {
		return universal;
	}

	public void setUniversal(String universal) {
		this.universal = universal;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getdId() {
		return dId;
	}

	public void setdId(String dId) {
		this.dId = dId;
	}

	public Integer getGetFinish() {
		return getFinish;
	}

	public void setGetFinish(Integer getFinish) {
		this.getFinish = getFinish;
	}
}
