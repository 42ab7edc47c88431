/*
 * Static helpers let chat-list code read two kinds of message records, MsgData and
 * DiscussProgress, through the common BaseData type. Each accessor checks the runtime class and
 * reads the matching field, returning null, an empty string, false or a default for null input or
 * other classes. The type tests (isLink, isImage, isText and the rest) feed getContentType and
 * getTitleStr, which try them in a fixed order so that the first match wins. JSON held in the
 * content, pics, files, universal, pic or locus fields is parsed with fastjson into link,
 * attachment, red packet and location objects. No state is kept here; only getOnceId and
 * getTitleStr read the application singleton.
 */
package com.fennenor.ss.modules.assist.talk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.fennenor.ss.R;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.MyLocData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.html.LinksData;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.work.discuss.DiscussLocData;
import com.fennenor.ss.data.net.work.discuss.DiscussProgress;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.data.net.wq.talk.MsgLocData;
import com.fennenor.ss.data.net.wq.talk.RedPacketData;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;

import java.util.List;

/**
 * Holds no fields; every method is static and branches on the concrete BaseData subclass.
 */
public class TalkDataHandler {
	
	/**
	 * For MsgData the send number is preferred and the global message id is the fallback when the
	 * send number is null or empty; for example, sendNo "" and globalMsgId "g1" give "g1".
	 * DiscussProgress uses its rpId, and any other input gives null.
	 */
	public static String getId(BaseData obj){
		String id = null;
		if(obj instanceof MsgData){
			MsgData tmpData = (MsgData) obj;
			if(StrUtil.notEmptyOrNull(tmpData.getSendNo())){
				id = tmpData.getSendNo();
			}else{
				id = tmpData.getGlobalMsgId();
			}
		}else if(obj instanceof DiscussProgress) {
			id = ((DiscussProgress) obj).getRpId();
		}
		return id;
	}
	/*
	 * 内容主键
	 */
	public static String getOnceId(BaseData obj){
		// The prefix tells the key sources apart so that ids from different kinds of record cannot
		// collide: "t_" plus the global id for friend messages, "tm_" plus the local id for other
		// MsgData (id 7 gives "tm_7"), "d_" plus rpId for dynamics that have one, and "dm_" plus
		// the global id for the current user's own dynamic that has no rpId yet.
		String onceId = null;
		if(obj instanceof MsgData){
			if(((MsgData)obj).getWho() == EnumData.MsgSendPeopleEnum.FRIEND.value()){
				onceId = "t_"+((MsgData)obj).getGlobalMsgId();
			}else{
				Integer mId = ((MsgData)obj).getId();
				onceId = "tm_"+mId;
			}
		}else if(obj instanceof DiscussProgress){
			String rpId = ((DiscussProgress)obj).getRpId();
			// A dynamic without an rpId gets a key only if its mid matches the logged-in user's
			// mid, compared without regard to case. Otherwise the method logs an error and returns
			// null.
			if(StrUtil.isEmptyOrNull(rpId)){
				String mid = ((DiscussProgress)obj).getMid();
				String loginMId = SytevioApplication.getInstance().getLoginUser().getMid();
				if(mid.equalsIgnoreCase(loginMId)){
					onceId = "dm_"+((DiscussProgress)obj).getGlobalId();
				}else{
					L.e("大概是错误信息了吧");
				}
			}else{
				onceId = "d_"+rpId;
			}
		}
		return onceId;
	}
	
	/**
	 * 消息状态
	 * @param obj
	 * @return
	 */
	public static Integer getSendStatus(BaseData obj){
		Integer msgStatus = null;
		if(obj == null){
			msgStatus = null;
		}else if(obj instanceof MsgData){
			// The two record kinds name this field differently, so callers use this method rather
			// than reading either getter directly.
			msgStatus = ((MsgData)obj).getSend_status();
		}else if(obj instanceof DiscussProgress){
			msgStatus = ((DiscussProgress)obj).getSendStatus();
		}
		return msgStatus;
	}
	
	/**
	 * 消息显示时间
	 * @param obj
	 * @return
	 */
	public static String getTime(BaseData obj){
		String time = "";
		if(obj == null){
			time = "";
		}else if(obj instanceof MsgData){
			time = ((MsgData)obj).getTime();
		}else if(obj instanceof DiscussProgress){
			// Concatenating with "" turns the date value into its string form, so a null date
			// becomes the text "null" instead of an empty string.
			time = ((DiscussProgress)obj).getcDate()+"";
		}
		return time;
	}
	
	/**
	 * 消息内容
	 * @param obj
	 * @return
	 */
	public static String getContent(BaseData obj){
		// Null input yields null, but a BaseData of any other class yields "", so callers can tell
		// the two cases apart.
		String content = null;
		if(obj == null){
			content = null;
		}else if(obj instanceof MsgData){
			content = ((MsgData)obj).getContent();
		}else if(obj instanceof DiscussProgress){
			content = ((DiscussProgress)obj).getContent();
		}else{
			content = "";
		}
		return content;
	}
	
	/**
	 * 语音已读状态
	 * @param obj
	 * @return
	 */
	public static int getVoiceRead(BaseData obj){
		// DEF is also the result when the record's voice-read field is null, so the unboxing below
		// only runs on non-null values.
		int read = EnumData.MsgVoiceReadEnum.DEF.value();
		if(obj == null){
			read = EnumData.MsgVoiceReadEnum.DEF.value();
		}else if(obj instanceof MsgData){
			if(((MsgData)obj).getVoiceRead() != null)
				read = ((MsgData)obj).getVoiceRead();
		}else if(obj instanceof DiscussProgress){
			if(((DiscussProgress)obj).getVoiceRead() != null)
				read = ((DiscussProgress)obj).getVoiceRead();
		}
		return read;
	}
	
	/**
	 * 链接
	 * @return
	 */
	public static String getLink(BaseData obj){
		String link = null;
		if(obj == null){
			link = null;
		}else if(obj instanceof MsgData){
			// For MsgData the link JSON is stored in the content field, while DiscussProgress has
			// its own link field; getLinkData parses whichever string this returns.
			link = ((MsgData)obj).getContent();
		}else if(obj instanceof DiscussProgress){
			link = ((DiscussProgress)obj).getLink();
		}else{
			link = "";
		}
		return link;
	}
	
	/**
	 * 万能字段
	 * @return
	 */
	public static String getUniversal(BaseData obj){
		String universal = null;
		if(obj == null){
			universal = null;
		}else if(obj instanceof MsgData){
			// MsgData has no separate universal field, so its content is returned instead;
			// getRedPacketData parses this string as red packet JSON.
			universal = ((MsgData)obj).getContent();
		}else if(obj instanceof DiscussProgress){
			universal = ((DiscussProgress)obj).getUniversal();
		}else{
			universal = "";
		}
		return universal;
	}
	
	/**
	 * 进度条
	 * @param obj
	 * @return
	 */
	public static Integer getProgress(BaseData obj){
		Integer progress = null;
		if(obj == null){
			
		}else if(obj instanceof MsgData){
			progress = ((MsgData)obj).getProgress();
		}else if(obj instanceof DiscussProgress){
			progress = ((DiscussProgress)obj).getProgress();
		}
		return progress;
	}
	
	/**
	 * 是否显示时间
	 * @param obj
	 * @return
	 */
	public static boolean isTimeShow(BaseData obj){
		boolean show = false;
		if(obj == null){
			
		}else if(obj instanceof MsgData){
			show = ((MsgData)obj).isShowTime();
		}else if(obj instanceof DiscussProgress){
			show = ((DiscussProgress)obj).isShowTime();
		}
		return show;
	}
	
	/**
	 * 获取经纬度，地址信息
	 * @param obj
	 * @return
	 */
	public static MyLocData getLocInfo(BaseData obj){
		// Every path that cannot produce coordinates, whether from null input, an unknown class or
		// a failed parse, returns a MyLocData with null coordinates and the "[位置]" label, so
		// callers never receive null.
		MyLocData locData = null;
		if(obj == null){
			locData = new MyLocData(null, null,"[位置]");
		}else if(obj instanceof MsgData){
			MsgData tmp = (MsgData)obj;
			MsgLocData locContent = MsgLocData.fromString(MsgLocData.class, tmp.getContent());
			if(locContent != null){
				locData = new MyLocData(locContent.getLat(), locContent.getLon(), locContent.getAddr(),locContent.getAdName());
			}else{
				locData = new MyLocData(null, null,"[位置]");
			}
		}else if(obj instanceof DiscussProgress){
			DiscussProgress tmp = (DiscussProgress)obj;
			DiscussLocData locContent = DiscussLocData.fromString(DiscussLocData.class, tmp.getLocusContent());
			if(locContent != null){
				// DiscussLocData stores its coordinates as pointx and pointy; they are passed in
				// the same argument slots that the MsgData branch fills with lat and lon.
				locData = new MyLocData(locContent.getPointx(), locContent.getPointy(), locContent.getAddr(),locContent.getAdName());
			}else{
				locData = new MyLocData(null, null,"[位置]");
			}
		}else{
			locData = new MyLocData(null, null,"[位置]");
		}
		return locData;
	}
	
	/**
	 * Only DiscussProgress entries ask for the sender name to be shown.
	 */
	public static boolean wantShowName(BaseData obj){
		boolean wantShow = false;
		if(obj == null){
			
		}else if(obj instanceof MsgData){
			
		}else if(obj instanceof DiscussProgress){
			wantShow = true;
		}
		return wantShow;
	}
	public static boolean isFile(BaseData data){
		boolean isFile = false;
		if(data == null){
			
		}else if(data instanceof MsgData){
			isFile = ((MsgData)data).getType() == EnumData.MsgTypeEnum.FILE.value();  
		}else if(data instanceof DiscussProgress){
			// A dynamic counts as a file when the first attachment in its files JSON is of FILE
			// type, or when its own type equals AttachType.FILE.
			isFile = isNetFile(((DiscussProgress)data).getFiles()) || ((DiscussProgress) data).getType() == EnumData.AttachType.FILE.value();  
		}
		return isFile;
	}
	
	public static boolean isHb(BaseData data){
		boolean isHb = false;
		if(data == null){
			
		}else if(data instanceof MsgData){
			isHb = ((MsgData)data).getType() == EnumData.MsgTypeEnum.RED_PACKET.value();   
		}else if(data instanceof DiscussProgress){
			Integer dyMsgType = ((DiscussProgress) data).getMsgType();
			// The message type is a nullable Integer; checking for null first prevents an unboxing
			// exception during the == comparison.
			isHb = dyMsgType != null && dyMsgType == DiscussProgress.DiscussMsgType.RED_PACKET.value();
		}
		return isHb;
	}
	public static boolean isMeet(BaseData data){
		boolean isMeet = false;
		if(data == null){
			
		}else if(data instanceof MsgData){
			
		}else if(data instanceof DiscussProgress){
			Integer dyMsgType = ((DiscussProgress) data).getMsgType();
			isMeet = dyMsgType != null && dyMsgType == DiscussProgress.DiscussMsgType.MEET.value();
		}
		return isMeet;
	}
	
	public static boolean isLink(BaseData data){
		boolean isLink = false;
		if(data == null){
			
		}else if(data instanceof MsgData){
			isLink = ((MsgData)data).getType() == EnumData.MsgTypeEnum.LINK.value();   
		}else if(data instanceof DiscussProgress){
			// A dynamic is treated as a link whenever its link field is non-empty, whatever its
			// type codes say.
			String link = ((DiscussProgress) data).getLink();
			isLink = StrUtil.notEmptyOrNull(link);  
		}
		return isLink;
	}
	
	public static boolean isVoice(BaseData data){
		boolean isVoice = false;
		if(data == null){
			
		}else if(data instanceof MsgData){
			isVoice = ((MsgData)data).getType() == EnumData.MsgTypeEnum.VOICE.value();   
		}else if(data instanceof DiscussProgress){
			
			// Dynamics decide voice, video and image by their attachment type, whereas MsgData
			// uses its message type.
			isVoice = ((DiscussProgress) data).getAttachType() == EnumData.AttachType.VOICE.value();  
		}
		return isVoice;
	}
	
	public static boolean isVideo(BaseData data){
		boolean isVideo = false;
		if(data == null){
			
		}else if(data instanceof MsgData){
			isVideo = ((MsgData)data).getType() == EnumData.MsgTypeEnum.VIDEO.value();   
		}else if(data instanceof DiscussProgress){
			
			isVideo = ((DiscussProgress) data).getAttachType() == EnumData.AttachType.VIDEO.value();  
		}
		return isVideo;
	}
	
	public static boolean isImage(BaseData data){
		boolean isImage = false;
		if(data == null){
			
		}else if(data instanceof MsgData){
			isImage = ((MsgData)data).getType() == EnumData.MsgTypeEnum.IMAGE.value();   
		}else if(data instanceof DiscussProgress){
			
			isImage = ((DiscussProgress) data).getAttachType() == EnumData.AttachType.PICTURE.value();  
		}
		return isImage;
	}
	
	public static String getImageUrl(BaseData data){
		String url = null;
		if(data == null){
		}else if(data instanceof MsgData){
			url = ((MsgData)data).getContent();   
		}else if(data instanceof DiscussProgress){
			// Precondition: the pics JSON must parse to a list with at least one element, because
			// get(0) is read without a size check.
			String picJson = ((DiscussProgress) data).getPics();
			List<AttachmentData> atds = AttachmentData.fromList(AttachmentData.class, picJson);
			AttachmentData ad = atds.get(0);
			// The remote URL is used first and the local path only when the URL is empty; if both
			// are empty the result stays null.
			if (StrUtil.notEmptyOrNull(ad.getUrl())||StrUtil.notEmptyOrNull(ad.getLoaclUrl())) {
				if(StrUtil.notEmptyOrNull(ad.getUrl())){
					url = ad.getUrl();
				}else if(StrUtil.notEmptyOrNull(ad.getLoaclUrl())){
					url = ad.getLoaclUrl();
				}
			}
		}
		return url;
	}
	
	public static boolean isLoc(BaseData data){
		boolean isLoc = false;
		if(data == null){
			
		}else if(data instanceof MsgData){
			isLoc = ((MsgData)data).getType() == EnumData.MsgTypeEnum.LOCATION.value();   
		}else if(data instanceof DiscussProgress){
			// A dynamic is a location only if it has no attachment and carries non-empty locus
			// content.
			if(((DiscussProgress) data).getAttachType() == EnumData.AttachType.NONE.value()){
				String locContent = ((DiscussProgress) data).getLocusContent();
				isLoc = StrUtil.notEmptyOrNull(locContent);  
			}
		}
		return isLoc;
	}
	
	public static boolean isText(BaseData data){
		boolean isText = false;
		if(data == null){
			
		}else if(data instanceof MsgData){
			isText = ((MsgData)data).getType() == EnumData.MsgTypeEnum.TEXT.value();   
		}else if(data instanceof DiscussProgress){
			if(((DiscussProgress) data).getAttachType() == EnumData.AttachType.NONE.value()){
				String locContent = ((DiscussProgress) data).getLocusContent();
				// Text is what is left over: no attachment, no locus content, and not a link, meet
				// or red packet. For example, a plain dynamic with an empty link and a null
				// msgType passes.
				isText = StrUtil.isEmptyOrNull(locContent) && !isLink(data) && !isMeet(data) && !isHb(data);  
			}
		}
		return isText;
	}
	
	public static boolean isSysInfo(BaseData data){
		boolean isSys = false;
		if(data == null){
			
		}else if(data instanceof MsgData){
			isSys = ((MsgData)data).getType() == EnumData.MsgTypeEnum.SYSINFO.value();   
		}else if(data instanceof DiscussProgress){
			// System dynamics are recognised by comparing their type with the work enum's system
			// value, not with a message type code.
			isSys = ((DiscussProgress) data).getType() == WorkEnum.DynamicEnum.DYNAMIC_SYSTEM.value();  
		}
		return isSys;
	}

	/**
	 * 第一个附件是否为文件类型
	 * @param files
	 * @return
	 */
	private static boolean isNetFile(String files) {
		boolean flag = false;
		if (StrUtil.notEmptyOrNull(files)) {
			// Only the first element of the parsed array is inspected. Malformed JSON is not
			// caught here, so a fastjson exception passes on to isFile's caller.
			List<AttachmentData> tmpDatas = JSON.parseArray(files, AttachmentData.class);
			if (tmpDatas != null && tmpDatas.size() > 0) {
				AttachmentData attData = tmpDatas.get(0);
				if (attData != null && attData.getType() == EnumData.AttachType.FILE.value()) {
					flag = true;
				}
			}
		}
		return flag;
	}
	
	public static LinksData getLinkData(BaseData obj){
		LinksData link = null;
		String linkStr = getLink(obj);
		if(StrUtil.notEmptyOrNull(linkStr)){
			// parseObject can throw JSONException on malformed JSON; getTitleStr catches it, other
			// callers do not.
			link = JSON.parseObject(linkStr, LinksData.class);
		}
		return link;
	}
	
	public static RedPacketData getRedPacketData(BaseData obj){
		RedPacketData data = null;
		// The universal string is parsed only after the record passes the red packet check, so
		// other messages never have their content parsed as red packet JSON.
		if(isHb(obj)){
			String redPacketStr = getUniversal(obj);
			if(StrUtil.notEmptyOrNull(redPacketStr)){
				data = JSON.parseObject(redPacketStr, RedPacketData.class);
			}
		}
		
		return data;
	}
	
	public static RedPacketData getRedPacketOpenData(BaseData obj){
		RedPacketData data = null;
		if(obj instanceof MsgData){
			String redPacketStr = ((MsgData)obj).getPic();
			// The red packet notice JSON sits in MsgData's pic field. It is parsed only when the
			// string contains the red packet word, and any parse failure is ignored, which leaves
			// the result null.
			if(StrUtil.notEmptyOrNull(redPacketStr) && redPacketStr.contains("红包")){
				try {
					data = JSON.parseObject(redPacketStr, RedPacketData.class);
				}catch (Exception e){
					
				}
			}
		}
		
		return data;
	}
	public static String getContactName(SelData contact){
		String contactName = "";
		if(contact != null){
			contactName = contact.getmName();  
		}
		return contactName;
	} 
	
	/**
	 * 消息是否仍在发送中或发送失败
	 * @return
	 */
	public static boolean isMsgNotReady(BaseData obj){
		boolean isNotReady = false;
		Integer state = null;
		if(obj instanceof MsgData){
			state = ((MsgData)obj).getSend_status();   
		}else if(obj instanceof DiscussProgress){
			
			state = ((DiscussProgress) obj).getSendStatus();  
		}
		// Only the SENDING and ERROR states count as not ready; a null status or an unsupported
		// class gives false.
		if(state != null && (state == EnumData.MsgSendStatusEnum.SENDING.value() || state == EnumData.MsgSendStatusEnum.ERROR.value()) ){
			isNotReady = true;
		}
		return isNotReady;
	}
	/*
	 * 内容类型
	 */
	public static int getContentType(BaseData obj){
		// Order matters because the tests overlap. A dynamic with a non-empty link and a PICTURE
		// attachment returns LINK, since isLink is tried before isImage. A meet maps to READ, and
		// -1 means no test matched.
		int _contentType = -1;
		if(isMeet(obj)){
			_contentType = EnumData.MsgTypeEnum.READ.value();
		}else if (isLink(obj)) {
			_contentType = EnumData.MsgTypeEnum.LINK.value();
		}else if (isLoc(obj)) {
			_contentType = EnumData.MsgTypeEnum.LOCATION.value();
		}else if (isText(obj)) {
			_contentType = EnumData.MsgTypeEnum.TEXT.value();
		}else if (isVoice(obj)) {
			_contentType = EnumData.MsgTypeEnum.VOICE.value();
		}else if (isImage(obj)) {
			_contentType = EnumData.MsgTypeEnum.IMAGE.value();
		}else if (isFile(obj)) {
			_contentType = EnumData.MsgTypeEnum.FILE.value();
		}else if (isVideo(obj)) {
			_contentType = EnumData.MsgTypeEnum.VIDEO.value();
		}
		return _contentType;
		
	}
	
	/**
	 * 获取列表标题内容
	 * @param baseData
	 * @return
	 */
	public static String getTitleStr(BaseData baseData){
		String _content = "";
		// The first branch sets a bracketed label for each media kind. The checks after the chain
		// can then replace that label for system and text messages.
		if (isLink(baseData)) {
			try {
				LinksData linksData = getLinkData(baseData);
				if(linksData != null)
					_content = "[链接]" + linksData.getTitle();   
			} catch (JSONException e) {
			}
			// A parse failure, null link data or an empty result all fall back to the bare "[链接]"
			// label.
			if (StrUtil.isEmptyOrNull(_content)) {
				_content = "[链接]";
			}
		}else if (isImage(baseData)) {
			_content = "[图片]";
		}else if (isVoice(baseData)) {
			_content = "[语音]";
		}else if (isLoc(baseData)) {
			_content = "[位置]";
		}else if (isFile(baseData)) {
			_content = "[文件]";
		}else if (isVideo(baseData)) {
			_content = "[视频]";
		}else if (isMeet(baseData)) {
			_content = "[约局]";
		}else if(isHb(baseData)) {
			// The red packet's envelope message, if present, is appended to the label; for
			// example, envMsg "Hi" gives "[商商红包]Hi".
			_content = "[商商红包]";
			RedPacketData redPacketData = getRedPacketData( baseData);
			if(redPacketData != null && StrUtil.notEmptyOrNull(redPacketData.getEnvMsg())){
				_content += redPacketData.getEnvMsg();
			}
		}else{
			_content = "";
		}
		// This check runs after the label chain, so a system message always overrides any earlier
		// label. The message content is shown when the opened red packet data has an envelope
		// message; otherwise the back_str string resource is shown.
		if(isSysInfo(baseData)){
			RedPacketData redPacketData = getRedPacketOpenData( baseData);
			if(redPacketData != null && StrUtil.notEmptyOrNull(redPacketData.getEnvMsg())){
				_content = getContent(baseData);
			}else {
				_content = SytevioApplication.ctx.getResources().getString(R.string.back_str);
			}
		}else if(isText(baseData)){
			// Text messages show their raw content in place of the empty label that the chain set
			// for them.
			_content = getContent(baseData);
		}
		
		
		return _content;
	}
	
}
