/*
 * A tappable span for meeting text: a tap passes the meeting data it was built with to its
 * listener, and it draws in the meeting orange colour without an underline.
 */
package com.fennenor.ss.component.sys;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fennenor.ss.R;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.work.discuss.DiscussMeetData;

/**
 * 群聊系统消息中可点击的约局字样：点击时把约局数据交给监听。
 */
public class DiscussMeetSpan extends ClickableSpan {

	public interface MeetSpanClickListener {
		void onMeetSpanClick(DiscussMeetData meetData);
	}

	private DiscussMeetData meetData;
	private MeetSpanClickListener listener;

	public DiscussMeetSpan(DiscussMeetData meetData, MeetSpanClickListener listener) {
		this.meetData = meetData;
		this.listener = listener;
	}

	@Override
	public void onClick(View widget) {
		// With no listener a tap does nothing; the data is passed on as stored, null included.
		if (listener != null) {
			listener.onMeetSpanClick(meetData);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// The colour is read through the application's static context on every redraw, so that
		// context must be set before the text is drawn. The underline is then switched off,
		// replacing the ClickableSpan default.
		ds.setColor(SytevioApplication.ctx.getResources().getColor(R.color.meet_type_orange));
		ds.setUnderlineText(false);
	}
}
