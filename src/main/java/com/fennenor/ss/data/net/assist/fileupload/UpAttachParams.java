/*
 * Builds the request that adds files to the file library. The itype given to the constructor goes
 * to ServiceParams, and documentType, classifyId and fiUrls are carried as plain strings, null
 * until set.
 */
package com.fennenor.ss.data.net.assist.fileupload;

import com.fennenor.ss.component.utils.request.ServiceParams;

/**
 * 文件库添加文件的请求参数
 */
public class UpAttachParams extends ServiceParams {

	private static final long serialVersionUID = 1L;

	private String documentType;
	private String classifyId;
	private String fiUrls;

	public UpAttachParams(Integer itype) {
		super(itype);
	}

	public String getDocumentType() {
		return documentType;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

	public String getClassifyId() {
		return classifyId;
	}

	public void setClassifyId(String classifyId) {
		this.classifyId = classifyId;
	}

	public String getFiUrls() {
		return fiUrls;
	}

	public void setFiUrls(String fiUrls) {
		this.fiUrls = fiUrls;
	}
}
