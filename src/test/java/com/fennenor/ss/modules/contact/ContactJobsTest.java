/*
 * Robolectric tests for the contacts tab, the organisation chart, join requests and member
 * screens, run against the test server's Store and its ContactHandler data. Most tests call
 * world() to seed a third member and three groups. tab() then signs in on emptied local tables and
 * waits until MemberActivity has downloaded the directory. Screens that the app opens are taken
 * from the started-intent queue with follow/follow0 and started by hand. Server data is changed
 * directly, and local() reads the device database back. Every screen started through the
 * overridden start is recorded, so @After can unsubscribe it from the shared EventBus.
 */
package com.fennenor.ss.modules.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.ss.JobTest;
import com.fennenor.ss.R;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.view.HorizontalListView;
import com.fennenor.ss.data.ContactIntentData;
import com.fennenor.ss.data.DownContactErr;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.contact.CoJoinData;
import com.fennenor.ss.data.net.contact.DepartmentData;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.data.net.member.MemberData;
import com.fennenor.ss.modules.contact.treeview.Element;
import com.fennenor.ss.modules.contact.treeview.model.TreeNode;
import com.fennenor.ss.modules.member.CoAddActivity;
import com.fennenor.ss.modules.member.CoQRActivity;
import com.fennenor.ss.modules.member.CurrentChamberActListActivity;
import com.fennenor.ss.modules.member.MemberActivity;
import com.fennenor.ss.modules.member.MemberSerActivity;
import com.fennenor.ss.stubserver.ContactHandler;
import com.fennenor.ss.stubserver.Request;
import com.fennenor.ss.stubserver.Store;
import com.sytevio.utils.datastorage.file.PathUtil;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Contacts, the organisation chart and members, against the server stand-in. */
public class ContactJobsTest extends JobTest {

	/**
	 * The third user, created by world() and added to org.
	 */
	private Store.User wang;
	/**
	 * Each screen started through the two-argument start, kept for the EventBus clean-up after
	 * each test.
	 */
	private final List<Activity> started = new ArrayList<Activity>();

	@Override
	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		T activity = super.start(cls, intent);
		started.add(activity);
		return activity;
	}

	/** Screens are not destroyed between tests: their EventBus subscriptions (one static bus) go now. */
	@After
	public void unregister() {
		// The isRegistered check skips screens that never subscribed.
		for (Activity a : started) {
			if (EventBus.getDefault().isRegistered(a)) {
				EventBus.getDefault().unregister(a);
			}
		}
	}

	/** A third member, and groups 销售部 (with sub-group 华东组) and 技术部; li in 销售部, wang in 技术部. */
	private void world() {
		// Pinyin is set on the server users before the directory is downloaded, so the contacts
		// arrive with it.
		zhang.pinyin = "zhangsan";
		li.pinyin = "lisi";
		wang = store.addUser("13800000003", "王五", Store.md5(PWD));
		wang.pinyin = "wangwu";
		// Added with the same two arguments that make a full member in the other tests; apply()
		// uses "2" to make a pending applicant instead.
		store.addMember(org, wang, "1", "1");
		// Parent "0" has no group in deps, so 销售部's code is "g1|", and 华东组 under it gets "g1|g2|";
		// orderNum 0 before 1 puts 销售部 ahead of 技术部.
		dep("g1", "销售部", "0", 0);
		dep("g2", "华东组", "g1", 0);
		dep("g3", "技术部", "0", 1);
		card(li).departmentId = "g1";
		card(wang).departmentId = "g3";
	}

	private ContactHandler.Dep dep(String id, String name, String parentId, int order) {
		// Builds a server-side group; the parent must be added first, or the child's code loses
		// the parent prefix.
		ContactHandler.Dep dep = new ContactHandler.Dep();
		dep.departmentId = id;
		dep.departmentName = name;
		dep.parentId = parentId;
		ContactHandler.Dep parent = server.contact.deps.get(parentId);
		dep.code = (parent != null ? parent.code : "") + id + "|";
		dep.orderNum = order;
		dep.coId = org.coId;
		// modifyTime is now, so the group counts as changed for the first download.
		dep.modifyTime = System.currentTimeMillis();
		server.contact.deps.put(id, dep);
		return dep;
	}

	private ContactHandler.Card card(Store.User user) {
		// Server cards are keyed "coId|mid" and created on first use, so later field writes in a
		// test change what the server sends.
		String key = org.coId + "|" + user.mid;
		ContactHandler.Card card = server.contact.cards.get(key);
		if (card == null) {
			card = new ContactHandler.Card();
			card.mid = user.mid;
			card.coId = org.coId;
			card.modifyTime = System.currentTimeMillis();
			server.contact.cards.put(key, card);
		}
		return card;
	}

	private EnterpriseContact local(Store.User user) {
		// The local row id is "mid|coId", the reverse order of the server card key.
		return SytevioApplication.getInstance().getDbUtil().findById(user.mid + "|" + org.coId, EnterpriseContact.class);
	}

	/** Logs in on an empty directory (the app keeps one database per user name for its whole run). */
	private void login(Store.User user) throws Exception {
		// Clearing the cached organisations and ContactUtil, then the five tables, makes each test
		// download the directory afresh.
		loginAs(user);
		SytevioApplication.getInstance().setCos(null); // organisations as a fresh run knows them
		ContactUtil.resetContactUtil();
		SytevioDbUtil db = SytevioApplication.getInstance().getDbUtil();
		for (Class<?> table : new Class<?>[] { EnterpriseContact.class, DepartmentData.class, MemberData.class,
				DownContactErr.class, CoJoinData.class }) {
			db.clear(table);
		}
	}

	/** Logs zhang in and opens the contacts tab, which downloads the directory on first sight. */
	private MemberActivity tab() throws Exception {
		return tab(zhang);
	}

	private MemberActivity tab(final Store.User user) throws Exception {
		login(user);
		MemberActivity tab = start(MemberActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for both the download flag and the signed-in user's own local row before
				// the tab is used.
				return XUtil.isCoDownloadContact() && local(user) != null;
			}
		});
		// Drains whatever the download still has queued.
		settle();
		return tab;
	}

	/** Starts the last screen of class cls started (by any screen: the list is the application's). */
	private <T extends Activity> T follow(Activity from, Class<T> cls) {
		// Intents of other classes are taken off the queue and dropped until one matches; the
		// match is started through start, so it is recorded.
		Intent intent = nextStarted(from);
		while (intent != null && !cls.getName().equals(intent.getComponent().getClassName())) {
			intent = nextStarted(from);
		}
		assertNotNull(cls.getName(), intent);
		return start(cls, intent);
	}

	private void clickRow(ListView list, int position) {
		// The row view is built from the adapter and clicked with its position and id; idling the
		// main looper runs work posted by the click before returning.
		ListAdapter adapter = list.getAdapter();
		View row = adapter.getView(position, null, list);
		list.performItemClick(row, position, adapter.getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Position in the list of the row whose item is the string s. */
	private int rowOf(ListView list, String s) {
		// Items are compared by equals, so in these lists a mid string finds its row; a missing
		// row fails the test, so a bare call is an assertion.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (s.equals(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		throw new AssertionError("no row " + s);
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void contactsTabListsSearchesAndPicksForGroupChat() throws Exception {
		world();
		MemberActivity tab = tab();
		ListView list = tab.getContactView().getLvContact();
		List<String> mids = tab.getContactView().getMids();
		// All three members, the signed-in zhang included, are in the tab's list.
		assertTrue(mids.contains(li.mid) && mids.contains(wang.mid) && mids.contains(zhang.mid));
		// the index bar knows where each letter starts
		assertTrue(tab.getContactView().getCommonIndexs().containsKey((int) 'W'));
		assertEquals("示例商会", text(tab, R.id.topbanner_text_title));

		// the picker of the title popup's "group chat" item
		ContactIntentData pick = new ContactIntentData();
		pick.setAtTitle(tab.getString(R.string.title_choose_part_in));
		pick.setPassType("discusss");
		pick.setSendCoId(org.coId);
		// Opens the member picker as the title popup's group chat item does.
		ContactUtil.chooseOthers(tab, pick, 107);
		MemberActivity picker = follow(tab, MemberActivity.class);
		ListView pl = picker.getContactView().getLvContact();
		// search by name, then back to the whole list
		type(picker, R.id.et_search, "王");
		// Exactly one row between headers and footers: only 王五 matches "王".
		assertEquals(pl.getHeaderViewsCount() + 1, pl.getAdapter().getCount() - pl.getFooterViewsCount());
		rowOf(pl, wang.mid);
		type(picker, R.id.et_search, "");
		// later() before the click keeps it from being dropped as a double click.
		later();
		click(picker, R.id.topbanner_button_string_right);
		// Confirming with nothing picked is refused with a toast.
		assertEquals("还没有选择参与人或选择了空分组", ShadowToast.getTextOfLatestToast());
		clickRow(pl, rowOf(pl, li.mid));
		clickRow(pl, rowOf(pl, wang.mid));
		// Picks are held on the application object, so the chart picker below sees the same two.
		assertEquals(2, SytevioApplication.getInstance().getmAtData().getSelMids().size());
		// picking through the chart hands the choice back as confirmed
		GroupActivityNew byChart = chart();
		later();
		click(byChart, R.id.topbanner_button_string_right);
		// The chart's confirm hands the choice back with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(byChart).getResultCode());
		later();
		click(picker, R.id.topbanner_button_string_right);
		Intent progress = null;
		// The chat screen starts only after the server's reply, so the queue is polled for up to
		// ten seconds, settling between tries.
		long end = System.currentTimeMillis() + 10000;
		while (progress == null && System.currentTimeMillis() < end) {
			settle();
			progress = nextStarted(picker);
		}
		assertNotNull(progress);
		assertEquals("com.fennenor.ss.modules.work.discuss.DiscussProgressActivity", progress.getComponent().getClassName());
		assertTrue(picker.isFinishing());
	}

	@Test
	public void directoryDownloadsThenSyncsChangesAndFetchesStrangers() throws Exception {
		world();
		MemberActivity tab = tab();
		// After the download li is active (status 1) in group g1, and the organisation's three
		// groups are stored.
		assertEquals(Integer.valueOf(1), local(li).getStatus());
		assertEquals("g1", local(li).getDepartment_id());
		List<DepartmentData> deps = SytevioApplication.getInstance().getDbUtil()
				.findAllByWhere(DepartmentData.class, "coId='" + org.coId + "'");
		assertEquals(3, deps.size());

		// changes on the server come down with the next pull
		for (Store.Member m : store.members) {
			if (m.mid.equals(wang.mid)) {
				// Role "4" is the value the admin checkbox sets in another test.
				m.roleId = "4";
			}
		}
		// A later modifyTime marks each card as changed since the download, so the next pull
		// brings it.
		card(wang).modifyTime = System.currentTimeMillis() + 1000;
		card(li).removed = true;
		// li leaves org on the server; the pull turns this into local status 2.
		store.members.remove(store.membersOf(li).get(0));
		card(li).modifyTime = System.currentTimeMillis() + 1000;
		tab.getContactView().syncDo();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return local(wang).getRole_id() == 4 && local(li).getStatus() == 2;
			}
		});

		// someone outside the organisation is fetched once by mid
		final Store.User zhao = store.addUser("13800000004", "赵六", Store.md5(PWD));
		// The first lookup of a non-member misses and, as the wait below shows, starts a fetch by
		// mid.
		assertNull(ContactUtil.getCMByMid(zhao.mid, org.coId));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll moves the main looper clock on by 1100 ms, so delayed work gets a
				// chance to run.
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
				return ContactUtil.getMemberByMid(zhao.mid) != null;
			}
		});
		// The fetched outsider is then found as a MemberData with his name.
		assertEquals("赵六", ((MemberData) ContactUtil.getCMByMid(zhao.mid, org.coId)).getmName());
	}

	private Store.Member apply(Store.User user, String reason) {
		// The "2" argument adds the user as an applicant that ContactNewActivity lists with accept
		// and refuse buttons.
		Store.Member m = store.addMember(org, user, "2", "1");
		m.joinReason = reason;
		return m;
	}

	private View row(ListView list, int position, int id) {
		// A fresh row view is built on each call, so it reflects the adapter's current data.
		View row = list.getAdapter().getView(position, null, list);
		return row.findViewById(id);
	}

	@Test
	public void oneOrganisationsDirectoryListsOpensAndSyncs() throws Exception {
		world();
		// A second organisation for zhang, so the tab lists two organisation rows.
		store.addMember(store.addOrg("100002", "第二商会"), zhang, "1", "1");
		MemberActivity tab = tab();
		// one row per organisation on the contacts tab; a tap opens that organisation's directory
		ListView tl = tab.getContactView().getLvContact();
		List<String> cos = new ArrayList<String>();
		int at = -1;
		for (int i = 0; i < tl.getAdapter().getCount(); i++) {
			Object item = tl.getAdapter().getItem(i);
			if (item instanceof MemberData && ((MemberData) item).isCoInfo()) {
				cos.add(((MemberData) item).getmName());
				// Remembers the row whose friend_member_id is org's coId, so the tap opens org's
				// directory.
				at = org.coId.equals(((MemberData) item).getFriend_member_id()) ? i : at;
			}
		}
		assertEquals(2, cos.size());
		assertTrue(cos.contains("第二商会"));
		clickRow(tl, at);
		ContactActivity dir = follow(tab, ContactActivity.class);
		assertEquals(org.coId, dir.getCoIdParam());
		assertEquals("示例商会", text(dir, R.id.topbanner_text_title));
		ListView lv = dir.getContactView().getLvContact();
		rowOf(lv, li.mid);
		clickRow(lv, rowOf(lv, wang.mid));
		// follow0 checks the very next started intent and returns it without starting the screen.
		Intent detail = follow0(dir, ContactDetailActivity.class);
		assertEquals(wang.mid, ((EnterpriseContact) detail.getSerializableExtra("contact")).getMid());

		// someone who joined since, and wang hiding his phone, come down with a pull
		final Store.User zhao = store.addUser("13800000004", "赵六", Store.md5(PWD));
		store.addMember(org, zhao, "1", "1");
		// The request is sent to the server directly, setting isShowMobile to 2 for wang.
		Request hide = new Request();
		hide.fields.put("itype", "333");
		hide.fields.put("mid", wang.mid);
		hide.fields.put("isShowMobile", "2");
		server.dispatch(hide);
		dir.getContactView().syncDo();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return local(zhao) != null && Integer.valueOf(2).equals(local(wang).getIsShowMobile());
			}
		});
	}

	@Test
	public void joinRequestsAreAcceptedOrRefused() throws Exception {
		Store.User zhao = store.addUser("13800000004", "赵六", Store.md5(PWD));
		Store.User qian = store.addUser("13800000005", "钱七", Store.md5(PWD));
		Store.User sun = store.addUser("13800000006", "孙八", Store.md5(PWD));
		apply(zhao, "想加入");
		apply(qian, "我是会员");
		Store.Member sunApplies = apply(sun, "你好");
		tab();
		final ContactNewActivity news = start(ContactNewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ContactNewActivity.class).putExtra("title", "新成员").putExtra("param_coid", org.coId));
		final ListView list = (ListView) news.findViewById(R.id.lv_contact_new);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list fills after a server reply, so the test waits for all three applicants.
				return list.getAdapter().getCount() == 3;
			}
		});
		// newest first: 孙八, 钱七, 赵六; the admin sees the reason and both buttons
		assertEquals("想加入", ((TextView) row(list, 2, R.id.tvJoinReason)).getText().toString());
		assertEquals(View.VISIBLE, row(list, 2, R.id.btnSure).getVisibility());

		row(list, 2, R.id.btnSure).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已加入".equals(((TextView) row(list, 2, R.id.tvJoinStatus)).getText().toString());
			}
		});
		// Accepting makes zhao a full member (status "1") on the server.
		assertEquals("1", store.membersOf(zhao).get(0).status);
		final Store.User joined = zhao;
		// The directory then picks up the new member locally.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return local(joined) != null;
			}
		});

		// Refusing asks for a reason in a dialog before anything is sent.
		row(list, 1, R.id.btnRefuse).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etRefuseReason)).setText("名额已满");
		dialog.findViewById(R.id.positiveButton).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已拒绝".equals(((TextView) row(list, 1, R.id.tvJoinStatus)).getText().toString());
			}
		});
		// A refused applicant's member row is removed on the server.
		assertTrue(store.membersOf(qian).isEmpty());
		assertEquals("名额已满", ((TextView) row(list, 1, R.id.tvJoinReason)).getText().toString());

		// another admin let 孙八 in meanwhile: the server says so and the row follows
		sunApplies.status = "1";
		row(list, 0, R.id.btnSure).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已加入".equals(((TextView) row(list, 0, R.id.tvJoinStatus)).getText().toString());
			}
		});
	}

	@Test
	public void profileAndSettingsSetAdminBlockAndRemove() throws Exception {
		world();
		// isShowMobile 2 makes the profile show 未公开 in place of the number.
		wang.isShowMobile = 2; // wang hides his phone from others
		tab();
		ContactDetailActivity detail = start(ContactDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ContactDetailActivity.class).putExtra("contact", local(wang)).putExtra("param_coid", org.coId));
		settle();
		assertEquals("王五", text(detail, R.id.tv_contact_name));
		assertEquals("技术部", text(detail, R.id.tvDep));
		assertEquals("未公开", text(detail, R.id.tv_contact_phonenum));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.button_contact_send).getVisibility());

		// settings: a screen opened without its contact refuses
		Activity bad = start(ContactDetailSettingActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ContactDetailSettingActivity.class).putExtra("param_coid", org.coId));
		// Without the contact extra the settings screen closes itself with a toast.
		assertTrue(bad.isFinishing());
		assertEquals("参数错误！", ShadowToast.getTextOfLatestToast());

		later();
		click(detail, R.id.topbanner_button_right);
		final ContactDetailSettingActivity setting = follow(detail, ContactDetailSettingActivity.class);
		settle();
		click(setting, R.id.check_contact_setting_as_admin);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "4".equals(store.membersOf(wang).get(0).roleId);
			}
		});
		// Waits for the app to save the reply before reading the local role.
		quiet(); // the store changes before the reply that the app saves lands
		assertEquals(Integer.valueOf(4), local(wang).getRole_id());
		click(setting, R.id.check_contact_setting_block_webo);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The block setting is stored per viewer and target as "zhang|wang", with value 2.
				return Integer.valueOf(2).equals(server.contact.masks.get(zhang.mid + "|" + wang.mid));
			}
		});

		later();
		click(setting, R.id.tr_contact_setting_move_out);
		// Removal needs confirming in a dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return setting.isFinishing();
			}
		});
		// wang is gone from the server's members.
		assertTrue(store.membersOf(wang).isEmpty());
		// The settings screen's result is fed back to the profile, which then closes as well.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
				shadowOf(setting).getResultCode(), null);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void memberCardShowsFilledRowsOnly() throws Exception {
		world();
		// Only these two optional fields are filled for wang.
		card(wang).position = "工程师";
		card(wang).remark = "负责后台";
		tab();
		ContactDetailActivity detail = start(ContactDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ContactDetailActivity.class).putExtra("contact", local(wang)).putExtra("param_coid", org.coId));
		settle();
		click(detail, R.id.rlInfo);
		final EnterpriseInfoActivity info = follow(detail, EnterpriseInfoActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "工程师".equals(text(info, R.id.tvPosition));
			}
		});
		assertEquals("技术部", text(info, R.id.tvDepartment));
		assertEquals("王五", text(info, R.id.tvName));
		// Rows for unfilled fields are GONE.
		assertEquals(View.GONE, info.findViewById(R.id.llJobnumber).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.llLinkPhone).getVisibility());
		click(info, R.id.llRemark);
		Intent remark = nextStarted(info);
		// The remark row passes the full text to the next screen as the "remark" extra.
		assertEquals("负责后台", remark.getStringExtra("remark"));
	}

	/** The list's header view that holds the view id. */
	private View headerWith(ListView list, int id) {
		// Header views sit at positions 0 to count minus one and are built from the adapter.
		for (int i = 0; i < list.getHeaderViewsCount(); i++) {
			View head = list.getAdapter().getView(i, null, list);
			if (head.findViewById(id) != null) {
				return head;
			}
		}
		throw new AssertionError("no header with " + id);
	}

	/** Clicks the item of the latest dialog that shows label. */
	private void choose(String label) {
		// Finds the label's TextView, then walks up to the nearest ancestor with a click listener,
		// because the label itself may not be clickable.
		View item = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
		assertNotNull("no item " + label, item);
		while (!item.hasOnClickListeners()) {
			item = (View) item.getParent();
		}
		item.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View find(View v, String label) {
		// Depth-first search; the first TextView with exactly this text wins.
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Position (in the list, headers counted) of the tree row of the group named name or of the contact mid. */
	private int node(ListView lv, String name) {
		// Returns -1 when the row is absent, letting callers poll.
		if (lv.getAdapter() == null) {
			return -1; // the screen's first load from the database has not ended yet
		}
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			// Tree rows are either Element or TreeNode; groups are matched by DepartmentData name,
			// contacts by mid string.
			Object value = item instanceof Element
					? ((Element) item).getContentText()
					: ((TreeNode) item).getValue();
			if (value instanceof DepartmentData ? name.equals(((DepartmentData) value).getDepartmentName()) : name.equals(value)) {
				return i;
			}
		}
		return -1;
	}

	private GroupActivityNew chart() {
		return start(GroupActivityNew.class, new Intent(RuntimeEnvironment.getApplication(), GroupActivityNew.class)
				.putExtra("param_coid", org.coId));
	}

	private ListView tree(Activity a) {
		// The screens' lists are the inner ListView of a PullToRefreshListView.
		return ((PullToRefreshListView) a.findViewById(R.id.lvDepartment)).getRefreshableView();
	}

	@Test
	public void chartBrowsesMovesGroupsAndContacts() throws Exception {
		world();
		tab();
		GroupActivityNew chart = chart();
		final ListView lv = tree(chart);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return node(lv, "技术部") > 0;
			}
		});
		// Top-level groups follow orderNum: 销售部 (0) before 技术部 (1).
		assertTrue(node(lv, "销售部") < node(lv, "技术部"));
		assertTrue(node(lv, "未分组") > 0);
		// Members stay hidden until their group is expanded.
		assertEquals(-1, node(lv, li.mid));
		clickRow(lv, node(lv, "销售部"));
		assertTrue(node(lv, "华东组") > 0 && node(lv, li.mid) > 0);

		// 技术部 moves up past 销售部
		row(lv, node(lv, "技术部"), R.id.ivArrow).performClick();
		choose("上移");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The move is checked by comparing the two groups' server orderNum values.
				return server.contact.deps.get("g3").orderNum < server.contact.deps.get("g1").orderNum;
			}
		});

		// li moves into 技术部 through the group picker
		int pos = node(lv, li.mid);
		// The long-click listener is called directly with a null view, as only the position is
		// used.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, 0);
		choose("移至");
		GroupSelectActivity select = follow(chart, GroupSelectActivity.class);
		final ListView groups = tree(select);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return node(groups, "技术部") > 0;
			}
		});
		// Choosing a group in the picker performs the move and closes the picker.
		row(groups, node(groups, "技术部"), R.id.cbChoose).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The move must reach both the server card and the local contact.
				return "g3".equals(card(li).departmentId) && "g3".equals(local(li).getDepartment_id());
			}
		});
		assertTrue(select.isFinishing());

		// 技术部's page, now with li and wang: 发消息 starts a group chat with them
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return node(lv, "技术部") > 0; // the chart's reload after the move has landed
			}
		});
		row(lv, node(lv, "技术部"), R.id.ivArrow).performClick();
		choose("编辑");
		final DepartmentSecondActivity page = follow(chart, DepartmentSecondActivity.class);
		ListView pl = tree(page);
		later();
		// The send-message button is on the page list's last row.
		row(pl, pl.getAdapter().getCount() - 1, R.id.bt_depart_sendmsg).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.isFinishing();
			}
		});
		assertEquals("com.fennenor.ss.modules.work.discuss.DiscussProgressActivity",
				nextStarted(page).getComponent().getClassName());
		// The chat holds exactly the three: zhang himself plus the group's li and wang.
		List<String> members = server.discuss.groups.values().iterator().next().members;
		assertTrue(members.size() == 3 && members.containsAll(java.util.Arrays.asList(zhang.mid, li.mid, wang.mid)));

		// without a contact to move, the picker refuses; its groups show though the organisation is not cached
		SytevioApplication.getInstance().setCos(null);
		ContactUtil.getCoMaps().clear();
		GroupSelectActivity none = start(GroupSelectActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				GroupSelectActivity.class).putExtra("param_coid", org.coId));
		final ListView noneGroups = tree(none);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return node(noneGroups, "技术部") > 0;
			}
		});
		row(noneGroups, node(noneGroups, "技术部"), R.id.cbChoose).performClick();
		// With no contact extra, choosing a group is refused.
		assertEquals("参数错误！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void groupsAreCreatedRenamedEmptiedAndDeleted() throws Exception {
		world();
		tab();
		GroupActivityNew chart = chart();
		final ListView lv = tree(chart);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return node(lv, "技术部") > 0;
			}
		});

		// a new group with wang: the name is required
		later();
		click(chart, R.id.topbanner_button_right);
		DepartmentModifyActivity create = follow(chart, DepartmentModifyActivity.class);
		// Adding with no name is refused.
		click(create, R.id.bt_depart_add);
		assertEquals("请输入分组名称", ShadowToast.getTextOfLatestToast());
		click(create, R.id.tr_department_name);
		// The name editor's reply is faked by giving the screen a result.
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("name", "市场部"));
		click(create, R.id.bt_depart_add);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Three seeded groups plus the new one.
				return server.contact.deps.size() == 4;
			}
		});
		quiet(); // the reply, which closes the screen, lands after the store changed
		assertTrue(create.isFinishing());

		// 销售部's page: rename it, take li out
		row(lv, node(lv, "销售部"), R.id.ivArrow).performClick();
		choose("编辑");
		DepartmentSecondActivity page = follow(chart, DepartmentSecondActivity.class);
		ListView pl = tree(page);
		// The page's editable header holds the member grid and the name row.
		View head = headerWith(pl, R.id.sc_depart);
		// its sub-group is listed under 子分组
		assertEquals(pl.getHeaderViewsCount() + 1, pl.getAdapter().getCount() - pl.getFooterViewsCount());
		assertEquals("华东组", ((DepartmentData) pl.getAdapter().getItem(pl.getHeaderViewsCount())).getDepartmentName());
		later();
		head.findViewById(R.id.tr_department_name).performClick();
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("name", "销售一部"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "销售一部".equals(server.contact.deps.get("g1").departmentName);
			}
		});
		// the chart takes the new name (its reload ends before the next change starts another)
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return node(lv, "销售一部") > 0;
			}
		});
		GridView grid = (GridView) head.findViewById(R.id.sc_depart);
		// The grid has li at position 0 plus two more cells; the last one switches on delete mode.
		assertEquals(1 + 2, grid.getAdapter().getCount());
		grid.performItemClick(null, 2, 0); // delete mode
		// In delete mode, tapping li takes him out of the group on the server.
		grid.performItemClick(null, 0, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return card(li).departmentId == null;
			}
		});
		quiet();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

		// delete 销售一部 with its sub-group from the chart
		row(lv, node(lv, "销售一部"), R.id.ivArrow).performClick();
		choose("删除");
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Deleting 销售一部 also marks its sub-group g2 with status 2.
				return server.contact.deps.get("g2").status == 2;
			}
		});
		quiet();
		assertEquals("分组删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutOrganisationTheTabLeadsToJoining() throws Exception {
		Store.User zhao = store.addUser("13800000004", "赵六", Store.md5(PWD));
		login(zhao);
		MemberActivity tab = start(MemberActivity.class);
		settle();
		// A user in no organisation sees the joining panel in place of the directory.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.llNoCo).getVisibility());
		// The tab itself starts CoAddActivity for such a user.
		CoAddActivity join = follow(tab, CoAddActivity.class);
		ViewGroup search = (ViewGroup) join.findViewById(R.id.llSearch);
		search.getChildAt(0).performClick();
		Intent find = nextStarted(join);
		assertEquals("com.fennenor.ss.modules.loginreg.ChooseEnterpriseActivity", find.getComponent().getClassName());
		// The search opens in organisation-search mode.
		assertEquals(WorkEnum.SearchEnum.S_NET_COMPANY.value(), find.getIntExtra("search_type", 0));
		later();
		click(join, R.id.topbanner_button_string_right);
		assertEquals("com.fennenor.ss.modules.loginreg.CoNewActivity", nextStarted(join).getComponent().getClassName());

		// and no QR code to show
		Activity qr = start(CoQRActivity.class);
		// The QR screen closes itself when there is no organisation.
		assertTrue(qr.isFinishing());
		assertEquals("还未加入组织~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void localSearchListsMatchesOfTheOrganisation() throws Exception {
		world();
		tab();
		MemberSerActivity ser = start(MemberSerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MemberSerActivity.class).putExtra("title", "示例商会").putExtra("param_coid", org.coId)
				.putExtra("search_key", "王").putExtra("search_type", WorkEnum.SearchEnum.S_CONTACT.value()));
		ListView list = ((PullToRefreshListView) ser.findViewById(R.id.lv_search)).getRefreshableView();
		settle();
		int header = list.getHeaderViewsCount();
		// Two result rows follow the headers, with wang's second.
		assertEquals(header + 2, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals(wang.mid, ((EnterpriseContact) list.getAdapter().getItem(header + 1)).getMid());
		clickRow(list, header + 1);
		Intent detail = follow0(ser, ContactDetailActivity.class);
		assertEquals(wang.mid, ((EnterpriseContact) detail.getSerializableExtra("contact")).getMid());
		type(ser, R.id.et_search, "不存在");
		later();
		click(ser, R.id.btnSearch);
		// A search with no match leaves no rows between headers and footers.
		assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount() - header);
	}

	private Intent follow0(Activity from, Class<?> cls) {
		// Unlike follow, only the next intent is taken, and it must match.
		Intent intent = nextStarted(from);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void organisationQrCodeIsMadeSavedAndShared() throws Exception {
		world();
		tab();
		final CoQRActivity qr = start(CoQRActivity.class);
		final ImageView iv = (ImageView) qr.findViewById(R.id.ivQR);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return iv.getDrawable() instanceof BitmapDrawable;
			}
		});
		assertEquals("示例商会", text(qr, R.id.tvCoName));
		Bitmap bmp = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		// The whole bitmap is copied into an ARGB array for the luminance source.
		int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		// a generated code with a one-module margin: read it as a pure barcode (the finder-pattern
		// search misses a few contents with so thin a quiet zone)
		String url = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
				new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(bmp.getWidth(),
						bmp.getHeight(), pixels))),
				java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE))
				.getText();
		// The decoded content must end with the server's key for org.
		assertTrue(url, url.endsWith("key=" + server.contact.qrKeys.get(org.coId)));

		// A long press saves the code as an image whose file name ends with "_.png".
		iv.performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast(qr.getString(R.string.save_pic_success)));
		assertTrue(new File(PathUtil.getWQPath()).list()[0].endsWith("_.png"));
		later();
		click(qr, R.id.topbanner_button_string_right);
		settle();
		// In this environment sharing ends with the cancel toast.
		assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void currentActivitiesOpenFromTheAppsRowWithAddForAdmins() throws Exception {
		world();
		MemberActivity tab = tab();
		ListView list = tab.getContactView().getLvContact();
		HorizontalListView apps = (HorizontalListView)
				headerWith(list, R.id.apps).findViewById(R.id.apps);
		// The first item of the apps row opens the current activities list for org.
		apps.performItemClick(null, 0, 0);
		Intent acts = follow0(tab, CurrentChamberActListActivity.class);
		assertEquals(org.coId, acts.getStringExtra("param_coid"));
		CurrentChamberActListActivity list1 = start(CurrentChamberActListActivity.class, acts);
		// For zhang the add button shows and starts its screen for a result with request code
		// 0x1111.
		assertEquals(View.VISIBLE, list1.findViewById(R.id.topbanner_button_right).getVisibility());
		later();
		click(list1, R.id.topbanner_button_right);
		assertEquals(0x1111, shadowOf(list1).getNextStartedActivityForResult().requestCode);

		// Signed in again as li on a fresh directory, the same intent shows no add button.
		tab(li);
		CurrentChamberActListActivity list2 = start(CurrentChamberActListActivity.class, acts);
		assertEquals(View.GONE, list2.findViewById(R.id.topbanner_button_right).getVisibility());
	}
}
