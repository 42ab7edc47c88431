/*
 * A list adapter for groups (departments). It shows each name and, when check mode is on and an
 * app-wide selection object exists, a checkbox bound to that selection. Checking or unchecking
 * adds or removes the group as type SEL_DEP, then asks ContactUtil.setPartIn to refresh the
 * hosting screen. setItems and setShowCheck both refresh the list right away.
 */
package com.fennenor.ss.modules.contact.assist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.data.ContactIntentData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.contact.DepartmentData;
import com.sytevio.utils.ViewUtils;

import java.util.List;

/**
 * 分组列表：每行一个分组名；选择模式下带勾选框，勾选结果记在 mAtData 中（类型 SEL_DEP）。
 */
public class DepartmentAdapter extends BaseAdapter {

	private final Activity ctx;
	private List<DepartmentData> items;
	/**
	 * Check mode is off by default; even when it is on, boxes stay hidden if no selection object
	 * exists.
	 */
	private boolean showCheck = false;

	public DepartmentAdapter(Activity ctx) {
		this.ctx = ctx;
	}

	public void setItems(List<DepartmentData> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void setShowCheck(boolean showCheck) {
		this.showCheck = showCheck;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return items != null ? items.size() : 0;
	}

	@Override
	public DepartmentData getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_lv_department, null);
			holder = new ViewHolder();
			holder.tvDep = (TextView) convertView.findViewById(R.id.tvDep);
			holder.cbChoose = (CheckBox) convertView.findViewById(R.id.cbChoose);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DepartmentData dep = getItem(position);
		holder.tvDep.setText(dep.getDepartmentName());

		// 复用的行先去掉旧的监听，再按当前选择设置勾选
		holder.cbChoose.setOnCheckedChangeListener(null);
		// The selection lives on the application, so picks made here are shared with other
		// selection screens that read the same object.
		final ContactIntentData selectData = SytevioApplication.getInstance().getmAtData();
		if (showCheck && selectData != null) {
			ViewUtils.showView(holder.cbChoose);
			// The checked state comes from the shared selection, so it survives scrolling and row
			// reuse.
			holder.cbChoose.setChecked(selectData.contains(dep.getDepartmentId()));
			holder.cbChoose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// Entries are keyed by group id plus the SEL_DEP type, so removing one
						// uses the same pair.
						selectData.add(dep.getDepartmentId(), WorkEnum.SelTypeEnum.SEL_DEP.getType(), dep);
					} else {
						selectData.remove(dep.getDepartmentId(), WorkEnum.SelTypeEnum.SEL_DEP.getType());
					}
					// 刷新已选条
					if (ctx instanceof SharedDetailTitleActivity) {
						SharedDetailTitleActivity act = (SharedDetailTitleActivity) ctx;
						ContactUtil.setPartIn(act, act.getCoIdParam());
					}
				}
			});
		} else {
			// This runs while the listener is null, so clearing the box never changes the
			// selection.
			holder.cbChoose.setChecked(false);
			ViewUtils.hideView(holder.cbChoose);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView tvDep;
		CheckBox cbChoose;
	}
}
