/*
 * Builds a meeting request tied to one or more discussions, combining meeting fields with location
 * values inherited from MediaParams. Linked DiscussData and DictTypeData objects drive the derived
 * ids: getdId, getTypeId and getdIds replace their stored strings from those objects whenever
 * present. toServiceParams writes the request values through put, while toDiscussMeetData copies
 * them into a DiscussMeetData. The linked objects carry serialize=false and @Transient, so they
 * stay out of JSON output.
 */
package com.fennenor.ss.data.net.work.discuss.params;

import com.alibaba.fastjson.annotation.JSONField;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.MediaParams;
import com.fennenor.ss.data.net.work.discuss.DictTypeData;
import com.fennenor.ss.data.net.work.discuss.DiscussData;
import com.fennenor.ss.data.net.work.discuss.DiscussMeetData;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.annotation.sqlite.Transient;

import java.util.ArrayList;
import java.util.List;

public class DiscussMeetParams extends MediaParams {

	@Transient
	private static final transient long serialVersionUID = 8598L;

	/**
	 * 聚会费用类型：均摊/AA
	 */
	@Transient
	public final static transient String MEET_FEE_TYPE_AA = "2";
	/**
	 * 聚会费用类型：组织者支付
	 */
	@Transient
	public final static transient String MEET_FEE_TYPE_OWNER = "1";

	private String meetId; // 聚会Id
	/**
	 * Defaults to "", so getdId yields an empty string rather than null until a discussion is
	 * linked or removeLinkedDiscuss clears it.
	 */
	private String dId = "";
	private String meetType = "1"; // 聚会类型
	private int peopleCnt; // 聚会人数
	/**
	 * Stays 0 until set, and toServiceParams then sends it as "0".
	 */
	private long startDate = 0; // 聚会开始时间
	private String content; // 聚会内容
	private String typeId = "";
	/**
	 * A comma-joined id list with a trailing comma; discussions with ids 11 and 12 give "11,12,".
	 */
	private String dIds = "";
	private String fileId;
	private Integer playTime;

	public Integer getPlayTime() {
		return playTime;
	}

	public void setPlayTime(Integer playTime) {
		this.playTime = playTime;
	}

	@JSONField(serialize = false)
	@Transient
	private List<DiscussData> linkedDiscussList = new ArrayList<DiscussData>();
	/**
	 * Unlike the linked discussion list, these id lists have public getters and no
	 * serialize=false, so they are included in JSON output.
	 */
	private List<Integer> linkedMsgIds = new ArrayList<Integer>();
	private List<Integer> linkedRpIds = new ArrayList<Integer>();
	/**
	 * The primary discussion, whose id overrides dId in getdId.
	 */
	@JSONField(serialize = false)
	@Transient
	private DiscussData discussData;
	private String mid;
	/**
	 * When set, its dictionary id overrides typeId in getTypeId.
	 */
	@JSONField(serialize = false)
	@Transient
	private DictTypeData meetTypeData;
	@JSONField(serialize = false)
	@Transient
	private boolean defaultDiscussCancelable = false;

	public boolean getDefaultDiscussCancelable() {
		return defaultDiscussCancelable;
	}

	public void setDefaultDiscussCancelable(boolean defaultDiscussCancelable) {
		this.defaultDiscussCancelable = defaultDiscussCancelable;
	}

	public List<Integer> getLinkedMsgIds() {
		return linkedMsgIds;
	}

	public void setLinkedMsgIds(List<Integer> linkedMsgIds) {
		this.linkedMsgIds = linkedMsgIds;
	}

	public List<Integer> getLinkedRpIds() {
		return linkedRpIds;
	}

	public void setLinkedRpIds(List<Integer> linkedRpIds) {
		this.linkedRpIds = linkedRpIds;
	}

	/**
	 * Uses the DISCUSS_MEET_ADD order as the request type.
	 */
	public DiscussMeetParams() {
		this(EnumData.RequestType.DISCUSS_MEET_ADD.order());
	}

	public DiscussMeetParams(Integer iType) {
		super(iType);
	}

	/**
	 * Reports DISCUSS_MEET_ADD whatever iType was passed to the constructor.
	 */
	@Override
	public Integer getItype() {
		return EnumData.RequestType.DISCUSS_MEET_ADD.order();
	}

	public String getMeetId() {
		return meetId;
	}

	public void setMeetId(String meetId) {
		this.meetId = meetId;
	}

	/**
	 * Writes the dictionary id back into typeId, so a value from setTypeId is lost once
	 * meetTypeData is non-null.
	 */
	public String getTypeId() {
		if (meetTypeData != null) {
			typeId = meetTypeData.getDictId();
		}
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getdId() {
		if (discussData != null) {
			this.dId = discussData.getdId();
		}
		return dId;
	}

	public void setdId(String dId) {
		this.dId = dId;
	}

	/**
	 * Rebuilds only from a non-empty list; with an empty list the stored string, for example one
	 * from setdIds, is returned as is.
	 */
	public String getdIds() {
		if (StrUtil.listNotNull(linkedDiscussList)) {
			dIds = "";
			for (DiscussData discuss : linkedDiscussList) {
				dIds += discuss.getdId() + ",";
			}
		}
		return dIds;
	}

	public void setdIds(String dIds) {
		this.dIds = dIds;
	}

	@Override
	public String getMid() {
		return mid;
	}

	@Override
	public void setMid(String mid) {
		this.mid = mid;
	}

	// -------------------------- start 辅助成员函数 ------------------------

	public DiscussData getDiscussData() {
		return discussData;
	}

	/**
	 * Each non-null call appends to the linked list without a duplicate check, so setting the same
	 * discussion twice lists its id twice. Passing null clears the primary but leaves the list
	 * untouched.
	 */
	public void setDiscussData(DiscussData discussData) {
		this.discussData = discussData;
		if (discussData != null) {
			addLinkedDiscuss(discussData);
		}
	}

	/**
	 * The first discussion added becomes the primary when none is set. dIds is rebuilt right away,
	 * so it stays current without a later getdIds call.
	 */
	public void addLinkedDiscuss(DiscussData discussData) {
		if (discussData != null) {
			if (this.discussData == null) {
				this.discussData = discussData;
			}
			this.linkedDiscussList.add(discussData);
			if (StrUtil.listNotNull(linkedDiscussList)) {
				dIds = "";
				for (DiscussData discuss : linkedDiscussList) {
					dIds += discuss.getdId() + ",";
				}
			}
		}
	}

	public void removeLinkedDiscuss(DiscussData discussData) {
		if (discussData != null) {
			// List.remove matches by equals and drops only the first match.
			linkedDiscussList.remove(discussData);
			if (StrUtil.listIsNull(linkedDiscussList)) {
				// These two steps run only once the list is empty. Afterwards getdId returns null
				// rather than the initial "".
				setDiscussData(null);
				setdId(null);
				// getdIds rebuilds from a non-empty list only, so the last removal clears the string.
				dIds = "";
			}
		}
	}

	/**
	 * Returns the live list; edits made through it skip the dIds rebuild until getdIds is next
	 * called.
	 */
	public List<DiscussData> getLinkedDiscussList() {
		return linkedDiscussList;
	}

	public String getMeetType() {
		return meetType;
	}

	public void setMeetType(String meetType) {
		this.meetType = meetType;
	}

	public int getPeopleCnt() {
		return peopleCnt;
	}

	public void setPeopleCnt(int peopleCnt) {
		this.peopleCnt = peopleCnt;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	@Override
	public String getContent() {
		return content;
	}

	@Override
	public void setContent(String content) {
		this.content = content;
	}

	public DictTypeData getMeetTypeData() {
		return meetTypeData;
	}

	public void setMeetTypeData(DictTypeData meetTypeData) {
		this.meetTypeData = meetTypeData;
	}

	// -------------------------- end 辅助成员函数 ------------------------

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	/**
	 * Uses the getters for dId, typeId and dIds so the derived values are sent. Empty or null text
	 * becomes "", while mid and dId may still be sent as null. fileId and the coordinates are
	 * added only when present.
	 */
	public void toServiceParams() {
		put("mid", mid);
		put("dId", getdId());
		put("meetType", getMeetType());
		put("typeId", getTypeId());
		put("dIds", getdIds());
		put("startDate", "" + startDate);
		put("peopleCnt", "" + peopleCnt);
		put("content", StrUtil.isEmptyOrNull(content) ? "" : content);
		if (StrUtil.notEmptyOrNull(fileId)) {
			put("fileId", fileId);
		}
		put("addr", StrUtil.isEmptyOrNull(getAddr()) ? "" : getAddr());
		put("adName",
				StrUtil.isEmptyOrNull(getAdName()) ? "" : getAdName());
		put("prov", StrUtil.isEmptyOrNull(getProv()) ? "" : getProv());
		put("city", StrUtil.isEmptyOrNull(getCity()) ? "" : getCity());
		put("dist", StrUtil.isEmptyOrNull(getDist()) ? "" : getDist());
		put("street", StrUtil.isEmptyOrNull(getStreet()) ? "" : getStreet());
		put("stNum", StrUtil.isEmptyOrNull(getStNum()) ? "" : getStNum());
		if (getPointx() != null)
			put("pointx", "" + getPointx());
		if (getPointy() != null)
			put("pointy", "" + getPointy());
	}

	public DiscussMeetData toDiscussMeetData() {
		DiscussMeetData meetData = new DiscussMeetData();
		meetData.setMid(mid);
		meetData.setMeetId(meetId);
		// meetTypeData and discussData must both be set first, because their getters are called
		// without a null check.
		meetData.setTypeId(meetTypeData.getDictId());
		meetData.setTypeValue(meetTypeData.getDictName());
		meetData.setMeetType(meetType);
		meetData.setdId(discussData.getdId());
		String didsStr = "";
		// Builds the id list locally instead of through getdIds, so an empty list gives "" rather
		// than a stale stored string, and the dIds field is left unchanged.
		if (StrUtil.listNotNull(linkedDiscussList)) {
			for (DiscussData discussData : linkedDiscussList) {
				didsStr += discussData.getdId() + ",";
			}
		}
		meetData.setdIds(didsStr);
		meetData.setStartTime(startDate);
		meetData.setContent(content);
		meetData.setFileId(fileId);
		meetData.setPeopleCnt(peopleCnt);
		meetData.setAddr(getAddr());
		meetData.setAdName(getAdName());
		meetData.setProv(getProv());
		meetData.setCity(getCity());
		meetData.setDist(getDist());
		meetData.setStreet(getStreet());
		meetData.setStNum(getStNum());
		if (getPointx() != null)
			meetData.setPointx(getPointx());
		if (getPointy() != null)
			meetData.setPointy(getPointy());
		return meetData;
	}
}
