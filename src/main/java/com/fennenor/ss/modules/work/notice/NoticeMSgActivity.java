/*
 * Lists notices of the receive type from the local database, newest first, with pull-to-refresh
 * and load-more turned off. Tapping a row opens NoticeDetailsActivity with that notice's id. A
 * long press opens a dialog that offers delete, and also clone for business or super admins of the
 * notice's company. The notices field is shared by row binding, clicks and deletion, so it must
 * stay the same list the adapter was given.
 */
package com.fennenor.ss.modules.work.notice;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.data.net.wq.notice.NoticeData;
import com.fennenor.ss.modules.work.notice.assist.NoticeAdapter;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NoticeMSgActivity extends SharedDetailTitleActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private PullToRefreshListView plNotice = null;
	private ListView lvNotice;
	private NoticeAdapter lvAdapter;
	/**
	 * Row binding reads this list by position, not the adapter's own items. Replacing it without
	 * calling setItems again would make rows and clicks disagree.
	 */
	private List<NoticeData> notices = null;
	private Dialog longDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);

		sharedTitleView.initTopBanner("通知");

		initView();
		initData();
	}

	private void initView() {

		plNotice = (PullToRefreshListView) findViewById(R.id.notice_list_lv01);
		lvNotice = plNotice.getRefreshableView();
		plNotice.setmListLoadMore(false);
		plNotice.setPullToRefreshEnabled(false);
	}

	private void initDataInfo() {
		initAdapter();

		notices = new ArrayList<>();
		StringBuffer sbBuffer = new StringBuffer();

		sbBuffer.setLength(0);
		// Builds a where clause with the ordering appended, "receiveType = <receive value> ORDER
		// BY gmtCreate DESC". It is passed to findAllByWhere as one string.
		sbBuffer.append("receiveType = " + EnumDataTwo.receiveType.receive.value() + " ORDER BY gmtCreate DESC");
		notices = this.getDbUtil().findAllByWhere(NoticeData.class, sbBuffer.toString(), null);
		// An empty or null result leaves the adapter without items, so no rows are bound.
		if (StrUtil.listNotNull(notices)) {
			lvAdapter.setItems(notices);
		}

		GlobalUtil.loadComplete(plNotice, this, false);
		this.getDbUtil().readAll(NoticeData.class, null);
	}

	public void initAdapter() {
		lvAdapter = new NoticeAdapter(this) {

			@Override
			public void setDatas(int position, NoticeViewHolder vh) {
				NoticeData notice = notices.get(position);

				if (notice != null) {
					String imgUrl = notice.getImgUrl();
					if (StrUtil.notEmptyOrNull(notice.getListShowTime())) {
						vh.tv_time.setVisibility(View.VISIBLE);

						vh.tv_time.setText(notice.getListShowTime());
					} else {
						vh.tv_time.setVisibility(View.GONE);
					}

					if (StrUtil.notEmptyOrNull(notice.getTitle())) {

						vh.tv_title.setVisibility(View.VISIBLE);
						vh.tv_title.setText(notice.getTitle());
					} else {
						vh.tv_title.setVisibility(View.GONE);
					}

					if (StrUtil.notEmptyOrNull(notice.getSummary())) {
						vh.tv_summary.setVisibility(View.VISIBLE);
						vh.tv_summary.setText(notice.getSummary());
					} else {
						vh.tv_summary.setVisibility(View.GONE);
					}

					// Both branches use CENTER_CROP. A missing URL shows notice_default_bg, so a
					// recycled row never keeps an old image.
					if (!StrUtil.isEmptyOrNull(imgUrl)) {
						vh.iv_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

						SytevioApplication
								.getInstance()
								.getBitmapUtil()
								.load(vh.iv_icon, imgUrl,
										EnumData.ImageThumbTypeEnums.THUMB_MIDDLE
												.value());
					} else {

						vh.iv_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
						vh.iv_icon.setImageResource(R.drawable.notice_default_bg);
					}

				}
			}
		};

		lvNotice.setAdapter(lvAdapter);

	}

	private void initData() {

		lvNotice.setOnItemClickListener(this);
		lvNotice.setOnItemLongClickListener(this);

		initDataInfo();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows are subtracted first. For example, with one header a tap at position 1 opens
		// index 0. Negative indices and an index equal to the list size are ignored.
		int curPosition = position - lvNotice.getHeaderViewsCount();
		if (curPosition >= 0 && notices.size() > 0
				&& notices.size() != curPosition) {
			Intent intent = new Intent(this, NoticeDetailsActivity.class);
			intent.putExtra("noticeId", notices.get(curPosition).getId());
			this.startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
		// Here the item comes from the adapter itself. A null item shows no dialog, and the method
		// returns true in every case, so the long press is always consumed.
		final NoticeData noticeData = (NoticeData) parent.getItemAtPosition(position);
		if (noticeData != null) {
			View.OnClickListener onClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					longDialog.dismiss();
					// The switch expects the tag to be the option's index in the array, so 0 means
					// delete and 1 means clone.
					int which = (Integer) v.getTag();
					switch (which) {
						case 0:
							delNotice(noticeData);
							break;
						case 1:
							startToActivity(PublishNoticeActivity.class, noticeData);
							break;
						default:
							break;
					}
				}
			};

			CompanyInfoData companyInfoData = ContactUtil.getCoInfoByCoId(noticeData.getgCoId());
			// When the notice's company is unknown, or the user's role is not BUSI_ADMIN or
			// SUPER_ADMIN, only delete is offered. The roleId string must parse as an integer.
			if (companyInfoData == null) {
				longDialog = DialogUtil.initLongClickDialog(this, null,
						new String[] { "删除" }, onClickListener);
			} else {
				int roleId = Integer.parseInt(companyInfoData.getRoleId());
				if (roleId == EnumData.RoleStatusEnum.BUSI_ADMIN.value()
						|| roleId == EnumData.RoleStatusEnum.SUPER_ADMIN
								.value()) {
					longDialog = DialogUtil.initLongClickDialog(this, null,
							new String[] { "删除", "克隆" }, onClickListener);
				} else {
					longDialog = DialogUtil.initLongClickDialog(this, null,
							new String[] { "删除" }, onClickListener);
				}

			}
			longDialog.show();
		}
		return true;
	}

	private void delNotice(NoticeData noticeData) {
		// Removal is local only. The item leaves the shared list and its database row is deleted
		// when it has an id. No server request is made, and notifyDataSetChanged refreshes the
		// rows.
		notices.remove(noticeData);
		if (StrUtil.notEmptyOrNull(noticeData.getId())) {
			this.getDbUtil().deleteById(NoticeData.class, noticeData.getId());
		}
		lvAdapter.notifyDataSetChanged();
	}

}
