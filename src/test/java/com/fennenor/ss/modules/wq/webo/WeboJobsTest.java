/*
 * Drives the post feed screens under Robolectric against a stub server. Each test seeds the
 * server's IndexStore with post(), logs a user in and opens WeBoActivity, ZoneActivity or the
 * posting screens, then acts through the static tap, touch, menu and confirm helpers. Results
 * arrive after the action returns, so each step that reaches the server is followed by waitFor
 * with a Callable that reads the list adapter, the store or the local database until the expected
 * state shows. The store is shared by the server and the test, so assertions check both what the
 * list draws and what the server kept.
 */
package com.fennenor.ss.modules.wq.webo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.ss.JobTest;
import com.fennenor.ss.R;
import com.fennenor.ss.component.AttachService;
import com.fennenor.ss.component.imageselect.ImageListActivity;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.locate.LocationActivity;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.MyLocData;
import com.fennenor.ss.data.net.wq.webo.WeBoData;
import com.fennenor.ss.data.base.CenterData;
import com.fennenor.ss.modules.setting.workcenter.WcAddActivity;
import com.fennenor.ss.modules.setting.workcenter.WcAddTextActivity;
import com.fennenor.ss.component.view.ExpandableTextView;
import com.fennenor.ss.component.view.PushCountView;
import com.fennenor.ss.data.html.LinksData;
import com.fennenor.ss.modules.assist.PageErrorActivity;
import com.fennenor.ss.modules.assist.activity.SharedAddLinkActivity;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.stubserver.IndexHandler;
import com.fennenor.ss.stubserver.Reply;
import com.fennenor.ss.stubserver.Request;
import com.fennenor.ss.stubserver.Store;
import com.fennenor.ss.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.Callable;

/** The business circle: list, comments, likes, masks, deleting; a person's post space; posting. */
public class WeboJobsTest extends JobTest {

	/**
	 * Adds a post straight into the stub server's index, bypassing the app. The id comes from the
	 * index's nextId and the post belongs to the test org. It is keyed by that id, so tests can
	 * later look it up or remove it.
	 */
	private IndexHandler.IndexStore.Post post(Store.User author, String content) {
		IndexHandler.IndexStore index = IndexHandler.IndexStore.of(store);
		IndexHandler.IndexStore.Post p = new IndexHandler.IndexStore.Post();
		p.msgId = index.nextId();
		p.mid = author.mid;
		p.coId = org.coId;
		p.content = content;
		p.isPublic = "1";
		p.gmtCreate = System.currentTimeMillis();
		index.posts.put(p.msgId, p);
		return p;
	}

	/** Logs in and loads the organisations with the user's role, as the tab host does. */
	private void login(Store.User user) throws Exception {
		loginAs(user);
		loadOrgs();
	}

	/**
	 * The coid extra selects which organisation's feed the circle loads.
	 */
	private WeBoActivity openCircle() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), WeBoActivity.class);
		it.putExtra("param_coid", org.coId);
		return start(WeBoActivity.class, it);
	}

	/**
	 * The feed list sits inside a pull-to-refresh wrapper; the inner ListView is the one that
	 * holds the adapter, headers and footers.
	 */
	private static ListView list(WeBoActivity a) {
		return ((com.sytevio.utils.view.pullrefresh.PullToRefreshListView) a.findViewById(R.id.webo_list_lv01))
				.getRefreshableView();
	}

	private static int posts(ListView lv) {
		// Counts only post rows, because the adapter count includes header and footer views; for
		// example, 1 header, 2 posts and 1 footer gives 4 - 1 - 1 = 2.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private Callable<Boolean> postCount(final ListView lv, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is checked for null first, since the list may have none until its
				// first load sets one.
				return lv.getAdapter() != null && posts(lv) == n;
			}
		};
	}

	/** The view of post i (0 = newest) as the list draws it now. */
	private static View row(ListView lv, int i) {
		int pos = lv.getHeaderViewsCount() + i;
		// No recycled view is passed, so the row is built from the adapter's current data; callers
		// fetch the row again after each change rather than keep an old view.
		return lv.getAdapter().getView(pos, null, lv);
	}

	private static void tap(View v) {
		v.performClick();
		// Idling the main looper lets work the click posted run before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger tap on a view that watches touches. */
	private static void touch(View v) {
		// The down and up events share the down time t, and the up comes 10 ms later, so the pair
		// reads as a short tap rather than a long press.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an entry of the latest menu dialog by its text. */
	private static void menu(String text) {
		// Reads the most recent dialog, so it must be called right after the tap that opened the
		// menu.
		Dialog d = ShadowDialog.getLatestDialog();
		ViewGroup items = (ViewGroup) d.findViewById(R.id.ll_menu_content);
		for (int i = 0; i < items.getChildCount(); i++) {
			View item = items.getChildAt(i);
			if (text.equals(((TextView) item.findViewById(R.id.tv_dlg_title)).getText().toString())) {
				tap(item);
				return;
			}
		}
		// Failing here names the missing entry, instead of letting a later assertion fail for an
		// unclear reason.
		throw new AssertionError("no menu entry " + text);
	}

	/**
	 * Keeps the entries in menu order, so a test can assert which entry sits at which position.
	 */
	private static String[] menuTexts() {
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_menu_content);
		String[] texts = new String[items.getChildCount()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = ((TextView) items.getChildAt(i).findViewById(R.id.tv_dlg_title)).getText().toString();
		}
		return texts;
	}

	private static void confirm(boolean ok) {
		// Only the newest dialog is answered, so a double prompt needs two calls.
		ShadowDialog.getLatestDialog().findViewById(ok ? R.id.positiveButton : R.id.negativeButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String content(View row) {
		return ((ExpandableTextView) row.findViewById(R.id.webo_item_tv_content)).getText().toString();
	}

	private static ListView replies(View row) {
		return (ListView) row.findViewById(R.id.lvlv_reply);
	}

	@Test
	public void circle() throws Exception {
		post(zhang, "张三的动态");
		final IndexHandler.IndexStore.Post liPost = post(li, "李四的动态");
		// li's post starts with one comment by li; that comment later becomes the target of a
		// reply.
		IndexHandler.IndexStore.Comment c = new IndexHandler.IndexStore.Comment();
		c.replyId = "r1";
		c.mid = li.mid;
		c.content = "欢迎评论";
		liPost.replies.add(c);
		login(zhang);
		final WeBoActivity circle = openCircle();
		final ListView lv = list(circle);
		// Both seeded posts show as rows; li's post, seeded last, is row 0.
		waitFor(postCount(lv, 2));
		assertEquals("李四的动态", content(row(lv, 0)));
		assertEquals(1, replies(row(lv, 0)).getAdapter().getCount());

		// comment: an empty one is refused, then a comment and a reply to li's comment
		tap(row(lv, 0).findViewById(R.id.tvPinglun));
		// The comment button opens the activity's single input bar, not one per row.
		assertEquals(View.VISIBLE, circle.findViewById(R.id.llCommentView).getVisibility());
		// Sending with no text gives a toast and leaves the reply count at one.
		tap(circle.findViewById(R.id.btnSend));
		assertEquals("请输入评论内容~", ShadowToast.getTextOfLatestToast());
		type(circle, R.id.etContent, "写得好");
		tap(circle.findViewById(R.id.btnSend));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return replies(row(lv, 0)).getAdapter().getCount() == 2;
			}
		});
		ListView rl = replies(row(lv, 0));
		// Touching li's comment (reply 0) makes the next send a reply to it; the store then
		// records li's mid as its upMid.
		touch(rl.getAdapter().getView(0, null, rl).findViewById(R.id.tvContent));
		type(circle, R.id.etContent, "谢谢");
		tap(circle.findViewById(R.id.btnSend));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return replies(row(lv, 0)).getAdapter().getCount() == 3;
			}
		});
		// Index 2 is the third entry in the server's reply list, the reply just sent.
		assertEquals(li.mid, liPost.replies.get(2).upMid);

		// delete one's own comment
		rl = replies(row(lv, 0));
		// Reply 1 is zhang's own comment; touching it opens a menu with the delete entry instead
		// of starting a reply.
		touch(rl.getAdapter().getView(1, null, rl).findViewById(R.id.tvContent));
		menu("删除");
		confirm(true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return replies(row(lv, 0)).getAdapter().getCount() == 2;
			}
		});
		// The server list is back to two entries: li's comment and the reply.
		assertEquals(2, liPost.replies.size());

		// like, then take it back (the list keeps the local like)
		tap(row(lv, 0).findViewById(R.id.ll_small_zan));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "取消".equals(((TextView) row(lv, 0).findViewById(R.id.tvZan)).getText().toString());
			}
		});
		assertTrue(liPost.zans.contains(zhang.mid));
		tap(row(lv, 0).findViewById(R.id.ll_small_zan));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "赞".equals(((TextView) row(lv, 0).findViewById(R.id.tvZan)).getText().toString());
			}
		});
		assertTrue(liPost.zans.isEmpty());

		// long press: the admin's menu
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 1), lv.getHeaderViewsCount() + 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("删除", menuTexts()[1]);
		ShadowDialog.getLatestDialog().dismiss();

		// mask li's posts
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.ivPingbi).getVisibility());
		tap(row(lv, 0).findViewById(R.id.ivPingbi));
		menu("屏蔽");
		confirm(true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "添加屏蔽成功~".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// delete li's post (an admin may), after confirming
		tap(row(lv, 0).findViewById(R.id.tvDel));
		// Cancelling first shows the post stays on the server until the positive button is
		// pressed.
		confirm(false);
		assertTrue(IndexHandler.IndexStore.of(store).posts.containsKey(liPost.msgId));
		tap(row(lv, 0).findViewById(R.id.tvDel));
		confirm(true);
		// After the delete the list reloads to one row, zhang's post.
		waitFor(postCount(lv, 1));
		assertTrue(!IndexHandler.IndexStore.of(store).posts.containsKey(liPost.msgId));
		assertEquals("张三的动态", content(row(lv, 0)));
	}

	@Test
	public void posting() throws Exception {
		// The headline's first argument is the title later shown on the link cards, whose address
		// points at its page on the stub server.
		IndexHandler.IndexStore.Toutiao headline = IndexHandler.IndexStore.of(store).addToutiao("商会头条", "新华", "内容", null);
		login(zhang);
		final WeBoActivity circle = openCircle();
		final ListView lv = list(circle);
		settle();

		// text: an empty one is refused; a lone address becomes a link card
		click(circle, R.id.topbanner_button_right);
		// The top-right button opens a menu of post kinds. Robolectric only records the started
		// activity, so the test starts WcAddTextActivity itself from the captured intent.
		menu("文字");
		final WcAddTextActivity text = start(WcAddTextActivity.class, nextStarted(circle));
		later();
		click(text, R.id.topbanner_button_string_right);
		assertEquals("请先输入文字~", ShadowToast.getTextOfLatestToast());
		type(text, R.id.etContent, "大家好");
		later();
		click(text, R.id.topbanner_button_string_right);
		// The new post appears in the list once the send completes, and the text screen is then
		// finishing.
		waitFor(postCount(lv, 1));
		assertTrue(text.isFinishing());
		assertEquals("大家好", content(row(lv, 0)));
		// A second text screen holding only the headline page's address produces a row whose link
		// title is the headline's title.
		WcAddTextActivity link = start(WcAddTextActivity.class);
		type(link, R.id.etContent, "http://" + server.getHost() + "/page/toutiao/" + headline.msgId);
		later();
		click(link, R.id.topbanner_button_string_right);
		waitFor(postCount(lv, 2));
		assertEquals("商会头条", ((TextView) row(lv, 0).findViewById(R.id.linksTitle)).getText().toString());

		// a picture and a place, sent through the outbox
		click(circle, R.id.topbanner_button_right);
		menu("照片");
		assertEquals(ImageListActivity.class.getName(), nextStarted(circle).getComponent().getClassName());
		// The picker is only checked as started; the test then writes an 8x8 JPEG into the app's
		// files directory itself.
		File pic = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p.jpg");
		FileOutputStream out = new FileOutputStream(pic);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		SytevioApplication.getInstance().getSelectedImgs().add(pic.getPath()); // as the picker leaves it
		WcAddActivity add = start(WcAddActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WcAddActivity.class).putExtra("send_type", 1));
		click(add, R.id.llPosition);
		// The location screen is opened for a result. Feeding back a MyLocData sets the place, and
		// the label shows its name after two spaces.
		ShadowActivity.IntentForResult loc = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(LocationActivity.class.getName(), loc.intent.getComponent().getClassName());
		shadowOf(add).receiveResult(loc.intent, android.app.Activity.RESULT_OK,
				new Intent().putExtra("key_loc_data", new MyLocData(22.54, 114.05, "深圳市福田区", "会展中心")));
		assertEquals("  会展中心", ((TextView) add.findViewById(R.id.tvLocation)).getText().toString());
		type(add, R.id.editText, "现场照片");
		click(add, R.id.topbanner_button_string_right);
		waitFor(postCount(lv, 3)); // shown while it is being sent
		assertEquals("现场照片", content(row(lv, 0)));
		// Robolectric does not run started services, so AttachService is built from the intent the
		// screen started and its start command is run by hand; only then does the post reach the
		// server.
		Robolectric.buildService(AttachService.class, shadowOf(add).getNextStartedService()).create().startCommand(0, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return IndexHandler.IndexStore.of(store).posts.size() == 3;
			}
		});
		// The sent post is taken as the one under the largest key in the store.
		final IndexHandler.IndexStore.Post sent = IndexHandler.IndexStore.of(store).posts.get(
				Collections.max(IndexHandler.IndexStore.of(store).posts.keySet()));
		assertEquals(1, sent.fileIds.size());
		assertEquals("会展中心", sent.adName);
		// Once the send is done, the top row's msg id becomes the server's id for the post.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(sent.msgId).equals(
						((CenterData) lv.getAdapter().getItem(lv.getHeaderViewsCount())).getMsg_id());
			}
		});
		// a link picked on the link screen goes out as a card
		final SharedAddLinkActivity pick = start(SharedAddLinkActivity.class);
		click(pick, R.id.topbanner_button_string_right);
		assertEquals("请输入链接~", ShadowToast.getTextOfLatestToast());
		type(pick, R.id.etContent, "http://" + server.getHost() + "/page/toutiao/" + headline.msgId);
		click(pick, R.id.topbanner_button_string_right);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pick.isFinishing();
			}
		});
		LinksData picked = (LinksData) shadowOf(pick).getResultIntent().getSerializableExtra("linksData");
		// The picked LinksData goes to WcAddActivity in its string form, and the stored post's
		// link text then holds the headline's title.
		WcAddActivity share = start(WcAddActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				WcAddActivity.class).putExtra("LinksData", picked.toString()));
		click(share, R.id.topbanner_button_string_right);
		Robolectric.buildService(AttachService.class, shadowOf(share).getNextStartedService()).create().startCommand(0, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return IndexHandler.IndexStore.of(store).posts.size() == 4;
			}
		});
		assertTrue(IndexHandler.IndexStore.of(store).posts.get(Collections.max(IndexHandler.IndexStore.of(store).posts.keySet()))
				.link.contains("商会头条"));

		// the sent post has its menu like any other, once its row is marked sent
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Integer.valueOf(EnumData.MsgSendStatusEnum.SUCCEED.value()).equals(
						((CenterData) lv.getAdapter().getItem(lv.getHeaderViewsCount())).getSend_status());
			}
		});
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), lv.getHeaderViewsCount(), 0);
		assertEquals("删除", menuTexts()[1]);
	}

	/** Sends a text post through the outbox (WcAddActivity and AttachService). */
	private void sendThroughOutbox(String content) {
		// Each call starts its own WcAddActivity and runs the service it started, so two calls
		// send two separate posts.
		WcAddActivity add = start(WcAddActivity.class);
		type(add, R.id.editText, content);
		click(add, R.id.topbanner_button_string_right);
		Robolectric.buildService(AttachService.class, shadowOf(add).getNextStartedService()).create().startCommand(0, 1);
	}

	@Test
	public void failedPostResendOrDelete() throws Exception {
		login(zhang);
		// Every add call now answers with an error, so both sends below end with status ERROR in
		// the local database.
		server.on(IndexHandler.WEBO_ADD, new StubServer.Action() { // the circle is down for a moment
			public String handle(Request req) {
				return Reply.error(-10, "系统异常");
			}
		});
		sendThroughOutbox("第一条");
		sendThroughOutbox("第二条");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SytevioApplication.getInstance().getDbUtil().findAllByWhere(WeBoData.class,
						"sendStatus = " + EnumData.MsgSendStatusEnum.ERROR.value()).size() == 2;
			}
		});
		// IndexHandler is registered again over the same store, so the resend below reaches the
		// store.
		new IndexHandler(store).register(server);

		final WeBoActivity circle = openCircle();
		final ListView lv = list(circle);
		// The two failed rows come from the local database; the server's store is still empty at
		// this point.
		waitFor(postCount(lv, 2));
		View failed = row(lv, 0).findViewById(R.id.llSendError);
		assertEquals(View.VISIBLE, failed.getVisibility());
		// delete one, resend the other
		tap(row(lv, 0).findViewById(R.id.tvSendDel));
		confirm(true);
		// The delete is local: the toast and the drop to one row are checked straight away, with
		// no waitFor.
		assertEquals("已删除", ShadowToast.getTextOfLatestToast());
		assertEquals(1, posts(lv));
		tap(row(lv, 0).findViewById(R.id.tvSendRe));
		confirm(true);
		confirm(true); // the circle asks once more
		// The resend starts AttachService from the circle itself, so the service intent is taken
		// from the circle.
		Robolectric.buildService(AttachService.class, shadowOf(circle).getNextStartedService()).create().startCommand(0, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return IndexHandler.IndexStore.of(store).posts.size() == 1;
			}
		});
		waitFor(postCount(lv, 2));
		assertEquals(IndexHandler.IndexStore.of(store).posts.values().iterator().next().content, content(row(lv, 0)));
		// neither the deleted nor the resent one is kept as failed
		assertTrue(SytevioApplication.getInstance().getDbUtil().findAllByWhere(WeBoData.class,
				"sendStatus = " + EnumData.MsgSendStatusEnum.ERROR.value()).isEmpty());
	}

	@Test
	public void personSpaceAndGonePost() throws Exception {
		post(zhang, "张三的动态");
		// One post by zhang and sixteen by li: more than one page both in the circle (10 rows) and
		// in li's space (15 rows).
		for (int i = 0; i < 16; i++) {
			post(li, "李四的第" + i + "条");
		}
		login(zhang);
		// Waits until li's member record for the org can be found before the circle opens.
		ContactUtil.getFullContacts(RuntimeEnvironment.getApplication()); // the members, as the tab host loads them
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ContactUtil.getCMByMid(li.mid, org.coId) != null;
			}
		});
		WeBoActivity circle = openCircle();
		ListView lv = list(circle);
		waitFor(postCount(lv, 10));

		// li's picture leads to li's space: 15 a page, more on scrolling
		tap(((PushCountView) row(lv, 0).findViewById(R.id.v_push_count)).getIvIcon());
		Intent toZone = nextStarted(circle);
		assertEquals(li.mid, toZone.getStringExtra("KEY_BASE_STRING"));
		ZoneActivity zone = start(ZoneActivity.class, toZone);
		com.sytevio.utils.view.pullrefresh.PullToRefreshListView pl =
				(com.sytevio.utils.view.pullrefresh.PullToRefreshListView) zone.findViewById(R.id.plListView);
		final ListView zl = pl.getRefreshableView();
		waitFor(postCount(zl, 15));
		// Reporting a scroll that shows every item asks for the next page, taking the count from
		// 15 to 16.
		pl.onScroll(zl, 0, zl.getAdapter().getCount(), zl.getAdapter().getCount());
		waitFor(postCount(zl, 16));
		View first = zl.getAdapter().getView(zl.getHeaderViewsCount(), null, zl);
		// The first row of the space is li's last seeded post, the one numbered 15.
		assertEquals("李四的第15条", ((TextView) first.findViewById(R.id.linksTitle)).getText().toString());

		// a post of the space opens alone; once deleted, the error page shows instead
		zl.performItemClick(first, zl.getHeaderViewsCount(), 0);
		Intent detail = nextStarted(zone);
		WeBoActivity one = start(WeBoActivity.class, detail);
		waitFor(postCount(list(one), 1));
		assertEquals("李四的第15条", content(row(list(one), 0)));
		// Once the post is removed from the store by that id, opening it again makes the screen
		// finish and start PageErrorActivity.
		IndexHandler.IndexStore.of(store).posts.remove(Integer.valueOf(detail.getStringExtra("msId")));
		final WeBoActivity gone = start(WeBoActivity.class, detail);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return gone.isFinishing();
			}
		});
		assertEquals(PageErrorActivity.class.getName(), nextStarted(gone).getComponent().getClassName());

		// the space while the server cannot be reached: the failed load ends its progress bar
		int port = server.getPort();
		server.stop();
		final ZoneActivity offline = start(ZoneActivity.class, toZone);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The check passes once the title's progress bar is back to GONE after the failed
				// load.
				return offline.sharedTitleView.getPbTitle().getVisibility() == View.GONE;
			}
		});
		// A new server on the same port, over the same store, replaces the stopped one.
		server = new StubServer(store).start(port);
	}
}
