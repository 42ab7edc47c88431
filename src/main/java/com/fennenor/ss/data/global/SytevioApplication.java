/*
 * Holds the process-wide session and the state that screens hand to one another. onCreate sets up
 * the base libraries, restores the user, current organisation and organisation list from
 * WPfCommon, and only then opens the database, so the database matches the restored user. The
 * session setters write through to WPfCommon. setLoginUser reopens the database whenever the mid
 * changes, which keeps GlobalConstants.TALK_DB_NAME and dbUtil on the current user. Screens reach
 * everything through getInstance() and static members, which hold nothing until onCreate has run;
 * resetAppData undoes the whole session in one call.
 */
package com.fennenor.ss.data.global;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.alibaba.fastjson.JSON;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.utils.autoupdate.UpdateUtil;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.ContactIntentData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.TransData;
import com.fennenor.ss.data.WPf;
import com.fennenor.ss.data.WPfCommon;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.net.file.DocData;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.data.net.loginreg.LoginUserData;
import com.fennenor.ss.data.net.wq.co.PlugConfig;
import com.meltario.im.config.ConstantUtil;
import com.meltario.im.config.JRMFConfig;
import com.sytevio.BaseInit;
import com.sytevio.LruMemoryCache;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.bitmap.BitmapUtil;
import com.sytevio.utils.data.UtilApplication;
import com.sytevio.utils.datastorage.db.DaoConfig;
import com.sytevio.utils.http.HttpInit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The application: session state shared by the screens.
 * <ul>
 * <li>The logged-in user, the current organisation and the list of the user's organisations are
 * kept in WPfCommon, so they survive a restart; resetAppData() drops them.</li>
 * <li>Each user has his own database, GlobalConstants.TALK_DB_NAME prefixed with his mid (the
 * name is set in TALK_DB_NAME); without a user the plain TALK_DB_NAME is used.</li>
 * <li>Refresh flags (addRf/wantRf/removeRf) tell a screen that its data changed elsewhere.</li>
 * </ul>
 */
public class SytevioApplication extends Application {

	/**
	 * Set to the application itself in onCreate; null before that.
	 */
	public static Context ctx;

	/**
	 * The message being forwarded, handed from the chat screens to the contact choice.
	 */
	public static TransData transData;

	/**
	 * Set in onCreate, so getInstance() returns null before it runs.
	 */
	private static SytevioApplication instance;

	/** WPfCommon keys of the session */
	private static final String KEY_CO_ID = GlobalConstants.LOGIN_USER_CACHE + "_co_id";
	/**
	 * Holds the organisation list as one JSON string, written by saveCos and read back with
	 * BaseData.fromList in onCreate.
	 */
	private static final String KEY_COS = GlobalConstants.LOGIN_USER_CACHE + "_cos";
	/**
	 * Read with a default of true, so a device with no stored value counts as a first run.
	 */
	private static final String KEY_FIRST_INSTALL = "is_first_install";

	/**
	 * TALK_DB_NAME as the app starts, before a user's prefix is put on it. Read in onCreate:
	 * GlobalConstants must not load before BaseInit is set up, as some of its paths come from it.
	 */
	private static String baseDbName;

	/**
	 * Static so that the static getgMCoId and setgMCoId work without an instance; restored from
	 * KEY_CO_ID in onCreate.
	 */
	private static String gMCoId;

	/**
	 * A set, so marking the same key twice still leaves one mark. addRf, wantRf and removeRf each
	 * lock on the set itself, and onCreate and resetAppData empty it.
	 */
	private static final Set<WorkEnum.RefeshKey> refreshKeys = new HashSet<WorkEnum.RefeshKey>();

	/**
	 * The database of the logged-in user (see getDbUtil).
	 */
	public SytevioDbUtil dbUtil;

	/** A screen runs in front that takes chat pushes itself (TalkActivity clears it). */
	public boolean isBackground = true;

	/** The bound phone changed; the user info screen reloads. */
	public boolean isBind = false;

	/** The app runs for the first time since it was installed (until setFirstInstall(false)). */
	public boolean isFirstInstall = false;

	/**
	 * Only read and written through its accessors here; true until set.
	 */
	private boolean discussIsBackground = true;


	private boolean mFileClose = false;

	/**
	 * Restored from the LOGIN_USER_CACHE string in onCreate; its mid chooses the database in
	 * openDbUtil.
	 */
	private LoginUserData loginUser;

	/**
	 * Kept non-null: only a non-null restored list or setCos' own list ever replaces it, and addCo
	 * and removeCo edit it in place.
	 */
	private List<CompanyInfoData> cos = new ArrayList<CompanyInfoData>();

	private ContactIntentData mAtData;

	/**
	 * Created in onCreate with GlobalConstants.CACHE_SIZE entries, so it is null before that;
	 * resetAppData evicts everything.
	 */
	private LruMemoryCache<String, SelData> contactCache;

	private ArrayList<String> selectedImgs = new ArrayList<String>();

	private ArrayList<String> selectedSourceList = new ArrayList<String>();

	/**
	 * getgSendingIds hands out this same list object and callers edit it; resetAppData empties it.
	 */
	private List<Integer> gSendingIds = new ArrayList<Integer>();

	private DocData docData;

	/**
	 * Starts as PlugConfig(true) and falls back to a fresh one on logout or setPlugConfig(null),
	 * so getPlugConfig never returns null.
	 */
	private PlugConfig plugConfig = new PlugConfig(true);

	/**
	 * Made on the first call to getBitmapUtil and then kept for the life of the process.
	 */
	private BitmapUtil bitmapUtil;

	public static SytevioApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ctx = this;
		// a start begins without state handed between screens
		transData = null;
		refreshKeys.clear();

		// True when the manifest marks the app debuggable; handed on to BaseInit.
		boolean debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		BaseInit.getInstance().init(this, GlobalConstants.PATH_ROOT, debug);
		HttpInit.getInstance().init(this);
		UtilApplication.ctx = this;
		// Only the first start takes the name. openDbUtil later rewrites TALK_DB_NAME with a
		// prefix, so reading it again in the same process would stack prefixes: with mid 7, "7_7_"
		// would end up in front of the base name.
		if (baseDbName == null) {
			baseDbName = GlobalConstants.TALK_DB_NAME;
		}
		contactCache = new LruMemoryCache<String, SelData>(GlobalConstants.CACHE_SIZE);

		initWalletConfig();
		isFirstInstall = WPfCommon.getInstance().get(KEY_FIRST_INSTALL, Boolean.class, true);

		// the session of the last run
		loginUser = BaseData.fromString(LoginUserData.class,
				WPfCommon.getInstance().get(GlobalConstants.LOGIN_USER_CACHE, String.class));
		gMCoId = WPfCommon.getInstance().get(KEY_CO_ID, String.class);
		List<CompanyInfoData> savedCos = BaseData.fromList(CompanyInfoData.class,
				WPfCommon.getInstance().get(KEY_COS, String.class));
		// When nothing is read back, the empty list from the field stays, so getCos keeps
		// returning a list.
		if (savedCos != null) {
			cos = savedCos;
		}
		openDbUtil();
		// Without a restored user, no push setup is attempted.
		if (loginUser != null) {
			initPush(this);
		}
	}

	/**
	 * Opens the database of the logged-in user, or the plain one without a user.
	 */
	private void openDbUtil() {
		// Example: mid "7" with base name B gives "7_B", and a null or empty mid gives B itself.
		// The static TALK_DB_NAME is overwritten, so other code reading it sees the current user's
		// name.
		String mid = loginUser == null ? null : loginUser.getMid();
		GlobalConstants.TALK_DB_NAME = StrUtil.isEmptyOrNull(mid) ? baseDbName : mid + "_" + baseDbName;
		DaoConfig config = new DaoConfig();
		config.setContext(this);
		config.setDbName(GlobalConstants.TALK_DB_NAME);
		// dbUtil is replaced, not reused, each time this runs.
		dbUtil = SytevioDbUtil.create(config);
	}

	// ------------------------------------------------------------ session

	/**
	 * The logged-in user, or null.
	 */
	public LoginUserData getLoginUser() {
		return loginUser;
	}

	/**
	 * Sets and stores the logged-in user; a user with another mid gets his own database.
	 */
	public void setLoginUser(LoginUserData user) {
		// The old mid is taken before loginUser is overwritten, so the comparison below sees both
		// users.
		String oldMid = loginUser == null ? null : loginUser.getMid();
		loginUser = user;
		if (user == null) {
			WPfCommon.getInstance().remove(GlobalConstants.LOGIN_USER_CACHE);
		} else {
			WPfCommon.getInstance().put(GlobalConstants.LOGIN_USER_CACHE, user.toString());
		}
		String newMid = user == null ? null : user.getMid();
		// Reopens only when the mid really changes. Null to null, or "7" to "7", keeps the open
		// database; null to "7", "7" to null, or "7" to "8" opens another.
		if (newMid == null ? oldMid != null : !newMid.equals(oldMid)) {
			openDbUtil();
		}
	}

	/**
	 * The current organisation's id, or null.
	 */
	public static String getgMCoId() {
		return gMCoId;
	}

	/**
	 * Sets and stores the current organisation.
	 */
	public static void setgMCoId(String coId) {
		gMCoId = coId;
		// Removing the key rather than storing null makes the next onCreate read null again.
		if (coId == null) {
			WPfCommon.getInstance().remove(KEY_CO_ID);
		} else {
			WPfCommon.getInstance().put(KEY_CO_ID, coId);
		}
	}

	/**
	 * The current organisation's id (the same as getgMCoId()).
	 */
	public String getCoId() {
		return gMCoId;
	}

	/**
	 * The user's organisations; never null.
	 */
	public List<CompanyInfoData> getCos() {
		return cos;
	}

	/**
	 * A null list becomes an empty one, so getCos stays non-null; the whole list is saved every
	 * time.
	 */
	public void setCos(List<CompanyInfoData> cos) {
		// a copy: the caller may still walk the list it hands in while a screen edits the cache
		this.cos = cos != null ? new ArrayList<CompanyInfoData>(cos) : new ArrayList<CompanyInfoData>();
		saveCos();
	}

	/**
	 * Adds the organisation, in place of an entry with the same coId.
	 */
	public void addCo(CompanyInfoData co) {
		if (co == null) {
			return;
		}
		// Dropping first keeps a single entry per coId, and the new one goes to the end: [A, B]
		// plus a new B gives [A, B'].
		dropCo(co.getCoId());
		cos.add(co);
		saveCos();
	}

	/**
	 * Removes the entries with the organisation's coId.
	 */
	public void removeCo(CompanyInfoData co) {
		if (co == null) {
			return;
		}
		dropCo(co.getCoId());
		saveCos();
	}

	private void dropCo(String coId) {
		Iterator<CompanyInfoData> it = cos.iterator();
		while (it.hasNext()) {
			CompanyInfoData tmp = it.next();
			// A null coId matches only entries whose coId is null; null entries are skipped and
			// stay in the list.
			if (tmp != null && (coId == null ? tmp.getCoId() == null : coId.equals(tmp.getCoId()))) {
				it.remove();
			}
		}
	}

	/**
	 * Writes the whole list each time, replacing the stored copy that onCreate reads.
	 */
	private void saveCos() {
		WPfCommon.getInstance().put(KEY_COS, JSON.toJSONString(cos));
	}

	/**
	 * Logout, or logged in on another device: forgets the user, the organisations and the state
	 * handed between screens, and goes back to the database without a user. The user's database
	 * stays for his next login.
	 */
	public void resetAppData() {
		// Going through setLoginUser moves a logged-in session back to the database without a
		// prefix, since the mid changes to null.
		setLoginUser(null);
		setgMCoId(null);
		setCos(null);
		plugConfig = new PlugConfig(true);
		refreshKeys.clear();
		transData = null;
		mAtData = null;
		docData = null;
		// contactCache is created in onCreate, so this needs onCreate to have run.
		contactCache.evictAll();
		selectedImgs.clear();
		selectedSourceList.clear();
		gSendingIds.clear();
		WPf.setInstance(null);
	}

	// ------------------------------------------------------------ refresh flags

	/**
	 * Marks that the data behind key changed and its screen should reload.
	 */
	public static void addRf(WorkEnum.RefeshKey key) {
		synchronized (refreshKeys) {
			refreshKeys.add(key);
		}
	}

	/**
	 * Whether key is marked; the mark stays.
	 */
	public static boolean wantRf(WorkEnum.RefeshKey key) {
		return wantRf(key, false);
	}

	/**
	 * Whether key is marked; with remove the mark is taken off.
	 */
	public static boolean wantRf(WorkEnum.RefeshKey key, boolean remove) {
		synchronized (refreshKeys) {
			// Set.remove returns whether the mark was there, so wantRf(key, true) reads and clears
			// under one lock: of two callers, only one gets true.
			return remove ? refreshKeys.remove(key) : refreshKeys.contains(key);
		}
	}

	/**
	 * Same as wantRf(key, true), without the answer.
	 */
	public static void removeRf(WorkEnum.RefeshKey key) {
		synchronized (refreshKeys) {
			refreshKeys.remove(key);
		}
	}

	// ------------------------------------------------------------ push

	/**
	 * Starts taking pushes after login. The push SDKs are not part of this build, and the
	 * manifest declares MsgReceiver for PushConfig.ACTION_GET_MSG_DATA (registering another
	 * receiver here handled every push twice), so there is nothing to start.
	 */
	public static void initPush(Context context) {
	}

	// ------------------------------------------------------------ configuration

	/**
	 * Points the red-packet/wallet library at the private server (WPfCommon "private_ip", which also
	 * serves the wallet) when WPfCommon "is_private_wallet_debug" is set, else at its production host.
	 */
	public void initWalletConfig() {
		// A missing flag counts as false. Changes to these settings take effect only when this
		// method runs again.
		boolean walletDebug = WPfCommon.getInstance().get("is_private_wallet_debug", Boolean.class, false);
		JRMFConfig.isDebug(walletDebug);
		String privateIp = WPfCommon.getInstance().get("private_ip", String.class);
		if (walletDebug && StrUtil.notEmptyOrNull(privateIp)) {
			ConstantUtil.setBaseUrl("http://" + privateIp.trim() + "/");
		} else {
			ConstantUtil.setBaseUrl(JRMFConfig.getBaseUrl());
		}
	}

	/**
	 * The plugins of the current organisation; never null.
	 */
	public PlugConfig getPlugConfig() {
		return plugConfig;
	}

	public void setPlugConfig(PlugConfig plugConfig) {
		// Null falls back to the default, so getPlugConfig stays non-null.
		this.plugConfig = plugConfig != null ? plugConfig : new PlugConfig(true);
	}

	private UpdateUtil updateUtil;

	/**
	 * The app's update checker, made on first use; init it with the screen that shows its answers.
	 */
	public UpdateUtil getUpdateUtil() {
		// One checker for the life of the process; resetAppData keeps it.
		if (updateUtil == null) {
			updateUtil = new UpdateUtil();
		}
		return updateUtil;
	}

	// ------------------------------------------------------------ storage and caches

	/**
	 * The logged-in user's database (the plain one without a user); null if it could not be
	 * opened.
	 */
	public SytevioDbUtil getDbUtil() {
		return dbUtil;
	}

	public BitmapUtil getBitmapUtil() {
		if (bitmapUtil == null) {
			bitmapUtil = new BitmapUtil(this);
		}
		return bitmapUtil;
	}

	/**
	 * Contacts by key, kept in memory.
	 */
	public LruMemoryCache<String, SelData> getContactCache() {
		return contactCache;
	}

	// ------------------------------------------------------------ state handed between screens

	/**
	 * The pending contact choice (who is @-mentioned or chosen), or null.
	 */
	public ContactIntentData getmAtData() {
		return mAtData;
	}

	public void setmAtData(ContactIntentData mAtData) {
		this.mAtData = mAtData;
	}

	/**
	 * Paths of the pictures picked in the picture choice.
	 */
	public ArrayList<String> getSelectedImgs() {
		// The live list is returned, so callers add and remove in place; resetAppData clears it.
		return selectedImgs;
	}

	/**
	 * Paths of the picked pictures to send as they are (not compressed).
	 */
	public List<String> getSelectedSourceList() {
		// Also the live list, cleared by resetAppData.
		return selectedSourceList;
	}

	/**
	 * Ids (WaitSendData gId) of the items being sent now.
	 */
	public List<Integer> getgSendingIds() {
		return gSendingIds;
	}

	/**
	 * The document chosen in the file screen, or null.
	 */
	public DocData getDocData() {
		return docData;
	}

	public void setDocData(DocData docData) {
		this.docData = docData;
	}

	/**
	 * A flag shared between screens through this object; false until set.
	 */
	public boolean ismFileClose() {
		return mFileClose;
	}

	public void setmFileClose(boolean mFileClose) {
		this.mFileClose = mFileClose;
	}

	// ------------------------------------------------------------ foreground state

	public void setBackground(boolean isBackground) {
		this.isBackground = isBackground;
	}

	public boolean isDiscussIsBackground() {
		return discussIsBackground;
	}

	public void setDiscussIsBackground(boolean discussIsBackground) {
		this.discussIsBackground = discussIsBackground;
	}

	public void setBind(boolean isBind) {
		this.isBind = isBind;
	}

	/**
	 * Sets, and stores, whether this is still the first run since installation.
	 */
	public void setFirstInstall(boolean isFirstInstall) {
		// Written through to KEY_FIRST_INSTALL, so false stays false across restarts.
		this.isFirstInstall = isFirstInstall;
		WPfCommon.getInstance().put(KEY_FIRST_INSTALL, isFirstInstall);
	}
}
