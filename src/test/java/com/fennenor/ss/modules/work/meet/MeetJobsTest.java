/*
 * Drives the meet flow under Robolectric against the stub server's DiscussHandler. zhang fills in
 * the meet form through its child screens: a date dialog, a fee-type menu, a category grid, and a
 * more-options screen with its own group picker. Each child's result is handed back by hand with
 * receiveResult, since Robolectric does not chain activities. The form is then published through
 * the AttachService it starts, and the handler's Meet record is checked. li then opens a group's
 * meet list, attends, and sees the attendee list.
 */
package com.fennenor.ss.modules.work.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.ss.JobTest;
import com.fennenor.ss.R;
import com.fennenor.ss.component.AttachService;
import com.fennenor.ss.data.net.work.discuss.DiscussData;
import com.fennenor.ss.modules.work.discuss.DiscussMeetActivity;
import com.fennenor.ss.modules.work.discuss.DiscussMeetListActivity;
import com.fennenor.ss.modules.work.discuss.DiscussProgressActivity;
import com.fennenor.ss.modules.work.discuss.DiscussSelectActivity;
import com.fennenor.ss.modules.work.discuss.MeetMoreOptionsActivity;
import com.fennenor.ss.modules.work.discuss.MeetTypeSelectActivity;
import com.fennenor.ss.stubserver.DiscussHandler;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;
import com.sytevio.utils.dialog.date.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Meets ("约局"): arranged for groups, listed, attended. */
public class MeetJobsTest extends JobTest {

	@Test
	public void arrangeListAndAttendAMeet() throws Exception {
		DiscussHandler d = server.discuss;
		final DiscussHandler.Group g1 = d.createGroup(zhang.mid, org.coId, "项目组", Arrays.asList(li.mid));
		final DiscussHandler.Group g2 = d.createGroup(zhang.mid, org.coId, "球友群", Arrays.asList(li.mid));
		loginAs(zhang);
		MyMeetListActivity mine = start(MyMeetListActivity.class);
		click(mine, R.id.topbanner_button_right);
		final DiscussMeetActivity form = start(DiscussMeetActivity.class, nextStarted(mine));
		later();
		// Publishing with no start time is refused before anything is sent.
		form.sharedTitleView.getButtonStringRight().performClick();
		assertEquals("未填写约局时间！", ShadowToast.getTextOfLatestToast());

		// the start time: now is refused, a year on is taken
		click(form, R.id.ll_meet_start_date);
		Dialog date = ShadowDialog.getLatestDialog();
		// Submitting the date dialog unchanged, at the current time, is refused as not in the
		// future.
		date.findViewById(R.id.submit).performClick();
		assertEquals("请选择一个未来的时间！", ShadowToast.getTextOfLatestToast());
		click(form, R.id.ll_meet_start_date);
		date = ShadowDialog.getLatestDialog();
		((WheelView) date.findViewById(R.id.year)).setCurrentItem(1);
		date.findViewById(R.id.submit).performClick();
		assertTrue(((android.widget.CheckBox) form.findViewById(R.id.ckb_meet_start_date)).isChecked());

		// AA, category 运动
		click(form, R.id.ll_meet_fee_type);
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "AA 制");
		click(form, R.id.ll_meet_type);
		Intent askType = nextStarted(form);
		final MeetTypeSelectActivity types = start(MeetTypeSelectActivity.class, askType);
		final GridView grid = (GridView) types.findViewById(R.id.gv_meet_type);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The category grid is filled asynchronously; four categories are expected once it
				// loads.
				return grid.getAdapter().getCount() == 4;
			}
		});
		// The second category is 运动, checked on the form below and stored on the meet as typeId
		// "2".
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.ckb_gv_meet_type_text).performClick();
		types.sharedTitleView.getButtonStringRight().performClick();
		shadowOf(form).receiveResult(askType, Activity.RESULT_OK, shadowOf(types).getResultIntent());
		assertEquals("运动", ((TextView) form.findViewById(R.id.tv_meet_type_text)).getText().toString());

		// six people, both groups
		click(form, R.id.ll_meet_more_options);
		Intent askMore = nextStarted(form);
		MeetMoreOptionsActivity more = start(MeetMoreOptionsActivity.class, askMore);
		type(more, R.id.et_meet_more_option_people_count, "6");
		click(more, R.id.tablerow_meet_more_option_linked_group);
		Intent askGroups = nextStarted(more);
		final DiscussSelectActivity select = start(DiscussSelectActivity.class, askGroups);
		final ListView groups = ((PullToRefreshListView) select.findViewById(R.id.lvDiscuss)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(groups) >= 2; // a load-more may append again (see report)
			}
		});
		clickRow(groups, groups.getHeaderViewsCount());
		clickRow(groups, groups.getHeaderViewsCount() + 1);
		select.sharedTitleView.getButtonStringRight().performClick();
		// Results flow back step by step: the picker's to more-options, then more-options' to the
		// form when it is closed with back.
		shadowOf(more).receiveResult(askGroups, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		more.onBackPressed();
		shadowOf(form).receiveResult(askMore, Activity.RESULT_OK, shadowOf(more).getResultIntent());

		// a text description, then publish
		click(form, R.id.rb_meet_description_text);
		EditText text = find(form.findViewById(R.id.vp_meet_description_container), EditText.class);
		text.setText("周六下午打球");
		later();
		form.sharedTitleView.getButtonStringRight().performClick();
		assertTrue(form.isFinishing());
		// Publishing finishes the form and starts AttachService, which does the sending; it is run
		// by hand here.
		Intent service = shadowOf(form).getNextStartedService();
		Robolectric.buildService(AttachService.class, service).create().startCommand(0, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.discuss.meets.size() == 1;
			}
		});
		quiet(); // the meet is stored before its group messages: let the 947 reply land first
		DiscussHandler.Meet meet = d.meets.values().iterator().next();
		assertEquals("2", meet.meetType);
		assertEquals("2", meet.typeId);
		// The record matches the form: six people, the typed text, a future start and two group
		// ids joined by a comma.
		assertEquals(6, meet.peopleCnt);
		assertEquals("周六下午打球", meet.content);
		assertTrue(meet.startTime > System.currentTimeMillis());
		assertEquals(2, meet.dIds.split(",").length);
		assertEquals(2, d.progresses.size()); // the meet message in each group

		// li finds it in the group's meet list and attends
		loginAs(li);
		DiscussData data = new DiscussData();
		data.setdId(String.valueOf(g1.dId));
		data.setgCoId(g1.gCoId);
		Intent talkIntent = new Intent(RuntimeEnvironment.getApplication(), DiscussProgressActivity.class);
		talkIntent.putExtra("title", g1.title);
		talkIntent.putExtra("basedata", data);
		DiscussProgressActivity talk = start(DiscussProgressActivity.class, talkIntent);
		// This top-bar button of the chat opens the group's meet list.
		click(talk, R.id.ibRight2);
		DiscussMeetListActivity list = start(DiscussMeetListActivity.class, nextStarted(talk));
		final ListView meets = find(list.findViewById(R.id.container), ListView.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(meets) == 1;
			}
		});
		View row = meets.getAdapter().getView(meets.getHeaderViewsCount(), null, meets);
		assertEquals("6人", ((TextView) row.findViewById(R.id.tv_meet_people_count)).getText().toString());
		clickRow(meets, meets.getHeaderViewsCount());
		final MeetDetailActivity detail = start(MeetDetailActivity.class, nextStarted(list));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "运动".equals(((TextView) detail.findViewById(R.id.tv_meet_type)).getText().toString());
			}
		});
		assertEquals("周六下午打球", ((TextView) detail.findViewById(R.id.tv_meet_description_text)).getText().toString());
		later();
		// Attending sends requests whose replies update the count and disable the button, as the
		// wait below checks.
		click(detail, R.id.btn_meet_confrim);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1人".equals(((TextView) detail.findViewById(R.id.tv_part_in_count)).getText().toString())
						&& !detail.findViewById(R.id.btn_meet_confrim).isEnabled(); // both replies (946, 943) in
			}
		});
		assertEquals("应局成功", ShadowToast.getTextOfLatestToast());
		// Only li attends; zhang, who arranged it, is not listed.
		assertEquals(Arrays.asList(li.mid), meet.attendees);
		assertFalse(detail.findViewById(R.id.btn_meet_confrim).isEnabled());

		// the attendees
		click(detail, R.id.ll_partall);
		MeetAttendedManActivity men = start(MeetAttendedManActivity.class, nextStarted(detail));
		final ListView people = find(men.findViewById(R.id.container), ListView.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(people) == 1;
			}
		});
		View man = people.getAdapter().getView(people.getHeaderViewsCount(), null, people);
		assertEquals("李四", ((TextView) man.findViewById(R.id.tv_contact_name)).getText().toString());
	}

	private int rows(ListView lv) {
		// Returns -1 while no adapter is set, so waits that compare row counts keep polling
		// instead of failing.
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private void clickRow(ListView list, int position) {
		// The position doubles as the row id; idling the main looper lets the click's dialogs and
		// started intents appear before they are read.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
