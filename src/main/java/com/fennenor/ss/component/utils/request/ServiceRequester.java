/*
 * Turns a server reply into a call of onResult or onError. onSuccess checks the body step by step
 * and maps each way it can fail to an ErrorCodeType code; onFailure maps network failures the same
 * way. Subclasses implement onResult and may override onError, whose default shows one toast.
 * reqCache is a shared map of replies, created on first use.
 */
package com.fennenor.ss.component.utils.request;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.fennenor.ss.data.EnumData;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.http.core.RequestCallBack;

/**
 * 一次请求的回调，在主线程上调用。服务器的回复（Result 的 JSON）读成 ResultEx：ret 不小于 0 时
 * 调 onResult，ret 为负数或回复无法读取、连不上服务器时调 onError（错误码）。
 * id 由调用者给出，用来认出过时的回复。
 */
public abstract class ServiceRequester extends RequestCallBack<String> {

	private static Map<String, ResultEx> reqCache;

	private Context context;
	private String id;
	/**
	 * The server's message for the last negative ret, shown by the default onError when the code
	 * has no message of its own in EnumData.ErrorCodeType.
	 */
	private String errMsg;

	public ServiceRequester() {
	}

	public ServiceRequester(Context context) {
		this.context = context;
	}

	public ServiceRequester(String id) {
		this.id = id;
	}

	public ServiceRequester(Context context, String id) {
		this.context = context;
		this.id = id;
	}

	/**
	 * 缓存的回复，键见 RcUtil。数据变了的地方把对应的键删掉。
	 */
	public static Map<String, ResultEx> getReqCache() {
		if (reqCache == null) {
			reqCache = new ConcurrentHashMap<String, ResultEx>();
		}
		return reqCache;
	}

	public String getId() {
		return id;
	}

	Context getContext() {
		return context;
	}

	public abstract void onResult(ResultEx result);

	/**
	 * 默认提示错误：EnumData.ErrorCodeType 里有的码用它的提示，其余用服务器给的提示。
	 */
	public void onError(Integer errCode) {
		// Example: ret -3 with object "busy". If -3 has no ErrorCodeType entry, valueOf gives null
		// and "busy" is shown.
		EnumData.ErrorCodeType type = errCode == null ? null : EnumData.ErrorCodeType.valueOf(errCode.intValue());
		if (type != null) {
			L.toastShort(type.strName());
		} else if (StrUtil.notEmptyOrNull(errMsg)) {
			L.toastShort(errMsg);
		} else {
			L.toastShort(EnumData.ErrorCodeType.CLIENT_SYS_ERROR.strName());
		}
	}

	/**
	 * The body of the reply: a Result in JSON.
	 */
	@Override
	public void onSuccess(String body) {
		// Each rejected step ends with its own code and a return, so onResult only ever sees a
		// parsed reply with a numeric ret of 0 or more.
		if (StrUtil.isEmptyOrNull(body)) {
			onError(EnumData.ErrorCodeType.RECEIVE_NOTHING.order());
			return;
		}
		ResultEx result;
		try {
			result = JSON.parseObject(body, ResultEx.class);
		} catch (Exception e) {
			onError(EnumData.ErrorCodeType.ILLEGAL_DATA_FORMAT.order());
			return;
		}
		if (result == null) {
			onError(EnumData.ErrorCodeType.ILLEGAL_DATA_FORMAT.order());
			return;
		}
		if (result.getRet() == null) {
			onError(EnumData.ErrorCodeType.RET_NULL.order());
			return;
		}
		int ret;
		try {
			// Surrounding spaces are allowed: " 0 " gives 0 and reaches onResult, while "ok" gives
			// REL_ILLEGAL.
			ret = Integer.parseInt(result.getRet().trim());
		} catch (NumberFormatException e) {
			onError(EnumData.ErrorCodeType.REL_ILLEGAL.order());
			return;
		}
		if (ret < 0) {
			// Saved before onError so the default handler can show the server's message.
			errMsg = result.getObject();
			onError(ret);
		} else {
			onResult(result);
		}
	}

	@Override
	public void onFailure(Throwable t, String strMsg) {
		// A refused connection or an unknown host counts as not connected. Every other failure,
		// timeouts included, is a network error.
		if (t instanceof ConnectException || t instanceof UnknownHostException) {
			onError(EnumData.ErrorCodeType.CLIENT_NOT_CONNECT.order());
		} else {
			onError(EnumData.ErrorCodeType.NETWORK_ERROR.order());
		}
	}
}
