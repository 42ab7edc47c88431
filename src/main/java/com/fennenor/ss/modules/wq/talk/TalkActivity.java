/*
 * Shows one-to-one chat with a single friend, backed by a local message table and paged through
 * the pull-to-refresh list inherited from SharedTalkActivity. The extras "friend_id" and "selId"
 * pick normal, history or search mode before anything loads. Pages of 15 rows are read with
 * getData, and live changes arrive three ways: a broadcast receiver registered in onResume and
 * dropped in onPause, push notifications, and EventBus refresh events. The in-memory msgs list is
 * shared with TalkListViewAdapter, and every insert or removal goes through addData, removeData or
 * clearData so the inherited talkIds set stays in step with it. Outgoing content of every kind is
 * handed to the lazily created TalkSendUtil.
 */
package com.fennenor.ss.modules.wq.talk;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennenor.ss.R;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.notification.NotificationHelper;
import com.fennenor.ss.component.receiver.ScreenReceiver;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.ShareUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.MyLocData;
import com.fennenor.ss.data.PercentData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.global.GlobalConstants;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.html.LinksData;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.assist.attach.MediaData;
import com.fennenor.ss.data.net.assist.push.PushData;
import com.fennenor.ss.data.net.file.DocData;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.data.net.wq.talk.MsgStatus;
import com.fennenor.ss.data.net.wq.talk.RedPacketData;
import com.fennenor.ss.data.net.wq.talk.TalkListData;
import com.fennenor.ss.data.net.wq.talk.params.HbParams;
import com.fennenor.ss.modules.assist.activity.SharedTalkActivity;
import com.fennenor.ss.modules.assist.talk.TalkClickHandler;
import com.fennenor.ss.modules.assist.talk.TalkDataHandler;
import com.fennenor.ss.modules.wq.talk.assist.TalkListViewAdapter;
import com.fennenor.ss.modules.wq.talk.assist.TalkSendUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.datastorage.file.PathUtil;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TalkActivity extends SharedTalkActivity<MsgData> {

	/**
	 * Conversation rows shown by the adapter; initData replaces this list and hands that instance
	 * to the adapter, so it must not be reassigned after that or the adapter would keep showing
	 * the old list.
	 */
	private ArrayList<MsgData> msgs = new ArrayList<MsgData>();
	private SelData fdContact = null;
	/**
	 * Most recently created instance, set in initView and returned by getInstance; getSendUtil
	 * also builds TalkSendUtil with it.
	 */
	private static TalkActivity ctx;
	private String friendId;

	private MessageReceiver msgReceiver;

	private TalkListViewAdapter lvAdapter;
	private TalkSendUtil sendUtil;

	private boolean isFirstSend = true;// 自已是不是第一次发信息给别人
	/**
	 * Read from the "selId" extra; Bundle.getInt gives 0 when it is absent, which means normal
	 * mode, -1 means history mode, and any other value is the search anchor.
	 */
	private Integer selId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Steps run in a fixed order: initView reads the extras and the contact, initData needs
		// lvTalk and fdContact from it, and initImage scans the msgs that initData has just
		// loaded.
		super.onCreate(savedInstanceState);
		SytevioApplication.removeRf(WorkEnum.RefeshKey.MSG_NEW);
		SytevioApplication.removeRf(WorkEnum.RefeshKey.TALK_STATE);
		setContentView(R.layout.activity_talk);
		EventBus.getDefault().register(this);
		setbReceivePushNotification(true);
		initView();
		initData();
		initListen();
		initImage();
	}

	/**
	 * EventBus delivers posted RefreshEvent objects to this onEvent method while the activity is
	 * registered (between onCreate and onDestroy); only an avatar change redraws rows and reloads
	 * the title.
	 */
	public void onEvent(RefreshEvent event) {
		int type = event.type;
		if (type == EnumDataTwo.RefreshEnum.DISCUSS_AVATAR.getValue()) {
			if (lvAdapter != null)
				lvAdapter.notifyDataSetChanged();
			initContact();
		}
	}

	private void initView() {
		ctx = this;

		friendId = getIntent().getExtras().getString("friend_id");

		selId = getIntent().getExtras().getInt("selId");
		// Example: selId 0 leaves both flags false; -1 sets bHis; 50 sets bSearch.
		if (selId != null && selId.intValue() != 0) {
			if (selId.intValue() == -1) {
				bHis = true;
			} else {
				bSearch = true;
			}
		}
		initControl();

		initContact();
		llTalkBg = (LinearLayout) findViewById(R.id.chatting_lv_bg);
	}

	/**
	 * Reloads the friend's contact record and picks the title-bar right icon by mode: none in
	 * search mode, a search icon in history mode, the chat-detail icon otherwise; the title is cut
	 * to 12 characters by subStrDot.
	 */
	private void initContact() {
		fdContact = ContactUtil.getCMByMid(friendId, "-2", true, true);
		if (fdContact != null) {
			talkTitle = fdContact.getmName();
			if (bSearch) {
				sharedTitleView.initTopBanner(StrUtil.subStrDot(talkTitle, 12));
			} else if (bHis) {
				sharedTitleView.initTopBanner(StrUtil.subStrDot(talkTitle, 12), R.drawable.topbanner_search);
			} else {
				sharedTitleView.initTopBanner(StrUtil.subStrDot(talkTitle, 12), R.drawable.icon_danliao);
			}
		}
	}

	public static TalkActivity getInstance() {
		return ctx;
	}

	@Override
	protected void lastVisiable(PullToRefreshListView plList) {
		if (StrUtil.listNotNull(msgs)) {
			getData(null, msgs.get(msgs.size() - 1).getGlobalMsgId());
		} else {
			loadComplete();
		}
	}

	@Override
	protected void topRefreshDo() {
		getData(msgs.get(0).getGlobalMsgId(), null);
	}

	@Override
	public String getBusinessId() {
		return friendId;
	}

	private void initData() {
		// A new list is created and given to a new adapter, so anything that kept the previous
		// list no longer sees updates.
		msgs = new ArrayList<MsgData>();

		lvAdapter = new TalkListViewAdapter(this, msgs);
		lvTalk.setAdapter(lvAdapter);
		lvAdapter.setContact(fdContact);
		XUtil.getMsgUnArrived(EnumData.RequestType.TALK.order());

		// 注册屏幕开关广播
		registerScreenReceiver();
		if (bHis || bSearch) {
			if (selId != null && selId.intValue() != -1) {
				// Search mode starts just before the anchor: selId 50 gives nexId "49", so the
				// query asks for globalMsgId above 49 in ascending order and the found message
				// heads the page.
				getData(null, "" + (selId.intValue() - 1));
				plTalk.setmListLoadMore(true);
			} else {
				getData(null, null);
			}
		} else {
			getData(null, null);
		}

		getSendUtil().sendOpenFile();
	}

	public ArrayList<MsgData> getMsgs() {
		return msgs;
	}

	@Override
	protected List<? extends BaseData> getItems() {
		return msgs;
	}

	@Override
	public TalkListViewAdapter getLvAdapter() {
		return lvAdapter;
	}

	public String getFriendId() {
		return friendId;
	}

	public boolean isFirstSend() {
		return isFirstSend;
	}

	public void setFirstSend(boolean isFirstSend) {
		this.isFirstSend = isFirstSend;
	}

	/**
	 * Marks the voice message at a position as read in the database by its globalMsgId and sets
	 * the row's voiceRead to 0 in memory.
	 */
	public void modifyVoiceMsg(int position) {
		MsgData msg = msgs.get(position);
		SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
		if (dbUtil != null) {
			getDbUtil().readVoiceByWhere(MsgData.class, "globalMsgId=" + sqlQuote(msg.getGlobalMsgId()));
		}
		msg.setVoiceRead(0);
	}

	private void delVoice(String voiceUrl) {
		if (StrUtil.notEmptyOrNull(voiceUrl)) {
			// Voice names carrying the upload-voice prefix are remote paths, so they are stored
			// locally with every "/" replaced by "_", as "x/a.amr" becomes "x_a.amr"; other names
			// are plain file names under the voice folder.
			if (!voiceUrl.startsWith(String.valueOf(EnumData.RequestType.TALK_UP_VOICE.order()))) {
				File tmp = new File(PathUtil.getVoicePath() + "/" + voiceUrl);
				if (tmp.exists()) {
					tmp.delete();
				}
			} else {
				String voiceUrlLocal = voiceUrl.replaceAll("/", "_");
				File tmp = new File(PathUtil.getVoicePath() + "/" + voiceUrlLocal);
				if (tmp.exists()) {
					tmp.delete();
				}
			}
		}
	}

	/**
	 * Called from every onResume and paired with unregisterReceiver in onPause; a fresh receiver
	 * is built each time so only one is registered at once.
	 */
	private void registerMsgReceiver() {
		msgReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// android提供优先级声明
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction("com.fennenor.ss.gobal.MESSAGE_RECEIVED_ACTION");
		filter.addAction("com.fennenor.ss.gobal.MESSAGE_STATUS_RECEIVED_ACTION");
		filter.addAction("msg_is_read_or_arried_type");
		registerReceiver(msgReceiver, filter);
	}

	@Override
	protected int findPositionByUrl(String url) {
		int position = -1;
		if (url != null && StrUtil.listNotNull(msgs)) {
			for (int i = 0; i < msgs.size(); i++) {
				if (msgs.get(i) != null) {
					String fileInfo = msgs.get(i).getContent();
					int msgType = msgs.get(i).getType();
					if (msgType == EnumData.MsgTypeEnum.FILE.value() || msgType == EnumData.MsgTypeEnum.VIDEO.value()) {
						AttachmentData fileData = AttachmentData.fromString(AttachmentData.class, fileInfo);
						if (fileData != null && fileData.getUrl().equals(url)) {
							position = i;
							break;
						}
					} else if (msgType == EnumData.MsgTypeEnum.IMAGE.value()) {
						if (fileInfo.equalsIgnoreCase(url)) {
							position = i;
							break;
						}
					}
				}
			}
		}
		return position;
	}

	@Override
	public int findPositionById(String sendNo) {
		int position = -1;

		if (StrUtil.listNotNull(msgs)) {
			for (int i = 0; i < msgs.size(); i++) {
				MsgData curData = msgs.get(i);
				if (curData != null && curData.getId() != null && curData.getId().toString().equalsIgnoreCase(sendNo)) {
					position = i;
					break;
				}
			}
		}

		return position;
	}

	/**
	 * Matches on globalMsgId with an exact comparison; used to skip duplicates and to apply status
	 * pushes.
	 */
	private int findPositionSendNo(String sendNo) {
		int position = -1;

		if (StrUtil.listNotNull(msgs)) {
			for (int i = 0; i < msgs.size(); i++) {
				if (msgs.get(i) != null && msgs.get(i).getGlobalMsgId() != null
						&& msgs.get(i).getGlobalMsgId().equals(sendNo)) {
					position = i;
					break;
				}
			}
		}

		return position;
	}

	/**
	 * prevId loads an older page, nexId a newer page, and both null reload the newest page after
	 * clearing the list; with no database helper it only stops the loading spinner.
	 */
	private void getData(String prevId, String nexId) {
		if (getDbUtil() == null) {
			loadComplete();
		} else {
			String whereStr = getWhereStr(prevId, nexId, friendId);// 获取查询条件

			if (bHis) {
				// History mode hides rows whose send_status is at or below ERROR.
				whereStr += " and send_status >" + EnumData.MsgSendStatusEnum.ERROR.value();
			}

			whereStr += getOrder(prevId, nexId);

			List<MsgData> datas = getDbUtil().findAllWhere(MsgData.class, whereStr);
			if (StrUtil.listNotNull(datas)) {
				if ((nexId == null && prevId == null)) {
					clearData();
				}
				// This test holds only when prevId is null and nexId is set, so the forward page
				// is the only one added with the false flag; initial and older pages use true.
				if (prevId == null && (prevId != null || nexId != null)) {
					addToMsgs(datas, false, msgs);
				} else {
					addToMsgs(datas, true, msgs);
				}
				// A forward page shorter than the 15-row limit means the end is reached; for
				// example 12 rows turn load-more off.
				if (nexId != null && datas.size() < 15) {
					plTalk.setmListLoadMore(false);
				}
				lvTalk.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				lvAdapter.notifyDataSetChanged();
				if (prevId == null && nexId == null) {
					// After a full reload the list jumps to the bottom; after an older page the
					// selection moves past the rows just inserted, so 15 new rows put it at 16.
					lvTalk.setSelection(msgs.size());
				} else if (prevId != null) {
					lvTalk.setSelection(datas.size() + 1);
				}
			} else {
				lvTalk.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				plTalk.setmListLoadMore(false);
			}
			loadComplete();
		}
	}

	/**
	 * Builds the WHERE clause for the logged-in user and this friend; adding 0 makes SQLite
	 * compare globalMsgId as a number, so prevId "120" adds " and globalMsgId+0<120" and "9" sorts
	 * below "10". A non-numeric id is logged and the bound is left out.
	 */
	public static String getWhereStr(String prevId, String nexId, String friendId) {
		String tmpStr = "me_id = " + sqlQuote(SytevioApplication.getInstance().getLoginUser().getMid()) + " and friend_id = "
				+ sqlQuote(friendId);
		try {
			if (StrUtil.notEmptyOrNull(prevId)) {
				int preInInt = Integer.parseInt(prevId);
				tmpStr += " and globalMsgId+0<" + preInInt;
			} else if (StrUtil.notEmptyOrNull(nexId)) {
				int nexInInt = Integer.parseInt(nexId);
				tmpStr += " and globalMsgId+0>" + nexInInt;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return tmpStr;
	}

	/**
	 * String.valueOf turns null into the text "null" before sqlEscapeString wraps the value in
	 * single quotes and doubles embedded quotes, as O'Neil becomes 'O''Neil'.
	 */
	private static String sqlQuote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private String getOrder(String prevId, String nexId) {

		// The default is newest first, used for the initial and older pages; a nexId switches to
		// oldest first so the page starts right after the given id.
		String order = " order by time+0 desc, globalMsgId+0 desc limit 0,15";

		if (StrUtil.notEmptyOrNull(nexId)) {
			order = " order by time+0, globalMsgId+0 limit 0,15";
		}

		return order;
	}

	/**
	 * Reads up to 100 rows newer than the last loaded message, oldest first, and appends them;
	 * with an empty list nothing is queried but the spinner is still stopped.
	 */
	private void getNewMsgs() {
		if (StrUtil.listNotNull(msgs) && msgs.size() > 0) {
			StringBuffer meAndfriend = new StringBuffer();
			meAndfriend.append("me_id = ").append(sqlQuote(getMid())).append(" and friend_id = ").append(sqlQuote(friendId))
					.append(" and globalMsgId+0  > " + sqlQuote(msgs.get(msgs.size() - 1).getGlobalMsgId()) + "+0");
			if (getDbUtil() != null) {
				List<MsgData> datas = getDbUtil().findTalkByWhereAsc(MsgData.class, meAndfriend.toString(), 0, 100);
				if (StrUtil.listNotNull(datas)) {
					addToMsgs(datas, false, msgs);
					getLvAdapter().notifyDataSetChanged();
				}
			}
		}

		loadComplete();
	}

	private void registerScreenReceiver() {
		// On screen-on the newest page is reloaded, but only in normal mode, so history and search
		// positions are kept.
		screenReceiver = new ScreenReceiver() {
			@Override
			public void screenOnDo() {
				if (!bHis && !bSearch)
					getData(null, null);
			}
		};
		screenReceiver.registerScreenReceiver(this);
	}

	@Override
	public void onClick(View v) {
		// Left button runs the shared-state cleanup before closing; right button opens message
		// search in history mode and the chat detail screen otherwise.
		if (v == sharedTitleView.getButtonLeft()) {
			backDo();
			finish();
		}

		if (v == sharedTitleView.getButtonRight()) {
			if (bHis) {
				Intent intent = new Intent(ctx, TalkSearchActivity.class);
				intent.putExtra("search_type", WorkEnum.SearchEnum.S_NET_MSG.value());
				intent.putExtra("search_mid", friendId);
				startActivity(intent);
			} else {
				Intent intent = new Intent(ctx, TalkDetailActivity.class);
				intent.putExtra("friend_id", friendId);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void deleteContent(int position) {
		MsgData msg = msgs.get(position);
		if (msg != null) {
			if (bHis && StrUtil.notEmptyOrNull(msg.getGlobalMsgId())) {
				String sendNo = msg.getGlobalMsgId();
				delNetMsg(sendNo);
				if (StrUtil.notEmptyOrNull(sendNo)) {
					getDbUtil().deleteByWhere(MsgData.class, "globalMsgId = " + sqlQuote(sendNo));
				}
			} else {
				MsgData tmp = getDbUtil().findById(msg.getId(), MsgData.class);
				if (tmp != null && StrUtil.notEmptyOrNull(tmp.getGlobalMsgId())) {
					delNetMsg(tmp.getGlobalMsgId());
				}
				getDbUtil().delete(msg);
			}
			removeData(position, msg);
			lvAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void receivePushNotifi(PushData data) {
		super.receivePushNotifi(data);

		if (data != null) {
			if (StrUtil.notEmptyOrNull(data.getMessage())) {
				int msgType = data.getMsgType();
				// Only state changes and message-back pushes are handled; a state change is
				// applied only when its me_id is this friend, a message-back push always.
				if (msgType == EnumData.PushType.TALK_STATE_MODIFY.order() || msgType == EnumData.PushType.TALK_BACK.order()) {

					MsgData msgData = MsgData.fromString(MsgData.class, data.getMessage());
					if (msgData == null) {
						L.e(data.toString());
					} else {
						if (friendId.equals(msgData.getMe_id()) || msgType == EnumData.PushType.TALK_BACK.order()) {
							if (msgType == EnumData.PushType.TALK_STATE_MODIFY.order()) {
								recMsgState(msgData);
							} else if (msgType == EnumData.PushType.TALK_BACK.order()) {
								recMsgBack(msgData);
							}
						}
					}

				}
			}
		}

	}

	/**
	 * Finds the stored row whose globalMsgId equals the pushed sendNo and puts that database copy
	 * in place of the list row at the same position.
	 */
	private void recMsgBack(MsgData msgData) {
		MsgData tmpData = getDbUtil().findByWhere(MsgData.class, "globalMsgId=" + sqlQuote(msgData.getSendNo()));
		if (tmpData != null) {
			int pos = findPositionById("" + tmpData.getId());
			if (StrUtil.listNotNull(msgs) && pos != -1) {
				removeData(pos, msgData);
				addData(pos, tmpData);
				lvAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Copies the pushed globalMsgId and send status onto the row found by local id, then removes
	 * and re-adds it at the same index so talkIds is refreshed.
	 */
	private void recMsgState(MsgData msgData) {
		int pos = findPositionById("" + msgData.getId());
		if (StrUtil.listNotNull(msgs) && pos != -1) {
			MsgData localData = msgs.get(pos);

			localData.setGlobalMsgId(msgData.getGlobalMsgId());
			localData.setSend_status(msgData.getSend_status());

			removeData(pos, msgData);
			addData(pos, localData);
			lvAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// The image-picker result is read from the application's shared selection, not from
			// the intent, so it runs even when data is null; the selection is cleared after every
			// image is sent.
			if (requestCode == 311) {
				ArrayList<String> selectImgStrs = SytevioApplication.getInstance().getSelectedImgs();
				for (int i = 0; i < selectImgStrs.size(); i++) {
					MediaData mediaData = new MediaData(selectImgStrs.get(i));
					mediaData.setContentType(EnumData.MsgTypeEnum.IMAGE.value());
					getSendUtil().sendFile(mediaData);
				}
				SytevioApplication.getInstance().getSelectedImgs().clear();
			}

			if (data != null) {
				switch (requestCode) {
				case 318:// 得到红包文字消
					// The red-packet parameters come from a static field set by TalkClickHandler
					// and are cleared after use so a later result cannot reuse them;
					// "openLastPacket" also sets getFinish to 1.
					HbParams hbParams = TalkClickHandler.lastHbParams;
					if (hbParams != null) {
						String callback = data.getStringExtra("RESULT_TAG");
						if (callback != null && callback.length() > 0 && callback.equals("openPacket")) {
							getHbMsg(hbParams);
							sendHbOpen(hbParams);
						} else if (callback != null && callback.length() > 0
								&& callback.equals("openLastPacket")) {
							getHbMsg(hbParams);
							hbParams.setGetFinish(1);
							sendHbOpen(hbParams);
						}
						TalkClickHandler.lastHbParams = null;
					}
					break;
				case 313: // 本地文件
					MediaData mediaData = new MediaData();

					String path = data.getExtras().getString("FILE-PATH");
					mediaData.setPath(path);
					mediaData.setContentType(EnumData.MsgTypeEnum.FILE.value());

					File tmp = new File(path);
					if (tmp.exists() && tmp.length() > 0) {
						// Files must exist, be non-empty and stay under 314572800 bytes, which is
						// 300 × 1024 × 1024 and matches the 300MB in the toast text.
						if (tmp.length() < 314572800L) {
							getSendUtil().sendFile(mediaData);
						} else {
							L.toastShort("文件大小不能超过300MB!");
						}
					} else {
						L.toastShort("文件不存在!");
					}
					break;
				case 314: // 网络文件
					// The picked network document arrives as JSON under "FILE-PATH" and is turned
					// into attachment data with auto-download and download type set to null before
					// sending.
					DocData docData = BaseData.fromString(DocData.class, data.getExtras().getString("FILE-PATH"));

					AttachmentData attachmentData = new AttachmentData(docData.getId(), docData.getDocName(),
							docData.getType(), docData.getFileSize(), docData.getUrl());
					attachmentData.setAutoDownload(null);
					attachmentData.setDownloadType(null);
					getSendUtil().sendNetFile(attachmentData, EnumData.MsgTypeEnum.FILE.value());
					break;
				case 201:
					Long time = data.getExtras().getLong("video_time");
					String filePath = data.getExtras().getString("video_path");
					Uri fileUri = (Uri) data.getExtras().getParcelable("video_uri");

					MediaData med = new MediaData();
					med.setPath(filePath);
					med.setDuration(time);
					med.setFileUri(fileUri);
					med.setContentType(EnumData.MsgTypeEnum.VIDEO.value());

					File videoFile = new File(filePath);
					if (videoFile.exists() && videoFile.length() > 0) {
						if (videoFile.length() < 314572800L) {
							getSendUtil().sendFile(med);
						} else {
							L.toastShort("文件大小不能超过300MB!");
						}
					} else {
						L.toastShort("文件不存在!");
					}
					// The same result is also checked for red-packet extras, which send something
					// only when "envelopesID" is present.
					resultRedPacket(data);
					break;
				case 316: // 连接
					LinksData linksData = (LinksData) data.getExtras().getSerializable("linksData");
					if (linksData != null && StrUtil.notEmptyOrNull(linksData.getContent())) {
						MsgData msgData = new MsgData();
						msgData.setContent(linksData.toString());
						msgData.setType(EnumData.MsgTypeEnum.LINK.value());

						getSendUtil().sendData(msgData);
					}
					break;
				case 119:
					MyLocData locData = (MyLocData) data.getExtras().getSerializable("key_loc_data");
					// A location is sent only when it has a latitude.
					if (locData != null && locData.getLatitude() != null) {
						getSendUtil().sendPos(locData);
					}
					break;
				case 317:
					resultRedPacket(data);
					break;
				}
			}
		}
	}

	/**
	 * Builds red-packet data from the result extras and sends it only when the envelope id is
	 * non-empty.
	 */
	private void resultRedPacket(Intent data) {
		String envelopId = data.getStringExtra("envelopesID");
		String envelopeMessage = data.getStringExtra("envelopeMessage");
		String envelopeName = data.getStringExtra("envelopeName");

		RedPacketData redPacketData = new RedPacketData(envelopId, envelopeMessage, envelopeName);
		if (redPacketData != null && StrUtil.notEmptyOrNull(redPacketData.getEnvId())) {
			getSendUtil().sendRedPacket(redPacketData);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		initVoiceMode();
		initTalkBg(friendId);
		// After a delay, marks all of this friend's messages read in the database and sends the
		// read receipt; getSendUtil is called first so the send helper exists.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getDbUtil() != null)
					getDbUtil().readAllByWhere(MsgData.class, "friend_id=" + sqlQuote(friendId));
				getSendUtil();
				TalkSendUtil.sendMsgIsRead(friendId);
			}
		}, GlobalConstants.DELAY_TIME.intValue());

		SytevioApplication.getInstance().setBackground(false);
		registerMsgReceiver();
		NotificationHelper.clearNotificationById();

		// The upload and download progress receivers are registered only if set, mirroring the
		// null checks in onPause, since unregistering a receiver that was never registered throws.
		if (attachReceive != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.fennenor.ss.UploadCountService");
			filter.setPriority(Integer.MAX_VALUE);
			this.registerReceiver(attachReceive, filter);
		}

		if (downReceive != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.fennenor.ss.DownloadCountService");
			filter.setPriority(Integer.MAX_VALUE);
			this.registerReceiver(downReceive, filter);
		}

		// Rows whose friend_id equals the logged-in id and that have not yet succeeded are swapped
		// for their current database copy at the same index.
		if (SytevioApplication.wantRf(WorkEnum.RefeshKey.TALK_STATE, true)) {
			for (int i = 0; i < msgs.size(); i++) {
				MsgData tmpData = msgs.get(i);
				if (tmpData != null && tmpData.getFriend_id().equalsIgnoreCase(getMid())) {
					if (tmpData.getSend_status() != EnumData.MsgSendStatusEnum.SUCCEED.value()) {
						MsgData mData = getDbUtil().findById(tmpData.getId(), MsgData.class);
						if (mData != null) {
							removeData(i, tmpData);
							addData(i, mData);
						}
					}
				}
			}
			getLvAdapter().notifyDataSetChanged();
		}

		// Messages that arrived while paused are appended here instead of reloading the whole
		// page.
		if (SytevioApplication.wantRf(WorkEnum.RefeshKey.MSG_NEW)) {
			getNewMsgs();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}

		if (attachReceive != null) {
			unregisterReceiver(attachReceive);
		}
		if (downReceive != null) {
			unregisterReceiver(downReceive);
		}
		SytevioApplication.getInstance().setBackground(true);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Writes or updates this friend's entry in the conversation list with the latest message's
	 * text and the current time; nothing happens without a contact record.
	 */
	public void addToTalkList() {// 把对方加入到信息列表
		if (fdContact != null) {
			TalkListData talkList = new TalkListData();
			talkList.setAvatar(friendId);
			talkList.setType(EnumData.RequestType.TALK.order());

			talkList.setBusiness_id(fdContact.getsId());
			talkList.setTitle(fdContact.getmName());
			talkList.setTime(String.valueOf(System.currentTimeMillis()));
			if (StrUtil.listNotNull(msgs)) {
				String content = getSendContent(msgs.get(msgs.size() - 1));
				talkList.setContent(content);
			}
			talkList.setCoId(SytevioApplication.getgMCoId());
			talkList.setBusiness_type(EnumDataTwo.MsgBusinessType.TALK.value());

			XUtil.upadteTalkList(talkList);
		}
	}

	@Override
	public void resendMsg(int position) {
		MsgData msg = msgs.get(position);
		if (msg != null) {
			msg.setSend_status(EnumData.MsgSendStatusEnum.SENDING.value());
			lvAdapter.setMsgs(msgs);
			getSendUtil().sendData(msg, false);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		backDo();
	}

	/**
	 * Clears application-wide selection state so a later chat screen does not pick up items chosen
	 * here.
	 */
	private void backDo() {
		SytevioApplication.transData = null;
		SytevioApplication.getInstance().getSelectedImgs().clear();
		SytevioApplication.getInstance().getSelectedSourceList().clear();
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if ("com.fennenor.ss.gobal.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {// 自己或别人后发数据
				// Incoming messages are stamped as succeeded and from the friend, summarised in
				// the conversation list (images as "[图片]", meaning "[image]", which also flags the
				// image list for rebuild) and saved.
				lvTalk.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				String message = intent.getStringExtra("message");
				String global_msgid = intent.getStringExtra("key_globalmsgid");
				MsgData temp = MsgData.fromString(MsgData.class, message);
				temp.setSend_status(EnumData.MsgSendStatusEnum.SUCCEED.value());
				temp.setWho(EnumData.MsgSendPeopleEnum.FRIEND.value());
				temp.setGlobalMsgId(global_msgid);

				TalkListData talkList = new TalkListData();
				talkList.setBusiness_id(temp.getFriend_id());
				talkList.setTitle(temp.getTitle());
				talkList.setContent(temp.getContent());
				talkList.setAvatar(temp.getPic());
				talkList.setType(EnumData.RequestType.TALK.order());
				talkList.setTime(TimeUtils.getLongTime());
				if (temp.getType() == EnumData.MsgTypeEnum.IMAGE.value()) {
					talkList.setContent("[图片]");
					bImageInit = true;
				} else {
					talkList.setContent(temp.getContent());
				}
				talkList.setCoId(SytevioApplication.getgMCoId());
				talkList.setBusiness_type(EnumDataTwo.MsgBusinessType.TALK.value());

				XUtil.upadteTalkList(talkList);
				if (friendId.equals(temp.getFriend_id())) {
					// Rows for this conversation are stored with readed 0 and rows for other chats
					// with 1.
					temp.setReaded(0);
				} else {
					temp.setReaded(1);
				}
				getDbUtil().saveMsgSafety(temp, global_msgid);

				StringBuffer sb = new StringBuffer();
				// The local id is taken as the largest id in tb_talk, or 1 when the table is
				// empty, which assumes the row just saved got the highest id.
				sb.append("select  ifnull(max(id),1) as max_id from tb_talk");
				int max_id = getDbUtil().findDbModelBySQL(sb.toString()).getInt("max_id");
				temp.setId(max_id);
				if (friendId.equals(temp.getFriend_id())) {

					// Duplicates are dropped by globalMsgId, so a message already on screen is not
					// added twice.
					if (findPositionSendNo(temp.getGlobalMsgId()) == -1) {
						addToMsgs(temp, msgs);
					}

					lvAdapter.notifyDataSetChanged();
				}
			} else if ("msg_is_read_or_arried_type".equals(intent.getAction())) {
				lvAdapter.notifyDataSetChanged();
			} else if ("com.fennenor.ss.gobal.MESSAGE_STATUS_RECEIVED_ACTION".equals(intent.getAction())) {
				// A status push updates the database first and then the matching row's send
				// status, if that row is loaded.
				MsgStatus status = MsgStatus.fromString(MsgStatus.class, intent.getStringExtra("push_msg_status"));
				if (status != null) {
					XUtil.modifyMsg(status.getGlobalMsgId(), String.valueOf(status.getSendType()));
					int pos = findPositionSendNo(status.getGlobalMsgId());
					if (pos != -1) {
						msgs.get(pos).setSend_status(status.getSendType());
						lvAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	public void deleteConfirm(final int position) {

		Dialog mDialog = DialogUtil.initCommonDialog(this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					deleteContent(position);
					break;
				}
				dialog.dismiss();
			}
		}, "确定要删除吗?");
		mDialog.show();
	}

	/**
	 * Collects the content of every image row, in list order, as the source list for the picture
	 * viewer.
	 */
	private void initImage() {
		mImageLists = new ArrayList<>();
		if (StrUtil.listNotNull(msgs)) {
			for (MsgData data : msgs) {
				if (data.getType() == EnumData.MsgTypeEnum.IMAGE.value()) {
					mImageLists.add(data.getContent());
				}
			}
		}
	}

	@Override
	public void shareImg(final int position) {
		MsgData msg = msgs.get(position);
		if (msg != null) {
			String msgConet = msg.getContent();
			if (!StrUtil.isEmptyOrNull(msgConet)) {
				// Local images are shared as files; remote ones only if their middle-size
				// thumbnail, keyed by the URL plus "&th=", is in the bitmap cache, otherwise a
				// "picture not found" toast is shown.
				if (PathUtil.isPathInDisk(msgConet)) {
					File file = new File(msgConet);
					if (file.exists()) {
						ShareUtil.getInstance(TalkActivity.this).share(TalkActivity.this, null,
								new UMImage(TalkActivity.this, file));
					} else {
						L.toastShort("图片未找到,分享失败~");
					}

				} else {
					String fileUrl = msgConet + "&th=" + EnumData.ImageThumbTypeEnums.THUMB_MIDDLE.value();
					Bitmap bitmap = getBitmapUtil().getBitmapFromCache(fileUrl);
					if (bitmap == null) {
						bitmap = getBitmapUtil().getBitmapFromCache(fileUrl);
					}
					if (bitmap != null) {
						ShareUtil.getInstance(TalkActivity.this).share(TalkActivity.this, null,
								new UMImage(TalkActivity.this, bitmap));
					} else {
						L.toastShort("图片未找到,分享失败~");
					}
				}
			}

		}

	}

	@Override
	public void imageClick(final int position) {
		int pos = 0;
		MsgData data = msgs.get(position);

		if (bImageInit) {
			bImageInit = false;
			initImage();
		}

		if (StrUtil.listNotNull(mImageLists)) {
			pos = mImageLists.size() - 1;
			// 清除内存缓存中的图片，并找到当前图片的位置
			for (int i = mImageLists.size() - 1; i >= 0; i--) {
				String key = mImageLists.get(i);
				getBitmapUtil().getMemoryCache().remove(key);
				getBitmapUtil().getMemoryCache().remove(ImageDownloader.Scheme.FILE.wrap(key));
				if (key.equals(data.getContent())) {
					pos = i;
				}
			}
			XUtil.viewMorePicture(TalkActivity.this, mImageLists, pos);
		}
	}

	@Override
	protected void refeshDownPercent(int iPercent, int position) {
		if (position != -1 && StrUtil.listNotNull(msgs)) {
			MsgData msgData = msgs.get(position);
			if (msgData != null) {
				if (iPercent == -2) {
					msgData.setProgress(null);
					L.toastShort("下载文件失败，请稍后再试");
				} else {
					msgData.setProgress(iPercent);
				}

				removeData(position, msgData);
				msgData.setProgress(iPercent);
				addData(position, msgData);
				lvAdapter.setMsgs(msgs);
			}
		}
	}

	@Override
	protected void refeshSendPercent(PercentData percentData, int position) {
		// Accepts only positions from 0 to size - 1, so a position from a stale upload callback is
		// ignored.
		if (StrUtil.listNotNull(msgs) && position >= 0 && msgs.size() - 1 >= position) {

			MsgData msg = msgs.get(position);
			if (msg == null) {
				L.e("错误啦，没找到");
			} else {
				msg.setProgress(percentData.getPercent());
				lvAdapter.setMsgs(msgs);
			}
		}
	}

	private void delNetMsg(String sendNo) {
	}

	/**
	 * Created on first use and then reused for every send.
	 */
	public TalkSendUtil getSendUtil() {
		if (sendUtil == null) {
			sendUtil = new TalkSendUtil(ctx);
		}
		return sendUtil;
	}

	@Override
	protected void sendTextDo(String content) {
		getSendUtil().sendText(content);

	}

	@Override
	protected void sendVoiceDo(String fileName, int vs) {
		MediaData mediaData = new MediaData(fileName);
		mediaData.setContentType(EnumData.MsgTypeEnum.VOICE.value());
		mediaData.setPlayTime(vs);
		getSendUtil().sendFile(mediaData);
	}

	@Override
	protected void modOthData(MsgData data) {
	}

	/**
	 * A null position appends; otherwise the row is inserted at that index, and its key goes into
	 * talkIds either way.
	 */
	public void addData(Integer pos, MsgData tpro) {
		talkIds.add(TalkDataHandler.getOnceId(tpro));
		if (pos == null) {
			msgs.add(tpro);
		} else {
			msgs.add(pos, tpro);
		}

	}

	/**
	 * Removes the row at pos, but takes the talkIds key from the given object, so callers pass the
	 * message being replaced.
	 */
	public void removeData(int pos, MsgData tmp) {
		msgs.remove(pos);
		talkIds.remove(TalkDataHandler.getOnceId(tmp));
	}

	public void clearData() {
		msgs.clear();
		talkIds.clear();
	}

}
