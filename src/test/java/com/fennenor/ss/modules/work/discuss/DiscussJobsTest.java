/*
 * Drives the group-chat screens end to end under Robolectric against the stub server's
 * DiscussHandler. Each test seeds groups, members, messages, notices or files straight on the
 * handler, logs in as a seeded user, and starts the screen with the extras it reads. It then taps
 * through it and waits until the screen's data or the handler's state shows the action.
 * Robolectric does not chain activities, so nextStarted picks up the intent a screen tried to
 * start, the test starts that screen itself, and receiveResult hands a child's result back to its
 * parent. Helpers such as start, waitFor, click, settle, later and quiet are inherited from
 * JobTest; the private ones at the end build intents, find rows and flush the main looper.
 */
package com.fennenor.ss.modules.work.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.fennenor.ss.JobTest;
import com.fennenor.ss.R;
import com.fennenor.ss.component.AttachService;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.work.discuss.DiscussData;
import com.fennenor.ss.data.net.work.discuss.DiscussProgress;
import com.fennenor.ss.data.net.work.discuss.params.DiscussMeetParams;
import com.fennenor.ss.data.net.wq.msgcenter.MsgCenterData;
import com.fennenor.ss.modules.member.MemberActivity;
import com.fennenor.ss.modules.wq.msgcenter.MsgCenterActivity;
import com.fennenor.ss.stubserver.DiscussHandler;
import com.fennenor.ss.stubserver.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Group chats: the list and its menu, a group's conversation and its settings. */
public class DiscussJobsTest extends JobTest {

	@Test
	public void groupListAndMenu() throws Exception {
		DiscussHandler d = server.discuss;
		// Both groups are made on the handler, not through the UI: zhang owns the first and li the
		// second, and each owner lists the other as a member, so zhang sees both.
		final DiscussHandler.Group work = d.createGroup(zhang.mid, org.coId, "项目组", Arrays.asList(li.mid));
		final DiscussHandler.Group weekend = d.createGroup(li.mid, org.coId, "周末群", Arrays.asList(zhang.mid));
		loginAs(zhang);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussActivity.class);
		intent.putExtra("param_coid", org.coId);
		final DiscussActivity list = start(DiscussActivity.class, intent);
		// The list loads asynchronously, so this polls until both groups are in the activity's
		// data before anything reads it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getDiscussDatas().size() == 2;
			}
		});
		// The group created second leads the list.
		assertEquals("周末群", list.getDiscussDatas().get(0).getTitle());

		// the row of li's group offers zhang (super admin) delete only; li's menu on zhang's group: nothing
		ListView lv = (ListView) ((com.sytevio.utils.view.pullrefresh.PullToRefreshListView) list
				.findViewById(R.id.lvDiscuss)).getRefreshableView();
		// Adapter positions include header views, so every data row is offset by this count; first
		// + 1 is the second data row.
		int first = lv.getHeaderViewsCount();
		longClickRow(lv, first + 1); // 项目组
		// longClickRow idled the main looper, so the menu dialog already exists and is the latest
		// one shown.
		Dialog menu = ShadowDialog.getLatestDialog();
		clickText(menu.getWindow().getDecorView(), "删除群聊");
		// Choosing delete opens a second, confirming dialog, which becomes the latest; its
		// positive button sends the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getDiscussDatas().size() == 1;
			}
		});
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The handler is checked directly: only the chosen group is gone and the other is
		// untouched.
		assertFalse(d.groups.containsKey(work.dId));
		assertTrue(d.groups.containsKey(weekend.dId));
	}


	@Test
	public void searchAndJoinGroupThenReview() throws Exception {
		final DiscussHandler d = server.discuss;
		// Two groups with no members besides zhang, so li is in neither; both titles contain the
		// search word typed below.
		d.createGroup(zhang.mid, org.coId, "读书会", Arrays.asList(new String[0]));
		d.createGroup(zhang.mid, org.coId, "读书会二群", Arrays.asList(new String[0]));
		loginAs(li);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussActivity.class);
		intent.putExtra("param_coid", org.coId);
		DiscussActivity list = start(DiscussActivity.class, intent);
		// Tapping the title shows a popup window; Robolectric's application shadow records it, and
		// its "搜索群聊" entry starts the search screen.
		list.findViewById(R.id.topbanner_text_title).performClick();
		clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "搜索群聊");
		Intent next = nextStarted(list);
		assertEquals(DiscussSearchActivity.class.getName(), next.getComponent().getClassName());
		final DiscussSearchActivity search = start(DiscussSearchActivity.class, next);
		type(search, R.id.et_search, "读书");
		click(search, R.id.btnSearch);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return search.getSelDatas().size() == 2;
			}
		});
		ListView lv = search.getPlSearch().getRefreshableView();
		// Clicks the first result; the message-centre text checked later shows this was "读书会二群".
		clickRow(lv, lv.getHeaderViewsCount());
		Dialog join = ShadowDialog.getLatestDialog();
		type(join, R.id.etJoinReason, "想一起读书");
		join.findViewById(R.id.positiveButton).performClick();
		// After a join request the applied group leaves the results, so the count falls from two
		// to one once the reply lands.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return search.getSelDatas().size() == 1;
			}
		});
		assertEquals(1, d.joins.size());
		DiscussHandler.Join j = d.joins.values().iterator().next();
		assertEquals("想一起读书", j.jReason);

		// the admin is told in the message centre, whose row leads to the review screen, and accepts it
		loginAs(zhang);
		// getMsgUnArrived(null) fetches what was held for the now logged-in admin into the local
		// database; the wait polls that table until a message-centre row exists.
		com.fennenor.ss.component.utils.XUtil.getMsgUnArrived(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !SytevioApplication.getInstance().getDbUtil().findAll(MsgCenterData.class).isEmpty();
			}
		});
		MsgCenterActivity centre = start(MsgCenterActivity.class);
		ListView mc = ((com.sytevio.utils.view.pullrefresh.PullToRefreshListView) centre.findViewById(R.id.lvMsgCenter)).getRefreshableView();
		assertEquals("李四申请加入群聊“读书会二群”", rowText(mc, mc.getHeaderViewsCount(), R.id.tvContent));
		clickRow(mc, mc.getHeaderViewsCount());
		Intent check = nextStarted(centre);
		assertEquals(DiscussCheckActivity.class.getName(), check.getComponent().getClassName());
		final DiscussCheckActivity review = start(DiscussCheckActivity.class, check);
		// The review list has no adapter until its load returns, hence the null check before
		// counting.
		final ListView rows = (ListView) review.findViewById(R.id.lv_contact_new);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter() != null && rows.getAdapter().getCount() == 1;
			}
		});
		// getView with a null convertView inflates a fresh row bound to the request, so its accept
		// button can be clicked without a layout pass.
		View row = rows.getAdapter().getView(0, null, rows);
		row.findViewById(R.id.btnSure).performClick();
		// The join record's dId ties the request to its group; the wait ends once li is in that
		// group's members.
		final DiscussHandler.Group g = d.groups.get(j.dId);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return g.members.contains(li.mid);
			}
		});
	}

	@Test
	public void groupConversation() throws Exception {
		DiscussHandler d = server.discuss;
		DiscussHandler.Group g = d.createGroup(zhang.mid, org.coId, "项目组", Arrays.asList(li.mid));
		loginAs(zhang);
		final DiscussProgressActivity talk = start(DiscussProgressActivity.class, talkIntent(g));
		click(talk, R.id.btnSend); // nothing typed: nothing is sent
		assertEquals(0, talk.getProgresses().size());
		type(talk, R.id.etInput, "大家好");
		click(talk, R.id.btnSend);
		// Sending is done by the AttachService the screen started, not by the activity, so nothing
		// reaches the handler until that service is run here.
		runAttachService(talk);
		assertEquals(1, d.progresses.size());
		final DiscussHandler.Progress sent = d.progresses.values().iterator().next();
		assertEquals("大家好", sent.content);
		// Waits until the screen's first message carries the rpId the handler assigned, as a
		// string, showing the send reply has been applied to the local list.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(sent.rpId).equals(talk.getProgresses().get(0).getRpId());
			}
		});
		assertEquals(1, com.fennenor.ss.stubserver.PushBox.of(store).held(li.mid, 906).size()); // held for li

		// recalled from its menu within two minutes
		ListView lv = talk.getPlTalk().getRefreshableView();
		int pos = lv.getHeaderViewsCount();
		// The row is inflated afresh and its text view long-pressed, which opens the message menu
		// once the looper is idled.
		View row = lv.getAdapter().getView(pos, null, lv);
		findText(row, "大家好").performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "撤回");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A recalled message's local content becomes the back_str resource text, while the
				// handler marks its record as recalled.
				return talk.getString(R.string.back_str).equals(talk.getProgresses().get(0).getContent());
			}
		});
		assertTrue(sent.recalled);
	}


	@Test
	public void groupSettings() throws Exception {
		final DiscussHandler d = server.discuss;
		final DiscussHandler.Group g = d.createGroup(zhang.mid, org.coId, "项目组", Arrays.asList(li.mid));
		loginAs(zhang);
		// The detail screen reads the group's ids from a DiscussData extra, so it is filled from
		// the handler's group; detailIntent below builds the same intent.
		DiscussData data = new DiscussData();
		data.setdId(String.valueOf(g.dId));
		data.setgCoId(g.gCoId);
		data.setPrinId(g.prinId);
		data.setcId(g.cId);
		data.setTitle(g.title);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussDetailActivity.class);
		intent.putExtra("title", "群聊详情");
		intent.putExtra("basedata", data);
		DiscussDetailActivity detail = start(DiscussDetailActivity.class, intent);
		settle();

		// silence the group
		click(detail, R.id.tr_discuss_notice);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Tapping the notice row changes zhang's remind setting; the wait ends when the
				// handler holds 2 for zhang.
				return Integer.valueOf(2).equals(g.reminds.get(zhang.mid));
			}
		});

		// rename: an empty name is refused, a new one is saved
		click(detail, R.id.tr_discuss_title);
		Intent edit = nextStarted(detail);
		ModifySingleActivity modify = start(ModifySingleActivity.class, edit);
		// A single space is refused with the "cannot be empty" toast, so blank-only names count as
		// empty.
		type(modify, R.id.etContent, " ");
		modify.sharedTitleView.getButtonStringRight().performClick();
		assertEquals(modify.getString(R.string.discuss_title) + "不能为空", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.etContent, "新项目组");
		modify.sharedTitleView.getButtonStringRight().performClick();
		// A valid name finishes the editor; its result is handed to the detail screen by hand,
		// which then sends the rename to the handler.
		assertTrue(modify.isFinishing());
		shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "新项目组".equals(g.title);
			}
		});

		// the member row lists the members (the contacts downloaded); a long press removes li
		com.fennenor.ss.component.utils.ContactUtil.getFullContacts(RuntimeEnvironment.getApplication());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The member screen lists members from the downloaded contacts, so it is opened
				// only after the download flag is set.
				return com.fennenor.ss.component.utils.XUtil.isCoDownloadContact();
			}
		});
		click(detail, R.id.ll_partall);
		com.fennenor.ss.modules.contact.PartInContactActivity members = start(
				com.fennenor.ss.modules.contact.PartInContactActivity.class, nextStarted(detail));
		final ListView rows = (ListView) members.findViewById(R.id.lv_contact);
		// Two rows, one per member, zhang and li; the plain ListView has no header, so position 1
		// is the second row.
		assertEquals(2, rows.getAdapter().getCount());
		longClickRow(rows, 1);
		// The menu entry is the remove_people_pre string followed by the member's name.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), members.getString(R.string.remove_people_pre) + "李四");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 1;
			}
		});
		assertEquals(Arrays.asList(zhang.mid), g.members);

		// the admin deletes the group
		click(detail, R.id.btnExit);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "群聊删除成功!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(d.groups.containsKey(g.dId));
		// After the delete the detail screen closes itself.
		assertTrue(detail.isFinishing());
	}


	@Test
	public void groupNotices() throws Exception {
		DiscussHandler d = server.discuss;
		DiscussHandler.Group g = d.createGroup(zhang.mid, org.coId, "项目组", Arrays.asList(li.mid));
		// Two notices, the second added later; the history lists the later one first.
		d.addNotice(g, zhang.mid, "周五开会", "下午三点");
		d.addNotice(g, zhang.mid, "周六聚餐", "晚上六点");
		loginAs(zhang);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussReadHistoryActivity.class);
		intent.putExtra("dId", String.valueOf(g.dId));
		DiscussReadHistoryActivity history = start(DiscussReadHistoryActivity.class, intent);
		final ListView lv = find(history.getWindow().getDecorView(), ListView.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Header and footer views are subtracted so only notice rows are counted.
				return lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 2;
			}
		});
		clickRow(lv, lv.getHeaderViewsCount()); // the newest: 周六聚餐
		Intent next = nextStarted(history);
		final DiscussReadDetailsActivity details = start(DiscussReadDetailsActivity.class, next);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// With two members the notice shows one read and one unread count.
				return "未读 1".equals(((android.widget.TextView) details.findViewById(R.id.unReadCount)).getText().toString());
			}
		});
		assertEquals("已读 1", ((android.widget.TextView) details.findViewById(R.id.readCount)).getText().toString());
		assertEquals("晚上六点", ((android.widget.TextView) details.findViewById(R.id.readContent)).getText().toString());
	}

	@Test
	public void createGroupFromPickedContacts() throws Exception {
		// A third user joins the same organisation so that three members can be picked.
		Store.User wang = store.addUser("13800000003", "王五", Store.md5(PWD));
		store.addMember(org, wang, "1", "1");
		loginAs(zhang);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussActivity.class);
		intent.putExtra("param_coid", org.coId);
		DiscussActivity list = start(DiscussActivity.class, intent);
		click(list, R.id.topbanner_button_right);
		Intent pick = nextStarted(list);
		assertEquals(MemberActivity.class.getName(), pick.getComponent().getClassName());
		com.fennenor.ss.component.utils.XUtil.removeDownContact();
		final MemberActivity picker = start(MemberActivity.class, pick);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return picker.getContactView().getMids().contains(li.mid);
			}
		});
		final ListView pl = picker.getContactView().getLvContact();
		later();
		click(picker, R.id.topbanner_button_string_right); // nothing picked yet
		assertEquals("还没有选择参与人或选择了空分组", ShadowToast.getTextOfLatestToast());
		// rowOf matches on the adapter item itself, so the picker's items are member ids as
		// strings.
		clickRow(pl, rowOf(pl, li.mid));
		clickRow(pl, rowOf(pl, wang.mid));
		later();
		click(picker, R.id.topbanner_button_string_right);
		// The anonymous Callable can only hand back a value through a final reference, so the
		// intent is caught in a one-slot array; it is polled because the picker starts the chat
		// only after the server's create reply.
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = nextStarted(picker);
				return next[0] != null && next[0].getComponent().getClassName().equals(DiscussProgressActivity.class.getName());
			}
		});
		assertEquals(DiscussProgressActivity.class.getName(), next[0].getComponent().getClassName());
		DiscussData made = (DiscussData) next[0].getSerializableExtra("basedata");
		// The chat's basedata carries the new group's dId, which finds the handler's record.
		DiscussHandler.Group g = server.discuss.groups.get(Integer.valueOf(made.getdId()));
		// The creator comes first, then the picked members in the order they were tapped.
		assertEquals(Arrays.asList(zhang.mid, li.mid, wang.mid), g.members);
		assertEquals(zhang.mid, g.prinId);
		assertEquals(org.coId, g.gCoId);
		assertTrue(picker.isFinishing());
	}

	@Test
	public void historyAndSearch() throws Exception {
		DiscussHandler d = server.discuss;
		DiscussHandler.Group g = d.createGroup(zhang.mid, org.coId, "项目组", Arrays.asList(li.mid));
		d.addMessage(g, zhang.mid, "周五聚餐");
		// The short sleeps separate the three messages in time, so they do not share one clock
		// reading.
		Thread.sleep(5);
		d.addMessage(g, zhang.mid, "明天开会");
		Thread.sleep(5);
		d.addMessage(g, zhang.mid, "聚餐地点在老地方");
		loginAs(li);
		com.fennenor.ss.component.utils.XUtil.getMsgUnArrived(null); // the pushes held for li
		// The history reads from the local database, so it waits until all three delivered
		// messages are stored.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SytevioApplication.getInstance().getDbUtil().findAll(DiscussProgress.class).size() == 3;
			}
		});
		DiscussDetailActivity detail = start(DiscussDetailActivity.class, detailIntent(g));
		click(detail, R.id.tr_discuss_history);
		final DiscussProgressHisActivity his = start(DiscussProgressHisActivity.class, nextStarted(detail));
		assertEquals(3, his.getProgresses().size());
		click(his, R.id.topbanner_button_right);
		Intent ask = nextStarted(his);
		DiscussProgressSearchActivity search = start(DiscussProgressSearchActivity.class, ask);
		type(search, R.id.et_search, "旅游");
		click(search, R.id.btnSearch);
		assertEquals("无搜索结果", ShadowToast.getTextOfLatestToast());
		type(search, R.id.et_search, "聚餐");
		click(search, R.id.btnSearch);
		// Two of the three messages contain "聚餐".
		assertEquals(2, search.getSelDatas().size());
		ListView lv = search.getPlSearch().getRefreshableView();
		// The row is found by its content rather than by assumed order; if no row matched, pos
		// stays -1 and clickRow fails.
		int pos = -1;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof DiscussProgress && "聚餐地点在老地方".equals(((DiscussProgress) o).getContent())) pos = i;
		}
		clickRow(lv, pos);
		assertTrue(search.isFinishing());
		// Picking a result finishes the search with a result, which is handed to the history by
		// hand.
		shadowOf(his).receiveResult(ask, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// the history now starts at the picked message
		assertEquals(1, his.getProgresses().size());
		assertEquals("聚餐地点在老地方", his.getProgresses().get(0).getContent());
	}

	@Test
	public void groupFiles() throws Exception {
		DiscussHandler d = server.discuss;
		DiscussHandler.Group g = d.createGroup(zhang.mid, org.coId, "项目组", Arrays.asList(li.mid));
		// li's file is sent first and zhang's second, so zhang's file heads the newest-first list.
		final DiscussHandler.Progress plan = d.addFileMessage(g, li.mid, "plan.txt", "第一版计划".getBytes("UTF-8"));
		d.addFileMessage(g, zhang.mid, "budget.txt", "预算".getBytes("UTF-8"));
		loginAs(zhang);
		DiscussDetailActivity detail = start(DiscussDetailActivity.class, detailIntent(g));
		click(detail, R.id.tr_discuss_files);
		final DiscussAttachActivity files = start(DiscussAttachActivity.class, nextStarted(detail));
		final ListView lv = ((com.sytevio.utils.view.pullrefresh.PullToRefreshListView) files
				.findViewById(R.id.pl_attach)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 2;
			}
		});
		int first = lv.getHeaderViewsCount();
		assertEquals("budget.txt", rowText(lv, first, R.id.tv_attach_name)); // newest first
		// The two characters of "预算" take three UTF-8 bytes each; a six-byte file is still shown
		// as 1KB.
		assertEquals("1KB", rowText(lv, first, R.id.tv_attach_size)); // six bytes
		// asked to download, declined: nothing is fetched
		clickRow(lv, first);
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		// Declining the download dialog starts no service at all.
		assertTrue(shadowOf(files).getNextStartedService() == null);
		// accepted: the file comes down and the row shows it done
		clickRow(lv, first + 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// Accepting starts AttachService, which is run by hand to fetch the file.
		runAttachService(files);
		final int row = first + 1;
		// The local file name is the file's url from the message's JSON files field, with "/"
		// turned into "_" and ":" removed, under PathUtil's file directory.
		final java.io.File got = new java.io.File(com.sytevio.utils.datastorage.file.PathUtil.getFilePath(),
				com.alibaba.fastjson.JSON.parseArray(plan.files).getJSONObject(0).getString("url").replace("/", "_").replace(":", ""));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return got.exists() && "100%".equals(rowText(lv, row, R.id.tv_attach_percent));
			}
		});
		assertEquals("第一版计划", new String(java.nio.file.Files.readAllBytes(got.toPath()), "UTF-8"));
	}

	@Test
	public void pickGroupsToLinkAMeet() throws Exception {
		DiscussHandler d = server.discuss;
		// Eleven groups, one more than the ten that may be linked, so the last pick can be
		// refused.
		for (int i = 1; i <= 11; i++) {
			d.createGroup(zhang.mid, org.coId, "群" + i, Arrays.asList(li.mid));
		}
		loginAs(zhang);
		DiscussMeetParams params = new DiscussMeetParams();
		params.setDefaultDiscussCancelable(true); // as SelectMediaUtils.addDiscussMeet opens the form
		Intent more = new Intent(RuntimeEnvironment.getApplication(), MeetMoreOptionsActivity.class);
		more.putExtra("key_meet_more_options", params);
		MeetMoreOptionsActivity options = start(MeetMoreOptionsActivity.class, more);
		click(options, R.id.tablerow_meet_more_option_linked_group);
		Intent ask = nextStarted(options);
		DiscussSelectActivity select = openPicker(ask);
		ListView lv = groupList(select);
		int first = lv.getHeaderViewsCount();
		clickRow(lv, first); // 群11
		clickRow(lv, first + 1); // 群10
		select.findViewById(R.id.topbanner_button_string_right).performClick();
		shadowOf(options).receiveResult(ask, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		// The options screen shows how many groups are linked.
		assertEquals("2个", text(options, R.id.tv_meet_more_option_linked_discuss));

		// opened again, the picks show checked; tapping one drops it; the eleventh is refused
		click(options, R.id.tablerow_meet_more_option_linked_group);
		ask = nextStarted(options);
		select = openPicker(ask);
		lv = groupList(select);
		View row = lv.getAdapter().getView(first, null, lv);
		assertTrue(((android.widget.CheckBox) row.findViewById(R.id.cb_contact)).isChecked());
		// The title button shows picked over the maximum of ten.
		assertEquals("确定(2/10)", select.sharedTitleView.getButtonStringRight().getText().toString());
		clickRow(lv, first);
		assertEquals("确定(1/10)", select.sharedTitleView.getButtonStringRight().getText().toString());
		// After dropping the first row only 群10 stays; rows two to ten add nine more, reaching
		// ten, so picking the first row again would make eleven.
		for (int i = 2; i <= 10; i++) {
			clickRow(lv, first + i);
		}
		clickRow(lv, first);
		assertEquals("关联群组不能超过10个！", ShadowToast.getTextOfLatestToast());
		select.findViewById(R.id.topbanner_button_string_right).performClick();
		shadowOf(options).receiveResult(ask, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals("10个", text(options, R.id.tv_meet_more_option_linked_discuss));
		// back to the meet form with the picks
		options.onBackPressed();
		DiscussMeetParams back = (DiscussMeetParams) shadowOf(options).getResultIntent().getSerializableExtra("key_meet_more_options");
		// The ids come back in pick order, each followed by a comma, so ten picks give ten commas.
		assertEquals("110,109,108,107,106,105,104,103,102,101,", back.getdIds());
	}

	/**
	 * Starts the group picker and waits until all eleven groups are rows before it is used.
	 */
	private DiscussSelectActivity openPicker(Intent ask) throws Exception {
		final DiscussSelectActivity select = start(DiscussSelectActivity.class, ask);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView lv = groupList(select);
				return lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() >= 11;
			}
		});
		quiet(); // opened again, the cached rows show first: the server's reload replaces them
		return select;
	}

	private String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The pull-to-refresh view wraps the ListView that holds the rows and adapter.
	 */
	private ListView groupList(DiscussSelectActivity select) {
		return ((com.sytevio.utils.view.pullrefresh.PullToRefreshListView) select.findViewById(R.id.lvDiscuss)).getRefreshableView();
	}

	/**
	 * Reads a freshly inflated row, so it shows what the adapter binds now rather than what was
	 * last laid out.
	 */
	private String rowText(ListView lv, int position, int id) {
		View row = lv.getAdapter().getView(position, null, lv);
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	/** Position in the list of the row whose item is the string s. */
	private int rowOf(ListView list, String s) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (s.equals(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		// Fails the test with the missing id named rather than returning a position that cannot
		// exist.
		throw new AssertionError("no row " + s);
	}

	private Intent detailIntent(DiscussHandler.Group g) {
		DiscussData data = new DiscussData();
		data.setdId(String.valueOf(g.dId));
		data.setgCoId(g.gCoId);
		data.setPrinId(g.prinId);
		data.setcId(g.cId);
		data.setTitle(g.title);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussDetailActivity.class);
		intent.putExtra("title", "群聊详情");
		intent.putExtra("basedata", data);
		return intent;
	}

	/**
	 * The chat screen needs only the group's dId and gCoId in basedata, with the title as a
	 * separate extra.
	 */
	private Intent talkIntent(DiscussHandler.Group g) {
		DiscussData data = new DiscussData();
		data.setdId(String.valueOf(g.dId));
		data.setgCoId(g.gCoId);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussProgressActivity.class);
		intent.putExtra("title", g.title);
		intent.putExtra("basedata", data);
		return intent;
	}

	/** Runs the AttachService that the screen started, as Android would, until its sends are answered. */
	private void runAttachService(Activity from) throws Exception {
		Intent service = shadowOf(from).getNextStartedService();
		assertTrue("no service started", service != null);
		// startCommand(0, 1) passes no flags and start id 1; settle then lets the service's
		// requests and their replies complete.
		Robolectric.buildService(AttachService.class, service).create().startCommand(0, 1);
		settle();
	}

	private void clickRow(ListView list, int position) {
		// The position doubles as the row id; idling the main looper runs whatever the click
		// posted, so dialogs, toasts and started intents can be read at once.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void type(Dialog dialog, int id, String text) {
		((android.widget.EditText) dialog.findViewById(id)).setText(text);
	}

	private void longClickRow(ListView lv, int position) {
		// The listener is called directly with a null view, so the screen's handler must work from
		// the position alone; idling lets its dialog appear.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
