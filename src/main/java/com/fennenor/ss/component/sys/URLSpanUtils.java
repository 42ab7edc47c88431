/*
 * A URLSpan whose tap behaviour is unchanged and whose look differs only in dropping the
 * underline.
 */
package com.fennenor.ss.component.sys;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * 不带下划线的链接：点击仍按 URLSpan 打开链接。
 */
public class URLSpanUtils extends URLSpan {

	public URLSpanUtils(String url) {
		super(url);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// The parent applies the link colour and underline first, so the underline has to be
		// cleared afterwards.
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
	}
}
