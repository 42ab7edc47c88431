package com.fennenor.ss.component.utils.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.net.loginreg.Result;

import java.util.List;

public class ResultEx extends Result {
	private static final long serialVersionUID = 1L;

	/**
	 * Returns null when there is no object; callers such as startToPay must handle null.
	 */
	public <T extends BaseData> T getDataObject(Class<T> clazz) {
		String objectSource = this.getObject();
		return objectSource == null ? null : JSON.parseObject(objectSource, clazz);
	}
	
	public <T> List<T> getDataArray(Class<T> clazz) {
		String listSource = this.getList();
		return listSource == null ? null : JSONArray.parseArray(listSource, clazz);
	}
	
	public boolean isFailed() {
		String statuInfo = this.getRet();
		// A non-numeric ret throws NumberFormatException.
		return statuInfo != null && Integer.valueOf(statuInfo) < 0;
	}
	
	/**
	 * true when ret is not negative, or when there is no ret but an object or list is present
	 */
	public boolean isSuccess() {
		String statuInfo = this.getRet();
		// A negative ret (an error, whose object is the message) is never a success.
		return !isFailed() && (statuInfo != null && Integer.valueOf(statuInfo) >= 0 || this.getObject() != null || this.getList() != null);
	}

	/**
	 * A ret of 0 is also counted by isSuccess.
	 */
	public boolean isEmpty() {
		String statuInfo = this.getRet();
		return statuInfo != null && Integer.valueOf(statuInfo) == 0;
	}
}
