/*
 * Feeds chat messages to the shared talk adapter, answering per-position questions: whether the
 * friend sent a row, which member id to show, and what attachment to render. The message list and
 * contact are shared state set through the constructor and setters. A recall action checks the
 * message's age, asks the server to withdraw it, and on success rewrites the message as a system
 * notice in memory and in the local database before refreshing the list.
 */
package com.fennenor.ss.modules.wq.talk.assist;

import com.fennenor.ss.R;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.modules.assist.talk.CommonTalkAdapter;
import com.fennenor.ss.modules.wq.talk.TalkActivity;
import com.sytevio.utils.L;

import java.util.ArrayList;
import java.util.List;

public class TalkListViewAdapter extends CommonTalkAdapter<MsgData> {

	private ArrayList<MsgData> msgs;
	private SelData contact;

	public TalkListViewAdapter(TalkActivity context) {
		super(context);
	}

	@Override
	public List<MsgData> getItems() {
		return msgs;
	}

	public TalkListViewAdapter(TalkActivity context, ArrayList<MsgData> msgs) {
		super(context);
		this.msgs = msgs;
	}

	public void setContact(SelData contact) {
		this.contact = contact;
	}

	@Override
	public void setItems(ArrayList<MsgData> items) {

	}

	/**
	 * The list is kept by reference, and notifying observers makes the view redraw with it.
	 */
	public void setMsgs(ArrayList<MsgData> msgs) {
		this.msgs = msgs;
		notifyDataSetChanged();
	}

	@Override
	protected boolean showStatus() {
		return true;
	}

	@Override
	protected boolean isFriend(int position) {
		MsgData msgData = msgs.get(position);
		// Only a non-null message whose sender code equals FRIEND counts as the friend's; a null
		// entry counts as the user's own.
		if (msgData != null && msgData.getWho().intValue() == EnumData.MsgSendPeopleEnum.FRIEND.value()) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	protected String getMid(int position) {
		if (isFriend(position)) {
			// Friend rows take the contact's id, or an empty string when no contact is set; the
			// user's own rows take the activity's id.
			return contact != null ? contact.getsId() : "";
		} else {
			return ctx.getMid();
		}
	}

	@Override
	protected AttachmentData getAttData(int position) {
		AttachmentData attaData = null;
		MsgData msgData = msgs.get(position);
		if (msgData != null) {
			// For image and voice messages, content holds the media reference itself, so an
			// attachment is built from it; other types keep a serialized attachment in content
			// that fromString parses.
			if (msgData.getType() == EnumData.MsgTypeEnum.IMAGE.value() || msgData.getType() == EnumData.MsgTypeEnum.VOICE.value()) {
				String runningProgressBar = msgData.getContent();
				float scale = 1;
				// Without a stored picture ratio the scale stays 1.
				if (msgData.getPicRadio() != null) {
					scale = msgData.getPicRadio();
				}
				Integer playTime = msgData.getVs();
				attaData = new AttachmentData(runningProgressBar, msgData.getType());
				attaData.setPicScale(scale);
				attaData.setPlayTime(playTime);
			} else {
				attaData = (AttachmentData) AttachmentData.fromString(AttachmentData.class, msgData.getContent());
			}
		} else {
			L.e("消息为空");
		}
		return attaData;
	}

	@Override
	public void backMsgSuccess(int position) {

	}

	@Override
	protected void backMsgDo(final int position) {
		final MsgData msgData = (MsgData) getItem(position);
		if (msgData != null) {
			// messages older than two minutes can no longer be recalled
			if (msgData.getSendTime() != null && System.currentTimeMillis() - msgData.getSendTime() > 120 * 1000) {
				showBackDlg();
			} else {
				// A message with no send time skips the age check; one sent 90 s ago gives 90 000
				// ms, not above 120 000, so it reaches this request.
				String sendNo = msgData.getGlobalMsgId();
				String toMan = contact.getsId();
				ServiceParams params = new ServiceParams(Integer.valueOf(EnumData.RequestType.TALK_BACK.order()));
				params.put("sendNo", sendNo);
				params.put("toMan", toMan);
				UserService.getDataFromServer(params, new ServiceRequester() {
					@Override
					public void onResult(ResultEx result) {
						if (result.isSuccess()) {
							String value = ctx.getResources().getString(R.string.back_str);
							msgData.setContent(value);
							msgData.setType(EnumData.MsgTypeEnum.SYSINFO.value());
							// The same notice text and type go into the stored row, so the recall
							// still shows after the list is reloaded from the database.
							String attr = "content='" + escapeSql(value) + "',type=" + EnumData.MsgTypeEnum.SYSINFO.value();
							String where = "globalMsgId='" + escapeSql(msgData.getGlobalMsgId()) + "'";
							ctx.getDbUtil().updateWhere(MsgData.class, attr, where);
							// Removing and reinserting at the same index keeps the message at its
							// row.
							getItems().remove(position);
							getItems().add(position, msgData);
							notifyDataSetChanged();
						}
					}
				});
			}
		}
	}

	// doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
