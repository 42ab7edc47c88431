/*
 * Robolectric tests for the app's start, run through JobTest's helpers (start, nextStarted, type,
 * click, later, waitFor, loginAs) against the test server's Store data. They cover where the
 * launcher leads with and without a signed-in user, and password login with an empty, a wrong and
 * the right password. They also cover the private server address setting: it is required, saved,
 * and then used by later requests.
 */
package com.fennenor.ss.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fennenor.ss.JobTest;
import com.fennenor.ss.R;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.WPfCommon;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.modules.loginreg.LoginActivity;
import com.fennenor.ss.modules.loginreg.PrivateActivity;
import com.fennenor.ss.modules.loginreg.RegLoginActivity;
import com.fennenor.ss.stubserver.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The program's start: launcher, password login, server settings. */
public class StartJobsTest extends JobTest {

	@Test
	public void launcherLeadsToEntryChoiceOrTabs() throws Exception {
		// With nobody signed in, the launcher opens the register/login choice and closes itself.
		WelcomeActivity welcome = start(WelcomeActivity.class);
		assertEquals(RegLoginActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		loginAs(zhang);
		welcome = start(WelcomeActivity.class);
		// Once zhang is signed in, the same launcher goes straight to the tab screen.
		assertEquals(BottomMenuActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
	}

	@Test
	public void passwordLogin() throws Exception {
		final LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_et_account, li.mobile);
		type(login, R.id.login_et_pwd, "");
		later();
		click(login, R.id.login_btn_login);
		// An empty password is refused on the device with a toast, before any request is sent.
		assertEquals(login.getString(R.string.login_pwd_null), ShadowToast.getTextOfLatestToast());

		type(login, R.id.login_et_pwd, "wrong1");
		later(); // a second click within a moment is ignored as a double click
		click(login, R.id.login_btn_login);
		// The server's reply is asynchronous, so the test polls until its error toast appears.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A failed attempt leaves no signed-in user.
		assertNull(SytevioApplication.getInstance().getLoginUser());

		type(login, R.id.login_et_pwd, PWD);
		later();
		click(login, R.id.login_btn_login);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		// A successful login closes the login screen and restarts at the launcher.
		assertEquals(WelcomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals(li.mid, SytevioApplication.getInstance().getLoginUser().getMid());
		// The user's organisation becomes the current one.
		assertEquals(org.coId, SytevioApplication.getgMCoId());
		assertEquals(Store.md5(PWD), WPfCommon.getInstance().get("user_pwd", String.class)); // kept for a later sign-in, not as typed
	}

	@Test
	public void serverSettingIsSavedAndUsed() throws Exception {
		// An empty saved address makes the screen insist on one before it lets the user leave.
		WPfCommon.getInstance().put("private_ip", "");
		PrivateActivity settings = start(PrivateActivity.class);
		settings.onBackPressed();
		assertEquals("请输入私有云服务器地址！", ShadowToast.getTextOfLatestToast());
		// Back is refused while the field is empty.
		assertFalse(settings.isFinishing());

		type(settings, R.id.etIp, server.getHost());
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		assertEquals(server.getHost(), WPfCommon.getInstance().get("private_ip", String.class));
		loginAs(zhang); // the next request reaches the stand-in through the saved setting
		// After a fresh login the request base address contains the saved host.
		assertTrue(UserService.SERV_IP.contains(server.getHost()));
	}
}
