/*
 * Drives the me tab and the settings screens end to end under Robolectric, against the test
 * server's Store. Each test logs a user in, starts a screen, taps its rows, and then checks the
 * screen's text or the server's user and organisation records. When a screen opens another, the
 * test follows the started intent with follow. When a child screen finishes, back hands its result
 * to the parent by hand, because Robolectric does not route setResult to the caller. Server
 * answers arrive asynchronously, so the tests poll a condition with waitFor before asserting.
 */
package com.fennenor.ss.modules.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.ss.JobTest;
import com.fennenor.ss.R;
import com.fennenor.ss.component.db.DBHelper;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.WPf;
import com.fennenor.ss.data.global.GlobalConstants;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.component.notification.NotificationHelper;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.modules.MainActivity;
import com.fennenor.ss.modules.assist.GuideViewPager;
import com.fennenor.ss.modules.loginreg.LoginActivity;
import com.fennenor.ss.modules.setting.notify.SettingNewNotifyActivity;
import com.fennenor.ss.modules.wq.talk.TalkActivity;
import com.fennenor.ss.modules.member.CoQRActivity;
import com.fennenor.ss.modules.member.MemberActivity;
import com.fennenor.ss.modules.member.MemberSerActivity;
import com.fennenor.ss.component.imageselect.SelectMediaUtils;
import com.fennenor.ss.component.imageselect.assist.SelectAttachEnum;
import com.fennenor.ss.modules.setting.modify.BindPhoneActivity;
import com.fennenor.ss.modules.setting.modify.ModifyCommonActivity;
import com.fennenor.ss.modules.setting.modify.ModifyCityActivity;
import com.fennenor.ss.modules.setting.modify.ModifyPwActivity;
import com.fennenor.ss.modules.setting.modify.ModifyProvinceActivity;
import com.fennenor.ss.modules.setting.modify.ModifySignatureActivity;
import com.fennenor.ss.modules.setting.modify.ModifySytevioNameActivity;
import com.fennenor.ss.modules.setting.modify.ModifyUserNameActivity;

import com.fennenor.ss.stubserver.Store;
import com.sytevio.utils.exception.UnCheckedExceptiondHandler;
import com.sytevio.utils.view.EditTextWithClear;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The "me" tab and the settings screens, against the server stand-in. */
public class SettingJobsTest extends JobTest {

	/** Starts the screen that from started last, checking its class. */
	private <T extends Activity> T follow(Activity from, Class<T> cls) {
		// Takes the intent the source activity started last and fails unless it names cls. It then
		// starts that class from the same intent, so the extras the source put on it reach the new
		// screen.
		Intent intent = nextStarted(from);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** Feeds the result the child finished with back to the parent, as the system does. */
	private void back(Activity parent, Activity child, int requestCode) {
		// The child must already have called finish, or its result code and result intent may not
		// yet be the ones it leaves with.
		assertTrue(child.isFinishing());
		// Pairs the parent's pending for-result intent with the child's result code and result
		// intent, and hands them to the parent's onActivityResult.
		shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent,
				shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// Idles the main looper so that work posted from onActivityResult runs before the test
		// goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in; the database of an earlier test (kept by the app's static handle) is emptied. */
	private void login(Store.User user) throws Exception {
		loginAs(user);
		// Clears the tables after loginAs and before loadOrgs, so the organisations load into an
		// empty database instead of beside rows left by an earlier test.
		DBHelper.clearAllTable();
		loadOrgs();
	}

	/** The organisation screen as the organisation header opens it, once its own load has answered. */
	private SettingEnterpriseInfoActivity openOrg() throws Exception {
		// Passes the same title and organisation id extras that the header passes, so the screen
		// loads org's data.
		final SettingEnterpriseInfoActivity co = start(SettingEnterpriseInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingEnterpriseInfoActivity.class)
						.putExtra(GlobalConstants.KEY_TITLE, "组织信息").putExtra(GlobalConstants.KEY_COID, org.coId));
		// Lets the screen's own load answer first, so the number check below sees server data
		// instead of an empty field.
		quiet();
		// The organisation number filling in is the sign that the load has answered.
		assertEquals(org.coNo, text(co, R.id.tv_weqianum));
		return co;
	}

	/** Writes a picture where the crop screen leaves it and returns it to the screen (311). */
	private void cropped(Activity a, int cropType) throws Exception {
		// The crop path depends on the crop type, so the file lands where the screen looks for
		// that kind of picture.
		File crop = new File(SelectMediaUtils.getCropPath(cropType));
		crop.getParentFile().mkdirs();
		// Only a few bytes are written. The tests check the uploaded file's name and count, not
		// its content.
		Files.write(crop.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3 });
		// Answers the picker the screen opened for a result. The result intent is empty; the
		// picture is found only at the crop path written above.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent());
	}

	/**
	 * Sets the text through EditTextWithClear's own setter, for screens whose inputs are that
	 * wrapper rather than a plain EditText.
	 */
	private void input(Activity a, int id, String text) {
		((EditTextWithClear) a.findViewById(id)).setInputText(text);
	}

	/**
	 * Reads a TextView's current text as a String, for comparison with the expected value.
	 */
	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Taps the top bar's right text button, which these editors use as their save button. It then
	 * idles the looper so that any toast, dialog or finish the save causes is in place before the
	 * test asserts.
	 */
	private void save(Activity a) {
		later();
		a.findViewById(R.id.topbanner_button_string_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the positive button of the latest dialog. */
	private void confirm() {
		// Callers run this right after the step that shows the dialog, because getLatestDialog
		// returns whichever dialog came last.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void meHubShowsProfileAndOpensScreens() throws Exception {
		// mNo and sex are set on the server record before login, so the profile loaded at login
		// carries both.
		zhang.mNo = "zhangsan";
		zhang.sex = 1;
		login(zhang);
		ContactUtil.getFullContacts(RuntimeEnvironment.getApplication()); // his card carries his gender
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the contact download is done and zhang's own card is in the
				// database. The card's key is his mid, a bar, and org's coId joined together.
				return XUtil.isCoDownloadContact() && SytevioApplication.getInstance().getDbUtil()
						.findById(zhang.mid + "|" + org.coId, EnterpriseContact.class) != null;
			}
		});
		SettingNewActivity me = start(SettingNewActivity.class);
		// settle lets the hub's own loads answer before its labels are read.
		settle();
		assertEquals("张三", text(me, R.id.tvName));
		// Index 2 of getCompoundDrawables is the right-hand drawable. It is expected to be present
		// once the profile carries sex 1.
		assertNotNull(((TextView) me.findViewById(R.id.tvName)).getCompoundDrawables()[2]);
		assertEquals("商商号：zhangsan", text(me, R.id.tvNo));
		click(me, R.id.trSetting);
		// The settings row opens SettingGeneralActivity. Only the started intent is checked here;
		// the screen itself is not started.
		assertEquals(SettingGeneralActivity.class.getName(), nextStarted(me).getComponent().getClassName());
		later();
		click(me, R.id.ivHead);
		Intent info = nextStarted(me);
		assertEquals(SettingUserInfoActivity.class.getName(), info.getComponent().getClassName());
		// The profile screen is given its heading through the title extra.
		assertEquals("个人信息", info.getStringExtra("title"));

		// search: people met outside the organisation, by a typed key
		final Store.User zhao = store.addUser("13800000004", "赵六", Store.md5(PWD));
		final Store.User qian = store.addUser("13800000005", "钱七", Store.md5(PWD));
		ContactUtil.getCMByMid(zhao.mid, org.coId);
		ContactUtil.getCMByMid(qian.mid, org.coId);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll moves the main looper's clock on by 1100 ms, so any work the app posts
				// with a delay up to that length runs between checks.
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
				return ContactUtil.getMemberByMid(zhao.mid) != null && ContactUtil.getMemberByMid(qian.mid) != null;
			}
		});
		later();
		click(me, R.id.topbanner_iv_ser);
		MemberSerActivity ser = follow(me, MemberSerActivity.class);
		type(ser, R.id.et_search, "赵");
		click(ser, R.id.btnSearch);
		// The result list sits inside a PullToRefreshListView, so its rows are read from the inner
		// ListView.
		ListView list = ((PullToRefreshListView) ser.findViewById(R.id.lv_search)).getRefreshableView();
		int header = list.getHeaderViewsCount();
		// After the header views, two items must remain apart from the footers. The second of
		// them, at position header + 1, must be zhao's entry.
		assertEquals(header + 2, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals("赵六", ((SelData) list.getAdapter().getItem(header + 1)).getmName());
	}

	@Test
	public void editOwnProfile() throws Exception {
		// Opens zhang's profile screen already loaded, so every edit below starts from his server
		// data.
		final SettingUserInfoActivity info = openProfile();

		// name: a one-letter name is refused by the screen's format check
		click(info, R.id.tablerow_userinfo_username);
		ModifyUserNameActivity name = follow(info, ModifyUserNameActivity.class);
		input(name, R.id.edittxt_name, "王");
		save(name);
		assertEquals(info.getString(R.string.tip_illeage_format), ShadowToast.getTextOfLatestToast());
		// A refused save leaves the editor open, so the same screen can be tried again with a
		// valid name.
		assertFalse(name.isFinishing());
		input(name, R.id.edittxt_name, "张三丰");
		save(name);
		// back asserts that the valid save finished the editor before feeding its result to the
		// profile screen.
		back(info, name, 100);
		// The server record changes only when the app's request answers, so the test polls for it
		// instead of asserting at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "张三丰".equals(zhang.mName);
			}
		});

		// signature
		later();
		click(info, R.id.tablerow_userinfo_signature);
		ModifySignatureActivity sign = follow(info, ModifySignatureActivity.class);
		type(sign, R.id.edittxt_signature, "诚信为本");
		save(sign);
		back(info, sign, 101);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "诚信为本".equals(zhang.mSign);
			}
		});

		// account name, saved by its own screen
		later();
		click(info, R.id.tablerow_userinfo_sytevio);
		// Declared final so the callable below can poll whether this editor has finished.
		final ModifySytevioNameActivity no = follow(info, ModifySytevioNameActivity.class);
		type(no, R.id.edittxt_sytevio, "zhang2024");
		save(no);
		confirm(); // changing an existing number is confirmed first
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return no.isFinishing();
			}
		});
		// Checked after the editor finishes, because the confirmed save must have reached the
		// server by then.
		assertEquals("zhang2024", zhang.mNo);
		back(info, no, 102);
		quiet(); // the reload that follows that save lands before the next edit

		// area: province, then city
		later();
		click(info, R.id.tablerow_userinfo_city);
		ModifyProvinceActivity prov = follow(info, ModifyProvinceActivity.class);
		ListView provinces = (ListView) prov.findViewById(R.id.lv_address);
		// At least two rows must exist, so that index 1 below is a real province.
		assertTrue(provinces.getAdapter().getCount() > 1);
		shadowOf(provinces).performItemClick(1);
		ModifyCityActivity city = follow(prov, ModifyCityActivity.class);
		ListView cities = (ListView) city.findViewById(R.id.lv_address);
		shadowOf(cities).performItemClick(0);
		// The city result goes to the province screen first. That screen then finishes with its
		// own result, whose addressname extra is read before it is fed on to the profile.
		back(prov, city, 105);
		final String area = shadowOf(prov).getResultIntent().getStringExtra("addressname");
		back(info, prov, 104);
		// The profile row shows the same area text that the province screen returned.
		assertEquals(area, text(info, R.id.tv_city));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The area is saved in the background; the server's cityId being set shows the
				// request arrived.
				return zhang.cityId != null;
			}
		});
		settle(); // the reload that follows a save

		// avatar: the cropped picture is uploaded, then set as the logo
		later();
		click(info, R.id.tablerow_userinfo_avatar);
		// Tapping the avatar row opens the picker. cropped answers it with a user-avatar crop
		// file, which the screen uploads.
		cropped(info, SelectAttachEnum.CropTypeEunm.USER_AVATAR.value());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return zhang.mLogo != null;
			}
		});
		settle(); // the reload that follows a save
		// One file on the server means the avatar was uploaded once, and the new logo address ends
		// with that file's stored name.
		assertEquals(1, store.files.size());
		assertTrue(zhang.mLogo.endsWith(store.files.values().iterator().next().name));

		// industry and gender, sent on leaving
		later();
		click(info, R.id.tablerow_userinfo_business);
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_menu_content)).getChildAt(2).performClick();
		assertEquals("制造业", text(info, R.id.tv_business));
		later();
		click(info, R.id.tablerow_userinfo_gender);
		Dialog gender = ShadowDialog.getLatestDialog();
		// The female option in the gender dialog sets the row's text. The server is not told until
		// the screen is left.
		gender.findViewById(R.id.ll_female).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("女", text(info, R.id.tv_gender));
		// Pressing back is what sends industry and gender. The poll then expects sex 2 for the
		// female option and tradeId 3 for the third industry.
		info.onBackPressed();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Integer.valueOf(2).equals(zhang.sex) && "3".equals(zhang.tradeId);
			}
		});
		// The name from the first step must still be on the server after all the later saves.
		assertEquals("张三丰", zhang.mName);
		// The area read from the province screen's result must not have been null.
		assertNotNull(area);
	}

	/** zhang's profile screen, as the me tab's head opens it, once it shows his data. */
	private SettingUserInfoActivity openProfile() throws Exception {
		// Logs zhang in with the database cleared, so the profile loads only from the server.
		login(zhang);
		final SettingUserInfoActivity info = start(SettingUserInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingUserInfoActivity.class).putExtra("title", "个人信息"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The phone field showing zhang's number is the sign that the screen's own profile
				// load has answered.
				return "13800000001".equals(text(info, R.id.tv_phone));
			}
		});
		return info;
	}

	private String dialogText() {
		// Reads the message view of the latest dialog, where these editors show their validation
		// errors.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void phoneEmailAndPassword() throws Exception {
		final SettingUserInfoActivity info = openProfile();

		// phone: hidden from others on leaving
		click(info, R.id.tablerow_userinfo_phone);
		final BindPhoneActivity phone = follow(info, BindPhoneActivity.class);
		// The bind screen shows the current number in tvBindTitle before anything is changed.
		assertEquals("13800000001", text(phone, R.id.tvBindTitle));
		// Flips the visibility toggle. The change is sent when the screen is left, and the server
		// record should then hold isShowMobile 2.
		click(phone, R.id.tr_phone_open);
		phone.onBackPressed();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return zhang.isShowMobile == 2;
			}
		});

		// email: a new address, still shown
		later();
		click(info, R.id.tablerow_userinfo_email);
		// The email row opens the same BindPhoneActivity. Here the title field is the input for
		// the new address.
		BindPhoneActivity email = follow(info, BindPhoneActivity.class);
		type(email, R.id.tvBindTitle, "zhang@example.com");
		save(email);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The profile row showing the address means the save answered and the profile
				// reloaded.
				return "zhang@example.com".equals(text(info, R.id.tv_email));
			}
		});
		assertEquals("zhang@example.com", zhang.email);
		// isShowEmail stays at 1 for an address saved without touching its toggle.
		assertEquals(1, zhang.isShowEmail);

		// password: the screen's checks, then the server's
		later();
		click(info, R.id.tablerow_change_pw);
		final ModifyPwActivity pw = follow(info, ModifyPwActivity.class);
		// The new-password field is a wrapper. Its inner et_reused_input view is the one that
		// carries the transformation method.
		assertTrue(((TextView) pw.findViewById(R.id.et_new_pw).findViewById(R.id.et_reused_input)).getTransformationMethod()
				instanceof PasswordTransformationMethod); // typed as dots
		input(pw, R.id.et_new_pw, "654321");
		input(pw, R.id.et_new_repeat_pw, "654321");
		// The current password is still empty, so the first check to fire is the one on the old
		// password's length.
		save(pw);
		assertEquals(pw.getString(R.string.tip_old_short), dialogText());
		// 000000 passes the length check but is wrong on the server. The new password is cut to
		// four characters so that the next check fires.
		input(pw, R.id.et_current_pw, "000000");
		input(pw, R.id.et_new_pw, "6543");
		save(pw);
		assertEquals(pw.getString(R.string.tip_new_short), dialogText());
		input(pw, R.id.et_new_pw, "654321");
		// The repeat differs only in its last digit, which trips the match check.
		input(pw, R.id.et_new_repeat_pw, "654320");
		save(pw);
		assertEquals(pw.getString(R.string.tip_repeat_not_equal), dialogText());
		input(pw, R.id.et_new_repeat_pw, "654321");
		save(pw);
		// Every check on the screen now passes, so the request reaches the server. The server
		// refuses the wrong current password with a toast.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "原密码不正确".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A refusal from the server leaves the screen open.
		assertFalse(pw.isFinishing());
		input(pw, R.id.et_current_pw, PWD);
		// With the right current password the server accepts the change, and the screen finishes.
		save(pw);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pw.isFinishing();
			}
		});
		// The server keeps the md5 of the password, so the new one is compared in that form.
		assertEquals(Store.md5("654321"), zhang.pwd);
	}

	@Test
	public void organisationInfoEditAndTransfer() throws Exception {
		login(zhang);
		final SettingEnterpriseInfoActivity co = openOrg();
		// The organisation name loaded by openOrg.
		assertEquals("示例商会", text(co, R.id.tv_username));

		// summary and office phone, through the common editor
		click(co, R.id.tablerowRemark);
		// The summary and the office phone are both edited in ModifyCommonActivity through
		// etContent. Which field gets saved follows from the row that opened it.
		ModifyCommonActivity summary = follow(co, ModifyCommonActivity.class);
		type(summary, R.id.etContent, "本地企业家的商会");
		save(summary);
		back(co, summary, 9999);
		later();
		click(co, R.id.tablerowOrgTele);
		ModifyCommonActivity tele = follow(co, ModifyCommonActivity.class);
		type(tele, R.id.etContent, "0571-88886666");
		save(tele);
		back(co, tele, 9999);
		// Only the phone is polled; the summary is then read straight from the server record.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "0571-88886666".equals(text(co, R.id.tvOrgTele));
			}
		});
		assertEquals("本地企业家的商会", org.orgSummary);

		// area
		later();
		click(co, R.id.tablerow_enterpriseinfo_city);
		ModifyProvinceActivity prov = follow(co, ModifyProvinceActivity.class);
		shadowOf((ListView) prov.findViewById(R.id.lv_address)).performItemClick(2);
		ModifyCityActivity city = follow(prov, ModifyCityActivity.class);
		shadowOf((ListView) city.findViewById(R.id.lv_address)).performItemClick(0);
		back(prov, city, 105);
		// Feeds the province screen's result to the organisation screen. The poll below then waits
		// for the server's cityId to be set.
		back(co, prov, 104);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return org.cityId != null;
			}
		});
		settle(); // the reload that follows a save

		// organisation number: all digits is refused, then changed once
		later();
		click(co, R.id.tablerow_enterpriseinfo_sytevio);
		final ModifySytevioNameActivity no = follow(co, ModifySytevioNameActivity.class);
		type(no, R.id.edittxt_sytevio, "123456");
		// An all-digit value is refused, and here the format message appears in a dialog.
		save(no);
		assertEquals(co.getString(R.string.tip_illeage_format), dialogText());
		type(no, R.id.edittxt_sytevio, "shanghui01");
		save(no);
		// Changing the number needs confirming first, as it does for the personal number.
		confirm();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return no.isFinishing();
			}
		});
		back(co, no, 102);
		assertEquals("shanghui01", org.coNo);
		// mNoCount on the server counts changes of the number: one after this save.
		assertEquals(1, org.mNoCount);

		// logo
		later();
		click(co, R.id.tablerow_enterpriseinfo_avatar);
		cropped(co, SelectAttachEnum.CropTypeEunm.CO_AVATAR.value());
		quiet(); // the save of the number step is still out
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SytevioApplication.getInstance().getLoginUser().getCoLogo() != null;
			}
		});
		// The login user's cached logo must equal the server's, which shows the screen updated the
		// local user after the upload.
		assertEquals(org.coLogo, SytevioApplication.getInstance().getLoginUser().getCoLogo());
		// This test uploads no other file, so the first entry in store.files is the logo.
		assertTrue(org.coLogo.endsWith(store.files.values().iterator().next().name));

		// QR code
		later();
		click(co, R.id.tablerowQRCode);
		assertEquals(CoQRActivity.class.getName(), nextStarted(co).getComponent().getClassName());

		// super admin handed to li, picked in the member list
		later();
		click(co, R.id.tablerow_co_admin);
		// The admin row opens the member list for a result.
		Intent pick = shadowOf(co).getNextStartedActivityForResult().intent;
		assertEquals(MemberActivity.class.getName(), pick.getComponent().getClassName());
		// The member list is not driven. Instead, li's contact is placed where the list leaves its
		// choice, in the app's shared mAtData, and the screen is then answered with RESULT_OK and
		// no data.
		EnterpriseContact chosen = new EnterpriseContact(null, li.mName, li.mid);
		chosen.setsId(li.mid);
		SytevioApplication.getInstance().getmAtData().setAdminContact(chosen);
		shadowOf(co).receiveResult(pick, Activity.RESULT_OK, null);
		// The server must move li to role 3 and zhang to role 1, as shown by their first
		// membership rows.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "3".equals(store.membersOf(li).get(0).roleId);
			}
		});
		assertEquals("1", store.membersOf(zhang).get(0).roleId);
	}

	@Test
	public void leaveAndDisbandOrganisation() throws Exception {
		// the super admin can't leave
		login(zhang);
		SettingEnterpriseInfoActivity co = openOrg();
		click(co, R.id.tablerow_exit_co);
		// The exit row opens a dialog. Its exit entry is found by the id DialogUtil assigns to it.
		ShadowDialog.getLatestDialog().findViewById(DialogUtil.ID_EXIT_CO).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The server refuses to let the super admin leave, and the screen shows its
				// message as a toast.
				return "超级管理员不能退出组织，请先转交超级管理员".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Both memberships remain after the refusal.
		assertEquals(2, store.members.size());

		// a member leaves: with no organisation left the app starts afresh
		login(li);
		final SettingEnterpriseInfoActivity liCo = openOrg();
		click(liCo, R.id.tablerow_exit_co);
		ShadowDialog.getLatestDialog().findViewById(DialogUtil.ID_EXIT_CO).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return liCo.isFinishing();
			}
		});
		// li's membership is gone on the server before the screen goes on to restart the app.
		assertTrue(store.membersOf(li).isEmpty());
		settle();
		assertEquals(MainActivity.class.getName(), nextStarted(liCo).getComponent().getClassName());

		// the super admin disbands
		login(zhang);
		final SettingEnterpriseInfoActivity zhangCo = openOrg();
		click(zhangCo, R.id.tablerow_disband_co);
		// Disbanding is confirmed in a dialog before it is sent.
		confirm();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return zhangCo.isFinishing();
			}
		});
		assertTrue(store.orgs.isEmpty());
		// Disbanding removes the organisation and every membership row, zhang's own included.
		assertTrue(store.members.isEmpty());
	}

	@Test
	public void generalSettingsAndLogout() throws Exception {
		login(zhang);
		// A device id is set on the server record so that the logout can be seen clearing it.
		zhang.mobileId = "device-1";
		SettingNewActivity me = start(SettingNewActivity.class);
		click(me, R.id.trSetting);
		final SettingGeneralActivity general = follow(me, SettingGeneralActivity.class);

		// notifications off: a new message no longer shows one; on again, it does
		click(general, R.id.tablerow_notify_type);
		SettingNewNotifyActivity notify = follow(general, SettingNewNotifyActivity.class);
		NotificationManager nm = (NotificationManager) general.getSystemService(Context.NOTIFICATION_SERVICE);
		click(notify, R.id.tablerow_notify_receiver);
		// With notifications off, the sound row under the receiver toggle is hidden.
		assertEquals(View.GONE, notify.findViewById(R.id.tablerow_notify_sound).getVisibility());
		// tipNotify is called directly, as a new message would call it. The shadow of the
		// notification manager counts what was posted.
		NotificationHelper.tipNotify(general, "张三", "你好", true, 1, false, null);
		assertEquals(0, shadowOf(nm).size());
		click(notify, R.id.tablerow_notify_receiver);
		NotificationHelper.tipNotify(general, "张三", "你好", true, 1, false, null);
		// After the second toggle turns notifications back on, the same call posts one.
		assertEquals(1, shadowOf(nm).size());

		// chat records
		MsgData msg = new MsgData();
		msg.setContent("你好");
		// A saved message gives the clear step a row to delete.
		general.getDbUtil().save(msg);
		later();
		click(general, R.id.tablerow_clear_record);
		ShadowDialog.getLatestDialog().findViewById(DialogUtil.ID_CLEAR_RECORD).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(general.getString(R.string.tip_clear_record_finish), ShadowToast.getTextOfLatestToast());
		// The clear empties the MsgData table and reports it with a toast.
		assertTrue(general.getDbUtil().findAll(MsgData.class).isEmpty());

		// cached data
		later();
		click(general, R.id.tablerow_setting_data_init);
		ShadowDialog.getLatestDialog().findViewById(DialogUtil.ID_CLEAR_DB).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The cache clear reports with its own toast. settle then lets any reload it starts answer
		// before the logout.
		assertEquals(general.getString(R.string.tip_clear_db_finish), ShadowToast.getTextOfLatestToast());
		settle();

		// logout
		later();
		click(general, R.id.tablerow_exit);
		ShadowDialog.getLatestDialog().findViewById(DialogUtil.ID_LOGOUT).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Logout starts LoginActivity and drops the login user.
		assertEquals(LoginActivity.class.getName(), nextStarted(general).getComponent().getClassName());
		assertNull(SytevioApplication.getInstance().getLoginUser());
		later();
		assertTrue(general.isFinishing());
		// The general screen and the me hub under it are both finishing after logout.
		assertTrue(me.isFinishing());
		// The server forgets the device id only when the logout request answers, so the test polls
		// for it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return zhang.mobileId == null;
			}
		});
	}

	/**
	 * Sends both the down and the up event of Enter, as a key press does, so a listener on either
	 * action sees it. It then idles the looper so a send it causes is done.
	 */
	private void enter(Activity a, int id) {
		View v = a.findViewById(id);
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int chatBackground(TalkActivity talk) {
		// The shadow records which drawable resource the background came from, so a bundled
		// background can be recognised by its resource id.
		return shadowOf(talk.llTalkBg.getBackground()).getCreatedFromResId();
	}

	@Test
	public void enterSendsAndChatBackground() throws Exception {
		login(zhang);
		SettingGeneralActivity general = start(SettingGeneralActivity.class);
		click(general, R.id.talkSetting);
		SettingTalkActivity talkSetting = follow(general, SettingTalkActivity.class);
		click(talkSetting, R.id.sendNow);
		// Tapping the row toggles its checkbox, which turns on sending with Enter for the chat
		// below.
		assertTrue(((CheckBox) talkSetting.findViewById(R.id.cbSendNow)).isChecked());

		// a bundled background for every chat
		later();
		click(talkSetting, R.id.talkBg);
		SettingTalkBgActivity bg = follow(talkSetting, SettingTalkBgActivity.class);
		click(bg, R.id.talkBgFromApp);
		SettingTalkBackgroundActivity grid = follow(bg, SettingTalkBackgroundActivity.class);
		GridView cells = (GridView) grid.findViewById(R.id.gridview_talk_background);
		// The grid offers three bundled backgrounds. Picking one closes both the grid and the
		// screen that opened it.
		assertEquals(3, cells.getAdapter().getCount());
		shadowOf(cells).performItemClick(1);
		assertTrue(grid.isFinishing() && bg.isFinishing());

		Intent chat = new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class).putExtra("friend_id", li.mid);
		TalkActivity talk = start(TalkActivity.class, chat);
		// Cell 1 is chat_bg_01, which any chat now shows.
		assertEquals(R.drawable.chat_bg_01, chatBackground(talk));

		// Enter sends; blank text is not sent
		type(talk, R.id.etInput, "  ");
		enter(talk, R.id.etInput);
		// Two spaces count as blank, so nothing is sent.
		assertEquals(0, talk.getMsgs().size());
		type(talk, R.id.etInput, "你好");
		enter(talk, R.id.etInput);
		assertEquals(1, talk.getMsgs().size());
		// A message that is sent clears the input field.
		assertEquals("", text(talk, R.id.etInput));

		// another background for this chat only, chosen from the chat's details
		SettingTalkBgActivity own = start(SettingTalkBgActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingTalkBgActivity.class).putExtra("friend_id", li.mid));
		click(own, R.id.talkBgFromApp);
		SettingTalkBackgroundActivity ownGrid = follow(own, SettingTalkBackgroundActivity.class);
		shadowOf((GridView) ownGrid.findViewById(R.id.gridview_talk_background)).performItemClick(2);
		// Cell 2 gives chat_bg_02 in li's chat, while a friend id with no background of its own
		// keeps chat_bg_01.
		assertEquals(R.drawable.chat_bg_02, chatBackground(start(TalkActivity.class, chat)));
		Intent other = new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class).putExtra("friend_id", "m9999");
		assertEquals(R.drawable.chat_bg_01, chatBackground(start(TalkActivity.class, other)));

		// an album picture declined in its dialog is not what 应用到所有聊天 then writes
		SettingTalkBgActivity album = start(SettingTalkBgActivity.class);
		click(album, R.id.talkBgFromAlbum);
		SytevioApplication.getInstance().getSelectedImgs().add("/sdcard/bg.jpg"); // as the picker leaves it
		// The picker is answered with RESULT_OK, and the screen then offers the picked picture in
		// a dialog, which is declined.
		shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		click(album, R.id.talkBgButton);
		// Confirms applying a background to every chat. The declined album path must not be what
		// ends up in the talk_background preference.
		confirm();
		assertFalse("/sdcard/bg.jpg".equals(WPf.getInstance().get("talk_background", String.class)));
	}

	@Test
	public void aboutUpdateCrashLogAndGuide() throws Exception {
		login(zhang);
		SettingGeneralActivity general = start(SettingGeneralActivity.class);
		click(general, R.id.tablerow_about);
		SettingAboutActivity about = follow(general, SettingAboutActivity.class);
		// The version label checked against the app's version string.
		assertEquals("商会 1.0", text(about, R.id.tv_version));

		// update check: none yet, then the release the server keeps
		click(about, R.id.about_update);
		// With no release published, the check reports that the current version is the newest.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "当前已是最新版本 1.0".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Publishes a newer release on the server, with its download address and notes.
		server.utils.publishRelease("1.1", "http://example.com/ss-1.1.apk", "修复若干问题");
		later();
		click(about, R.id.about_update);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// The dialog may not be shown yet, or the latest one may have no message view, so
				// both are checked before its text is read.
				return d != null && d.findViewById(R.id.message) != null && dialogText().startsWith("发现新版本 1.1");
			}
		});
		confirm();
		// Confirming the update opens the release's download address with ACTION_VIEW.
		Intent download = nextStarted(about);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://example.com/ss-1.1.apk", download.getDataString());

		// the crash log is copied on a long press of the title
		Thread.setDefaultUncaughtExceptionHandler(null);
		// Passes a made-up exception straight to the app's handler, so there is a crash log to
		// copy.
		new UnCheckedExceptiondHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("崩溃了"));
		// A long press on the title copies the log. The first clip item must hold the exception's
		// message.
		about.findViewById(R.id.topbanner_text_title).performLongClick();
		ClipboardManager clip = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("崩溃了"));

		// guide pages
		later();
		click(about, R.id.about_guide);
		Intent guide = nextStarted(about);
		assertEquals(GuideViewPager.class.getName(), guide.getComponent().getClassName());
		// The guide is told through is_from_about that About opened it.
		assertTrue(guide.getBooleanExtra("is_from_about", false));
	}
}
