package com.fennenor.ss.modules.assist.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.member.MemberData;
import com.fennenor.ss.modules.work.urgent.assist.UrgentData;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.CommonImageView;

import java.util.List;

public class AppsAdapter extends BaseAdapter {

	private SharedTitleActivity ctx;
	private List<MemberData> items;

	public AppsAdapter(SharedTitleActivity ctx) {
		this.ctx = ctx;
	}

	public void setItems(List<MemberData> listItems) {
		if (listItems != null) {
			items = listItems;
			notifyDataSetChanged();
		}
	}

	public class NoticeViewHolder {
		public TextView name;
		public CommonImageView icon;
		public TextView tv_title;
		public TextView tv_summary;
		public TextView tvIconNew;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return items != null ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		NoticeViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx)
					.inflate(R.layout.apps, null);
			holder = new NoticeViewHolder();

			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.icon = (CommonImageView) convertView.findViewById(R.id.icon);
			holder.tvIconNew = (TextView) convertView
					.findViewById(R.id.icon_new);
			convertView.setTag(holder);
		} else {
			holder = (NoticeViewHolder) convertView.getTag();
		}
		if (position == 0) {
			final View cv = convertView;
			// Center the items horizontally once the first cell has been measured
			parent.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							int w = cv.getMeasuredWidth() * getCount();
							int padding = (parent.getWidth() - w) / 2;
							parent.setPadding(padding, parent.getPaddingTop(),
									padding, parent.getPaddingBottom());
							try {
								parent.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
		MemberData bean = items.get(position);

		if (bean != null) {
			holder.name.setText(bean.getmName());
			holder.icon.setImageResource(Integer.parseInt(bean.getmLogo()));
			if (bean.getsId().equalsIgnoreCase(
					WorkEnum.MemberEnum.APP_URGENT.getMid() + "")) {
				Integer unreadCount = null;
				boolean toshow = false;
				if (ctx.getDbUtil() != null) {
					unreadCount = ctx.getDbUtil().findCountBySql(
							UrgentData.class,
							"gCoId='" + SytevioApplication.getgMCoId()
									+ "' and readed=1");
					if (unreadCount != null && unreadCount > 0) {
						toshow = true;
						if (unreadCount <= 99) {
							holder.tvIconNew.setText(unreadCount + "");
						} else {
							holder.tvIconNew.setText("99+");
						}
					}
				}
				if (toshow) {
					ViewUtils.showView(holder.tvIconNew);
				} else {
					ViewUtils.hideView(holder.tvIconNew);
				}
			} else {
				ViewUtils.hideView(holder.tvIconNew);
			}
		}

		return convertView;
	}
}
