/*
 * Shows the locally stored messages that are still waiting to be sent, 15 at a time, with optional
 * filtering by the integer types passed in the intent. Rows are read from the local database with
 * an SQL where-fragment built in initData. The `datas` list is both the adapter's data and the
 * paging offset for each further read. Each row shows the sender's contact name and avatar, the
 * text, the time and its attached files. The send button hands the record to AttachService and
 * drops the row. The delete button asks for confirmation, then removes the record and its files
 * from the database.
 */
package com.fennenor.ss.modules.assist.waitsend;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennenor.ss.R;
import com.fennenor.ss.component.AttachService;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.ExpressionUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.msglist.MsgListViewUtils;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.assist.send.WaitSendData;
import com.fennenor.ss.data.net.assist.send.WaitUpFileData;
import com.fennenor.ss.data.net.wq.webo.WeBoData;
import com.fennenor.ss.modules.assist.waitsend.assist.WaitSendAdapter;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.pullrefresh.PullToRefreshBase;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 待发信息列表
 * 
 * 
 */
public class WaitSendActivity extends SharedDetailTitleActivity {

	/**
	 * Rows shown so far; getDb uses its size as the offset of the next page, and send and delete
	 * remove entries from it by position.
	 */
	private List<WaitSendData> datas = null;

	private WaitSendAdapter lvAdapter;
	private PullToRefreshListView plWaitSend;
	private ListView lvWaitSend;
	private SharedTitleActivity ctx;
	private int[] iType;
	/**
	 * Where-clause for the itype column, for example iType {3, 5} gives "itype in ( 3,5)"; with
	 * extras but no array it is " 1 = 1 ", which matches every row.
	 */
	private StringBuffer itypes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waitsend);
		ctx = this;

		initView();
		initData();
	}

	private void initView() {
		plWaitSend = (PullToRefreshListView) findViewById(R.id.lvWaitSend);
		lvWaitSend = plWaitSend.getRefreshableView();
	}

	private void initData() {
		if (getIntent().getExtras() != null) {
			iType = getIntent().getExtras().getIntArray("key_ws_type");
			itypes = new StringBuffer();
			if (iType != null) {
				itypes.append("itype in ( ");
				// The last element closes the parenthesis and the others add a comma, so {7}
				// becomes "itype in ( 7)".
				for (int i = 0; i < iType.length; i++) {
					if (i == iType.length - 1) {
						itypes.append(iType[i]).append(")");
					} else {
						itypes.append(iType[i]).append(",");
					}
				}
			} else
				itypes.append(" 1 = 1 ");
		}
		String from = "分享";
		// The title is chosen from the first type only; types that match none of the checks keep
		// the default "分享".
		if (iType != null) {
			if (XUtil.isDiscussType(iType[0])) {// 群聊
				from = "群聊";
			} else if (XUtil.isWeBoType(iType[0])) {// 微博
				from = "分享";
			} else if (XUtil.isNoticeType(iType[0])) {// 通知
				from = "通知";
			}
		}
		from = from + "待发列表";
		sharedTitleView.initTopBanner(from);
		datas = new ArrayList<WaitSendData>();
		initListView();
		initAdapter();
		// The first page is loaded last, because getDb calls lvAdapter.setItems and the adapter
		// must exist by then.
		getDb();
	}

	/**
	 * 初始化List
	 */
	public void initListView() {
		// Pull-down refresh is off; more rows are loaded only when the last item becomes visible.
		plWaitSend.setPullToRefreshEnabled(false);
		plWaitSend.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				getDb();
			}

			@Override
			public void onLastItemFast() {
				loadComplete();
			}
		});
	}

	private void getDb() {
		// Reads at most 15 rows, starting after the ones already held; for example, with 30 rows
		// held it asks for rows 30 to 44.
		List<WaitSendData> temp = getDbUtil().findAllByKeyWhere(WaitSendData.class, itypes.toString(),
				datas.size(), 15);
		// An empty or null page leaves the list unchanged, but loadComplete still runs so the
		// loading state ends.
		if (StrUtil.listNotNull(temp)) {
			datas.addAll(temp);
			lvAdapter.setItems(datas);
		}
		loadComplete();
	}

	/**
	 * 初始化Adapter
	 */
	public void initAdapter() {
		lvAdapter = new WaitSendAdapter(ctx) {
			@Override
			public void setDatas(final int position, WaitSendViewHolder holder) {
				final WaitSendData data = datas.get(position);

				if (data != null) {
					//通讯录信息，头像和名字
					SelData contact = null;
					// The contact is looked up only when the record has a mid; without a match,
					// the title and icon are not set in this call.
					if (StrUtil.notEmptyOrNull(data.getMid())) {
						contact = ContactUtil.getCMByMid(data.getMid(),data.getCoId());
					}
					if (contact != null) {
						holder.tvTitle.setText(contact.getmName());
						if (!StrUtil.isEmptyOrNull(contact.getmLogo())) {
							getBitmapUtil().loadRound(holder.ivIcon, contact.getmLogo(),
									EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
						} else {
							// Without a contact logo, a bundled drawable is shown through the
							// image loader's drawable scheme.
							getBitmapUtil().loadRound(holder.ivIcon,ImageDownloader.Scheme.DRAWABLE.wrap("2130838053"), null);
						}
					}
					//消息内容
					String conent = data.getContent();
					// For weibo-type lists, the record's real content replaces the plain content
					// when it is not empty.
					if (iType != null && XUtil.isWeBoType(iType[0]) && StrUtil.notEmptyOrNull(data.getRealContent())) {
						conent = data.getRealContent();
					}
					if (StrUtil.notEmptyOrNull(conent)) {
						holder.tvContent.setText(ExpressionUtil.getExpressionString(WaitSendActivity.this,
								conent));
						ViewUtils.showView(holder.tvContent);
					} else {
						holder.tvContent.setText("");
						ViewUtils.hideView(holder.tvContent);
					}
					//时间
					holder.tvTime.setText(TimeUtils.getChineseShow(data.getGmtCreate(), true));
					
					// The pending files of this row are found by sendId equal to the record's gId
					// and ordered by id, and the query runs on each bind.
					final List<WaitUpFileData> upFileDatas = getDbUtil().findAllByWhereOrderByAsc(WaitUpFileData.class,
							"sendId = " + data.getgId(), "id");
					
					holder.tvSend.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							List<Integer> gSendingIds = SytevioApplication.getInstance().getgSendingIds();
							// Records whose gId is already in the application's list of sending
							// ids are ignored, so one tap cannot start the same send twice.
							if (!gSendingIds.contains(data.getgId())) {
								Intent intent = new Intent(WaitSendActivity.this, AttachService.class);
								intent.putExtra("key_attach_op", data);
								WaitSendActivity.this.startService(intent);

								// Removes by the position captured when the row was bound, then
								// refreshes the adapter.
								datas.remove(position);
								lvAdapter.setItems(datas);
								loadComplete();
							}
						}
					});
					holder.tvDel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							deleteConfirm(position);
						}
					});

					try {
						// Files that GlobalUtil.isShowPic accepts go to the media list, and all
						// the others go to the document list.
						List<AttachmentData> temp1 = new ArrayList<AttachmentData>();// 媒体文件集合
						List<AttachmentData> temp2 = new ArrayList<AttachmentData>();// 文档文件集合
						// 媒体文件(图片、语音、视频)
						for (int i = 0; i < upFileDatas.size(); i++) {
							WaitUpFileData tmpUpFile = upFileDatas.get(i);
							if (tmpUpFile != null) {
								AttachmentData attachmentData = new AttachmentData(
										tmpUpFile.getPath(), tmpUpFile.getType());
								if (GlobalUtil.isShowPic(attachmentData)) {
									temp1.add(attachmentData);
								} else {
									temp2.add(attachmentData);
								}
							}
						}

						// The documents list is passed before the media list.
						MsgListViewUtils.setCellMedia(WaitSendActivity.this.ctx, holder, temp2, temp1);

					} catch (Exception e) {
					}
				}
			}
		};
		lvWaitSend.setAdapter(lvAdapter);
	}

	/**
	 * 删除
	 * 
	 * @param position
	 */
	private void deleteConfirm(final int position) {
		Dialog mDialog = DialogUtil.initCommonDialog(this, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// Only the positive button deletes; any button closes the dialog.
				case Dialog.BUTTON_POSITIVE:
					doDel(position);
					break;
				}
				dialog.dismiss();
			}
		}, "确定要删除吗?");
		mDialog.show();
	}

	private void doDel(int position) {
		WaitSendData tmp = datas.get(position);
		// The linked weibo draft is deleted only for weibo types with a saveId, and the weibo
		// refresh key is then flagged for other screens.
		if (tmp.getSaveId() != null && XUtil.isWeBoType(tmp.getItype())) {//saveId不为空的时候，才删
			getDbUtil().deleteById(WeBoData.class, tmp.getSaveId());// 删除待发微博记录
			SytevioApplication.addRf(WorkEnum.RefeshKey.WEBO);
		}
		// The pending record is deleted by gId, and its pending files by the matching sendId.
		getDbUtil().deleteById(WaitSendData.class, tmp.getgId());
		getDbUtil().deleteByWhere(WaitUpFileData.class, "sendId = " + tmp.getgId());// 删除待发微博的待发文件

		L.toastShort("已删除");
		datas.remove(position);
		lvAdapter.setItems(datas);
		loadComplete();
	}

	public void loadComplete() {
		GlobalUtil.loadComplete(plWaitSend, ctx, false);
	}

	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reports the resume to the Umeng analytics agent.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
