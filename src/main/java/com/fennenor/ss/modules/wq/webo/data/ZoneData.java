/*
 * Turns a WeBoData into the flat values a profile-space row needs. The constructor takes one of
 * two paths. A link that parses becomes a link entry with the link's image and title. Otherwise
 * the post's own text is used with its first picture, or the first attachment's type when there
 * are no pictures.
 */
package com.fennenor.ss.modules.wq.webo.data;

import java.util.List;

import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.html.LinksData;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.wq.webo.WeBoData;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;

/**
 * 个人空间里的一条动态，按日期排列：月、日、文字、一张小图和附件类型。
 * 链接动态显示链接的图片和标题；否则显示第一张图片和文字，没有图片时用第一个附件的类型选图标。
 */
public class ZoneData extends BaseData {

	private static final long serialVersionUID = 1L;

	private String id;
	private String monthStr;
	private String dayStr;
	private String content;
	private String icon;
	private boolean link;
	/**
	 * Defaults to NONE and changes only when there are no pictures but at least one attachment.
	 */
	private int attachType = EnumData.AttachType.NONE.value();

	public ZoneData() {
	}

	/**
	 * 月份不带前导零（"3"），日带两位（"05"）；发布时间不是毫秒数时月、日为 null。
	 */
	public ZoneData(WeBoData weBoData) {
		this.id = weBoData.getMsgId();
		if (StrUtil.notEmptyOrNull(weBoData.getGmtCreate())) {
			try {
				// gmtCreate must hold epoch milliseconds; any other text leaves month and day
				// null.
				long ms = Long.parseLong(weBoData.getGmtCreate().trim());
				// Parsing the month to int and back drops the leading zero, e.g. "03" becomes "3".
				this.monthStr = String.valueOf(Integer.parseInt(TimeUtils.getDateMonth(ms)));
				this.dayStr = TimeUtils.getDateDay(ms);
			} catch (NumberFormatException e) {
			}
		}
		LinksData linksData = null;
		if (StrUtil.notEmptyOrNull(weBoData.getLink())) {
			linksData = LinksData.fromString(LinksData.class, weBoData.getLink());
		}
		// When the link string yields no LinksData, the entry is built as a normal post.
		if (linksData != null) {
			this.link = true;
			// The image falls back to getRimage and the text falls back to the URL when the
			// preferred field is empty.
			this.icon = StrUtil.notEmptyOrNull(linksData.getImage()) ? linksData.getImage() : linksData.getRimage();
			this.content = StrUtil.notEmptyOrNull(linksData.getTitle()) ? linksData.getTitle() : linksData.getUrl();
		} else {
			this.content = weBoData.getContent();
			List<AttachmentData> pics = weBoData.getPics();
			if (StrUtil.listNotNull(pics)) {
				this.icon = pics.get(0).getUrl();
			} else {
				List<AttachmentData> attach = weBoData.getAttach();
				if (StrUtil.listNotNull(attach)) {
					this.attachType = attach.get(0).getType();
				}
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getMonthStr() {
		return monthStr;
	}

	public String getDayStr() {
		return dayStr;
	}

	public String getContent() {
		return content;
	}

	public String getIcon() {
		return icon;
	}

	public boolean isLink() {
		return link;
	}

	public int getAttachType() {
		return attachType;
	}
}
