/*
 * Builds a discussion detail key by prefixing the given id.
 */
package com.fennenor.ss.component.utils;

public class RcUtil {
	
	public static String getDiscussDetailKey(String did) {
		return "discuss_detail:" + did;
	}
	
}
