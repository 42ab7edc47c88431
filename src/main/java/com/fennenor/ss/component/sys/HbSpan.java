/*
 * A tappable span for red-envelope text: a tap hands the stored envelope id to the HbClickListen
 * callback, and it draws in the hb_click colour without an underline.
 */
package com.fennenor.ss.component.sys;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fennenor.ss.R;
import com.fennenor.ss.data.global.SytevioApplication;

/**
 * 红包提示中可点击的"红包"字样：点击时把红包ID交给 HbClickListen。
 */
public class HbSpan extends ClickableSpan {

	private String envId;
	private HbClickListen listen;

	public HbSpan(String envId, HbClickListen listen) {
		this.envId = envId;
		this.listen = listen;
	}

	@Override
	public void onClick(View widget) {
		// With no listener a tap does nothing; a null id is passed on as is.
		if (listen != null) {
			listen.onhbClick(envId);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(SytevioApplication.ctx.getResources().getColor(R.color.hb_click));
		ds.setUnderlineText(false);
	}
}
