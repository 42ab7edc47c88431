/*
 * Grid adapter for SelData participants, with up to two extra tiles after the contacts. getCount
 * turns editing on when cid is empty. When cid is set, editing is on only inside
 * DepartmentSecondActivity or DepartmentModifyActivity, when XUtil.judgeCanAdmin passes for the
 * host's coId and the application's mAtData is null. getView reuses a MemViewHolder. setData then
 * maps positions: below contacts.size() to setCommonSel, equal to the first extra tile, one more
 * to the second tile. setCheck is a hook for selection state.
 */
package com.fennenor.ss.modules.assist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.modules.contact.DepartmentModifyActivity;
import com.fennenor.ss.modules.contact.DepartmentSecondActivity;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.CommonImageView;

import java.util.List;

/**
 * 公用参与人界面Adapter
 * 
 */
public class PartInGridadapter extends BaseAdapter {

	private SharedDetailTitleActivity ctx;

	protected LayoutInflater inflater;

	protected List<? extends SelData> contacts;

	/**
	 * When true, every contact cell shows its delete badge; setShowDelete refreshes the grid at
	 * once.
	 */
	protected boolean showDelete = false;

	// 设置添加显示按钮
	private boolean bBtDel = true;

	private String cid;
	
	/**
	 * Cap on the contact count; null means no cap.
	 */
	private Integer maxMan;
	
	public PartInGridadapter(SharedDetailTitleActivity context) {
		this.ctx = context;
		this.inflater = LayoutInflater.from(context);
	}

	public PartInGridadapter(SharedDetailTitleActivity context, String cid) {
		this.ctx = context;
		this.inflater = LayoutInflater.from(context);
		this.cid = cid;
	}

	public void setContacts(List<? extends SelData> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		// Example: cid empty, three contacts, bBtDel true, maxMan null gives iCount 2 and a count
		// of 5. That is contacts at 0-2 and tiles at 3 and 4. An empty list gives 1, a single tile
		// at position 0.
		boolean bEdit = false;
		int iCount = 0;

		if (StrUtil.isEmptyOrNull(cid)) {
			bEdit = true;
			iCount = 1;
		} else {

			if (ctx instanceof DepartmentSecondActivity
					|| ctx instanceof DepartmentModifyActivity) {
				if (XUtil.judgeCanAdmin(ctx.getCoIdParam())) {
					if(SytevioApplication.getInstance().getmAtData()==null){
						bEdit = true;
						iCount = 1;
					}
				}
			}
		}

		int cc = 0;

		if (bEdit) {
			if (contacts != null) {
				if (bBtDel && (contacts.size() != 0)) {
					iCount++;
				}
				cc = contacts.size() + iCount;
			} else {
				cc = iCount;
			}
		} else {
			// Without editing, the grid shows contacts only and no tiles.
			if (contacts == null) {
				cc = 0;
			} else {
				cc = contacts.size();
			}
		}
		// Reaching the cap while editing drops the last tile. In the example with maxMan 3 the
		// count becomes 4, and position 3 is drawn with the cap-reached image.
		if (getMaxMan() != null && contacts != null
				&& getMaxMan() == contacts.size() && bEdit) {
			cc--;
		}

		return cc;
	}

	/**
	 * Returns the position index, not the contact; callers read the contact from the list they
	 * set.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MemViewHolder holder = null;
		if (convertView == null) {
			holder = new MemViewHolder();
			convertView = inflater.inflate(R.layout.cell_gvmen, null);

			holder.ivMemIcon = (CommonImageView) convertView
					.findViewById(R.id.ivMemIcon);
			holder.tvMemName = (TextView) convertView
					.findViewById(R.id.ivMemName);

			holder.ivDelete = (CommonImageView) convertView
					.findViewById(R.id.iv_delete);
			holder.cbChoose = (CheckBox) convertView
					.findViewById(R.id.ivChoose);
			holder.ivAdminLabel = (CommonImageView) convertView.findViewById(R.id.iv_admin_label);

			convertView.setTag(holder);
		} else {
			holder = (MemViewHolder) convertView.getTag();
		}

		setData(position, holder);

		return convertView;
	}

	/**
	 * 赋值
	 */
	protected void setData(int position, MemViewHolder holder) {
		if (contacts != null) {

			if (showDelete) {
				ViewUtils.showView(holder.ivDelete);
			} else {
				ViewUtils.hideView(holder.ivDelete);
			}

			// The first extra tile's image depends on whether the list size equals maxMan; its
			// delete, admin and check views are hidden.
			if (position == contacts.size()) {

				if (getMaxMan() != null && getMaxMan() == contacts.size()) {
					holder.tvMemName.setText("");
					ctx.getBitmapUtil().load(holder.ivMemIcon,
							ImageDownloader.Scheme.DRAWABLE.wrap("2130837896"),
							null);
				} else {
					holder.tvMemName.setText("");
					ctx.getBitmapUtil().load(holder.ivMemIcon,
							ImageDownloader.Scheme.DRAWABLE.wrap("2130837857"),
							null);
				}
				ViewUtils.hideViews(new View[] { holder.ivDelete, holder.ivAdminLabel,
						holder.cbChoose,
						holder.ivArrow });

			} else if (position == (contacts.size() + 1)) {
				holder.tvMemName.setText("");
				ctx.getBitmapUtil().load(holder.ivMemIcon,
						ImageDownloader.Scheme.DRAWABLE
								.wrap("2130837896"),
						null);
				ViewUtils.hideViews(new View[] { holder.ivDelete,  holder.ivAdminLabel, holder.cbChoose,
						holder.ivArrow });
			} else {
				ViewUtils.showView(holder.ivArrow);
				this.setCommonSel(position, holder);
			}
		}
	}

	protected void setCommonSel(int position, MemViewHolder holder) {
		// getCount keeps positions reaching here below contacts.size().
		SelData sd = contacts.get(position);
		if (sd != null) {

			if (sd != null) {
				holder.tvMemName.setText(sd.getmName());

				// A null or empty logo falls back to a fixed drawable image.
				if (StrUtil.notEmptyOrNull(sd.getmLogo())) {
					ctx.getBitmapUtil().loadRound(holder.ivMemIcon,
							sd.getmLogo(),
							EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL
									.value());
				} else {
					ctx.getBitmapUtil().loadRound(holder.ivMemIcon,
							ImageDownloader.Scheme.DRAWABLE
									.wrap("2130838053"),
							null);
				}
				
				if (sd instanceof EnterpriseContact) {
					EnterpriseContact ec = (EnterpriseContact) sd;
					if (ec.getRole_id() != null) {
						ViewUtils.hideView(holder.ivAdminLabel);
					} else {
						ViewUtils.hideView(holder.ivAdminLabel);
					}
				}
			}
		}
		// Runs even when the element is null, so overrides must handle a null contact.
		setCheck(holder, sd);
	}

	public class MemViewHolder {
		public CommonImageView ivMemIcon;
		public TextView tvMemName;
		public CommonImageView ivDelete;
		public CheckBox cbChoose;
		public CommonImageView ivArrow;
		public CommonImageView ivAdminLabel;
	}

	public boolean isShowDelete() {
		return showDelete;
	}

	public void setShowDelete(boolean showDelete) {
		this.showDelete = showDelete;
		notifyDataSetChanged();
	}

	public boolean isbBtDel() {
		return bBtDel;
	}

	public void setbBtDel(boolean bBtDel) {
		this.bBtDel = bBtDel;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	/**
	 * 通讯录界面单选/多选，由子类实现
	 */
	public void setCheck(MemViewHolder holder, SelData contact) {
	}

	public Integer getMaxMan() {
		return maxMan;
	}

	public void setMaxMan(Integer maxMan) {
		this.maxMan = maxMan;
	}

}
