/*
 * Robolectric tests for the home screen's three feeds and the web detail pages they open. Each
 * test seeds the stub server's WorkStore and IndexHandler.IndexStore, logs in, starts NewsActivity
 * and then polls list row counts before asserting. The list helpers find a pager page's fragment
 * by its tag and build rows through the adapter, so they read titles and colours from the
 * adapter's current data. Every tap and confirmation idles the main looper, so started screens,
 * toasts and dialogs are recorded before the next assertion. JUnit makes a new instance for each
 * test, so actNo and the act ids start again in every test.
 */
package com.fennenor.ss.modules.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennenor.ss.JobTest;
import com.fennenor.ss.R;
import com.fennenor.ss.data.base.WebViewData;
import com.fennenor.ss.modules.assist.webview.ActWebViewActivity;
import com.fennenor.ss.modules.assist.webview.ChamberActWebViewActivity;
import com.fennenor.ss.modules.assist.webview.UrgentWebViewActivity;
import com.fennenor.ss.modules.assist.webview.WebViewActivity;
import com.fennenor.ss.modules.work.urgent.UrgentNewActivity;
import com.fennenor.ss.modules.work.urgent.assist.UrgentData;
import com.fennenor.ss.modules.setting.modify.ModifyProvinceActivity;
import com.fennenor.ss.data.WPf;
import com.fennenor.ss.stubserver.IndexHandler;
import com.fennenor.ss.stubserver.Store;
import com.fennenor.ss.stubserver.WorkStore;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Home feeds, web detail pages. */
public class IndexJobsTest extends JobTest {

	/**
	 * Counts the acts made by this instance; it sets both the id suffix and the age, so creation
	 * order decides ids and timestamps.
	 */
	private int actNo;

	/**
	 * Builds a chamber dynamic by `zhang` and puts it straight into the store, returning it so a
	 * test can check its id later.
	 */
	private WorkStore.ChamberAct act(String coId, String title, String cityOrgScope) {
		WorkStore.ChamberAct act = new WorkStore.ChamberAct();
		// Ids run "d1", "d2", and so on; in homeFeeds the 15 public acts take d1 to d15, the
		// members-only one d16 and the other organisation's act d17.
		act.id = "d" + (++actNo);
		act.coId = coId;
		act.mid = zhang.mid;
		act.title = title;
		act.content = title + "的内容";
		act.scope = cityOrgScope;
		// Each later act is one minute newer: act 1 is 99 minutes old and act 17 is 83 minutes
		// old, so d17 is the newest in homeFeeds.
		act.gmtCreate = System.currentTimeMillis() - 60000 * (100 - actNo);
		WorkStore.of(store).acts.put(act.id, act);
		return act;
	}

	private PullToRefreshListView list(NewsActivity home, int page) {
		// FragmentPagerAdapter tags pages "android:switcher:<pager id>:<position>"; the pager must
		// already have created that page, or ft is null.
		Fragment ft = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + page);
		return (PullToRefreshListView) ft.getView().findViewById(R.id.plListView);
	}

	/** Scrolls the list to its last row (as the user's fling does). */
	private void scrollToEnd(PullToRefreshListView pl) {
		ListView lv = pl.getRefreshableView();
		int n = lv.getAdapter().getCount();
		// Reports all n rows as visible (first 0, visible n, total n), which puts the last row on
		// screen and makes the list load its next page.
		pl.onScroll(lv, 0, n, n);
	}

	private Callable<Boolean> rows(final ListView lv, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Counts data rows only, without header and footer views; a list that has no
				// adapter yet gives false.
				return lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == n;
			}
		};
	}

	/** The title of row pos as the list draws it. */
	private TextView title(PullToRefreshListView pl, int pos) {
		ListView lv = pl.getRefreshableView();
		// Builds a fresh row for adapter position pos, which counts header views, so the text and
		// colour read are the adapter's current state.
		return (TextView) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.tvTitle);
	}

	private void tap(PullToRefreshListView pl, int pos) {
		ListView lv = pl.getRefreshableView();
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
		// Lets the click's posted work run so the started activity and any toast are recorded.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private WebViewData webData(Intent intent) {
		// The detail screens get their URL and title from this Serializable extra.
		return (WebViewData) intent.getSerializableExtra("WebViewData");
	}

	@Test
	public void homeFeeds() throws Exception {
		Store.Org other = store.addOrg("100002", "深圳商会");
		// Matches the cid 77 the province picker returns below, so the city filter keeps only this
		// organisation's act.
		other.cityId = "77";
		for (int i = 0; i < 15; i++) {
			// Scope "3" is public, and 15 acts fill the first page exactly; together with the
			// other organisation's act that makes 16 rows in all.
			act(org.coId, "动态" + i, "3");
		}
		// With scope "1" this act is not counted: the feed ends at 16 rows.
		act(org.coId, "内部通知", "1"); // members only: not on the home page
		act(other.coId, "深圳动态", "2");
		IndexHandler.IndexStore index = IndexHandler.IndexStore.of(store);
		index.addToutiao("头条一", "新华", "内容一", null);
		index.addToutiao("头条二", "人民", "内容二", null);
		index.addRecommend("推荐一", "内容", null);
		index.addRecommend("推荐二", "内容", null);
		long day = 86400000L, now = System.currentTimeMillis();
		// zhang signs up for this one, which makes the row read "1/10" with the last argument as
		// the total, and makes it the only entry under "my activities".
		index.addActivity(org.coId, zhang.mid, "沙龙", "内容", now + day, now + 2 * day, now + day / 2, 10).signups.add(zhang.mid);
		index.addActivity(org.coId, zhang.mid, "年会", "内容", now + day, now + 2 * day, now - day, 0);
		loginAs(zhang);
		// Sets the flag behind the activity tab's red dot, so the test can watch the dot go when
		// the tab opens.
		WPf.getInstance().put("key_red_dot_activity", true);

		// chamber dynamics: 15 a page, the next page on scrolling to the end
		NewsActivity home = start(NewsActivity.class);
		PullToRefreshListView acts = list(home, 0);
		waitFor(rows(acts.getRefreshableView(), 15));
		// Row 1 is d17, the newest act, which belongs to the other organisation.
		assertEquals("深圳动态", title(acts, 1).getText().toString());
		scrollToEnd(acts);
		waitFor(rows(acts.getRefreshableView(), 16));

		// city filter through the province picker
		click(home, R.id.llChamberActLocation);
		ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(ModifyProvinceActivity.class.getName(), pick.intent.getComponent().getClassName());
		// The picker is asked to offer a country-wide choice as well.
		assertEquals("true", pick.intent.getStringExtra("is_need_select_country"));
		shadowOf(home).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
				new Intent().putExtra("addressname", "广东 深圳").putExtra("cid", 77));
		// After the city filter only d17 is left, and the chosen city id is saved in WPf.
		waitFor(rows(acts.getRefreshableView(), 1));
		assertTrue(((TextView) home.findViewById(R.id.tvChamberActLocation)).getText().toString().contains("深圳"));
		assertEquals(77, (int) WPf.getInstance().get("chamber_act_city_id", Integer.class));

		// a tapped dynamic is marked read (grey) and opens its page
		tap(acts, 1);
		Intent detail = nextStarted(home);
		assertEquals(ChamberActWebViewActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(webData(detail).getUrl().endsWith("/page/chamber/d17"));
		// The row is built again after the tap, so the grey colour comes from the adapter's read
		// state.
		assertEquals(home.getResources().getColor(R.color.content_grey), title(acts, 1).getCurrentTextColor());

		// community activities: the red dot goes when the tab opens
		assertEquals(View.VISIBLE, home.findViewById(R.id.tvNewActivity).getVisibility());
		click(home, R.id.llActivity);
		assertEquals(View.GONE, home.findViewById(R.id.tvNewActivity).getVisibility());
		PullToRefreshListView activities = list(home, 1);
		waitFor(rows(activities.getRefreshableView(), 2));
		// Adapter position 2 is expected to be the activity with one sign-up of ten that is still
		// open for sign-ups.
		View row = activities.getRefreshableView().getAdapter().getView(2, null, activities.getRefreshableView());
		assertEquals("已报名:1/10", ((TextView) row.findViewById(R.id.tvPersons)).getText().toString());
		assertEquals("报名中", ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
		tap(activities, 1);
		detail = nextStarted(home);
		assertEquals(ActWebViewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("活动详情", webData(detail).getTitle());

		// headlines with the banner above them
		click(home, R.id.llNews);
		PullToRefreshListView news = list(home, 2);
		waitFor(rows(news.getRefreshableView(), 2));
		final ListView newsList = news.getRefreshableView();
		// The banner header comes after the rows, so the test waits for the second header before
		// it computes positions.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return newsList.getHeaderViewsCount() == 2;
			}
		});
		// The header count is the position of the first headline; position first - 1 is the last
		// header.
		int first = newsList.getHeaderViewsCount();
		tap(news, first);
		detail = nextStarted(home);
		assertEquals(WebViewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("头条详情", webData(detail).getTitle());
		assertEquals(home.getResources().getColor(R.color.content_grey), title(news, first).getCurrentTextColor());
		// Only the tapped headline turns grey; the one after it stays black.
		assertEquals(home.getResources().getColor(R.color.black), title(news, first + 1).getCurrentTextColor());

		// the banner turns on its own and opens its page on a tap
		ViewPager banner = (ViewPager) newsList.findViewById(R.id.ac_guide_viewpager);
		int shown = banner.getCurrentItem();
		// Six seconds of looper time must span exactly one automatic turn of the banner.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
		assertEquals(shown + 1, banner.getCurrentItem());
		// a tap beside the picture (on the dots) is no headline
		tap(news, first - 1);
		// The header row carries no headline, so the screen shows this toast and opens no page.
		assertEquals("数据错误", ShadowToast.getTextOfLatestToast());

		// "my activities" (from the Me tab) lists only those signed up for
		MyActivitysActivity mine = start(MyActivitysActivity.class);
		PullToRefreshListView myList = (PullToRefreshListView) mine.findViewById(R.id.plListView);
		waitFor(rows(myList.getRefreshableView(), 1));
		assertEquals("沙龙", title(myList, 1).getText().toString());
	}

	/** Taps item pos of the title bar's popup menu. */
	private void popupItem(int pos) {
		// The title bar's menu is the latest PopupWindow known to the application shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) popup.getContentView().findViewById(R.id.lv_title_popup);
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Answers the latest confirmation. */
	private void confirm(boolean ok) {
		// Presses the confirm or cancel button of the latest dialog, then idles so the chosen
		// action runs.
		ShadowDialog.getLatestDialog().findViewById(ok ? R.id.positiveButton : R.id.negativeButton).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private String loaded(android.app.Activity a) {
		// The URL last loaded into the screen's WebView, according to its Robolectric shadow.
		return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void detailPages() throws Exception {
		// A new instance starts actNo at 0, so this act is "d1", the older of the two; row 1 holds
		// "d2" and row 2 holds this one.
		WorkStore.ChamberAct news = act(org.coId, "年会通知", "3");
		act(org.coId, "招商信息", "3");
		IndexHandler.IndexStore index = IndexHandler.IndexStore.of(store);
		long day = 86400000L, now = System.currentTimeMillis();
		IndexHandler.IndexStore.Activity salon = index.addActivity(org.coId, zhang.mid, "沙龙", "内容", now + day,
				now + 2 * day, now + day / 2, 10);
		index.addActivity(org.coId, zhang.mid, "年会", "内容", now + day, now + 2 * day, now + day / 2, 0);
		index.addToutiao("头条一", "新华", "内容一", null);
		// Only this headline is marked as needing no login; the test later checks that the
		// reader's mid goes into its URL.
		index.addToutiao("头条二", "人民", "内容二", null).isAvoidLogin = 1;
		loginAs(zhang);
		final NewsActivity home = start(NewsActivity.class);
		loadOrgs();
		waitFor(rows(list(home, 0).getRefreshableView(), 2));
		// Both pages must have loaded, because list() needs their fragments and the taps need
		// their rows.
		waitFor(rows(list(home, 1).getRefreshableView(), 2));

		// activity detail: the organiser sees the sign-in button, which opens the sign-in page
		tap(list(home, 1), 2);
		// The detail screen is started from the Intent the home screen recorded.
		final ActWebViewActivity actPage = start(ActWebViewActivity.class, nextStarted(home));
		assertTrue(loaded(actPage).endsWith("/page/act/" + salon.msgId + "?mid=" + zhang.mid));
		final View signIn = actPage.findViewById(R.id.ibRight2);
		// The sign-in button appears only after the page has found that zhang organises the
		// activity, so the test polls for it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return signIn.getVisibility() == View.VISIBLE;
			}
		});
		settle();
		signIn.performClick();
		// Sign-in loads a new URL into the same WebView; no new screen is started.
		assertTrue(loaded(actPage).contains("/page/actsign/" + salon.msgId + "?mid=" + zhang.mid));

		// chamber dynamic detail: an admin of its organisation deletes it, after confirming
		tap(list(home, 0), 2);
		final ChamberActWebViewActivity actDetail = start(ChamberActWebViewActivity.class, nextStarted(home));
		assertTrue(loaded(actDetail).endsWith("/page/chamber/" + news.id));
		click(actDetail, R.id.topbanner_button_right);
		// Menu item 0 is delete. It is tried first with cancel, which must leave the act in the
		// store.
		popupItem(0);
		confirm(false);
		assertTrue(WorkStore.of(store).acts.containsKey(news.id));
		click(actDetail, R.id.topbanner_button_right);
		popupItem(0);
		confirm(true);
		// After a confirmed delete the screen finishes itself, and the toast and the store show
		// the act gone.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return actDetail.isFinishing();
			}
		});
		assertEquals("动态已删除！", ShadowToast.getTextOfLatestToast());
		assertTrue(!WorkStore.of(store).acts.containsKey(news.id));

		// a headline that needs no login carries who reads it
		click(home, R.id.llNews);
		waitFor(rows(list(home, 2).getRefreshableView(), 2));
		tap(list(home, 2), 1);
		WebViewActivity page = start(WebViewActivity.class, nextStarted(home));
		assertTrue(loaded(page).contains("/page/toutiao/") && loaded(page).contains("mid=" + zhang.mid));

		// urgent detail (its author): edit, or delete after confirming
		WorkStore.Urgent u = new WorkStore.Urgent();
		u.nId = "u1";
		u.coId = org.coId;
		u.cId = zhang.mid;
		u.type = "1";
		u.title = "求购钢材";
		WorkStore.of(store).urgents.put(u.nId, u);
		UrgentData data = new UrgentData();
		data.setnId(u.nId);
		data.setcId(u.cId);
		data.setType(u.type);
		data.setTitle(u.title);
		// The screen is opened with an explicit Intent; its UrgentData copies the stored item's
		// fields.
		Intent urgentIntent = new Intent(RuntimeEnvironment.getApplication(), UrgentWebViewActivity.class)
				.putExtra("WebViewData", new WebViewData("需求详情", null))
				.putExtra("workDetail", true).putExtra("basedata", data);
		final UrgentWebViewActivity urgent = start(UrgentWebViewActivity.class, urgentIntent);
		click(urgent, R.id.topbanner_button_right);
		popupItem(0);
		// Menu item 0 edits, which starts the urgent editor; item 1 deletes, after a confirmation.
		assertEquals(UrgentNewActivity.class.getName(), nextStarted(urgent).getComponent().getClassName());
		click(urgent, R.id.topbanner_button_right);
		popupItem(1);
		confirm(true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return urgent.isFinishing();
			}
		});
		assertTrue(WorkStore.of(store).urgents.isEmpty());
	}
}
