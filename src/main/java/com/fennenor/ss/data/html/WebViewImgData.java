/*
 * Keeps image sources as one comma-separated string, plus an index, and returns the sources split
 * into a list.
 */
package com.fennenor.ss.data.html;

import com.fennenor.ss.data.BaseData;

import java.util.Arrays;
import java.util.List;

public class WebViewImgData extends BaseData {

	private static final long serialVersionUID = 1L;

	private String imgSrc;

	private int index;

	/**
	 * imgSrc must be set before this runs. For example, "a.png,b.png" gives [a.png, b.png], and
	 * the list from Arrays.asList has a fixed size.
	 */
	public List<String> getImgSrc() {
		String[] splitSrc = imgSrc.split(",");
		return Arrays.asList(splitSrc);
	}

	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
