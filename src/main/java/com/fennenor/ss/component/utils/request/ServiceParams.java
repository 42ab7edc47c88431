/*
 * Holds the values of one server request and turns them into form fields. Constructors and setters
 * fill the request code, sender, organisation, paging and file fields. put adds plain values in
 * order, or adds files, which go to fileParams and never into the JSON. getMid and getmCoId fall
 * back to the session when nothing was set. getFormValues reads every property through fastjson,
 * so a subclass's own properties are sent without extra code.
 */
package com.fennenor.ss.component.utils.request;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.loginreg.LoginUserData;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.http.core.FileWrapper;

/**
 * 一次请求的参数：请求码 itype、put() 的值、子类的字段（不必 put，直接随请求发出），
 * 以及发送者 mid 和组织 mCoId（不指定时取当前登录用户和当前组织）。
 * toString() 是 JSON，可以存下来（WaitSendData）以后再读回同一个子类重发。
 */
public class ServiceParams implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 默认每页条数
	 */
	private static final int DEFAULT_SIZE = 20;

	/**
	 * Properties of the JSON that stay on the client: they are never sent as form fields.
	 */
	private static final Set<String> CLIENT_ONLY = new HashSet<String>(Arrays.asList("hasCoId", "fileIType", "params"));

	private Integer itype;
	private String mid;
	private String mCoId;
	/**
	 * Only matters while mCoId is null: false turns off the current-organisation fallback, so no
	 * organisation is sent.
	 */
	private boolean hasCoId = true;
	private Integer size = DEFAULT_SIZE;
	private Integer prevId;
	private Integer nextId;
	private Integer fileIType;
	private String fiIds;
	private boolean hasMore = true;
	/**
	 * Insertion-ordered, so form fields from put keep the order they were added in.
	 */
	private Map<String, String> params = new LinkedHashMap<String, String>();

	/**
	 * 要上传的文件，键是表单字段名（"uploadFile"），由 put(String, InputStream, String, String) 填入。
	 */
	@JSONField(serialize = false, deserialize = false)
	public transient Map<String, FileWrapper> fileParams = new HashMap<String, FileWrapper>();

	public ServiceParams() {
	}

	public ServiceParams(Integer itype) {
		this.itype = itype;
	}

	/**
	 * 指定组织（不用当前组织）。
	 */
	public ServiceParams(Integer itype, String coId) {
		this.itype = itype;
		this.mCoId = coId;
	}

	public ServiceParams(Integer itype, Integer size) {
		this.itype = itype;
		this.size = size;
	}

	/**
	 * 指定发送者和组织；登录前传 "", ""，表示不带当前用户和组织。
	 */
	public ServiceParams(Integer itype, String mid, String coId) {
		// Empty strings are non-null, so getMid and getmCoId return them instead of the session
		// values.
		this.itype = itype;
		this.mid = mid;
		this.mCoId = coId;
	}

	/**
	 * 分页：prevId 取比它新的，nextId 取比它旧的，都为 null 时取第一页。
	 */
	public ServiceParams(Integer itype, Integer prevId, Integer nextId) {
		this.itype = itype;
		this.prevId = prevId;
		this.nextId = nextId;
	}

	public ServiceParams(Integer itype, String mid, Integer prevId, Integer nextId) {
		this.itype = itype;
		this.mid = mid;
		this.prevId = prevId;
		this.nextId = nextId;
	}

	public void put(String key, String value) {
		params.put(key, value);
	}

	/**
	 * 加一个要上传的文件；没有类型时按 application/octet-stream 发送。
	 */
	public void put(String key, InputStream in, String fileName, String mime) {
		if (StrUtil.isEmptyOrNull(mime)) {
			mime = "application/octet-stream";
		}
		Long fileSize = null;
		try {
			// available() reports what can be read without blocking, and the wrapper gets that as
			// the file size. If it throws, the size stays null.
			fileSize = (long) in.available();
		} catch (Exception e) {
		}
		fileParams.put(key, new FileWrapper(in, fileName, mime, fileSize));
	}

	public Integer getItype() {
		return itype;
	}

	public void setItype(Integer itype) {
		this.itype = itype;
	}

	/**
	 * 发送者：指定的 mid，没有指定时是当前登录用户。
	 */
	public String getMid() {
		return mid != null ? mid : sessionMid();
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	/**
	 * 所属组织：指定的 mCoId；没有指定时，hasCoId 为 true 取当前组织，否则为 null（不发送）。
	 */
	public String getmCoId() {
		if (mCoId != null) {
			return mCoId;
		}
		return hasCoId ? sessionCoId() : null;
	}

	public void setmCoId(String mCoId) {
		this.mCoId = mCoId;
	}

	public boolean isHasCoId() {
		return hasCoId;
	}

	public void setHasCoId(boolean hasCoId) {
		this.hasCoId = hasCoId;
	}

	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

	public Integer getPrevId() {
		return prevId;
	}

	public void setPrevId(Integer prevId) {
		this.prevId = prevId;
	}

	public Integer getNextId() {
		return nextId;
	}

	public void setNextId(Integer nextId) {
		this.nextId = nextId;
	}

	/**
	 * 内容里的文件先上传时，上传文件所用的请求码。
	 */
	public Integer getFileIType() {
		return fileIType;
	}

	public void setFileIType(Integer fileIType) {
		this.fileIType = fileIType;
	}

	/**
	 * 已上传文件的 id，逗号分隔。
	 */
	public String getFiIds() {
		return fiIds;
	}

	public void setFiIds(String fiIds) {
		this.fiIds = fiIds;
	}

	/**
	 * 列表是否还有下一页（本地状态，不发送）。
	 */
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	/**
	 * The form fields of the request: every property of the JSON (this class's and the
	 * subclass's) except the client-only ones, then the put() values, which win on a clash.
	 * Null values are left out; lists and objects go as JSON text.
	 */
	Map<String, String> getFormValues() {
		Map<String, String> values = new LinkedHashMap<String, String>();
		// toJSON reads the getters, so mid and mCoId already carry the session fallbacks here, and
		// a null getmCoId drops the field.
		JSONObject bean = (JSONObject) JSON.toJSON(this);
		for (Map.Entry<String, Object> entry : bean.entrySet()) {
			Object value = entry.getValue();
			// hasCoId, fileIType and the params map itself are dropped; the params entries are
			// copied one by one below.
			if (value == null || CLIENT_ONLY.contains(entry.getKey())) {
				continue;
			}
			// Nested values are sent as JSON text, for example a list field as [1,2]; other values
			// use toString.
			values.put(entry.getKey(), value instanceof JSON ? ((JSON) value).toJSONString() : value.toString());
		}
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// A put value replaces a property of the same name: put("size", "50") sends 50 instead
			// of the default 20. A null put value is skipped and leaves the property's value in
			// place.
			if (entry.getValue() != null) {
				values.put(entry.getKey(), entry.getValue());
			}
		}
		// A subclass with its own mid property may leave it null: the sender is then the session user.
		if (!values.containsKey("mid") && sessionMid() != null) {
			values.put("mid", sessionMid());
		}
		return values;
	}

	@Override
	public String toString() {
		// Serialises through the same getters. The stored text therefore holds the session sender
		// and organisation of the moment it was written, and no files.
		return JSON.toJSONString(this);
	}

	private static String sessionMid() {
		SytevioApplication app = SytevioApplication.getInstance();
		LoginUserData user = app == null ? null : app.getLoginUser();
		// Null when there is no application instance or no logged-in user, and the sender is then
		// left out of the form.
		return user == null ? null : user.getMid();
	}

	private static String sessionCoId() {
		return SytevioApplication.getgMCoId();
	}
}
