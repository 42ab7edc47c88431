/*
 * Three job tests of the messaging screens under Robolectric. Each starts from ready and plays the
 * other phones through the base helpers. searches goes from the conversation list into one chat's
 * history search and then into the global search of the messages tab. messageCentre builds posts,
 * comments and a 522 action on the server and checks the unread count, the centre's rows and how
 * leaving marks them read. failedSendsList saves failed discussion sends locally and works the
 * outbox screen. The private helpers unwrap pull-to-refresh lists, count their real rows and click
 * rows the way a user would, returning the intent the click started.
 */
package com.fennenor.ss.modules.wq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fennenor.ss.R;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.assist.send.WaitSendData;
import com.fennenor.ss.data.net.work.discuss.params.DiscussDataParams;
import com.fennenor.ss.data.net.wq.msgcenter.MsgCenterData;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.data.net.wq.talk.TalkListData;
import com.fennenor.ss.modules.assist.waitsend.WaitSendActivity;
import com.fennenor.ss.modules.work.discuss.DiscussActivity;
import com.fennenor.ss.modules.wq.assist.SyteVioSearchActivity;
import com.fennenor.ss.modules.wq.assist.SyteVioSearchMoreActivity;
import com.fennenor.ss.modules.wq.msgcenter.MsgCenterActivity;
import com.fennenor.ss.modules.wq.talk.TalkActivity;
import com.fennenor.ss.modules.wq.talk.TalkDetailActivity;
import com.fennenor.ss.modules.wq.talk.TalkSearchActivity;
import com.fennenor.ss.modules.wq.webo.WeBoActivity;
import com.fennenor.ss.stubserver.Request;
import com.fennenor.ss.stubserver.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Messaging: searches, message centre, failed-sends list. */
public class MessagingJobs2Test extends MessagingJobBase {

	/** The rows of a pull-to-refresh list, without its header and footer. */
	private int items(ListView lv) {
		// Header and footer views are part of the adapter's count, so both are taken off; a count
		// of 4 with one header and one footer gives 2.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private ListView list(android.app.Activity a, int id) {
		// The screen holds a PullToRefreshListView, and the ListView inside it carries the adapter
		// and the item clicks.
		return ((com.sytevio.utils.view.pullrefresh.PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private void search(android.app.Activity a, String text) {
		// Both search screens used here share the et_search and btnSearch ids.
		type(a, R.id.et_search, text);
		click(a, R.id.btnSearch);
	}

	/** The position of the conversation with business id in the list. */
	private int rowOf(ListView lv, String businessId) {
		// Starts at 1 to skip position 0, which is the home list's head row; each later item is
		// cast to TalkListData.
		for (int i = 1; i < lv.getAdapter().getCount(); i++) {
			if (businessId.equals(((TalkListData) lv.getItemAtPosition(i)).getBusiness_id())) {
				return i;
			}
		}
		throw new AssertionError("no row " + businessId);
	}

	private Intent clickItem(android.app.Activity a, ListView lv, int position) {
		// Builds the row through the adapter and passes position as both the position and the id;
		// nextStarted then returns the activity intent the click started from a.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		return nextStarted(a);
	}

	@Test
	public void searches() throws Exception {
		// A third member of org, who sends a message that the in-chat search must leave out.
		Store.User wang = store.addUser("13800000003", "王五", Store.md5(PWD));
		store.addMember(org, wang, "1", "1");
		ready();
		say(li, zhang, "明天开会");
		say(li, zhang, "开会地点在三楼");
		say(wang, zhang, "开会吗");
		SyteVioActivity home = start(SyteVioActivity.class);
		final ListView lv = (ListView) home.findViewById(R.id.talk_list_lv01);
		// wake pulls the three held messages, but the list fills asynchronously, so its count is
		// polled until it reaches 4.
		wake();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 4; // head + li + wang + the assistant's welcome
			}
		});

		// li's chat → settings → find → search in the history
		TalkActivity talk = start(TalkActivity.class, clickItem(home, lv, rowOf(lv, li.mid)));
		click(talk, R.id.topbanner_button_right);
		TalkDetailActivity detail = start(TalkDetailActivity.class, nextStarted(talk));
		later();
		click(detail, R.id.tr_talk_find);
		TalkActivity history = start(TalkActivity.class, nextStarted(detail));
		click(history, R.id.topbanner_button_right);
		TalkSearchActivity inChat = start(TalkSearchActivity.class, nextStarted(history));
		search(inChat, "开会");
		ListView hits = list(inChat, R.id.lv_search);
		assertEquals(2, items(hits)); // not wang's
		// The two hits may come in either order, so the first real row is checked and the index
		// moves one on when that row is not 明天开会.
		int earlier = hits.getHeaderViewsCount();
		if (!"明天开会".equals(((MsgData) hits.getItemAtPosition(earlier)).getContent())) {
			earlier++;
		}
		Intent jump = clickItem(inChat, hits, earlier);
		assertEquals(li.mid, jump.getStringExtra("friend_id"));
		// A positive selId marks the message the chat is opened at.
		assertTrue(jump.getIntExtra("selId", 0) > 0);
		// the chat opens at the hit and reads on from it, oldest first
		TalkActivity atHit = start(TalkActivity.class, jump);
		settle();
		// From the hit the chat reads forward, so the hit sits at index 0 and the later message at
		// index 1.
		assertEquals("明天开会", atHit.getMsgs().get(0).getContent());
		assertEquals("开会地点在三楼", atHit.getMsgs().get(1).getContent());
		// The same inChat screen is reused; a search with no hit shows the toast and empties hits.
		search(inChat, "周末");
		assertEquals("无搜索结果", ShadowToast.getTextOfLatestToast());
		assertEquals(0, items(hits));

		// the search of the messages tab: chats, then more contacts, then nothing
		click(home, R.id.topbanner_iv_ser);
		SyteVioSearchActivity all = start(SyteVioSearchActivity.class, nextStarted(home));
		search(all, "开会");
		ListView found = list(all, R.id.lv_search);
		// items already drops the ListView's own headers, so the 3 counts a section row from the
		// adapter plus the two chats.
		assertEquals(3, items(found)); // header + two chats
		// Headers plus one skips that section row and lands on a chat.
		Intent chat = clickItem(all, found, found.getHeaderViewsCount() + 1);
		assertEquals(TalkActivity.class.getName(), chat.getComponent().getClassName());
		search(all, "138");
		// The last real row is at headers plus items minus 1; for 138 it must be the more-contacts
		// entry.
		int last = found.getHeaderViewsCount() + items(found) - 1;
		assertEquals("查看更多联系人", ((com.fennenor.ss.data.BaseData) found.getItemAtPosition(last)).getStitle());
		SyteVioSearchMoreActivity more = start(SyteVioSearchMoreActivity.class, clickItem(all, found, last));
		assertEquals(4, items(list(more, R.id.lv_search))); // header + three people
		search(all, "无此人");
		assertEquals("没有搜到任何数据！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messageCentre() throws Exception {
		ready();
		ContactUtil.getCosFromNt(RuntimeEnvironment.getApplication());
		// Each 502 reply's object holds the new post's id. Then li comments on zhang's post, li
		// sends 522 on it, and li answers zhang's comment on li's post through upId.
		String mine = JSON.parseObject(ask(zhang, 502, "content", "新店开张")).getString("id");
		String his = JSON.parseObject(ask(li, 502, "content", "周末聚餐")).getString("id");
		ask(li, 505, "msId", mine, "content", "恭喜");
		ask(li, 522, "msId", mine);
		String comment = JSON.parseObject(ask(zhang, 505, "msId", his, "content", "我去")).getString("replyId");
		ask(li, 505, "msId", his, "content", "@张三 好", "upId", comment); // answers zhang
		SyteVioActivity home = start(SyteVioActivity.class);
		wake();
		TextView count = (TextView) home.findViewById(R.id.tvFriendsCircle);
		// Three entries: li's comment and li's 522 action on zhang's post, plus li's answer to
		// zhang; zhang's own comment is not counted.
		assertEquals("3", count.getText().toString());

		ListView lv = (ListView) home.findViewById(R.id.talk_list_lv01);
		// Position 0 of the home list opens the circle.
		WeBoActivity circle = start(WeBoActivity.class, clickItem(home, lv, 0));
		assertEquals("3条新消息", ((TextView) circle.findViewById(R.id.tvTips)).getText().toString());
		circle.findViewById(R.id.llMc).performClick();
		// Built with a controller rather than start, so the test can pause the screen later.
		ActivityController<MsgCenterActivity> screen = Robolectric.buildActivity(MsgCenterActivity.class,
				nextStarted(circle)).setup();
		ListView rows = list(screen.get(), R.id.lvMsgCenter);
		assertEquals(3, items(rows));
		String texts = "";
		for (int i = 0; i < 3; i++) {
			android.view.View row = rows.getAdapter().getView(rows.getHeaderViewsCount() + i, null, rows);
			// A row with ivContent visible counts as the like, and other rows give their tvContent
			// text; the row order is not fixed, so the joined string is checked with contains.
			texts += row.findViewById(R.id.ivContent).getVisibility() == android.view.View.VISIBLE ? "[赞];" // the like icon
					: ((TextView) row.findViewById(R.id.tvContent)).getText() + ";";
		}
		assertTrue(texts, texts.contains("恭喜;") && texts.contains("@张三 好;") && texts.contains("[赞];"));

		screen.pause(); // leaving marks them read
		// After the pause no unread MC_WEBO entries are counted, yet all three stay stored, so
		// leaving marks them read rather than deleting them.
		assertEquals(0, XUtil.mcCountBusinessType(true, new int[] { EnumDataTwo.MsgBusinessType.MC_WEBO.value() }, null));
		assertEquals(3, SytevioApplication.getInstance().getDbUtil().findAllByWhere(MsgCenterData.class, "1 = 1").size());
		home = start(SyteVioActivity.class);
		// A fresh home screen reads the zero count and hides the badge.
		assertEquals(android.view.View.GONE, home.findViewById(R.id.tvFriendsCircle).getVisibility());
	}

	@Test
	public void failedSendsList() throws Exception {
		ready();
		// Each entry is a WaitSendData built from a PUBLISH_DISCUSS params object, stamped with
		// zhang's mid and ERROR status, and saved straight into the local database.
		for (String title : new String[] { "周会", "季度总结" }) { // two new discussions that failed to go
			DiscussDataParams params = new DiscussDataParams(EnumData.RequestType.PUBLISH_DISCUSS.order());
			params.setHasCoId(false);
			params.setmCoId(org.coId);
			params.setTitle(title);
			params.setTmans(li.mid);
			WaitSendData data = new WaitSendData(params.getItype(), title, String.valueOf(System.currentTimeMillis()),
					params.toString(), org.coId);
			data.setMid(zhang.mid);
			data.setSendStatus(EnumData.MsgSendStatusEnum.ERROR.value());
			SytevioApplication.getInstance().getDbUtil().save(data);
		}
		DiscussActivity groups = start(DiscussActivity.class);
		settle();
		// The discussion screen counts both failed entries in its tip.
		assertEquals("2条发送失败", ((TextView) groups.findViewById(R.id.tvTips)).getText().toString());
		groups.findViewById(R.id.llWs).performClick();
		WaitSendActivity waiting = start(WaitSendActivity.class, nextStarted(groups));
		ListView rows = list(waiting, R.id.lvWaitSend);
		assertEquals(2, items(rows));

		// Always works on the first real row: it is deleted through the dialog's positiveButton,
		// and the row that moves up is then sent.
		rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.tvDel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals("已删除", ShadowToast.getTextOfLatestToast());
		assertEquals(1, items(rows));

		// Sending removes the row at once, but the stored entry only goes after AttachService,
		// started by runServices, has sent it.
		rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.tvSend).performClick();
		assertEquals(0, items(rows));
		runServices();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SytevioApplication.getInstance().getDbUtil().findAllByWhere(WaitSendData.class, "1 = 1").isEmpty();
			}
		});
		// The entry that was sent must be 周会, so the row deleted first was the other one.
		assertEquals("周会", server.discuss.groups.values().iterator().next().title);
	}
}
