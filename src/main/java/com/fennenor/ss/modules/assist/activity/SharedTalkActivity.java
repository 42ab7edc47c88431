/*
 * Abstract base for a chat screen that shows messages of type T in a pull-to-refresh list, with an
 * input bar (TalkBanner) whose send, scroll and delete events reach subclass hooks through
 * talkBarInterface. Incoming batches pass through addToMsgs, which drops repeated ids using
 * talkIds, places items at the top or bottom of a list the caller owns, and decides which items
 * show a timestamp using the upTime/downTime anchors and their counters. Two broadcast receivers
 * turn upload and download progress into list positions, using the subclass lookups, and pass
 * percentages back. Lifecycle callbacks keep PlayerManager, the banner and the screen receiver in
 * step with the activity. The red-packet helpers write system notices to the local database and
 * raise the global MSG_NEW refresh key.
 */
package com.fennenor.ss.modules.assist.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.receiver.AttachMsgReceiver;
import com.fennenor.ss.component.receiver.ScreenReceiver;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.GetRIdUtils;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.ContactIntentData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.PercentData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.WPf;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.base.TalkBgData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.html.LinksData;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.assist.send.WaitUpFileData;
import com.fennenor.ss.data.net.work.discuss.DiscussProgress;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.data.net.wq.talk.RedPacketData;
import com.fennenor.ss.data.net.wq.talk.TalkListData;
import com.fennenor.ss.data.net.wq.talk.params.HbParams;
import com.fennenor.ss.modules.assist.talk.CommonTalkAdapter;
import com.fennenor.ss.modules.assist.talk.TalkBanner;
import com.fennenor.ss.modules.assist.talk.TalkBarInterface;
import com.fennenor.ss.modules.assist.talk.TalkClickHandler;
import com.fennenor.ss.modules.assist.talk.TalkDataHandler;
import com.fennenor.ss.modules.assist.talk.TempMsgData;
import com.fennenor.ss.modules.work.discuss.DiscussProgressActivity;
import com.fennenor.ss.modules.work.discuss.assist.DiscussHandle;
import com.sytevio.utils.BitmapInit;
import com.sytevio.utils.DeviceUtil;
import com.sytevio.utils.L;
import com.sytevio.utils.PlayerManager;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.dialog.SharedCommonDialog;
import com.sytevio.utils.view.pullrefresh.PullToRefreshBase;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * T is chosen by the subclass, but time reading and setShowTime only handle MsgData and
 * DiscussProgress; any other T gets time 0 and never has its timestamp flag set.
 */
public abstract class SharedTalkActivity<T extends BaseData> extends SharedDetailTitleActivity {

	public boolean bImageInit = false;

	// ************图片页面所需参数********************
	protected ArrayList<String> mImageLists = new ArrayList<String>();

	/**
	 * If either this or bHis is true when initControl runs, the input bar is hidden, so both must
	 * be set before that call.
	 */
	protected boolean bSearch = false;

	protected boolean bHis = false;

	public boolean bUserBg = false;

	/**
	 * upTime is the time of the last item that showed a timestamp while older messages were
	 * prepended, and upadd counts items prepended since then; downTime and downadd do the same for
	 * appended messages. addToMsgs uses them to force a timestamp every 5 minutes or every 15
	 * items.
	 */
	protected Long upTime = 0L;
	protected int upadd = 0;
	protected Long downTime = 0L;
	protected int downadd = 0;

	public String paramMid;

	// ***********************end******************************
	protected Set<String> talkIds = new HashSet<String>();
	private TalkBanner talkBanner;
	/**
	 * Not assigned here; initTalkBg dereferences it, so a subclass has to set it before calling
	 * that method.
	 */
	public LinearLayout llTalkBg;

	protected ListView lvTalk;
	protected PullToRefreshListView plTalk;
	protected String talkTitle;

	/**
	 * Forwards the lifecycle to the shared PlayerManager so audio playback follows the screen's
	 * visibility.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		PlayerManager.getManager(this).onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		PlayerManager.getManager(this).onStop();
	}

	/**
	 * The player gets the key first; if it consumes it, true is returned and the activity's
	 * default key handling is skipped.
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		boolean judged = PlayerManager.getManager(this).onKeyDown(keyCode, event);
		if (!judged) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Created lazily, and the constructor reads getBusinessId(), so the subclass must be able to
	 * answer that by the first call, which comes from initControl or onResume.
	 */
	private TalkBanner getTalkBanner() {
		if (talkBanner == null) {
			talkBanner = new TalkBanner(this, getBusinessId(), talkBarInterface);
		}
		return talkBanner;
	}

	protected ScreenReceiver screenReceiver;

	/**
	 * Needs R.id.plTalk in the layout; bSearch and bHis must already be set because they decide
	 * whether the input bar is shown.
	 */
	protected void initControl() {

		plTalk = (PullToRefreshListView) this.findViewById(R.id.plTalk);

		lvTalk = plTalk.getRefreshableView();
		plTalk.setmListLoadMore(false);
		// Must follow the assignment of lvTalk, because initListView sets the transcript mode on
		// it.
		initListView(plTalk);

		getTalkBanner().initView();

		// Returning true consumes the long press, so no ordinary click fires after it.
		sharedTitleView.getTextViewTitle().setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				XUtil.getMsgUnArrived(null);
				return true;
			}
		});

		// Touching the list closes any banner panel; returning false leaves the touch to the list
		// so scrolling still works.
		lvTalk.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				getTalkBanner().hideView();
				return false;
			}
		});

		if (bSearch || bHis) {
			getTalkBanner().setBarVisual(View.GONE);
		} else {
			getTalkBanner().setBarVisual(View.VISIBLE);
		}

	}

	/**
	 * Reads the stored voice_mode flag (default false). When it is true, audio goes to the
	 * earpiece and a receiver icon is placed to the right of the title, keeping the existing left
	 * drawable. The padding of 8 is scaled by density, so at density 2.0 it becomes 16 px.
	 */
	public void initVoiceMode() {
		if (WPf.getInstance().get("voice_mode", Boolean.class, false)) {
			PlayerManager.getManager(getCtx()).changeToEarpieceMode();
			Drawable drawable = getResources().getDrawable(R.drawable.phone_receiver);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			sharedTitleView.getTextViewTitle().setCompoundDrawables(sharedTitleView.getTextViewTitle().getCompoundDrawables()[0], null,
					drawable, null);
			sharedTitleView.getTextViewTitle().setCompoundDrawablePadding((int) (8 * DeviceUtil.getDeviceDensity()));
		} else {
			PlayerManager.getManager(getCtx()).changeToSpeakerMode();
			sharedTitleView.getTextViewTitle().setCompoundDrawables(sharedTitleView.getTextViewTitle().getCompoundDrawables()[0], null,
					null, null);
		}
	}

	/**
	 * Clears the mask images held by the BitmapInit singleton so they are not kept after leaving
	 * the chat.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		BitmapInit.getInstance().getMaskImages().clear();
	}

	public EditText getEtInput() {
		return getTalkBanner().getEtInput();
	}

	/**
	 * bBottom is only updated when scrolling stops: with 20 rows and last visible position 19 it
	 * becomes true, otherwise false.
	 */
	protected void initListen() {
		plTalk.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

					if (lvTalk.getLastVisiblePosition() == (view.getCount() - 1)) {

						// 底部
						bBottom = true;

					} else {
						bBottom = false;
					}

					break;
				default:
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

	}

	public PullToRefreshListView getPlTalk() {
		return plTalk;
	}

	/**
	 * Starts true so a freshly opened list counts as being at the bottom until the first idle
	 * scroll state says otherwise.
	 */
	protected boolean bBottom = true;

	/**
	 * 初始化下拉刷新的控件
	 * 
	 * @param plList
	 */
	private void initListView(final PullToRefreshListView plList) {

		if (plList != null) {
			// Pull gestures are turned off. Older messages load through the head-view listener,
			// which calls topRefreshDo, and the bottom edge is reported through lastVisiable.
			// TRANSCRIPT_MODE_NORMAL auto-scrolls to new rows only when the list is already at its
			// end.
			plList.setMode(PullToRefreshBase.Mode.DISABLED);
			lvTalk.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			plList.setmListHeadView(true, onsTopViewListener);
			plList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				@Override
				public void onLastItemVisible() {
					lastVisiable(plList);
				}

				@Override
				public void onLastItemFast() {

				}
			});
		}

	}

	 protected abstract void lastVisiable(PullToRefreshListView plList);

	    /**
	     * Routes a top refresh to the subclass; loadComplete has to be called afterwards to end
	     * the refresh state.
	     */
	    protected PullToRefreshListView.OnTopViewListener onsTopViewListener = new PullToRefreshListView.OnTopViewListener() {

	        @Override
	        public void onRefresh(PullToRefreshListView refreshView) {
	            L.e("刷新了-------------");
	            topRefreshDo();
	        }
	    };



	    protected abstract void topRefreshDo();
		
		public abstract CommonTalkAdapter<T> getLvAdapter();
		public abstract void resendMsg(int position);
		public abstract void shareImg(int position);
		public abstract void imageClick(int position);

	/**
	 * Adapter from banner callbacks to this activity's hooks. It is a field initializer, so it
	 * already exists when getTalkBanner passes it to TalkBanner.
	 */
	TalkBarInterface talkBarInterface = new TalkBarInterface() {

		@Override
		public void sendVoice(String path, int time) {
			sendVoiceDo(path, time);
		}

		@Override
		public void sendText(String text) {
			sendTextDo(text);
		}

		@Override
		public void scrollToSend() {
			scrollToEnd();
		}

		@Override
		public void artPeople() {
			atPeopleDo();
		}

		@Override
		public void delChar(KeyEvent keyEvent) {
			delCharDo(keyEvent);

		}

		// Before a voice message is sent, any playing clip is stopped and the adapter's play
		// markers are reset, so no row still looks like it is playing.
		@Override
		public void onSendVoice() {
			PlayerManager.getManager(getCtx()).stop();
			TalkClickHandler.resetPlayStatus(getLvAdapter().getPlayedSet());
		}

	};


	protected abstract void sendVoiceDo(String path, int time);

	protected abstract void sendTextDo(String text);



	/**
	 * Empty by default; subclasses that support mentioning people override it.
	 */
	protected void atPeopleDo() {

	}

	/**
	 * ALWAYS_SCROLL keeps later appends scrolling into view. The selection is the item count, one
	 * past the last index, so with 12 items it targets 12; if getItems() is null it targets 0.
	 */
	private void scrollToEnd() {
		lvTalk.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		int selected = 0;
		if (getItems() != null) {
			selected = getItems().size();
		}
		lvTalk.setSelection(selected);
	}

	/**
	 * Empty by default; subclasses override it to react to delete keys from the input.
	 */
	protected void delCharDo(KeyEvent keyEvent) {

	}

	/**
	 * Builds the dialog but does not show it, so the caller must call show(). Confirming resends
	 * the message at position, then dismisses.
	 */
	public Dialog resendDialog(final int position) {
		return new SharedCommonDialog.Builder(this).setTitle("重发").setPositiveButton(getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int i) {
				resendMsg(position);
				dialog.dismiss();
			}
		}).showBar(false).setTitleAttr(true, null).setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setMessage("确定重发该消息?").create();
	}

	/**
	 * Shown at once. Only the positive button deletes; every button press dismisses the dialog.
	 */
	public void deleteConfirm(final int position) {

		Dialog mDialog = DialogUtil.initCommonDialog(this, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					deleteContent(position);

					break;

				default:
					break;
				}

				dialog.dismiss();
			}

		}, "确定要删除吗?");
		mDialog.show();

	}

	protected abstract void deleteContent(int position);


	/**
	 * Stops audio, empties the played set, resets play status and redraws the list, so no row
	 * keeps a playing state after returning. getLvAdapter() must return an adapter by this point.
	 */
	@Override
	protected void onPause() {
		super.onPause();

        PlayerManager.getManager(getCtx()).stop();
		getLvAdapter().getPlayedSet().clear();
		TalkClickHandler.resetPlayStatus(getLvAdapter().getPlayedSet());
		getLvAdapter().notifyDataSetChanged();
		getTalkBanner().onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		

		getTalkBanner().onResume();

	}

	/**
	 * new Handler() binds to the calling thread's looper, so this must be called from a thread
	 * that has one, normally the main thread. The posted task hides the title progress and ends
	 * all three refresh states.
	 */
	public void loadComplete() {
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				sharedTitleView.getPbTitle().setVisibility(View.GONE);
				plTalk.onRefreshComplete();
				plTalk.onLoadMoreComplete();
				plTalk.onLoadTopComplete();
			}
		});
	}

	public String getTalkTitle() {
		return talkTitle;
	}

	/**
	 * The screen receiver is only unregistered if a subclass assigned it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (screenReceiver != null) {
			screenReceiver.unregisterScreenReceiver(this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Lazily creates the application-wide mention selection holder, so the returned object is
	 * never null and is shared with other screens.
	 */
	public ContactIntentData getSelectData() {
		if (SytevioApplication.getInstance().getmAtData() == null) {
			SytevioApplication.getInstance().setmAtData(new ContactIntentData());
		}
		return SytevioApplication.getInstance().getmAtData();
	}

	/**
	 * Background priority: a per-friend row in the database, then the global talk_background
	 * preference, then the default colour. Names beginning with chat_bg_ are looked up as drawable
	 * resources, and a lookup result of 0 falls back to the default colour. Any other value is
	 * treated as a file path and decoded synchronously on the calling thread.
	 */
	public void initTalkBg(String friendId) {

		String imgPath = "";
		TalkBgData talkBgData = null;
		if (getDbUtil() != null) {
			// escape quotes so the id cannot break out of the SQL literal
			String safeId = friendId == null ? null : friendId.replace("'", "''");
			talkBgData = getDbUtil().findByWhere(TalkBgData.class, "friendId='" + safeId + "'");
		}
		if (talkBgData != null) {
			imgPath = talkBgData.getImgPath();
		}
		if (StrUtil.isEmptyOrNull(imgPath)) {
			imgPath = WPf.getInstance().get("talk_background", String.class);
		}
		// Cleared first, so if the file cannot be decoded the view ends up with no background, not
		// the previous one.
		llTalkBg.setBackgroundDrawable(null);
		if (StrUtil.notEmptyOrNull(imgPath)) {
			if (imgPath.startsWith("chat_bg_")) {
				int resId = GetRIdUtils.getDrawableIdUtils(this, imgPath);
				if (resId != 0) {
					llTalkBg.setBackgroundResource(resId);
				} else {
					llTalkBg.setBackgroundResource(R.color.default_talk_bg);
				}
			} else {
				Bitmap bgImg = SytevioApplication.getInstance().getBitmapUtil().loadImageSync(ImageDownloader.Scheme.FILE.wrap(imgPath));
				if (bgImg != null) {
					// Only ever set to true here; a later call that picks a resource or colour
					// does not reset it.
					bUserBg = true;
					llTalkBg.setBackgroundDrawable(new BitmapDrawable(bgImg));
				}

			}
		} else {

			llTalkBg.setBackgroundResource(R.color.default_talk_bg);
		}
	}

	/**
	 * Called for each item before its time and id are checked, so subclasses can adjust data
	 * first.
	 */
	protected void modOthData(T data) {

	}

	/**
	 * Appends a single item (resove false) to progresses.
	 */
	public void addToMsgs(T data, List<T> progresses) {
		ArrayList<T> tmpDatas = new ArrayList<T>();
		tmpDatas.add(data);
		addToMsgs(tmpDatas, false, progresses);
	}

	/**
	 * resove true means datas are older messages to prepend, each inserted at index 0; false means
	 * they are appended. A null progresses is replaced by an empty local list, which also makes
	 * the call count as a first page.
	 */
	public void addToMsgs(List<T> datas, boolean resove, List<T> progresses) {

		if (progresses == null) {
			progresses = new ArrayList<T>();
		}

		boolean firstPage = StrUtil.listIsNull(progresses);

		// The reversal happens in place on the caller's list. A newest-first batch such as [t3,
		// t2, t1] becomes [t1, t2, t3] and is then appended in that order.
		if (firstPage && resove) {
			Collections.reverse(datas); // 若是第一次加载，数据需要是反转的
			resove = false;
		}

		for (int i = 0; i < datas.size(); i++) {
			T tmpData = datas.get(i);
			Long dtime = getTimeLong(tmpData);

			modOthData(tmpData);

			// When prepending, this is how far the item lies before upTime; when appending, how
			// far it lies after downTime.
			long betweenTime;
			if (resove) {
				betweenTime = upTime - dtime;
			} else {
				betweenTime = dtime - downTime;
			}

			// 判断时间是否相距5分钟，若超过5分钟显示时间
			if (firstPage && i == 0) {
				upTime = dtime;
				downTime = dtime;
				upadd = 0;
				downadd = 0;
				setShowTime(tmpData, true);
			} else if (betweenTime >= (5 * 60 * 1000) || (resove ? upadd : downadd) == 15) {
				if (resove) {
					upTime = dtime;
					upadd = 0;
				} else {
					downTime = dtime;
					downadd = 0;
				}

				setShowTime(tmpData, true);
			}

			// Ids already in talkIds are not inserted and not counted, though the anchor and
			// timestamp steps above have already run for them. Each duplicate is saved to the
			// TempMsgData table with the current time and its text form, then logged.
			if (talkIds.add(TalkDataHandler.getOnceId(tmpData))) {
				if (resove) {
					upadd++;

					progresses.add(0, tmpData);
				} else {
					downadd++;
					progresses.add(tmpData);

				}

			} else {
				if (getDbUtil() != null) {
					TempMsgData tMsgData = new TempMsgData(TimeUtils.getTime(), tmpData.toString());
					getDbUtil().save(tMsgData);
				}
				L.e("添加不成功，需要修改-------" + tmpData.toString());
			}

		}

		// Because each prepended item goes to index 0, the last element of the batch ends up at
		// the top of the list, and forcing its timestamp means the top row shows a time.
		if (resove && !datas.isEmpty()) {
			setShowTime(datas.get(datas.size() - 1), true); // 上拉时，最后一页的ui上最后显示
		}
	}

	/**
	 * MsgData always takes the flag. DiscussProgress takes it unless it is a system entry with no
	 * cDate. Other types are ignored.
	 */
	public void setShowTime(T progress, boolean show) {
		if (progress != null) {
			if (progress instanceof MsgData) {
				((MsgData) progress).setShowTime(show);
			} else if (progress instanceof DiscussProgress) {
				if (((DiscussProgress) progress).getType() == WorkEnum.DynamicEnum.DYNAMIC_SYSTEM.value() && ((DiscussProgress) progress).getcDate() == null) {

				} else {
					((DiscussProgress) progress).setShowTime(show);
				}
			}
		}
	}

	/**
	 * MsgData time strings are parsed as milliseconds; an unparseable string is caught and leaves
	 * 0. A null cDate also becomes 0, and other types return 0.
	 */
	private Long getTimeLong(T msgData) {
		Long ctime = 0L;
		try {

			if (msgData != null) {
				if (msgData instanceof MsgData) {
					String tmpTime = ((MsgData) msgData).getTime();
					if (StrUtil.notEmptyOrNull(tmpTime))
						ctime = Long.parseLong(tmpTime);
				} else if (msgData instanceof DiscussProgress) {
					ctime = ((DiscussProgress) msgData).getcDate();
				}
			}
			if (ctime == null) {
				ctime = 0l;
			}

		} catch (NumberFormatException e) {
		}
		return ctime;
	}


	protected abstract String getBusinessId();

	protected abstract List<? extends BaseData> getItems();

	protected abstract int findPositionById(String messageId);




	protected abstract int findPositionByUrl(String url);


	/**
	 * Receive the position found by findPositionById or findPositionByUrl from the receivers
	 * below.
	 */
	protected abstract void refeshSendPercent(PercentData percentData, int position);

	protected abstract void refeshDownPercent(int percent, int position);

	/**
	 * Skips events that carry an isSuccess value or have no percent. The upload record is read
	 * from the database by the event id to get its business_id, which is then mapped to a list
	 * position.
	 */
	protected AttachMsgReceiver attachReceive = new AttachMsgReceiver() {

		@Override
        public void uploadCountReceived(Intent intent) {
			if (intent == null) {
				return;
			}

			PercentData percentData = (PercentData) intent.getSerializableExtra("upload_data");
			if (percentData == null || percentData.isSuccess() != null) {
				return;
			}

			if (percentData.getPercent() == null) {
				return;
			}
			WaitUpFileData data = getDbUtil().findById(percentData.getId(), WaitUpFileData.class);
			if (data.getBusiness_id() == null) {
				return;
			}

			int position = findPositionById(data.getBusiness_id() + "");

			refeshSendPercent(percentData, position);
		}

	};

	/**
	 * Takes the URL, a percent string and a completion flag. The same URL is used to find the row
	 * position before any checks run.
	 */
	protected AttachMsgReceiver downReceive = new AttachMsgReceiver() {

		@Override
        public void downloadCountReceived(Intent intent) {
			if (intent == null) {
				return;
			}

			String urlStr = intent.getStringExtra("download_id");
			String downPercent = intent.getStringExtra("download_percent");
			Boolean bComplete = intent.getBooleanExtra("download_complete", false);
			File downFile = (File) intent.getSerializableExtra("download_file");

			int position = findPositionByUrl(urlStr);

			// A "100%" report without the complete flag is passed on as the value -2, so the
			// subclass can show a state other than a number.
			if (!bComplete && "100%".equalsIgnoreCase(downPercent)) {
				refeshDownPercent(-2, position);
				return;
			}
			if (!StrUtil.isEmptyOrNull(urlStr) && !StrUtil.isEmptyOrNull(downPercent) && bComplete != null) {

				// "37.5%" becomes 37.5 and is truncated to 37. On completion the downloaded file
				// is opened.
				double dPercent = Double.parseDouble(downPercent.replace("%", ""));
				int iPercent = (int) dPercent;
				refeshDownPercent(iPercent, position);
				if (bComplete) {
					XUtil.openFile(SharedTalkActivity.this, downFile.getPath());
				}
			}

		}

	};

	/************************
	 * 解析红包数据
	 *************************************************************/
	/**
	 * 红包处理，发送到聊天中
	 * 
	 * @param hbParams
	 */
	protected void getHbMsg(HbParams hbParams) {

		// The discussion branch builds a local system entry whose cDate is the largest stored
		// cDate plus one, so it sorts after existing entries. With a maximum of 1,700 it gets
		// 1,701, and on an empty table ifnull gives 1, so it gets 2. The entry is saved, static
		// flags on DiscussProgressActivity are set, and the conversation list row is updated. The
		// chat branch saves a system-info MsgData at the current time. A type matching neither
		// branch only triggers the refresh.
		if (EnumData.RequestType.REPLY_DISCUSS.order() == hbParams.getType()) {// 讨论
			DiscussProgress discussProgress = new DiscussProgress(EnumData.AttachType.NONE.value());
			discussProgress.setLocusContent(null);
			discussProgress.setMid(hbParams.getMid());
			discussProgress.setdId(hbParams.getdId());

			StringBuffer sb = new StringBuffer();
			sb.append("select  ifnull(max(cDate),1) as max_id from discuss_progress");

			long cDate = getDbUtil().findDbModelBySQL(sb.toString()).getLong("max_id");

			discussProgress.setcDate(cDate + 1);

			SelData contact = ContactUtil.getCMByMid(hbParams.getIssuedMid(), hbParams.getmCoId(), false, true);
			String fName = contact.getmName();
			// When the issuer is the current member, the name is replaced with the word for
			// oneself.
			if (hbParams.getIssuedMid().equals(hbParams.getMid())) {
				fName = "自己";
			}
			discussProgress.setContent("你领取了" + fName + "发的红包");
			discussProgress.setMsgType(DiscussProgress.DiscussMsgType.NORMAL.value());
			discussProgress.setType(WorkEnum.DynamicEnum.DYNAMIC_SYSTEM.value());
			discussProgress.setUniversal(hbParams.getUniversal());
			discussProgress.setSendStatus(EnumData.MsgSendStatusEnum.READ.value());
			getDbUtil().save(discussProgress);

			DiscussProgressActivity.isBack = true;
			DiscussProgressActivity.isHbOpen = true;

			TalkListData talkListData = new TalkListData();
			talkListData.setCoId(discussProgress.getgCoId());
			talkListData.setBusiness_id(discussProgress.getdId());
			talkListData.setTime(String.valueOf(discussProgress.getcDate()));

			String _content = DiscussHandle.getDiscussProgressNotice(discussProgress);
			talkListData.setContent(_content);
			talkListData.setBusiness_type(EnumDataTwo.MsgBusinessType.DISCUSS.value());
			talkListData.setType(EnumData.PushType.REPLY_DISCUSS.order());
			XUtil.upadteTalkList(talkListData);

		} else if (EnumData.RequestType.TALK.order() == hbParams.getType()) { // 聊天
			SelData contact = ContactUtil.getCMByMid(hbParams.getIssuedMid(), hbParams.getmCoId(), false, true);
			String fName = contact.getmName();
			if (hbParams.getIssuedMid().equals(hbParams.getMid())) {
				fName = "自己";
			}
			String msg_content = "你领取了" + fName + "发的红包";
			MsgData msgData = new MsgData(hbParams.getIssuedMid(), hbParams.getMid(), "", "", msg_content, TimeUtils.getLongTime(), EnumData.MsgTypeEnum.SYSINFO.value(), 0);

			msgData.setGlobalMsgId(XUtil.getMaxSendNo() + "");

			msgData.setWho(EnumData.MsgSendPeopleEnum.ME.value());
			msgData.setSend_status(EnumData.MsgSendStatusEnum.READ.value());
			msgData.setGlobalMsgId((XUtil.getMaxSendNo() + 1) + "");

			msgData.setPic(hbParams.getUniversal());
			getDbUtil().save(msgData);
		}

		SytevioApplication.addRf(WorkEnum.RefeshKey.MSG_NEW);
	}

	/**
	 * The server is only contacted when the member who grabbed the packet is not its issuer. The
	 * result is not inspected: any response raises the refresh key.
	 */
	protected void sendHbOpen(HbParams hbParams) {
		if (!hbParams.getIssuedMid().equals(hbParams.getGetMid())) {
			UserService.getDataFromServer(hbParams, new ServiceRequester() {
				@Override
				public void onResult(ResultEx result) {
					SytevioApplication.addRf(WorkEnum.RefeshKey.MSG_NEW);
				}
			});
		}
	}

	/**
	 * 返回最新一条消息的内容
	 *
	 * @param lastMsg
	 * @return
	 */
	protected String getSendContent(T lastMsg) {
		// Builds the preview text for the latest message. The checks run in a fixed order and the
		// first match wins: link, meeting, red packet, image, voice, file, video, location, and
		// otherwise the raw content. For a red packet, its envelope message is appended when
		// present; an exception while reading it leaves only the tag.
		String _content = null;

		if (TalkDataHandler.isLink(lastMsg)) {
			LinksData linksData = TalkDataHandler.getLinkData(lastMsg);
			if (linksData != null) {
				_content = "[链接]" + linksData.getTitle();
			} else {
				_content = "[链接]";
			}
		} else if (TalkDataHandler.isMeet(lastMsg)) {
			_content = "[约局]";
		} else if (TalkDataHandler.isHb(lastMsg)) {
			_content = "[商商红包]";
			try {
				RedPacketData redPacketData = TalkDataHandler.getRedPacketData(lastMsg);
				if (redPacketData != null) {
					if (StrUtil.notEmptyOrNull(redPacketData.getEnvMsg())) {
						_content = _content + redPacketData.getEnvMsg();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (TalkDataHandler.isImage(lastMsg)) {
			_content = "[图片]";
		} else if (TalkDataHandler.isVoice(lastMsg)) {
			_content = "[语音]";
		} else if (TalkDataHandler.isFile(lastMsg)) {
			_content = "[文件]";
		} else if (TalkDataHandler.isVideo(lastMsg)) {
			_content = "[视频]";
		} else if (TalkDataHandler.isLoc(lastMsg)) {
			_content = "[位置]";
		} else {
			_content = TalkDataHandler.getContent(lastMsg);
		}

		return _content;
	}

}
