/*
 * Builds each row of the conversation list. setItems first stores an unread count on every
 * TalkListData and hands the list to the SyteVioActivity. getView then reads that stored count
 * along with the title, avatar, content, time, silence flag and pinned state. For chat rows the
 * title and avatar come from the contact lookup when a contact is found. Silence is looked up in
 * the activity's database under a key built from business type and id. getView only reads the
 * stored count and never recomputes it.
 */
package com.fennenor.ss.modules.wq.assist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.assist.SharedSearchAdapter;
import com.fennenor.ss.component.utils.BaseUtils;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.ExpressionUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.view.PushCountView;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.base.SilenceData;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.wq.msgcenter.MsgCenterData;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.data.net.wq.talk.TalkListData;
import com.fennenor.ss.modules.wq.SyteVioActivity;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.view.CommonImageView;

import java.util.List;

/**
 * 会话列表（"消息"页）的行：头像、标题、最后一条内容、时间、未读数、免打扰和置顶。
 */
public class WqListViewAdapter extends SharedSearchAdapter<TalkListData> {

	/**
	 * Kept as SyteVioActivity rather than a plain context because rows need its database
	 * (getDbUtil) and setItems reports the list back through setTalkLists.
	 */
	private SyteVioActivity ctx;

	public WqListViewAdapter(SyteVioActivity ctx) {
		super(ctx);
		this.ctx = ctx;
	}

	/**
	 * Also tells the screen which rows are unread, so a tap on the tab can jump to them.
	 */
	@Override
	public void setItems(List<TalkListData> items) {
		// A null list skips counting and the activity callback, but it is still passed to the
		// superclass.
		if (items != null) {
			for (TalkListData data : items) {
				// Counts are stored on the items before they reach the superclass, so rows are
				// drawn with the counts from this pass.
				data.setCount(unreadCount(data));
			}
			ctx.setTalkLists(items);
		}
		super.setItems(items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WqLVViewHolder holder;
		// A recycled row keeps its holder in the tag; only a freshly inflated row looks up its
		// child views.
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_sytevio, null);
			holder = new WqLVViewHolder();
			holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rlItem);
			holder.pushView = (PushCountView) convertView.findViewById(R.id.pvIcon);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.ivbSilence = (CommonImageView) convertView.findViewById(R.id.ivbSilence);
			convertView.setTag(holder);
		} else {
			holder = (WqLVViewHolder) convertView.getTag();
		}

		TalkListData data = (TalkListData) getItem(position);
		// A null item leaves the recycled row's previous contents in place.
		if (data == null) {
			return convertView;
		}

		String title = data.getTitle();
		String avatar = data.getAvatar();
		String silenceKey = null;
		// Chat rows prefer the contact's current name and logo over the stored title and avatar.
		// Only chat and DISCUSS rows get a silence key, so other types never show the silence
		// icon.
		if (data.getBusiness_type() == EnumDataTwo.MsgBusinessType.TALK.value()) {
			SelData contact = ContactUtil.getCMByMid(data.getBusiness_id(), "-2", true, true);
			if (contact != null) {
				title = contact.getmName();
				avatar = contact.getmLogo();
			}
			silenceKey = "TALK_" + data.getBusiness_id();
		} else if (data.getBusiness_type() == EnumDataTwo.MsgBusinessType.DISCUSS.value()) {
			silenceKey = "DISCUSS_" + data.getBusiness_id();
		}

		// With an empty title, a chat row shows nothing and any other row falls back to its
		// business type's name via typeName, which is itself empty for unknown types.
		holder.tvTitle.setText(StrUtil.notEmptyOrNull(title) ? title
				: EnumDataTwo.MsgBusinessType.TALK.value() == data.getBusiness_type() ? "" : typeName(data.getBusiness_type()));
		if (StrUtil.notEmptyOrNull(data.getContent())) {
			holder.tvContent.setText(ExpressionUtil.getExpressionString(ctx, data.getContent()));
		} else {
			holder.tvContent.setText("");
		}
		holder.tvTime.setText(StrUtil.notEmptyOrNull(data.getTime()) ? TimeUtils.getChineseShow(data.getTime(), false) : "");

		// Without an avatar the type icon is shown instead; for chats typeIcon asks GlobalUtil for
		// the people resource.
		if (StrUtil.notEmptyOrNull(avatar)) {
			GlobalUtil.loadAvatar(ctx, avatar, holder.pushView.getIvIcon());
		} else {
			holder.pushView.setIcon(typeIcon(data.getBusiness_type()));
		}

		Integer count = data.getCount();
		if (count != null && count > 0) {
			// Counts above 99 are capped, e.g. 150 shows as 99+ and 99 shows as 99. Zero, negative
			// or null hides the badge.
			holder.pushView.setCount(count > 99 ? "99+" : String.valueOf(count));
		} else {
			holder.pushView.hideCountView();
		}

		boolean silent = false;
		// Both the key and the database must be present, otherwise the row is treated as not
		// silenced. The voice types are compared by int value because both sides are boxed
		// Integers.
		if (silenceKey != null && ctx.getDbUtil() != null) {
			SilenceData sd = ctx.getDbUtil().findById(silenceKey, SilenceData.class);
			silent = sd != null && sd.getVoiceType() != null
					&& sd.getVoiceType().intValue() == EnumData.VoiceTypeEnum.SILENCE.value().intValue();
		}
		holder.ivbSilence.setVisibility(silent ? View.VISIBLE : View.GONE);

		// 置顶的会话换一种底色
		holder.rlItem.setBackgroundResource(data.getSort_number() > 0 ? R.color.talk_top_bg : R.color.white);
		return convertView;
	}

	/**
	 * Unread entries of the row: a chat's unread messages (readed = 1), the message centre's
	 * unread entries as its screen lists them (no group chats or moments), else the unread
	 * message-centre entries of the row's type.
	 */
	private int unreadCount(TalkListData data) {
		// With no database every row gets 0, so every badge is hidden.
		if (ctx.getDbUtil() == null) {
			return 0;
		}
		if (data.getBusiness_type() == EnumDataTwo.MsgBusinessType.TALK.value()) {
			// Chats count unread MsgData whose friend_id equals the row's business id. Single
			// quotes in the id are doubled so the value stays inside the quoted SQL literal.
			return ctx.getDbUtil().findNoReadByWhereN(MsgData.class,
					"friend_id = '" + String.valueOf(data.getBusiness_id()).replace("'", "''") + "'");
		} else if (data.getBusiness_type() == EnumDataTwo.MsgBusinessType.MSG_CENTER.value()) {
			// The message-centre row counts all unread MsgCenterData except the DISCUSS and
			// MC_WEBO business types.
			return ctx.getDbUtil().findNoReadByWhereN(MsgCenterData.class, "business_type not in ("
					+ EnumDataTwo.MsgBusinessType.DISCUSS.value() + "," + EnumDataTwo.MsgBusinessType.MC_WEBO.value() + ")");
		}
		// Every other type, DISCUSS rows included, is counted by BaseUtils from its type and id.
		return BaseUtils.msgListUnReadCount(data.getBusiness_type(), data.getBusiness_id());
	}

	/**
	 * Linear scan of MsgBusinessType where the first value match wins; no match gives an empty
	 * string.
	 */
	private static String typeName(int businessType) {
		for (EnumDataTwo.MsgBusinessType type : EnumDataTwo.MsgBusinessType.values()) {
			if (type.value() == businessType) {
				return type.strName();
			}
		}
		return "";
	}

	/**
	 * DISCUSS, NOTICE and TALK get their own icons; every other type falls back to the general
	 * message icon.
	 */
	private int typeIcon(int businessType) {
		if (businessType == EnumDataTwo.MsgBusinessType.DISCUSS.value()) {
			return R.drawable.icon_qunliao;
		} else if (businessType == EnumDataTwo.MsgBusinessType.NOTICE.value()) {
			return R.drawable.icon_tongzhi;
		} else if (businessType == EnumDataTwo.MsgBusinessType.TALK.value()) {
			return GlobalUtil.getPeopleRes(ctx);
		}
		return R.drawable.icon_xiaoxi;
	}
}
