/*
 * Static helpers that fill one message-list row. getMsgHolder finds the row's child views once,
 * and the set* methods then fill that holder from the row's data: author, content, time, media,
 * link, location and replies. A nested reply ListView is sized by measuring each of its adapter
 * rows. setListViewHeight stores that height in two places: a 100-entry in-memory LRU keyed by id,
 * and the database under "id|type" together with the reply count. getSavedListViewHeight reads the
 * database entry back on a memory miss. collapsedStatus is shared by every caller of
 * setMContentView; clearAll resets it with the memory cache.
 */
package com.fennenor.ss.component.utils.msglist;

import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.activity.assist.SharedSearchHolder;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.sys.ZanSpan;
import com.fennenor.ss.component.utils.BaseUtils;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.ExpressionUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.SendMediaView;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.locate.LocationActivity;
import com.fennenor.ss.component.view.ExpandableTextView;
import com.fennenor.ss.component.view.PushCountView;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.MyLocData;
import com.fennenor.ss.data.ReplyHeightData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.base.CenterReplysData;
import com.fennenor.ss.data.base.WebViewData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.html.LinksData;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.modules.assist.adapter.MsgListViewHolder;
import com.fennenor.ss.modules.assist.attach.AttachActivity;
import com.fennenor.ss.modules.assist.webview.WebViewActivity;
import com.fennenor.ss.service.ZanCommonClickListen;
import com.sytevio.LruMemoryCache;
import com.sytevio.utils.CustomLinkMovementMethod;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.CommonImageView;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

import java.util.Date;
import java.util.List;

public class MsgListViewUtils {

	public static final boolean DEBUG_MSGLIST = false;
	/**
	 * Converted from dp to pixels once, when the class is initialised; these are non-final
	 * statics, so any caller can overwrite them.
	 */
	public static int WEBO_COMMONT_WIDTH = XUtil.dip2px(263);
	public static int MAX_WIDTH = XUtil.dip2px(316);

	public static final int TYPE_PJ_DYNAMIC = 1;
	public static final int TYPE_WEBO = 2;
	public static final int TYPE_WC= 3;

	public static final int TYPE_APPROVAL = 4;
	public static final int TYPE_TASK = 5;

	/**
	 * Filled by the first getSingleHeight call and then reused, so it reflects only the first
	 * TextView's text size.
	 */
	private static Integer singleHeight;
	
	/**
	 * Created lazily by getViewParams, so it is null until first use; clearAll checks for null
	 * because of this.
	 */
	private static LruMemoryCache<String, Integer> viewParams;

	/**
	 * Keyed by the list position passed to setMContentView, so an entry follows a position, not a
	 * message. It lives as long as the class and is only emptied by clearAll.
	 */
	private static SparseBooleanArray collapsedStatus = new SparseBooleanArray(); // 保存ListView中展开状态的Item

	/**
	 * Looks up each child view once so an adapter can keep the holder and skip findViewById on
	 * every bind. If the layout lacks one of these ids, that field is null, and the set* methods
	 * that touch it would throw.
	 */
	public static MsgListViewHolder getMsgHolder(View convertView) {
		MsgListViewHolder holder = new MsgListViewHolder();
		holder.tvDay = (TextView) convertView.findViewById(R.id.tvDay);
		holder.tvMonth = (TextView) convertView.findViewById(R.id.tvMonth);
		holder.tvPerson = (TextView) convertView
				.findViewById(R.id.webo_item_tv_person);
		holder.tvContent = (ExpandableTextView) convertView
				.findViewById(R.id.webo_item_tv_content);
		holder.tvAfter = (TextView) convertView
				.findViewById(R.id.webo_item_tv_after);
		holder.tvReplyCount = (TextView) convertView
				.findViewById(R.id.webo_item_tv_reply_cnt);

		holder.tvZan = (TextView) convertView.findViewById(R.id.tvZan);
		holder.ivZan = (ImageView) convertView.findViewById(R.id.ivZan);
		holder.llSmallZan = (LinearLayout) convertView
				.findViewById(R.id.ll_small_zan);
		holder.tvPinglun = (TextView) convertView.findViewById(R.id.tvPinglun);
		holder.tvPushCount = (PushCountView) convertView
				.findViewById(R.id.v_push_count);

		holder.tvSystem = (TextView) convertView.findViewById(R.id.tv_system_pro);
		holder.llProContent = (LinearLayout) convertView
				.findViewById(R.id.ll_progress);

		// 图片
		holder.gvPicture = (GridView) convertView.findViewById(R.id.gvPicture);

		// 附件
		holder.ivAttach = (CommonImageView) convertView
				.findViewById(R.id.ivAttach);
		holder.tvAttachCount = (TextView) convertView
				.findViewById(R.id.tvAttachCount);
		holder.rlAttach = (RelativeLayout) convertView
				.findViewById(R.id.rlAttach);

		// Kept as a plain View with no cast, since setSmallView only toggles its visibility.
		holder.llIsPublic = convertView.findViewById(R.id.llIsPublic);
		holder.tvMap = (TextView) convertView.findViewById(R.id.tv_loc);

		// 外链
		holder.linksIcon = (ImageView) convertView.findViewById(R.id.linksIcon);
		holder.linksTitle = (TextView) convertView
				.findViewById(R.id.linksTitle);
		holder.tvDel = (TextView) convertView.findViewById(R.id.tvDel);
		holder.tvShanghui = (TextView) convertView.findViewById(R.id.tvShanghui);
		holder.linksCell = (RelativeLayout) convertView
				.findViewById(R.id.linksCell);
		// 发送失败
		holder.llSendError = (LinearLayout) convertView
				.findViewById(R.id.llSendError);
		holder.tvSendRe = (TextView) convertView.findViewById(R.id.tvSendRe);
		holder.tvSendDel = (TextView) convertView.findViewById(R.id.tvSendDel);
		holder.vBigResend = convertView.findViewById(R.id.v_resend_big);

		// 评论列表
		holder.lvlvReply = (ListView) convertView.findViewById(R.id.lvlv_reply);
		holder.llReply = (LinearLayout) convertView.findViewById(R.id.ll_reply);
		
		// 赞内容
		holder.llZan = (LinearLayout) convertView.findViewById(R.id.llZan);
		holder.tvZanContent = (TextView) convertView
				.findViewById(R.id.tvZanContent);

		holder.btnZan = (Button) convertView.findViewById(R.id.btnZan);
		holder.llZanCell = convertView.findViewById(R.id.llZanCell);
		holder.zanDiv = (View) convertView.findViewById(R.id.zanDiv);
		holder.btnComment = (Button) convertView.findViewById(R.id.btnComment);
		holder.ivPingbi = (ImageView) convertView.findViewById(R.id.ivPingbi);
		holder.ivTagMans = (ImageView) convertView.findViewById(R.id.ivTagMans);

		holder.tvAt = (TextView) convertView.findViewById(R.id.tvAt);
		return holder;
	}

	/**
	 * zone picks which click handler goes on the avatar: iconClickZone or viewContact. When no
	 * contact is found, the name is blanked and the default avatar is shown, so a recycled row
	 * does not keep the previous person's name or picture. The push count is reset to "0" on every
	 * bind.
	 */
	public static void setUserView(SharedTitleActivity ctx,
			MsgListViewHolder holder, String mid, String coId, final boolean zone) {
		if (zone)
			XUtil.iconClickZone(ctx, holder.tvPushCount.getIvIcon(), mid, coId);
		else
			XUtil.viewContact(ctx, holder.tvPushCount.getIvIcon(), mid, coId);
		SelData contact = ContactUtil.getCMByMid(mid, coId, false, true);
		if (contact != null) {
			holder.tvPerson.setText(contact.getmName());
			if (StrUtil.notEmptyOrNull(contact.getmLogo())) {
				SytevioApplication
						.getInstance()
						.getBitmapUtil()
						.loadRound(
								holder.tvPushCount.getIvIcon(),
								contact.getmLogo(),
								EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL
										.value());
			} else {
				holder.tvPushCount.getIvIcon().setImageResource(
						GlobalUtil.getPeopleRes(ctx));
			}
		} else {
			holder.tvPerson.setText("");
			holder.tvPushCount.getIvIcon().setImageResource(
					GlobalUtil.getPeopleRes(ctx));
		}
		holder.tvPushCount.setCount("0");
	}

	/**
	 * Shows "name 回复 upName" through Html.fromHtml only when upMid is non-empty and resolves to a
	 * contact; otherwise it shows just the name. The avatar click is bound to contact.getsId().
	 * When mid resolves to no contact, only the push count is reset and the rest of the row is
	 * left as it was.
	 */
	public static void setReplyUserView(SharedTitleActivity ctx,
			MsgListViewHolder holder, String mid, String upMid, String coId) {

		SelData contact = ContactUtil.getCMByMid(mid, coId);
		if (contact != null) {
			if (StrUtil.notEmptyOrNull(upMid)) {
				SelData upContact = ContactUtil.getCMByMid(upMid, coId);
				if (upContact != null) {
					String reply = contact.getmName()
							+ "<font color='black'>回复</font>"
							+ upContact.getmName();
					holder.tvPerson.setText(Html.fromHtml(reply));
				} else {
					holder.tvPushCount.getIvIcon().setImageResource(
							GlobalUtil.getPeopleRes(ctx));
				}
			} else {
				holder.tvPerson.setText(contact.getmName());
			}
			if (!StrUtil.isEmptyOrNull(contact.getmLogo())) {
				ctx.getBitmapUtil().loadRound(holder.tvPushCount.getIvIcon(),
						contact.getmLogo(),
						EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
			} else {
				holder.tvPushCount.getIvIcon().setImageResource(
						GlobalUtil.getPeopleRes(ctx));
			}
			XUtil.viewContact(ctx, holder.tvPushCount.getIvIcon(),
					contact.getsId(), coId);
		}
		holder.tvPushCount.setCount("0");
	}

	/**
	 * Builds "name回复upName: content" in one TextView and makes each name tappable with a ZanSpan
	 * tied to that member's mid. Only CenterReplysData supplies ids and content; for any other
	 * BaseData they stay empty strings. Names and offsets are first encoded into countStr and then
	 * parsed back into spans.
	 */
	public static void setReplyClickUserView(SharedTitleActivity ctx,
			TextView tView, BaseData data, String coId,
			ZanCommonClickListen listen) {

		String meMid = "";
		String upMid = "";
		String fcontent = "";

		if (data instanceof CenterReplysData) {
			meMid = ((CenterReplysData) data).getMid();
			upMid = ((CenterReplysData) data).getUp_mid();
			fcontent = ((CenterReplysData) data).getContent();
		}

		SpannableStringBuilder personName;
		String countStr = "";
		SelData contact = ContactUtil.getCMByMid(meMid, coId, false, true);
		if (contact != null) {
			if (StrUtil.notEmptyOrNull(upMid)) {
				SelData upContact = ContactUtil.getCMByMid(upMid, coId, false,
						true);
				if (upContact != null) {
					String reply = contact.getmName() + "回复"
							+ upContact.getmName() + ": ";

					personName = new SpannableStringBuilder(reply);
					// Offsets count characters of the built string. For name "Ann" and upName
					// "Bo", the string is "Ann回复Bo: " and countStr becomes "0=3=meMid,5=7=upMid".
					// The second start is 3 plus the two characters of 回复, so the span covers
					// "Bo".
					countStr = countStr + "0=" + contact.getmName().length()
							+ "=" + meMid;
					countStr = countStr
							+ ","
							+ (contact.getmName().length() + 2)
							+ "="
							+ (contact.getmName().length() + 2 + upContact
									.getmName().length()) + "=" + upMid;
				} else {
					// upMid was given but did not resolve, so only the speaker's name is shown and
					// made tappable.
					String nameStr = contact.getmName() + ": ";
					personName = new SpannableStringBuilder(nameStr);
					countStr = countStr + "0=" + contact.getmName().length()
							+ "=" + meMid;

				}
			} else {
				String nameStr = contact.getmName() + ": ";
				personName = new SpannableStringBuilder(nameStr);

				countStr = countStr + "0=" + contact.getmName().length() + "="
						+ meMid;
			}
		} else {
			// With no contact, countStr stays empty, so no spans are added and only the content is
			// shown.
			personName = new SpannableStringBuilder("");
		}

		// The content is appended after the names, so offsets computed from the name prefix alone
		// stay valid. Expression markup in the content becomes image spans through ExpressionUtil.
		SpannableString content = new SpannableString("");
		if (StrUtil.notEmptyOrNull(fcontent))
			content = ExpressionUtil.getExpressionString(ctx, fcontent);

		personName.append(content);

		// 每段格式为 "起始=结束=mid"，多段以逗号分隔
		if (StrUtil.notEmptyOrNull(countStr)) {
			// A mid containing ',' or '=' would split into extra parts. Any segment that does not
			// have exactly three parts is skipped, and that name stays untappable.
			String[] counts = countStr.split(",");
			if (!(counts == null || counts.length == 0)) {
				for (String string : counts) {
					String[] poss = string.split("=");
					if (poss != null && poss.length == 3) {
						int start = Integer.parseInt(poss[0]);
						int end = Integer.parseInt(poss[1]);
						String mid = poss[2];

						// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the name out
						// of the clickable range.
						personName.setSpan(new ZanSpan(mid, coId,
								1, listen), start, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}

			}

		}

		tView.setText(personName);

		BaseUtils.stripUnderlines(tView);

	}

	/**
	 * The expression-converted text goes into the ExpandableTextView together with collapsedStatus
	 * and position, so a row's expanded or collapsed state is restored when it scrolls back. The
	 * copy and double-tap handlers receive the raw content string, not the spannable. The movement
	 * method lets link spans in the inner TextView respond to taps.
	 */
	public static void setMContentView(SharedTitleActivity ctx,
			MsgListViewHolder holder, String content, PullToRefreshListView plList,
			int position) {
		if (StrUtil.notEmptyOrNull(content)) {
			ViewUtils.showView(holder.tvContent);
			SpannableString str = ExpressionUtil.getExpressionString(ctx,
					content);
			holder.tvContent.setText(str, collapsedStatus, position);
			holder.tvContent.getRealTextView().setMovementMethod(
					CustomLinkMovementMethod.getInstance());
			XUtil.copyTextView(ctx, holder.tvContent.getRealTextView(), content);
			XUtil.doubleTextPre(ctx, holder.tvContent.getRealTextView(), content);
		} else {
			ViewUtils.hideView(holder.tvContent);
		}
	}

	/**
	 * time must be epoch milliseconds as a decimal string. A null or non-numeric value makes
	 * Long.parseLong throw NumberFormatException. Only isPublic equal to "2" shows the marker;
	 * null, empty or any other value hides it. The reply count text is cleared on every bind.
	 */
	public static void setSmallView(int position, MsgListViewHolder holder,
			String time, String isPublic) {
		String after = TimeUtils.getDisplayDate(new Date(Long.parseLong(time)));

		if (StrUtil.notEmptyOrNull(isPublic) && isPublic.equals("2")) {
			holder.llIsPublic.setVisibility(View.VISIBLE);
		} else {
			holder.llIsPublic.setVisibility(View.GONE);
		}

		holder.tvAfter.setText(after);
		holder.tvPushCount.setCount("0");
		holder.tvReplyCount.setText("");

	}

	public static void setCellMedia(final SharedTitleActivity ctx,
			final SharedSearchHolder holder,
			final List<AttachmentData> attachs, List<AttachmentData> pics) {

		if (StrUtil.listNotNull(attachs)) {
			holder.rlAttach.setVisibility(View.VISIBLE);
			holder.tvAttachCount.setText(String.valueOf(attachs.size()));

			// The listener is only attached when attachments exist. The attachment list goes to
			// AttachActivity as the List's toString() form under "key_attach", which is built from
			// each element's toString().
			holder.ivAttach.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx, AttachActivity.class);
					intent.putExtra("key_attach", attachs.toString());
					ctx.startActivity(intent);
				}
			});
		} else {
			holder.rlAttach.setVisibility(View.GONE);
		}

		if (StrUtil.listNotNull(pics)) {
			ViewUtils.showView(holder.gvPicture);
			XUtil.setPicView(ctx, holder.gvPicture, pics);
		} else {
			ViewUtils.hideView(holder.gvPicture);
		}
	}

	/**
	 * Picture-only variant for callers without a holder; it shows the grid and fills it through
	 * XUtil.setPicView only when the list is non-empty.
	 */
	public static void setCellMedia(final SharedTitleActivity ctx,
			GridView gvPicture, List<AttachmentData> pics) {
		if (StrUtil.listNotNull(pics)) {
			ViewUtils.showView(gvPicture);
			XUtil.setPicView(ctx, gvPicture, pics);

		} else {
			ViewUtils.hideView(gvPicture);
		}
	}

	/**
	 * links is a JSON string parsed with fastjson into LinksData; malformed JSON makes parseObject
	 * throw. The icon falls back to a default drawable, and the click listener is cleared when
	 * there is no url, so a recycled row cannot show or open a previous row's link.
	 */
	public static void setLinkView(final SharedTitleActivity ctx,
			MsgListViewHolder holder, String links) {
		if (StrUtil.notEmptyOrNull(links)) {

			LinksData linksData = JSON.parseObject(links, LinksData.class);
			if (linksData != null) {
				if (StrUtil.notEmptyOrNull(linksData.getTitle())) {
					holder.linksTitle.setVisibility(View.VISIBLE);
					holder.linksTitle.setText(linksData.getTitle());
				} else {
					holder.linksTitle.setVisibility(View.VISIBLE);
				}
				if (StrUtil.notEmptyOrNull(linksData.getImage())) {
					SytevioApplication
							.getInstance()
							.getBitmapUtil()
							.load(holder.linksIcon,
									linksData.getImage(),
									EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL
											.value());
				} else {
					holder.linksIcon.setImageResource(R.drawable.bg_image_smallurl);
				}
				if (StrUtil.notEmptyOrNull(linksData.getUrl())) {
					// Captured by the anonymous listener below, which needs a final local.
					final LinksData finalLinksData = linksData;
					holder.linksCell.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ctx,
									WebViewActivity.class);
							intent.putExtra(
									"WebViewData",
									new WebViewData("商商", finalLinksData
											.getUrl()));
							ctx.startActivity(intent);
						}

					});
				} else {
					holder.linksCell.setOnClickListener(null);
				}
			}
			holder.linksCell.setVisibility(View.VISIBLE);
		} else {
			holder.linksCell.setVisibility(View.GONE);
		}
	}

	/**
	 * The location line is shown only when both coordinates are non-null. Tapping it opens
	 * LocationActivity with a MyLocData built from x, y, addr and adName, titled "位置信息".
	 */
	public static void setMapView(final SharedTitleActivity ctx,
			MsgListViewHolder holder, final String adName, final String addr,
			final Double x, final Double y) {

		if (x != null && y != null) {
			String addrStr = SendMediaView.getAddressInfo(adName, addr);
			holder.tvMap.setVisibility(View.VISIBLE);
			holder.tvMap.setText(addrStr);
			holder.tvMap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyLocData myLocData = new MyLocData(x, y, null, null, null,
							null, null, null, null, addr, null, null, adName,
							true);
					ctx.startToActivity(LocationActivity.class,
							"位置信息", myLocData);
				}
			});
		} else {
			holder.tvMap.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks the memory cache first. Only on a memory miss does it load the database row keyed
	 * "id|type", and it uses that row only if its stored count equals count, meaning the number of
	 * replies has not changed since the height was saved. In that case it returns the ListView's
	 * own LayoutParams object, already changed in place with the saved height and MATCH_PARENT
	 * width. On every other path it returns null, including when the memory cache holds the id.
	 * The cast throws if the ListView's params are not LinearLayout params.
	 */
	public static LinearLayout.LayoutParams getSavedListViewHeight(ListView pull,
			String id, int width, int type, int count) {
		LinearLayout.LayoutParams params = null;
		Integer height = getViewParams().get(id);
		if (height == null) {
			SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
			ReplyHeightData replyHeightData = dbUtil.findById(id + "|" + type,
					ReplyHeightData.class);
			if (replyHeightData != null && replyHeightData.getCount() == count) {
				height = replyHeightData.getHeight();
				params = (android.widget.LinearLayout.LayoutParams) pull
						.getLayoutParams();
				params.height = height;
				params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			}else{
				params=null;
			}
		}
		return params;
	}

	/**
	 * Measures the reply list so it can sit fully expanded inside the outer list row. Every
	 * adapter row is inflated fresh with a null convertView, so cost grows with the number of
	 * rows. Width is capped at width. The height spec uses (1<<29)-1, the largest size a
	 * MeasureSpec can carry, so rows measure as tall as their content.
	 */
	public static void setListViewHeight(ListView pull, String id, int width,
			int type, int count) {
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) pull
				.getLayoutParams();
		SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
		int totalHeight = 0;
		ListAdapter adapter = pull.getAdapter();
		int len = adapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = adapter.getView(i, null, pull);
			listItem.measure(View.MeasureSpec.makeMeasureSpec(width,
					View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST));
			totalHeight += listItem.getMeasuredHeight();
		}
		// Sum of row heights, plus one divider between each pair of rows, plus 7dp of padding. For
		// example, three 40px rows with a 1px divider give 120 + 2 + dip2px(7). The divider count
		// comes from the ListView's getCount, not the adapter's.
		int height = totalHeight
				+ (pull.getDividerHeight() * (pull.getCount() - 1))
				+ XUtil.dip2px(7);
		params.height = height;

		// The count is saved with the height so getSavedListViewHeight can tell a stale height
		// from a current one. The height is read from params.height, so it must be assigned above
		// before this line.
		ReplyHeightData newHeightData = new ReplyHeightData(id, params.height,
				type, count);
		dbUtil.save(newHeightData, true);

		params.width = width;

		
		// The memory cache is keyed by id alone, while the database key also includes type, so two
		// types that share an id share one memory entry.
		getViewParams().put(id, height);

		pull.setLayoutParams(params);

	}
	
	 
	 /**
	 * 获取行高
	 */
	public static int getSingleHeight(TextView tv) {

		// Line height from the text size through ViewUtils.getFontHeight. It is computed once;
		// later calls return the first value even for a TextView with a different size.
		if (singleHeight == null) {
			singleHeight = ViewUtils.getFontHeight(tv.getTextSize());
		}

		return singleHeight;
	}

	 /**
	  * The cache is created on first use with a capacity of 100; past that, the least recently
	  * used heights are evicted.
	  */
	 private static LruMemoryCache<String, Integer> getViewParams() {
		 if(viewParams == null){
			 viewParams = new LruMemoryCache<String, Integer>(100);
		 }
		 return viewParams;
	 }
	 
	 /**
	  * The memory entry is removed by key, and the database row by "key|type", so type must match
	  * the value used when the height was saved.
	  */
	 public static void clearKey(String key,int type){
		 getViewParams().remove(key);
		 SytevioApplication.getInstance().getDbUtil().deleteById(ReplyHeightData.class, key+"|"+type);
	 }
	 
	 /**
	  * Clears only in-memory state: cached heights and expanded rows. Saved heights in the
	  * database remain and can still be read back by getSavedListViewHeight.
	  */
	 public static void clearAll(){
		 if(viewParams != null){
			 viewParams.evictAll(); 
		 }
		 collapsedStatus.clear();
	 }
}
