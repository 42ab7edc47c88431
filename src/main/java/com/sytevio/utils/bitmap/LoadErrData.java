/*
 * Entity for the load_err_data table, read and written by DbUtil through its fields.
 */
package com.sytevio.utils.bitmap;

import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

/**
 * A stored failed image load: the address, and the start of the day (epoch ms,
 * TimeUtils.getDayStart()) on which it failed.
 */
@Table(name = "load_err_data")
public class LoadErrData {

	/**
	 * An Integer key, so DbUtil lets SQLite assign it while it is null and writes the new row id
	 * back after saving.
	 */
	@Id
	private Integer id;
	private String localPath;
	private Long mtime;

	public LoadErrData() {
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

	public Long getMtime() {
		return mtime;
	}

	public void setMtime(Long mtime) {
		this.mtime = mtime;
	}
}
