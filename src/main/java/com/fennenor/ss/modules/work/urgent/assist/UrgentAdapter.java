/*
 * Binds demand and supply posts (UrgentData) to rows of a list on a shared search screen. getView
 * inflates a row or reuses one, then fills the publisher's avatar and name from a contact lookup
 * and highlights the search keyword in the title and content. It passes the item's attachments
 * through setCellMedia and setPicView to fill the picture grid. Each row then takes either an
 * active look, with a publish or expiry date and a countdown, or a finished look with a marker
 * icon. The list view and keyword setters only affect rows bound after they are called.
 */
package com.fennenor.ss.modules.work.urgent.assist;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.activity.assist.SharedSearchAdapter;
import com.fennenor.ss.component.activity.assist.SharedSearchHolder;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.view.ExpandableTextView;
import com.fennenor.ss.component.view.picture.UrgentPictureAdapter;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.modules.assist.attach.AttachActivity;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.CommonImageView;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UrgentAdapter extends SharedSearchAdapter<UrgentData> {
    
    /**
     * Column count of the picture grid when it holds more than one item; setPicView uses a single
     * column for exactly one item.
     */
    public static final int GRID_COLUMN_COUNT = 5;
    
    /**
     * getView only checks this for null: while it is unset, the expandable content view is neither
     * shown nor given text.
     */
    private PullToRefreshListView mListView;
    /**
     * Collapsed or expanded state per list position, handed to ExpandableTextView.setText with the
     * position so that a recycled row gets back the state of the item it now shows.
     */
    private SparseBooleanArray mCollapsedStatus = new SparseBooleanArray();

    private SharedDetailTitleActivity ctx;
    /**
     * Starts empty, so no highlighting happens until a non-empty keyword is set.
     */
    private String searchKeyWord = "";

    public UrgentAdapter(SharedDetailTitleActivity ctx) {
        super(ctx);
        this.ctx = ctx;
    }

    public void setListView(PullToRefreshListView listView) {
        mListView = listView;
    }

    public void setSearchKeyWord(String searchKeyWord) {
        this.searchKeyWord = searchKeyWord;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UrgentHolder holder;
        // Row recycling: a new row is inflated and its views are cached in the holder through
        // setTag, and a reused row reads the holder back. Every view below must be set on each
        // path, or a reused row would keep values from its previous item.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(ctx);
            convertView = mInflater.inflate(R.layout.cell_urgent, null);
            holder = new UrgentHolder();

            holder.ivIcon = (CommonImageView) convertView.findViewById(R.id.iv_avatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvExContent = (ExpandableTextView) convertView
                    .findViewById(R.id.tv_content);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvDay = (TextView) convertView.findViewById(R.id.tv_day);
            holder.dvUrgent = convertView.findViewById(R.id.dv_urgent);
            holder.llTime = convertView.findViewById(R.id.ll_time);
            holder.llAttachments = (LinearLayout) convertView
                    .findViewById(R.id.ll_urgent_attachments);
            holder.gvPicture = (GridView) convertView.findViewById(R.id.gvPicture);
            holder.rlAttach = convertView.findViewById(R.id.rlAttach);

            convertView.setTag(holder);
        } else {
            holder = (UrgentHolder) convertView.getTag();
        }

        UrgentData urgentData = (UrgentData) getItem(position);
        if (urgentData != null) {
            
            String mid = urgentData.getcId();
            // Publisher looked up by the item's cId within the activity's company. A null result
            // clears the name and loads the same fixed drawable resource used when the contact has
            // no logo.
            SelData selData = ContactUtil.getCMByMid(mid, ctx.getCoIdParam(), false, true);
            if(selData != null) {
                if(StrUtil.notEmptyOrNull(selData.getmLogo())) {
                    ctx.getBitmapUtil().loadRound(holder.ivIcon, selData.getmLogo(), EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
                } else {
                    ctx.getBitmapUtil().loadRound(holder.ivIcon, ImageDownloader.Scheme.DRAWABLE.wrap("2130838053"), null);
                }

                holder.tvName.setText(selData.getmName());
            } else {
                holder.tvName.setText("");
                ctx.getBitmapUtil().loadRound(holder.ivIcon, ImageDownloader.Scheme.DRAWABLE.wrap("2130838053"), null);
            }
            
            String urgentDataTitle = urgentData.getTitle();
            CharSequence titleCS = urgentDataTitle;
            // Highlighting applies only when a keyword is set and occurs in the text. Otherwise
            // the plain string is shown.
            if (StrUtil.notEmptyOrNull(searchKeyWord)) {
                if (urgentDataTitle.contains(searchKeyWord)) {
                    titleCS = setStringColor(urgentDataTitle, searchKeyWord, null);
                }
            }
            holder.tvTitle.setText(titleCS);

            String urgentDataContent = urgentData.getContent();
            CharSequence contentCS = urgentDataContent;
            if (StrUtil.notEmptyOrNull(searchKeyWord)) {
                if (urgentDataContent.contains(searchKeyWord)) {
                    contentCS = setStringColor(urgentDataContent, searchKeyWord,
                            null);
                }
            }
            if (mListView != null) {
                ViewUtils.showView(holder.tvExContent);
                holder.tvExContent.setFocusable(false);
                holder.tvExContent.setText(contentCS, mCollapsedStatus,
                        position);
            }
            // The attachment-file list is passed as null, so the attachment area is hidden for
            // every row here. Only the item's attachDatas go in, as pictures.
            setCellMedia(holder, null, urgentData.getAttachDatas());

            boolean isSupply = "2".equals(urgentData.getType());//是否是供应
            // Active look when the finish state is null or differs from FINISHED, or when the item
            // is a supply (type "2"). A finished supply therefore still shows the active look.
            if (urgentData.getIsFinish() == null
                    || urgentData.getIsFinish() != WorkEnum.UrgentFinshEnum.FINISHED
                            .value() || isSupply) {
                ViewUtils.showViews(holder.dvUrgent, holder.llTime);
                String timeText;
                Long eData = urgentData.geteDate();
                // Supplies, and items with no expiry, show the publish time cDate. All others show
                // the expiry.
                if (isSupply || eData == null) {
                    timeText = "发布时间：" + TimeUtils.getDateYMDFromLong(urgentData.getcDate());
                } else {
                    timeText = "有效期至：" + TimeUtils.getDateYMDFromLong(eData);
                }
                holder.tvTime.setText(timeText);
                
                if(eData != null) {
                	String dayStr;
                	// Whole days left, truncated toward zero, plus one. With 2.5 days left: 2 + 1
                	// = 3. With less than one day left the hours text is used.
                	long left = eData - System.currentTimeMillis();
                	int day = (int)(left / (1000 * 60 * 60 * 24)) + 1;
                	
                	// This check runs first, so an expired item reads as expired even when day
                	// works out to 1. For example, half a day past expiry gives (int)(-0.5) + 1 =
                	// 0 + 1 = 1.
                	if(left <= 0) {
                		dayStr = "已失效";
                	} else if(day > 1) {
                		dayStr = "还有" + day + "天失效";
                	} else {
                		// Hours left until eDate, rounded up.
                		int hour = (int)(left / (1000 * 60 * 60)) + 1;
                		// Example: 5.5 hours left gives 5 + 1 = 6 hours.
                		dayStr = "还有" + hour + "小时失效";
                	}
                	ViewUtils.setTextView(holder.tvDay, dayStr);
                	// The countdown is computed for supplies too, but it is hidden for them.
                	holder.tvDay.setVisibility(isSupply ? View.GONE: View.VISIBLE);
                	
                	// Three days or fewer, expired included, shows in red. With 2.5 days left, day
                	// is 3 and the text is red. With 3.5 days left, day is 4 and the text uses the
                	// normal colour.
                	if(day > 3) {
                		holder.tvDay.setTextColor(ctx.getResources().getColor(R.color.black_project));
                	} else {
                		holder.tvDay.setTextColor(ctx.getResources().getColor(R.color.color_red));
                	}
                } else {
                	holder.tvDay.setVisibility(View.GONE);
                }
                
                
                holder.tvTitle.setTextColor(ctx.getResources().getColor(R.color.title_blue));
                holder.tvExContent.setTextColor(ctx.getResources().getColor(R.color.black));
                // This drawable takes the place of the finished marker a reused row may still
                // carry. setCompoundDrawables draws nothing without bounds, hence setBounds.
                Drawable draw = ctx.getResources().getDrawable(R.drawable.icon_kong);
                if (draw != null) {
                	draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
                }
                holder.tvTitle.setCompoundDrawables(null, null, draw, null);	//去掉已完成标识
            } else {
            	//已经完成
                ViewUtils.hideViews(holder.dvUrgent, holder.llTime);
                // Finished look: the date row is hidden, both texts are dimmed and the finished
                // marker sits right of the title.
                holder.tvTitle.setTextColor(ctx.getResources().getColor(R.color.black_project));
                holder.tvExContent.setTextColor(ctx.getResources().getColor(R.color.black_project));
                //已完成标识
                Drawable draw = ctx.getResources().getDrawable(R.drawable.icon_yiwancheng);
                if (draw != null) {
                	draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
                }
                holder.tvTitle.setCompoundDrawables(null, null, draw, null);
            }
        }
        return convertView;
    }

    /**
     * attachs drives the attachment count and a click that opens AttachActivity. pics is cut down
     * to pictures and videos and shown in the grid. The holder's tvAttachCount and ivAttach come
     * from SharedSearchHolder.
     */
    public void setCellMedia(UrgentHolder holder, final List<AttachmentData> attachs,
            List<AttachmentData> pics) {
        if (StrUtil.listNotNull(attachs)) {
            holder.rlAttach.setVisibility(View.VISIBLE);
            holder.tvAttachCount.setText(String.valueOf(attachs.size()));
            
            holder.ivAttach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, AttachActivity.class);
                    // The attachment list is passed as its toString text under "key_attach".
                    intent.putExtra("key_attach", attachs.toString());
                    ctx.startActivity(intent);
                }
            });
        } else {
            holder.rlAttach.setVisibility(View.GONE);
        }

        if (StrUtil.listNotNull(pics)) {
            List<AttachmentData> tmpVideo = new ArrayList<AttachmentData>();
            List<AttachmentData> tmpOtherFile = new ArrayList<AttachmentData>();
            // Sorts by type: videos are collected, and anything that is neither a video nor a
            // picture is marked for removal.
            for (AttachmentData pic : pics) {
                int fileType = pic.getType();
                if (fileType == EnumData.AttachType.VIDEO.value()) {
                    tmpVideo.add(pic);
                } else {
                    if (fileType != EnumData.AttachType.VIDEO.value()
                            && fileType != EnumData.AttachType.PICTURE.value()) {
                        tmpOtherFile.add(pic);
                    }
                }
            }
            // removeAll changes the caller's list. From getView that list is the item's own
            // attachDatas, so the item keeps the filtered list afterwards. Example: [video,
            // picture, doc] loses doc, then 1 video against 2 remaining removes the video, leaving
            // [picture]. [video, video] stays as it is.
            pics.removeAll(tmpOtherFile);
            // keep videos only when there is nothing else to show
            if (tmpVideo.size() != pics.size()) {
                pics.removeAll(tmpVideo);
            }

            if (!StrUtil.listIsNull(pics)) {
                    ViewUtils.showView(holder.gvPicture);
                    setPicView(holder.gvPicture, pics);
                    holder.gvPicture.setFocusable(false);
            } else {
                ViewUtils.hideView(holder.gvPicture);
            }
        } else {
            ViewUtils.hideView(holder.gvPicture);
        }
    }

    /**
     * Colours only the first occurrence of replacement in newui_blue and returns the builder. It
     * returns null when either string is empty or null. When a TextView is given, it also picks
     * where the text is truncated.
     */
    public SpannableStringBuilder setStringColor(String target, String replacement,
            TextView textView) {
        SpannableStringBuilder builder = null;
        if (!StrUtil.isEmptyOrNull(target) && !StrUtil.isEmptyOrNull(replacement)) {
            builder = new SpannableStringBuilder(target);
            ForegroundColorSpan span = new ForegroundColorSpan(ctx.getResources()
                    .getColor(R.color.newui_blue));
            int bstart = target.indexOf(replacement);
            int eindex = bstart + replacement.length();

            if (textView != null) {
                // Example: a 30-character target gives 10. A match starting at 12 selects middle
                // truncation, and a match at 4 selects end truncation.
                int index = (target.length() / 3);
                if (bstart > index) {
                    textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                } else {
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                }
            }

            // getView calls this only after contains has succeeded, so bstart is a real index
            // there.
            builder.setSpan(span, bstart, eindex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * A new UrgentPictureAdapter is built on each call and replaces whatever adapter a reused
     * row's grid had. Its items are set after it is attached to the grid.
     */
    public void setPicView(GridView gvView, List<AttachmentData> gFiles) {
        UrgentPictureAdapter adapter = new UrgentPictureAdapter(ctx);
        
        gvView.setGravity(Gravity.LEFT);
        boolean isOnlyOne = gFiles.size() == 1;
        gvView.setNumColumns(isOnlyOne ? 1 : GRID_COLUMN_COUNT);
        gvView.setAdapter(adapter);
        adapter.setItems(gFiles);
    }

    /**
     * Adds the row-specific views on top of SharedSearchHolder, which supplies the avatar, title,
     * time, picture grid and attachment views used above.
     */
    class UrgentHolder extends SharedSearchHolder {
    	TextView tvName;
        TextView tvDay;
        ExpandableTextView tvExContent;
        View dvUrgent;
        LinearLayout llAttachments;
        View llTime;
    }
}
