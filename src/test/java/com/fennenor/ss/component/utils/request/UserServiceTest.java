/*
 * Exercises UserService end to end against a StubServer listening on a local port. setUp seeds a
 * Store with one organisation and two members, starts the server and writes its host into
 * WPfCommon's private-server setting, so every request built from ServiceParams reaches that
 * server. login() sends a LOGIN request and pumps the Robolectric main looper until the Reply has
 * recorded onResult or onError, because those callbacks are delivered there. The remaining tests
 * need no network: they check how ResultEx reads a reply, how ServiceRequester.onSuccess turns a
 * raw body into a result or an error code, and which form fields ServiceParams produces.
 */
package com.fennenor.ss.component.utils.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WPfCommon;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.loginreg.LoginUserData;
import com.fennenor.ss.data.net.work.discuss.params.DiscussDataParams;
import com.fennenor.ss.stubserver.LoginReg;
import com.fennenor.ss.stubserver.StubServer;
import com.fennenor.ss.stubserver.Store;
import com.sytevio.BaseInit;
import com.sytevio.utils.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

	/** Records the one callback a request ends with. */
	static class Reply extends ServiceRequester {
		/**
		 * Set by onResult and left null when the request ends in an error, so the tests can tell
		 * which path was taken.
		 */
		ResultEx result;
		/**
		 * Set by onError and null until an error arrives; done() treats either field being set as
		 * the end of the request.
		 */
		Integer error;

		@Override
		public void onResult(ResultEx result) {
			this.result = result;
		}

		@Override
		public void onError(Integer errCode) {
			// The base onError still runs, so whatever it does on an error happens here as it does
			// in the app; the tests read the toast shown afterwards.
			super.onError(errCode);
			error = errCode;
		}

		/**
		 * Polled by login(): true once either callback has fired.
		 */
		boolean done() {
			return result != null || error != null;
		}
	}

	private StubServer server;
	private Store.Org org;
	private Store.User zhang;

	@Before
	public void setUp() throws Exception {
		// WPfCommon keeps its values in this application's preferences
		BaseInit.ctx = RuntimeEnvironment.getApplication();
		// zhang joins with "1" and "3", li with "2" and "1"; the login test reads zhang's "1" back
		// as joinStatus and his "3" as roleId.
		Store store = new Store();
		org = store.addOrg("100001", "示例商会");
		zhang = store.addUser("13800000001", "张三", Store.md5("123456"));
		Store.User li = store.addUser("13800000002", "李四", Store.md5("654321"));
		store.addMember(org, zhang, "1", "3");
		store.addMember(org, li, "2", "1");
		// start(0) lets the server pick any free port; getHost() then gives the address the app is
		// told to use.
		server = new StubServer(store).start(0);
		// the app's own server setting, as PrivateActivity writes it
		WPfCommon.getInstance().put("is_private_ip", true);
		WPfCommon.getInstance().put("private_ip", server.getHost());
		UserService.bFlag = true;
	}

	@After
	public void tearDown() {
		// Each setUp starts a new server on a new Store, so the previous one is stopped here.
		server.stop();
	}

	private Reply login(String account, String pwd) throws InterruptedException {
		// The three-argument constructor with empty strings is the login form; the last test shows
		// it sends mid and mCoId as empty values.
		ServiceParams params = new ServiceParams(EnumData.RequestType.LOGIN.order(), "", "");
		params.put("loginNo", account);
		// The password goes out as MD5Util.md32 applied twice to the plain text.
		params.put("pwd", MD5Util.md32(MD5Util.md32(pwd)));
		params.put("mobileId", "imei-1");
		Reply reply = new Reply();
		UserService.getDataFromServer(params, reply);
		// Waits at most 5 seconds. Each pass sleeps 10 ms to give the request time, then runs
		// whatever is queued on the main looper, where the callbacks are posted; without idle()
		// the Reply would never be filled.
		long end = System.currentTimeMillis() + 5000;
		while (!reply.done() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails here, rather than later on a null, when neither callback arrived in time.
		assertTrue(reply.done());
		return reply;
	}

	@Test
	public void loginReturnsTheUserWithHisOrganisation() throws Exception {
		Reply reply = login("13800000001", "123456");

		assertTrue(reply.result.isSuccess());
		LoginUserData user = reply.result.getDataObject(LoginUserData.class);
		assertEquals(zhang.mid, user.getMid());
		assertEquals("张三", user.getmName());
		assertEquals(org.coId, user.getCoId());
		assertEquals("示例商会", user.getCoName());
		assertEquals("3", user.getRoleId());
		assertEquals("1", user.getJoinStatus());
		// A successful login also stores the mobileId sent in the request on the Store's user.
		assertEquals("imei-1", zhang.mobileId);
	}

	@Test
	public void wrongPasswordOrUnknownAccountIsAnError() throws Exception {
		// Right account, wrong password: only onError fires, with LoginReg.ERR_PWD, and the toast
		// shows the server's text.
		Reply reply = login("13800000001", "654321");
		assertNull(reply.result);
		assertEquals(LoginReg.ERR_PWD, reply.error.intValue());
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

		// An unknown number gives ERR_NO_USER; and since neither attempt succeeded,
		// zhang.loginDate is still unset.
		reply = login("13900000000", "123456");
		assertEquals(LoginReg.ERR_NO_USER, reply.error.intValue());
		assertNull(zhang.loginDate);
	}

	@Test
	public void replyRules() {
		// ret arrives as a string: "-202" counts as failed, "0" with no payload counts as both
		// success and empty, and a body with no ret at all still counts as success.
		ResultEx error = JSON.parseObject("{\"ret\":\"-202\",\"object\":\"密码错误\"}", ResultEx.class);
		assertTrue(error.isFailed());
		assertFalse(error.isSuccess());
		ResultEx empty = JSON.parseObject("{\"ret\":\"0\"}", ResultEx.class);
		assertTrue(empty.isSuccess());
		assertTrue(empty.isEmpty());
		assertTrue(JSON.parseObject("{\"list\":\"[]\"}", ResultEx.class).isSuccess());

		// a negative ret goes to onError, a reply that is not JSON is ILLEGAL_DATA_FORMAT
		Reply reply = new Reply();
		// onSuccess takes the raw body. ret -251 goes to onError as -251, and the toast shows the
		// strName of AUTH_MOBILE_SEND_LIMIT.
		reply.onSuccess("{\"ret\":\"-251\"}");
		assertEquals(-251, reply.error.intValue());
		assertEquals(EnumData.ErrorCodeType.AUTH_MOBILE_SEND_LIMIT.strName(), ShadowToast.getTextOfLatestToast());
		reply = new Reply();
		// A body that is not JSON becomes the error code ILLEGAL_DATA_FORMAT.order(), and onResult
		// is never called.
		reply.onSuccess("<html>502</html>");
		assertEquals(EnumData.ErrorCodeType.ILLEGAL_DATA_FORMAT.order(), reply.error.intValue());
		assertNull(reply.result);
	}

	@Test
	public void paramsGoOnTheWireAndSurviveTheirJson() {
		DiscussDataParams params = new DiscussDataParams(EnumData.RequestType.PUBLISH_DISCUSS.order());
		params.setTmans("1002,1003");
		params.put("title", "周会");
		// hasCoId switches off the automatic organisation but is never sent itself. An mCoId set
		// explicitly still goes out, as "77" here.
		params.setHasCoId(false);
		params.setmCoId("77");

		Map<String, String> form = ((ServiceParams) params).getFormValues();
		assertEquals(String.valueOf(EnumData.RequestType.PUBLISH_DISCUSS.order()), form.get("itype"));
		assertEquals("1002,1003", form.get("tmans"));
		assertEquals("周会", form.get("title"));
		assertEquals("77", form.get("mCoId"));
		assertFalse(form.containsKey("hasCoId"));

		// toString() produces JSON that parses back into params with the same form, so params can
		// be stored and rebuilt.
		DiscussDataParams back = JSON.parseObject(params.toString(), DiscussDataParams.class);
		assertEquals(form, ((ServiceParams) back).getFormValues());

		// the current organisation goes along unless the request says otherwise
		SytevioApplication.setgMCoId("55");
		// Without setHasCoId(false), mCoId is filled from the current organisation that setgMCoId
		// set; with it, the key is left out.
		ServiceParams list = new ServiceParams(EnumData.RequestType.FIND_BY_CONAME.order());
		assertEquals("55", list.getFormValues().get("mCoId"));
		list.setHasCoId(false);
		assertFalse(list.getFormValues().containsKey("mCoId"));
		// The login form carries mid and mCoId, but as empty strings, even though a current
		// organisation is set.
		Map<String, String> login = new ServiceParams(EnumData.RequestType.LOGIN.order(), "", "").getFormValues();
		assertEquals("", login.get("mid"));
		assertEquals("", login.get("mCoId"));
	}
}
