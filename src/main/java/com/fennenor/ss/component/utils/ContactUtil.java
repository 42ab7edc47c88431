/*
 * Resolves, downloads and caches contacts, and handles contact selection and @-mentions, all
 * through static state shared by every caller. Lookups try the application's LruMemoryCache first,
 * then the local database, and only then the network. Network fetches of unknown member ids are
 * queued in a set and sent in batches at most about once a second. Each requested id is marked in
 * the database so it is asked for once. A full download (getContact, then GetData) and an
 * incremental sync (ContactSyncTask) fill the contact and department tables and raise refresh
 * events. The selection helpers pass a ContactIntentData to MemberActivity through the
 * application's getmAtData/setmAtData slot, and read the result back from that same slot
 * afterwards.
 */
package com.fennenor.ss.component.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.component.view.HorizontalListView;
import com.fennenor.ss.data.ArtData;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.ContactIntentData;
import com.fennenor.ss.data.ContactReturnData;
import com.fennenor.ss.data.DownContactErr;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.global.GlobalConstants;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.assist.push.PushData;
import com.fennenor.ss.data.net.contact.DepartmentData;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.data.net.loginreg.LoginUserData;
import com.fennenor.ss.data.net.member.MemberData;
import com.fennenor.ss.modules.assist.ContactSelAdapter;
import com.fennenor.ss.modules.contact.InviteAddressActivity;
import com.fennenor.ss.modules.member.MemberActivity;
import com.fennenor.ss.modules.setting.data.UserInfoData;
import com.fennenor.ss.service.CallSaveInterface;
import com.sytevio.LruMemoryCache;
import com.sytevio.utils.DeviceUtil;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.bitmap.BitmapUtil;
import com.sytevio.utils.bitmap.DiscussShowData;
import com.sytevio.utils.datastorage.db.DbUtil;
import com.sytevio.utils.datastorage.db.sqlite.DbModel;
import com.sytevio.utils.dialog.SharedSmallDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactUtil {
	/**
	 * Loading dialog and its text view, built by getContact and dismissed by GetData or
	 * dissmissDlg; a second getContact replaces both, so only the latest dialog can be dismissed.
	 */
	private static Dialog dialog;
	private static TextView tvShow;
	/**
	 * Lazily built coId-to-company map filled by getCoInfoByCoId; cleared when getCosFromNt stores
	 * a fresh company list and dropped by resetContactUtil.
	 */
	private static Map<String, CompanyInfoData> coMaps;
	/**
	 * Time of the last batched member request; 0 means no batch has been sent yet, so the first
	 * queued mid takes the one-second delay path in getMemberDataFromNet.
	 */
	private static long lastTime = 0;
	/**
	 * Posted on the main handler by getMemberDataFromNet; when it fires it records the send time
	 * and sends everything queued in mids.
	 */
	static Runnable runnable = new Runnable() {
		@Override
		public void run() {
			lastTime = System.currentTimeMillis();
			// A copy is passed because downloadContactsSingle removes each mid from the mids set
			// while it iterates its argument.
			downloadContactsSingle(new ArrayList<String>(getMids()));
			L.e("1s内没有数据，也要请求");
		}
	};

	/**
	 * Quotes a value for use inside SQL text by wrapping it in single quotes and doubling inner
	 * quotes, e.g. O'Neil becomes 'O''Neil'; a null value becomes the quoted string 'null' through
	 * String.valueOf.
	 */
	private static String sqlValue(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	public static void resetContactUtil() {
		// After this the next getCoMaps call creates an empty map, so company lookups rebuild it
		// from the application's company list.
		if (coMaps != null) {
			coMaps.clear();
			coMaps = null;
		}

	}

	public static boolean judgeContactEnterprise(String coId,
			EnterpriseContact contact) {
		// True only when both company ids are non-empty and match exactly; the comparison is
		// case-sensitive, unlike getCoInfoByCoId, which ignores case.
		return (StrUtil.notEmptyOrNull(coId) && contact != null && StrUtil
				.notEmptyOrNull(contact.getCoId())) ? contact.getCoId().equals(
				coId) : false;
	}

	/**
	 * Starts the full contact download behind a non-cancelable loading dialog; GetData updates the
	 * dialog text with progress and dismisses it when done.
	 */
	public static void getContact(Context context) {
		View hintView = LayoutInflater.from(context).inflate(
				R.layout.view_dialog_loading, null);
		tvShow = (TextView) hintView.findViewById(R.id.loading_view_show);
		tvShow.setText("请稍后...");
		SharedSmallDialog.Builder dBuilder = new SharedSmallDialog.Builder(context);
		dialog = dBuilder.setContentView(hintView).create();
		dialog.setCancelable(false);
		// The dialog is shown only for an Activity, because a dialog window needs an activity
		// token; other contexts still download, but without a visible dialog.
		if (context instanceof Activity) {
			dialog.show();
		}

		// Kept statically so pushChange can broadcast with it later.
		ContactUtil.context = context;
		GetData getData = new GetData();
		getData.execute("");
	}

	private static void dissmissDlg() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Fetches one company's departments (the 100 is the page size) and, on success, replaces that
	 * company's department rows in the local database.
	 */
	public static void getCoDepartment(final String coId) {

		ServiceParams params = new ServiceParams(
				EnumData.RequestType.CO_CONTACT_DEPARTMENT.order(), 100);
		params.setHasCoId(false);
		params.setmCoId(coId);
		UserService.getDataFromServer(params, new ServiceRequester() {

			@Override
			public void onResult(ResultEx data) {

				if (data.isSuccess()) {
					@SuppressWarnings("unchecked")
					List<DepartmentData> tmp = (List<DepartmentData>) data
							.getDataArray(DepartmentData.class);
					DbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
					if (dbUtil != null) {

						// Old rows for the company are deleted before the new list is saved, so
						// departments that the server no longer returns disappear locally; on a
						// failed request nothing is deleted and the old rows remain.
						dbUtil.deleteByWhere(DepartmentData.class, "gCoId = "
								+ sqlValue(coId));
						dbUtil.saveAll(tmp);
					}
				}
			}
		});

	}

	/**
	 * A contact row with status 3 marks the assistant; the server is asked only when no such row
	 * exists, and any parse or save error is swallowed, leaving the next call to try again.
	 */
	public static void loadSSAssistant() {

		EnterpriseContact assistant = SytevioApplication.getInstance().dbUtil
				.findByWhere(EnterpriseContact.class, "status = " + 3);
		if (assistant == null) {

			ServiceParams serviceParams = new ServiceParams(
					EnumData.RequestType.GET_SS_ASSISTANT_INFO.order());
			UserService.getDataFromServer(true, serviceParams,
					new ServiceRequester() {

						@Override
						public void onResult(ResultEx result) {
							if (result != null) {
								if (result.isSuccess()) {
									String retObj = (String) result.getObject();
									if (!StrUtil.isEmptyOrNull(retObj)) {
										try {
											EnterpriseContact assistant = (EnterpriseContact) EnterpriseContact
													.fromString(
															EnterpriseContact.class,
															retObj);
											if (assistant != null) {
												// Setting status 3 before saving lets the lookup at
												// the top of this method, and getTeam, find this row
												// next time without a request.
												assistant.setStatus(3);

											}

											SytevioApplication.getInstance().dbUtil
													.save(assistant,
															EnterpriseContact.class);
											SytevioApplication.getInstance().dbUtil
													.update(assistant);
										} catch (Exception ex) {

										}
									}
								}
							}
						}
					});
		}
	}

	/**
	 * 从网络获取数据 全部保存到数据库 并且提示
	 * 
	 * @param infoData
	 * @param itype
	 *            请求类型
	 * 
	 * @param cls
	 *            要存储的类
	 * 
	 * @param callSaveInterface
	 *            在外面存储的接口
	 */
	protected static void getLargeData(CompanyInfoData infoData, int itype,
			Class<? extends BaseData> cls,
			CallSaveInterface callSaveInterface) {
		// Runs synchronously through getSyncInfo, so it must be called off the main thread, as
		// GetData does. Page 1 is fetched first to learn the total, then pages 2..n are fetched in
		// order, and each page goes to callSaveInterface with the percent at its start and at its
		// end.
		int maxcount = 1000;
		List<? extends BaseData> tmpContacts = null;
		ResultEx resultEx = null;
		ServiceParams requestParams = new ServiceParams(itype, maxcount);
		requestParams.put("page", "1");
		requestParams.setHasCoId(false);
		if (infoData != null) {
			requestParams.setmCoId(infoData.getCoId());
		}
		resultEx = UserService.getSyncInfo(requestParams);

		if (resultEx != null && resultEx.isSuccess()) {
			tmpContacts = resultEx.getDataArray(cls);
			int overper = 0;
			int percent = 0;
			String total = resultEx.getTotal();
			// A missing total counts as 1, which gives one page, so only the first response is
			// passed on.
			if (StrUtil.isEmptyOrNull(total)) {
				total = "1";
			}
			int allCount = Integer.parseInt(total);
			// Ceiling division: 2500 contacts at 1000 per page gives 2 + 1 = 3 pages, and the
			// first page ends at (1/3)*100 = 33 percent.
			int pages = allCount / maxcount + (allCount % maxcount == 0 ? 0 : 1);
			overper = (int) ((1f / pages) * 100);

			if (L.D) {
				L.e(EnumData.RequestType.valueOf(itype).strName() + maxcount
						+ "一页,共有" + pages + "页，共" + allCount + "人");
			}
			// Passed unchanged to each callSaveData call; GetData forwards it as the second
			// argument of dbUtil.save.
			boolean wantCheck = false;
			if (callSaveInterface != null) {
				callSaveInterface.callSaveData(tmpContacts, 0, overper,
						wantCheck);
			}
			if (pages != 1) {
				// Loop index i requests page i + 1, since page 1 was already handled above.
				for (int i = 1; i < pages; i++) {
					ServiceParams tmpParams = new ServiceParams(itype, maxcount);
					tmpParams.put("page", i + 1 + "");
					tmpParams.setHasCoId(false);
					if (infoData != null) {
						tmpParams.setmCoId(infoData.getCoId());
					}
					ResultEx tmpResultEx = UserService.getSyncInfo(tmpParams);
					// With 3 pages: i=1 gives percent 33 and overper 66; i=2 is the last page, so
					// overper is forced to 100 rather than left to rounding.
					percent = (int) (((float) i / pages) * 100);
					if (i != pages - 1) {
						overper = (int) (((float) (i + 1) / pages) * 100);
					} else {
						overper = 100;
					}

					if (tmpResultEx != null && tmpResultEx.isSuccess()) {
						List<? extends BaseData> resContacts = tmpResultEx
								.getDataArray(cls);
						if (callSaveInterface != null) {
							callSaveInterface.callSaveData(resContacts,
									percent, overper, wantCheck);
						}
					} else {
						// A failed page is logged and skipped; the loop continues with the next
						// page, so the saved data can have gaps.
						L.e("第" + i + "页错误");
					}
				}

			}
		} else {
			// Without the first page there is no total, so the dialog is closed and nothing is
			// saved.
			dissmissDlg();
		}

	}

	/**
	 * Goes through the memory cache, then the database, and returns a contact only when its status
	 * is 1.
	 */
	public static EnterpriseContact getContactByMid(String mid, String coId) {
		return getContactByMid(mid, coId, true);
	}

	/**
	 * Returns the name of the company that the first stored contact row for this mid belongs to,
	 * looked up in the application's company list; returns an empty string when there is no
	 * contact or no matching company.
	 */
	public static String getShanghuiNameByMid(String mid) {
		String coId = "";
		SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
		List<EnterpriseContact> contacts = dbUtil.findAllWhere(
				EnterpriseContact.class, "mid = " + sqlValue(mid));
		EnterpriseContact enterpriseContact = null;
		if (StrUtil.listNotNull(contacts)) {
			enterpriseContact = contacts.get(0);
		}
		if (enterpriseContact != null) {

			List<CompanyInfoData> list = SytevioApplication.getInstance()
					.getCos();
			if (StrUtil.listNotNull(list)) {
				for (CompanyInfoData info : list) {
					if (info != null) {
						if (info.getCoId().equals(enterpriseContact.getCoId())) {
							coId = info.getCoName();
							return coId;
						}
					}

				}
			}
		}
		return coId;
	}

	/**
	 * Linear scan of the application's company list by exact coId match; returns the company name,
	 * or an empty string when the list is empty or nothing matches.
	 */
	public static String getShanghuiName(String gCoId) {
		String coId = "";
		List<CompanyInfoData> list = SytevioApplication.getInstance().getCos();
		if (StrUtil.listNotNull(list)) {
			for (CompanyInfoData info : list) {
				if (info != null) {
					if (info.getCoId().equals(gCoId)) {
						coId = info.getCoName();
						return coId;
					}
				}

			}
		}
		return coId;
	}

	/**
	 * First stored contact row for the mid in any company and with any status; it skips the memory
	 * cache and returns null when no row exists.
	 */
	public static EnterpriseContact getContactByMid(String mid) {
		SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
		List<EnterpriseContact> contacts = dbUtil.findAllWhere(
				EnterpriseContact.class, "mid = " + sqlValue(mid));
		EnterpriseContact enterpriseContact = null;
		if (StrUtil.listNotNull(contacts)) {
			enterpriseContact = contacts.get(0);
		}
		return enterpriseContact;
	}

	public static EnterpriseContact getContactByMid(String mid, String coId,
			boolean wantCache) {
		return getContactByMid(mid, coId, true, false);
	}

	/**
	 * Refreshes the company list asynchronously; on failure the stored list is set to null.
	 */
	public static void getCosFromNt(Context context) {
		ServiceParams serviceParams = new ServiceParams(
				EnumData.RequestType.FIND_ALL_CO_INFO.order());
		UserService.getDataFromServer(false, serviceParams,
				new ServiceRequester(context) {

					@Override
					public void onResult(ResultEx data) {
						if (data.isSuccess()) {

							@SuppressWarnings("unchecked")
							List<CompanyInfoData> companyInfos = (List<CompanyInfoData>) data
									.getDataArray(CompanyInfoData.class);
							SytevioApplication.getInstance().setCos(companyInfos);
							// Clearing the map forces getCoInfoByCoId to rebuild it from the new
							// list instead of serving stale companies.
							ContactUtil.getCoMaps().clear();
							// A first company is chosen as the current one only when none is set
							// yet, so an existing choice is kept.
							if (StrUtil.listNotNull(companyInfos)
									&& StrUtil.isEmptyOrNull(SytevioApplication
											.getgMCoId())) {

								if (companyInfos.size() > 0) {
									CompanyInfoData companyInfoData = companyInfos
											.get(0);
									GlobalUtil.changeCoDo(companyInfoData);
								} else {
									GlobalUtil.changeCoDo(null);
								}
							}
						} else {
							SytevioApplication.getInstance().setCos(null);
						}
					}
				});

	}

	/**
	 * With wantLv false, a contact read from the database is returned and cached only when its
	 * status is 1; with wantLv true any stored status is accepted. A hit from the memory cache is
	 * returned without that status test.
	 */
	public static EnterpriseContact getContactByMid(String mid, String coId,
			boolean wantCache, boolean wantLv) {
		EnterpriseContact contact = null;
		if (StrUtil.isEmptyOrNull(mid)) {
			if (L.D) {
				L.e("mid 为空 ");
			}
		} else {
			LruMemoryCache<String, SelData> memCache = SytevioApplication
					.getInstance().getContactCache();
			SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
			// Same shape as the contact_id that ContactSyncTask stores, so findById reads the row
			// directly: mid "12" in company "5" gives "12|5", and a null coId gives "12|null".
			String key = mid + "|" + coId;
			if (wantCache) {
				if (GlobalConstants.DEBUG_CONTACT) {
					L.i("缓存获取 ：有coId Contact:" + mid);
				}

				SelData selData = memCache.get(key);
				if (selData instanceof EnterpriseContact) {
					contact = (EnterpriseContact) selData;
				}
			}
			if (contact == null && dbUtil != null) {

				if (GlobalConstants.DEBUG_CONTACT) {
					L.i("DB获取 ：有coId Contact:" + mid);
				}

				contact = dbUtil.findById(key, EnterpriseContact.class);

				if (contact != null) {
					if (!wantLv) {
						if (contact.getStatus().intValue() == 1) {

							memCache.put(key, contact);
						} else {
							contact = null;
						}
					} else {
						memCache.put(key, contact);
					}
				}
			}
		}
		return contact;
	}

	/**
	 * Uses wantLv true, so contacts with any stored status are returned.
	 */
	public static SelData getCMByMid(String mid, String paramCoId) {
		return getCMByMid(mid, paramCoId, false, true);
	}

	/**
	 * Resolves an id to a company contact or a member. A coId of "-1" means no company, and "-2"
	 * means the current company. On a miss it falls back to any company row for the mid, then a
	 * member, then the invite screen's local contacts. When all of these miss, it queues a network
	 * fetch and returns null; the fetched data reaches the database later and is announced by a
	 * RefreshEvent.
	 */
	public static SelData getCMByMid(String mid, String paramCoId,
			boolean notDownload, boolean wantLv) {
		SelData contact = null;
		if (!StrUtil.isEmptyOrNull(mid)) {
			String coId = paramCoId;
			boolean wantCurrent = false;
			if (StrUtil.notEmptyOrNull(coId)
					&& coId.equalsIgnoreCase("-1")) {
				coId = null;

			}

			if (StrUtil.notEmptyOrNull(coId)) {

				if (coId.equalsIgnoreCase("-2")) {
					coId = SytevioApplication.getgMCoId();
				}
				if (!wantCurrent) {
					contact = getContactByMid(mid, coId, true, wantLv);
				}
				if (contact != null) {
					return contact;
				}
			} else {
				// Without a company, friends and members stored as MemberData are tried before
				// company contacts.
				contact = getMemberByMid(mid);
				if (contact != null) {
					return contact;
				}
			}
			// Both branches fall through to here on a miss; the first row found in any company is
			// used.
			List<EnterpriseContact> workmate = getManyContactsByMid(mid);
			if (StrUtil.listNotNull(workmate)) {
				contact = workmate.get(0);
			} else {
				contact = getMemberByMid(mid);
				if (contact == null) {
					contact = InviteAddressActivity.localContacts.get(mid);
					if (contact == null && contact == null) {
						getMemberDataFromNet(mid);

					}
				}
			}
		} else {
			L.e("没有mid");
		}
		return contact;
	}

	/**
	 * Mids whose batch request is in flight; added in downloadContactsSingle before sending and
	 * removed when the response arrives.
	 */
	private static List<String> getRequestMids() {
		if (requestMids == null) {
			requestMids = new ArrayList<String>();
		}
		return requestMids;
	}

	private static List<String> requestMids;
	private static Context context;
	/**
	 * LinkedHashSet keeps the request order and drops duplicates, so a mid asked for many times
	 * before a batch is sent is requested once.
	 */
	private static Set<String> mids;

	public static Set<String> getMids() {
		if (mids == null) {
			mids = new LinkedHashSet<String>();
		}
		return mids;
	}

	/**
	 * Built from the application context's main looper when the class is loaded, so that context
	 * must already be set before this class is first used.
	 */
	static Handler handler = new Handler(SytevioApplication.ctx.getMainLooper());

	/*
	 * 如果缓存没有人员，则放入队列，距上次请求超过1秒则立即从网络获取，否则1秒后再批量获取
	 */
	public static void getMemberDataFromNet(String mid) {
		// 只有工作群通讯录下载了在下载其它人
		if (XUtil.isCoDownloadContact()) {
			if (L.D) {
				L.i("添加队列," + mid);
			}
			getMids().add(mid);
			// A call within a second of the last send restarts a one-second timer, so a burst is
			// sent as one batch a second after its last call. For example, with lastTime at 10000
			// ms, a call at 10400 waits, while a call at 11500 sends at once.
			if (lastTime == 0
					|| (System.currentTimeMillis() - lastTime < 1000)) {
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, 1000);
			} else {
				lastTime = System.currentTimeMillis();
				L.e("操过1s，请求数据");
				downloadContactsSingle(new ArrayList<String>(getMids()));
			}

		}

	}

	/**
	 * Sends one GET_MEMBER_INFO request for every given mid that has not been requested before, as
	 * a comma-joined list, and stores the returned members in the database.
	 */
	public static void downloadContactsSingle(ArrayList<String> strs) {
		if (strs.size() == 0) {
			L.e("没有要请求的mid，返回");
			return;
		}

		StringBuffer buffer = new StringBuffer();
		SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
		for (String mid : strs) {
			// Each mid leaves the queue here even when it is skipped below, so it is not sent
			// again by the next timer.
			getMids().remove(mid);
			if (dbUtil != null) {
				// A DownContactErr row means the mid was already requested once; it is never
				// re-sent.
				if (dbUtil.findById(mid, DownContactErr.class) != null) {
					if (L.D) {
						L.e("已加载，不再加载");
					}
					continue;
				}
			}
			getRequestMids().add(mid);

			// Builds the comma list, so ["7", "9"] becomes "7,9".
			if (buffer.length() == 0) {
				buffer.append(mid);
			} else {
				buffer.append("," + mid);
			}
		}

		if (buffer.length() == 0) {
			if (L.D) {
				L.i("没有要加载的，直接返回");
			}

			return;
		}
		final String reqMid = buffer.toString();
		L.e("请求的mids = " + reqMid);
		ServiceParams params = new ServiceParams(
				EnumData.RequestType.GET_MEMBER_INFO.order());
		params.put("mids", reqMid);
		params.setHasCoId(false);
		UserService.getDataFromServer(params, new ServiceRequester(reqMid) {
			@Override
			public void onError(Integer errCode) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onResult(ResultEx data) {
				// Acts only when the requester's id equals the mid list it was created with.
				if (this.getId().equalsIgnoreCase(reqMid)) {
					String[] tmpMids = reqMid.split(",");
					if (tmpMids != null) {
						for (int i = 0; i < tmpMids.length; i++) {
							// Every requested mid is marked as loaded before the result is
							// checked, so a failed or empty response still blocks later requests
							// for those mids.
							getRequestMids().remove(tmpMids[i]);
							saveLoadedMid(tmpMids[i]);
						}
					}
					if (data.isSuccess()) {
						List<MemberData> members = (List<MemberData>) data
								.getDataArray(MemberData.class);
						SytevioDbUtil dbUtil = SytevioApplication.getInstance()
								.getDbUtil();
						if (StrUtil.listNotNull(members)) {
							for (MemberData memberData : members) {
								// Stored as a member keyed by its own member id, with friend
								// status NONE.
								memberData.setFriend_member_id(memberData
										.getMember_id());
								memberData
										.setStatus(EnumDataTwo.FriendStatusType.NONE
												.value());
								if (dbUtil != null) {
									dbUtil.save(memberData);
								}
							}
						}
					}
					// 从服务器获取人员，则刷新头像
					EventBus.getDefault().post(
							new RefreshEvent(
									EnumDataTwo.RefreshEnum.DISCUSS_AVATAR
											.getValue()));
				}
			}
		});

	}

	// 已请求过的mid存个标记，不再重复请求
	private static void saveLoadedMid(String mid) {
		// Writes the DownContactErr marker keyed by mid that downloadContactsSingle checks with
		// findById.
		if (!StrUtil.isEmptyOrNull(mid)) {
			DownContactErr downContactErr = new DownContactErr(mid);
			SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
			if (dbUtil != null) {
				dbUtil.save(downContactErr, false);
			}
		}

	}

	public static MemberData getMemberByMid(String mid) {
		return getMemberByMid(mid, true);
	}

	/**
	 * Members are cached under the bare mid, while company contacts use "mid|coId" keys, so both
	 * kinds share one cache without clashing.
	 */
	private static MemberData getMemberByMid(String mid, boolean wantCache) {
		MemberData memberData = null;
		if (StrUtil.isEmptyOrNull(mid)) {
		} else {
			LruMemoryCache<String, SelData> memCache = SytevioApplication
					.getInstance().getContactCache();
			if (wantCache) {

				if (GlobalConstants.DEBUG_CONTACT) {
					L.i("缓存获取：member：" + mid);
				}
				SelData selData = memCache.get(mid);
				if (selData instanceof MemberData) {
					memberData = (MemberData) selData;
				}
			}

			if (memberData == null) {

				SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
				if (dbUtil != null) {
					if (GlobalConstants.DEBUG_CONTACT) {

						L.i("DB获取：member：" + mid);
					}
					memberData = (MemberData) dbUtil.findById(mid,
							MemberData.class);
					if (memberData != null) {

						memCache.put(memberData.getsId(), memberData);
					}
				}
			}
		}

		return memberData;
	}

	/**
	 * The row with status 3 is the one loadSSAssistant stores; returns null until it exists.
	 */
	public static EnterpriseContact getTeam() {
		EnterpriseContact team = SytevioApplication.getInstance().getDbUtil()
				.findByWhere(EnterpriseContact.class, "status = 3");
		return team;
	}

	/**
	 * Checks coMaps first; on a miss it scans the application's company list, adding each company
	 * to the map until the match is found, so the map fills up as a side effect. Map keys are
	 * exact, but the scan ignores case, so an id in a different case misses the map yet is still
	 * found by the scan. Returns null for an empty id or when no company matches.
	 */
	public static CompanyInfoData getCoInfoByCoId(String paramCoId) {
		CompanyInfoData returnInfo = null;
		if (!StrUtil.isEmptyOrNull(paramCoId)) {
			CompanyInfoData mapInfo = getCoMaps().get(paramCoId);
			if (mapInfo == null) {
				List<CompanyInfoData> coInfs = SytevioApplication.getInstance()
						.getCos();
				if (StrUtil.notEmptyOrNull(paramCoId)
						&& StrUtil.listNotNull(coInfs)) {
					for (CompanyInfoData coInfo : coInfs) {
						getCoMaps().put(coInfo.getCoId(), coInfo);
						if (coInfo.getCoId().equalsIgnoreCase(paramCoId)) {
							returnInfo = coInfo;
							break;
						}
					}
				}
			} else {
				return mapInfo;
			}
		}
		return returnInfo;
	}

	public static Map<String, CompanyInfoData> getCoMaps() {
		if (coMaps == null) {
			coMaps = new HashMap<String, CompanyInfoData>();
		}
		return coMaps;
	}

	/**
	 * Starts one incremental sync task for each company whose status is "1" or "3", the same
	 * filter GetData uses for the full download.
	 */
	public static void syncAllCoContacts() {
		List<CompanyInfoData> infoDatas = SytevioApplication.getInstance()
				.getCos();
		if (!StrUtil.listIsNull(infoDatas)) {
			for (CompanyInfoData comp : infoDatas) {
				if ("1".equals(comp.getStatus())
						|| "3".equals(comp.getStatus())) {
					syncContact(comp.getCoId());
				}
			}
		}

	}

	// 同步通讯录
	public static void syncContact(String coId) {
		ContactSyncTask contactSyncTask = new ContactSyncTask();
		contactSyncTask.execute(coId);

	}

	/*
	 * 按最后修改时间增量同步指定工作群的通讯录
	 */
	private static class ContactSyncTask extends AsyncTask<String, Object, Object> {

		/**
		 * Runs only for a user who has joined. It sends the newest stored modify_time as
		 * modifyTime, or "0" when there are no rows, so the server returns only changes since
		 * then. Each returned contact is saved, its cache entries are refreshed, and listeners are
		 * notified; an empty result returns without any refresh.
		 */
		@Override
		protected Object doInBackground(String... argms) {
			if (argms != null && argms.length >= 1) {
				String coId = argms[0];
				LoginUserData userData = SytevioApplication.getInstance()
						.getLoginUser();
				if (userData != null
						&& EnumData.JoinStatusEnum.HAVE_JOIN.value().equals(
								userData.getJoinStatus())) {
					// 用户没有加入企业的时候不同步通讯录
					ServiceParams serviceParams = new ServiceParams(
							EnumData.RequestType.SYNC_CONTACT.order(),
							Integer.MAX_VALUE);
					SytevioDbUtil dbUtil = SytevioApplication.getInstance()
							.getDbUtil();
					if (dbUtil != null) {

						EnterpriseContact contact = null;
						// An empty coId searches the newest contact across all companies instead
						// of within one company.
						if (StrUtil.isEmptyOrNull(coId)) {
							contact = dbUtil.findTopWithKeyNoCoId(
									EnterpriseContact.class, "modify_time");
						} else {
							contact = dbUtil.findTopWithKey(
									EnterpriseContact.class, "modify_time",
									coId);
						}

						if (contact != null) {
							serviceParams.put("modifyTime",
									String.valueOf(contact.getModify_time()));
						} else {
							serviceParams.put("modifyTime", "0");
						}
						serviceParams.setHasCoId(false);
						serviceParams.setmCoId(coId);

						ResultEx resultEx = UserService
								.getSyncInfo(serviceParams);
						List<EnterpriseContact> tmp = null;
						if (resultEx != null && resultEx.isSuccess()) {
							tmp = resultEx
									.getDataArray(EnterpriseContact.class);
							if (StrUtil.listIsNull(tmp)) {
								return null;
							}
							for (EnterpriseContact enterpriseContact : tmp) {
								if (enterpriseContact == null) {
									break;
								}
								// Gives each row the id "mid|coId", e.g. "12|5", which is the key
								// getContactByMid uses with findById.
								enterpriseContact.setContact_id(enterpriseContact
										.getMid()
										+ "|"
										+ enterpriseContact.getCoId());
								dbUtil.save(enterpriseContact, true);

								refeshCache(enterpriseContact.getMid(), coId);

							}
							SytevioApplication
									.addRf(WorkEnum.RefeshKey.CONTACT);
							pushChange();

						}
					}
				}
			}

			return null;
		}

	}

	/**
	 * Downloads everything only until GetData marks the download as done. Bitmap loading is paused
	 * for the download and resumed at the end of GetData. Returns whether a download was started;
	 * the assistant check runs in either case.
	 */
	public static boolean getFullContacts(Context context) {
		boolean getContact = false;
		if (!XUtil.isCoDownloadContact()) {
			SytevioApplication.getInstance().getBitmapUtil().pause();
			getContact(context);
			getContact = true;
		}
		loadSSAssistant();
		return getContact;
	}

	public static Map<String, ArtData> atReslut(EditText etContent,
			String coId, String paramMid, Map<String, ArtData> choosePeople) {

		ContactIntentData returnData = SytevioApplication.getInstance()
				.getmAtData();
		if (StrUtil.isEmptyOrNull(paramMid)) {
			paramMid = "";
		}
		if (choosePeople == null) {
			choosePeople = new HashMap<String, ArtData>();
		}
		StringBuffer tempInput = new StringBuffer();
		if (returnData != null && returnData.size() != 0) {
			if (returnData.size() != 0) {
				for (String mid : returnData.getSelMids()) {

					// A mid that was already selected is skipped and removed from paramMid, so
					// paramMid ends up holding only the mids that were deselected.
					if (midsContain(paramMid, mid)) {
						// 原来的里面包含了的，直接忽略，并从paramMid中去掉
						paramMid = ("," + paramMid + ",").replace("," + mid + ",", ",");
						continue;
					}
					// Typed keys such as "type=id" are handled only when they are departments;
					// other typed keys add nothing.
					if (mid.contains("=")) {
						if (isDep(mid)) {
							DepartmentData departmentData = (DepartmentData) returnData
									.getDepartMap().get(mid);
							if (departmentData == null) {
								L.e("添加分组@出错");
								continue;
							}
							getDepAt(departmentData, tempInput, choosePeople);
						}
						continue;
					}

					// wantLv false limits the result to status-1 contacts in the company.
					SelData contact = getCMByMid(mid, coId, true, false);
					if (contact != null) {
						getContactAr(contact, tempInput, choosePeople);
					} else {
						L.e("错误，需要修改");
					}

				}
			}
			if (StrUtil.notEmptyOrNull(paramMid)) {
				String[] mids = paramMid.split(",");
				if (mids.length > 0) {
					for (String string : mids) {
						if (!StrUtil.isEmptyOrNull(string)) {
							if (string.contains("=")) {
								if (isDep(string)) {
									DepartmentData departmentData = (DepartmentData) returnData
											.getDepartMap().get(string);
									if (departmentData == null) {
										L.e("添加分组@出错");
										continue;
									} else {
										String depStr = "@"
												+ departmentData
														.getDepartmentName()
												+ " ";
										etContent
												.setText((etContent.getText()
														.toString()
														.replace(depStr, "")));
										choosePeople.remove(depStr);
									}
								}
								continue;
							}
							// The two-argument lookup accepts any status, so a contact who has
							// since left still resolves to a name and the old token can be
							// removed.
							SelData selData = getCMByMid(string, coId);
							if (selData != null
									&& StrUtil.notEmptyOrNull(selData
											.getmName())) {
								String selStr = "@" + selData.getmName() + " ";
								etContent.setText((etContent.getText()
										.toString().replace(selStr, "")));
								choosePeople.remove(selStr);
							}

						}

					}
				}
			}

			// New tokens go to the end of the text and the cursor moves after them.
			etContent.append(tempInput.toString());
			etContent.setSelection((etContent.getText().toString().length()));
		}
		return choosePeople;
	}

	private static void getContactAr(SelData selData, StringBuffer tempInput,
			Map<String, ArtData> choosePeople) {
		String name = "";
		if (selData != null) {
			name = selData.getmName();
			if (StrUtil.isEmptyOrNull(name)) {
				return;
			}
		}
		StringBuffer tempPerson = new StringBuffer();
		StringBuffer tempReal = new StringBuffer();
		tempPerson.append("@").append(name).append(" ");
		tempReal.append("@").append("[").append(name).append(":");
		tempReal.append(getAtStr(selData)).append("]");

		tempInput.append(tempPerson);
		ArtData artData = new ArtData(selData.getsId(), tempReal.toString());

		choosePeople.put(tempPerson.toString(), artData);
	}

	/**
	 * Same as getContactAr for a department, but the stored form puts the department id after a
	 * full-width colon, and the ArtData id is the packed "type=id" key from getPackedMid.
	 */
	private static void getDepAt(DepartmentData departmentData,
			StringBuffer tempInput, Map<String, ArtData> chooseDep) {
		if (departmentData != null) {
			StringBuffer tempDep = new StringBuffer();
			StringBuffer tempReal = new StringBuffer();

			tempDep.append("@").append(departmentData.getDepartmentName())
					.append(" ");
			tempReal.append("@").append("[")
					.append(departmentData.getDepartmentName()).append("：");
			tempReal.append(departmentData.getDepartmentId()).append("]");
			ArtData artData = new ArtData(getPackedMid(
					WorkEnum.SelTypeEnum.SEL_DEP.getType(),
					departmentData.getDepartmentId()), tempReal.toString());
			chooseDep.put(tempDep.toString(), artData);
			tempInput.append(tempDep);

		}
	}

	public static void setPartIn(SharedTitleActivity ctx, String coId) {

		setPartIn(ctx, null, coId);

	}

	public static void setPartIn(SharedTitleActivity ctx, EditText etSearch,
			String coId) {

		setPartIn(ctx, etSearch, coId, null);

	}

	/**
	 * Shows the current selection in the hs_part_in strip, creating its adapter only once. When
	 * the search box is visible, it is shifted right by 40dp for each selected item and shows its
	 * search icon only while nothing is selected.
	 */
	public static void setPartIn(SharedTitleActivity ctx, EditText etSearch,
			String coId, AdapterView.OnItemClickListener onItemClickListener) {
		ContactIntentData selectData = SytevioApplication.getInstance()
				.getmAtData();
		HorizontalListView hsView = (HorizontalListView) ctx
				.findViewById(R.id.hs_part_in);

		if (hsView != null) {
			ListAdapter contactSelAdapter = hsView.getAdapter();

			if (contactSelAdapter == null) {
				contactSelAdapter = new ContactSelAdapter(ctx);
				hsView.setAdapter(contactSelAdapter);

				hsView.setSelection(contactSelAdapter.getCount() - 1);
			}
			if (selectData == null) {
				((ContactSelAdapter) contactSelAdapter).setItems(null);
			} else {
				// The item click listener is attached only when the selection allows clicks.
				if (selectData.isClickable()) {
					hsView.setOnItemClickListener(onItemClickListener);
				}
				if (etSearch != null && etSearch.getVisibility() == View.VISIBLE) {

					int midSize = selectData.getSelMids().size();
					if (midSize > 0) {
						etSearch.setCompoundDrawables(null, null, null, null);
					} else {
						Drawable draw = ctx.getResources().getDrawable(
								R.drawable.util_icon_ssuo);
						draw.setBounds(0, 0, draw.getMinimumWidth(),
								draw.getMinimumHeight());
						etSearch.setCompoundDrawablePadding(XUtil.dip2px(6));
						etSearch.setCompoundDrawables(draw, null, null, null);
					}
					// At density 2 with a 1080 px screen, 12 items ask for 12*80 = 960 px, which
					// is capped at 1080 - 144 = 936 px.
					int singleWith = XUtil.dip2px(40);
					int mar = midSize * singleWith;
					int max = DeviceUtil.getDeviceWidth() - XUtil.dip2px(72);
					if (mar > max) {
						mar = max;
					}
					FrameLayout.LayoutParams etParams = (FrameLayout.LayoutParams) etSearch
							.getLayoutParams();
					etParams.leftMargin = mar;

				}
				showSelContacts(((ContactSelAdapter) contactSelAdapter),
						hsView, selectData, coId);
			}
		}
	}

	/**
	 * Rebuilds the strip items from the selected keys and scrolls to the last one. Departments
	 * become plain SelData entries with their name and logo "-1"; other typed keys are skipped.
	 * Plain mids become EnterpriseContact entries built from the mid alone and are not looked up
	 * here.
	 */
	public static void showSelContacts(ContactSelAdapter adapter,
			HorizontalListView hsView, ContactIntentData selectData,
			String coId) {
		if (selectData != null && adapter != null && hsView != null) {
			if (selectData.getSelMids() == null) {
				adapter.setItems(null);
			} else {
				List<SelData> tmpSelDatas = new ArrayList<SelData>();
				for (String mid : selectData.getSelMids()) {
					if (mid.contains("=")) {
						if (isDep(mid)) {
							DepartmentData departmentData = (DepartmentData) selectData
									.getDepartMap().get(mid);
							if (departmentData == null) {
								L.e("添加分组@出错");
								continue;

							} else {
								SelData selData = new SelData();
								selData.setmName(departmentData.getDepartmentName());
								selData.setmLogo("-1");
								tmpSelDatas.add(selData);
							}
						}
						continue;
					}
					SelData sel = new EnterpriseContact(null, null, mid);
					sel.setgCoId(coId);
					if (sel != null) {

						tmpSelDatas.add(sel);
					} else {
						if (L.D) {
							L.e("选择用户有没有的情况，出错，需处理");
						}
					}
				}
				adapter.setItems(tmpSelDatas);
				hsView.setSelection(adapter.getCount() - 1);
			}
		}
	}

	public static void syncMembers() {

	};

	/*
	 * 同意对方好友请求，或者收到对方同意信息
	 */
	public static void syncMembersMaybe() {
		if (L.D) {
			L.i("同意加好友或者收到对方同意加好友信息，同步好友列表");
		}
		// Then raises the member and enterprise-info refresh keys so both lists reload.
		syncMembers();
		// 通知好友列表和左滑列表变更
		SytevioApplication.addRf(WorkEnum.RefeshKey.MEMBER);
		SytevioApplication.addRf(WorkEnum.RefeshKey.ENTERPRISE_INFO);
	}

	public static void refeshCache(String mid) {
		refeshCache(mid, SytevioApplication.getgMCoId());
	}

	/**
	 * Returns early only when both ids are empty. Otherwise it renames the department on every
	 * contact row of that department in that company, then refreshes the cache for each of those
	 * contacts.
	 */
	public static void refeshDepCache(String depId, String coId, String name) {
		if (StrUtil.isEmptyOrNull(depId) && StrUtil.isEmptyOrNull(coId)) {
			return;
		}

		SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
		if (dbUtil != null) {
			dbUtil.updateWhere(EnterpriseContact.class, "department_name = "
					+ sqlValue(name), "department_id=" + sqlValue(depId)
					+ " and coId = " + sqlValue(coId));
			List<EnterpriseContact> allContacts = dbUtil.findAllByWhere(
					EnterpriseContact.class, "department_id=" + sqlValue(depId)
							+ " and coId = " + sqlValue(coId));
			if (StrUtil.listNotNull(allContacts)) {
				for (EnterpriseContact enterpriseContact : allContacts) {
					refeshCache(enterpriseContact.getMid(), coId);

				}
			}
		}

	}

	/**
	 * Drops every cached form of the person, both the bare mid and each "mid|coId" key found in
	 * the database. Then reloads the person, clears their avatar bitmap, and marks discussion rows
	 * whose manIds match the mid with status '2' after clearing their cached images.
	 */
	public static void refeshCache(String mid, String coId) {
		if (StrUtil.isEmptyOrNull(mid)) {
			return;
		}
		LruMemoryCache<String, SelData> memoryCache = SytevioApplication
				.getInstance().getContactCache();
		memoryCache.remove(mid);
		SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
		BitmapUtil bitmapUtil = SytevioApplication.getInstance().getBitmapUtil();
		List<EnterpriseContact> allContacts = dbUtil.findAllByWhere(
				EnterpriseContact.class, "mid=" + sqlValue(mid));
		if (StrUtil.listNotNull(allContacts)) {
			for (EnterpriseContact enterpriseContact : allContacts) {

				memoryCache.remove(mid + "|" + enterpriseContact.getCoId());
			}

		}

		// Runs after the cache removal, so the reload reads fresh database rows rather than the
		// stale entry; on a full miss it may queue a network fetch.
		SelData selData = getCMByMid(mid, coId, false, true);
		if (selData != null && StrUtil.notEmptyOrNull(selData.getmLogo())) {
			bitmapUtil.clearCache(selData.getmLogo());

		}

		// manIds is matched with a LIKE pattern that has wildcards on both sides of the mid.
		String whereSql = "status='1' and manIds like "
				+ sqlValue("%" + mid + "%");
		if (dbUtil != null) {
			List<DiscussShowData> discussShowDatas = dbUtil.findAllByWhere(
					DiscussShowData.class, whereSql);
			if (StrUtil.listNotNull(discussShowDatas)) {
				for (DiscussShowData tmpDis : discussShowDatas) {
					bitmapUtil.clearCache(tmpDis.getImgKey());
				}
			}
		}
		SytevioApplication.getInstance().getDbUtil()
				.updateWhere(DiscussShowData.class, "status='2'", whereSql);
		SytevioApplication.addRf(WorkEnum.RefeshKey.MEMBER);
		SytevioApplication.addRf(WorkEnum.RefeshKey.CONTACT);
	}

	/**
	 * A null type, or the plain-contact type, returns the bare id; any other type is prefixed, so
	 * type T with id 8 gives "T=8".
	 */
	public static String getPackedMid(Integer type, String id) {
		String realMid = null;
		if (type == null || type == WorkEnum.SelTypeEnum.SEL_CONTACT.getType()) {
			realMid = id;
		} else {
			realMid = type + "=" + id;
		}
		return realMid;
	}

	/** True when mid is a whole entry of the comma-separated mids: "1,23" holds "23" but not "2". */
	public static boolean midsContain(String mids, String mid) {
		return ("," + mids + ",").contains("," + mid + ",");
	}

	/**
	 * True only for keys that start with the department type followed by "=", as produced by
	 * getPackedMid.
	 */
	public static boolean isDep(String key) {
		return !StrUtil.isEmptyOrNull(key)
				&& key.startsWith(WorkEnum.SelTypeEnum.SEL_DEP.getType() + "=");
	}

	/**
	 * Removes the tag and department "type=" prefixes to get the bare id; an empty key returns
	 * null, and a key without "=" is returned unchanged.
	 */
	public static String getRealKey(String key) {
		if (StrUtil.isEmptyOrNull(key)) {
			key = null;
		} else {
			if (key.contains("=")) {
				key = key.replace(WorkEnum.SelTypeEnum.SEL_TAG.getType() + "=", "");
				key = key.replace(WorkEnum.SelTypeEnum.SEL_DEP.getType() + "=", "");
			}
		}
		return key;
	}

	/**
	 * The two events are posted as sticky, so subscribers that register later still receive the
	 * latest one. A local PushData broadcast follows, using the stored context or, when none is
	 * stored, the application context.
	 */
	public static void pushChange() {
		EventBus.getDefault().postSticky(
				new RefreshEvent(EnumDataTwo.RefreshEnum.REFRESH_USER_INFO
						.getValue()));

		EventBus.getDefault().postSticky(
				new RefreshEvent(EnumDataTwo.RefreshEnum.MEMBER_ACTIVITY
						.getValue()));

		PushData pushData = new PushData();
		pushData.setMsgType(EnumData.PushType.LOCAL_SUM_SHOW.order());
		Intent newIntent = new Intent();
		newIntent.setAction("com.fennenor.ss.gobal.NotificationService");
		newIntent.putExtra("pushdata", pushData);
		if (context == null) {
			context = SytevioApplication.ctx;
		}

		context.sendBroadcast(newIntent);
	}

	/**
	 * Picks the mention key in priority order: number, then mobile, then email; returns an empty
	 * string when all three are empty.
	 */
	private static final String getAtStr(SelData selData) {
		if (selData != null) {
			if (StrUtil.notEmptyOrNull(selData.getNo())) {
				return selData.getNo();
			} else if (StrUtil.notEmptyOrNull(selData.getMobile())) {
				return selData.getMobile();
			} else if (StrUtil.notEmptyOrNull(selData.getEmail())) {
				return selData.getEmail();
			}
		}
		return "";
	}

	/**
	 * Fills in the caller's data for @-selection (not admin, hide self, @ mode), sets passType to
	 * "tag" when canTag is false, stores it in the application slot and opens MemberActivity with
	 * request code 3.
	 */
	public static final void atOthers(SharedDetailTitleActivity ctx,
			ContactIntentData getedIntentData, boolean canTag) {
		if (getedIntentData == null) {
			getedIntentData = new ContactIntentData();
		}
		if (StrUtil.isEmptyOrNull(getedIntentData.getAtTitle())) {
			getedIntentData.setAtTitle("选择@联系人");
		}

		getedIntentData.setAdmin(false);
		getedIntentData.setNshowSelf(true);
		getedIntentData.setbAt(true);
		if (!canTag) {
			getedIntentData.setPassType("tag");
		}

		SytevioApplication.getInstance().setmAtData(getedIntentData);
		ctx.startToActivityForResult(MemberActivity.class,
				getedIntentData.getAtTitle(), getedIntentData.getSelCoId(),
				getedIntentData, 3);

	}

	public static void chooseAdmin(SharedTitleActivity ctx, String title,
			Integer requestCode, String coId) {
		chooseAdmin(ctx, title, requestCode, coId, false);
	}

	/*
	 * 选择管理员
	 */
	public static void chooseAdmin(SharedTitleActivity ctx, String title,
			Integer requestCode, String coId, boolean wantConfirm) {
		ContactIntentData intentData = new ContactIntentData();
		intentData
				.setAtTitle(!StrUtil.notEmptyOrNull(title) ? ctx
						.getString(R.string.title_choose_admin) : title);

		intentData.setAdmin(true);
		intentData.setSelCoId(coId);
		intentData.setWantConfirm(wantConfirm);
		intentData.setPassType("tag");
		SytevioApplication.getInstance().setmAtData(intentData);

		int reqCode = 106;
		if (requestCode != null) {
			reqCode = requestCode;
		}
		ctx.startToActivityForResult(MemberActivity.class,
				intentData.getAtTitle(), intentData.getSelCoId(), intentData,
				reqCode);
	}

	public static void chooseOthers(SharedTitleActivity ctx,
			ContactIntentData intentData, int reqCode) {
		chooseOthers(ctx, intentData, reqCode, true);

	}

	public static void chooseOthers(SharedTitleActivity ctx,
			ContactIntentData intentData, int reqCode, boolean canDel) {
		chooseOthers(ctx, intentData, reqCode, canDel, true);
	}

	/**
	 * Changes the caller's intentData before storing it in the application slot, so the caller
	 * sees canDelete and nshowSelf set as well; an empty title defaults to a fixed text.
	 */
	public static void chooseOthers(SharedTitleActivity ctx,
			ContactIntentData intentData, int reqCode, boolean canDel,
			boolean nshowSelf) {

		intentData.setCanDelete(canDel);
		intentData.setNshowSelf(nshowSelf);
		String s = StrUtil.notEmptyOrNull(intentData.getAtTitle()) ? intentData
				.getAtTitle() : "选择联系人";
		SytevioApplication.getInstance().setmAtData(intentData);
		ctx.startToActivityForResult(MemberActivity.class, s,
				intentData.getSelCoId(), intentData, reqCode);
	}

	/**
	 * Returns the selected mids as computed by getParamMidStr and then clears the slot, so a
	 * second call returns null.
	 */
	public static String chooseManReslut(String paramMid) {
		ContactReturnData returnData = SytevioApplication.getInstance()
				.getmAtData();
		String choices = null;
		if (returnData == null) {
		} else {
			choices = returnData.getParamMidStr(paramMid, false);
			SytevioApplication.getInstance().setmAtData(null);
		}
		return choices;
	}

	/**
	 * Same as chooseManReslut but returns SelData objects for the company; it also clears the
	 * slot.
	 */
	public static List<SelData> chooseManResultArr(String paramMid,
			String paramCoId) {
		ContactReturnData returnData = SytevioApplication.getInstance()
				.getmAtData();
		List<SelData> choices = null;
		if (returnData == null) {
		} else {
			choices = returnData.getParamSelDatas(paramMid, paramCoId);

			SytevioApplication.getInstance().setmAtData(null);
		}
		return choices;
	}

	/**
	 * Returns the sId of the chosen admin, or null; the slot is cleared even when nothing was
	 * chosen.
	 */
	public static String chooseOneReslut() {
		ContactReturnData returnData = SytevioApplication.getInstance()
				.getmAtData();
		String mid = null;
		if (returnData != null) {
			SelData contact = returnData.getAdminContact();

			if (contact != null) {

				mid = contact.getsId();
			}
		}
		SytevioApplication.getInstance().setmAtData(null);

		return mid;
	}


	/**
	 * 获取部门分组下面的人员，并递归地去获取子分组里面，和分组的雇员
	 * 
	 * @param id
	 * 
	 * @param tmpSet
	 * @param wantChild
	 * @return
	 */
	public static Set<String> getInDepContact(String id, Set<String> tmpSet,
			boolean wantChild) {
		if (tmpSet == null) {
			tmpSet = new LinkedHashSet<String>();
		}
		String depSqlStr = "select mid from enterprise_contact where  status = 1"
				+ " and department_id = "
				+ sqlValue(WorkEnum.SelTypeEnum.SEL_DEP.getRealId(id))
				+ " group by mid ORDER BY "
				+ GlobalUtil.getContactOrder() + " limit 1000000";

		// With wantChild, every department in the same company whose code begins with this
		// department's code is included (code "01" also matches "0102"). If the department is not
		// stored, the plain query is used instead.
		if (wantChild) {
			DepartmentData departmentData = getDepartFromDb(WorkEnum.SelTypeEnum.SEL_DEP
					.getRealId(id));
			if (departmentData != null) {
				depSqlStr = "select mid from enterprise_contact where status = 1"
						+ " and code like "
						+ sqlValue(departmentData.getCode() + "%")
						+ " "
						+ "and coId ="
						+ sqlValue(departmentData.getCoId())
						+ " group by mid ORDER BY " + GlobalUtil.getContactOrder()
						+ " limit 1000000";
			}

		}
		L.e(depSqlStr);

		List<DbModel> indepStr = SytevioApplication.getInstance().getDbUtil()
				.findDbModelListBySQL(depSqlStr);

		if (StrUtil.listNotNull(indepStr)) {
			for (DbModel dbModel : indepStr) {
				String mid = dbModel.getString("mid");
				if (StrUtil.notEmptyOrNull(mid)) {
					tmpSet.add(mid);
				} else {
					L.e("没有找到联系人，错误");
				}

			}
		}

		return tmpSet;
	}

	/**
	 * 返回mid所有的联系人，支持多联系人的
	 * 
	 * @param mid
	 * @return
	 */
	public static List<EnterpriseContact> getManyContactsByMid(String mid) {

		SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
		List<EnterpriseContact> returnDatas = null;
		if (dbUtil != null) {
			returnDatas = dbUtil.findAllWhere(EnterpriseContact.class, "mid = "
					+ sqlValue(mid));
		}

		return returnDatas;
	}

	public static DepartmentData getDepartFromDb(String depId) {

		SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
		DepartmentData returnData = null;
		if (dbUtil != null) {
			returnData = (DepartmentData) dbUtil.findById(depId,
					DepartmentData.class);
		}

		return returnData;
	}

	/**
	 * Tries the user's contact in the current company. If it is missing or only a member, the
	 * profile stored as UserInfoData is used. If that is also missing, the profile is requested
	 * from the server for next time, and a contact built from the login data is returned now.
	 */
	public static SelData getMe() {
		LoginUserData loginData = SytevioApplication.getInstance().getLoginUser();
		String mid = loginData.getMid();
		SelData eData = getCMByMid(mid, SytevioApplication.getgMCoId());
		if (eData == null
				|| ((!(eData instanceof EnterpriseContact)) && eData instanceof MemberData)) {
			UserInfoData infoData = null;
			SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
			if (dbUtil != null) {
				infoData = dbUtil.findById(mid, UserInfoData.class);
			}
			if (infoData != null) {
				eData = new EnterpriseContact(infoData.getmLogo(),
						infoData.getmName(), infoData.getMid());
				eData.setmNo(infoData.getmNo());
				eData.setMobile(infoData.getMobile());
				eData.setEmail(infoData.getEmail());
			}

			if (eData == null) {
				ContactUtil.getUseInfoFromNt(null);
				eData = new EnterpriseContact(loginData.getmLogo(),
						loginData.getmName(), loginData.getMid());
				eData.setmNo(loginData.getmNo());
			}

		}
		return eData;
	}

	/**
	 * Saves the fetched profile, then forwards a successful result to the optional requester;
	 * errors are forwarded after the default handling.
	 */
	public static void getUseInfoFromNt(final ServiceRequester requester) {

		ServiceParams params = new ServiceParams(
				EnumData.RequestType.GET_USER_INFO.order());
		UserService.getDataFromServer(params, new ServiceRequester() {
			public void onResult(ResultEx data) {
				if (data.isSuccess()) {
					UserInfoData tmpData = data.getDataObject(UserInfoData.class);
					if (tmpData != null) {

						SytevioDbUtil dbUtil = SytevioApplication.getInstance()
								.getDbUtil();
						if (dbUtil != null) {
							dbUtil.save(tmpData, true);
						}
					}
					if (requester != null) {
						requester.onResult(data);
					}
				}

			};

			@Override
			public void onError(Integer errCode) {
				super.onError(errCode);
				if (requester != null) {
					requester.onError(errCode);
				}
			};

		});

	}

	/**
	 * Full download task. It wipes all company contacts and the contact cache, fetches the company
	 * list, and pages in contacts and then departments for each company with status "1" or "3".
	 * Afterwards it marks the download as done (which getFullContacts checks), notifies listeners,
	 * resumes bitmap loading and loads the assistant. If the company list fails, it only closes
	 * the dialog.
	 */
	static class GetData extends AsyncTask<String, Integer, Void> {
		private List<CompanyInfoData> infoDatas;
		private CompanyInfoData currentInfoData;

		@Override
		protected Void doInBackground(String... params) {
			// Clearing first means contacts removed on the server do not survive the re-download.
			SytevioApplication.getInstance().getDbUtil()
					.clear(EnterpriseContact.class);
			SytevioApplication.getInstance().getContactCache().evictAll();
			ServiceParams serviceParams = new ServiceParams(
					EnumData.RequestType.FIND_ALL_CO_INFO.order());
			ResultEx resultEx = UserService.getSyncInfo(serviceParams);

			if (resultEx != null && resultEx.isSuccess()) {
				infoDatas = (List<CompanyInfoData>) resultEx
						.getDataArray(CompanyInfoData.class);
				SytevioApplication.getInstance().setCos(infoDatas);
				CallSaveInterface saveInterface = new CallSaveInterface() {

					@Override
					public void callSaveData(
							List<? extends BaseData> tmpContacts,
							float percent, int overper, boolean wantCheck) {
						saveContactData(tmpContacts, percent, overper,
								wantCheck);

					}
				};
				if (infoDatas != null && infoDatas.size() > 0) {
					for (CompanyInfoData companyInfoData : infoDatas) {
						if (!companyInfoData.getStatus()
								.equalsIgnoreCase("1")
								&& !companyInfoData.getStatus()
										.equalsIgnoreCase("3")) {
							continue;
						}
						// Set while a company is being loaded so progress text can name it; reset
						// to null afterwards, which switches the text to the generic loading
						// message.
						currentInfoData = companyInfoData;
						getLargeData(companyInfoData,
								EnumData.RequestType.GET_ENTERPRISE_CONTACT
										.order(), EnterpriseContact.class,
								saveInterface);
						getLargeData(companyInfoData,
								EnumData.RequestType.CO_CONTACT_DEPARTMENT
										.order(), DepartmentData.class,
								saveInterface);
					}
				}

				currentInfoData = null;

				CoPlugUtil.getCompanyPlugAllSync();

				XUtil.markCoDownloadContact();

				runSuccess();
				XUtil.getMsgUnArrived(null);

				SytevioApplication.getInstance().getBitmapUtil().resume();
				pushChange();

				loadSSAssistant();

			} else {
				if (dialog != null) {
					dialog.dismiss();
				}

			}
			return null;
		}

		/**
		 * Saves one page in a single transaction. The start percent is published per row and the
		 * end percent once at the end; for example a page running from 33 to 66 shows 33 until the
		 * commit and then 66. The list is cleared afterwards, so the caller gets it back empty.
		 */
		private void saveContactData(List<? extends BaseData> tmpContacts,
				float percent, int overper, boolean wantCheck) {
			if (StrUtil.listIsNull(tmpContacts)) {
				return;
			}
			DbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
			dbUtil.getDb().beginTransaction();
			int tmpSize = tmpContacts.size();
			for (int i = 0; i < tmpSize; i++) {
				publishProgress((int) percent);
				dbUtil.save(tmpContacts.get(i), wantCheck);

			}

			dbUtil.getDb().setTransactionSuccessful();
			dbUtil.getDb().endTransaction();
			publishProgress(overper);
			tmpContacts.clear();
		}

		/**
		 * Company names longer than 7 characters are cut to their first 7 characters plus "..."
		 * before the percentage is shown.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			if (tvShow != null) {
				if (currentInfoData != null) {
					String coStr = currentInfoData.getCoName();
					if (StrUtil.notEmptyOrNull(coStr)) {
						if (coStr.length() > 7) {
							coStr = coStr.substring(0, 7) + "...";
						}
					}
					tvShow.setText("加载" + coStr + "  " + values[0] + "%");
				} else {
					tvShow.setText("正在加载");
				}

			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}

		}

		/**
		 * Broadcasts the finished download as a local PushData, raises the contact, member and
		 * enterprise-info refresh keys and closes the dialog; it is called from doInBackground, so
		 * it runs on the background thread.
		 */
		private void runSuccess() {
			PushData data = new PushData();
			data.setMsgType(EnumData.RequestType.GET_ENTERPRISE_CONTACT.order());

			Intent newIntent = new Intent();
			newIntent.setAction("com.fennenor.ss.gobal.NotificationService");
			newIntent.putExtra("pushdata", data);
			SytevioApplication.ctx.sendBroadcast(newIntent);

			BaseUtils.sytevioTeamSay(SytevioApplication.ctx);
			SytevioApplication.addRf(WorkEnum.RefeshKey.CONTACT);
			SytevioApplication.addRf(WorkEnum.RefeshKey.MEMBER);
			SytevioApplication.addRf(WorkEnum.RefeshKey.ENTERPRISE_INFO);
			dissmissDlg();

		}
	}
}
