/*
 * Callback interface whose single method receives one string value.
 */
package com.fennenor.ss.component.sys;

public interface HbClickListen {
	void onhbClick(String value);
}
