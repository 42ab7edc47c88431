/*
 * Renders each SelData row of a SharedSearchAdapter list as either a round logo image or a text
 * title. getView reuses the SharedSearchHolder stored in the row's tag. It then swaps
 * EnterpriseContact items for the record ContactUtil.getCMByMid returns for the same mid and coId.
 * Finally it picks which of the two views to show from the item's logo string.
 */
package com.fennenor.ss.modules.assist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.activity.assist.SharedSearchAdapter;
import com.fennenor.ss.component.activity.assist.SharedSearchHolder;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.CommonImageView;

/**
 * 选择信息adapter
 * 
 */
public class ContactSelAdapter extends SharedSearchAdapter<SelData> {

	/**
	 * Kept with its SharedTitleActivity type so getView can inflate rows with it and call its
	 * getBitmapUtil for logo loading.
	 */
	private SharedTitleActivity ctx;

	public ContactSelAdapter(SharedTitleActivity context) {
		super(context);
		this.ctx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SharedSearchHolder holder = null;

		// A recycled row already carries the holder set at the end of the else branch; only new
		// rows inflate cell_contact_sel and cache both view lookups.
		if (convertView != null) {
			holder = (SharedSearchHolder) convertView.getTag();
		} else {
			holder = new SharedSearchHolder();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.cell_contact_sel, null);
			holder.ivIcon = (CommonImageView) convertView
					.findViewById(R.id.iv_sel_logo);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_sel_title);
			convertView.setTag(holder);
		}

		SelData info = (SelData) getItem(position);
		// The displayed data comes from the looked-up record rather than the list item; if that
		// lookup returns null, the row hides both views.
		if (info instanceof EnterpriseContact) {
			EnterpriseContact ec = (EnterpriseContact) info;
			info = ContactUtil.getCMByMid(ec.getMid(),
					ec.getCoId(), true, false);
		}
		// view赋值
		if (info != null) {
			// Logo "-1" or "-2", compared case-insensitively, shows the name on a bordered
			// background; any other non-empty value loads as a round very-small thumbnail; a null
			// or empty logo shows the name text.
			if (StrUtil.notEmptyOrNull(info.getmLogo())) {
				if (info.getmLogo().equalsIgnoreCase("-1")) {
					ViewUtils.showView(holder.tvTitle);
					ViewUtils.hideView(holder.ivIcon);
					ViewUtils.setTextView(holder.tvTitle, info.getmName());
					holder.tvTitle
							.setBackgroundResource(R.drawable.stoke_bumen_small);
				} else if (info.getmLogo().equalsIgnoreCase("-2")) {
					ViewUtils.showView(holder.tvTitle);
					ViewUtils.hideView(holder.ivIcon);
					ViewUtils.setTextView(holder.tvTitle, info.getmName());
					holder.tvTitle
							.setBackgroundResource(R.drawable.stoke_bumen_small);
				} else {
					ViewUtils.showView(holder.ivIcon);
					ViewUtils.hideView(holder.tvTitle);
					ctx.getBitmapUtil().loadRound(holder.ivIcon, info.getmLogo(),
							EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
				}
			} else {
				ViewUtils.showView(holder.tvTitle);
				ViewUtils.hideView(holder.ivIcon);
				ViewUtils.setTextView(holder.tvTitle, info.getmName());
			}
		} else {
			ViewUtils.hideViews(new View[] { holder.tvTitle, holder.ivIcon });
		}

		return convertView;
	}
}
