/*
 * Entity for the local_net_path table. Both constructors leave id null, so DbUtil.save inserts a
 * new row and stores the generated id in it; an instance whose id is set replaces the row with
 * that id.
 */
package com.sytevio.utils.data;

import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

/**
 * A stored link between a file on this device and its address on the server, with the id and
 * content (e.g. the attachment's JSON) of what it belongs to.
 */
@Table(name = "local_net_path")
public class LocalNetPath {

	/**
	 * Auto-incremented because it is an Integer; on insert a value of 0 is treated like null.
	 */
	@Id
	private Integer id;
	private String localPath;
	private String netPath;
	private String attId;
	private String content;
	/**
	 * Stored as INTEGER; null is written as SQL NULL and stays null when read back.
	 */
	private Integer type;

	/**
	 * Needed by DbUtil, which creates instances with newInstance before filling their fields.
	 */
	public LocalNetPath() {
	}

	public LocalNetPath(String localPath, String netPath, Integer type) {
		this.localPath = localPath;
		this.netPath = netPath;
		this.type = type;
	}

	public LocalNetPath(String localPath, String netPath, String attId, String content, Integer type) {
		this.localPath = localPath;
		this.netPath = netPath;
		this.attId = attId;
		this.content = content;
		this.type = type;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getNetPath() {
		return netPath;
	}

	public void setNetPath(String netPath) {
		this.netPath = netPath;
	}

	public String getAttId() {
		return attId;
	}

	public void setAttId(String attId) {
		this.attId = attId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}
}
