/*
 * Robolectric tests that drive the registration, password, QQ login, phone-binding and
 * organisation screens step by step: each test starts an activity, types into its fields, clicks,
 * and then starts whatever activity the screen asked for with that same intent. After each screen
 * they check toasts, dialog text, the Store records and the application's logged-in user. The
 * fixtures store, server, zhang, li, org and PWD and the calls start, click, type, nextStarted,
 * waitFor, settle and quiet come from JobTest. The helpers at the end separate screens that start
 * the next one at once (follow) from screens that start it only after a network reply
 * (followLater, waitStarted).
 */
package com.fennenor.ss.modules.loginreg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fennenor.ss.JobTest;
import com.fennenor.ss.R;
import com.fennenor.ss.data.WPfCommon;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.component.imageselect.ImageListActivity;
import com.fennenor.ss.modules.WelcomeActivity;
import com.fennenor.ss.modules.setting.modify.ModifyCityActivity;
import com.fennenor.ss.modules.setting.modify.ModifyCommonActivity;
import com.fennenor.ss.modules.setting.modify.ModifyProvinceActivity;
import com.fennenor.ss.modules.setting.SettingUserInfoActivity;
import com.fennenor.ss.stubserver.LoginRegHandler;
import com.fennenor.ss.stubserver.Store;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Registration, password recovery, QQ login, phone binding and organisations. */
public class LoginRegJobsTest extends JobTest {

	/**
	 * A number the stub treats as unregistered: forgotPassword gets the not-registered toast for
	 * it, while registerByPhone and findApplyAndCancelJoining create the account that uses it.
	 */
	private static final String NEW_PHONE = "13900000009";

	@Test
	public void registerByPhone() throws Exception {
		RegLoginActivity entry = start(RegLoginActivity.class);
		click(entry, R.id.reg_login_btn_reg);
		RegActivity reg = follow(entry, RegActivity.class);
		// Ten digits against the eleven of NEW_PHONE, so the format check fails locally and the
		// toast can be asserted right after the click, with no wait.
		type(reg, R.id.reg_et_phone, "1390000000");
		click(reg, R.id.reg_btn_next);
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.reg_et_phone, zhang.mobile);
		click(reg, R.id.reg_btn_next);
		// Whether a number is already registered needs a server reply, so this waits for the toast
		// instead of reading it at once.
		waitToast("该手机号码已注册");
		type(reg, R.id.reg_et_phone, NEW_PHONE);
		click(reg, R.id.reg_btn_next);
		RegCheckActivity check = followLater(reg, RegCheckActivity.class);

		// A wrong code gives a dialog, not a toast; server.getCode then supplies the code actually
		// issued to NEW_PHONE.
		type(check, R.id.reg_check_et_code, "123");
		click(check, R.id.reg_check_btn_next);
		assertEquals(check.getString(R.string.check_code_error), dialogText());
		type(check, R.id.reg_check_et_code, server.getCode(NEW_PHONE));
		click(check, R.id.reg_check_btn_next);
		RegPwdActivity pwd = followLater(check, RegPwdActivity.class);

		// A one-character name is rejected and "王五" (two characters) passes; "abc" (three
		// characters) is too short while "abc123" (six) is accepted.
		type(pwd, R.id.reg_pwd_et_name, "王");
		type(pwd, R.id.reg_pwd_et_pwd, "abc123");
		click(pwd, R.id.reg_pwd_btn_next);
		assertEquals(pwd.getString(R.string.name_error), dialogText());
		type(pwd, R.id.reg_pwd_et_name, "王五");
		type(pwd, R.id.reg_pwd_et_pwd, "abc");
		click(pwd, R.id.reg_pwd_btn_next);
		assertEquals(pwd.getString(R.string.pwd_too_short), dialogText());
		type(pwd, R.id.reg_pwd_et_pwd, "abc123");
		click(pwd, R.id.reg_pwd_btn_next);
		RegSuccessActivity success = followLater(pwd, RegSuccessActivity.class);
		// The store keeps only the MD5 of the password, and the same hash must also be saved
		// locally under "user_pwd".
		Store.User wang = store.findUser(NEW_PHONE);
		assertEquals("王五", wang.mName);
		assertEquals(Store.md5("abc123"), wang.pwd);
		assertEquals(wang.pwd, WPfCommon.getInstance().get("user_pwd", String.class));

		click(success, R.id.reg_success_btn_next);
		followLater(success, WelcomeActivity.class);
		assertEquals(wang.mid, SytevioApplication.getInstance().getLoginUser().getMid());
		// Reaching WelcomeActivity must also have finished the earlier registration screens, so
		// back cannot return to them.
		assertTrue(pwd.isFinishing() && reg.isFinishing());
	}

	@Test
	public void forgotPassword() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		// Password recovery reuses RegActivity with the opposite check, so an unregistered number
		// is the error case here.
		click(login, R.id.login_btn_forget);
		RegActivity reg = follow(login, RegActivity.class);
		type(reg, R.id.reg_et_phone, NEW_PHONE);
		click(reg, R.id.reg_btn_next);
		waitToast("该手机号码未注册");
		type(reg, R.id.reg_et_phone, li.mobile);
		click(reg, R.id.reg_btn_next);
		RegCheckActivity check = followLater(reg, RegCheckActivity.class);
		type(check, R.id.reg_check_et_code, server.getCode(li.mobile));
		click(check, R.id.reg_check_btn_next);
		NewPwdActivity newPwd = followLater(check, NewPwdActivity.class);

		// Only the first field is filled, which triggers the incomplete toast; 654321 against
		// 654320 triggers the mismatch toast; four characters fail the length rule, which shows a
		// dialog rather than a toast.
		type(newPwd, R.id.new_pwd_et_new_pwd, "654321");
		click(newPwd, R.id.new_pwd_btn_next);
		assertEquals("请将新密码和确认密码填写完整！", ShadowToast.getTextOfLatestToast());
		type(newPwd, R.id.new_pwd_et_new_pwd_confirm, "654320");
		click(newPwd, R.id.new_pwd_btn_next);
		assertEquals("两次输入的密码不一致，请确认！", ShadowToast.getTextOfLatestToast());
		type(newPwd, R.id.new_pwd_et_new_pwd, "6543");
		type(newPwd, R.id.new_pwd_et_new_pwd_confirm, "6543");
		click(newPwd, R.id.new_pwd_btn_next);
		assertEquals(newPwd.getString(R.string.pwd_too_short), dialogText());
		type(newPwd, R.id.new_pwd_et_new_pwd, "654321");
		type(newPwd, R.id.new_pwd_et_new_pwd_confirm, "654321");
		click(newPwd, R.id.new_pwd_btn_next);
		RegSuccessActivity success = followLater(newPwd, RegSuccessActivity.class);
		// li is the same object the store updates, so its pwd field shows the new hash directly.
		assertEquals(Store.md5("654321"), li.pwd);
		assertEquals(li.pwd, WPfCommon.getInstance().get("user_pwd", String.class));

		// "login" there signs in with the new password
		click(success, R.id.reg_success_btn_next);
		followLater(success, WelcomeActivity.class);
		assertEquals(li.mid, SytevioApplication.getInstance().getLoginUser().getMid());
	}

	@Test
	public void forcedChangeOfInitialPassword() throws Exception {
		// With isModifypwd set to 2, a successful login routes to UpdateInitPwdActivity instead of
		// the main screen; after the change both the store and the logged-in user hold 1.
		li.isModifypwd = 2;
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_et_account, li.mobile);
		type(login, R.id.login_et_pwd, PWD);
		later();
		click(login, R.id.login_btn_login);
		UpdateInitPwdActivity update = followLater(login, UpdateInitPwdActivity.class);

		click(update, R.id.btn_next);
		assertEquals("请输入密码", dialogText());
		type(update, R.id.et_pwd1, "112233");
		type(update, R.id.et_pwd2, "112234");
		click(update, R.id.btn_next);
		assertEquals("两次密码输入不一致", dialogText());
		type(update, R.id.et_pwd2, "112233");
		click(update, R.id.btn_next);
		followLater(update, WelcomeActivity.class);
		assertEquals("密码修改成功~", ShadowToast.getTextOfLatestToast());
		assertEquals(Store.md5("112233"), li.pwd);
		assertEquals(li.pwd, WPfCommon.getInstance().get("user_pwd", String.class));
		assertEquals(1, li.isModifypwd);
		assertEquals(Integer.valueOf(1), SytevioApplication.getInstance().getLoginUser().getIsModifypwd());
	}

	@Test
	public void bindPhoneFromProfile() throws Exception {
		loginAs(li);
		// Cleared after loginAs, so the profile screen loads an account with no phone and its
		// phone row leads to binding.
		li.mobile = null; // an account without a bound phone
		SettingUserInfoActivity profile = start(SettingUserInfoActivity.class);
		settle();
		click(profile, R.id.tablerow_userinfo_phone);
		RegActivity reg = follow(profile, RegActivity.class);
		type(reg, R.id.reg_et_phone, zhang.mobile);
		click(reg, R.id.reg_btn_next);
		waitToast("该手机号码已被其他账号绑定");
		type(reg, R.id.reg_et_phone, NEW_PHONE);
		click(reg, R.id.reg_btn_next);
		final RegCheckActivity check = followLater(reg, RegCheckActivity.class);
		type(check, R.id.reg_check_et_code, server.getCode(NEW_PHONE));
		click(check, R.id.reg_check_btn_next);
		// A successful bind finishes the check screen instead of starting another one, so the test
		// waits for it to finish.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return check.isFinishing();
			}
		});
		assertEquals("绑定手机号成功~", ShadowToast.getTextOfLatestToast());
		assertTrue(reg.isFinishing());
		assertEquals(NEW_PHONE, li.mobile);
		assertTrue(SytevioApplication.getInstance().isBind);
	}

	@Test
	public void qqLoginRoutesByJoinStatus() throws Exception {
		// Canned QQ answers: this login result and the nickname below are what the QQ login hands
		// the app, so no real QQ client is involved.
		JSONObject answer = new JSONObject();
		answer.put("openid", "QQOPENID1");
		answer.put("access_token", "token");
		answer.put("expires_in", "7776000");
		Tencent.setLoginAnswer(answer);
		JSONObject profile = new JSONObject();
		profile.put("nickname", "小乔");
		UserInfo.setProfile(profile);

		// a new QQ user belongs to no organisation: the registration result screen
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.llQQLogin);
		followLater(login, RegSuccessActivity.class);
		// The new account is found by the mid the app logged in with; it takes the QQ nickname and
		// has no phone.
		Store.User qq = store.users.get(SytevioApplication.getInstance().getLoginUser().getMid());
		assertEquals("小乔", qq.mName);
		assertNull(qq.mobile);

		// once a member, the same QQ account goes straight in
		store.addMember(org, qq, "1", "1");
		login = start(LoginActivity.class);
		click(login, R.id.llQQLogin);
		followLater(login, WelcomeActivity.class);
		assertTrue(login.isFinishing());
		assertEquals(org.coId, SytevioApplication.getgMCoId());
		assertEquals(3, store.users.size()); // no second account for the same open id
	}

	@Test
	public void findApplyAndCancelJoining() throws Exception {
		// The loop adds sixteen organisations named 商会1 to 商会16 with ids 300011 to 300026;
		// together with the fixture "示例商会" a search for "商会" returns 17 rows.
		Store.User wang = store.addUser(NEW_PHONE, "王五", Store.md5(PWD));
		for (int i = 1; i <= 16; i++) {
			store.addOrg("3000" + (10 + i), "商会" + i);
		}
		loginAs(wang);
		RegCoActivity choice = start(RegCoActivity.class);
		click(choice, R.id.reg_co_btn_find);
		final ChooseEnterpriseActivity search = follow(choice, ChooseEnterpriseActivity.class);
		// The search screen runs an empty search as soon as it opens, and that search's "nothing
		// found" toast must arrive before typing.
		waitToast("没有搜索到任何相关信息"); // the empty search it starts with

		type(search, R.id.et_search, "商会");
		click(search, R.id.btnSearch);
		final PullToRefreshListView list = search.getPlSearch();
		final ListView rows = list.getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// First page loaded: at least PAGE_SIZE rows before the scroll asks for more.
				return search.getSelDatas().size() >= LoginRegHandler.PAGE_SIZE;
			}
		});
		scrollToEnd(list, rows); // the next page
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return search.getSelDatas().size() == 17;
			}
		});
		scrollToEnd(list, rows);
		waitToast("没有更多了");
		// Toasts are counted so that a third scroll can be shown to request nothing: no new "no
		// more" toast appears.
		int toasts = ShadowToast.shownToastCount();
		scrollToEnd(list, rows); // past the last page nothing more is asked
		quiet();
		assertEquals(toasts, ShadowToast.shownToastCount());

		// The rows may hold items that are not CompanyInfoData, so each row's type is checked
		// before its name is compared.
		int pos = 0;
		while (!(rows.getItemAtPosition(pos) instanceof CompanyInfoData)
				|| !"示例商会".equals(((CompanyInfoData) rows.getItemAtPosition(pos)).getCoName())) {
			pos++;
		}
		rows.performItemClick(null, pos, 0);
		// The detail intent is kept and used to reopen the detail screen twice, once after
		// applying and once after cancelling.
		Intent detailIntent = waitStarted(search);
		AdminDetailActivity detail = start(AdminDetailActivity.class, detailIntent);
		settle();
		assertEquals("2人", ((TextView) detail.findViewById(R.id.tvPersonCount)).getText().toString());
		click(detail, R.id.joinCo);
		UserCheckActivity apply = follow(detail, UserCheckActivity.class);
		assertEquals("王五", ((TextView) apply.findViewById(R.id.mName)).getText().toString());
		type(apply, R.id.etIntroduce, "想加入");
		click(apply, R.id.btnAdd);
		followLater(apply, JoinCoOkActivity.class);
		Store.Member member = store.membersOf(wang).get(0);
		// Applying creates a membership with status "2" that holds the typed reason.
		assertEquals("2", member.status);
		assertEquals("想加入", member.joinReason);

		// the detail screen now offers to cancel the application
		detail = start(AdminDetailActivity.class, detailIntent);
		TextView join = (TextView) detail.findViewById(R.id.joinCo);
		assertEquals("取消申请", join.getText().toString());
		join.performClick();
		// Cancelling asks for confirmation; pressing the dialog's positive button removes the
		// membership and closes the detail screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFinished(detail);
		assertTrue(store.membersOf(wang).isEmpty());
		detail = start(AdminDetailActivity.class, detailIntent);
		assertNotEquals("取消申请", ((TextView) detail.findViewById(R.id.joinCo)).getText().toString());
	}

	@Test
	public void createOrganisation() throws Exception {
		loginAs(li);
		RegCoActivity choice = start(RegCoActivity.class);
		click(choice, R.id.reg_co_btn_new);
		CoNewActivity form = follow(choice, CoNewActivity.class);
		type(form, R.id.coName, "新商会");
		// Only the name is filled, so the first missing field reported is the summary.
		submit(form);
		assertEquals("组织介绍必填!", ShadowToast.getTextOfLatestToast());

		// the summary, through its editor
		click(form, R.id.coSummary);
		Intent toEditor = nextStarted(form);
		ModifyCommonActivity editor = start(ModifyCommonActivity.class, toEditor);
		type(editor, R.id.etContent, "一个新的商会");
		// The editor saves when its title bar's right button is pressed; the form gets the text
		// only when giveResult passes the editor's result back.
		editor.onClick(editor.sharedTitleView.getButtonStringRight());
		giveResult(form, toEditor, editor);
		assertEquals("一个新的商会", ((TextView) form.findViewById(R.id.coSummary)).getText().toString());

		type(form, R.id.coEmail, "co@example.com");
		type(form, R.id.coTel, "01012345678");
		submit(form);
		assertEquals("所在省市必填!", ShadowToast.getTextOfLatestToast());

		// the area: a province, then one of its cities
		click(form, R.id.llArea);
		Intent toProvince = nextStarted(form);
		ModifyProvinceActivity provinces = start(ModifyProvinceActivity.class, toProvince);
		ListView provinceRows = (ListView) provinces.findViewById(R.id.lv_address);
		// Province row 1 opens its city list. Results are then handed back from the inside out:
		// city to province first, then province to form.
		provinceRows.performItemClick(null, 1, 0);
		Intent toCity = nextStarted(provinces);
		ModifyCityActivity cities = start(ModifyCityActivity.class, toCity);
		((ListView) cities.findViewById(R.id.lv_address)).performItemClick(null, 0, 0);
		giveResult(provinces, toCity, cities);
		giveResult(form, toProvince, provinces);
		String area = ((TextView) form.findViewById(R.id.tvArea)).getText().toString();
		// The area is built from the picked province and city, so only a non-trivial length is
		// checked.
		assertTrue(area, area.length() > 1);

		submit(form);
		assertEquals("组织登记证书必须上传", ShadowToast.getTextOfLatestToast());
		pickPicture(form, R.id.coRegistry, "registry.jpg");
		pickPicture(form, R.id.coId, "idcard.jpg");
		submit(form);
		followLater(form, CoNewOkActivity.class);

		Store.Org created = null;
		// The new organisation's id is not known in advance, so it is found by name.
		for (Store.Org o : store.orgs.values()) {
			if ("新商会".equals(o.coName)) {
				created = o;
			}
		}
		assertEquals("一个新的商会", created.orgSummary);
		assertEquals("co@example.com", created.orgEmail);
		assertEquals("registry.jpg", store.files.get(created.fiIds).name);
		assertEquals("idcard.jpg", store.files.get(created.idCard).name);
		assertEquals(li.mName, created.contactName);
		assertEquals("3", store.membersOf(li).get(1).roleId);
	}

	// ------------------------------------------------------------ helpers

	/** The screen the given one started (right away), started in turn. */
	private <T extends Activity> T follow(Activity from, Class<T> cls) {
		// Checks that a start happened right away and went to the expected class, then starts that
		// class with the same intent so its extras reach the new screen.
		Intent intent = nextStarted(from);
		assertTrue("nothing started by " + from.getClass().getSimpleName(), intent != null);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** The screen the given one starts once a reply has come, started in turn. */
	private <T extends Activity> T followLater(final Activity from, Class<T> cls) throws Exception {
		// Same as follow, but waits first, because the screen starts the next one only after an
		// asynchronous reply.
		Intent next = waitStarted(from);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return start(cls, next);
	}

	/** The form's button, past its guard against fast clicks (on the wall clock). */
	private void submit(Activity form) throws Exception {
		// 850 ms of real sleep, because the form's fast-click guard measures wall-clock time,
		// which the Robolectric looper does not advance.
		Thread.sleep(850);
		click(form, R.id.btnAdd);
	}

	/** Hands the result the screen "to" set on finishing back to "from", which started it with intent. */
	private void giveResult(Activity from, Intent intent, Activity to) {
		// The screen must already be finishing, or its result code and intent are not yet final;
		// idling the main looper lets the receiving screen act on the result before the caller
		// asserts.
		assertTrue(to.isFinishing());
		shadowOf(from).receiveResult(intent, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A click on the picture field opens the picture list (SelectMediaUtils); the user's pick comes
	 * back as the list leaves it: in the selected images, with RESULT_OK.
	 */
	private void pickPicture(Activity form, int field, String name) throws Exception {
		click(form, field);
		Intent toPicker = nextStarted(form);
		assertEquals(ImageListActivity.class.getName(), toPicker.getComponent().getClassName());
		// A small file is written into the app's files directory so that the path passed on points
		// to a real file.
		File picture = new File(form.getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(picture);
		out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		out.close();
		// The pick travels through the application's selected-image list, not through the result
		// intent, which is why an empty intent with RESULT_OK is enough.
		SytevioApplication.getInstance().getSelectedImgs().add(picture.getPath());
		shadowOf(form).receiveResult(toPicker, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls the list to its last row (the list asks for the next page). */
	private void scrollToEnd(PullToRefreshListView list, ListView rows) {
		// Two scroll reports move the visible window from the first row to all rows; with 17 rows
		// the second call reports rows 0 to 16 visible out of 17, which reaches the end and makes
		// the list load the next page.
		int total = rows.getCount();
		list.onScroll(rows, 0, 1, total);
		list.onScroll(rows, 0, total, total);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent waitStarted(final Activity from) throws Exception {
		// A one-element array lets the callback hand back the intent it found, since an anonymous
		// class can only capture final locals.
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = nextStarted(from);
				return next[0] != null;
			}
		});
		return next[0];
	}

	private void waitFinished(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	private void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so a later toast with other text hides an
				// earlier match.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private String dialogText() {
		// Reads the message view of the latest dialog; the assertions that use it expect a dialog
		// to be showing.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}
}
