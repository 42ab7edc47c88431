/*
 * Binds one chat message from the adapter into a recycled TalkListViewHolder row. showContents is
 * the entry point: it applies the font size, sets up the shared frame (a system notice line or a
 * chat bubble with send status), the avatar and name, and the time header. It then uses the
 * TalkDataHandler type checks to pick one type-specific show method. Because rows are reused, each
 * of those methods shows and hides the holder's views itself and re-attaches the click and
 * long-click listeners, which forward to a lazily created TalkClickHandler. State is shared
 * through the adapter's played set, which drives voice playback icons, and through the global
 * cell-size cache in BitmapInit.
 */
package com.fennenor.ss.modules.assist.talk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.meltario.im.JrmfInterface;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennenor.ss.R;
import com.fennenor.ss.component.sys.DiscussMeetSpan;
import com.fennenor.ss.component.sys.HbClickListen;
import com.fennenor.ss.component.sys.HbSpan;
import com.fennenor.ss.component.utils.BaseUtils;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.ExpressionUtil;
import com.fennenor.ss.component.utils.FileMiniUtil;
import com.fennenor.ss.component.utils.LnUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.MyLocData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.WPf;
import com.fennenor.ss.data.global.GlobalConstants;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.html.LinksData;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.file.IndexFileData;
import com.fennenor.ss.data.net.work.discuss.DiscussMeetData;
import com.fennenor.ss.data.net.work.discuss.DiscussProgress;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.data.net.wq.talk.RedPacketData;
import com.fennenor.ss.modules.assist.activity.SharedTalkActivity;
import com.fennenor.ss.modules.work.discuss.DiscussProgressActivity;
import com.fennenor.ss.modules.work.meet.MeetDetailActivity;
import com.fennenor.ss.modules.wq.talk.TalkActivity;
import com.sytevio.LruMemoryCache;
import com.sytevio.utils.BitmapInit;
import com.sytevio.utils.CustomLinkMovementMethod;
import com.sytevio.utils.DeviceUtil;
import com.sytevio.utils.L;
import com.sytevio.utils.PlayerManager;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.bitmap.ImageUtil;
import com.sytevio.utils.datastorage.file.FileUtil;
import com.sytevio.utils.datastorage.file.PathUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class TalkShowHandler<T extends BaseData> {
	/**
	 * Maps a file name to its measured title text width. It holds at most 100 entries, so file
	 * rows that repeat a name skip ViewUtils.getTextLength.
	 */
	private LruMemoryCache<String, Float> textWidthCache = new LruMemoryCache<String, Float>(100);
	private SharedTalkActivity<T> ctx;
	private CommonTalkAdapter<T> adapter;
	private TalkClickHandler<T> clickHandler;

	public TalkShowHandler(SharedTalkActivity<T> ctx, CommonTalkAdapter<T> adapter) {
		super();
		this.ctx = ctx;
		this.adapter = adapter;
	}

	/**
	 * Created on the first click or long click. It shares ctx and adapter with this class, so one
	 * instance serves every row.
	 */
	private TalkClickHandler<T> getClickHandler() {
		if (clickHandler == null) {
			clickHandler = new TalkClickHandler<T>(ctx, adapter);
		}
		return clickHandler;
	}

	/**
	 * The order of calls matters. showCommonView first decides between the system-notice layout
	 * and the bubble layout, and the type methods below only fill the bubble's children. A null
	 * item leaves the recycled row exactly as it was.
	 */
	protected void showContents(final int position, TalkListViewHolder holder) {
		final Context ctx = this.ctx;

		
		// Runs on every bind because a recycled holder may still carry sizes set for another row.
		initFont(holder);

		BaseData obj = (BaseData) adapter.getItem(position);

		if (obj != null) {
			this.showCommonView(position, holder, obj);
			this.showAvatarDo(position, holder, obj);
			// The avatar long-press is wired for every non-null item, whatever its type, before
			// any type dispatch.
			adapter.iconLongClick(position, adapter.getMid(position), holder.ivAvatar);
			String time = TalkDataHandler.getTime(obj);
			boolean isTimeShow = TalkDataHandler.isTimeShow(obj);
			showTimeView(holder, isTimeShow, time);

			String content = TalkDataHandler.getContent(obj);
			int voiceRead = TalkDataHandler.getVoiceRead(obj);
			String link = TalkDataHandler.getLink(obj);
			String universal = TalkDataHandler.getUniversal(obj);
			Integer progress = TalkDataHandler.getProgress(obj);
			
			// The first matching check wins, in this order: link, meet, voice, video, file, image,
			// location, text, red packet. Anything that matches none of them gets the upgrade
			// notice.
			if (TalkDataHandler.isLink(obj)) {
				try {
					// If the link JSON fails to parse, the stack trace is printed and the row
					// keeps whatever link views it had before.
					LinksData linksData = JSON.parseObject(link, LinksData.class);
					if (linksData != null) {
						showLinksDo(position, linksData, holder);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (TalkDataHandler.isMeet(obj)) {
                showMeetDo(position, holder, content, obj);
			} else if (TalkDataHandler.isVoice(obj)) {
				// The unread dot appears only on incoming voice messages whose read flag equals
				// UNREAD. Outgoing voice rows always hide it.
				if (adapter.isFriend(position) && voiceRead == EnumData.MsgVoiceReadEnum.UNREAD.value()) {
					ViewUtils.showView(holder.ivUnRead);
				} else {
					ViewUtils.hideView(holder.ivUnRead);
				}
				showVoiceDo(position, holder);
			}else if (TalkDataHandler.isVideo(obj)) {
				showVideoDo(position, holder);
				// Video and file rows also reflect transfer progress. An image row never shows the
				// bar from here.
				showProgressDo(holder, progress);
			}else if (TalkDataHandler.isFile(obj)) {
				showFileNewDo(position, holder);
				showProgressDo(holder, progress);
			}else if (TalkDataHandler.isImage(obj)) {
				showImageDo(position, holder);
			}else if (TalkDataHandler.isLoc(obj)) {
				showPosDo(position, holder);
			}else if (TalkDataHandler.isText(obj)) {
				showTextDo(position, holder, content);
			}else if (TalkDataHandler.isHb(obj)) {
				try {
					// Red packet details are JSON in the universal field. When parsing fails or
					// yields null, nothing type-specific is drawn.
					RedPacketData redPacketData = JSON.parseObject(universal, RedPacketData.class);
					if (redPacketData != null) {
						showHbDo(position, redPacketData, holder);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				showOtherDo(holder, ctx);
			}
		}
	}
	
	/**
	 * Reads the stored font_size preference, defaulting to NORMAL, and derives the other sizes as
	 * offsets: system notice -3, name -2, voice seconds and location -5. For example, 16 gives 13,
	 * 14, 11 and 11. Each view is null-checked because different row layouts lack different views.
	 */
	protected void initFont(TalkListViewHolder holder){
		
		int lastSize = WPf.getInstance().get("font_size", Integer.class, Integer.valueOf(EnumData.FontSizeType.NORMAL.value())).intValue();
		
		//聊天
		if(holder.tvText != null){
			holder.tvText.setTextSize(lastSize);
		}
		//系统消息
		if(holder.tvSystemDy != null){
			holder.tvSystemDy.setTextSize(lastSize-3);
		}
		//聊天姓名
		if(holder.tvName != null){
			holder.tvName.setTextSize(lastSize-2);
		}
		//语音秒数
		if(holder.tvSecond != null){
			holder.tvSecond.setTextSize(lastSize-5);
		}
				/* 位置 */
		if(holder.tvLoc != null){
			holder.tvLoc.setTextSize(lastSize-5);
		}
		
	}

	/**
	 * 消息布局
	 * 
	 * @param position
	 * @param holder
	 * @param obj
	 */
	private void showCommonView(int position, TalkListViewHolder holder, BaseData obj) {

		// coId and mid identify the sender so a plain notice can be prefixed with "你" or with the
		// contact's name.
		String coId = adapter.getCoId();
		String mid = adapter.getMid(position);
		String content = TalkDataHandler.getContent(obj);

		// System notices go into tvSystemDy as one spannable line. For a DiscussProgress, content
		// containing 红包 plus a universal field becomes a red packet notice; otherwise content
		// containing 约局 plus a meetMsg becomes a meet notice. For a MsgData, only the red packet
		// case exists, and its JSON comes from the pic field.
		if (TalkDataHandler.isSysInfo(obj)) {
			boolean isMeet = false;
			boolean isHb=false;
			String universal = "";
			if (obj instanceof DiscussProgress) {
				DiscussProgress tmp = (DiscussProgress)obj;
				if (content.contains("红包") && StrUtil.notEmptyOrNull(tmp.getUniversal())) {
					isHb = true;
					isMeet = false;
					universal = tmp.getUniversal();
				}else if (content.contains("约局") && StrUtil.notEmptyOrNull(tmp.getMeetMsg())){
				    isMeet = true;
					isHb = false;
    				universal = tmp.getMeetMsg();
				}
			}else if (obj instanceof MsgData) {
				MsgData tmp = (MsgData)obj;
				if (content.contains("红包") && StrUtil.notEmptyOrNull(tmp.getPic())) {
					isHb = true;
					universal = tmp.getPic();
				}
			}

			/* 系统消息 */
			SpannableStringBuilder str = new SpannableStringBuilder();
			if (isHb) {
				RedPacketData redPacketData = null;
				if (StrUtil.notEmptyOrNull(universal)) {
					try {
						redPacketData = JSON.parseObject(universal, RedPacketData.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				str.append(content);
				// By default the clickable span covers the last two characters. When the key
				// phrase appears, the span instead covers the last two characters of its last
				// occurrence. Example: "A领取了你的红包" has length 8 and the key starts at 1, so start =
				// 1+7-2 = 6 and end = 8.
				int start = content.length()-2;
				int end = content.length();
				String key = "领取了你的红包";
				if (content.contains(key)) {
					start = content.lastIndexOf(key)+key.length()-2;
					end = start+2;
				}
				// The span is attached only when the JSON parsed. Clicking it opens the envelope
				// details for the current user's mid, and only when envId is non-empty.
				if (redPacketData!=null) {
					str.setSpan(new HbSpan(redPacketData.getEnvId(), new HbClickListen() {
						@Override
						public void onhbClick(String envId) {
							if (!TextUtils.isEmpty(envId)) {
								JrmfInterface.openEnvelopeDetailById(ctx, ctx.getMid(), envId);
							}
						}
					}), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
				// The red packet icon is set even when the JSON failed to parse, so the notice
				// still shows the marker without a click target.
				Drawable drawable = ctx.getResources().getDrawable(R.drawable.icon_hongbaobianshi);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.tvSystemDy.setCompoundDrawables(drawable, null, null, null);
			}else if(isMeet){

                DiscussMeetData meetData = null;

                // When meetMsg is empty or fails to parse, str stays empty and the notice line
                // shows no text.
                if (StrUtil.notEmptyOrNull(universal)) {
                    try {
                        meetData =(DiscussMeetData) JSON.parseObject(universal, DiscussMeetData.class);
                    } catch (Exception e) {
                    }

                    if (meetData != null) {
                        // The text is prefixed with "你". The span covers the last "已应局" when
                        // present, otherwise from 0 to length-1. Example: "你已应局" gives start 1 and
                        // end 4.
                        str.append("你").append(content);
                        String s = str.toString();
                        int start = 0;
                        int end = s.length() - 1;
                        String key = "已应局";
                        if (s.contains(key)) {
                            start = s.lastIndexOf(key);
                            end = start + key.length();
                        }
                        // Clicking the span passes the meet id and the discussion id to
                        // MeetDetailActivity as string extras.
                        str.setSpan(new DiscussMeetSpan(meetData, new DiscussMeetSpan.MeetSpanClickListener() {
                            @Override
                            public void onMeetSpanClick(DiscussMeetData md) {
                                if (md != null) {
                                    HashMap<String, String> maps = new HashMap<String, String>();
                                    maps.put("key_meet_id", md.getMeetId());
                                    maps.put("key_meet_discuss_id", md.getdId());
                                    ctx.startToActivity(MeetDetailActivity.class, maps);
                                }
                            }
                        }), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Drawable drawable = ctx.getResources().getDrawable(R.drawable.bg_yjlogo);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        holder.tvSystemDy.setCompoundDrawables(drawable, null, null, null);
					}
				}
				
			}else {
				// The sender's mid is compared case-insensitively with the current user's.
				// Otherwise the name comes from the contact lookup. Drawables are cleared so that
				// a red packet or meet icon from a recycled row does not linger.
				if (mid.equalsIgnoreCase(ctx.getMid())) {
					str.append("你" + content);
				} else {
					SelData contact = ContactUtil.getCMByMid(mid, coId, false, true);
					str.append(TalkDataHandler.getContactName(contact) + content);
				}
				holder.tvSystemDy.setCompoundDrawables(null, null, null, null);
			}
			holder.tvSystemDy.setCompoundDrawablePadding(8);
			
			// A notice row hides the bubble, progress bar and time header so that only the centred
			// notice remains.
			ViewUtils.hideViews(holder.vContent, holder.pbProgress, holder.tvTime);
			ViewUtils.showView(holder.tvSystemDy);
			holder.tvSystemDy.setText(str);
			
			// Runs after setText so that the spans just applied lose their underlines.
			BaseUtils.stripUnderlines(holder.tvSystemDy);
			
		} else {

			// Bubble rows tag ivImage as receive, send or link by direction and link type.
			ViewUtils.hideView(holder.tvSystemDy);
			ViewUtils.showView(holder.vContent);
			
			if (adapter.isFriend(position)) {

				if(!TalkDataHandler.isLink(obj)){
					if (holder.ivImage != null) {
						holder.ivImage.setTag("receive");
					}
				} else {
					if (holder.ivImage != null) {
						holder.ivImage.setTag("link");
					}
				}
			} else {

				if(!TalkDataHandler.isLink(obj)){
					if (holder.ivImage != null) {
						holder.ivImage.setTag("send");
					}
				} else {
					if (holder.ivImage != null) {
						holder.ivImage.setTag("link");
					}
				}

				// Only outgoing messages reflect send status. sendMsgStatus runs first and
				// sendMsgErrorDo second, so the error state can hide the spinner and progress bar
				// again.
				Integer msgStatus = TalkDataHandler.getSendStatus(obj);
				sendMsgStatus(holder, position, msgStatus);
				sendMsgErrorDo(holder, position, msgStatus);
			}
		}

	}

	/**
	 * 设置点击事件
	 * 
	 * @param position
	 * @param holder
	 */
	private void setClick(final int position, final TalkListViewHolder holder) {

		// The listener captures this position and holder, and it is replaced on every bind so that
		// a recycled view always acts on its current row.
		holder.vRealContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getClickHandler().clickDo(position, holder);
			}
		});
	}

	/**
	 * 长按事件
	 * 
	 * @param position
	 * @param holder
	 */
	private void setLongClick(final int position, final TalkListViewHolder holder) {
		// Text rows take the long press on tvText; every other type takes it on vRealContent.
		// Returning true consumes the event, so no click fires after a long press. A missing view
		// is only logged.
		BaseData obj = (BaseData) adapter.getItem(position);
		if (obj!=null) {
			View view = null;
			if (TalkDataHandler.isText(obj)) {
				view = holder.tvText;
			}else {
				view = holder.vRealContent;
			}
			
			if (view==null) {
				L.e("长按的事件为空  == "+obj.toString());
			}else {
				view.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						getClickHandler().longClick(position);
						return true;
					}
				});
			}
			
		}
	}

    /**
     * 约局
     *
     */
    private void showMeetDo(final int position, TalkListViewHolder holder, String content, BaseData obj) {

        // The cast requires meet messages to be DiscussProgress items. An empty meetMsg or a
        // failed fromString leaves the bubble untouched.
        final DiscussProgress dp = (DiscussProgress) obj;
        String meetMsg = (String) dp.getMeetMsg();

        if (!StrUtil.isEmptyOrNull(meetMsg)) {
            final DiscussMeetData meetData =(DiscussMeetData) DiscussMeetData.fromString(DiscussMeetData.class,meetMsg);

            if(meetData != null){

                ViewUtils.showViews(holder.tvLinkText, holder.ivMeetAvatar);

                // Shows the sender's round logo at the smallest thumbnail size, falling back to
                // the people drawable when the contact or its logo is missing.
                SelData contact = ContactUtil.getCMByMid(dp.getMid(), adapter.getCoId(), true, true);
                if (contact != null && StrUtil.notEmptyOrNull(contact.getmLogo())) {
                    ctx.getBitmapUtil().loadRound(holder.ivMeetAvatar, contact.getmLogo(), EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
                }else {
                    if (holder.ivMeetAvatar!=null) {
                        holder.ivMeetAvatar.setImageResource(R.drawable.people);
                    }
                }

                // A meetType of exactly "2" selects the AA fee label; any other value, including
                // null, selects the owner-pays label.
                holder.tvTitle.setText("2".equals(meetData.getMeetType()) ? R.string.meet_fee_type_aa : R.string.meet_fee_type_owner);

                holder.tvLinkText.setText(meetData.getTypeValue());

                long startDate = (long) meetData.getStartTime();
                // Builds the start time as the Chinese weekday, two spaces, year/month/day, two
                // spaces, then hour and minute, all through TimeUtils.
                String  timeStr= TimeUtils.getDateWeekChineseFromLong(startDate)+"  "+TimeUtils.getDateYear(startDate)
                        +"/"+TimeUtils.getDateMonth(startDate)
                        +"/"+TimeUtils.getDateDay(startDate)
                        +"  "+TimeUtils.getDateHM(startDate);

                holder.tvMeetTime.setText(timeStr);

                String addrName = meetData.getAdName();
                String addr = meetData.getAddr();

                boolean addrNameNotEmpty = StrUtil.notEmptyOrNull(addrName);

                // The "[位置]" placeholder is stripped from the place name, and a name left empty
                // counts as absent.
                if (addrNameNotEmpty) {
                    addrName = addrName.replace("[位置]", "");
                    addrNameNotEmpty = StrUtil.notEmptyOrNull(addrName);
                }

                boolean addrNotEmpty = StrUtil.notEmptyOrNull(addr);
                if (addrNameNotEmpty || addrNotEmpty) {
                    // The location text is the address followed by the place name, and showing it
                    // hides the people count. With neither present, the people count shows
                    // instead: 0 becomes 待定, and for example 4 becomes "4人".
                    String locText = (addrNotEmpty ? addr : "") + (addrNameNotEmpty ? addrName : "");
                    holder.tvMeetLoc.setVisibility(View.VISIBLE);
                    holder.tvMeetLoc.setText(locText);

                    if (holder.tvMeetPeopleCnt != null) {
                        holder.tvMeetPeopleCnt.setVisibility(View.GONE);
                    }
                } else {
                    holder.tvMeetLoc.setVisibility(View.GONE);

                    if (holder.tvMeetPeopleCnt != null) {
                        holder.tvMeetPeopleCnt.setVisibility(View.VISIBLE);

                        int people = (int)meetData.getPeopleCnt();

                        String peopleStr = people == 0 ? "待定" : (people + "人");

                        holder.tvMeetPeopleCnt.setText(peopleStr);
                    }
                }

                 // The play button shows the pause icon while this message is in the played set,
                 // and it is visible only when the meet has attached files.
                 boolean hasVoice = StrUtil.listNotNull(meetData.getFiles());
                holder.ivVideoPlay.setImageResource(adapter.getPlayedSet().contains(obj) ? R.drawable.icon_message_zanting : R.drawable.icon_message_bofang);
                holder.ivVideoPlay.setVisibility(hasVoice ? View.VISIBLE : View.GONE);

                    if (hasVoice) {
                        handleMeetVoicePlay(holder, obj, meetData);
                    }

                    setClick(position, holder);
                    setLongClick(position, holder);
            }


        }
    }

    /**
     * Acts as a toggle shared with voice playback through the adapter's played set. If anything is
     * playing, a tap stops it and clears the set without starting anything new. Otherwise it plays
     * the first file, preferring file_url over url. notifyDataSetChanged rebinds the rows so that
     * their icons follow the set.
     */
    private void handleMeetVoicePlay(TalkListViewHolder holder, final BaseData msg, final DiscussMeetData meetData){
        holder.ivVideoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerManager playerManager = PlayerManager.getManager(ctx);
                Set<T> playedSet = adapter.getPlayedSet();
                if (playedSet.size()>0) {
                    playedSet.clear();
                    TalkClickHandler.resetPlayStatus(playedSet);
                    playerManager.stop();
                    adapter.notifyDataSetChanged();
                }else {
                    List<IndexFileData> files = meetData.getFiles();
                    if (!StrUtil.listIsNull(files)) {
                        playedSet.add((T) msg);
                        IndexFileData indexFileData = files.get(0);
                        String path = indexFileData.getUrl();
                        if (StrUtil.notEmptyOrNull(indexFileData.getFile_url())) {
                            path = indexFileData.getFile_url();
                        }
                        playerManager.play(path, new PlayerManager.PlayCallback() {

                            @Override
                            public void onPlaying() {
                            }

                            @Override
                            public void onPlayError() {
                                L.toastShort("播放语音出错");
                            }

                            @Override
                            public void onPlayEnd() {
                                // When playback ends, the set is reset and cleared so that every
                                // row returns to the play icon.
                                TalkClickHandler.resetPlayStatus(adapter.getPlayedSet());
                                Set<T> playedSet = adapter.getPlayedSet();
                                playedSet.clear();
                                adapter.notifyDataSetChanged();
                            }
                        });
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }


	/**
	 * 图片显示显示
	 *
	 */
	private void showImageDo(int position, TalkListViewHolder holder) {

		// Image rows show only ivImage in the bubble and hide the text, play, location and
		// duration views.
		ViewUtils.showView(holder.ivImage);
		ViewUtils.hideViews(holder.tvText, holder.ivVideoPlay, holder.tvLoc, holder.tvVideoStatus);

		AttachmentData attData = adapter.getAttData(position);
		if (attData != null) {

			String path = attData.getUrl();
			boolean bLocal = PathUtil.isPathInDisk(path);

			String imgPath = null;
			boolean bigPic = false;

			boolean companyPic = false;
			// A remote picture whose scale is exactly 0.5 or 2 is treated as a big picture. It
			// always loads the server's middle thumbnail and ignores any cached size.
			if (!bLocal && (attData.getPicScale() == 0.5f || attData.getPicScale() == 2f)) {
				bigPic = true;
				companyPic = true;
			}

			// Other remote pictures first look for a downloaded local copy. If one exists, the row
			// switches to a file-scheme URI and is treated as local from then on.
			if (bLocal) {
				imgPath = FileUtil.getFormatFilePath(path);
			} else {

				if (companyPic) {
					imgPath = path + "&th=" + EnumData.ImageThumbTypeEnums.THUMB_MIDDLE.value();
				} else {
					String tmpPath = LnUtil.getLocalpath(path, EnumData.AttachType.PICTURE.value());
					if (StrUtil.notEmptyOrNull(tmpPath)) {
						bLocal = true;
						path = tmpPath;
						imgPath = ImageDownloader.Scheme.FILE.wrap(path);
					} else {
						imgPath = path + "&th=" + EnumData.ImageThumbTypeEnums.THUMB_MIDDLE.value();
					}
				}
			}

			// Cell sizes are cached globally, keyed by the final load URI. The cached value is
			// discarded for big pictures, so their size is recomputed from picScale on every bind.
			Point point = (Point) BitmapInit.getInstance().getCellPoint().get(imgPath);

			if (companyPic) {
				point = null;
			}

			boolean bCached = true;
			final String cacheKey = imgPath;
			// On a cache miss, a local picture that is not big takes its size from the file's real
			// scale, and any other picture uses the stored picScale.
			if (point == null) {
				bCached = false;
				if (bLocal && !bigPic) {
					point = XUtil.getImagePoint(ImageUtil.getImageScale(path));
				} else {
					point = XUtil.getImagePoint(attData.getPicScale());
				}
			}

			// 更改尺寸设置

			ctx.resetCellImgSize(point, holder.ivImage);

			// Local files load at full size, while remote ones request the middle thumbnail.
			if (bLocal) {
				ctx.getBitmapUtil().load(holder.ivImage, imgPath, null);
			} else {
				ctx.getBitmapUtil().load(holder.ivImage, imgPath, EnumData.ImageThumbTypeEnums.THUMB_MIDDLE.value());
			}
			
			// The size is stored only when it was computed on this bind, under the same key used
			// for the lookup.
			if (!bCached) {
				BitmapInit.getInstance().getCellPoint().put(cacheKey, point);
			}
			setClick(position, holder);
			setLongClick(position, holder);
		} else {
			L.e("没有图片信息可显示");
			// Without attachment data, the image cell still gets a size for scale 1 so that the
			// bubble keeps a shape.
			ctx.resetCellImgSize(XUtil.getImagePoint(1f), holder.ivImage);
		}
	}
	
	/**
	 * 文本消息显示
	 * 
	 * @param position
	 * @param holder
	 * @param texts
	 */
	private void showTextDo(final int position, final TalkListViewHolder holder, String texts) {
		
		// Text rows show tvText and hide the media views.
		ViewUtils.showView(holder.tvText);
		ViewUtils.hideViews(holder.ivImage, holder.ivVideoPlay, holder.tvLoc, holder.tvVideoStatus);
		
		// Clears drawables left on tvText by a recycled row.
		holder.tvText.setCompoundDrawables(null, null, null, null);
		// Expression spans are built only for DiscussProgressActivity, with true as the third
		// argument, and for TalkActivity, with false. Both use the custom link movement method so
		// that links respond to taps.
		if (ctx instanceof DiscussProgressActivity) {
			holder.tvText.setText(ExpressionUtil.getExpressionString(ctx, texts,
					true, false));
			holder.tvText.setMovementMethod(CustomLinkMovementMethod.getInstance());
		} else if (ctx instanceof TalkActivity) {
			SpannableString str = ExpressionUtil.getExpressionString(ctx, texts,
					false, false);
			holder.tvText.setText(str);
			holder.tvText.setMovementMethod(CustomLinkMovementMethod.getInstance());
		}

		setLongClick(position, holder);

		// Applied after the text is set, with the raw texts passed alongside the view.
		XUtil.doubleTextPre(ctx, holder.tvText, texts);

	}
	

	/**
	 * 位置显示
	 */
	private void showPosDo(final int position, TalkListViewHolder holder) {

		ViewUtils.hideViews(holder.tvText, holder.ivVideoPlay, holder.tvVideoStatus);
		ViewUtils.showViews(holder.ivImage, holder.tvLoc);
		
		MyLocData myLocData = TalkDataHandler.getLocInfo((BaseData) adapter.getItem(position));
		
		if (myLocData != null) {
			String addName = "";
			// The place name wins over the street address unless it is empty or the "[位置]"
			// placeholder. Without location data, tvLoc is left unchanged.
			if (StrUtil.notEmptyOrNull(myLocData.getAddrStr())) {
				addName = myLocData.getAddrStr();
			}

			if (StrUtil.notEmptyOrNull(myLocData.getAddrName())
					&& !"[位置]".equals(myLocData.getAddrName())) {
				addName = myLocData.getAddrName();
			}
			ViewUtils.setTextView(holder.tvLoc, addName);
		}

		// The location icon is a square ICON_VIDEO_WIDTH in dp converted to pixels by the device
		// density.
		int locWidth = (int) (GlobalConstants.ICON_VIDEO_WIDTH * DeviceUtil.getDeviceDensity());

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.ivImage.getLayoutParams();
		params.width = locWidth;
		params.height = locWidth;
		holder.ivImage.setLayoutParams(params);

		// The left icon is used for incoming messages and the right icon for outgoing ones.
		if (adapter.isFriend(position)) {

			holder.ivImage.setImageResource(R.drawable.loc_icon_left);

		} else {

			holder.ivImage.setImageResource(R.drawable.loc_icon_right);

		}
		
		setClick(position, holder);
		
		
		setLongClick(position, holder);

	}

	/**
	 * 显示视频显示
	 * 
	 */
	private void showVideoDo(final int position, TalkListViewHolder holder) {

		// Video rows show the preview image with a play overlay.
		ViewUtils.hideViews(holder.tvText, holder.tvLoc);
		ViewUtils.showViews(holder.ivImage, holder.ivVideoPlay);
		
		AttachmentData attachmentData = adapter.getAttData(position);

		if (attachmentData == null) {

			showDefaultVideoDo(holder, adapter.isFriend(position));

		} else {
			Integer playTime = attachmentData.getPlayTime();
			// The duration label shows only for a positive play time, for example "15秒".
			if (playTime!= null && playTime>0) {
				ViewUtils.showView(holder.tvVideoStatus);
				holder.tvVideoStatus.setText(playTime+"秒");
			} else {
				ViewUtils.hideView(holder.tvVideoStatus);
			}

			String path = attachmentData.getVideoPrew();

			if (StrUtil.notEmptyOrNull(path)) {

				boolean bLocal = PathUtil.isPathInDisk(path);
				
				// The lookup uses the bare preview path. On a miss, the size computed from
				// picScale is stored under that path for local previews, or under the path plus
				// the middle-thumbnail suffix for remote ones.
				Point point = (Point) BitmapInit.getInstance().getCellPoint().get(path);

				String cacheKey = path;
				if (point == null) {

					point = XUtil.getImagePoint(attachmentData.getPicScale());

					if (!bLocal) {
						cacheKey = path + "&th=" + EnumData.ImageThumbTypeEnums.THUMB_MIDDLE.value();
					}
					BitmapInit.getInstance().getCellPoint().put(cacheKey, point);
				}

				ctx.resetCellImgSize(point, holder.ivImage);
				
				if (bLocal) {
					ctx.getBitmapUtil().load(holder.ivImage, attachmentData.getVideoPrew(), null);
				} else {
					ctx.getBitmapUtil().load(holder.ivImage, path, EnumData.ImageThumbTypeEnums.THUMB_MIDDLE.value());
				}
				
				// For outgoing videos the progress bar spans the image width minus 12dp. For
				// example, a width of 300px at density 3 gives 300 - 36 = 264px.
				if (!adapter.isFriend(position) && holder.pbProgress != null)  {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.pbProgress.getLayoutParams();
					params.width = (int) (point.x - (12 * DeviceUtil.getDeviceDensity()));
					holder.pbProgress.setLayoutParams(params);
				}

			} else {
				showDefaultVideoDo(holder, adapter.isFriend(position));
			}
			
			// A click is attached only when attachment data exists, but the long click is attached
			// in every case.
			setClick(position, holder);
		}
		
		setLongClick(position, holder);

	}
	
	/**
	 * The fallback cell is ICON_VIDEO_WIDTH dp wide and 5dp shorter. It draws the video icon
	 * masked into a left or right balloon shape that follows the message direction.
	 */
	private void showDefaultVideoDo(TalkListViewHolder holder, boolean bFriend){
		
		int videoWidth = (int) (GlobalConstants.ICON_VIDEO_WIDTH * DeviceUtil.getDeviceDensity());
		int videoHeight = (int) ((GlobalConstants.ICON_VIDEO_WIDTH - 5) * DeviceUtil.getDeviceDensity());
		

		Point point = new Point(videoWidth, videoHeight);
		ctx.resetCellImgSize(point, holder.ivImage);
		
		// 如果没有取到缩略图，就显示固定的图片
		Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.video_icon);
		
		if (bFriend) {
			holder.ivImage.setMaskImage(bitmap, R.drawable.balloon_l, point, "2130838318");
		}else {
			holder.ivImage.setMaskImage(bitmap, R.drawable.balloon_r, point, "2130838318");
		}
	}
	
	/**
	 * 链接视图
	 */
	private void showLinksDo(final int position, LinksData linksData, TalkListViewHolder holder) {

		// Link cards show a title, a summary and an image.
		ViewUtils.showViews(holder.tvLinkText, holder.ivImage, holder.tvTitle);
		
		// Auto-linking is turned off so that the summary text is not turned into tappable URLs.
		holder.tvLinkText.setAutoLinkMask(0);
		ViewUtils.hideViews(holder.ivVideoPlay, holder.tvLoc, holder.tvText, holder.tvReadShow);
				
		holder.tvTitle.setText(linksData.getTitle());
		holder.tvLinkText.setText(linksData.getContent());
		holder.tvLinkText.setTextSize(14);
		holder.tvLinkText.setTextColor(ctx.getResources().getColor(R.color.black_project));

		// When there is no image URL, a placeholder drawable is shown; otherwise the middle
		// thumbnail is loaded.
		if (StrUtil.isEmptyOrNull(linksData.getImage())) {
			holder.ivImage.setImageResource(R.drawable.bg_image_bigurl);
		} else {
			ctx.getBitmapUtil().load(holder.ivImage, linksData.getImage(), EnumData.ImageThumbTypeEnums.THUMB_MIDDLE.value());
		}

		setClick(position, holder);

		setLongClick(position, holder);

	}
	
	/**
	 * 显示红包
	 */
	private void showHbDo(int position, RedPacketData redPacketData, TalkListViewHolder holder){

		// Red packet rows reuse the link card views. The title comes from envMsg only when it is
		// non-empty. Incoming packets read 领取红包 and outgoing ones 查看红包. Only a click is attached
		// here, with no long click.
		ViewUtils.showViews(holder.tvLinkText, holder.tvReadShow, holder.tvTitle);
		ViewUtils.hideViews(holder.ivVideoPlay, holder.tvLoc, holder.tvText);
		if (redPacketData != null) {
		
			if (StrUtil.notEmptyOrNull(redPacketData.getEnvMsg())) {
				holder.tvTitle.setText(redPacketData.getEnvMsg());
			}
			
			if (adapter.isFriend(position)) {
				holder.tvLinkText.setText("领取红包");
			} else {
				holder.tvLinkText.setText("查看红包");
			}
			
			setClick(position, holder);
		}
		
	}

	/**
	 * 显示文件
	 * 
	 */
	private void showFileNewDo(final int position, TalkListViewHolder holder) {

		// File rows show the name as the title and a type icon in ivImage.
		ViewUtils.showViews(holder.tvTitle, holder.ivImage);
		ViewUtils.hideViews(holder.ivVideoPlay, holder.tvLoc, holder.tvLinkText, holder.tvReadShow);

		AttachmentData fileData = adapter.getAttData(position);
		if (fileData == null) {
			holder.tvTitle.setText("文件错误");
		} else {

			// A null name is replaced with "" on the returned attachment object, so the icon
			// lookup and width cache below never receive null.
			if (fileData.getName() == null) {
				fileData.setName("");
			}

			String fileSizeStr = "";

			// The size text is formatted only when a size is present; otherwise it stays empty.
			if (StrUtil.notEmptyOrNull(fileData.getFileSize())) {
				fileSizeStr = StrUtil.formatFileSize(fileData
						.getFileSize());
			}
			holder.tvTitle.setText(fileData.getName());
			holder.tvFileSize.setText(fileSizeStr);
			
			// The download status shows only for received files. It looks up the AttachmentData
			// record whose id is the file URL in the local database, and any non-empty local path
			// counts as 已下载.
			if(adapter.isFriend(position) ){//发送时不需要显示状态，只有接收时显示未下载或已下载
				holder.tvFileStatus.setVisibility(View.VISIBLE);
				
				String localUrl = "";
				AttachmentData attachmentData = SytevioApplication.getInstance().getDbUtil().findById(fileData.getUrl(), AttachmentData.class);
				if (attachmentData!=null && StrUtil.notEmptyOrNull(attachmentData.getLoaclUrl())) {
					localUrl = attachmentData.getLoaclUrl();
				}
				
				if(StrUtil.notEmptyOrNull(localUrl)){
					holder.tvFileStatus.setText("已下载");
				}else{
					holder.tvFileStatus.setText("未下载");
				}
			}else{
				holder.tvFileStatus.setVisibility(View.GONE);
			}
			
			// The icon drawable is chosen by FileMiniUtil from the file name.
			Drawable drawable = ctx.getResources().getDrawable(FileMiniUtil.fileRId(fileData.getName()));
			holder.ivImage.setImageDrawable(drawable);

			if (holder.pbProgress != null) {

				// Only rows that have a progress bar measure the title width. A measured width is
				// cached by name, and a null result is logged instead of cached.
				Float textLength = textWidthCache.get(fileData.getName());
				if (textLength == null) {
					textLength = ViewUtils.getTextLength(holder.tvTitle.getTextSize(), fileData.getName());
					if (textLength != null) {
						textWidthCache.put(fileData.getName(), textLength);
					}
				}

				if (textLength == null) {
					L.e("textLength为空");
				}
			}

			setClick(position, holder);

			setLongClick(position, holder);

		}

	}

	/**
	 * 播放显示
	 * 
	 */
	private void showVoiceDo(final int position, final TalkListViewHolder holder) {

		// With no playTime, the bubble uses 1 second for its width and hides the seconds label.
		AttachmentData attData = adapter.getAttData(position);
		T item = (T) adapter.getItems().get(position);
		if (attData != null) {
			int vs = 1;
			if (attData.getPlayTime() != null) {
				vs = attData.getPlayTime();
				ViewUtils.showView(holder.tvSecond);
				ViewUtils.setTextView(holder.tvSecond, vs + "''");
			}else {
				ViewUtils.hideView(holder.tvSecond);
			}
			// voiceLen changes vRealContent's existing layout params in place and returns them, so
			// the bubble width follows the clip length.
			holder.vRealContent.setLayoutParams(voiceLen(holder, vs));

			Set<T> playedSet = adapter.getPlayedSet();
			// The cast requires ivImage to hold an AnimationDrawable. A row in the played set
			// animates; any other row stops on frame 0.
			AnimationDrawable anim = (AnimationDrawable) holder.ivImage.getDrawable();
			if (playedSet != null) {
				if (playedSet.contains(item)) {
					anim.start();
				} else {
					anim.stop();
					anim.selectDrawable(0);
					// 重新设置动画图片，使其回到第一帧
					holder.ivImage.setImageDrawable(null);
					// Setting the drawable to null and back forces the view to redraw the reset
					// first frame.
					holder.ivImage.setImageDrawable(anim);
					anim.stop();
					anim.selectDrawable(0);
				}
			}

			setClick(position, holder);

			setLongClick(position, holder);

		}
	}

	/**
	 * 显示头像
	 * 
	 */
	private void showAvatarDo(final int position, final TalkListViewHolder holder, BaseData obj) {
		// Whether the name shows is decided from the message. The contact lookup below runs
		// whether or not it shows.
		if (TalkDataHandler.wantShowName(obj)) {
			ViewUtils.showView(holder.tvName);
		}else {
			ViewUtils.hideView(holder.tvName);
		}
		
		String mid = adapter.getMid(position);
		String coId = adapter.getCoId();

		SelData contact = ContactUtil.getCMByMid(mid, coId, true, true);
		if (holder.tvName != null) {
			if (holder.tvName.getVisibility() == View.VISIBLE) {
				ViewUtils.setTextView(holder.tvName, TalkDataHandler.getContactName(contact));
				// The name colour is white when the activity uses a user background, and the
				// regular talk name colour otherwise.
				if (ctx.bUserBg) {
					holder.tvName.setTextColor(ctx.getResources().getColor(R.color.white));
				}else {
					holder.tvName.setTextColor(ctx.getResources().getColor(R.color.discuss_talk_name));
				}
			}else{
				holder.tvName.setTextColor(ctx.getResources().getColor(R.color.discuss_talk_name));
			}
		}

		if (contact != null && StrUtil.notEmptyOrNull(contact.getmLogo())) {
			ctx.getBitmapUtil().loadRound(holder.ivAvatar, contact.getmLogo(), EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
		} else {
			// Without a contact logo, a bundled drawable resource is loaded through the DRAWABLE
			// scheme.
			ctx.getBitmapUtil().load(holder.ivAvatar, ImageDownloader.Scheme.DRAWABLE.wrap("2130838053"), null);
		}
		// Lets the avatar open the sender's contact for this mid and coId.
		XUtil.viewContact(ctx, holder.ivAvatar, mid, coId);
	}

	/**
	 * 当前版本不支持
	 */
	private void showOtherDo(TalkListViewHolder holder, Context ctx) {
		// Unknown message types show an upgrade notice, with web URLs linkified so that the link
		// in it can be tapped.
		ViewUtils.showView(holder.tvText);
		ViewUtils.hideView(holder.ivImage);
		holder.tvText.setTextColor(ctx.getResources().getColor(R.color.black));
		holder.tvText.setAutoLinkMask(Linkify.WEB_URLS);
		holder.tvText.setText("当前版本不支持," + "请升级 http://downloads.example/d/app.apk");
		holder.ivImage.setVisibility(View.GONE);
	}

	/**
	 * The bar shows for any non-null progress other than 100, and it hides the sending spinner
	 * while visible. A visible error icon always hides the bar again, whatever the progress.
	 */
	private void showProgressDo(TalkListViewHolder holder, Integer proInteger) {
		if (holder.pbProgress != null) {
			
			if (proInteger != null && proInteger != 100) {
				ViewUtils.showView(holder.pbProgress);
				holder.pbProgress.setProgress(proInteger);
				if (holder.prSending != null) {
					ViewUtils.hideView(holder.prSending);
				}
			} else {
				ViewUtils.hideView(holder.pbProgress);
			}
		}
		if (holder.ivState != null && holder.ivState.getVisibility() == View.VISIBLE) {
			ViewUtils.hideView(holder.pbProgress);
		}

	}

	/**
	 * Widths: up to 2 seconds gives 70dp, 12 or more gives 200dp, and anything between adds 14px
	 * per second past 2. For example, at density 2 and 5 seconds the width is 140 + 42 = 182px.
	 */
	private static RelativeLayout.LayoutParams voiceLen(TalkListViewHolder holder, int times) { // 播放的时间长短

		float density = DeviceUtil.getDeviceDensity();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.vRealContent.getLayoutParams();
		if (times > 2 && times < 12) {
			params.width = (int) (70 * density) + (times - 2) * 14;
		}else if (times >= 12) {
			params.width = (int) (200 * density);
		}else{
			params.width = (int) (70 * density);
		}
		return params;
	}

	/**
	 * The time string is shown through TimeUtils.getChineseShow only when the message is flagged
	 * for a time header.
	 */
	private void showTimeView(TalkListViewHolder holder, boolean isTimeShow, String time) {
		if (isTimeShow) {
			ViewUtils.showView(holder.tvTime);
			holder.tvTime.setText(TimeUtils.getChineseShow(time, true));
		} else {
			ViewUtils.hideView(holder.tvTime);
		}

	}

	/**
	 * Always hides the progress bar first. The spinner shows only while the status is SENDING, and
	 * a null status hides it.
	 */
	private void sendMsgStatus(TalkListViewHolder holder, int position, Integer msgStatus) {

		ViewUtils.hideView(holder.pbProgress);

		if (msgStatus == null) {
			ViewUtils.hideView(holder.prSending);
			return;
		}

		if (msgStatus == EnumData.MsgSendStatusEnum.SENDING.value()) {
			ViewUtils.showView(holder.prSending);
		} else {
			ViewUtils.hideView(holder.prSending);
		}
	}

	/**
	 * A null status hides the error icon. With any non-null status, the icon shows only for ERROR
	 * and also hides the bar and spinner. The resend listener for this position is attached
	 * regardless of which status it is.
	 */
	private void sendMsgErrorDo(final TalkListViewHolder holder, final int position, Integer msgStatus) {

		if (msgStatus != null) {
			if (msgStatus == EnumData.MsgSendStatusEnum.ERROR.value()) {
				ViewUtils.showView(holder.ivState);
				ViewUtils.hideViews(holder.pbProgress, holder.prSending);
			}else {
				ViewUtils.hideView(holder.ivState);
			}
			if (holder.ivState!=null) {
				holder.ivState.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ctx.resendDialog(position).show();
					}
				});
			}
		} else {
			ViewUtils.hideView(holder.ivState);
		}
	}
}
