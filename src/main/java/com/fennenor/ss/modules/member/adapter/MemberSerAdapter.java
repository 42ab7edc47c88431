/*
 * Draws each SelData search row in one of three looks from one row layout: a section header, a
 * "more" entry, or a person or contact record. The look is chosen by the header and send flags,
 * and the other two parts of the layout are hidden. getView inflates the layout only for new views
 * and caches its children in a MemberSerHolder kept as the view's tag. setData then fills them for
 * the position.
 */
package com.fennenor.ss.modules.member.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.activity.assist.SharedSearchAdapter;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.CommonImageView;

public class MemberSerAdapter extends SharedSearchAdapter<SelData> {

	/**
	 * Kept for inflating rows and for its bitmap loader.
	 */
	private SharedTitleActivity ctx;

	public MemberSerAdapter(SharedTitleActivity ctx) {
		super(ctx);
		this.ctx = ctx;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberSerHolder holder = null;

		// Recycled rows reuse the holder from the tag, so setData must reset every visibility it
		// relies on.
		if (convertView == null) {
			holder = new MemberSerHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_search_with_header, null);

			holder.ivIcon = (CommonImageView) convertView.findViewById(R.id.iv_search_icon);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_search_name);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_search_detail);

			holder.tvSearchHeader = (TextView) convertView.findViewById(R.id.tv_banner_name);
			holder.tvSearchMore = (TextView) convertView.findViewById(R.id.tv_search_more);

			holder.llSerHeader = (LinearLayout) convertView.findViewById(R.id.ll_search_header);
			holder.llSearContent = (LinearLayout) convertView.findViewById(R.id.ll_search_content);

			holder.tvBlank = (TextView) convertView.findViewById(R.id.tv_blank);

			convertView.setTag(holder);
		} else
			holder = (MemberSerHolder) convertView.getTag();
		setData(position, holder);
		return convertView;
	}

	private void setData(int position, MemberSerHolder holder) {
		SelData memberData = (SelData) getItem(position);
		if (memberData != null) {
			// 显示头部
			if (memberData.isSheader()) {
				ViewUtils.hideViews(holder.tvSearchMore, holder.llSearContent);
				ViewUtils.showView(holder.llSerHeader);// 显示头部布局

				ViewUtils.setTextView(holder.tvSearchHeader, memberData.getStitle());

				// The header at position 0 gets a white spacer, and later headers get the
				// separator colour above them.
				if (position == 0) {
					// 第一条记录上方无需空出一条空格
					holder.tvBlank.setBackgroundResource(R.color.white);
				} else
					holder.tvBlank.setBackgroundResource(R.color.search_blank);

			} else if (memberData.isSend()) {
				// 显示查看更多信息
				ViewUtils.hideViews(holder.llSerHeader, holder.llSearContent);
				ViewUtils.showView(holder.tvSearchMore);

				ViewUtils.setTextView(holder.tvSearchMore, "更多");

			} else {
				// 记录布局
				ViewUtils.hideViews(holder.llSerHeader, holder.tvSearchMore);
				ViewUtils.showView(holder.llSearContent);

				// Hidden first so a recycled row that showed a company does not leave stale text
				// on a row without one.
				holder.tvContent.setVisibility(View.GONE);
				if (memberData instanceof EnterpriseContact) {
					EnterpriseContact contact = (EnterpriseContact) memberData;
					String company = contact.getCompany();
					if (StrUtil.notEmptyOrNull(company)) {
						holder.tvContent.setText(company);
						ViewUtils.showView(holder.tvContent);
					}
				}
				holder.tvTitle.setText(memberData.getmName());
				// Guarded because the icon view is found by id and may be absent from the layout.
				if (holder.ivIcon != null) {
					// A logo loads as a very small rounded thumbnail, otherwise the fixed image
					// wrapped in the drawable scheme is loaded rounded.
					if (StrUtil.notEmptyOrNull(memberData.getmLogo()))
						ctx.getBitmapUtil().loadRound(holder.ivIcon, memberData.getmLogo(),
								EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
					else {
						ctx.getBitmapUtil().loadRound(holder.ivIcon, ImageDownloader.Scheme.DRAWABLE.wrap("2130838053"), null);
					}
				}

			}

		}
	}

}
