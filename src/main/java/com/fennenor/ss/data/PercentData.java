/*
 * Snapshot of one upload's progress, fixed in the constructor; only id, success and percent can be
 * read back through getters.
 */
package com.fennenor.ss.data;

import com.fennenor.ss.component.utils.request.ResultEx;

/**
 * 上传进度，放在广播 "upload_data" 里。success 为 null 时还在上传（percent 是 0 到 100），
 * true 是上传完成（result 是服务器的回复），false 是失败（errCode 是错误码）。
 */
public class PercentData extends BaseData {

	private static final long serialVersionUID = 1L;

	private String id;
	private Integer itype;
	private Boolean success;
	private ResultEx result;
	private Integer errCode;
	private Integer percent;

	public PercentData(String id, Integer itype, Boolean success,
			ResultEx result, Integer errCode, Integer percent) {
		this.id = id;
		this.itype = itype;
		this.success = success;
		this.result = result;
		this.errCode = errCode;
		this.percent = percent;
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns the Boolean itself, so callers must test for null, meaning still uploading, before
	 * unboxing.
	 */
	public Boolean isSuccess() {
		return success;
	}

	public Integer getPercent() {
		return percent;
	}
}
