/*
 * Sends the signed-in user's own chat messages from the talk screen. The entry points (text,
 * location, red packet, voice, image, files, externally opened or forwarded data) build a MsgData
 * and pass it to sendData, sometimes after checks that can stop the send. sendData fills in sender
 * fields, optionally saves and shows the message, and clears the input. When offline it marks the
 * message failed; otherwise it queues a WaitSendData row, plus a WaitUpFileData row for file
 * types, and starts AttachService with the queued row. All instance methods work through the
 * TalkActivity in ctx and the application-wide transData; the static sendMsgIsRead marks received
 * messages read and queues read receipts.
 */
package com.fennenor.ss.modules.wq.talk.assist;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.fennenor.ss.R;
import com.fennenor.ss.component.AttachService;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.LnUtil;
import com.fennenor.ss.component.utils.NetworkUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.EnumData.MsgSendPeopleEnum;
import com.fennenor.ss.data.EnumData.MsgSendStatusEnum;
import com.fennenor.ss.data.EnumData.MsgTypeEnum;
import com.fennenor.ss.data.EnumData.RequestType;
import com.fennenor.ss.data.MyLocData;
import com.fennenor.ss.data.TransData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.html.LinksData;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.assist.attach.MediaData;
import com.fennenor.ss.data.net.assist.send.WaitSendData;
import com.fennenor.ss.data.net.assist.send.WaitUpFileData;
import com.fennenor.ss.data.net.work.discuss.DiscussLocData;
import com.fennenor.ss.data.net.work.discuss.DiscussProgress;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.data.net.wq.talk.MsgLocData;
import com.fennenor.ss.data.net.wq.talk.MsgStatus;
import com.fennenor.ss.data.net.wq.talk.RedPacketData;
import com.fennenor.ss.data.net.wq.talk.params.TalkParams;
import com.fennenor.ss.modules.wq.talk.TalkActivity;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.bitmap.ImageUtil;
import com.sytevio.utils.data.LocalNetPath;
import com.sytevio.utils.datastorage.file.FileUtil;
import com.sytevio.utils.datastorage.file.PathUtil;
import com.sytevio.utils.exception.CheckedExceptionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天发送信息方法，这里只有聊天中自己发的消息
 * 
 */
public class TalkSendUtil {

	/**
	 * Activity supplying the ids, database, list adapter, input box and message list that every
	 * instance method depends on.
	 */
	private TalkActivity ctx;

	public TalkSendUtil(TalkActivity ctxIn) {
		ctx = ctxIn;
	}

	/**
	 * 发送消息，并生成新的本地编号
	 */
	public void sendData(MsgData msgData) {
		// Passing true saves the message locally, which gives it a new local id and globalMsgId
		// before it is queued.
		sendData(msgData, true);
	}

	/**
	 * 发送消息：先保存并显示，再写入待发送列表，由附件服务发送；无网络时标记为发送失败
	 */
	public void sendData(MsgData msgData, boolean wanNewId) {

		// Sets friend_id, me_id, title, avatar, current time and the sender marker before anything
		// is saved.
		initMsgData(msgData);

		// Null for text, location, red packet and link messages; only image, video, file and voice
		// get an upload request type.
		Integer fileItype = getFileItype(msgData.getType());
		msgData.setFileIType(fileItype);

		// When false, nothing is saved and no id is assigned, so msgData must already carry the id
		// used by sendErrorDo and by the upload record below.
		if (wanNewId)
			saveAndShow(msgData);
		// Runs after the save, so from here on msgData holds me_id and friend_id swapped relative
		// to the stored row, with the user's own name as title, and any later serialization of it
		// sees those values.
		msgData.setMe_id(ctx.getFriendId());
		msgData.setFriend_id(ctx.getMid());
		msgData.setTitle(ctx.getLoginUser().getmName());

		ctx.getLvAdapter().notifyDataSetChanged();
		ctx.getEtInput().setText("");
		// 将输入内容清空
		StrUtil.etClear(ctx.getFriendId(), ctx.getEtInput());

		// 第一次发送时添加到会话列表
		if (ctx.isFirstSend()) {
			ctx.addToTalkList();
			ctx.setFirstSend(false);
		}

		// Offline sends never reach the queue; the message is only marked failed through its local
		// id.
		if (!NetworkUtil.detect(ctx))// 无网络时按发送失败处理
			sendErrorDo(msgData.getId() + "");
		else {
			// Stays null for types without a duration, such as text or location.
			Integer playTime = null;
			// 判断是否需要上传文件
			if (StrUtil.isEmptyOrNull(msgData.getFilePath())) {
				if (msgData.getType() == MsgTypeEnum.VOICE.value()
						|| msgData.getType() == MsgTypeEnum.IMAGE.value()) {

					msgData.setFilePath(msgData.getContent());
					playTime = msgData.getVs();
				} else if (msgData.getType() == MsgTypeEnum.FILE.value()
						|| msgData.getType() == MsgTypeEnum.VIDEO.value()) {
					AttachmentData attData = AttachmentData.fromString(
							AttachmentData.class, msgData.getContent());
					if (attData != null) {
						playTime = msgData.getPlayTime();
						String realPath = "";
						// The remote url wins over the local one; if both are empty, realPath
						// stays "".
						if (StrUtil.notEmptyOrNull(attData.getUrl())) {
							realPath = attData.getUrl();
						} else if (StrUtil.notEmptyOrNull(attData
								.getLoaclUrl())) {
							realPath = attData.getLoaclUrl();
						}

						L.e(realPath);
						// Only a path that is not on disk gets a LocalNetPath record linking it to
						// the attachment id and content, and only when the database is available.
						if (!PathUtil.isPathInDisk(realPath)) {

							LocalNetPath localNetPath = new LocalNetPath(
									null, realPath, attData.getId(),
									msgData.getContent(), msgData.getType());
							// 保存该本地化文件
							if (ctx.getDbUtil() != null)
								ctx.getDbUtil().save(localNetPath, true);
						}
						msgData.setFilePath(realPath);
					}
				}
			} else {
				// The path is already set, so only the duration is picked: vs for voice, playTime
				// for video; image and file keep null.
				if (msgData.getType() == MsgTypeEnum.VOICE.value()) {
					playTime = msgData.getVs();
				} else if (msgData.getType() == MsgTypeEnum.VIDEO.value()) {
					playTime = msgData.getPlayTime();
				}
			}

			TalkParams talkParams = new TalkParams(
					RequestType.TALK.order());
			talkParams.setToMan(ctx.getFriendId());
			talkParams.setContent(msgData.toString());
			talkParams.setFileIType(msgData.getFileIType());
			talkParams.setPlayTime(playTime);
			talkParams.setHasCoId(false);
			// Queue row keyed by the message content, stamped with the current time and holding
			// the serialized request.
			WaitSendData sendData = new WaitSendData(RequestType.TALK.order(),
					msgData.getContent(), TimeUtils.getLongTime(),
					talkParams.toString(), null);
			ctx.getDbUtil().save(sendData, false);
			// The row returned by findTop is treated as the one just saved: its gId links the
			// upload record, and the row itself is handed to the service.
			WaitSendData top = ctx.getDbUtil().findTop(WaitSendData.class);

			// 保存待上传文件列表，设置其关联的发送记录唯一标识
			if (msgData.getFileIType() != null
					&& StrUtil.notEmptyOrNull(msgData.getFilePath())) {
				WaitUpFileData waitUpFileData = new WaitUpFileData(
						top.getgId(), msgData.getFilePath(), msgData.getType());
				waitUpFileData.setBusiness_id(msgData.getId());
				ctx.getDbUtil().save(waitUpFileData, false);
			}

			Intent intent = new Intent(ctx, AttachService.class);
			// The service reads the queued row from the "key_attach_op" extra.
			intent.putExtra("key_attach_op", top);
			ctx.startService(intent);
		}
	}

	@SuppressWarnings("unchecked")
	private void saveAndShow(MsgData msg) {

		// Example: a max send number of 42 gives the globalMsgId "1042".
		msg.setGlobalMsgId(XUtil.getMaxSendNo().intValue() + 1000 + "");

		ctx.getDbUtil().saveMsgN(msg, msg.getTime());

		StringBuffer sb = new StringBuffer();
		// Takes the largest id in tb_talk, or 1 if the table is empty, as this message's id; this
		// relies on the row just saved having the highest id.
		sb.append("select ifnull(max(id),1) as max_id from tb_talk");
		int maxId = ctx.getDbUtil().findDbModelBySQL(sb.toString())
				.getInt("max_id");
		msg.setId(maxId);
		// 添加到聊天记录中显示
		ctx.addToMsgs(msg, ctx.getMsgs());
	}

	/**
	 * 发送外部打开的文件或内部转发的数据
	 */
	public void sendOpenFile() {

		// Shared transfer data; when it is null, nothing is sent.
		TransData transData = SytevioApplication.transData;
		if (transData != null) {
			if (transData.isOuter()) {// 是否为外部文件进行处理
				// Copies the content type into the media data so that sendFile routes on it.
				transData.getMediaData().setContentType(
						transData.getContentType());
				sendFile(transData.getMediaData());
			} else {
				sendInsideData();
			}
		}
	}

	/**
	 * 发送红包
	 */
	public void sendRedPacket(RedPacketData redPacketData) {
		MsgData msgData = new MsgData();
		msgData.setContent(redPacketData.toString());
		msgData.setType(MsgTypeEnum.RED_PACKET.value());
		sendData(msgData);
	}

	/**
	 * 发送文本
	 */
	public void sendText(String content) {
		MsgData msgData = new MsgData(content, MsgTypeEnum.TEXT.value());
		sendData(msgData);
	}

	/**
	 * 发送位置
	 */
	public void sendPos(MyLocData locData) {
		// Uses addrStr by default and addrName when it is set and not the placeholder "[位置]";
		// example: addrStr "North Rd", addrName "[位置]" gives "North Rd".
		String addName = "";
		if (StrUtil.notEmptyOrNull(locData.getAddrStr()))
			addName = locData.getAddrStr();
		if (StrUtil.notEmptyOrNull(locData.getAddrName())
				&& !"[位置]".equals(locData.getAddrName()))
			addName = locData.getAddrName();
		MsgLocData data = new MsgLocData(locData.getLatitude(),
				locData.getLongitude(), locData.getAddrStr(), addName);
		String contentStr = data.toString();
		MsgData msgData = getNewMsg(contentStr, MsgTypeEnum.LOCATION.value());
		sendData(msgData);
	}

	/**
	 * 发送语音
	 */
	private void sendVoice(String attachmentPath, int vs) {
		// A local recording of size zero or less shows a failure dialog and nothing is sent; paths
		// that are not on disk skip the size check.
		if (PathUtil.isPathInDisk(attachmentPath)
				&& FileUtil.getFileOrFilesSize(attachmentPath, 2) <= 0) {
			DialogUtil.commonShowDialog(ctx,
					ctx.getString(R.string.record_failed)).show();
		} else {
			MsgData msg = getNewMsg(attachmentPath, MsgTypeEnum.VOICE.value());
			msg.setFilePath(attachmentPath);
			msg.setVs(vs);
			sendData(msg);
		}
	}

	private void sendImage(String attachmentPath, float scale) {
		ctx.bImageInit = true;
		MsgData msg = getNewMsg(attachmentPath, MsgTypeEnum.IMAGE.value());
		msg.setFilePath(attachmentPath);
		// A scale of exactly 1 makes the ratio be measured from the image file; any other value is
		// used as given.
		if (scale == 1)
			msg.setPicRadio(ImageUtil.getImageScale(attachmentPath));
		else
			msg.setPicRadio(scale);

		sendData(msg);
	}

	public void sendFile(MediaData mediaData) {

		int type = mediaData.getContentType();
		String path = mediaData.getPath();

		// Known attachments are resent as they are; otherwise a new attachment description is
		// built from the media data.
		if (!sendExistData(path, type))
			sendNotExistFile(mediaData);

	}

	private boolean sendExistData(String path, int type) {

		boolean exist = false;
		// 是否存在，已经是附件的返回
		AttachmentData attData = LnUtil.getAttachment(path, type);

		if (attData != null) {
			exist = true;
			sendExistAttData(type, attData);
		}

		return exist;

	}

	protected void sendExistAttData(int type, AttachmentData attData) {
		// The given type overrides the stored one and selects the route: image uses url and
		// picScale, voice uses url and playTime, and everything else goes to sendCommonFile.
		attData.setType(type);
		if (type == MsgTypeEnum.IMAGE.value()) {
			sendImage(attData.getUrl(), attData.getPicScale());
		} else if (type == MsgTypeEnum.VOICE.value()) {
			sendVoice(attData.getUrl(), attData.getPlayTime());
		} else {
			sendCommonFile(attData);
		}
	}

	private void sendNotExistFile(MediaData mediaData) {

		int type = mediaData.getContentType();
		if (type == MsgTypeEnum.IMAGE.value()) {
			// videoScale carries the picture scale here, since sendAtt fills it from picScale.
			sendImage(mediaData.getPath(), mediaData.getVideoScale());
		} else if (type == MsgTypeEnum.VOICE.value()) {
			sendVoice(mediaData.getPath(), mediaData.getPlayTime());
		} else {
			AttachmentData upFileData = null;
			String path = mediaData.getPath();
			// For a file on disk, its name and formatted size come from the file; otherwise they
			// come from the media data.
			if (PathUtil.isPathInDisk(path)) {

				File tmp = new File(path);
				String fileSize = "" + FileUtil.formetFileSize(tmp.length(), 2);
				upFileData = new AttachmentData(path, tmp.getName(), fileSize);

				upFileData.setUrl(path);
				if (type == MsgTypeEnum.VIDEO.value()) {
					// Converts the duration from milliseconds to whole seconds, truncated; for
					// example 61500 becomes 61.
					int playtime = (int) (mediaData.getDuration() / 1000.0);
					upFileData.setPlayTime(playtime);
					Uri fileUri = mediaData.getFileUri();
					upFileData
							.setVideoPrew(fileUri != null ? fileUri.toString()
									: null);
					float picRadio = GlobalUtil.getVideoScale(ctx, path);
					upFileData.setPicScale(picRadio);
				}
			} else {
				String fileSize = "" + FileUtil.formetFileSize(mediaData.getSize(), 2);
				upFileData = new AttachmentData(path,
						mediaData.getName(), fileSize);
			}
			upFileData.setType(type);

			sendCommonFile(upFileData);
		}
	}

	/**
	 * Prefers the remote url over the local one, then re-enters sendFile, which checks again for a
	 * known attachment.
	 */
	private void sendAtt(AttachmentData attData) {
		L.e(attData.toString());
		String path = "";
		String url = attData.getUrl();
		String localUrl = attData.getLoaclUrl();
		if (StrUtil.notEmptyOrNull(url))
			path = url;
		else
			path = localUrl;

		MediaData mediaData = new MediaData(path);
		mediaData.setContentType(attData.getType());
		mediaData.setPlayTime(attData.getPlayTime());
		mediaData.setVideoScale(attData.getPicScale());
		sendFile(mediaData);
	}

	protected void sendCommonFile(AttachmentData attData) {

		int msgType = attData.getType();
		MsgData msgData = new MsgData();
		initMsgData(msgData);
		String path = attData.getUrl();
		// Clears the download settings before the attachment is serialized into the message
		// content, so they are not sent.
		attData.setAutoDownload(null);
		attData.setDownloadType(null);
		if (msgType == MsgTypeEnum.VIDEO.value()) {
			int playtime = attData.getPlayTime();
			msgData.setPlayTime(playtime);
			float picRadio = attData.getPicScale();
			// As in sendImage, a ratio of 1 is replaced by one measured from the video at the
			// path.
			if (picRadio == 1)
				picRadio = GlobalUtil.getVideoScale(ctx, path);
			msgData.setPicRadio(picRadio);
		}

		msgData.setType(msgType);
		msgData.setContent(attData.toString());
		msgData.setFilePath(path);

		sendData(msgData);
	}

	private MsgData getNewMsg(String content, int type) {
		MsgData msg = new MsgData(content, type);
		return msg;
	}

	/**
	 * 初始化消息数据
	 * 
	 * @param msgData
	 */
	private void initMsgData(MsgData msgData) {
		// The stored row has friend_id set to the chat partner and me_id set to the current user;
		// sendData swaps these after saving.
		msgData.setFriend_id(ctx.getFriendId());
		msgData.setMe_id(ctx.getMid());
		msgData.setTitle(ctx.getTalkTitle());
		msgData.setPic(ctx.getLoginUser().getmLogo());
		msgData.setTime(TimeUtils.getLongTime());
		msgData.setWho(MsgSendPeopleEnum.ME.value()); // 当前用户发送
	}

	/**
	 * 发送失败时把消息状态改为失败，并刷新聊天记录
	 * 
	 * @param id
	 */
	public void sendErrorDo(String id) {

		// Builds the condition for this conversation pair, with both ids quoted through
		// sqlLiteral.
		StringBuffer meAndfriend = new StringBuffer();
		meAndfriend.append("me_id = ").append(sqlLiteral(ctx.getMid()))
				.append(" and friend_id = ").append(sqlLiteral(ctx.getFriendId()));

		Long lastSendTime = XUtil.getLastSendTime(meAndfriend.toString());
		// The failure time is one more than the pair's last send time, so the failed message sorts
		// after it; for example, 500 becomes 501.
		lastSendTime = lastSendTime + 1l;
		ctx.getDbUtil().updateBySql(
				MsgData.class,
				"send_status = " + MsgSendStatusEnum.ERROR.value()
						+ " , sendTime = '" + lastSendTime + "' WHERE id= "
						+ sqlLiteral(id));

		// The in-memory copy is removed and re-added at the same position with ERROR status so
		// that the list redraws it; when the id is not found, only a log line is written.
		int position = ctx.findPositionById(id);

		// 对聊天记录集合做处理
		// 对聊天框的聊天记录做修改
		if (position != -1) {
			MsgData msg = ctx.getMsgs().get(position);
			ctx.removeData(position, msg);
			msg.setSend_status(MsgSendStatusEnum.ERROR.value());
			ctx.addData(position, msg);
			ctx.getLvAdapter().notifyDataSetChanged();
		} else {
			L.e("错误啦，赶紧修改");
		}

	}

	/**
	 * Maps a message type to its upload request type; other types return null, which sendData
	 * reads as "no file to upload".
	 */
	private Integer getFileItype(int msgType) {
		Integer fileItype = null;
		if (msgType == MsgTypeEnum.IMAGE.value())
			fileItype = RequestType.TALK_UP_FILE.order();
		else if (msgType == MsgTypeEnum.VIDEO.value())
			fileItype = RequestType.TALK_UP_VIDEO.order();
		else if (msgType == MsgTypeEnum.FILE.value())
			fileItype = RequestType.TALK_UPLOAD_FILE.order();
		else if (msgType == MsgTypeEnum.VOICE.value())
			fileItype = RequestType.TALK_UP_VOICE.order();

		return fileItype;
	}

	/**
	 * 把收到的未读消息标记为已读，并加入已读回执的待发送列表
	 * 
	 * @param friendId
	 *            聊天对象编号
	 */
	@SuppressWarnings("unchecked")
	public static void sendMsgIsRead(String friendId) {
		// Static, so it uses the application database rather than an activity; without a database
		// nothing happens.
		SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
		if (dbUtil != null) {
			// Selects received messages (who = 1) from this friend whose status is not 5, the
			// value written below as read.
			ArrayList<MsgData> msgList = (ArrayList<MsgData>) dbUtil
					.findAllByWhere(MsgData.class,
							"send_status <> 5 and who = 1 and friend_id="
									+ sqlLiteral(friendId));
			if (StrUtil.listIsNull(msgList))
				return;
			for (MsgData msg : msgList) {
				// Each message is handled in its own try, so one failure does not stop the rest;
				// sendMsgRead is called once per message.
				try {
					// 把消息是收消息的，且状态不是已读的改为已读
					dbUtil.updateBySql(MsgData.class,
							"send_status = 5 WHERE globalMsgId= "
									+ sqlLiteral(msg.getGlobalMsgId()));
					// 然后向服务器发送已读消息
					MsgStatus tmp = new MsgStatus(msg.getGlobalMsgId(),
							EnumData.MsgSendStatusEnum.READ.value(),
							msg.getFriend_id());
					WaitSendData waitSendData = new WaitSendData(
							EnumData.RequestType.REQUEST_MSG_SEND_TYPE.order(),
							msg.getGlobalMsgId(), TimeUtils.getLongTime(),
							tmp.toString(), null);
					dbUtil.save(waitSendData, false);
					XUtil.sendMsgRead();
				} catch (Exception e) {
					CheckedExceptionHandler.handleException(e);
				}
			}
		}
	}

	/**
	 * String.valueOf turns null into "null"; sqlEscapeString then wraps the text in single quotes
	 * and doubles any embedded quotes.
	 */
	private static String sqlLiteral(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	// 发送网络文件
	public void sendNetFile(AttachmentData upFileData, int msgType) {
		// 发送消息，需要类型
		MsgData msg = new MsgData(upFileData.toString(), msgType);
		// No file path is set, so sendData parses the serialized attachment from the content for
		// file and video types.
		sendData(msg);
	}

	// 发送内部文件
	protected void sendInsideData() {
		// Reads transData directly, so the caller must have checked that it is not null, as
		// sendOpenFile does.
		BaseData insideData = SytevioApplication.transData.getInsideData();
		int contentType = SytevioApplication.transData.getContentType();

		if (insideData == null) {
			L.e("没有可转发的内容");
			return;
		}
		if (insideData instanceof MsgData) {
			MsgData msgData = (MsgData) insideData;
			sendInsideMsgData(msgData);
		} else if (insideData instanceof DiscussProgress) {
			DiscussProgress discussProgress = (DiscussProgress) insideData;
			sendInsideProgress(discussProgress, contentType);
		} else if (insideData instanceof LinksData) {
			MsgData msgData = new MsgData();
			msgData.setContent(insideData.toString());
			msgData.setType(MsgTypeEnum.LINK.value());
			sendInsideMsgData(msgData);
			// The link goes out first; 300 ms later, on a Handler for the current thread, any
			// extra text in transData is sent as a separate text message, read at that moment.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (StrUtil.notEmptyOrNull(SytevioApplication.transData
							.getTransExtend())) {
						MsgData contentProgress = new MsgData();
						contentProgress
								.setContent(SytevioApplication.transData
										.getTransExtend());
						contentProgress.setType(MsgTypeEnum.TEXT.value());
						sendInsideMsgData(contentProgress);
					}
				}
			}, 300);
		} else if (insideData instanceof AttachmentData) {
			AttachmentData attData = (AttachmentData) insideData;
			if (attData != null) {
				attData.setType(contentType);
				// Records the attachment url against its id and content before sending it through
				// sendAtt.
				LocalNetPath localNetPath = new LocalNetPath(null,
						attData.getUrl(), attData.getId(), attData.toString(),
						attData.getType());
				// 保存该本地化文件
				ctx.getDbUtil().save(localNetPath, true);
				sendAtt(attData);
			}
		}
	}

	/**
	 * 转发内部消息
	 * 
	 * @param msgData
	 */
	private void sendInsideMsgData(MsgData msgData) {
		sendData(msgData);
	}

	/**
	 * 讨论进度发送
	 * 
	 * @param discussProgress
	 * @param contentType
	 */
	private void sendInsideProgress(DiscussProgress discussProgress,
			int contentType) {
		// The content type picks which progress field is sent: text content, location data, or
		// otherwise the attached files.
		if (contentType == MsgTypeEnum.TEXT.value()) {
			String contentStr = discussProgress.getContent();
			if (StrUtil.notEmptyOrNull(contentStr)) {
				MsgData msgData = new MsgData(contentStr, contentType);
				sendData(msgData);
			} else {
				L.e("是文本内容，但是内容为空");
			}
		} else if (contentType == MsgTypeEnum.LOCATION.value()) {
			String locStr = discussProgress.getLocusContent();
			if (StrUtil.notEmptyOrNull(locStr)) {
				DiscussLocData disLocData = DiscussLocData.fromString(
						DiscussLocData.class, locStr);
				if (disLocData != null) {
					MyLocData locData = new MyLocData(disLocData.getPointx(),
							disLocData.getPointy(), disLocData.getAdName());
					sendPos(locData);
				} else {
					L.e("转换格式错误");
				}
			} else {
				L.e("是位置，但是内容为空");
			}
		} else {
			// Only the first attachment in the JSON list is sent; it is stored first if it is not
			// already known for its url and type.
			String fileStr = discussProgress.getFiles();
			if (StrUtil.notEmptyOrNull(fileStr)) {
				List<AttachmentData> tmpDatas = JSON.parseArray(fileStr,
						AttachmentData.class);
				if (tmpDatas != null && tmpDatas.size() > 0) {
					AttachmentData attData = tmpDatas.get(0);
					if (attData != null) {
						attData.setType(contentType);
						AttachmentData atData = LnUtil.getAttachment(
								attData.getUrl(), attData.getType());
						if (atData == null)
							LnUtil.saveAttachData(attData, null);
						sendAtt(attData);
					}
				}
			} else {
				L.e("是文件，但是没有文件内容");
			}

		}

	}

}
