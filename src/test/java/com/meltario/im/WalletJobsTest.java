/*
 * Drives the app's red-packet, wallet-notice, identity-check and activity-fee screens under
 * Robolectric, against the server object inherited from JobTest, whose wallet part records
 * envelopes and orders so the tests can read what reached it. Each test logs in, starts each
 * screen with the intent the previous screen produced, types and clicks, then checks toasts, the
 * wallet's records and the hb receipts. Replies come back on background pools, so answered,
 * waitFor, waitToken and waitToast hold the test until the app has acted on them. Pages are
 * fetched directly over URL, and link taps are replayed through the web view's client, because the
 * shadow web view renders nothing.
 */
package com.meltario.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.ss.JobTest;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.receiver.MsgReceiver;
import com.fennenor.ss.modules.setting.SettingNewActivity;
import com.fennenor.ss.modules.wq.hb.HbMsgActivity;
import com.meltario.im.config.ConstantUtil;
import com.meltario.im.manager.ThreadManager;
import com.fennenor.ss.component.utils.request.UserService;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WPfCommon;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.data.net.wq.talk.RedPacketData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.global.GlobalConstants;
import com.fennenor.ss.data.net.work.discuss.DiscussData;
import com.fennenor.ss.modules.work.discuss.DiscussProgressActivity;
import com.fennenor.ss.modules.wq.talk.TalkActivity;
import com.fennenor.ss.stubserver.DiscussHandler;
import com.fennenor.ss.stubserver.wallet.WalletPayServer;
import com.fennenor.ss.component.utils.payment.PaymentUtil;
import com.fennenor.ss.stubserver.HbHandler;
import com.fennenor.ss.stubserver.IndexHandler;
import com.fennenor.ss.modules.assist.webview.ActWebViewActivity;
import com.fennenor.ss.modules.index.NewsActivity;
import com.meltario.im.ui.AddCardActivity;
import com.meltario.im.ui.BaseActivity;
import com.meltario.im.ui.CertificationActivity;
import com.meltario.im.ui.RestPswdActivity;
import com.meltario.im.widget.FloatingLabelTextView;
import com.velnetor.walletpaylib.ui.WalletPayActivity;
import com.meltario.im.ui.EnBrowserActivity;
import com.meltario.im.ui.PayTypeActivity;
import com.meltario.im.ui.SendGroupEnvelopesActivity;
import com.meltario.im.ui.SendSingleEnvelopesActivity;
import com.meltario.im.ui.SettingPswdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

/** Red packets and the wallet, against the app's server stand-in, which also serves the wallet (unpaid). */
public class WalletJobsTest extends JobTest {

	/**
	 * Shortcut to server.wallet, refreshed in pointWallet before each test; tests read its
	 * envelopes and orders maps and also write to them directly to set paid states.
	 */
	private WalletPayServer wallet;

	@Before
	public void pointWallet() {
		// the app's own setting: the wallet on the private server (PrivateActivity writes it)
		WPfCommon.getInstance().put("is_private_wallet_debug", true);
		SytevioApplication.getInstance().initWalletConfig();
		wallet = server.wallet;
		// Cleared so that waitToken returns only after a send screen of this test has fetched its
		// own token, not on a token left by an earlier test.
		BaseActivity.staticToken = "";
	}

	@After
	public void quietWallet() throws Exception {
		// Waits out every request the test left running, so no late reply lands during the next
		// test's setup.
		answered();
	}

	/**
	 * Runs the main looper until no request is out, neither the app's (UserService) nor the wallet
	 * libraries' (their tasks on AsyncTask's pool, their calls through ThreadManager), and every reply
	 * has been handled: only then does the list of started screens show what the reply started.
	 */
	private void answered() throws Exception {
		// UserService keeps its executor in a static field, hence the null owner; ThreadManager
		// keeps its executor on the singleton instance.
		ThreadPoolExecutor[] pools = {pool(UserService.class, null), (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR,
				pool(ThreadManager.class, ThreadManager.getInstance())};
		long end = System.currentTimeMillis() + 10000;
		int calm = 0;
		// Two quiet passes in a row are needed because idle is sampled before idle() runs the
		// queued main-thread work, and that work may start new requests that only the next pass
		// sees; a busy pass resets calm, so quiet, busy, quiet, quiet ends on the fourth pass.
		while (calm < 2) {
			// With 10 ms sleeps, the 10000 ms limit allows roughly a thousand passes before the
			// test fails.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
			for (ThreadPoolExecutor p : pools) {
				// A pass counts as busy while any worker in any of the three pools is running a
				// task.
				idle &= p.getActiveCount() == 0;
			}
			shadowOf(Looper.getMainLooper()).idle();
			calm = idle ? calm + 1 : 0;
		}
	}

	private static ThreadPoolExecutor pool(Class<?> cls, Object owner) throws Exception {
		// The field is read by reflection under the fixed name executor; the cast below throws if
		// the field holds some other executor type.
		Field f = cls.getDeclaredField("executor");
		f.setAccessible(true);
		return (ThreadPoolExecutor) f.get(owner);
	}

	private void waitToken() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// True once a send screen has stored its token in the shared static field.
				return BaseActivity.staticToken.length() > 0;
			}
		});
	}

	private void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so an equal toast left from an earlier step
				// passes at once; callers reset ShadowToast where that could happen.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private String tips(Activity a) {
		TextView tv = (TextView) a.findViewById(R.id.pop_message);
		// An empty string when the tip is hidden, so an assertion on the text also checks that the
		// tip is shown.
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
	}

	@Test
	public void sendRedPacketFromChatEndsUnpaid() throws Exception {
		loginAs(zhang);
		Intent chat = new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class).putExtra("friend_id", li.mid);
		TalkActivity talk = start(TalkActivity.class, chat);
		click(talk, com.fennenor.ss.R.id.ibAdd);
		GridView more = (GridView) talk.findViewById(com.fennenor.ss.R.id.gvTalk);
		// Position 6 of the chat's more-panel grid leads to the single red-packet screen, as the
		// request code 317 and the TargetId extra show.
		more.performItemClick(null, 6, 6);
		ShadowActivity.IntentForResult req = shadowOf(talk).getNextStartedActivityForResult();
		assertEquals(317, req.requestCode);
		assertEquals(li.mid, req.intent.getStringExtra("TargetId"));

		SendSingleEnvelopesActivity send = start(SendSingleEnvelopesActivity.class, req.intent);
		// The screen fetches a wallet token when it starts; the test waits for it before typing.
		waitToken();
		type(send, R.id.et_amount, ".5");
		assertEquals("请输入正确金额", tips(send));
		type(send, R.id.et_amount, "300");
		assertEquals("单个红包金额不可超过200.0元", tips(send));
		assertFalse(send.findViewById(R.id.btn_putin).isEnabled());
		// 1.054 becomes 1.05, which the wallet stores as 105, the amount in hundredths.
		type(send, R.id.et_amount, "1.054"); // shown and sent as 1.05
		type(send, R.id.et_message, "新年快乐");
		click(send, R.id.btn_putin);
		// no pay password yet: the password is set first
		answered();
		Intent next = nextStarted(send);
		assertEquals(SettingPswdActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(105, wallet.envelopes.values().iterator().next().money);
		SettingPswdActivity pswd = start(SettingPswdActivity.class, next);
		type(pswd, R.id.et_default, "12345");
		// Five digits keep the next button disabled; the password takes six.
		assertFalse(pswd.findViewById(R.id.btn_next).isEnabled());
		type(pswd, R.id.et_default, "123456");
		click(pswd, R.id.btn_next);
		waitToast("支付密码设置成功");

		// sent again: now to the payment sheet; no balance, so Alipay is offered, and the payment stays unpaid
		while (shadowOf(send).getNextStartedActivityForResult() != null) {
			// only the payment sheet counts below
		}
		later();
		click(send, R.id.btn_putin);
		answered();
		ShadowActivity.IntentForResult pay = shadowOf(send).getNextStartedActivityForResult();
		assertEquals(999, pay.requestCode);
		// The payment sheet receives the amount as the string 1.05, the same value the wallet
		// holds as 105.
		assertEquals("1.05", pay.intent.getStringExtra("amount"));
		final PayTypeActivity payType = start(PayTypeActivity.class, pay.intent);
		assertEquals("支付宝", ((TextView) payType.findViewById(R.id.tv_paytype_name)).getText().toString());
		click(payType, R.id.btn_pay);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return payType.isFinishing();
			}
		});
		assertEquals("余额不足，支付未完成", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(payType).getResultCode());
		// The cancelled payment is handed back to the send screen, which stays open for another
		// try.
		shadowOf(send).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
		assertFalse(send.isFinishing());
		// Two envelopes, one for each click of btn_putin that reached the wallet; both are unpaid
		// and addressed to li.
		assertEquals(2, wallet.envelopes.size());
		for (WalletPayServer.Envelope e : wallet.envelopes.values()) {
			assertFalse(e.paid);
			assertEquals(li.mid, e.receiveUserid);
		}

		// in a group chat: the group packet, with the count checks
		DiscussHandler.Group g = server.discuss.createGroup(zhang.mid, org.coId, "理事会", Arrays.asList(li.mid));
		DiscussData group = new DiscussData();
		group.setdId(String.valueOf(g.dId));
		group.setTitle(g.title);
		Intent groupChat = new Intent(RuntimeEnvironment.getApplication(), DiscussProgressActivity.class)
				.putExtra(GlobalConstants.KEY_PARAM_DATA, group);
		DiscussProgressActivity discuss = start(DiscussProgressActivity.class, groupChat);
		click(discuss, com.fennenor.ss.R.id.ibAdd);
		more = (GridView) discuss.findViewById(com.fennenor.ss.R.id.gvTalk);
		more.performItemClick(null, 6, 6);
		req = shadowOf(discuss).getNextStartedActivityForResult();
		assertEquals(317, req.requestCode);
		final SendGroupEnvelopesActivity sendGroup = start(SendGroupEnvelopesActivity.class, req.intent);
		waitToken();
		// 0 and 101 both fail the count check, which accepts 1 to 100; 3 passes.
		type(sendGroup, R.id.et_peak_num, "0");
		assertEquals("至少需要设置1个红包", tips(sendGroup));
		type(sendGroup, R.id.et_peak_num, "101");
		assertEquals("一次最多可发100个红包", tips(sendGroup));
		type(sendGroup, R.id.et_peak_num, "3");
		type(sendGroup, R.id.et_peak_amount, "6");
		// With a count of 3 and an amount of 6 the button is enabled; the wallet then stores the
		// count as 3 and the amount as 600.
		assertTrue(sendGroup.findViewById(R.id.btn_putin).isEnabled());
		click(sendGroup, R.id.btn_putin);
		answered();
		assertEquals(PayTypeActivity.class.getName(),
				shadowOf(sendGroup).getNextStartedActivityForResult().intent.getComponent().getClassName());
		WalletPayServer.Envelope last = null;
		// Walks the whole map, so last ends as the final entry in its iteration order, taken here
		// as the envelope from this group send.
		for (WalletPayServer.Envelope e : wallet.envelopes.values()) {
			last = e;
		}
		assertEquals(String.valueOf(g.dId), last.groupId);
		assertEquals(3, last.number);
		assertEquals(600, last.money);
		assertFalse(last.paid);
	}

	@Test
	public void openRedPacketFromChatMessage() throws Exception {
		// zhang's paid packets, one of two (a test's own setting of the paid state)
		WalletPayServer.Envelope e = new WalletPayServer.Envelope();
		e.id = "E1";
		e.senderUid = zhang.mid;
		e.money = 200;
		e.number = 2;
		e.summary = "大吉大利";
		e.paid = true;
		wallet.envelopes.put(e.id, e);
		loginAs(li);
		contacts();
		// Saved straight into the local database as a delivered red-packet message from a friend,
		// so the chat lists it when it opens.
		MsgData msg = new MsgData(zhang.mid, li.mid, new RedPacketData("E1", "大吉大利", "测试红包").toString(),
				EnumData.MsgTypeEnum.RED_PACKET.value());
		msg.setWho(EnumData.MsgSendPeopleEnum.FRIEND.value());
		msg.setSend_status(EnumData.MsgSendStatusEnum.SUCCEED.value());
		msg.setGlobalMsgId("1");
		msg.setTime(String.valueOf(System.currentTimeMillis()));
		SytevioApplication.getInstance().getDbUtil().save(msg);

		Intent chat = new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class).putExtra("friend_id", zhang.mid);
		TalkActivity talk = start(TalkActivity.class, chat);
		settle();
		ListView list = new ListView(talk);
		// The saved message is the last row; its view is built through the adapter with a bare
		// ListView as parent, and its content area is then clicked.
		View row = talk.getLvAdapter().getView(talk.getLvAdapter().getCount() - 1, null, list);
		row.findViewById(com.fennenor.ss.R.id.rl_real_content).performClick();
		ShadowActivity.IntentForResult open = shadowOf(talk).getNextStartedActivityForResult();
		// 318 is the request code for opening a packet, distinct from 317 for sending one.
		assertEquals(318, open.requestCode);
		final EnBrowserActivity browser = start(EnBrowserActivity.class, open.intent);
		WebView web = loaded(browser);
		// the page is fetched as the web view would, and its "开" link followed
		String page = get(web.getUrl());
		// The link is the href value, from just after href=" (6 characters) up to the closing
		// quote before 开.
		String link = page.substring(page.indexOf("href=\"") + 6, page.indexOf("\">开"));
		// The relative link is resolved against the page URL up to open.shtml.
		String detail = web.getUrl().substring(0, web.getUrl().indexOf("open.shtml")) + link;
		assertTrue(detail.contains("isNew=1"));
		shadowOf(web).pushEntryToHistory(web.getUrl()); // the engine's part: the pages visited
		shadowOf(web).pushEntryToHistory(detail);
		// Replays the link tap by calling the client's handler directly, as the web view itself
		// would.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, detail);
		assertTrue(get(detail).contains("已领取1个"));
		browser.onBackPressed();
		assertTrue(browser.isFinishing());
		Intent result = shadowOf(browser).getResultIntent();
		// Pressing back from the detail page finishes the screen with the result tag openPacket.
		assertEquals("openPacket", result.getStringExtra("RESULT_TAG"));

		// Handing this result to the chat makes it report the grab, which the server's hb handler
		// records as a receipt.
		shadowOf(talk).receiveResult(open.intent, Activity.RESULT_OK, result);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.hb.receipts.size() == 1;
			}
		});
		assertEquals(zhang.mid, server.hb.receipts.get(0).issuedMid);
		assertEquals(li.mid, server.hb.receipts.get(0).getMid);
		// The same envelope instance that was put in the map now lists li as its grabber.
		assertEquals(Arrays.asList(li.mid), e.grabbedBy);
	}

	@Test
	public void walletNoticesTradeHistoryAndWalletPage() throws Exception {
		loginAs(zhang);
		contacts();
		WalletPayServer.Envelope e = new WalletPayServer.Envelope();
		e.id = "E7";
		e.senderUid = zhang.mid;
		// 1234 in hundredths, so the trade history shows it as 12.34.
		e.money = 1234;
		wallet.envelopes.put(e.id, e);
		// two wallet pushes: a refund (942) and a started withdrawal (943)
		push("942|" + zhang.mid + "|g1||{\"gId\":1,\"tradeAmount\":\"12.34\",\"returnType\":\"零钱\",\"returnCause\":\"红包过期\"}||{\"warn\":\"红包退款\"}");
		push("943|" + zhang.mid + "|g2||{\"gId\":2,\"tradeAmount\":\"5.00\",\"redeemType\":\"中国工商银行\"}||{\"warn\":\"零钱提现\"}");
		// It carries the same push id g2 with other content; the list below still holds two rows,
		// so the repeat is not added.
		push("943|" + zhang.mid + "|g2||{\"gId\":3,\"tradeAmount\":\"5.00\"}||{\"warn\":\"零钱提现\"}"); // the same push again
		HbMsgActivity notices = start(HbMsgActivity.class);
		ListView list = ((PullToRefreshListView) notices.findViewById(com.fennenor.ss.R.id.notice_list_lv01)).getRefreshableView();
		// Counts data rows only: the adapter count minus the header and footer views.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// The first data row is the withdrawal notice.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("零钱提现发起", ((TextView) row.findViewById(com.fennenor.ss.R.id.tv_notifi_cash_title)).getText().toString());
		row.findViewById(com.fennenor.ss.R.id.rlDetails).performClick();
		Intent history = nextStarted(notices);
		// The details link opens the browser in trade-history mode.
		assertTrue(history.getBooleanExtra("isTradeHistory", false));
		WebView web = loaded(start(EnBrowserActivity.class, history));
		assertTrue(web.getUrl().startsWith(ConstantUtil.JRMF_TRADE_HISTORY));
		// Envelope E7's 1234 appears as 12.34, marked unpaid.
		assertTrue(get(web.getUrl()).contains("发出红包 12.34 元 未支付"));

		// the wallet page from the me tab's settings
		SettingNewActivity settings = start(SettingNewActivity.class);
		click(settings, com.fennenor.ss.R.id.trQianbao);
		Intent walletPage = nextStarted(settings);
		// The wallet page is opened for the logged-in user, and its URL carries a webToken.
		assertEquals(zhang.mid, walletPage.getStringExtra("user_id"));
		EnBrowserActivity browser = start(EnBrowserActivity.class, walletPage);
		web = loaded(browser);
		assertTrue(web.getUrl().startsWith(ConstantUtil.H5_WALLET + "?webToken="));
		assertTrue(get(web.getUrl()).contains("零钱 0.00 元"));
		browser.onBackPressed();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void cardIdentityAndResetPasswordAreRefusedAsUnverified() throws Exception {
		loginAs(zhang);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CertificationActivity.class).putExtra("user_id", zhang.mid);
		// these screens use the token of the send screen they are reached from (pay type 4 → 实名认证)
		start(SendSingleEnvelopesActivity.class, new Intent(in).setClass(RuntimeEnvironment.getApplication(),
				SendSingleEnvelopesActivity.class).putExtra("TargetId", li.mid));
		waitToken();
		CertificationActivity cert = start(CertificationActivity.class, in);
		click(cert, R.id.btn_next);
		// With both fields empty, the name is checked first.
		assertEquals("请输入正确姓名", ShadowToast.getTextOfLatestToast());
		field(cert, R.id.ftv_realname, "张三");
		// This ID number fails the app's own check; the next one, differing only in its last
		// digit, passes that check and is refused by the server instead.
		field(cert, R.id.ftv_identityno, "110105199001011233");
		click(cert, R.id.btn_next);
		assertEquals("请输入正确身份证号", ShadowToast.getTextOfLatestToast());
		field(cert, R.id.ftv_identityno, "110105199001011232");
		click(cert, R.id.btn_next);
		waitToast("身份信息校验未通过");

		// setClass changes in itself, so the user_id extra comes along and realname is added; in
		// is reused the same way for the reset screen.
		AddCardActivity card = start(AddCardActivity.class, in.setClass(cert, AddCardActivity.class).putExtra("realname", "张三"));
		click(card, R.id.btn_next_step1);
		assertEquals(card.getString(R.string.card_num_empty), ShadowToast.getTextOfLatestToast());
		// The same pattern: this card number fails the local check, and the next one passes it and
		// is refused by the server.
		field(card, R.id.ftv_cardno, "6222020200112233445");
		click(card, R.id.btn_next_step1);
		assertEquals(card.getString(R.string.card_num_error), ShadowToast.getTextOfLatestToast());
		field(card, R.id.ftv_cardno, "6222020200112233446");
		// The latest toast is still the refusal from the certification screen; clearing it keeps
		// waitToast from returning before this tap's reply arrives.
		ShadowToast.reset();
		click(card, R.id.btn_next_step1);
		waitToast("身份信息校验未通过");
		// A refused card starts no next screen.
		assertTrue(nextStarted(card) == null);

		RestPswdActivity reset = start(RestPswdActivity.class, in.setClass(cert, RestPswdActivity.class));
		type(reset, R.id.et_username, "张三");
		type(reset, R.id.et_identity, "110105199001011232");
		// Seven digits fail the phone check before any code is requested.
		type(reset, R.id.et_userphone, "1380000");
		click(reset, R.id.tv_send_code);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.et_userphone, zhang.mobile);
		click(reset, R.id.tv_send_code);
		waitToast("身份信息校验未通过");
	}

	@Test
	public void payActivityFeeFromItsPageEndsUnpaid() throws Exception {
		// day is 86400000 ms; each of the three times passed below is now plus a positive multiple
		// of it, so all lie in the future.
		long day = 86400000L, now = System.currentTimeMillis();
		IndexHandler.IndexStore.Activity act = IndexHandler.IndexStore.of(store).addActivity(org.coId, zhang.mid, "年会", "内容",
				now + day, now + 2 * day, now + day / 2, 0);
		act.activityType = 2;
		// Two orders for zhang, tied to the same activity: T100 for 3000 is the one paid, T99 for
		// 1000 is made stale.
		HbHandler.Order order = server.hb.addOrder("T100", zhang.mid, "3000", "示例商会", "年会报名费");
		HbHandler.Order old = server.hb.addOrder("T99", zhang.mid, "1000", "示例商会", "旧订单");
		order.actId = old.actId = act.msgId;
		loginAs(zhang);
		// the activity's page, as the home screen's list of activities opens it
		NewsActivity home = start(NewsActivity.class);
		click(home, com.fennenor.ss.R.id.llActivity);
		// The tag FragmentPagerAdapter gives to page 1 of the pager vp, which holds the list of
		// activities opened by llActivity.
		Fragment ft = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + com.fennenor.ss.R.id.vp + ":1");
		final ListView acts = ((PullToRefreshListView) ft.getView().findViewById(com.fennenor.ss.R.id.plListView)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the list holds at least one data row beyond its headers and footers.
				return acts.getAdapter() != null && acts.getAdapter().getCount() > acts.getHeaderViewsCount() + acts.getFooterViewsCount();
			}
		});
		acts.performItemClick(null, acts.getHeaderViewsCount(), 0);
		ActWebViewActivity actPage = start(ActWebViewActivity.class, nextStarted(home));
		WebView web = (WebView) actPage.findViewById(com.fennenor.ss.R.id.webview);
		// The page is fetched by its URL, since the shadow view keeps only the last loaded URL.
		String page = get(shadowOf(web).getLastLoadedUrl());
		// a link to another site goes to the browser, out of reach of the page's pay interface
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/");
		// The outside link starts an ACTION_VIEW intent instead of loading inside the page.
		assertEquals(Intent.ACTION_VIEW, nextStarted(actPage).getAction());
		// an order gone stale since the page showed it: told so, and the page is loaded anew
		old.status = "2";
		payFromPage(web, page, "T99");
		waitToast("订单信息已经失效！");
		// The stale order makes the page reload exactly once.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		payFromPage(web, page, "T100");
		answered();
		ShadowActivity.IntentForResult req = shadowOf(actPage).getNextStartedActivityForResult();
		assertEquals(PaymentUtil.REQUEST_CODE_PAYMENT, req.requestCode);
		final WalletPayActivity pay = start(WalletPayActivity.class, req.intent);
		assertEquals("年会报名费", ((TextView) pay.findViewById(R.id.tv_goods)).getText().toString());
		click(pay, R.id.btn_pay);
		answered();
		// no pay password yet: set it, then pay again
		Intent set = nextStarted(pay);
		// With no wallet password yet, the library's own password screen opens first.
		assertEquals(com.velnetor.walletpaylib.ui.SettingPswdActivity.class.getName(), set.getComponent().getClassName());
		com.velnetor.walletpaylib.ui.SettingPswdActivity pswd = start(com.velnetor.walletpaylib.ui.SettingPswdActivity.class, set);
		type(pswd, R.id.et_default, "654321");
		click(pswd, R.id.btn_next);
		waitToast("支付密码设置成功");
		later();
		click(pay, R.id.btn_pay);
		answered();
		ShadowActivity.IntentForResult toPay = shadowOf(pay).getNextStartedActivityForResult();
		// The same request code 999 the send screen uses for its payment sheet.
		assertEquals(999, toPay.requestCode);
		final com.velnetor.walletpaylib.ui.PayTypeActivity payType = start(com.velnetor.walletpaylib.ui.PayTypeActivity.class,
				toPay.intent);
		// Clears earlier toasts so the wait below can match only this tap's reply.
		ShadowToast.reset();
		click(payType, R.id.btn_pay);
		waitToast("余额不足，支付未完成");
		// Two wallet orders, one for each tap of btn_pay that reached the wallet, both for T100
		// and 3000 and unpaid; the hb order stays waiting.
		assertEquals(2, wallet.orders.size());
		for (WalletPayServer.WalletOrder o : wallet.orders.values()) {
			assertEquals("T100", o.orderNum);
			assertEquals("3000", o.money);
			assertFalse(o.paid);
		}
		assertEquals(HbHandler.ORDER_WAITING, order.status);

		// paid meanwhile (the test's own setting): the wallet refuses a second payment (ER016), which the page hands on with the trade number
		wallet.orders.values().iterator().next().paid = true;
		later();
		click(pay, R.id.btn_pay);
		answered();
		assertTrue(pay.isFinishing());
		// The pay screen's result is handed to the activity page, after which the hb order's
		// status reads 2, the same value used above to make T99 stale.
		shadowOf(actPage).receiveResult(req.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		answered();
		assertEquals("2", order.status);
	}

	/** The page's pay link of tradeNum, tapped: its onclick hands the link's order to the app's JS interface, on the bridge's thread. */
	private void payFromPage(WebView web, String page, String tradeNum) throws Exception {
		// Group 1 is the data-order value containing tradeNum, group 2 the JS interface name and
		// group 3 its method, all taken from the link's onclick.
		Matcher link = Pattern.compile("data-order=\"([^\"]*" + tradeNum + "[^\"]*)\" onclick=\"(\\w+)\\.(\\w+)\\(this\\.dataset\\.order\\)").matcher(page);
		assertTrue(link.find());
		final Object bridge = shadowOf(web).getJavascriptInterface(link.group(2));
		assertTrue("no JS interface " + link.group(2), bridge != null);
		final Method method = bridge.getClass().getMethod(link.group(3), String.class);
		// Only methods carrying JavascriptInterface are exposed to a page, so the method must have
		// it.
		assertTrue(method.isAnnotationPresent(JavascriptInterface.class));
		// The order sits in an HTML attribute, so its quotes are escaped as &quot; and are
		// restored before the call.
		final String order = link.group(1).replace("&quot;", "\"");
		FutureTask<Object> call = new FutureTask<Object>(new Callable<Object>() {
			public Object call() throws Exception {
				return method.invoke(bridge, order);
			}
		});
		// Runs on a thread other than the main one, as the bridge calls happen off the UI thread.
		new Thread(call).start();
		// Waits for the call; a failure inside it comes back wrapped in an ExecutionException and
		// fails the test.
		call.get();
	}

	/**
	 * Writes into the edit text wrapped by the floating-label view.
	 */
	private void field(Activity a, int id, String text) {
		((FloatingLabelTextView) a.findViewById(id)).getEditText().setText(text);
	}

	private void contacts() throws Exception {
		// the contacts, as the app downloads them after login
		ContactUtil.getFullContacts(RuntimeEnvironment.getApplication());
		// Waits until XUtil reports the contacts as downloaded.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return XUtil.isCoDownloadContact();
			}
		});
	}

	private void push(String payload) {
		// Builds the intent MsgReceiver handles, with the payload as bytes under the extra named
		// payload, and delivers it by calling onReceive directly rather than broadcasting it.
		Intent intent = new Intent("com.fennenor.ss.action.ACTION_GET_MSG_DATA").putExtra("payload", payload.getBytes());
		new MsgReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
	}

	/** The web view of the browser screen, once it has been given its page. */
	private WebView loaded(EnBrowserActivity browser) throws Exception {
		final WebView web = (WebView) browser.findViewById(R.id.webView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getUrl stays null until the screen has loaded a URL into the view.
				return web.getUrl() != null;
			}
		});
		return web;
	}

	private static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		// The \A delimiter makes the whole stream a single token; an empty body makes next() throw
		// NoSuchElementException.
		String s = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return s;
	}
}
