/*
 * Shows one discussion's message thread, keeps it in step with the local database, and sends new
 * messages through a lazily created DiscussProSendUtil. Startup runs in a fixed order: initView
 * takes discussData from dataParam, and only then does loadData query rows by its dId, so swapping
 * those steps would query with no discussion. The displayed list lives in progresses, and addData,
 * removeData and clearData keep the inherited talkIds set matching it. Push notifications,
 * screen-on events, resume-time refresh flags and pull-to-refresh each feed getDataFromDb or
 * replace single items in place. onResume registers the two progress receivers and onPause
 * unregisters them.
 */
package com.fennenor.ss.modules.work.discuss;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.AttachService;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.notification.NotificationHelper;
import com.fennenor.ss.component.receiver.ScreenReceiver;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.LnUtil;
import com.fennenor.ss.component.utils.RcUtil;
import com.fennenor.ss.component.utils.ShareUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.ArtData;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.MyLocData;
import com.fennenor.ss.data.PercentData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.html.LinksData;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.assist.attach.MediaData;
import com.fennenor.ss.data.net.assist.push.PushData;
import com.fennenor.ss.data.net.assist.send.WaitSendData;
import com.fennenor.ss.data.net.file.DocData;
import com.fennenor.ss.data.net.work.discuss.DiscussData;
import com.fennenor.ss.data.net.work.discuss.DiscussProgress;
import com.fennenor.ss.data.net.wq.talk.RedPacketData;
import com.fennenor.ss.data.net.wq.talk.TalkListData;
import com.fennenor.ss.data.net.wq.talk.params.HbParams;
import com.fennenor.ss.modules.assist.PageErrorActivity;
import com.fennenor.ss.modules.assist.activity.SharedTalkActivity;
import com.fennenor.ss.modules.assist.talk.TalkClickHandler;
import com.fennenor.ss.modules.assist.talk.TalkDataHandler;
import com.fennenor.ss.modules.work.discuss.assist.DiscussHandle;
import com.fennenor.ss.modules.work.discuss.assist.DiscussProSendUtil;
import com.fennenor.ss.modules.work.discuss.assist.DiscussProgressAdapter;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.sytevio.utils.DeviceUtil;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.datastorage.file.PathUtil;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscussProgressActivity extends SharedTalkActivity<DiscussProgress> {

	/**
	 * Set in initView, so getInstance returns the most recently created instance of this screen,
	 * or null before any has been created.
	 */
	protected static DiscussProgressActivity ctx;
	public static DiscussProgressActivity getInstance() {
		return ctx;
	}

	/**
	 * Maps each inserted mention text, from the "@" through its trailing space, to the contact it
	 * stands for. delCharDo looks entries up by that exact key, and the mention-picker result
	 * replaces the whole map.
	 */
	private Map<String, ArtData> choosePeople;
	public DiscussData discussData ;
	protected DiscussProgressAdapter lvAdapter;
	
	/**
	 * The code treats index 0 as the oldest loaded message and the last index as the newest.
	 * topRefreshDo pages backward from index 0, and onResume pages forward from the last item.
	 */
	protected List<DiscussProgress> progresses = new ArrayList<DiscussProgress>();
	
	public static boolean isBack;
	protected boolean bUp = false;// 判断是滑动加载更多还是刷新最新的数据
	/**
	 * When true, backDo copies the last message into the conversation list through addToTalkList.
	 * It is set by setbSend and by the result branch that opens a red packet.
	 */
	private boolean bSend = false;// 判断是否发送信息当返回键
	/**
	 * Row limit for each database page. showMoreCount raises it to the unread count when that is
	 * 15 or more, so the first page holds every unread message.
	 */
	private int  pageSize = 15; // 当前页条数
	public static boolean isHbOpen = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both refresh flags are dropped before the first load, because createDo reads the
		// database fresh anyway and onResume would otherwise reload at once.
		SytevioApplication.removeRf(WorkEnum.RefeshKey.MSG_NEW);
		SytevioApplication.removeRf(WorkEnum.RefeshKey.TALK_STATE);
		this.setContentView(R.layout.activity_talk);
		llTalkBg = (LinearLayout) findViewById(R.id.chatting_lv_bg);
		// choosePeople is only assigned after this call, so nothing reached from createDo may
		// touch it.
		createDo();
		
		choosePeople = new HashMap<String , ArtData>();
	}

	/**
	 * Order matters here: initView must set discussData before loadData and initTalkBg read its
	 * dId.
	 */
	protected void createDo() {
		this.setbReceivePushNotification(true);
		tvNewCount = (TextView) findViewById(R.id.tv_new_count);
		initView();
		loadData();
		initListen();
		initTalkBg(discussData.getdId());
	}
	
	public void loadData() {
		// initData does a full reload: the list is cleared, unread messages are counted, and the
		// newest page is read, before any pending file sends are started.
		initData();
		// A new screen receiver is created on each call; it reloads the newest page whenever the
		// screen turns on.
		registerScreenReceiver();
	}
	

	@SuppressWarnings("rawtypes")
	private void initView() {
		// The adapter below is built with ctx, so ctx must be assigned first.
		ctx = this;
		discussData = (DiscussData) dataParam;
		initControl();
		lvAdapter = new DiscussProgressAdapter(ctx);
		lvTalk.setAdapter(lvAdapter);
		initHeader();
	}
	
	@Override
	protected String getBusinessId() {
		return discussData.getdId();
	}
	
	protected void initData() {
		this.setbReceivePushNotification(true);
		getDataFromDb(null,null);
		this.getSendUtil().sendOpenFile();
	}
	
	public DiscussData getDiscussData() {
		return discussData;
	}

	public List<DiscussProgress> getProgresses() {
		return progresses;
	}

	@Override
	protected List<? extends BaseData> getItems() {
		return progresses;
	}

	@Override
	public DiscussProgressAdapter getLvAdapter() {
		return lvAdapter;
	}
	
	public Map<String, ArtData> getChoosePeople() {
		return choosePeople;
	}

	public void setChoosePeople(Map<String, ArtData> choosePeople) {
		this.choosePeople = choosePeople;
	}

	public void setbSend(boolean bSend) {
		this.bSend = bSend;
	}
	

	/**
	 * Candidate mentions come from the discussion's members. The picker opens only when at least
	 * one candidate exists, and paramMid keeps the current selection for ContactUtil.atReslut when
	 * the picker's result arrives.
	 */
	protected void atPeopleDo() {
		paramMid = this.getSelectData().getParamMidStr("", false);
		// 可以选择的人 
		ArrayList<String> posMids = DiscussHandle.getArtList(discussData, false);
		if (StrUtil.listNotNull(posMids)) {
			this.getSelectData().setCanSelctMids(posMids);
			this.getSelectData().setSelCoId(discussData.getgCoId());
			ContactUtil.atOthers(ctx, this.getSelectData(), false);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		initVoiceMode();
		
		// Each resume refetches the discussion details from the server, so the title and remind
		// icon stay current.
		if (discussData != null) {
			this.getDiscussDetail(discussData.getdId());
		}
		
		SytevioApplication.getInstance().setDiscussIsBackground(false);
		
		if (null != downReceive) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.fennenor.ss.DownloadCountService");
			// Each receiver is registered with the highest priority on every resume and
			// unregistered in onPause, keeping the two calls paired.
			filter.setPriority(Integer.MAX_VALUE);
			registerReceiver(downReceive, filter);
		}

		if (null != attachReceive) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.fennenor.ss.UploadCountService");
			filter.setPriority(Integer.MAX_VALUE);
			registerReceiver(attachReceive, filter);
		}
		
		NotificationHelper.clearNotificationById();
		
		if (SytevioApplication.wantRf(WorkEnum.RefeshKey.DISCUSS_BG, true)) {
			initTalkBg(discussData.getdId());
		}
		
		// For the current user's own messages whose send status is set and not SUCCEED, the row is
		// re-read by globalId and swapped in at the same index. Using removeData and addData keeps
		// talkIds matching the list.
		if (SytevioApplication.wantRf(WorkEnum.RefeshKey.TALK_STATE, true)) {
			for (int i = 0; i < this.progresses.size(); i++) {
				DiscussProgress tmpData = this.progresses.get(i);
				if (tmpData != null && tmpData.getMid().equalsIgnoreCase(this.getMid())) {
					if (tmpData.getSendStatus() != null) {
						if (tmpData.getSendStatus() != EnumData.MsgSendStatusEnum.SUCCEED.value()) {
							DiscussProgress mData = getDbUtil().findById(tmpData.getGlobalId(), DiscussProgress.class);
							if (null != mData) {
								this.removeData(i, tmpData);
								this.addData(i, mData);
							}
						}
					}
				}
			}
			getLvAdapter().notifyDataSetChanged();
		}
		
		// With messages already loaded, rows whose cDate is at or after the newest loaded cDate
		// are fetched. With an empty list the flag is cleared and a full reload runs instead.
		if (SytevioApplication.wantRf(WorkEnum.RefeshKey.MSG_NEW)) {
			L.e("有新消息刷新");
			if (this.progresses.size() > 0) {
				DiscussProgress tmpProgress = this.progresses.get(this.progresses.size() - 1);
				try {
					this.getDataFromDb(null, tmpProgress.getcDate());
				} catch (NumberFormatException e) {
					// A failed parse is only logged, together with the item whose cDate was used,
					// and the refresh is skipped.
					L.e("添加进去不成功的对象 == " + tmpProgress.toString());
					e.printStackTrace();
				}
			} else {
				SytevioApplication.removeRf(WorkEnum.RefeshKey.MSG_NEW);
				this.getDataFromDb(null, null);
			}
		}
	}

	@Override
	protected void delCharDo(KeyEvent keyevent) {
		super.delCharDo(keyevent);
		if (choosePeople.size() != 0) {
			if (keyevent.getAction() == KeyEvent.ACTION_DOWN) {
				// The text is captured on key down so it can be compared with the text on key up.
				keyDownStr = this.getEtInput().getText().toString();
			} else if (keyevent.getAction() == KeyEvent.ACTION_UP) {
				keyUpStr = this.getEtInput().getText().toString();

				int index = GlobalUtil.getNotEqualIndex(keyDownStr, keyUpStr);
				// Proceeds only when the character that differs in the pre-key text is a space,
				// that is, the end of a mention.
				if (index != -1 && (keyDownStr.substring(index, index + 1).equalsIgnoreCase(" "))) {
					StringBuffer builder = new StringBuffer(keyDownStr);
					int lastAlt = builder.lastIndexOf("@", index);
					if (lastAlt != -1 && lastAlt < index + 1) {
						String delArt = keyDownStr.substring(lastAlt, index + 1);
						String textContent = this.getEtInput().getText().toString();
						if (!StrUtil.isEmptyOrNull(textContent)) {
							// 去掉选中@的人
							String removeStr = delArt.trim();
							if (null != removeStr) {
								// Only the mention just edited, starting at lastAlt, is removed.
								textContent = textContent.substring(0, lastAlt) + textContent.substring(lastAlt + removeStr.length());
								this.getEtInput().setText(textContent);

								this.getEtInput().setSelection(index - removeStr.length());
								
								//去掉选中的人
								ArtData artData = choosePeople.get(delArt);
								if (artData != null) {
									if (StrUtil.notEmptyOrNull(artData.getMid()))
										this.getSelectData().getSelMids().remove(artData.getMid());
								}
								
								// The key keeps its trailing space, matching how entries in
								// choosePeople are keyed.
								choosePeople.remove(delArt);
							}
						}
					}
				}
			}
		}
	}
	

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		// The discussion is marked read on every pause, so messages seen while the screen was open
		// do not stay counted as unread.
		this.readDo();

		// The application-wide flag marks this discussion screen as in the background until the
		// next onResume.
		SytevioApplication.getInstance().setDiscussIsBackground(true);

		if (null != downReceive) {
			unregisterReceiver(downReceive);
		}

		if (null != attachReceive) {
			unregisterReceiver(attachReceive);
		}
	}
	
	/**
	 * @Title: getDiscussDetail 
	 * @Description: 获取会议详情
	 * @param dId
	 */
	public void getDiscussDetail(String dId) {
		if (dId != null) {
			final ServiceParams params = DiscussHandle.getDiscussDetailParam(dId);
			params.setHasCoId(false);
			final String keyId = RcUtil.getDiscussDetailKey(dId);
			// The requester carries keyId. onResult accepts a reply only when its id matches that
			// key, so replies to other requests are ignored.
			UserService.getDataFromServer(false, params, new ServiceRequester(this, keyId) {

				@Override
				public void onResult(ResultEx result) {
					if (result.isSuccess() && getId().equalsIgnoreCase(keyId)) {
						DiscussData tmpData = result.getDataObject(DiscussData.class);
						if (null != tmpData) {
							// A successful reply replaces discussData entirely, and the remind
							// icon and banner title are rebuilt from the new object.
							discussData = tmpData;
							initRemindMode();
							sharedTitleView.initTopBanner(DiscussHandle.getDiscussTitle(discussData));
						}
					}
				}

				@Override
				public void onError(Integer statsCode) {
					// For these two status codes the discussion is marked read, an error page
					// opens and this screen closes.
					if (statsCode == -651 || statsCode == -657) {
						XUtil.mcRead(discussData.getdId());
						startToActivity(PageErrorActivity.class);
						finish();
					}
				}
			});
		}
	}

	protected void initHeader() {
		if (null != discussData) {
			// The banner title comes from the inherited key field; with no discussion the title is
			// empty.
			talkTitle = key;
			sharedTitleView.initTopBanner(key,R.drawable.icon_qunliao);
			sharedTitleView.getButtonRight2().setVisibility(View.VISIBLE);
			sharedTitleView.getButtonRight2().setImageResource(R.drawable.icon_yuejuliebiao);
		} else {
			talkTitle = "";
		}
	}
	
	private void initRemindMode() {
		if (null != discussData && null != discussData.getRemind()) {
			sharedTitleView.getIvTitleIcon().setImageResource(R.drawable.discuss_remind);
			// Remind is parsed as an integer. The value 2 shows the icon and any other number
			// hides it. A non-numeric value makes Integer.valueOf throw NumberFormatException.
			if (Integer.valueOf(discussData.getRemind()) == 2) {
				sharedTitleView.getIvTitleIcon().setVisibility(View.VISIBLE);
			} else {
				sharedTitleView.getIvTitleIcon().setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * There are three modes. Both arguments null means a full reload of the newest page. A prevId
	 * means older messages with cDate below it. A nextId means newer messages with cDate at or
	 * after it. An example query is "dId = 'abc' AND cDate+0<1000 ORDER BY cDate desc, rpId+0 DESC
	 * LIMIT 0,15".
	 */
	protected void getDataFromDb(Long prevId , Long nextId) {
		// The pull-to-refresh indicator is finished first, so it stops even when no database is
		// available.
		loadComplete();
		
		if (getDbUtil() != null) {
			if (prevId == null && nextId == null){
				showMoreCount();
			}
			String paramWhere = this.getDbWhere(prevId, nextId) + this.getOrder(prevId, nextId);
			L.e(paramWhere);
			List<DiscussProgress> tmp = getDbUtil().findAllByWhere(DiscussProgress.class, paramWhere);
			if (StrUtil.listNotNull(tmp)) {
				if (nextId == null && prevId == null) {
					// The list is cleared again only when rows were found, so a full reload that
					// returns nothing leaves the cleared state from showMoreCount.
					this.clearData();						
				}
				
				if (nextId != null) {
					// A forward page shorter than pageSize means no newer rows remain, so
					// load-more is turned off.
					if (tmp.size() < pageSize)
						plTalk.setmListLoadMore(false);
					this.addToMsgs(tmp, false, this.progresses);
				} else {
					this.addToMsgs(tmp, true, this.progresses);
				}

				lvAdapter.setItems(progresses);
				if (prevId == null && nextId == null) {
					// After a full reload the list scrolls to its end, where the newest message
					// sits.
					lvTalk.setSelection(progresses.size());
				} else {
					// Transcript mode is turned off so paging does not force a jump to the bottom.
					lvTalk.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					if (null != prevId) {
						// After older rows are prepended, the view is positioned at index
						// tmp.size() + 1, offset upward by 40dp scaled by the device density, so
						// the reader stays near where they were.
						lvTalk.setSelectionFromTop(tmp.size() + 1, -(int) (40.0F * DeviceUtil.getDeviceDensity()));
					} else if (tmp.size() == progresses.size()) {
						lvTalk.setSelection(0);
					}
				}
			} else {
				lvTalk.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				if (null != nextId) {
					plTalk.setmListLoadMore(false);
				}
			}
		}
	}

	private TextView tvNewCount;

	private String keyDownStr = "";
	private String keyUpStr = "";
	
	/**
	 * Counts unread push records of the listed discussion event types whose supId is this
	 * discussion. With 22 unread, pageSize becomes 22, the query uses LIMIT 0,22, and the banner
	 * reads "22条新消息". With 14 or fewer, or a null count, pageSize goes back to 15 and no banner is
	 * shown.
	 */
	private void showMoreCount() {
		this.clearData();
		Integer unRead = XUtil.mcWhereCount(new int[] { EnumData.RequestType.PUBLISH_DISCUSS.order(), EnumData.RequestType.REPLY_DISCUSS.order(), EnumData.RequestType.EDIT_DISCUSS.order(), EnumData.RequestType.DEL_DISCUSS.order(), EnumData.PushType.DISCUSS_ADD_MEM.order(), EnumData.PushType.DISCUSS_DELETE_MEM.order(), EnumData.RequestType.FINISH_DISCUSS.order(),
				EnumData.RequestType.RESTART_DISCUSS.order() }, "supId = " + toSqlLiteral(this.discussData.getdId()));
		if (null != unRead && unRead >= 15) {
			pageSize = unRead;
			ViewUtils.showView(tvNewCount);
			tvNewCount.setText(unRead + "条新消息");
			tvNewCount.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Posting to a Handler runs the scroll after the click has been handled. It
					// jumps to index 0, the oldest loaded message, and hides the banner.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							lvTalk.setSelection(0);
							loadComplete();
							ViewUtils.hideView(tvNewCount);
						}
					});
				}
			});
		} else {
			pageSize = 15;
		}
	}
	
	protected String getDbWhere(Long preId, Long nexId) {
		String dbWhere = "";
		// When both bounds are given, preId wins. Adding 0 to cDate, and to rpId in getOrder,
		// makes SQLite compare and sort them as numbers even if they are stored as text.
		if (preId == null && nexId == null) {
			dbWhere = "dId = " + toSqlLiteral(discussData.getdId());
		} else if (preId != null) {
			dbWhere = "dId = " + toSqlLiteral(discussData.getdId()) + " AND cDate+0<" + preId;
		} else if (nexId != null) {
			dbWhere = "dId = " + toSqlLiteral(discussData.getdId()) + " AND cDate+0>=" + nexId;
		}
		return dbWhere;
	}

	private String getOrder(Long preId, Long nexId) {
		String str;
		// Forward pages read ascending from the bound, while full and backward pages read
		// descending from the newest, each limited to pageSize rows.
		if (nexId != null) {
			str = " ORDER BY cDate asc, rpId+0 ASC LIMIT 0,"+ pageSize;
		} else {
			str = " ORDER BY cDate desc, rpId+0 DESC LIMIT 0," + pageSize;
		}
		return str;
	}

	private static String toSqlLiteral(String value) {
		// sqlEscapeString wraps the value in single quotes and doubles any quote inside it.
		// Through String.valueOf, a null id becomes the literal 'null'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	protected void registerScreenReceiver() {
		screenReceiver = new ScreenReceiver() {
			public void screenOnDo() {
				getDataFromDb(null, null);
			}
		};
		screenReceiver.registerScreenReceiver(this);
	}

	@Override
	public void onClick(View v) {
		// The title-bar back button bypasses onBackPressed, so backDo is called here explicitly
		// before finishing.
		if (v == sharedTitleView.getButtonLeft()) {
			backDo();
			this.finish();
		} else if (v.getId() == R.id.topbanner_button_right) {
			this.btRightClick();
		} else if (v.getId() == R.id.ibRight2) {
			goToMeetList();
		}
	}
	
	private void goToMeetList() {
		startToActivity(DiscussMeetListActivity.class, discussData);
	}

	public void btRightClick() {
		startToActivity(DiscussDetailActivity.class, discussData);
	}
	
	@Override
	public void imageClick(int position) {
		if (position <= this.progresses.size() - 1) {
			DiscussProgress data = progresses.get(position);
			this.initImage();
			if (StrUtil.listNotNull(mImageLists)) {
				int position2 = 0;
				List<AttachmentData> gFiles = AttachmentData.fromList(AttachmentData.class, data.getPics());
				for (int i = mImageLists.size() - 1; i >= 0; i--) {
					if (StrUtil.notEmptyOrNull(gFiles.get(0).getUrl()) || StrUtil.notEmptyOrNull(gFiles.get(0).getLoaclUrl())) {
						if (StrUtil.notEmptyOrNull(gFiles.get(0).getUrl())) {
							if (mImageLists.get(i).equals(gFiles.get(0).getUrl())) {
								position2 = i;
								break;
							}
						} else if (StrUtil.notEmptyOrNull(gFiles.get(0).getLoaclUrl())) {
							if (mImageLists.get(i).equals(gFiles.get(0).getLoaclUrl())) {
								position2 = i;
								break;
							}
						}
					}
				}
				XUtil.viewMorePicture(this, mImageLists, position2);
			}
		}
	}
	
	@Override
	protected void sendTextDo(String content) {
		this.getSendUtil().sendText(content);
	}
	
	@Override
	protected void sendVoiceDo(String filePath, int vs) {
		this.getSendUtil().sendVoice(filePath, vs);
	}
	
	/**
	 * Returns the first loaded message whose rpId equals the given one, ignoring case, or null.
	 */
	private DiscussProgress isExists(String rpId) {
		DiscussProgress rpProgress = null;
		if (StrUtil.listNotNull(progresses)) {
			for (int i = 0; i < progresses.size(); i++) {
				DiscussProgress tmpProgress = progresses.get(i);
				if (tmpProgress != null) {
					String tmpRpId = tmpProgress.getRpId();
					if (!StrUtil.isEmptyOrNull(tmpRpId)) {
						if (tmpRpId.equalsIgnoreCase(rpId)) {
							rpProgress = tmpProgress;
							break;
						}
					}
				}
			}
		}
		
		return rpProgress;
	}
	
	private void refresh() {
		lvAdapter.setItems(this.progresses);
	}

	// 读取未读操作
	private void readDo() {
		if (discussData != null && StrUtil.notEmptyOrNull(discussData.getdId())) {
			XUtil.mcRead(discussData.getdId());
		}
	}
	
	protected void deleteContent(int position) {
		DiscussProgress progress = progresses.get(position);
		if (progress != null) {
			// A message with a send status other than SUCCEED is deleted as its stored object. Any
			// other message is deleted by matching rpId. Each branch then removes the item from
			// the list and refreshes the adapter.
			if (progress.getSendStatus() != null && progress.getSendStatus() != EnumData.MsgSendStatusEnum.SUCCEED.value()) {
				getDbUtil().delete(progress);
				removeData(position, progress);
				refresh();
				L.toastLong(R.string.tip_discuss_delete_success);
			} else if (progress.getRpId() == null) {
				getDbUtil().deleteByWhere(DiscussProgress.class, "rpId = " + toSqlLiteral(progress.getRpId()));
				removeData(position, progress);
				refresh();
				L.toastLong(R.string.tip_discuss_delete_success);
			} else {
				getDbUtil().deleteByWhere(DiscussProgress.class, "rpId = " + toSqlLiteral(progress.getRpId()));
				removeData(position, progress);
				refresh();
				L.toastLong(R.string.tip_discuss_delete_success);
			}
		}
	}
	
	@Override
	protected int findPositionById(String tid) {
		int position = -1;
		if (!StrUtil.isEmptyOrNull(tid) && StrUtil.listNotNull(progresses)) {
			for (int i = 0; i < progresses.size(); i++) {
				DiscussProgress tmpProgress = progresses.get(i);
				if (tmpProgress != null && tmpProgress.getGlobalId() != null && tmpProgress.getGlobalId().toString().equalsIgnoreCase(tid)) {
					position = i;
					break;
				}
			}
		}

		return position;
	}
	
	/**
	 * Same scan as findPositionById, but matched on rpId; items without an rpId are skipped.
	 */
	private int findPositionByRpId(String tid) {
		int position = -1;
		if (!StrUtil.isEmptyOrNull(tid) && StrUtil.listNotNull(progresses)) {
			for (int i = 0; i < progresses.size(); i++) {
				DiscussProgress tmpProgress = progresses.get(i);
				if (tmpProgress != null && !StrUtil.isEmptyOrNull(tmpProgress.getRpId())) {
					if (tmpProgress.getRpId().equalsIgnoreCase(tid)){
						position = i;
						break;
					}
				}
			}
		}

		return position;
	}

	@Override
	protected int findPositionByUrl(String url) {
		int position = -1;
		try {
			if (url != null && StrUtil.listNotNull(progresses)) {
				for (int i = 0; i < progresses.size(); i++) {
					if (progresses.get(i) == null){
						continue;
					}
					List<AttachmentData> gFiles = AttachmentData.fromList(AttachmentData.class, progresses.get(i).getFiles());
					if (StrUtil.listNotNull(gFiles)) {
						AttachmentData attachmentData = gFiles.get(0);
						if (attachmentData !=null && attachmentData.getUrl().equals(url)){
							position = i;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return position;
	}

	@Override
	public void receivePushNotifi(final PushData data) {
		super.receivePushNotifi(data);
		if (data != null) {
			final String message = data.getMessage();
			// Only replies and withdrawals for this same dId are handled here. A send-error push
			// for discussion progress triggers a full reload instead.
			if (data.getMsgType() == EnumData.PushType.REPLY_DISCUSS.order() || data.getMsgType() == EnumData.PushType.DISCUSS_BACK.order()) {
				L.e("会议收到消息啦 == "  + message);
				if (!StrUtil.isEmptyOrNull(message)) {
					DiscussProgress tpro = (DiscussProgress) DiscussProgress.fromString(DiscussProgress.class, message);
					if (tpro != null && tpro.getdId().equals(discussData.getdId())) {
						if (data.getMsgType() == EnumData.PushType.REPLY_DISCUSS.order()) {
							receiveNewRp(tpro);
						} else {
							receiveBackRp(tpro);
						}
					}
				}
			} else if (data.getMsgType() == EnumData.SendErrorType.DISCUSS_PROGRESS.value()){
				getDataFromDb(null, null);
			}
		}
	}
	
	/**
	 * 
	 * @Title: receiveBackRp 
	 * @Description: 接收到会议明细回退
	 * @param tpro
	 */
	private void receiveBackRp(DiscussProgress tpro) {
		int pos = findPositionByRpId(tpro.getRpId());
		if (pos != -1) {
			DiscussProgress tmp = progresses.get(pos);
			if (tmp != null) {
				tpro.setShowTime(tmp.isShowTime());
				tpro.setcDate(tmp.getcDate());
				getDbUtil().update(tpro, "rpId=" + toSqlLiteral(tpro.getRpId()));
			}
			removeData(pos,tmp);
			addData(pos, tpro);
			lvAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * @Title: receiveNewRp 
	 * @Description: 接收到新的会议明细
	 * @param tpro
	 */
	private void receiveNewRp(DiscussProgress tpro) {
		if (this.bBottom) {
			L.i("滑到底部");
		}
		if (tpro.getSendStatus() != null) { // 发送回来的信息
			int pos = this.findPositionById(tpro.getGlobalId() + "");
			if (pos != -1) {
				DiscussProgress tmp = progresses.get(pos);
				if (tmp != null) {
					tpro.setShowTime(tmp.isShowTime());
				}
				removeData(pos,tmp);
				addData(pos, tpro);
			}
		} else {
			if(null != tpro){
				if(tpro.getType() == EnumData.AttachType.VOICE.value()){
					//设置相应的录音为未读状态
					tpro.setVoiceRead(EnumData.MsgVoiceReadEnum.UNREAD.value());
				}
			}
			this.addToMsgs(tpro, this.progresses);
		}
		
		// The view follows the new message only when the user was already at the bottom.
		if (this.bBottom) {
			lvTalk.setSelection(progresses.size());
			lvTalk.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}
		
		lvAdapter.setItems(progresses);
		// The pushed message is already in the list, so the new-message flag is cleared and
		// onResume will not re-query.
		SytevioApplication.removeRf(WorkEnum.RefeshKey.MSG_NEW);
	}
	
	/**
	 * A null pos appends the item. Every insertion also records the item's id in talkIds, so
	 * always go through these helpers rather than editing progresses directly.
	 */
	protected void addData(Integer pos , DiscussProgress tpro){
		talkIds.add(TalkDataHandler.getOnceId(tpro));
		if (null == pos)
			progresses.add(tpro);
		else
			progresses.add(pos, tpro);
	}
	
	protected void removeData(int pos , DiscussProgress tmp){
		progresses.remove(pos);
		talkIds.remove(TalkDataHandler.getOnceId(tmp));
	}
	
	protected void clearData(){
		progresses.clear();
		talkIds.clear();
	}
	
	@SuppressWarnings({ "unchecked" })
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			if (data != null) {
				switch (requestCode) {
				case 314:// 文件
					// The extra holds a serialized DocData. The attachment sent is built from the
					// document's id, name, size and URL.
					String attach = data.getExtras().getString("FILE-PATH");
					DocData docData = (DocData) DocData.fromString(DocData.class, attach);
					AttachmentData attachmentData = new AttachmentData(docData.getId(), docData.getDocName(), EnumData.AttachType.FILE.value(), docData.getFileSize(), docData.getUrl());
					this.getSendUtil().sendAttData(attachmentData);
					break;
				case 201:// 视频录制
					// A path with no usable Uri is resolved through GlobalUtil, and an empty Uri
					// is used as the last fallback. Files must exist and be under 300 * 1024 *
					// 1024 = 314,572,800 bytes.
					Long time = data.getExtras().getLong("video_time");
					String filePath = data.getExtras().getString("video_path");
					Uri fileUri = (Uri) data.getExtras().getParcelable("video_uri");
					if (null == fileUri) {
						fileUri = GlobalUtil.getVideoUriByPath(ctx, filePath);
					}
					if (null == fileUri){
						fileUri = Uri.parse("");
					}
					File tmpFile = new File(filePath);
					if (tmpFile.exists()) {
						if (tmpFile.length() < 300 * 1024 * 1024) {
							MediaData videoData = new MediaData();
							videoData.setPath(filePath);
							videoData.setDuration(time);
							videoData.setFileUri(fileUri);
							videoData.setContentType(EnumData.AttachType.VIDEO.value());
							this.getSendUtil().sendInit(videoData);
						} else {
							L.toastShort("文件大小不能超过300MB!");
						}
					} else {
						L.toastShort("文件不存在!");
					}
					break;
				case 313:// 选择文件
					MediaData mediaData = new MediaData();
					String path = data.getExtras().getString("FILE-PATH");
					mediaData.setPath(path);
					File tmp = new File(path);
					// Empty or missing files are rejected. The return here skips
					// super.onActivityResult.
					if (tmp.exists() && tmp.length() > 0) {
						if (tmp.length() < 300 * 1024 * 1024) {
							mediaData.setContentType(EnumData.AttachType.FILE.value());
							this.getSendUtil().sendInit(mediaData);
						} else {
							L.toastShort("文件大小不能超过300MB!");
						}
					} else {
						L.toastShort("文件不存在!");
						return;
					}
					break;
				case 317:
					resultRedPacket(data);
					break;
				case 318:
					if (null != data){
						// Uses the parameters stored by TalkClickHandler. "openLastPacket" also
						// sets getFinish to 1. bSend is raised so leaving the screen updates the
						// conversation list, and the stored parameters are cleared after use. With
						// no stored parameters the method returns before super.onActivityResult.
						HbParams hbParams = TalkClickHandler.lastHbParams;
						if (null != hbParams) {
							String callback = data.getStringExtra("RESULT_TAG");
							bSend = true;
							if (null != callback && callback.length() > 0 && callback.equals("openPacket")) {
								getHbMsg(hbParams);
								sendHbOpen(hbParams);
							} else if (null != callback && callback.length() > 0 && callback.equals("openLastPacket")) {
								getHbMsg(hbParams);
								hbParams.setGetFinish(1);
								sendHbOpen(hbParams);
							}
							TalkClickHandler.lastHbParams = null;
						} else {
							return;
						}
					}
					break;
				case 316://文章
					LinksData linksData = (LinksData) data.getExtras().getSerializable("linksData");
					if (null != linksData && StrUtil.notEmptyOrNull(linksData.getContent())){
						DiscussProgress discussProgress = new DiscussProgress();
						discussProgress.setLink(linksData.toString());
						this.getSendUtil().sendData(discussProgress);
					}
					break;
				case 119:// 获取位置
					MyLocData locData = (MyLocData) data.getExtras().getSerializable("key_loc_data");
					// A location is sent only when its latitude is present.
					if (null != locData && null != locData.getLatitude())
						this.getSendUtil().sendPos(locData);
					break;
				default:
					break;
				}
			}
			// This branch and the 311 branch run for any RESULT_OK, even when data is null. The
			// last input character is dropped, and then the map returned by ContactUtil.atReslut
			// replaces choosePeople.
			if (3 == requestCode){
				String content= this.getEtInput().getText().toString();
				if (StrUtil.notEmptyOrNull(content)){
					this.getEtInput().setText(content.substring(0, content.length()-1));
				}
				choosePeople = ContactUtil.atReslut(this.getEtInput(), discussData.getgCoId(), paramMid, choosePeople);
			}else if( 311 == requestCode){// 选择图片
				ArrayList<String> selectImgStrs = SytevioApplication.getInstance().getSelectedImgs();
				// Each selected image is sent as its own picture message, and the shared selection
				// is emptied afterwards.
				for (int i = 0; i < selectImgStrs.size(); i++) {
					MediaData mediaData = new MediaData(selectImgStrs.get(i));
					mediaData.setContentType(EnumData.AttachType.PICTURE.value());
					this.getSendUtil().sendInit(mediaData);
				}
				SytevioApplication.getInstance().getSelectedImgs().clear();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	private void resultRedPacket(Intent data){
		String envelopId = data.getStringExtra("envelopesID"); //红包id
		String envelopeMessage = data.getStringExtra("envelopeMessage");// 红包内容
		String envelopeName = data.getStringExtra("envelopeName");// 红包标记
		RedPacketData redPacketData = new RedPacketData(envelopId, envelopeMessage, envelopeName);
		// A packet is sent only when the result carried a non-empty envelope id.
		if (null != redPacketData && StrUtil.notEmptyOrNull(redPacketData.getEnvId())){
			this.getSendUtil().sendRedPacket(redPacketData);
		}
	}
	
	private void addToTalkList(){
		// Writes the newest loaded message into the conversation list only after this screen has
		// sent something. A real title other than "未命名" is used as is; otherwise, when manIds is
		// present, a title is built by DiscussHandle.
		if(bSend && StrUtil.listNotNull(progresses)){
			DiscussProgress lastMsg = progresses.get(progresses.size()-1);
			String _content = this.getSendContent(lastMsg);
			if (null != discussData) {
				TalkListData mData = new TalkListData();
				mData.setType(EnumData.PushType.REPLY_DISCUSS.order());
				mData.setBusiness_id(discussData.getdId());
				if (StrUtil.notEmptyOrNull(discussData.getTitle()) && !"未命名".equals(discussData.getTitle())) {
					mData.setAvatar(discussData.getManIds().toString());
					mData.setTitle(discussData.getTitle());
				}else if(StrUtil.notEmptyOrNull(discussData.getManIds())){
					mData.setAvatar(discussData.getManIds().toString());
					mData.setTitle(DiscussHandle.getDiscussTitle(discussData));
				}
				
				mData.setContent(_content);
				mData.setTime(TimeUtils.getLongTime());
				mData.setCoId(discussData.getgCoId());
				mData.setBusiness_type(EnumDataTwo.MsgBusinessType.DISCUSS.value());
				mData.setLevel(EnumDataTwo.MsgListLevelType.ONE.value());
				XUtil.upadteTalkList(mData);
			}
		}
	}
	
	@Override
	public void resendMsg(int position) {
		DiscussProgress tmp = progresses.get(position);
		// The message is shown as sending before the retry starts.
		tmp.setSendStatus(EnumData.MsgSendStatusEnum.SENDING.value());// 正在发送
		lvAdapter.setItems(progresses);
		// A failed message of the MEET type is retried by handing its pending WaitSendData, found
		// through saveId, to AttachService. This is skipped when that gId is already in the global
		// sending list, so the same upload is not started twice. Other types are resent through
		// the send util.
		if(null != tmp.getMsgType() && tmp.getMsgType() == DiscussProgress.DiscussMsgType.MEET.value()){
			WaitSendData data = getDbUtil().findByWhere(WaitSendData.class, "saveId="+tmp.getGlobalId());
			if(null != data){
				List<Integer> gSendingIds = SytevioApplication.getInstance().getgSendingIds();
				if (!gSendingIds.contains(data.getgId())) {
					Intent intent = new Intent(this, AttachService.class);
					intent.putExtra("key_attach_op", data);
					startService(intent);
				}
			}
		}else{
			this.getSendUtil().sendData(tmp,false);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		backDo();
	}
	
	private void backDo() {
		// Clears shared application state, such as mention data and selected images and sources,
		// so the next screen starts empty. It also updates the conversation list when something
		// was sent.
		SytevioApplication.transData = null;
		addToTalkList();
		SytevioApplication.getInstance().setmAtData(null);
		SytevioApplication.getInstance().getSelectedImgs().clear();
		SytevioApplication.getInstance().getSelectedSourceList().clear();
	}
	
	private void initImage() {
		// 查找图片
		mImageLists = new ArrayList<String>();
		if (StrUtil.listNotNull(progresses)) {
			for (DiscussProgress data : progresses) {
				if (data.getAttachType() == EnumData.AttachType.PICTURE.value()) {
					List<AttachmentData> gFiles = AttachmentData.fromList(AttachmentData.class, data.getPics());
					if (!StrUtil.notEmptyOrNull(gFiles.get(0).getUrl()) && !StrUtil.notEmptyOrNull(gFiles.get(0).getLoaclUrl())) {
						continue;
					}
					if (StrUtil.notEmptyOrNull(gFiles.get(0).getUrl())) {
						mImageLists.add(gFiles.get(0).getUrl());
					} else if (StrUtil.notEmptyOrNull(gFiles.get(0).getLoaclUrl())) {
						mImageLists.add(gFiles.get(0).getLoaclUrl());
					}
				}
			}
		}
	}
	
	@Override
	public void shareImg(int position) {
		DiscussProgress progress = progresses.get(position);
		if (null != progress) {
			AttachmentData attachmentData = AttachmentData.fromList(AttachmentData.class, progress.getPics()).get(0);
			if (null != attachmentData) {
				String shareUrl = attachmentData.getLoaclUrl();
				if (StrUtil.isEmptyOrNull(shareUrl)) {
					String netUrl = attachmentData.getUrl();
					shareUrl = LnUtil.getLocalpath(netUrl, EnumData.AttachType.PICTURE.value());
					if (StrUtil.isEmptyOrNull(shareUrl)) {
						Bitmap bitmap = getBitmapUtil().getBitmapFromCache(netUrl + "&th=" + EnumData.ImageThumbTypeEnums.THUMB_MIDDLE.value());
						if (null != bitmap) {
							ShareUtil.getInstance(DiscussProgressActivity.this).share(DiscussProgressActivity.this, null, new UMImage(DiscussProgressActivity.this, bitmap));
						} else {
							L.toastShort("图片未找到,分享失败~");
						}
					} else {
						shareLocalUrl(shareUrl);
					}
				} else {
					shareLocalUrl(shareUrl);
				}
			}
		}
	}

	protected void shareLocalUrl(String shareUrl) {
		// Only paths on the device's disk are shared; the file is decoded and shared, and a toast
		// reports success, failure or cancel.
		if(PathUtil.isPathInDisk(shareUrl)){
			File file = new File(shareUrl);
			if (file.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				ShareUtil.getInstance(DiscussProgressActivity.this).share(DiscussProgressActivity.this, null, null, new UMImage(DiscussProgressActivity.this, bitmap), null, new UMShareListener(){
	
					@Override
					public void onResult(SHARE_MEDIA shareMedia) {
						L.toastShort("分享成功");
					}
	
					@Override
					public void onError(SHARE_MEDIA shareMedia, Throwable throwable) {
						L.toastShort("分享失败" + (throwable == null ? "" : "错误信息：" + throwable));
					}
	
					@Override
					public void onCancel(SHARE_MEDIA shareMedia) {
						L.toastShort("分享取消");
					}
					
				});
			} else {
				L.toastShort("图片未找到,分享失败~");
			}
		}
	}
	@Override
	protected void refeshSendPercent(PercentData percentData, int position) {
		// The upload percentage is stored on the message at position and redrawn. Any exception,
		// such as an out-of-range position, is swallowed.
		try {
			L.e(position + "---------------------------------------" + percentData.toString());
			if(StrUtil.listNotNull(progresses)){
				DiscussProgress tmpData = progresses.get(position);
				if(tmpData != null){
					tmpData.setProgress(percentData.getPercent());
					lvAdapter.setItems(progresses);
				}else{
					L.e("没有文件噢");
				}
			}else{
				L.e("列表为空");
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void refeshDownPercent(int iPercent, int position) {
		if (position != -1 && StrUtil.listNotNull(progresses)) {
			DiscussProgress progress = progresses.get(position);
			if (progress != null) {
				// -2 signals a failed download: the progress is cleared and the user is told. Any
				// other value is stored as the percentage.
				if(iPercent == -2) {
					progress.setProgress(null);
					L.toastShort("下载文件失败，请稍后再试");
				} else {
					progress.setProgress(iPercent);
				}
				lvAdapter.setItems(progresses);
			}
		}
	}
	private DiscussProSendUtil sendUtil;
	/**
	 * Created once, with whatever discussData is passed on the first call. Later reassignments of
	 * discussData, such as in getDiscussDetail, do not reach the existing instance through this
	 * method.
	 */
	public DiscussProSendUtil getSendUtil(DiscussData discussData) {
		if (sendUtil == null) {
			sendUtil = new DiscussProSendUtil(ctx, discussData);
		}
		return sendUtil;
	}
	private DiscussProSendUtil getSendUtil() {
		return this.getSendUtil(discussData);
	}
	
	public void modifyVoiceMsg(int position){
		DiscussProgress msg = progresses.get(position);
		if(null != msg){
			SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
			if (null != dbUtil) {
				// The stored voice row is marked read by rpId only when the application database
				// is available, while the in-memory flag is set to 0 in every case.
				getDbUtil().readVoiceByWhere(DiscussProgress.class, "rpId=" + toSqlLiteral(msg.getRpId()));
			}
			msg.setVoiceRead(0);
		}
	}
	
	@Override
	protected void topRefreshDo() {
		L.e("top show");
		// Pulling at the top loads the page older than the first message's cDate. With no list or
		// no date, it only finishes the refresh indicator.
		bUp = true;// 判断是滑动加载更多还是刷新最新的数据
		if (StrUtil.listNotNull(progresses)) {
			Long firstDate = progresses.get(0).getcDate();
			if (null != firstDate) {
				this.getDataFromDb(firstDate, null);
			} else {
				this.loadComplete();
			}
		} else {
			this.loadComplete();
		}
	}
	
	@Override
	protected void lastVisiable(PullToRefreshListView plList) {
		this.loadComplete();
	}
}
