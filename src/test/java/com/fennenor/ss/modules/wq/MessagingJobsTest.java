/*
 * Job tests of one-to-one and group messaging under Robolectric against the stub server, with the
 * base helpers playing the other phone. Messages are fed in with say or ask and pulled with wake.
 * Results are checked on the activity, in the app's database through DbUtil, and in what the
 * server holds for li. Sends from the app go through AttachService, so each is followed by
 * runServices and a waitFor on the message's send status. failedSendsAndResend stops the server
 * and restarts it on the same port, so the app reaches the new instance.
 */
package com.fennenor.ss.modules.wq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fennenor.ss.JobTest;
import com.fennenor.ss.R;
import com.fennenor.ss.component.AttachService;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.global.PushConfig;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.data.net.wq.talk.TalkListData;
import com.fennenor.ss.modules.wq.talk.TalkActivity;
import com.fennenor.ss.modules.wq.talk.TalkDetailActivity;
import com.fennenor.ss.stubserver.PushBox;
import com.fennenor.ss.stubserver.Request;
import com.fennenor.ss.stubserver.Store;
import com.fennenor.ss.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

/** Messaging: conversation list, chat, chat settings, searches, message centre, push intake, outbox. */
public class MessagingJobsTest extends MessagingJobBase {

	@Test
	public void conversationList() throws Exception {
		loginAs(zhang);
		// Marks the contacts as downloaded instead of fetching them the way ready does.
		XUtil.markCoDownloadContact();
		// The 904 reply's dId names the new group, which the 906 request then posts into.
		String group = JSON.parseObject(ask(li, 904, "tmans", zhang.mid, "title", "周会群")).getString("dId");
		ask(li, 906, "dId", group, "content", "大家好");
		say(li, zhang, "你好");
		say(li, zhang, "在吗");
		SyteVioActivity list = start(SyteVioActivity.class);
		final ListView lv = (ListView) list.findViewById(R.id.talk_list_lv01);
		wake();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 3; // head + li's chat + the group
			}
		});
		assertTrue(held(zhang).isEmpty()); // reported arrived
		View liRow = row(lv, 1);
		assertEquals("在吗", ((TextView) liRow.findViewById(R.id.tvContent)).getText().toString());
		// Two unread messages from li put a badge of 2 on his row, and the row shows the newer
		// text.
		assertEquals("2", ((com.fennenor.ss.component.view.PushCountView) liRow.findViewById(R.id.pvIcon)).getTvCount().getText().toString());
		assertEquals(EnumDataTwo.MsgBusinessType.DISCUSS.value(), ((TalkListData) lv.getItemAtPosition(2)).getBusiness_type());
		quiet(); // the group's details (930) answered
		assertEquals("周会群", ((TextView) row(lv, 2).findViewById(R.id.tvTitle)).getText().toString()); // the group's name

		// Calls the long-click listener directly with the row at position 1, and then picks from
		// the menu it opens.
		lv.getOnItemLongClickListener().onItemLongClick(lv, liRow, 1, 1);
		menu("聊天置顶");
		// Reads li's stored TalkListData row back; a positive sort_number is what pinning leaves.
		TalkListData talk = SytevioApplication.getInstance().getDbUtil().findByWhere(TalkListData.class, "business_id = '" + li.mid + "'");
		assertTrue(talk.getSort_number() > 0);

		lv.performItemClick(liRow, 1, 1);
		Intent open = nextStarted(list);
		assertEquals(TalkActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(li.mid, open.getStringExtra("friend_id"));

		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 1), 1, 1);
		menu("删除该聊天");
		settle();
		// After the delete only the head and the group are left.
		assertEquals(2, lv.getAdapter().getCount());
	}

	@Test
	public void oneToOneChat() throws Exception {
		ready();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class);
		intent.putExtra("friend_id", li.mid);
		ActivityController<TalkActivity> screen = Robolectric.buildActivity(TalkActivity.class, intent).setup();
		final TalkActivity talk = screen.get();
		// Spaces only: no message is added and no service is started.
		type(talk, R.id.etInput, "   ");
		click(talk, R.id.btnSend);
		assertEquals(0, talk.getMsgs().size()); // an empty message is not sent
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

		type(talk, R.id.etInput, "你好[微笑]");
		click(talk, R.id.btnSend);
		// The text is only sent once AttachService runs.
		runServices();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lastMsg(talk).getSend_status() == EnumData.MsgSendStatusEnum.SUCCEED.value();
			}
		});
		// The server holds the text for li until li's app pulls it.
		assertEquals(1, held(li).size()); // held for li until li's app pulls it
		// li reads it while the chat is open: the row turns read, on screen and stored
		String gid = lastMsg(talk).getGlobalMsgId();
		// li reports the message with sendType 3, and wake then delivers that report to zhang's
		// open chat.
		ask(li, 603, "globalMsgId", gid, "sendType", "3");
		wake();
		assertEquals(Integer.valueOf(EnumData.MsgSendStatusEnum.READ.value()), lastMsg(talk).getSend_status());
		assertEquals(Integer.valueOf(EnumData.MsgSendStatusEnum.READ.value()), SytevioApplication.getInstance().getDbUtil()
				.findByWhere(MsgData.class, "globalMsgId = '" + gid + "'").getSend_status());

		// A real 4x4 PNG file is written because the picture send needs a file on disk.
		File png = new File(talk.getFilesDir(), "p.png");
		FileOutputStream out = new FileOutputStream(png);
		android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		android.widget.GridView more = (android.widget.GridView) talk.findViewById(R.id.gvTalk);
		// Item 0 of the more grid starts the picker; the test skips the picker by filling the
		// selected list itself and answering RESULT_OK.
		more.performItemClick(null, 0, 0); // 图片
		Intent pick = nextStarted(talk);
		SytevioApplication.getInstance().getSelectedImgs().add(png.getPath());
		shadowOf(talk).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent());
		runServices();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lastMsg(talk).getSend_status() == EnumData.MsgSendStatusEnum.SUCCEED.value();
			}
		});
		assertEquals(2, held(li).size());
		// The picture's payload carries a /files/ path from the upload.
		assertTrue(held(li).get(1).contains("/files/"));

		say(li, zhang, "收到");
		wake();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return talk.getMsgs().size() == 3;
			}
		});
		assertEquals("收到", lastMsg(talk).getContent());

		// reading li's message sends a read receipt to li
		screen.pause().resume();
		later();
		settle();
		boolean receipt = false;
		for (String p : held(li)) {
			// A receipt is a held payload that starts with 603| and contains |3.
			receipt |= p.startsWith("603|") && p.contains("|3");
		}
		assertTrue(receipt);

		// recall the own text within two minutes
		View first = talk.getLvAdapter().getView(0, null, new android.widget.FrameLayout(talk));
		first.findViewById(R.id.tvText).performLongClick();
		menu("撤回");
		settle();
		// The recalled message's content becomes the back_str string.
		assertEquals(talk.getString(R.string.back_str), talk.getMsgs().get(0).getContent());
		assertTrue(held(li).get(held(li).size() - 1).startsWith("604|")); // li is told of the recall
	}

	@Test
	public void voiceClips() throws Exception {
		ready();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class);
		intent.putExtra("friend_id", li.mid);
		final TalkActivity talk = start(TalkActivity.class, intent);
		click(talk, R.id.ibVoice);
		View recorder = talk.findViewById(R.id.btnRecorder);
		// Clip files are named to the second, so files for both the press time and the current
		// time are written in case the clock moved between them.
		java.text.SimpleDateFormat clipName = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
		String before = clipName.format(new java.util.Date());
		long t = android.os.SystemClock.uptimeMillis();
		recorder.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		for (String name : new String[] { before, clipName.format(new java.util.Date()) }) { // the microphone's part
			FileOutputStream out = new FileOutputStream(new File(com.sytevio.utils.datastorage.file.PathUtil.getVoicePath(), name + ".amr"));
			out.write("#!AMR\n".getBytes());
			out.close();
		}
		// A real 1.5 second wait, matching the 1500 ms between the DOWN and UP events.
		Thread.sleep(1500);
		later();
		recorder.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1500, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		runServices();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lastMsg(talk).getSend_status() == EnumData.MsgSendStatusEnum.SUCCEED.value();
			}
		});
		// The held payload is split on ||, and its second part is the message JSON, with type 2
		// and a /files/ path.
		String clip = held(li).get(0).split("\\|\\|")[1];
		assertTrue(clip, clip.contains("\"type\":2") && clip.contains("/files/"));

		// Sending the same JSON back makes li's message carry the same clip.
		ask(li, 601, "toMan", zhang.mid, "content", clip); // li sends the clip back
		wake();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return talk.getMsgs().size() == 2;
			}
		});
		for (int i = 0; i < 2; i++) { // both bubbles are drawn with the clip's length; only his shows unheard
			View row = talk.getLvAdapter().getView(i, null, new android.widget.FrameLayout(talk));
			assertEquals(talk.getMsgs().get(i).getVs() + "''", ((TextView) row.findViewById(R.id.tvSecond)).getText().toString());
			// Only index 1, li's bubble, shows ivUnRead.
			assertEquals(i == 1 ? View.VISIBLE : View.GONE, row.findViewById(R.id.ivUnRead).getVisibility());
		}
	}

	@Test
	public void pushIntake() throws Exception {
		ready();
		// Action 10002 with a clientid is expected to end with the server storing a client id
		// under zhang's mid.
		Intent cid = new Intent("com.fennenor.ss.action.GETUI");
		cid.putExtra("action", 10002);
		cid.putExtra("clientid", "cid-zhang");
		RuntimeEnvironment.getApplication().sendBroadcast(cid);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.talk.clientIds.containsKey(zhang.mid);
			}
		});

		// in the background a chat message raises one notification, even if the push comes twice
		say(li, zhang, "开会了");
		// The payload is kept so the same push arrives twice: once through wake and once through
		// pushMsg.
		String payload = held(zhang).get(0);
		wake();
		XUtil.pushMsg(payload, false);
		settle();
		android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// Despite the duplicate, there is one notification and one stored message.
		assertEquals(1, shadowOf(nm).size());
		assertEquals(1, SytevioApplication.getInstance().getDbUtil().findAllByWhere(MsgData.class, "content = '开会了'").size());
		assertTrue(held(zhang).isEmpty());

		// a push for another user is ignored; with notifications off a message only lands in the list
		XUtil.pushMsg(payload.replace("|" + zhang.mid + "|", "|" + li.mid + "|").replace("|10", "|90"), false);
		nm.cancelAll();
		// With notify_receive off and PushConfig.xiaomi on, the wake comes through the Xiaomi
		// receive broadcast; xiaomi is set back to false afterwards.
		com.fennenor.ss.data.WPf.getInstance().put("notify_receive", false);
		PushConfig.xiaomi = true;
		say(li, zhang, "收到请回复");
		Intent mi = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE");
		mi.putExtra("content", "wake");
		RuntimeEnvironment.getApplication().sendBroadcast(mi);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return held(zhang).isEmpty();
			}
		});
		settle();
		PushConfig.xiaomi = false;
		// No notification, both of li's messages are stored, and the list row shows the newer one.
		assertEquals(0, shadowOf(nm).size());
		assertEquals(2, SytevioApplication.getInstance().getDbUtil().findAllByWhere(MsgData.class, "friend_id = '" + li.mid + "'").size());
		assertEquals("收到请回复", XUtil.findTalkListByBId(li.mid, EnumDataTwo.MsgBusinessType.TALK.value()).getContent());
	}

	@Test
	public void chatSettings() throws Exception {
		ready();
		say(li, zhang, "第一条");
		wake();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkDetailActivity.class);
		intent.putExtra("friend_id", li.mid);
		final TalkDetailActivity detail = start(TalkDetailActivity.class, intent);
		settle();
		final android.widget.CheckBox silent = (android.widget.CheckBox) detail.findViewById(R.id.cb_talk_notice);
		assertFalse(silent.isChecked());
		click(detail, R.id.tr_talk_notice);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return silent.isChecked();
			}
		});
		// The server records the remind setting under the key zhang|li as 2.
		assertEquals(Integer.valueOf(2), server.talk.reminds.get(zhang.mid + "|" + li.mid));
		say(li, zhang, "第二条");
		// li's next message is then held with voiceType 2.
		assertTrue(held(zhang).get(0).endsWith("\"voiceType\":2}")); // li's messages now come silently

		click(detail, R.id.tr_talk_clear);
		// Confirming the clear finishes the screen, deletes li's messages and leaves the list row
		// with empty content.
		ShadowDialog.getLatestDialog().findViewById(R.id.up_ok).performClick();
		assertTrue(detail.isFinishing());
		assertEquals(0, SytevioApplication.getInstance().getDbUtil().findAllByWhere(MsgData.class, "friend_id = '" + li.mid + "'").size());
		assertEquals("", XUtil.findTalkListByBId(li.mid, EnumDataTwo.MsgBusinessType.TALK.value()).getContent());
	}

	@Test
	public void failedSendsAndResend() throws Exception {
		ready();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class);
		intent.putExtra("friend_id", li.mid);
		final TalkActivity talk = start(TalkActivity.class, intent);
		// The port is kept so the restarted server listens where the app already points.
		int port = server.getPort();
		server.stop(); // the server cannot be reached: both sends fail
		for (String text : new String[] { "一", "二" }) {
			type(talk, R.id.etInput, text);
			click(talk, R.id.btnSend);
		}
		runServices();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waiting on index 1 means both sends have failed.
				return talk.getMsgs().get(1).getSend_status() == EnumData.MsgSendStatusEnum.ERROR.value();
			}
		});
		server = new StubServer(store).start(port);

		// wsCount for 601 counts the failed texts waiting in the outbox.
		assertEquals(Integer.valueOf(2), XUtil.wsCount(new int[] { 601 })); // both wait in the outbox as failed

		// resend the first through its error icon
		talk.getLvAdapter().getView(0, null, new android.widget.FrameLayout(talk)).findViewById(R.id.ivState).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		runServices();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return held(li).size() == 1;
			}
		});
		// Only the first text reaches li; the second stays failed.
		assertTrue(held(li).get(0).contains("\"content\":\"一\""));
	}
}
