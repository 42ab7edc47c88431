/*
 * Handles push payloads that arrive by broadcast. onReceive accepts only the get-message action
 * while a user is logged in, and GetMessage then splits the payload, drops duplicates by global
 * message id and dispatches on the numeric message type. Chat messages go to getTalkMessage, login
 * notices to getLogoutMessage and send-status updates to getStatueMessage; most other types go to
 * MsgProgress, which writes the local database and often a message-center record through
 * MsgCenterProgress. The fields warn, msgCoId and gmsgId are set early in GetMessage and read by
 * the helpers afterwards, so those helpers depend on being called within that flow.
 */
package com.fennenor.ss.component.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.fennenor.ss.R;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.notification.NotificationHelper;
import com.fennenor.ss.component.utils.BaseUtils;
import com.fennenor.ss.component.utils.CoPlugUtil;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.RcUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WPf;
import com.fennenor.ss.data.WPfMid;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.base.PushUniqueData;
import com.fennenor.ss.data.base.SilenceData;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.assist.push.OutMsgData;
import com.fennenor.ss.data.net.assist.push.PushData;
import com.fennenor.ss.data.net.contact.CoJoinData;
import com.fennenor.ss.data.net.contact.CoNewData;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.data.net.loginreg.LoginUserData;
import com.fennenor.ss.data.net.work.discuss.DiscussData;
import com.fennenor.ss.data.net.work.discuss.DiscussJoinData;
import com.fennenor.ss.data.net.work.discuss.DiscussProgress;
import com.fennenor.ss.data.net.wq.co.CompanyPlugData;
import com.fennenor.ss.data.net.wq.msgcenter.MsgCenterData;
import com.fennenor.ss.data.net.wq.notice.NoticeData;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.data.net.wq.talk.MsgStatus;
import com.fennenor.ss.data.net.wq.talk.TalkListData;
import com.fennenor.ss.data.net.wq.tips.MsgWarnData;
import com.fennenor.ss.data.net.wq.webo.WeBoData;
import com.fennenor.ss.data.net.wq.webo.WeBoReplysData;
import com.fennenor.ss.modules.index.data.ActivityData;
import com.fennenor.ss.modules.index.data.ActivityPushData;
import com.fennenor.ss.modules.work.discuss.assist.DiscussHandle;
import com.fennenor.ss.modules.work.urgent.assist.UrgentData;
import com.fennenor.ss.modules.wq.hb.RedPacketRefundMsg;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TelephonyUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.data.UtilApplication;
import com.sytevio.utils.datastorage.db.DbUtil;
import com.sytevio.utils.datastorage.db.sqlite.DbModel;
import com.sytevio.utils.exception.CheckedExceptionHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MsgReceiver extends BroadcastReceiver {

	/**
	 * Raw warn segment of the current payload, which several helpers parse again into MsgWarnData.
	 * Being static, it is shared by every instance of this receiver and holds the value from the
	 * last payload.
	 */
	private static String warn = null;

	/**
	 * Last contact taken from a member or department update in MsgProgress.
	 */
	private EnterpriseContact tmpContact;
	/**
	 * Talk-list row built for a chat message handled while the app is in the background or sent by
	 * this account.
	 */
	private TalkListData talkList = null;
	
	/**
	 * Company id from the current payload's warn data; it becomes gCoId on stored records and
	 * decides whether contacts are synced.
	 */
	private String msgCoId;
	/**
	 * Global id of the current push, taken from the third field of the title. It is the
	 * duplicate-check key, the sendNo reported back to the server and the id of several stored
	 * rows.
	 */
	private String gmsgId;
	
	/**
	 * Read from the intent but set back to false before any check, so every !bLocal guard in this
	 * class passes.
	 */
	private boolean bLocal=false;
	/**
	 * When true, which is the default, GetMessage reports the arrival of a matched message to the
	 * server.
	 */
	private boolean bReport=true;
	
	private boolean debug_msg=true;

	/**
	 * The payload must hold at least three segments split on "||": title, message body and warn
	 * data; with fewer, the indexing throws and the catch ends processing. The title splits on "|"
	 * into type, recipient mid and global id, so a payload "a|b|c||d||e" gives msgType a, mid b,
	 * gmsgId c, message d and warn e. Work continues only when mid matches the logged-in user's
	 * mid, ignoring case.
	 */
	public void GetMessage(Context context, Bundle intent) {
		String title = null;
		String message = null;
		String extras = null;
		if(nm==null) nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        byte[] payloadMsg = intent.getByteArray("payload");
        bLocal = intent.getBoolean("bLocal", false);
        bReport = intent.getBoolean("bReport", true);
        
        bLocal=false;
        
 		// Decodes with the platform default charset; a missing "payload" array throws here,
 		// outside the try block, and onReceive catches it.
 		final String msgStr = new String(payloadMsg);
		if(debug_msg) L.i("push-msg=>"+bReport+" - "+bLocal+" - "+msgStr);
		
		bLocal=false;

		try {
			if (msgStr != null && !"".equals(msgStr)) {
				String[] strSplit = msgStr.split("\\|\\|");
				if (strSplit.length > 0) {
					title = strSplit[0];
					message = strSplit[1];
					warn = strSplit[2];
					extras = "暂无";
				}

				if (StrUtil.notEmptyOrNull(message) && StrUtil.notEmptyOrNull(title)) {
					String msgType = title.split("\\|")[0];
					String mid = title.split("\\|")[1];
					gmsgId = title.split("\\|")[2];
					
					// Duplicate guard: a gmsgId already in PushUniqueData ends processing;
					// otherwise it is recorded before any handling, so a redelivered push is
					// handled only once. Without a database the guard is skipped.
					DbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
					if(dbUtil!=null)
					{
						PushUniqueData tmp = dbUtil.findById(gmsgId, PushUniqueData.class);
						if(tmp!=null) return;
						dbUtil.save(new PushUniqueData(gmsgId));
					}
					
					MsgWarnData warnData = (MsgWarnData) BaseData.fromString(MsgWarnData.class, warn);
					
					LoginUserData user = SytevioApplication.getInstance().getLoginUser();
					 if (user != null && !StrUtil.isEmptyOrNull(user.getMid())) {
					  if (user.getMid().equalsIgnoreCase(mid)){
						  // Arrival is reported before any handling, so the report is sent even
						  // when a later step fails.
						  if(!bLocal && bReport) reporteMsgArrived(gmsgId);
						  // Set before dispatch because the helpers read the company id from this
						  // field rather than from a parameter.
						  msgCoId = warnData.getCoId();
			              
							// Intent for the notification service carrying type, mid and raw body;
							// some branches replace the body before sending it.
							Intent newIntent = new Intent();
							newIntent.setAction("com.fennenor.ss.gobal.NotificationService");
							PushData data = new PushData();
							data.setMsgType(Integer.parseInt(msgType));
							data.setMid(mid);
							data.setMessage(message);
							newIntent.putExtra("pushdata", data);
			              
						// Chat messages flag MSG_NEW for refresh and leave broadcasting to
						// getTalkMessage, which sends newIntent only on its background or
						// own-message path.
						if (Integer.parseInt(msgType) == EnumData.PushType.TALK.order()) {
							SytevioApplication.addRf(WorkEnum.RefeshKey.MSG_NEW);
							getTalkMessage(context,message,extras,msgType,mid,newIntent);
						} else if (Integer.parseInt(msgType) == EnumData.PushType.JOIN_COMPANY_CHECK.order() || Integer.parseInt(msgType) == EnumData.PushType.CO_NEW.order()) {
							BaseUtils.initYaoqing();
							SytevioApplication.addRf(WorkEnum.RefeshKey.ENTERPRISE_INFO);
							SytevioApplication.addRf(WorkEnum.RefeshKey.CONTACT);
							SytevioApplication.addRf(WorkEnum.RefeshKey.MEMBER);					
							SytevioApplication.getInstance().getLoginUser().setJoinStatus(EnumData.JoinStatusEnum.HAVE_JOIN.value());
							getJoinComanyMessage(Integer.parseInt(msgType), message,context);
							context.sendBroadcast(newIntent);
						} else if (Integer.parseInt(msgType) == EnumData.PushType.JOIN_COMPANY.order()) {
							getApplyContact(context,Integer.parseInt(msgType), message);
							SytevioApplication.addRf(WorkEnum.RefeshKey.CONTACT);
							context.sendBroadcast(newIntent);
						}else if(Integer.parseInt(msgType) == EnumData.PushType.LOGIN_OUT_MSG.order()){
							getLogoutMessage(context,message);
						}else if (Integer.parseInt(msgType) == EnumData.RequestType.REQUEST_MSG_SEND_TYPE.order()) {
							getStatueMessage(context,message,mid,msgCoId);
						} else if (Integer.parseInt(msgType) == EnumData.PushType.NEED_SYNC_CONTACT.order()) {
							// The sync uses the company id carried by the push, not the currently
							// selected one.
							ContactUtil.syncContact(msgCoId);
						} else {
							// A non-empty result replaces the body in the PushData, so the service
							// receives the processed object's text. A null or empty result keeps
							// the raw body.
							String modifyMsg = MsgProgress(context, Integer.parseInt(msgType), message, warn);
							if(!bLocal)
							{
								if (StrUtil.notEmptyOrNull(modifyMsg)) {
									newIntent.removeExtra("pushdata");
									data.setMessage(modifyMsg);
									newIntent.putExtra("pushdata", data);
				                }
								context.sendBroadcast(newIntent);
							}
						}
					}
				 }
				}
			}
		} catch (Exception ex) {
			// Any failure in parsing or dispatch ends here. The push id may already be saved as
			// handled, so a redelivered copy is not processed again.
			CheckedExceptionHandler.handleException(ex);
		}
	}

	/**
	 * Parses a JSON array of company plug entries and passes each one to configureMessage for
	 * three fixed keys. An entry changes only the flag whose key equals its plugNo, and a null or
	 * empty list writes nothing.
	 */
	public void changeRedFunction(String changeStr) {
		List<CompanyPlugData> lists = new ArrayList<CompanyPlugData>();
		lists = JSONObject.parseArray(changeStr, CompanyPlugData.class);
		if (StrUtil.listNotNull(lists)) {
			for (CompanyPlugData plugData : lists) {
				configureMessage("close_atte_praise", plugData);
				configureMessage("close_atte_time", plugData);
				configureMessage("close_atte_rank", plugData);
			}
		}
	}

	/**
	 * Acts only while a user is logged in. The notice is ignored when it comes from this device
	 * (its mobileId equals the local IMEI) or from a login older than the current one. With a
	 * current loginDate of 2000, a notice dated 1500 returns, while one dated 2500 resets app data
	 * and broadcasts LOGIN_OUT_MSG. A notice that does not parse skips both checks and always logs
	 * out.
	 */
	private void getLogoutMessage(Context context, String msg) {
		LoginUserData loginUserData = SytevioApplication.getInstance().getLoginUser();
		if (loginUserData != null) {
			LoginUserData msgUserData = (LoginUserData) LoginUserData.fromString(LoginUserData.class, msg);
			if (msgUserData != null) {
				String loginMobile = TelephonyUtil.getIMEI(context);
				String msgMobile = msgUserData.getMobileId();

				if (StrUtil.notEmptyOrNull(loginMobile) && StrUtil.notEmptyOrNull(msgMobile) && loginMobile.equals(msgMobile)) {
					return;
				}

				Long loginDate = loginUserData.getLoginDate();
				Long msgData = msgUserData.getLoginDate();
				if (loginDate != null && msgData != null) {
					if (msgData < loginDate) {
						return;
					}
				}
			}

			SytevioApplication.getInstance().resetAppData();

			Intent msgIntent = new Intent("com.fennenor.ss.gobal.LOGIN_OUT_MSG");
			if(!bLocal) context.sendBroadcast(msgIntent);
		}
	}

	/**
	 * The body holds "globalMsgId|sendType", and the type is parsed as an integer. In the
	 * background the stored message is changed directly through XUtil.modifyMsg; in the foreground
	 * the status goes out as a broadcast for the open screen, and the database is not touched
	 * here.
	 */
	private void getStatueMessage(Context context, String message, String mid, String pushMsgCoid) {
		String globalMsgId = message.split("\\|")[0];
		String msgSendType = message.split("\\|")[1];
		MsgStatus msgStatus = new MsgStatus(globalMsgId, Integer.parseInt(msgSendType));
		if (SytevioApplication.getInstance().isBackground) {
			XUtil.modifyMsg(globalMsgId, msgSendType);
		} else {
			Intent newIntent = new Intent("com.fennenor.ss.gobal.MESSAGE_STATUS_RECEIVED_ACTION");
			newIntent.putExtra("push_msg_status", msgStatus.toString());
			context.sendBroadcast(newIntent);
		}
	}

	/**
	 * Contacts and departments are synced only when the push carries a company id and a current
	 * company is selected. The company list is reloaded in every case, and the message-center
	 * entry is written last.
	 */
	private void getJoinComanyMessage(int msgType, String message,Context ctx) {
		boolean wantSync = StrUtil.notEmptyOrNull(SytevioApplication.getgMCoId()) ? true : false;
        ContactUtil.getCosFromNt(ctx);
        if(StrUtil.notEmptyOrNull(msgCoId) && wantSync) ContactUtil.syncContact(msgCoId);
        if(StrUtil.notEmptyOrNull(msgCoId) && wantSync) ContactUtil.getCoDepartment(msgCoId);
		MsgCenterProgress(msgType, message);
	}
	
	/**
	 * Sends the push id as sendNo to the server without a callback, so the result is not checked
	 * here.
	 */
	private void reporteMsgArrived(String send_no)
	{
		ServiceParams serviceParams = new ServiceParams(EnumData.RequestType.REPORTE_MSG_ARRIVED.order());
		serviceParams.put("sendNo", send_no);
		serviceParams.put("bData", "2");
		
		UserService.getDataFromServer(false, serviceParams, null);
	}

	/**
	 * Apply-to-join pushes only create a message-center entry.
	 */
	private void getApplyContact(Context context, int itype, String message) {
		MsgCenterProgress(itype, message);
	}

	/**
	 * When friend_id equals the recipient mid, the message was sent by this account, so me_id and
	 * friend_id are swapped to keep me_id as the local user, and it is marked read. A friend's
	 * message is handed to the open chat by broadcast only while the app is in the foreground.
	 * Every other case updates the talk list and goes to the notification service. The message is
	 * saved under gmsgId in both cases. A notification is raised in the background or for own
	 * messages.
	 */
	private void getTalkMessage(Context context, String message, String extras, String msgType, String mid,Intent newIntent) {
		
		MsgData tempMsg = (MsgData) MsgData.fromString(MsgData.class, message);
		if(tempMsg==null)
		{
			L.e(message);
		}
		else
		{
			String tmpFriend_id = tempMsg.getFriend_id();
			String tmpMe_id = tempMsg.getMe_id();
			boolean bFriend = true;
			if (StrUtil.notEmptyOrNull(mid) && mid.equals(tempMsg.getFriend_id())) {
				bFriend = false;
				tempMsg.setMe_id(tmpFriend_id);
				tempMsg.setFriend_id(tmpMe_id);
				tempMsg.setSend_status(EnumData.MsgSendStatusEnum.READ.value());// 自己发出，自己已读
			}
			
			MsgWarnData warnData = (MsgWarnData) BaseData.fromString(MsgWarnData.class, warn);
			
			if (tempMsg != null) {
				tempMsg.setWho(bFriend ? EnumData.MsgSendPeopleEnum.FRIEND.value() : EnumData.MsgSendPeopleEnum.ME.value());
				tempMsg.setReaded(0);// 不管别人发的，还是自己发的，都是未读
				tempMsg.setGlobalMsgId(gmsgId);
			}

			if (!SytevioApplication.getInstance().isBackground && bFriend) {
				tempMsg.setSend_status(EnumData.MsgSendStatusEnum.SUCCEED.value()); // stored below before the chat's copy
				Intent msgIntent = new Intent("com.fennenor.ss.gobal.MESSAGE_RECEIVED_ACTION");
				msgIntent.putExtra("message", message);
				msgIntent.putExtra("title", msgType);
				msgIntent.putExtra("extras", extras);
				msgIntent.putExtra("key_globalmsgid", gmsgId);
				context.sendBroadcast(msgIntent);
			} else {
				if (warnData != null) {
					// Warn type 1 stores the message as read; any other warn type, or no warn
					// data, leaves it unread.
					if(warnData.getWarnType() == 1) tempMsg.setReaded(1);
					else tempMsg.setReaded(0);// 不管别人发的，还是自己发的，都是未读
				}
				tempMsg.setSend_status(EnumData.MsgSendStatusEnum.RECEIVED.value());
				talkList = new TalkListData();
				// After the swap, friend_id is the conversation partner, so the talk-list row is
				// keyed by that person.
				talkList.setBusiness_id(tempMsg.getFriend_id());
				talkList.setType(EnumData.RequestType.TALK.order());
				talkList.setTime(TimeUtils.getLongTime());
				talkList.setCoId(SytevioApplication.getgMCoId());
				// Image messages show a fixed placeholder in the list instead of their content.
				if (tempMsg.getType() == EnumData.MsgTypeEnum.IMAGE.value()) {
					talkList.setContent("[图片]");
				} else {
					talkList.setContent(tempMsg.getContent());
				}
				talkList.setBusiness_type(EnumDataTwo.MsgBusinessType.TALK.value());
				XUtil.upadteTalkList(talkList);
				context.sendBroadcast(newIntent);
				
			}
			
			if(tempMsg!=null) SytevioApplication.getInstance().getDbUtil().saveMsgSafety(tempMsg, tempMsg.getGlobalMsgId());
			
			if (SytevioApplication.getInstance().isBackground || !bFriend) {
				NotificationHelper.talkNotification(context, tempMsg, warnData);
			}

		}	
		
	}

	/**
	 * 不论是全新消息、修改还是删除,统一修改数据库,修改导入成功后再刷新列表
	 */
	public String MsgProgress(Context context, int msgType, String message,String warn) {
		// Returns the text the notification service receives: null when the body is empty or the
		// type has no data class, the unchanged body when the type is unknown, and otherwise the
		// parsed object's toString. The body is parsed into the type's class and then stored
		// according to the type's modify kind: new, modify or delete. A DiscussProgress while the
		// discuss screen is not in the background returns early and skips notification and red-dot
		// handling.
		SytevioDbUtil tmpDb = SytevioApplication.getInstance().getDbUtil();
		EnumData.PushType pushType = EnumData.PushType.valueOf(msgType);
		if (pushType == null) {
			L.e("消息错误，需要处理" + message);
		} else {
			try {
				if (StrUtil.isEmptyOrNull(message) || pushType.cls() == null) {
				    message=null;
				    return message;
				}
		    } catch (Exception e) {
				// Exceptions from the checks above are reported to analytics with the type and
				// body, and processing then continues with the parse below.
				String errorInfo = "!!!!msgType = " + msgType + " message =" + message;
				MobclickAgent.reportError(UtilApplication.ctx, "reportError-"+errorInfo);
				if(L.D)
				{
					L.e(errorInfo);
					e.printStackTrace();
				}
		    }

			BaseData baseData = (BaseData) BaseData.fromString(pushType.cls() == null ? BaseData.class : pushType.cls(), message);
			baseData.setgCoId(msgCoId);
			MsgWarnData warnData = (MsgWarnData) BaseData.fromString(MsgWarnData.class, warn);
			// Warn type 1 or a discuss type also adds a message-center entry. readed then copies
			// the warn type value directly, so 1 stores the record as read and 0 leaves it unread.
			if(warnData.getWarnType() == 1 || XUtil.isDiscussType(msgType)) MsgCenterProgress(msgType, message);
			baseData.setReaded(warnData.getWarnType());

			if (pushType != null) {
				// 数据类型为新增
				if (pushType.type() == EnumData.ModifyEnum.ITEM_NEW.order()) {
					if (baseData != null) {
						if (pushType.order() == EnumData.PushType.REPLY_DISCUSS.order()) {
								progressDiscussMsg(tmpDb,baseData);
						} else {
							progressNewMsg(msgType, tmpDb,pushType,baseData,warnData);
						}
					}
					// 数据类型为修改
				} else if (pushType.type() == EnumData.ModifyEnum.ITEM_MODIFY.order()) {
					getModifyMessage(tmpDb,baseData);
					// 数据类型为删除
				} else if (pushType.type() == EnumData.ModifyEnum.ITEM_DELETE.order()) {
					getDeleteMessage(msgType, tmpDb, baseData);
				}
				
				// Member or department updates are cast to EnterpriseContact. If the update
				// concerns the logged-in user, the company list is reloaded; in either case the
				// contact list of the record's company is synced.
				if(msgType == EnumData.PushType.MEMBER_MODIFY.order() || msgType == EnumData.PushType.DEPARTMENT_CONTACT_UPDATE.order())
				{
					tmpContact = (EnterpriseContact)baseData;
					if (tmpContact.getMid().equalsIgnoreCase(SytevioApplication.getInstance().getLoginUser().getMid()))
					{
						ContactUtil.getCosFromNt(context);
					}
					ContactUtil.syncContact(tmpContact.getgCoId());
				}
				
			}

			if (baseData instanceof DiscussProgress) {
				SytevioApplication.addRf(WorkEnum.RefeshKey.MSG_NEW);
				if (!SytevioApplication.getInstance().isDiscussIsBackground()) {
					message=baseData.toString();
					return message;
				}
			}

			if(baseData instanceof DiscussData || baseData instanceof DiscussProgress || baseData instanceof NoticeData)
			{
				NotificationHelper.talkNotification(context, baseData, warnData);
			}
			// Red-dot handling runs after storage. The returned text comes from the parsed object,
			// so it includes fields set above such as gCoId and readed.
			judgeRed(baseData,warnData,msgType);
			message = baseData.toString();
		}
		return message;
		
	}
	
	/**
	 * Sets red-dot state. A WEBO_ADD post stores its author mid in WPf and refreshes company info.
	 * An ACTIVITY_LIST push raises the activity flag and posts a refresh event on EventBus. All
	 * other combinations leave the flags untouched.
	 */
	private void judgeRed(BaseData baseData ,MsgWarnData warnData,int msgType) {
	
			/** 商圈小红点 */
				if (baseData instanceof WeBoData) {
					if(L.D) L.e("商圈小红点");
					WeBoData weBoData = (WeBoData) baseData;

					if (msgType == EnumData.PushType.WEBO_ADD.order()) {
						WPf.getInstance().put("key_wb_newmsg_fmid", weBoData.getMid());
						SytevioApplication.addRf(WorkEnum.RefeshKey.ENTERPRISE_INFO);
					}
				}
				/** 活动小红点 **/
				if (baseData instanceof ActivityData) {
					if(L.D) L.e("活动小红点");
					ActivityData activityData = (ActivityData) baseData;
					if (activityData != null) {
						if (msgType == EnumData.PushType.ACTIVITY_LIST.order()) {
							WPf.getInstance().put("key_red_dot_activity", true);
							EventBus.getDefault().post(new RefreshEvent(EnumDataTwo.RefreshEnum.REFRESH_ACTIVITY.getValue()));
						}
					}
				}
	}

	/**
	 * Upserts a discuss reply by rpId: a new rpId is inserted and an existing one is updated in
	 * place. The id passes through escapeSql so that a quote inside it stays within the string
	 * literal.
	 */
	private void progressDiscussMsg(SytevioDbUtil tmpDb, BaseData baseData) {
		if (baseData instanceof DiscussProgress) {
			String rpId = ((DiscussProgress) baseData).getRpId();
			String where = "rpId='" + escapeSql(rpId) + "'";
			DiscussProgress tmpProgress = tmpDb.findByWhere(DiscussProgress.class, where);
			if (tmpProgress == null) {
				tmpDb.save(baseData, false);
			} else {
				if (tmpProgress.getType() == WorkEnum.DynamicEnum.DYNAMIC_SYSTEM.value()) { // 数据库版本为系统消息时，保留数据库版本的类型和内容
					((DiscussProgress) baseData).setType(tmpProgress.getType());
					((DiscussProgress) baseData).setContent(tmpProgress.getContent());
				}
				tmpDb.update(baseData, where);
			}
		}
	}

	/**
	 * Handles new-item pushes by type. Notices are stored with this push's id and company, and a
	 * talk-list entry of notice type carrying their title goes to BaseUtils.upadteTalkListOne.
	 * CO_NEW creates a message-center record from the warn text and reloads the company list.
	 * Urgent items are stored as read and raise the urgent red dot only for type "1" in the
	 * current company. HB_MSG, ORDER_PAY_MSG, NOTIFI_HB_CASH_REMOVE and NOTIFI_HB_CASH_COME store
	 * a RedPacketRefundMsg with type 1, 4, 2 and 3 respectively. Any other type is stored as
	 * parsed, unless it is CoNewData.
	 */
	private void progressNewMsg(int msgType, SytevioDbUtil tmpDb,EnumData.PushType pushType,BaseData baseData,MsgWarnData warnData) {
		// 如果该公告是新增的推送，直接存入数据库
		if (pushType.order() == EnumData.PushType.PUBLISH_NOTICE.order()) {
			NoticeData noticeData = (NoticeData) baseData;
			noticeData.setReceiveType(EnumDataTwo.receiveType.receive.value());
			noticeData.setSendNo(gmsgId);
			noticeData.setgCoId(msgCoId);
			tmpDb.save(noticeData);
			
			TalkListData mData = new TalkListData();
			mData.setBusiness_type(EnumDataTwo.MsgBusinessType.NOTICE.value());
			mData.setContent(noticeData.getTitle());
			BaseUtils.upadteTalkListOne(mData);
		} else if (pushType.order() == EnumData.PushType.CO_NEW.order()) {
			
			CoNewData infoData = (CoNewData) baseData;
			MsgCenterData data = new MsgCenterData();
			String content = warnData.getWarn();
			data.setId(gmsgId);
			data.setMid(infoData.getMid());
			data.setContent(content);
			data.setGmtCreate(TimeUtils.getLongTime());
			data.setItype(msgType);
			data.setBusiness_type(EnumDataTwo.MsgBusinessType.MC_CO_INFO.value());
			tmpDb.save(data);
			BaseUtils.initMsgCenter(data.getContent());
			refCoInfo();
		} else if(msgType == EnumData.PushType.URGENT_NEW.order()){				
				
					baseData.setReaded(1);
					tmpDb.save(baseData);
					SytevioApplication.addRf(WorkEnum.RefeshKey.MEMBER);
					
					UrgentData urgentData = (UrgentData) baseData;
					if("1".equals(urgentData.getType()) && SytevioApplication.getgMCoId().equals(urgentData.getgCoId())){
						WPf.getInstance().put("key_red_dot_urgent", true);
					}				
				
		}else if(msgType == EnumData.PushType.HB_MSG.order()){
			RedPacketRefundMsg msg=(RedPacketRefundMsg)baseData;
			msg.setReaded(1);
			msg.setType(1);
			msg.setcDate(System.currentTimeMillis());
			tmpDb.save(msg);
			
			TalkListData mData = new TalkListData();
			mData.setBusiness_type(EnumDataTwo.MsgBusinessType.HB_MSG.value());
			String content="";
			// The talk-list text is the warn text when present and an empty string otherwise,
			// including when warn data is missing.
			if(warnData!=null&&StrUtil.notEmptyOrNull(warnData.getWarn())){
				content=warnData.getWarn();
			}
			mData.setContent(content);
			BaseUtils.upadteTalkListOne(mData);
		
		}else if(msgType == EnumData.PushType.ORDER_PAY_MSG.order()){	
				
			RedPacketRefundMsg msg=(RedPacketRefundMsg)baseData;
			msg.setReaded(1);
			msg.setType(4);
			msg.setcDate(System.currentTimeMillis());
			tmpDb.save(msg);
			
			TalkListData mData = new TalkListData();
			mData.setBusiness_type(EnumDataTwo.MsgBusinessType.HB_MSG.value());
			String content="";
			if(warnData!=null&&StrUtil.notEmptyOrNull(warnData.getWarn())){
				content=warnData.getWarn();
			}
			mData.setContent(content);
			BaseUtils.upadteTalkListOne(mData);
		}else if(msgType == EnumData.PushType.NOTIFI_HB_CASH_REMOVE.order()){	
           
			RedPacketRefundMsg msg=(RedPacketRefundMsg)baseData;
			msg.setReaded(1);
			msg.setType(2);
			msg.setcDate(System.currentTimeMillis());
			tmpDb.save(msg);
			
			TalkListData mData = new TalkListData();
			mData.setBusiness_type(EnumDataTwo.MsgBusinessType.HB_MSG.value());
			String content="";
			if(warnData!=null&&StrUtil.notEmptyOrNull(warnData.getWarn())){
				content=warnData.getWarn();
			}
			mData.setContent(content);
			BaseUtils.upadteTalkListOne(mData);
	
		}else if (msgType ==EnumData.PushType.NOTIFI_HB_CASH_COME.order()){
			
			RedPacketRefundMsg msg=(RedPacketRefundMsg)baseData;
			msg.setReaded(1);
			msg.setType(3);
			msg.setcDate(System.currentTimeMillis());
			tmpDb.save(msg);
			
			TalkListData mData = new TalkListData();
			mData.setBusiness_type(EnumDataTwo.MsgBusinessType.HB_MSG.value());
			String content="";
			if(warnData!=null&&StrUtil.notEmptyOrNull(warnData.getWarn())){
				content=warnData.getWarn();
			}
			mData.setContent(content);
			BaseUtils.upadteTalkListOne(mData);
	
		}
		else {
			if (!(baseData instanceof CoNewData)) tmpDb.save(baseData);
		}
	}

	/**
	 * Builds a message-center record (data) and a talk-list row (mData) for the listed push types
	 * only; all other types do nothing. The runtime class of the parsed body decides which fields
	 * are filled. The record is saved only when it has an id, or for contact and join data whose
	 * id is empty, and only if XUtil.msgBSaved reports the push id as not yet saved. The push id
	 * must therefore be numeric: a parse failure there lands in the catch and nothing is saved.
	 */
	private void MsgCenterProgress(int msgType, String message) {

		EnumData.PushType pushType = EnumData.PushType.valueOf(msgType);
		if (pushType == null) {
			L.e("消息错误," + message);
		}
		SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
		BaseData baseData = (BaseData) BaseData.fromString(pushType.cls(), message);
		MsgWarnData warnData = (MsgWarnData) BaseData.fromString(MsgWarnData.class, warn);
		if (
				msgType == EnumData.PushType.WEBO_ADD.order() ||
				msgType == EnumData.PushType.WEBO_REPLY.order() ||
				msgType == EnumData.PushType.WEIBO_ZAN.order() || 
				msgType == EnumData.PushType.DISCUSS_APPLY_FOR.order() ||
				msgType == EnumData.PushType.DISCUSS_APPLY_FOR_RESULT.order() ||
				msgType == EnumData.PushType.PUBLISH_DISCUSS.order() ||
				msgType == EnumData.PushType.DISCUSS_ADD_MEM.order() ||
				msgType == EnumData.PushType.DISCUSS_DELETE_MEM.order() ||
				msgType == EnumData.PushType.EXIT_DISCUSS.order() ||
				msgType == EnumData.PushType.EDIT_DISCUSS.order() ||
				msgType == EnumData.PushType.DEL_DISCUSS.order() ||
				msgType == EnumData.PushType.FINISH_DISCUSS.order() ||
				msgType == EnumData.PushType.RESTART_DISCUSS.order() ||
				msgType == EnumData.PushType.REPLY_DISCUSS.order() || 
				msgType == EnumData.PushType.DISCUSS_BACK.order() || 
				msgType == EnumData.PushType.TALK_BACK.order() || 
				msgType == EnumData.PushType.JOIN_COMPANY_CHECK.order() ||
				msgType == EnumData.PushType.JOIN_COMPANY.order() || 
				msgType == EnumData.PushType.PUBLISH_OUT_NOTIFY.order() ||
				msgType == EnumData.PushType.FRIEND_REQ.order() || 
				msgType == EnumData.PushType.FRIEND_ALL.order() || 
				msgType == EnumData.PushType.CO_NEW.order() || 
				msgType == EnumData.PushType.LINK_ACTIVITY_LIST.order()
			  ) 
		{

			MsgCenterData data = new MsgCenterData();
			data.setCoId(msgCoId);
			TalkListData mData = new TalkListData();
			mData.setCoId(msgCoId);
			try {
				// A non-numeric push id leaves sendNo unset but does not stop the record at this
				// point.
				data.setSendNo(Integer.parseInt(gmsgId));
			} catch (Exception e) {
				CheckedExceptionHandler.handleException(e);
			}
			
			if (StrUtil.notEmptyOrNull(msgCoId)) {
				data.setgCoId(msgCoId);
			}

			if(warnData.getWarnType() == 1) data.setReaded(1);
			
			if (baseData instanceof OutMsgData) {
				OutMsgData outMsgData = (OutMsgData) baseData;
				data.setId(gmsgId);
				data.setMid(outMsgData.getFromId());
				data.setContent(outMsgData.getContent());
				data.setSource(outMsgData.getTitle());
				data.setSupContent(outMsgData.getClickUrl());
				data.setGmtCreate(TimeUtils.getLongTime());
				data.setItype(msgType);
				data.setBusiness_type(EnumDataTwo.MsgBusinessType.MC_OUT_MSG.value());
			}
			else if (baseData instanceof ActivityPushData) {
				ActivityPushData activityData = (ActivityPushData) baseData;
				data.setId(gmsgId);
				data.setMid(activityData.getMid());
				data.setContent(warnData.getWarn());
				data.setGmtCreate(TimeUtils.getLongTime());
				data.setItype(msgType);
				data.setBusiness_type(EnumDataTwo.MsgBusinessType.MC_ACTIVITY.value());
			} else if (baseData instanceof DiscussJoinData) {
				DiscussJoinData joinData = (DiscussJoinData) baseData;
				data.setId(joinData.getjId());
				data.setSupId(joinData.getdId());
				data.setMid(joinData.getMid());
				data.setContent(warnData.getWarn());
				data.setSupContent(joinData.getTitle());
				data.setGmtCreate(TimeUtils.getLongTime());
				data.setItype(msgType);
				data.setBusiness_type(EnumDataTwo.MsgBusinessType.MC_DISCUSS.value());
			}else if (baseData instanceof WeBoData) {
				WeBoData weBoData = (WeBoData) baseData;
				data.setId(weBoData.getMsgId());
				data.setSupId(weBoData.getMsgId());
				data.setMid(weBoData.getMid());
				data.setContent(warnData.getWarn());
				data.setSupContent(weBoData.getContent());
				data.setFiles(weBoData.getFiles());
				data.setGmtCreate(weBoData.getGmtCreate());
				data.setItype(msgType);
				data.setcId(weBoData.getClId());
				data.setBusiness_type(EnumDataTwo.MsgBusinessType.MC_WEBO.value());
			} else if (baseData instanceof WeBoReplysData) {
				final WeBoReplysData replysData = (WeBoReplysData) baseData;

				// Local copy of the post being replied to, read now. It sits in a one-element
				// array so that the Runnable below can capture it.
				final WeBoData[] weBoData = { (WeBoData) dbUtil.findById(replysData.getMsgId(), WeBoData.class) };
				// 后台拉取动态详情并更新消息中心的引用内容
				new Thread(new Runnable() {
					// Runs only when a local copy exists. It fetches the post's details
					// synchronously, saves them and rewrites the supIcon, files and supContent of
					// the matching message-center row, using a fixed text for link posts.
					// Exceptions end the thread without affecting this call.
					public void run() {
						try{
							
							WeBoData tmpWebo = weBoData[0];
							if (tmpWebo != null) {
								ServiceParams params = new ServiceParams(EnumData.RequestType.WEBO_DETAILS.order());
								params.put("msId", replysData.getMsgId());
								WeBoData tmpWebo1 = UserService.getSyncInfo(params).getDataObject(WeBoData.class);
								
								dbUtil.save(tmpWebo1, true);
								
								if (weBoData[0] != null) {
									String supIcon = "";
									if (StrUtil.listNotNull(tmpWebo1.getPics())) {
										supIcon = tmpWebo1.getPics().toString();
									}
									String supContent = tmpWebo1.getContent();
									if (StrUtil.notEmptyOrNull(tmpWebo1.getLink())) {
										supContent = "分享了一个链接";
									}
									
									L.i("supIcon- " + supIcon + " ===== " + supContent);
									dbUtil.updateWhere(MsgCenterData.class,"supIcon='" + escapeSql(supIcon) + "' , supContent='" + escapeSql(supContent) + "' , files='" + escapeSql(supIcon) + "'", "id = '" + escapeSql(replysData.getReplyId()) + "'");
								}
							}
						}catch (Exception e) {
						}
					}
				}).start();

				// The main path fills the reference fields from the same local copy, or sets only
				// supId when no copy exists.
				if (replysData != null) {
					if (weBoData[0] != null) {
						data.setSupId(weBoData[0].getMsgId());
						if (StrUtil.notEmptyOrNull(weBoData[0].getClId())) {
							data.setcId(weBoData[0].getClId());
						}
						if (StrUtil.listNotNull(weBoData[0].getPics())) {
							data.setSupIcon(weBoData[0].getPics().toString());
						}

						if (StrUtil.notEmptyOrNull(weBoData[0].getLink())) {
							data.setSupContent("分享了一个链接");
						} else {
							data.setSupContent(weBoData[0].getContent());
						}
					} else {
						data.setSupId(replysData.getMsgId());
					}
				}

				data.setId(replysData.getReplyId());
				data.setMid(replysData.getMid());
				// Likes are shown with a fixed text instead of the reply content.
				if (msgType == EnumData.PushType.WEIBO_ZAN.order()) {
					data.setContent("赞");
				} else {
					data.setContent(replysData.getContent());
				}
				data.setFiles(replysData.getFiles());
				data.setGmtCreate(replysData.getGmtCreate());
				data.setItype(msgType);
				data.setBusiness_type(EnumDataTwo.MsgBusinessType.MC_WEBO.value());
			} else if (baseData instanceof DiscussData) {
				DiscussData discussData = (DiscussData) baseData;
				
				// Membership changes clear the bitmap cache entry keyed "mutil:" plus the discuss
				// id. The cached detail response is dropped for every discuss push.
				if(msgType == EnumData.PushType.DISCUSS_ADD_MEM.order() || msgType == EnumData.PushType.DISCUSS_DELETE_MEM.order() || msgType == EnumData.PushType.EXIT_DISCUSS.order())
				{
					SytevioApplication.getInstance().getBitmapUtil().clearCache("mutil:" + discussData.getdId());
				}
				ServiceRequester.getReqCache().remove(RcUtil.getDiscussDetailKey(discussData.getdId()));

				data.setId(discussData.getdId());
				data.setSupId(discussData.getdId());
				String tmptitle = DiscussHandle.getDiscussTitle(discussData);
				data.setSupContent(tmptitle);
				data.setMid(discussData.getMdId());
				data.setContent(warnData.getWarn());
				data.setFiles("[]");
				data.setGmtCreate(discussData.getMdDate());
				data.setItype(msgType);

				mData.setType(msgType);
				mData.setBusiness_id(discussData.getdId());
				mData.setContent(warnData.getWarn());
				mData.setTime(discussData.getMdDate());
				
				// A stored reply found with key cDate replaces the warn text in the talk row when
				// its cDate is at most 2000 after mdDate but under 2000 past it. For example, with
				// mdDate 10000, a cDate of 11500 uses the reply notice, while 12500 or 9000 keeps
				// the warn text. An unparsable mdDate counts as 0.
				DiscussProgress discussProgress = dbUtil.findTopWhereWithKey(DiscussProgress.class, "dId ='"+escapeSql(discussData.getdId())+"'", "cDate");
				long mdDate = 0; 
				try {
					mdDate = Long.parseLong(discussData.getMdDate());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				
				if (discussProgress!=null && mdDate <= discussProgress.getcDate())
				{
					if (discussProgress.getcDate()-mdDate<2000){
						String _content = DiscussHandle.getDiscussProgressNotice(discussProgress);
						mData.setContent(_content);
						mData.setMid(discussProgress.getMid());
					}
					
				}

				if (StrUtil.notEmptyOrNull(tmptitle)) {
					mData.setTitle(tmptitle);
				}
				// The avatar is the member id list when present, and the principal id otherwise.
				if (StrUtil.notEmptyOrNull(discussData.getManIds())) {
					mData.setAvatar(discussData.getManIds().toString());
				} else {
					mData.setAvatar(discussData.getPrinId());
				}
				mData.setBusiness_type(EnumDataTwo.MsgBusinessType.DISCUSS.value());
				data.setBusiness_type(EnumDataTwo.MsgBusinessType.DISCUSS.value());

			} else if (baseData instanceof DiscussProgress) {
				DiscussProgress progress = (DiscussProgress) baseData;
				// The parent discussion fills the reference and talk-row fields; replies of system
				// type also clear its cached image and detail response. The talk row is updated
				// here directly and again below when the record is saved.
				DiscussData discussData = dbUtil.findById(progress.getdId(), DiscussData.class);
				if (progress != null) {
					if (progress.getType() == WorkEnum.DynamicEnum.DYNAMIC_SYSTEM.value()) {
						SytevioApplication.getInstance().getBitmapUtil().clearCache("mutil:" + progress.getdId());
						ServiceRequester.getReqCache().remove(RcUtil.getDiscussDetailKey(progress.getdId()));
					}
					
					if (discussData != null) {
						data.setSupId(discussData.getdId());
						if (!"[]".equals(discussData.getPics())) {
							data.setSupIcon(discussData.getPics());
						}
						
						// A manIds value containing a comma becomes the avatar; otherwise the
						// discussion's cId is used.
						if(!StrUtil.isEmptyOrNull(discussData.getManIds())&&discussData.getManIds().contains(","))
						{
							mData.setAvatar(discussData.getManIds());
						}
						else
						{
							mData.setAvatar(discussData.getcId());
						}
						mData.setTitle(DiscussHandle.getDiscussTitle(discussData));
						
					} else {
						data.setSupId(progress.getdId());
					}
				}

				data.setId(progress.getRpId());
				data.setMid(progress.getMid());
				data.setContent(progress.getContent());
				data.setFiles(progress.getFiles());
				data.setGmtCreate(String.valueOf(progress.getcDate()));
				data.setItype(msgType);

				mData.setType(msgType);
				mData.setMid(progress.getMid());
				mData.setBusiness_id(progress.getdId());
				// A missing cDate falls back to the current time for the row's time.
				mData.setTime(String.valueOf(progress.getcDate() == null ? System.currentTimeMillis() : progress.getcDate()));
				String _content = DiscussHandle.getDiscussProgressNotice(progress);
				mData.setContent(_content);
				mData.setBusiness_type(EnumDataTwo.MsgBusinessType.DISCUSS.value());
				data.setBusiness_type(EnumDataTwo.MsgBusinessType.DISCUSS.value());
				XUtil.upadteTalkList(mData);

			}
			else if (baseData instanceof CoJoinData) {
				// Join requests are also saved to their own table as read. Their record keeps an
				// empty id, which the save check below allows explicitly.
				CoJoinData contact = (CoJoinData) baseData;
				contact.setReaded(1);
				dbUtil.save(contact);

				data.setSupId("0");
				data.setId("");
				data.setMid(contact.getMid());
				data.setContent(warnData.getWarn());
				data.setFiles("[]");
				data.setGmtCreate(TimeUtils.getLongTime());
				data.setItype(msgType);
				data.setBusiness_type(EnumDataTwo.MsgBusinessType.MC_ENTERPRISE_CONTACT.value());
			} else if (baseData instanceof EnterpriseContact) {
				EnterpriseContact contact = (EnterpriseContact) baseData;
				
				data.setSupId("");
				data.setId("");
				data.setMid(contact.getMid());
				data.setContent(warnData.getWarn());
				data.setFiles("[]");
				data.setGmtCreate(TimeUtils.getLongTime());
				data.setItype(msgType);
				data.setBusiness_type(EnumDataTwo.MsgBusinessType.MC_ENTERPRISE_CONTACT.value());
			}

			if ((StrUtil.notEmptyOrNull(data.getId()) || baseData instanceof EnterpriseContact || baseData instanceof CoJoinData)) {

				try {
					if (!XUtil.msgBSaved(Integer.parseInt(gmsgId))) {

						// Discuss rows take the push's company id, or the current one when the
						// push has none, before the talk list is updated.
						if((baseData instanceof DiscussData || baseData instanceof DiscussProgress) && mData.getType() != EnumData.PushType.DEL_DISCUSSREPLY.order())
						{

							if (StrUtil.notEmptyOrNull(msgCoId)) {
								mData.setgCoId(msgCoId);
							} else {
								mData.setgCoId(SytevioApplication.getgMCoId());
							}
							XUtil.upadteTalkList(mData);
							TalkListData tmp = XUtil.findTalkListByBId(mData.getBusiness_id(), mData.getBusiness_type());
							// When the stored row still lacks a title or avatar and is a level-TWO
							// or discuss row, getDetailsInfo fetches the discussion to fill them
							// in.
							if (tmp!=null  && (StrUtil.isEmptyOrNull(tmp.getTitle()) || StrUtil.isEmptyOrNull(tmp.getAvatar())) && (tmp.getLevel() == EnumDataTwo.MsgListLevelType.TWO.value() || tmp.getBusiness_type() == EnumDataTwo.MsgBusinessType.DISCUSS.value())) {
								getDetailsInfo(tmp);
							}
						}
						
						// Only message-center business types refresh the message-center summary
						// with this content.
						if(data.getBusiness_type() == EnumDataTwo.MsgBusinessType.MC_ENTERPRISE_CONTACT.value() || 
						   data.getBusiness_type() == EnumDataTwo.MsgBusinessType.MC_DISCUSS.value() ||
						   data.getBusiness_type() == EnumDataTwo.MsgBusinessType.MC_WEBO.value() || 
						   data.getBusiness_type() == EnumDataTwo.MsgBusinessType.MC_ACTIVITY.value() ||
						   data.getBusiness_type() == EnumDataTwo.MsgBusinessType.MC_OUT_MSG.value()) 
						{
							BaseUtils.initMsgCenter(data.getContent(),data.getBusiness_type());
						}
						dbUtil.save(data, true);
						BaseUtils.upadteTalkListOne(mData);
					}
				} catch (Exception e) {
					CheckedExceptionHandler.handleException(e);
				}
			}
		}
	}
	
	/**
	 * Reloads all companies from the server. On success it refreshes plug data, replaces the
	 * cached company list, clears the company map and switches to the only company when exactly
	 * one is returned. The enterprise and member refresh keys are added whether or not the call
	 * succeeded.
	 */
	private void refCoInfo()
	{
		ServiceParams serviceParams = new ServiceParams(EnumData.RequestType.FIND_ALL_CO_INFO.order());
		ServiceRequester request = new ServiceRequester() {

			public void onResult(ResultEx result) {
				if (result.isSuccess()) {
					List<CompanyInfoData> tpmDatas = result.getDataArray(CompanyInfoData.class);
					CoPlugUtil.getCompanyPlugAll(true);
					SytevioApplication.getInstance().setCos(tpmDatas);
					ContactUtil.getCoMaps().clear();
					if (StrUtil.listNotNull(tpmDatas) && tpmDatas.size() == 1) {
						GlobalUtil.changeCoDo(tpmDatas.get(0));
					}
				}
				SytevioApplication.addRf(WorkEnum.RefeshKey.ENTERPRISE_INFO);
				SytevioApplication.addRf(WorkEnum.RefeshKey.MEMBER);
			}
		};
		UserService.getDataFromServer(serviceParams, request);
	}

	/**
	 * Only discuss rows trigger a request; other business types send nothing. The request uses the
	 * row's own company id instead of the current one. The callback ignores a result whose
	 * requester id does not match the discuss id. Otherwise it writes the new avatar and title
	 * into the stored talk row, saves the discussion and signals the change through
	 * XUtil.pushChange. Errors are ignored.
	 */
	public static void getDetailsInfo(final TalkListData tkData) {
		
		final String _id = tkData.getBusiness_id();
		final int business_type = tkData.getBusiness_type(); 
		if(L.D)L.e("getDetailsInfo " + _id + " " + business_type);
		final SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();

		if (dbUtil != null) {
			ServiceParams params = null;

			if (business_type == EnumDataTwo.MsgBusinessType.DISCUSS.value()) {
				params = new ServiceParams(EnumData.RequestType.MINI_DETAILS_DISCUSS.order());
				params.put("dId", _id);
			}

			if (params != null) {
				params.setHasCoId(false);
				params.setmCoId(tkData.getCoId());
				UserService.getDataFromServer(false, params, new ServiceRequester(_id) {
					public void onResult(ResultEx result) {
						
						if (!getId().equals(_id)) {
							return;
						}

						if (result.isSuccess()) {
							if (business_type == EnumDataTwo.MsgBusinessType.DISCUSS.value()) {
								DiscussData discussData = result.getDataObject(DiscussData.class);
								
								if (discussData != null) {
									TalkListData tmp = XUtil.findTalkListByBId(_id,  business_type);
									if(tmp!=null)
									{
										if(!StrUtil.isEmptyOrNull(discussData.getManIds()) && discussData.getManIds().contains(","))
										{
											tmp.setAvatar(discussData.getManIds());
										}
										else
										{
											tmp.setAvatar(discussData.getcId());
										}
										tmp.setTitle(DiscussHandle.getDiscussTitle(discussData));
									}
									dbUtil.update(tmp);
									dbUtil.save(discussData);
								}
							} 
							
							XUtil.pushChange(SytevioApplication.ctx);
						}
					}

					public void onError(Integer errCode) {
					}
				});
			}
		}
	}

	/**
	 * Removes local rows for delete pushes. The reply check is not part of the instanceof chain,
	 * so the chain below still runs after it. A deleted post removes its replies and every
	 * message-center row whose id or supId is the post id, and a deleted reply removes its own
	 * message-center row. A deleted discussion removes itself and its rows in the same way. A
	 * finished or deleted urgent item is removed, and the urgent red dot is cleared once no read
	 * type-1 urgent item remains for the current company.
	 */
	private void getDeleteMessage(int msgType, SytevioDbUtil tmpDb, BaseData baseData) {
		if (baseData != null) {

			if (msgType == EnumData.PushType.DEL_DISCUSSREPLY.order()) {
				Class c = DiscussProgress.class;
				DiscussProgress tmp = (DiscussProgress) baseData;
				tmpDb.deleteByWhere(c, "rpId='" + escapeSql(tmp.getRpId()) + "'");
			}
			if (baseData instanceof WeBoData) {
				WeBoData weBoData = (WeBoData) baseData;
				tmpDb.deleteByWhere(WeBoReplysData.class, "msgId='" + escapeSql(weBoData.getMsgId()) + "'");
				tmpDb.deleteByWhere(MsgCenterData.class, "id='" + escapeSql(weBoData.getMsgId()) + "'");
				tmpDb.deleteByWhere(MsgCenterData.class, "supId='" + escapeSql(weBoData.getMsgId()) + "'");
			} else if (baseData instanceof WeBoReplysData) {
				WeBoReplysData replysData = (WeBoReplysData) baseData;
				tmpDb.deleteByWhere(MsgCenterData.class, "id='" + escapeSql(replysData.getReplyId()) + "'");
			} else if (baseData instanceof DiscussData) {
				if (msgType == EnumData.PushType.DEL_DISCUSS.order()) {
					DiscussData discussData = (DiscussData) baseData;
					tmpDb.deleteByWhere(DiscussData.class, "dId='" + escapeSql(discussData.getdId()) + "'");
					tmpDb.deleteByWhere(MsgCenterData.class, "id='" + escapeSql(discussData.getdId()) + "'");
					tmpDb.deleteByWhere(MsgCenterData.class, "supId='" + escapeSql(discussData.getdId()) + "'");
				}
			} else if (baseData instanceof UrgentData) {
				if (msgType == EnumData.PushType.URGENT_DELETE_OR_FINISHED.order()) {
					UrgentData urgentData = (UrgentData) baseData;
					tmpDb.delete(urgentData);
					SytevioApplication.addRf(WorkEnum.RefeshKey.MEMBER);
					
					Integer count = tmpDb.findCountBySql(UrgentData.class,"gCoId='" + escapeSql(SytevioApplication.getgMCoId()) + "' and readed=1 and type=1");
					if(count != null && count <= 0){
						WPf.getInstance().put("key_red_dot_urgent", false);
					}
				}
			}
		}
	}

	/**
	 * Applies modify pushes. Company info changes the logged-in user's company name and logo only
	 * when the push is for the current company. A contact takes the push's company id and a
	 * contact_id of mid and coId joined by "|", so m1 and c9 give "m1|c9", and is then saved.
	 * Replies upsert by rpId. A chat message is matched on globalMsgId against its sendNo: a new
	 * one is stored under that id, while an existing one only has its content and type replaced.
	 * Any other type is updated as a whole.
	 */
	private void getModifyMessage(SytevioDbUtil tmpDb, BaseData baseData) {
		if (baseData != null) {
			if (baseData instanceof CompanyInfoData) {
				LoginUserData userData = SytevioApplication.getInstance().getLoginUser();
				if (StrUtil.notEmptyOrNull(msgCoId) && userData != null && msgCoId.equals(SytevioApplication.getgMCoId())) {
					userData.setCoName(((CompanyInfoData) baseData).getCoName());
					userData.setCoLogo(((CompanyInfoData) baseData).getCoLogo());
				}
			} else if (baseData instanceof EnterpriseContact) {
				EnterpriseContact tmp = (EnterpriseContact) baseData;
				if (StrUtil.notEmptyOrNull(msgCoId)) {
					tmp.setCoId(msgCoId);
				}
				tmp.setContact_id(tmp.getMid() + "|" + tmp.getCoId());
				tmpDb.save(tmp);
			} else if (baseData instanceof DiscussProgress) {
				String whereStr = "rpId='" + escapeSql(((DiscussProgress) baseData).getRpId()) + "'";
				DiscussProgress tmpProgress = tmpDb.findByWhere(DiscussProgress.class, whereStr);
				if (tmpProgress == null) {
					tmpDb.save(baseData);
				} else {
					tmpDb.update(baseData, whereStr);
				}
			} else if (baseData instanceof MsgData) {
				String whereStr = "globalMsgId='" + escapeSql(((MsgData) baseData).getSendNo()) + "'";
				MsgData tmpMsgData = tmpDb.findByWhere(MsgData.class, whereStr);
				if (tmpMsgData == null) {
					((MsgData) baseData).setGlobalMsgId(((MsgData) baseData).getSendNo());
					L.e("还没有原消息，直接存储， " + baseData.toString());
					tmpDb.save(baseData);
				} else {
					L.e("有了，直接update");
					tmpDb.updateWhere(MsgData.class, "content='" + escapeSql(((MsgData) baseData).getContent()) + "',type=" + ((MsgData) baseData).getType(), whereStr);
				}
			} else {
				tmpDb.update(baseData);
			}
		}
	}
	
	public Integer unreadMsgCount(String coId) {
		Integer count = 0;

		SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
		if (dbUtil != null) {
			// ifnull turns an empty match into 0, so a company without rows counts as 0 unread.
			DbModel dbModel = dbUtil.findDbModelBySQL("SELECT ifnull(sum(count),0)  as count FROM bottom_msg WHERE gCoId  = '"+escapeSql(coId)+"'");
			if (dbModel != null) {
				try{
					// A missing database or a read error also leaves the result at 0.
					count = dbModel.getInt("count");
				}catch(Exception e) {
					CheckedExceptionHandler.handleException(e);
				}
			}
		}
		return count;
	}

	/**
	 * 设置聊天是否静音
	 */
	public void initSilence(String b_pre, String business_id,MsgWarnData warnData) {

		// Stores a SilenceData keyed by b_pre followed by business_id, so "p" and "7" give "p7".
		// The value is SILENCE only when the warn data's voice type equals SILENCE; null warn data
		// or a null voice type counts as VOICE.
		boolean bRing = true;
		if (warnData != null) {
			if (warnData.getVoiceType() != null) {
				if (warnData.getVoiceType().intValue() == EnumData.VoiceTypeEnum.SILENCE.value().intValue()) {// 如果是不听 直接更新状态
					bRing = false;
				}
			}
		}

		
		SilenceData silenceData = new SilenceData(b_pre + business_id,bRing?EnumData.VoiceTypeEnum.VOICE.value():EnumData.VoiceTypeEnum.SILENCE.value());
		SytevioApplication.getInstance().dbUtil.save(silenceData);
		
	}

	/**
	 * 待处理信息的初始化
	 * @param context
	 * @param type
	 */
	public void bottomMsgInit(Context context, int type) {
		// Works from the static warn of the last payload. For type 0 with non-empty warn text and
		// warn type 1, it shows a tip notification with the fixed id 99999 and the message-center
		// count, shown as 1 when the count is 0. A voice type of 2 returns before both the
		// notification and the BOTTOM_MSG_CHANGE broadcast; otherwise the broadcast is sent.
		if(!bLocal)
		{
			MsgWarnData warnData = (MsgWarnData) BaseData.fromString(MsgWarnData.class, warn);
			boolean bRing = true;
			if (warnData != null) {
				if (warnData.getVoiceType() != null) {
					if (warnData.getVoiceType().intValue() == EnumData.VoiceTypeEnum.SILENCE.value().intValue()) {// 如果是不听 直接更新状态
						bRing = false;
					}
				}
			}
			
			
			Integer mcCount = XUtil.mcCount();
			NotificationManager notificationManager = null;
			if (notificationManager == null) {
			    notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			if (type == 0) {
				if (StrUtil.notEmptyOrNull(warnData.getWarn()) && warnData.getWarnType() == 1) {
					if (warnData.getVoiceType() == 2) {
						return;
					}
					
					String tipStr  = context.getString(R.string.co_remind_str);
					if(mcCount == 0) mcCount=1;
					NotificationHelper.tipNotify(context,tipStr+":(您有"+mcCount+"条新消息)",warnData.getWarn(),bRing,99999,false,NotificationHelper.PendingIntentEnum.MAIN);
				}
			}

			Intent msgIntent = new Intent("com.fennenor.ss.gobal.BOTTOM_MSG_CHANGE");
			if(!bLocal) context.sendBroadcast(msgIntent);
		}
	}

		/**
		 * Exceptions from handling are caught and printed, so they do not propagate out of
		 * onReceive.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				messageReceive(context, intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Only the get-message action is handled, and only while a user is logged in; pushes that
		 * arrive with no login are dropped.
		 */
		private void messageReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (intent.getAction().equals("com.fennenor.ss.action.ACTION_GET_MSG_DATA")) {
				LoginUserData loginInfo = SytevioApplication.getInstance().getLoginUser();
				if (loginInfo != null) {
					GetMessage(context, bundle);
				}
			}
		}

		/**
		 * Writes WPfMid under plugNo only when the entry's plugNo matches. A func_count above 0
		 * writes true, so a count of 3 gives true, and null or 0 writes false. A negative count
		 * writes nothing.
		 */
		public void configureMessage(String plugNo, CompanyPlugData plugData) {

			String strKey = plugNo;
			
			if (plugNo.equals("red_packet") || !plugNo.equals("my_wallet")) {
			}
		
			if (plugData.getPlugNo().equals(plugNo)) {
				
				if (plugData.getFunc_count() != null && plugData.getFunc_count() > 0) {
					WPfMid.getInstance().put(strKey, true);
					L.e("put" + strKey + "true");
				} else if (plugData.getFunc_count() == null || plugData.getFunc_count() == 0)
				{
				    WPfMid.getInstance().put(strKey, false);
				    L.e("put" + strKey + "false");
				}
			}
		}

		// 转义 SQL 字符串字面量中的单引号
		private static String escapeSql(String value) {
			// Doubling the quote keeps a value such as a'b inside one literal as a''b. A null
			// value is returned as null, and string concatenation then writes the text null into
			// the clause.
			return value == null ? null : value.replace("'", "''");
		}

        /**
         * Fetched on the first GetMessage call and kept for the lifetime of this receiver
         * instance.
         */
        private NotificationManager nm;
}
