package com.fennenor.ss;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fennenor.ss.component.db.DBHelper;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WPfCommon;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.loginreg.LoginUserData;
import com.fennenor.ss.stubserver.StubServer;
import com.fennenor.ss.stubserver.Store;
import com.sytevio.utils.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Base of the job tests: the server stand-in runs in-process with an organisation and two users, and
 * the app is pointed at it through its own server setting (as PrivateActivity saves it).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	public static final String PWD = "123456";

	protected StubServer server;
	protected Store store;
	protected Store.Org org;
	/** Super admin of org. */
	protected Store.User zhang;
	/** Member of org. */
	protected Store.User li;

	@Before
	public void startServer() throws Exception {
		store = new Store();
		org = store.addOrg("100001", "示例商会");
		zhang = store.addUser("13800000001", "张三", Store.md5(PWD));
		li = store.addUser("13800000002", "李四", Store.md5(PWD));
		store.addMember(org, zhang, "1", "3");
		store.addMember(org, li, "1", "1");
		server = new StubServer(store).start(0);
		WPfCommon.getInstance().put("is_private_ip", true);
		WPfCommon.getInstance().put("private_ip", server.getHost());
		UserService.bFlag = true;
	}

	@After
	public void stopServer() throws Exception {
		quiet();
		server.stop();
	}

	/**
	 * Runs the main looper until no request or background task of the app is out and every reply
	 * has been handled, so that no reply is handled out of turn in a later step (or the next test).
	 */
	protected void quiet() throws Exception {
		Field f = UserService.class.getDeclaredField("executor");
		f.setAccessible(true);
		ThreadPoolExecutor requests = (ThreadPoolExecutor) f.get(null);
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 30000;
		int calm = 0;
		while (calm < 2) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			boolean idle = requests.getActiveCount() == 0 && tasks.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			calm = idle ? calm + 1 : 0;
		}
	}

	/** Runs the main looper until the condition holds (requests answer on background threads). */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets pending requests answer and the main looper run them. */
	protected void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets the clock move on, past the double-click guard. */
	protected void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Logs the user in as LoginActivity does on a successful reply, without the screen. */
	protected LoginUserData loginAs(Store.User user) throws Exception {
		ServiceParams params = new ServiceParams(EnumData.RequestType.LOGIN.order(), "", "");
		params.put("loginNo", user.mobile);
		params.put("pwd", MD5Util.md32(MD5Util.md32(PWD)));
		final ResultEx[] reply = new ResultEx[1];
		UserService.getDataFromServer(params, new ServiceRequester() {
			@Override
			public void onResult(ResultEx result) {
				reply[0] = result;
			}
		});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reply[0] != null;
			}
		});
		LoginUserData loginUser = reply[0].getDataObject(LoginUserData.class);
		SytevioApplication.setgMCoId(loginUser.getCoId());
		WPfCommon.getInstance().put("user_account", user.mobile);
		SytevioApplication.getInstance().setLoginUser(loginUser);
		DBHelper.createAllTable();
		return loginUser;
	}

	/** Loads the user's organisations with his roles (356), as the tab host does after login. */
	protected void loadOrgs() throws Exception {
		SytevioApplication.getInstance().setCos(null);
		ContactUtil.getCosFromNt(RuntimeEnvironment.getApplication());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !SytevioApplication.getInstance().getCos().isEmpty();
			}
		});
	}

	protected <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The activity that the given one started last. */
	protected Intent nextStarted(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	protected void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The first view of the given type under root (root itself included), or null. */
	protected static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) return type.cast(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T f = find(((ViewGroup) root).getChildAt(i), type);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Clicks the view under root whose text is the given one (or the row around it). */
	protected void clickText(View root, String text) {
		View v = findText(root, text);
		assertTrue("no " + text, v != null);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("no view " + a.getResources().getResourceEntryName(id), v != null);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
