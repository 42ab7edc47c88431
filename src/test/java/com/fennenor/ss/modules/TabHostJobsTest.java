/*
 * Checks the tab host a user sees after login. The first test places a message for zhang on the
 * server before the host opens. It then waits until the host has pulled that message out of
 * PushBox and the message tab's badge shows 1, after checking that each tab's label fits inside
 * the bottom bar. The second test opens each tab's screen for li and checks that none of them
 * finishes itself.
 */
package com.fennenor.ss.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fennenor.ss.JobTest;
import com.fennenor.ss.R;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.modules.index.NewsActivity;
import com.fennenor.ss.modules.member.MemberActivity;
import com.fennenor.ss.modules.setting.SettingNewActivity;
import com.fennenor.ss.modules.wq.SyteVioActivity;
import com.fennenor.ss.stubserver.PushBox;
import com.fennenor.ss.stubserver.Request;

import org.junit.Test;

import java.util.concurrent.Callable;

/** The tab host after login: its four tabs, the unread badge, and each tab screen. */
public class TabHostJobsTest extends JobTest {

	@Test
	public void tabsAndUnreadBadge() throws Exception {
		loginAs(zhang);
		SytevioApplication.getInstance().setFirstInstall(false); // no greeting from the team
		// li writes to zhang; the server holds the push until zhang's app pulls it
		Request talk = new Request();
		// The request is built by hand and passed to server.dispatch; its fields give sender,
		// organisation, recipient and content.
		talk.fields.put("itype", "601");
		talk.fields.put("mid", li.mid);
		talk.fields.put("mCoId", org.coId);
		talk.fields.put("toMan", zhang.mid);
		talk.fields.put("content", "{\"content\":\"你好\",\"type\":0}");
		server.dispatch(talk);

		BottomMenuActivity host = start(BottomMenuActivity.class);
		ViewGroup bottom = (ViewGroup) host.findViewById(R.id.llBottom);
		// One child of llBottom per tab, in the order of names below.
		assertEquals(4, bottom.getChildCount());
		// each tab's name shows under its icon, inside the bar (Robolectric's text metrics are fixed,
		// so a line of the label is taken as one and a half times its text size)
		String[] names = { "消息", "通讯录", "工作", "我" };
		for (int i = 0; i < names.length; i++) {
			RadioButton tab = (RadioButton) bottom.getChildAt(i).findViewById(R.id.bottom_tab_view_rb_icon);
			assertEquals(names[i], tab.getLayout().getText().toString());
			// Example: with a text size of 20, a top compound padding of 40 and a tab height of
			// 70, 40 + 20 × 3 / 2 = 70 still fits; one more pixel of padding would fail.
			assertTrue(names[i], tab.getCompoundPaddingTop() + tab.getTextSize() * 3 / 2 <= tab.getHeight());
			// The tab must also end within the bar itself, not only within its own view.
			assertTrue(names[i], bottom.getChildAt(i).getBottom() <= bottom.getHeight());
		}
		final TextView msgCount = (TextView) bottom.getChildAt(0).findViewById(R.id.bottom_tab_view_tv_count);
		// the host pulls the held message and reports it arrived; the message tab then refreshes
		// and asks for a recount
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// When PushBox holds nothing more for zhang, the host has pulled the message.
				return PushBox.of(store).held(zhang.mid, null).isEmpty();
			}
		});
		// Opening the message screen leads to the recount. The wait is on visibility because the
		// count arrives asynchronously.
		start(SyteVioActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return msgCount.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("1", msgCount.getText().toString());

		// Clicking the child at index TAB_SETTING switches the host to that tab.
		bottom.getChildAt(BottomMenuActivity.TAB_SETTING).performClick();
		assertEquals(BottomMenuActivity.TAB_SETTING, host.getCurrentTab());
	}

	@Test
	public void tabScreensOpenForLoggedInUser() throws Exception {
		loginAs(li);
		Class<?>[] tabs = { SyteVioActivity.class, MemberActivity.class, NewsActivity.class, SettingNewActivity.class };
		for (Class<?> cls : tabs) {
			@SuppressWarnings("unchecked")
			Activity screen = start((Class<Activity>) cls);
			// settle() lets each screen's first loading run before it is checked for finishing.
			settle();
			assertNotNull(screen.getWindow().getDecorView());
			assertFalse(cls.getSimpleName(), screen.isFinishing());
		}
	}
}
