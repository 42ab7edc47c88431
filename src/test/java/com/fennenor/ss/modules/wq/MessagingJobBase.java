/*
 * Shared steps for the messaging job tests, built on the server, store, org and users that JobTest
 * provides. say and ask post requests straight to the stub server, as another phone would, while
 * ready, wake and runServices drive the app under Robolectric until it has caught up. A test
 * usually calls ready first, so zhang is logged in with the contacts downloaded. It then feeds
 * messages with say or ask and calls wake, so the app pulls what the server holds for zhang in
 * PushBox. held reads those PushBox queues, which is how tests see what another user was sent and
 * what has been pulled. runServices must follow any UI action that starts AttachService, because
 * nothing else runs it.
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

/** The helpers of the messaging job tests. */
public abstract class MessagingJobBase extends JobTest {

	/** from sends text to to straight at the server (the other user's phone). */
	protected void say(Store.User from, Store.User to, String text) {
		// Builds the message body as a JSON string with the content, type 0 and the current time
		// in milliseconds as a string.
		JSONObject msg = new JSONObject();
		msg.put("content", text);
		msg.put("type", 0);
		msg.put("time", String.valueOf(System.currentTimeMillis()));
		Request req = new Request();
		// itype 601 uses mid as the sender and toMan as the receiver; mCoId ties the message to
		// the test organisation.
		req.fields.put("itype", "601");
		req.fields.put("mid", from.mid);
		req.fields.put("mCoId", org.coId);
		req.fields.put("toMan", to.mid);
		req.fields.put("content", msg.toJSONString());
		// The reply must contain sendNo, so a refused message fails here at once instead of
		// leaving a later wake waiting forever.
		assertTrue(server.dispatch(req).contains("sendNo"));
	}

	/** zhang logged in with the organisation's contacts downloaded, as after the app's first start. */
	protected void ready() throws Exception {
		loginAs(zhang);
		// The contact download runs in the background, so the next step polls until the app
		// records it as done; settle then lets the remaining work finish.
		ContactUtil.getFullContacts(RuntimeEnvironment.getApplication());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return XUtil.isCoDownloadContact();
			}
		});
		settle();
	}

	/** Runs the services the app started (Robolectric does not), as startService would. */
	protected void runServices() throws Exception {
		Intent intent;
		// Robolectric only records startService intents, and this loop pops them one by one until
		// no recorded intent is left.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// Every recorded intent is run as AttachService, whatever its target component,
			// through create and then startCommand.
			Robolectric.buildService(AttachService.class, intent).create().startCommand(0, 1);
		}
		settle();
	}

	protected MsgData lastMsg(TalkActivity talk) {
		// The newest message of the chat; on an empty chat the index is -1 and get throws.
		return talk.getMsgs().get(talk.getMsgs().size() - 1);
	}

	/** The Getui channel wakes the app: it pulls the held pushes. */
	protected void wake() throws Exception {
		// Fires the Getui broadcast with action extra 10001 and then waits until zhang's held
		// queue is empty, so this helper only works for zhang.
		Intent intent = new Intent("com.fennenor.ss.action.GETUI");
		intent.putExtra("action", 10001);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return held(zhang).isEmpty(); // pulled and reported arrived
			}
		});
		settle();
	}

	protected List<String> held(Store.User user) {
		// Every payload the server still holds for user; the tests treat the last entry as the
		// newest.
		return PushBox.of(store).held(user.mid, null);
	}

	/** Clicks the item of the latest menu dialog that shows text. */
	protected void menu(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// ll_menu_content holds one row per entry, and each row's tv_dlg_title text must match
		// exactly.
		ViewGroup items = (ViewGroup) dialog.findViewById(R.id.ll_menu_content);
		for (int i = 0; i < items.getChildCount(); i++) {
			View row = items.getChildAt(i);
			if (text.equals(((TextView) row.findViewById(R.id.tv_dlg_title)).getText().toString())) {
				row.performClick();
				// Idling the main looper runs whatever the click posted, so the caller sees its
				// effect.
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return;
			}
		}
		// A missing entry fails with its text rather than silently clicking nothing.
		throw new AssertionError("no menu item " + text);
	}

	protected View row(ListView lv, int position) {
		// Builds a fresh row view for position through the adapter, passing null so no view is
		// recycled; the position counts the list's headers.
		return lv.getAdapter().getView(position, null, lv);
	}


	/** as asks the server directly (another phone); answers the reply's object, if any. */
	protected String ask(Store.User as, int itype, String... keyValues) {
		Request req = new Request();
		req.fields.put("itype", String.valueOf(itype));
		req.fields.put("mid", as.mid);
		req.fields.put("mCoId", org.coId);
		// keyValues are read in pairs, key then value. For example, "globalMsgId", gid,
		// "sendType", "3" adds two fields. An odd count throws on the last key, and a pair may
		// overwrite itype, mid or mCoId.
		for (int i = 0; i < keyValues.length; i += 2) {
			req.fields.put(keyValues[i], keyValues[i + 1]);
		}
		String reply = server.dispatch(req);
		// A negative ret fails the test, with the whole reply as the message.
		assertTrue(reply, com.alibaba.fastjson.JSON.parseObject(reply).getIntValue("ret") >= 0);
		// Returns the reply's object as a string, or null when it has none; callers parse it again
		// to read ids.
		return com.alibaba.fastjson.JSON.parseObject(reply).getString("object");
	}
}
