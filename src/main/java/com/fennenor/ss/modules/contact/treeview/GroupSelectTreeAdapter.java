/*
 * Binds a flattened tree of Element rows to a list view: department rows with an expand or
 * collapse arrow, and contact leaves with an avatar. The caller supplies the visible rows through
 * setItems, which also snapshots the application's shared at-data member id string. With showCheck
 * on, department rows get a "选择" button that reports the department to OnGroupSelectListener.
 * Contact rows instead get a checkbox whose checked and enabled state follows the shared at-data.
 */
package com.fennenor.ss.modules.contact.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.contact.DepartmentData;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;

import java.util.ArrayList;

public class GroupSelectTreeAdapter extends BaseAdapter {

	/**
	 * Visible rows in display order; the list position indexes into this list.
	 */
	private ArrayList<Element> elements;
	/**
	 * Stored and returned by getElementsData; getView never reads it.
	 */
	private ArrayList<Element> elementsData;
	private boolean showCheck = false;
	/**
	 * Empty unless at-data existed at the last setItems call.
	 */
	protected String paramMid = "";

	private SharedDetailTitleActivity ctx;
	private int indentionBase;

	public GroupSelectTreeAdapter(SharedDetailTitleActivity ctx, OnGroupSelectListener listener) {
		this.ctx = ctx;
		// Indent per tree level in pixels; for example, at density 2 it is 28px.
		indentionBase = XUtil.dip2px(14f);
		mListener = listener;
	}

	
	public void setShowCheck(boolean showCheck) {
		this.showCheck = showCheck;
	}

	public void setItems(ArrayList<Element> elements, ArrayList<Element> elementsData) {
		this.elements = elements;
		this.elementsData = elementsData;
		// paramMid is captured only here, so later at-data changes are not seen until setItems
		// runs again.
		if (SytevioApplication.getInstance().getmAtData() != null)
			paramMid = SytevioApplication.getInstance().getmAtData().getParamMidStr("", false);
		notifyDataSetChanged();
	}

	public ArrayList<Element> getElements() {
		return elements;
	}

	public ArrayList<Element> getElementsData() {
		return elementsData;
	}

	@Override
	public int getCount() {
		return elements != null ? elements.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return elements != null ? elements.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Rows are recycled, so every view state set below must be reset on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.cell_lv_treeview, null);
			holder.disclosureImg = (ImageView) convertView.findViewById(R.id.disclosureImg);
			holder.flIcon = (FrameLayout) convertView.findViewById(R.id.flIcon);
			holder.headImg = (ImageView) convertView.findViewById(R.id.headImg);
			holder.ivEdit = (ImageView) convertView.findViewById(R.id.ivArrow);
			holder.cbChoose = (CheckBox) convertView.findViewById(R.id.cbChoose);
			holder.contentText = (TextView) convertView.findViewById(R.id.contentText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Element e = elements.get(position);		
		int level = e.getLevel();
		// A leaf below the root is indented one level less than a department. With a 28px base, a
		// level-2 leaf gets 28px and a level-2 department gets 56px.
		if (level > 0 && !e.isHasChildren()) {
			holder.flIcon.setPadding(indentionBase * (level - 1), holder.flIcon.getPaddingTop(),
					holder.flIcon.getPaddingRight(), holder.flIcon.getPaddingBottom());
		} else {
			holder.flIcon.setPadding(indentionBase * (level), holder.flIcon.getPaddingTop(),
					holder.flIcon.getPaddingRight(), holder.flIcon.getPaddingBottom());
		}
		String show = e.getContentText();
		holder.contentText.setText(show);
		
		// These defaults undo whatever a recycled row last showed.
		holder.disclosureImg.setVisibility(View.VISIBLE);
		holder.headImg.setVisibility(View.GONE);
		if (e.isHasChildren() && !e.isExpanded()) {
			holder.disclosureImg.setImageResource(R.drawable.icon_fenlei_you);
		} else if (e.isHasChildren() && e.isExpanded()) {
			holder.disclosureImg.setImageResource(R.drawable.icon_fenlei_xia);
		} else if (!e.isHasChildren()) {
			// A leaf's payload is cast to EnterpriseContact. It gets a round small thumbnail when
			// a logo is set, else the default people icon.
			EnterpriseContact se = (EnterpriseContact) e.getContact();
			if (se != null && StrUtil.notEmptyOrNull(se.getmLogo()))
				ctx.getBitmapUtil().loadRound(holder.headImg, se.getmLogo(),
						EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
			else
				holder.headImg.setImageResource(GlobalUtil.getPeopleRes(ctx));

			holder.disclosureImg.setVisibility(View.GONE);
			holder.headImg.setVisibility(View.VISIBLE);
		}
		
		holder.ivEdit.setVisibility(View.GONE);

		// Department rows cast their payload to DepartmentData and contact rows to
		// EnterpriseContact, which picks the matching showDepCheck overload.
		if (showCheck) {
			if (e.isHasChildren()) {
				DepartmentData dep = (DepartmentData) e.getContact();
				showDepCheck(holder, dep);
			} else {
				EnterpriseContact se = (EnterpriseContact) e.getContact();
				showDepCheck(holder, se);
			}
			ViewUtils.showView(holder.cbChoose);
		} else
			ViewUtils.hideView(holder.cbChoose);

		return convertView;
	}

	/**
	 * 部门的选择按钮
	 */
	public void showDepCheck(ViewHolder holder, final DepartmentData dep) {
		// This undoes every state a recycled contact row may have left, because the checkbox here
		// acts as a labelled select button.
		holder.cbChoose.setCompoundDrawables(null, null, null, null);
		holder.cbChoose.setChecked(false);
		holder.cbChoose.setEnabled(true);
		holder.cbChoose.setText("选择");
		holder.cbChoose.setTextColor(ctx.getResources().getColor(R.color.newui_blue));
		holder.cbChoose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onGroupSelected(dep);
				}
			}
		});

	}

	/**
	 * The text and listener are cleared so a recycled department row's select action cannot fire
	 * on a contact.
	 */
	public void showDepCheck(ViewHolder holder, EnterpriseContact se) {
		holder.cbChoose.setText("");
		holder.cbChoose.setOnClickListener(null);
		// The contact's own flag is only the starting value; shared at-data overrides it when
		// present.
		if (se.getChecked() != null)
			holder.cbChoose.setChecked(se.getChecked());
		else
			holder.cbChoose.setChecked(false);
		if (SytevioApplication.getInstance().getmAtData() != null) {
			// A match also sets the contact's flag to true. A non-match only unchecks the box and
			// leaves the flag unchanged.
			if (SytevioApplication.getInstance().getmAtData().contains(se.getsId())) {
				holder.cbChoose.setChecked(true);
				se.setChecked(true);
			} else {
				holder.cbChoose.setChecked(false);
			}
			// When deletion is not allowed, contacts whose id is in paramMid are disabled and
			// cannot be toggled here.
			if (!SytevioApplication.getInstance().getmAtData().isCanDelete()) {
				if (ContactUtil.midsContain(paramMid, se.getsId())) {
					holder.cbChoose.setEnabled(false);
				} else {
					holder.cbChoose.setEnabled(true);
				}
			} else {
				holder.cbChoose.setEnabled(true);
			}
		} else {
			holder.cbChoose.setChecked(false);
			holder.cbChoose.setEnabled(true);
		}
	}

	/**
	 * Caches the row's subviews; ivEdit is bound to the ivArrow view and is always hidden.
	 */
	static class ViewHolder {
		ImageView disclosureImg;
		FrameLayout flIcon;
		ImageView headImg;
		ImageView ivEdit;
		TextView contentText;
		public CheckBox cbChoose;
	}

	public interface OnGroupSelectListener {
		void onGroupSelected(DepartmentData dep);
	}

	/**
	 * May be null, in which case select taps do nothing.
	 */
	private OnGroupSelectListener mListener;
}
