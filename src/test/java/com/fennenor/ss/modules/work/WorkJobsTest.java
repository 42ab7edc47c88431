/*
 * Drives the work area's screens end to end under Robolectric, against the test server's Store and
 * the WorkStore of notices, board items, chamber activities and documents. Tests set up server
 * data, sign in, start screens, and tap rows, popups and dialogs through small static helpers that
 * count rows without header and footer views. They then check both screen text and server records.
 * Uploads and downloads go through AttachService, which runOutbox and the download step start by
 * hand from the intent the app queued.
 */
package com.fennenor.ss.modules.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennenor.ss.JobTest;
import com.fennenor.ss.R;
import com.fennenor.ss.component.AttachService;
import com.fennenor.ss.component.imageselect.assist.SelectAttachEnum;
import com.fennenor.ss.component.imageselect.SelectMediaUtils;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.file.DocData;
import com.fennenor.ss.data.net.wq.notice.NoticeData;
import com.fennenor.ss.data.base.WebViewData;
import com.fennenor.ss.modules.assist.webview.UrgentWebViewActivity;
import com.fennenor.ss.modules.member.CurrentChamberActListActivity;
import com.fennenor.ss.modules.member.MemberActivity;
import com.fennenor.ss.modules.work.chamberact.ChamberActNewActivity;
import com.fennenor.ss.modules.work.chamberact.ChooseChamberActScoopActivity;
import com.fennenor.ss.modules.work.notice.NoticeActivity;
import com.fennenor.ss.modules.work.notice.NoticeAyaActivity;
import com.fennenor.ss.modules.work.notice.NoticeDetailsActivity;
import com.fennenor.ss.modules.work.notice.NoticeMSgActivity;
import com.fennenor.ss.modules.work.notice.PublishNoticeActivity;
import com.fennenor.ss.modules.work.file.FileActivity;
import com.fennenor.ss.modules.work.file.UpDownActivity;
import com.fennenor.ss.modules.work.urgent.UrgentNewActivity;
import com.fennenor.ss.modules.work.urgent.UrgentSupplyDetailActivity;
import com.fennenor.ss.modules.work.urgent.UrgentSupplyListActivity;
import com.fennenor.ss.modules.work.urgent.UrgentSupplySearchActivity;
import com.fennenor.ss.modules.work.urgent.assist.UrgentData;
import com.fennenor.ss.stubserver.Store;
import com.fennenor.ss.stubserver.WorkStore;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** The work area's jobs: switching organisation, notices, the demand/supply board, chamber activities, files. */
public class WorkJobsTest extends JobTest {

	@Test
	public void switchOrganisationOrCancelApplication() throws Exception {
		// Two more organisations are added. In applied, zhang's membership is the pending
		// application that the switcher offers to cancel.
		Store.Org second = store.addOrg("100002", "第二商会");
		Store.Org applied = store.addOrg("100003", "待审商会");
		store.addMember(second, zhang, "1", "1");
		store.addMember(applied, zhang, "2", "1");
		loginAs(zhang);
		MemberActivity contacts = start(MemberActivity.class);
		// Tapping the contacts title opens the organisation switcher.
		click(contacts, R.id.topbanner_text_title);
		Intent intent = nextStarted(contacts);
		assertEquals(ChangeCoActivity.class.getName(), intent.getComponent().getClassName());
		final ChangeCoActivity change = start(ChangeCoActivity.class, intent);
		final ListView list = ((PullToRefreshListView) change.findViewById(R.id.pl_co)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Three rows are the first organisation plus the two added. The contact download
				// must also be done before any row is tapped.
				return rows(list) == 3 && XUtil.isCoDownloadContact();
			}
		});
		quiet(); // the screen's own 356 and the contact download answered before the tap
		// The app's list is swapped for a copy the test keeps. At the end, walked still holds
		// three entries, which shows the cancel replaced the app's list instead of removing from
		// this one.
		List<CompanyInfoData> walked = new ArrayList<CompanyInfoData>(SytevioApplication.getInstance().getCos());
		SytevioApplication.getInstance().setCos(walked); // as the contact download hands on the list that it walks

		// the pending application: "继续等待" keeps it, "取消申请" withdraws it
		clickRow(list, 2);
		// Continue waiting closes the dialog and keeps the application, so three rows remain.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		assertEquals(3, rows(list));
		clickRow(list, 2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.positiveButton).performClick();
		// Withdrawing reloads the list with the pending row gone.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 2;
			}
		});
		// zhang keeps two memberships on the server, and the app's list has two organisations.
		assertEquals(2, store.membersOf(zhang).size());
		assertEquals(2, SytevioApplication.getInstance().getCos().size());
		assertEquals(3, walked.size());

		// another organisation becomes the current one
		clickRow(list, 1);
		assertTrue(change.isFinishing());
		assertEquals(second.coId, SytevioApplication.getgMCoId());
		assertEquals("1", SytevioApplication.getInstance().getLoginUser().getRoleId());
	}

	@Test
	public void publishReadAndCountNotices() throws Exception {
		signIn(zhang);
		final NoticeActivity notices = start(NoticeActivity.class);
		// The top right button opens the publish screen, which is started from the intent it
		// produced.
		click(notices, R.id.topbanner_button_right);
		PublishNoticeActivity publish = start(PublishNoticeActivity.class, nextStarted(notices));
		type(publish, R.id.et_newbuisness_content, "明天九点开会");
		click(publish, R.id.topbanner_button_string_right);
		// Content without a title is refused with the missing-title toast.
		assertEquals(publish.getString(R.string.notice_title_null), ShadowToast.getTextOfLatestToast());

		type(publish, R.id.et_newbuisness_title, "开会通知");
		File agenda = file("议程.txt", "一、开场");
		later();
		click(publish, R.id.tr_notice_attach);
		// The attachment picker is answered with the path of a file in the app's files directory,
		// under the FILE-PATH extra.
		shadowOf(publish).receiveResult(nextStarted(publish), Activity.RESULT_OK,
				new Intent().putExtra("FILE-PATH", agenda.getPath()));
		assertEquals("议程.txt", ((TextView) publish.findViewById(R.id.tv_notice_attach)).getText().toString());
		later();
		click(publish, R.id.topbanner_button_string_right);
		// Publishing finishes the screen at once. The upload and the send wait until runOutbox
		// starts AttachService.
		assertTrue(publish.isFinishing());
		runOutbox();
		final WorkStore work = WorkStore.of(store);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return work.notices.size() == 1;
			}
		});
		WorkStore.Notice notice = work.notices.values().iterator().next();
		assertEquals("开会通知", notice.title);
		// The notice's first file id leads to the uploaded agenda on the server.
		assertEquals("议程.txt", store.files.get(notice.fileIds.get(0)).name);
		// The notice goes to li, the organisation's other member.
		assertEquals(Arrays.asList(li.mid), notice.recipients);
		final ListView list = ((PullToRefreshListView) notices.findViewById(R.id.notice_list_lv01)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 1;
			}
		});

		// the member gets it in the inbox (through the push pull) and reads it
		signIn(li);
		// Pulls the messages li has not yet received, as a push would. The notice then lands in
		// the local database.
		XUtil.getMsgUnArrived(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SytevioApplication.getInstance().getDbUtil().findAll(NoticeData.class).size() == 1;
			}
		});
		NoticeMSgActivity inbox = start(NoticeMSgActivity.class);
		ListView inboxList = ((PullToRefreshListView) inbox.findViewById(R.id.notice_list_lv01)).getRefreshableView();
		assertEquals(1, rows(inboxList));
		clickRow(inboxList, 0);
		final NoticeDetailsActivity detail = start(NoticeDetailsActivity.class, nextStarted(inbox));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "明天九点开会".equals(((TextView) detail.findViewById(R.id.notice_details_tv_content)).getText().toString());
			}
		});
		// Opening the details records li as a reader on the server.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return WorkStore.of(store).notices.values().iterator().next().readers.containsKey(li.mid);
			}
		});
		// One attachment counted on the details screen.
		assertEquals("1", ((TextView) detail.findViewById(R.id.tvAttachCount)).getText().toString());

		// the publisher sees who read it
		signIn(zhang);
		final NoticeDetailsActivity own = start(NoticeDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NoticeDetailsActivity.class).putExtra("noticeId", notice.id));
		// The button in the top bar appears for the publisher once the details have loaded. It
		// leads to the read list.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return own.findViewById(R.id.topbanner_button_string_right).getVisibility() == View.VISIBLE;
			}
		});
		click(own, R.id.topbanner_button_string_right);
		final NoticeAyaActivity aya = start(NoticeAyaActivity.class, nextStarted(own));
		final ListView readers = ((PullToRefreshListView) aya.findViewById(R.id.pl_notice_readers)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(readers) == 1;
			}
		});
		// One reader and none unread, since li is the only recipient.
		assertEquals("已读(1)", ((TextView) aya.findViewById(R.id.tv_notice_readed)).getText().toString());
		assertEquals("未读(0)", ((TextView) aya.findViewById(R.id.tv_notice_unread)).getText().toString());
	}

	@Test
	public void publishSearchAndListBoard() throws Exception {
		// zhang's demand exists before li signs in, so the demand page opens with one row and the
		// supply page empty.
		urgent(zhang, "1", "求购水泥", "五十吨");
		signIn(li);
		final UrgentSupplyListActivity board = start(UrgentSupplyListActivity.class, board("供需"));
		// Page 0 lists supplies and page 1 demands.
		final ListView supplies = page(board, 0);
		final ListView demands = page(board, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(demands) == 1 && rows(supplies) == 0;
			}
		});

		// a demand: the title is missing first
		click(board, R.id.topbanner_button_right);
		// Entry 1 of the add popup starts a demand, and entry 0 a supply.
		popupItem(1);
		UrgentNewActivity demand = start(UrgentNewActivity.class, nextStarted(board));
		// The phone field is filled in with the signed-in user's mobile.
		assertEquals(li.mobile, ((TextView) demand.findViewById(R.id.tv_urgent_phone)).getText().toString());
		type(demand, R.id.et_newbuisness_content, "急需钢材");
		click(demand, R.id.topbanner_button_string_right);
		// Content without a title is refused.
		assertEquals("请输入你的需求", ShadowToast.getTextOfLatestToast());
		type(demand, R.id.et_newbuisness_title, "求购钢材");
		later();
		click(demand, R.id.topbanner_button_string_right);
		assertTrue(demand.isFinishing());
		runOutbox();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(demands) == 2;
			}
		});

		// a supply: the first opens blank, the next is copied from the last one
		click(board, R.id.topbanner_button_right);
		popupItem(0);
		// The editor is not started at the moment of the tap, so the test waits for the started
		// intent to appear.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(board).peekNextStartedActivity() != null;
			}
		});
		UrgentNewActivity supply = start(UrgentNewActivity.class, nextStarted(board));
		type(supply, R.id.et_newbuisness_title, "供应钢管");
		type(supply, R.id.et_newbuisness_content, "现货");
		click(supply, R.id.topbanner_button_string_right);
		runOutbox();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(supplies) == 1;
			}
		});
		WorkStore.Urgent item = WorkStore.of(store).urgents.get(newest());
		// Type 2 is what the supply page lists.
		assertEquals("2", item.type);
		// The end date lies 30 whole days after creation. The difference in ms is divided by one
		// day, 86,400,000 ms.
		assertEquals(30, (item.eDate - item.cDate) / (24L * 3600 * 1000));
		later();
		click(board, R.id.topbanner_button_right);
		popupItem(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(board).peekNextStartedActivity() != null;
			}
		});
		UrgentNewActivity copy = start(UrgentNewActivity.class, nextStarted(board));
		assertEquals("供应钢管", ((TextView) copy.findViewById(R.id.et_newbuisness_title)).getText().toString());

		// search over both kinds
		later();
		click(board, R.id.topbanner_iv_ser);
		final UrgentSupplySearchActivity search = start(UrgentSupplySearchActivity.class, nextStarted(board));
		final ListView found = ((PullToRefreshListView) search.findViewById(R.id.lv_search)).getRefreshableView();
		type(search, R.id.et_search, "钢");
		click(search, R.id.btnSearch);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both items containing the searched character are found. The empty next page then
				// reports that there is no more.
				return rows(found) == 2 && "没有更多了".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// settle may ask for another page. The toast count must not grow, which shows the list
		// stops asking after the empty page.
		int toasts = ShadowToast.shownToastCount();
		settle(); // the list fits the screen: the empty next page ends its asking
		assertEquals(toasts, ShadowToast.shownToastCount());
		type(search, R.id.et_search, "木材");
		click(search, R.id.btnSearch);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A key that matches nothing gives the no-results toast and leaves the list empty.
				return "没有搜索到任何相关信息".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(0, rows(found));

		// my board: only my own demand
		UrgentSupplyListActivity mine = start(UrgentSupplyListActivity.class, board(board.getString(R.string.str_my_urgent)));
		final ListView myDemands = page(mine, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(myDemands) == 1;
			}
		});
		assertEquals(View.GONE, mine.findViewById(R.id.topbanner_iv_ser).getVisibility());
	}

	@Test
	public void completeEditDeleteContactAndShareBoardItem() throws Exception {
		// li owns a demand and a supply. zhang owns another supply, used to view an item as
		// someone other than its author.
		final WorkStore.Urgent demand = urgent(li, "1", "求购钢材", "急需");
		final WorkStore.Urgent supply = urgent(li, "2", "供应钢管", "现货");
		final WorkStore.Urgent other = urgent(zhang, "2", "供应水泥", "现货");
		signIn(li);
		UrgentSupplyListActivity board = start(UrgentSupplyListActivity.class, board("供需"));
		final ListView demands = page(board, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(demands) == 1;
			}
		});
		clickRow(demands, 0);
		final UrgentSupplyDetailActivity detail = start(UrgentSupplyDetailActivity.class, nextStarted(board));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// rCnt is the server's read count, and the first opening raises it to 1. The
				// author sees the complete button on the details.
				return demand.rCnt == 1 && "完成".equals(((TextView) detail.findViewById(R.id.btn_confrim)).getText().toString());
			}
		});
		click(detail, R.id.btn_confrim);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing();
			}
		});
		// finish 1 marks the demand done on the server.
		assertEquals(1, demand.finish);

		// my supply, published ten days ago and ending in 30 days less a second: 29 whole days left
		supply.cDate -= 10 * 24L * 3600 * 1000;
		// edit (an emptied title is refused), then delete
		final UrgentSupplyDetailActivity mySupply = start(UrgentSupplyDetailActivity.class, detail(supply));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "供应钢管".equals(((TextView) mySupply.findViewById(R.id.tv_urgent_supply_details_title)).getText().toString());
			}
		});
		// eDate was set 30 days after a creation time one second in the past. So slightly less
		// than 30 days remain, and the screen shows 29 whole days.
		assertEquals("还有29天结束", ((TextView) mySupply.findViewById(R.id.tv_urgent_supply_details_remaining_day)).getText().toString());
		click(mySupply, R.id.topbanner_button_right);
		popupItem(0);
		// Entry 0 of the detail's popup opens the editor for this item.
		final UrgentNewActivity edit = start(UrgentNewActivity.class, nextStarted(mySupply));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Opening the editor reads the item again, which raises its read count to 2.
				return supply.rCnt == 2;
			}
		});
		// An emptied title is refused with the same toast as for a new item.
		type(edit, R.id.et_newbuisness_title, "");
		click(edit, R.id.topbanner_button_string_right);
		assertEquals("请输入你的需求", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.et_newbuisness_title, "供应无缝钢管");
		later();
		click(edit, R.id.topbanner_button_string_right);
		runOutbox();
		// The poll covers both the server record and the reloaded title on the details screen.
		waitFor(new Callable<Boolean>() { // saved, and the detail reloaded: its loading dialog is not the latest one
			public Boolean call() {
				return "供应无缝钢管".equals(supply.title) && "供应无缝钢管".equals(
						((TextView) mySupply.findViewById(R.id.tv_urgent_supply_details_title)).getText().toString());
			}
		});
		// Only the title changed; the content is sent back as it was.
		assertEquals("现货", supply.content);
		later();
		click(mySupply, R.id.topbanner_button_right);
		// Entry 1 deletes the item after a confirm. The details screen finishes once the server
		// has removed it.
		popupItem(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mySupply.isFinishing();
			}
		});
		assertFalse(WorkStore.of(store).urgents.containsKey(supply.nId));

		// someone else's item: dial, share, and its author to talk to (a contact, once synced)
		ContactUtil.syncContact(org.coId);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ContactUtil.getContactByMid(zhang.mid, org.coId) != null;
			}
		});
		final UrgentSupplyDetailActivity others = start(UrgentSupplyDetailActivity.class, detail(other));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return other.rCnt == 1;
			}
		});
		settle();
		// The edit and delete menu is hidden on someone else's item.
		assertEquals(View.GONE, others.findViewById(R.id.topbanner_button_right).getVisibility());
		click(others, R.id.iv_urgent_supply_details_contact_dial);
		Intent dial = nextStarted(others);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Dialing uses the author's mobile as a tel: address.
		assertEquals("tel:" + zhang.mobile, dial.getDataString());
		click(others, R.id.tr_urgent_supply_details_contact_bar);
		Intent talk = nextStarted(others);
		// The contact bar opens a chat with the item's author.
		assertEquals(zhang.mid, talk.getStringExtra("friend_id"));
		later();
		click(others, R.id.ibRight2);
		popupItem(2);
		assertEquals("分享取消", ShadowToast.getTextOfLatestToast()); // no share platform here
		later();
		click(others, R.id.ibRight2);
		popupItem(3); // in the browser: the item's page on the server
		Intent browser = nextStarted(others);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Fetches the page that the VIEW intent names. Its body must contain the item's title,
		// which shows the server serves that item.
		assertTrue(new Scanner(new URL(browser.getDataString()).openStream(), "UTF-8")
				.useDelimiter("\\A").next().contains("供应水泥"));
	}

	@Test
	public void boardItemWebPage() throws Exception {
		WorkStore.Urgent mine = urgent(li, "1", "求购钢材", "急需");
		signIn(li);
		// Reuses the detail extras for the web page, with a WebViewData that points at the
		// server's page for this item.
		Intent intent = detail(mine).setClass(RuntimeEnvironment.getApplication(), UrgentWebViewActivity.class)
				.putExtra("WebViewData", new WebViewData("需求", "http://" + server.getHost() + "/urgent?id=" + mine.nId));
		UrgentWebViewActivity page = start(UrgentWebViewActivity.class, intent);
		// The author gets the same edit and delete menu on the web page.
		assertEquals(View.VISIBLE, page.findViewById(R.id.topbanner_button_right).getVisibility());
		click(page, R.id.topbanner_button_right);
		popupItem(0);
		Intent edit = nextStarted(page);
		assertEquals(UrgentNewActivity.class.getName(), edit.getComponent().getClassName());
		later();
		click(page, R.id.topbanner_button_right);
		popupItem(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return WorkStore.of(store).urgents.isEmpty();
			}
		});
		// After the server has deleted the item, the page finishes.
		settle();
		assertTrue(page.isFinishing());
	}

	@Test
	public void publishChamberActivity() throws Exception {
		signIn(zhang);
		CurrentChamberActListActivity acts = start(CurrentChamberActListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CurrentChamberActListActivity.class)
						.putExtra("title", "商会动态").putExtra("param_coid", org.coId));
		click(acts, R.id.topbanner_button_right);
		ChamberActNewActivity act = start(ChamberActNewActivity.class, nextStarted(acts));
		type(act, R.id.et_newbuisness_content, "欢迎参加");
		click(act, R.id.topbanner_button_string_right);
		// Content without a title is refused.
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());

		// scope: the last box can't be unchecked; both make "3"
		later();
		click(act, R.id.tv_chamber_act_scoop);
		Intent chooser = nextStarted(act);
		ChooseChamberActScoopActivity scope = start(ChooseChamberActScoopActivity.class, chooser);
		// Unchecking the only checked box is refused, and the box stays checked.
		click(scope, R.id.cb_scoop_internal);
		assertEquals("至少要选择一项", ShadowToast.getTextOfLatestToast());
		assertTrue(((CheckBox) scope.findViewById(R.id.cb_scoop_internal)).isChecked());
		// Checking external as well selects both scopes, which the server stores as 3.
		click(scope, R.id.cb_scoop_external);
		later();
		click(scope, R.id.topbanner_button_string_right);
		assertTrue(scope.isFinishing());
		// The scope screen's result is fed back by hand under the chooser's intent.
		shadowOf(act).receiveResult(chooser, shadowOf(scope).getResultCode(), shadowOf(scope).getResultIntent());
		assertEquals("内部动态，外部动态", ((TextView) act.findViewById(R.id.tv_chamber_act_scoop)).getText().toString());

		// a cover picture (the cropped picture of the picker)
		later();
		click(act, R.id.tablerow_newbuisness_image);
		Intent picker = nextStarted(act);
		// The cover is written where the picker leaves a cropped user avatar. The server later
		// stores it under that crop file's name.
		File cover = new File(SelectMediaUtils.getCropPath(SelectAttachEnum.CropTypeEunm.USER_AVATAR.value()));
		cover.getParentFile().mkdirs();
		copy(file("cover.jpg", "jpeg"), cover);
		shadowOf(act).receiveResult(picker, Activity.RESULT_OK, new Intent());

		type(act, R.id.et_newbuisness_title, "年会");
		later();
		click(act, R.id.topbanner_button_string_right);
		final ChamberActNewActivity publishing = act;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return publishing.isFinishing();
			}
		});
		assertEquals("动态发布成功！", ShadowToast.getTextOfLatestToast());
		// The publish screen finishes with RESULT_OK and the success toast.
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		WorkStore.ChamberAct saved = WorkStore.of(store).acts.values().iterator().next();
		assertEquals("3", saved.scope);
		assertEquals("年会", saved.title);
		// The stored name is crop_, then the crop type value, then .jpg, which is the crop file's
		// name.
		assertEquals("crop_" + SelectAttachEnum.CropTypeEunm.USER_AVATAR.value() + ".jpg", store.files.get(saved.coverId).name);
	}

	@Test
	public void documentLibraryFoldersFilesAndRecords() throws Exception {
		signIn(li);
		final FileActivity files = start(FileActivity.class, new Intent(RuntimeEnvironment.getApplication(), FileActivity.class)
				.putExtra("type", EnumData.DocumentType.MY.value()).putExtra("bChooseMode", false));
		final ListView list = ((PullToRefreshListView) files.findViewById(R.id.pl_attach)).getRefreshableView();
		final WorkStore work = WorkStore.of(store);

		// a folder: a name is needed
		later();
		click(files, R.id.topbanner_button_right);
		// Item 3 of the add menu creates a folder. Confirming it with no name gives the
		// name-needed toast.
		dialogItem(3);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals("请输入目录名称!", ShadowToast.getTextOfLatestToast());
		later();
		click(files, R.id.topbanner_button_right);
		dialogItem(3);
		dialogInput("合同");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 1;
			}
		});

		// a file, uploaded through the outbox
		later();
		click(files, R.id.topbanner_button_right);
		// Item 0 of the add menu picks a file to upload. The picker is answered with the file's
		// path.
		dialogItem(0);
		File upload = file("报价.txt", "单价100元");
		shadowOf(files).receiveResult(nextStarted(files), Activity.RESULT_OK, new Intent().putExtra("FILE-PATH", upload.getPath()));
		runOutbox();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 2;
			}
		});
		WorkStore.Doc doc = null;
		// docType 1 is a file and 2 a folder. Only one file exists here, so the loop finds the
		// uploaded one.
		for (WorkStore.Doc d : work.docs.values()) {
			if (d.docType == 1) {
				doc = d;
			}
		}
		// An upload to the user's library is filed with classifyType 1 under li's mid.
		assertEquals("1", doc.classifyType);
		assertEquals(li.mid, doc.mid);

		// rename both
		longClickRow(list, 1);
		dialogItem(0);
		dialogInput("报价单.txt");
		longClickRow(list, 0);
		dialogItem(0);
		dialogInput("合同2024");
		final WorkStore.Doc file = doc;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "报价单.txt".equals(file.name) && "合同2024".equals(first(work, 2).name);
			}
		});

		// into the folder and back
		clickRow(list, 0);
		Intent sub = nextStarted(files);
		// The folder screen is given the folder's DocData under basedata.
		assertEquals(first(work, 2).docId, ((DocData) sub.getSerializableExtra("basedata")).getDocId());
		FileActivity folder = start(FileActivity.class, sub);
		settle();
		// The new folder is empty.
		assertEquals(0, rows(((PullToRefreshListView) folder.findViewById(R.id.pl_attach)).getRefreshableView()));

		// the uploaded file opens from its local copy; once that is gone, it is downloaded (served
		// back by the stand-in) and then opens from there
		clickRow(list, 1);
		// While the uploaded copy still exists, tapping the row opens it with ACTION_VIEW.
		assertEquals(Intent.ACTION_VIEW, nextStarted(files).getAction());
		assertTrue(upload.delete());
		clickRow(list, 1);
		// With the local copy gone, the tap asks to download it. Confirming queues AttachService,
		// which is then run by hand.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(AttachService.class, download).create().startCommand(0, 1);
		final String url = store.files.get(doc.fileId).url;
		// The download is tracked in an AttachmentData row keyed by the file's address until it
		// reads 100%.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AttachmentData a = SytevioApplication.getInstance().getDbUtil().findById(url, AttachmentData.class);
				return a != null && "100%".equals(a.getPercentStr());
			}
		});
		AttachmentData local = SytevioApplication.getInstance().getDbUtil().findById(url, AttachmentData.class);
		// The downloaded bytes must equal what was uploaded.
		assertEquals("单价100元", new String(java.nio.file.Files.readAllBytes(new File(local.getLoaclUrl()).toPath()), "UTF-8"));
		clickRow(list, 1);
		// Tapping the row again opens the downloaded copy.
		assertEquals(Uri.fromFile(new File(local.getLoaclUrl())), nextStarted(files).getData());

		// the records: one upload, one download
		later();
		click(files, R.id.ibRight2);
		UpDownActivity records = start(UpDownActivity.class, nextStarted(files));
		// The upload tab lists one record. After switching tabs, the download tab inside the view
		// pager lists one.
		assertEquals(1, rows(((PullToRefreshListView) records.findViewById(R.id.pl_upload_attach)).getRefreshableView()));
		click(records, R.id.bnDownload);
		settle();
		assertEquals(1, rows(((PullToRefreshListView) records.findViewById(R.id.mViewpager).findViewById(R.id.pl_attach)).getRefreshableView()));

		// delete the file
		longClickRow(list, 1);
		// Item 1 of the row menu deletes after a confirm, leaving only the folder.
		dialogItem(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !work.docs.containsKey(file.docId) && rows(list) == 1;
			}
		});
	}

	/**
	 * Returns the first doc of that type in the map's iteration order, or null when there is none.
	 */
	private static WorkStore.Doc first(WorkStore work, int docType) {
		for (WorkStore.Doc d : work.docs.values()) {
			if (d.docType == docType) {
				return d;
			}
		}
		return null;
	}

	/** Taps item i of the item dialog last shown. */
	private static void dialogItem(int i) {
		// The dialog's item views are looked up by their index as a view tag, searched through its
		// whole decor view.
		View row = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(i);
		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into the input dialog last shown and confirms it. */
	private static void dialogInput(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etInput)).setText(text);
		dialog.findViewById(R.id.positiveButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void longClickRow(ListView list, int i) {
		// Positions count the header views, so the header count is added before the adapter is
		// asked for the row.
		int position = i + list.getHeaderViewsCount();
		View row = list.getAdapter().getView(position, null, list);
		// Calls the long-click listener directly with a freshly built row view. The position is
		// passed as the id too.
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent board(String title) {
		// The board is opened with a title and org's id. The title decides whether it shows every
		// item or only the user's own.
		return new Intent(RuntimeEnvironment.getApplication(), UrgentSupplyListActivity.class)
				.putExtra("title", title).putExtra("param_coid", org.coId);
	}

	/** The list of page 0 (supply) or 1 (demand) of the board. */
	private static ListView page(UrgentSupplyListActivity board, int position) {
		// FragmentPagerAdapter tags each page's fragment as android:switcher, then the pager id,
		// then the position. That tag finds the fragment for page 0 or 1.
		Fragment fragment = board.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_fragment_container + ":" + position);
		return ((PullToRefreshListView) fragment.getView().findViewById(R.id.plListView)).getRefreshableView();
	}

	/** Detail of a board item, with the extras the board passes. */
	private Intent detail(WorkStore.Urgent u) {
		UrgentData data = new UrgentData();
		// Copies the id, author and type of the item, which the details screen uses to load it.
		data.setnId(u.nId);
		data.setcId(u.cId);
		data.setType(u.type);
		return new Intent(RuntimeEnvironment.getApplication(), UrgentSupplyDetailActivity.class)
				.putExtra("title", "供应").putExtra("workDetail", true).putExtra("basedata", data)
				.putExtra("param_coid", org.coId);
	}

	/** An item already on the board (published earlier). */
	private WorkStore.Urgent urgent(Store.User by, String type, String title, String content) {
		WorkStore work = WorkStore.of(store);
		WorkStore.Urgent u = new WorkStore.Urgent();
		u.nId = work.nextId();
		u.coId = org.coId;
		u.cId = by.mid;
		u.type = type;
		u.title = title;
		u.content = content;
		u.mobile = by.mobile;
		// Creation is set one second in the past and the end 30 days after it, in milliseconds: 30
		// × 86,400,000 = 2,592,000,000 ms.
		u.cDate = System.currentTimeMillis() - 1000;
		u.eDate = u.cDate + 30 * 24L * 3600 * 1000;
		// The item is stored on the server under its new id, before any screen is opened.
		work.urgents.put(u.nId, u);
		return u;
	}

	private String newest() {
		String id = null;
		// Keeps the last key the iteration over board items gives, and takes it as the newest
		// item.
		for (String nId : WorkStore.of(store).urgents.keySet()) {
			id = nId;
		}
		return id;
	}

	/** Taps item i of the title popup last shown. */
	private static void popupItem(int i) {
		// The popup's content holds the lv_title_popup list, whose rows are tapped like any other
		// list.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		clickRow((ListView) popup.getContentView().findViewById(R.id.lv_title_popup), i);
	}

	/** Logs in and loads the user's organisations, as the app does after login. */
	private void signIn(Store.User user) throws Exception {
		// signIn does not clear the local database between users.
		loginAs(user);
		loadOrgs();
	}

	/** Runs the outbox (AttachService) for what the screen last queued, as the app starts it. */
	private void runOutbox() {
		// The most recently started service must be AttachService. buildService creates it and
		// calls onStartCommand with flags 0 and start id 1.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AttachService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(AttachService.class, intent).create().startCommand(0, 1);
	}

	private static void copy(File from, File to) throws Exception {
		FileOutputStream out = new FileOutputStream(to);
		// Copies the whole file in one write.
		out.write(java.nio.file.Files.readAllBytes(from.toPath()));
		out.close();
	}

	private File file(String name, String text) throws Exception {
		// Writes the text as UTF-8 into the app's files directory and returns the file.
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}

	/** The rows of a list without its header and footer views. */
	static int rows(ListView list) {
		// For example, a list of 5 views with 1 header and 1 footer has 3 rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Taps row i (counted without the header views). */
	static void clickRow(ListView list, int i) {
		int position = i + list.getHeaderViewsCount();
		// Gives performItemClick the row view the adapter builds, with the position used as the id
		// too, then idles the looper so the click's effects are done.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
