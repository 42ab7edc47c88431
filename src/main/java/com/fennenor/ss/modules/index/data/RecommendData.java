/*
 * Stores a home banner's title, link, login flag and attached file. The file is kept both as an
 * IndexFileData object and as JSON text so it can be cached in a table.
 */
package com.fennenor.ss.modules.index.data;

import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.net.file.IndexFileData;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

/**
 * 首页推荐（横幅），缓存在 recommend_data 表里，键是本地自增的 id。file 和 fileJson 成对保存，同 ActivityData。
 */
@Table(name = "recommend_data")
public class RecommendData extends BaseData {

	private static final long serialVersionUID = 1L;

	@Id
	private Integer id;
	private String title;
	private String url;
	private Integer isAvoidLogin;
	private String fileJson;
	private IndexFileData file;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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
		// Example: after setFile(a), a later setFileJson(s) stores s, but getFile still returns a.
		if (file == null) {
			file = IndexFileData.fromString(IndexFileData.class, fileJson);
		}
	}

	public IndexFileData getFile() {
		return file;
	}

	public void setFile(IndexFileData file) {
		this.file = file;
		// Serializes through toString so fileJson tracks the object; a null file clears the JSON
		// too.
		this.fileJson = file == null ? null : file.toString();
	}
}
