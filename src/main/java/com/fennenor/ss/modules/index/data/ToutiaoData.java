/*
 * Holds one headline's id, title, source, creation time, share link, login flag and attached file.
 * The file is kept both as an IndexFileData object and as its JSON text for table storage.
 */
package com.fennenor.ss.modules.index.data;

import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.net.file.IndexFileData;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

/**
 * 头条，缓存在 toutiao_data 表里，键是 msgId。file 和 fileJson 成对保存，同 ActivityData。
 */
@Table(name = "toutiao_data")
public class ToutiaoData extends BaseData {

	private static final long serialVersionUID = 1L;

	@Id
	private String msgId;
	private String title;
	private String site; // 来源
	private Long gmtCreate; // 毫秒
	private String shareUrl;
	private Integer isAvoidLogin;
	private String fileJson;
	private IndexFileData file;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	/**
	 * Boxed, so it is null when the headline carries no time.
	 */
	public Long getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(Long gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public Integer getIsAvoidLogin() {
		return isAvoidLogin;
	}

	public void setIsAvoidLogin(Integer isAvoidLogin) {
		this.isAvoidLogin = isAvoidLogin;
	}

	public String getFileJson() {
		return fileJson;
	}

	/**
	 * Parses the JSON only while file is null, as in ActivityData.
	 */
	public void setFileJson(String fileJson) {
		this.fileJson = fileJson;
		// Once a file is present, from setFile or an earlier JSON, later JSON updates only the
		// text: setFileJson(s1) then setFileJson(s2) leaves getFile parsed from s1.
		if (file == null) {
			file = IndexFileData.fromString(IndexFileData.class, fileJson);
		}
	}

	public IndexFileData getFile() {
		return file;
	}

	public void setFile(IndexFileData file) {
		this.file = file;
		// Keeps fileJson in step by serializing with toString; passing null clears both.
		this.fileJson = file == null ? null : file.toString();
	}
}
