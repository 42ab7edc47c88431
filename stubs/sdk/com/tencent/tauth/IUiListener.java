/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.tauth.IUiListener): the callback of a
 * sign-in or an API call of the SDK.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
