/*
 * A tappable name span: a tap passes its stored mid, coId and click type to a
 * ZanCommonClickListen, and it draws in the discussion-name colour without an underline.
 */
package com.fennenor.ss.component.sys;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fennenor.ss.R;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.service.ZanCommonClickListen;

/**
 * 赞、评论中可点击的人名：点击时把 mid、coId 与点击类型交给监听
 * (onCommonClick(mid, coId, null, type))。
 */
public class ZanSpan extends ClickableSpan {

	private String mid;
	private String coId;
	private Integer type;
	private ZanCommonClickListen listen;

	public ZanSpan(String mid, String coId, Integer type, ZanCommonClickListen listen) {
		this.mid = mid;
		this.coId = coId;
		this.type = type;
		this.listen = listen;
	}

	@Override
	public void onClick(View widget) {
		if (listen != null) {
			// A null type is sent as 0, so the int parameter never receives null. The third
			// argument is always null from this span.
			listen.onCommonClick(mid, coId, null, type == null ? 0 : type);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(SytevioApplication.ctx.getResources().getColor(R.color.discuss_talk_name));
		ds.setUnderlineText(false);
	}
}
