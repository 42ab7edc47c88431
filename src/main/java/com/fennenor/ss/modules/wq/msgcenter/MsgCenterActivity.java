/*
 * Shows locally stored message-center records in a list, read from the database 15 at a time under
 * a SQL where-clause built from the launching intent's extras. An anonymous MsgCenterAdapter calls
 * back into setCellData to fill each row, and item taps route to a detail screen chosen by each
 * record's business_type. Pausing reports every loaded record as read, both to the server and
 * locally, and the clear button deletes the loaded records. The activity is registered on EventBus
 * from onCreate to onDestroy; a matching RefreshEvent reruns initData, which rebuilds the filter,
 * the list and the adapter and reloads from the first page.
 */
package com.fennenor.ss.modules.wq.msgcenter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.ExpressionUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.base.WebViewData;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.wq.msgcenter.MsgCenterData;
import com.fennenor.ss.modules.assist.webview.WebViewActivity;
import com.fennenor.ss.modules.contact.ContactNewActivity;
import com.fennenor.ss.modules.work.discuss.DiscussCheckActivity;
import com.fennenor.ss.modules.wq.msgcenter.assist.MsgCenterAdapter;
import com.fennenor.ss.modules.wq.webo.WeBoActivity;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.pullrefresh.PullToRefreshBase;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MsgCenterActivity extends SharedDetailTitleActivity implements
		AdapterView.OnItemClickListener {
	private ListView lvMsgCenter;

	private MsgCenterAdapter lvAdapter;
	/**
	 * Backing list for the adapter; its size is also the offset of the next page query, so it must
	 * only grow by appending pages in order.
	 */
	private List<MsgCenterData> msgDatas = null;

	/**
	 * Where-clause built by initData from the intent extras; it is used only when hasItype is
	 * true.
	 */
	private StringBuffer itypes;
	/**
	 * Fallback where-clause that leaves out DISCUSS and MC_WEBO records; getDb uses it when no
	 * extras were supplied.
	 */
	private StringBuffer excludeSql;
	private boolean hasItype = false;

	private Dialog clearRecordDialog;

	private String clId;

	/**
	 * Business types requested by the caller through the key_mc_type extra; a null array means the
	 * exclusion clause is used instead.
	 */
	private int[] iType;
	private String mcTitle;
	/**
	 * From key_mc_type's companion extra key_mc_readed; when false, the query is narrowed to rows
	 * whose readed column equals 1.
	 */
	private boolean readed = false;
	private PullToRefreshListView plMsgCenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_msgcenter);
		if (this.getIntent().getExtras() != null) {
			clId = this.getIntent().getExtras().getString("clId");
		}

		// The banner is set here with default text and may be replaced in initData when a mcTitle
		// extra is present.
		sharedTitleView.initTopBanner(getString(R.string.mc_title),
				getString(R.string.mc_clear));
		sharedTitleView.setButtonStringRightBackgroundGONE();
		excludeSql = new StringBuffer();
		excludeSql.append(" business_type not in ( ")
				.append(EnumDataTwo.MsgBusinessType.DISCUSS.value()).append(",")
				.append(EnumDataTwo.MsgBusinessType.MC_WEBO.value())
				.append(" )");

		// initView must run first so plMsgCenter and lvMsgCenter exist before initData wires
		// listeners and loads the first page.
		initView();
		initData();
		SytevioApplication.addRf(WorkEnum.RefeshKey.MEMBER);
	}

	private void initView() {
		clearRecordDialog = DialogUtil.initClearMsgCenterDialog(this, this);
		plMsgCenter = (PullToRefreshListView) findViewById(R.id.lvMsgCenter);
		lvMsgCenter = plMsgCenter.getRefreshableView();
	}

	private void initData() {
		setbReceivePushNotification(true);
		msgDatas = new ArrayList<MsgCenterData>();
		lvMsgCenter.setOnItemClickListener(this);
		// Without extras, hasItype stays false and getDb queries with excludeSql alone.
		if (this.getIntent().getExtras() != null) {
			iType = this.getIntent().getExtras().getIntArray("key_mc_type");
			readed = this.getIntent().getExtras()
					.getBoolean("key_mc_readed");
			mcTitle = this.getIntent().getExtras()
					.getString("mcTitle");
			if (StrUtil.notEmptyOrNull(mcTitle)) {
				sharedTitleView.initTopBanner(mcTitle,
						getString(R.string.mc_clear));
			} else {
				sharedTitleView.initTopBanner("消息",
						getString(R.string.mc_clear));
			}
			
			// Example: iType {3,5} with clId "a" builds "business_type in ( 3,5) and cId = 'a'",
			// and readed=false then appends " AND readed = 1".
			itypes = new StringBuffer();
			if (iType != null) {
				itypes.append("business_type in ( ");
				for (int i = 0; i < iType.length; i++) {
					if (i == (iType.length - 1)) {
						itypes.append(iType[i]).append(")");
					} else {
						itypes.append(iType[i]).append(",");
					}
				}
				if (StrUtil.notEmptyOrNull(clId)) {
					// escape quotes so the id cannot break out of the SQL literal
					itypes.append(" and cId = '" + clId.replace("'", "''") + "'");
				}
			} else {
				// When extras exist but carry no type array, the exclusion clause is reused so the
				// readed filter can still be appended after it.
				itypes.append(excludeSql);
			}

			if (!readed) {
				itypes.append(" AND readed = 1");
			}

			hasItype = true;
		}
		// initAdapter must come before getDb, because getDb does nothing while lvAdapter is null.
		initListView();
		initAdapter();
		getDb();
	}

	public void initListView(){
		plMsgCenter.setPullToRefreshEnabled(false);
		// Paging is driven by reaching the last visible row rather than by pull gestures, which
		// are disabled just above.
		plMsgCenter.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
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
		// Skips loading when the database, list or adapter is not ready, but loadComplete below
		// still runs so the refresh indicator is always reset.
		if (getDbUtil() != null && msgDatas != null && lvAdapter != null) {
			SytevioDbUtil dbUtil = getDbUtil();
			String s = hasItype ? itypes.toString() : excludeSql.toString();
			// Offset is the number of rows already loaded and the limit is 15, ordered by
			// gmtCreate. For example, after two full pages msgDatas holds 30 rows, so the next
			// query starts at 30.
			List<MsgCenterData> tempMsgs = dbUtil.findAllByKeyWhereNoCoOrderBy(
					MsgCenterData.class, s, msgDatas.size(), 15,
					"gmtCreate");

			if (StrUtil.listNotNull(tempMsgs)) {
				// A short page marks the end of the data. If the query returns 7 rows, load-more
				// is switched off so that scrolling to the bottom stops triggering getDb.
				if (tempMsgs.size() < 15) {
					plMsgCenter.setmListLoadMore(false);
				}else {
					plMsgCenter.setmListLoadMore(true);
				}
				msgDatas.addAll(tempMsgs);
				lvAdapter.setItems(msgDatas);
			} else {
				plMsgCenter.setmListLoadMore(false);
			}
		}
		loadComplete();
	}

	public void initAdapter() {
		lvAdapter = new MsgCenterAdapter(this) {

			@Override
			public void setDatas(int position, MsgCenterAdapter.MsgCenterViewHolder holder) {
				setCellData(position, holder);
			}

			@Override
			public void setPics(int position, MsgCenterAdapter.MsgCenterViewHolder holder) {
				setCellPics(position, holder);
			}
		};
		lvMsgCenter.setAdapter(lvAdapter);

	}

	public void loadComplete() {
		GlobalUtil.loadComplete(plMsgCenter, this, false);
	}

	private void setCellData(int position, MsgCenterAdapter.MsgCenterViewHolder holder) {
		MsgCenterData data = msgDatas.get(position);

		if (data != null) {
			SelData contact = null;
			// A contact is looked up only when the record carries a member id; otherwise the
			// fallback branches below fill the author and avatar.
			if (StrUtil.notEmptyOrNull(data.getMid())) {
				// 公司ID 如果为空的话 会是个人 则传递个人ID
				String coId = data.getCoId();
				if (StrUtil.isEmptyOrNull(coId)) {
					coId = data.getgCoId();
				}

				contact = ContactUtil.getCMByMid(data.getMid(), coId);
			}

			if (contact != null) {
				holder.tvAuthor.setText(contact.getmName());
				if (StrUtil.notEmptyOrNull(contact.getmLogo())) {
					getBitmapUtil().loadRound(holder.ivHead,
							contact.getmLogo(),
							EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
				} else {
					holder.ivHead
							.setImageResource(GlobalUtil.getPeopleRes(this));
				}
			} else {
				// Without a contact, enterprise-contact messages show supContent as the author
				// name, and every other type gets an empty author and the default avatar.
				if (data.getBusiness_type() == EnumDataTwo.MsgBusinessType.MC_ENTERPRISE_CONTACT
						.value()) {
					if (StrUtil.notEmptyOrNull(data.getSupContent()))
						holder.tvAuthor.setText(data.getSupContent());
					else
						holder.tvAuthor.setText("");
					holder.ivHead.setImageResource(GlobalUtil.getPeopleRes(this));
				} else if (data.getBusiness_type() == EnumDataTwo.MsgBusinessType.MC_OUT_MSG
						.value()) {
					//如果是外部消息，去掉作者信息
					holder.tvAuthor.setVisibility(View.GONE);
					holder.ivHead.setImageResource(GlobalUtil.getPeopleRes(this));
				} else {
					holder.tvAuthor.setText("");
					holder.ivHead
							.setImageResource(GlobalUtil.getPeopleRes(this));
				}

			}

			if (StrUtil.notEmptyOrNull(data.getContent())) {
				ViewUtils.showView(holder.tvContent);
				// Like notifications replace the text with a fixed like icon, so tvContent is
				// hidden even though content exists.
				if (data.getItype().intValue() == EnumData.PushType.WEIBO_ZAN.order()) {
					holder.tvContent.setVisibility(View.GONE);
					holder.ivContent.setVisibility(View.VISIBLE);
					holder.ivContent.setImageResource(R.drawable.icon_yizan);
				} else {
					holder.ivContent.setVisibility(View.GONE);
					holder.tvContent.setVisibility(View.VISIBLE);
					holder.tvContent.setText(ExpressionUtil
							.getExpressionString(this, data.getContent()));
				}
			} else {
				ViewUtils.hideView(holder.tvContent);
				holder.tvContent.setText("");
			}
			holder.tvMore.initTv(holder.tvContent, plMsgCenter);
			if (StrUtil.notEmptyOrNull(data.getGmtCreate())) {
				holder.tvTime.setVisibility(View.VISIBLE);
				// gmtCreate is stored as a string of epoch milliseconds and is parsed into a Date
				// for display.
				holder.tvTime
						.setText(TimeUtils.getDisplayDate(new Date(
								Long.parseLong(data.getGmtCreate()))));
			} else {
				holder.tvTime.setVisibility(View.GONE);
			}

			if (StrUtil.notEmptyOrNull(data.getSupIcon())) {
				try {
					holder.ivSuperIcon.setVisibility(View.VISIBLE);

					// supIcon holds a serialized attachment list, and only the first entry is
					// used. A video shows its preview image with the play marker only when a
					// preview URL exists, a picture shows its URL, and any other type leaves
					// tmpUrl null, so the icon is hidden.
					List<AttachmentData> gFiles = AttachmentData.fromList(
							AttachmentData.class, data.getSupIcon());
					String tmpUrl = null;

					if (StrUtil.listNotNull(gFiles)) {
						AttachmentData tmp = gFiles.get(0);
						if (tmp.getType() == EnumData.AttachType.VIDEO.value()) {

							tmpUrl = tmp.getVideoPrew();
							if (StrUtil.notEmptyOrNull(tmpUrl)) {
								holder.ivSuperIconVideo
										.setVisibility(View.VISIBLE);
							} else {
								holder.ivSuperIconVideo
										.setVisibility(View.GONE);
							}

						} else if (tmp.getType() == EnumData.AttachType.PICTURE.value()) {

							tmpUrl = tmp.getUrl();
							holder.ivSuperIconVideo.setVisibility(View.GONE);
						}
					} else {
						holder.ivSuperIconVideo.setVisibility(View.GONE);
					}

					if (StrUtil.notEmptyOrNull(tmpUrl)) {
						getBitmapUtil()
								.load(holder.ivSuperIcon,
										tmpUrl,
										EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL
												.value());
					} else {
						holder.ivSuperIcon.setVisibility(View.GONE);
					}
					holder.tvSuperContent.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				holder.ivSuperIcon.setVisibility(View.GONE);

				// 如果是边沿公告，就不显示标题信息
				if (StrUtil.notEmptyOrNull(data.getSupContent())
						&& data.getItype().intValue() != EnumData.PushType.PUBLISH_OUT_NOTIFY.order()) {
					holder.tvSuperContent.setVisibility(View.VISIBLE);
					holder.tvSuperContent.setText(ExpressionUtil
							.getExpressionString(this, data.getSupContent()));
					holder.tvSuperContent.setBackgroundColor(getResources()
							.getColor(R.color.msg_center_grey));
				} else {
					holder.tvSuperContent.setText("");
					holder.tvSuperContent.setVisibility(View.GONE);
					holder.tvSuperContent.setBackgroundColor(getResources()
							.getColor(R.color.bg_color));
				}
			}

		}
	}

	private void setCellPics(int position, MsgCenterAdapter.MsgCenterViewHolder holder) {
		return;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Confirm button inside the clear dialog: the adapter is emptied first, then every record
		// currently loaded into msgDatas is deleted from the database by gId.
		if (v.getId() == R.id.tv_clear) {
			clearRecordDialog.dismiss();
			lvAdapter.setItems(null);
			clearData();
			L.toastShort("消息清空完毕!");
		} else if (v.getId() == R.id.topbanner_button_string_right) {
			// The confirmation dialog only opens when at least one record is loaded; otherwise a
			// short toast is shown.
			if (StrUtil.listNotNull(msgDatas)) {
				clearRecordDialog.show();
			} else {
				L.toastShort("无消息可清空哦!");
			}
		}
	}

	private void clearData() {
		for (MsgCenterData data : msgDatas) {
			getDbUtil().deleteById(MsgCenterData.class, data.getgId());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows shift adapter positions, so the index is corrected and bounds-checked before
		// msgDatas is read.
		int i = position - lvMsgCenter.getHeaderViewsCount();
		if (i >= 0 && i < msgDatas.size()) {
			MsgCenterData data = msgDatas.get(i);

			// Records with a supId open the related item (feed post, new contact or discussion
			// join request); records without one are treated as pushed content.
			if (StrUtil.notEmptyOrNull(data.getSupId())) {
				if (data.getBusiness_type() == EnumDataTwo.MsgBusinessType.MC_WEBO
						.value()) {
					startToWeBoDetails(data);
				} else if (data.getBusiness_type() == EnumDataTwo.MsgBusinessType.MC_ENTERPRISE_CONTACT
						.value()) {
					startToContactNew(data);
				} else if (data.getBusiness_type() == EnumDataTwo.MsgBusinessType.MC_DISCUSS
						.value()
						&& data.getItype().intValue() == EnumData.PushType.DISCUSS_APPLY_FOR
								.order()) {
					startToDiscussJoin(data.getCoId());
				}
			} else {
				// 推送内容（点击消息中心）
				if (data.getBusiness_type() == EnumDataTwo.MsgBusinessType.MC_OUT_MSG
						.value()) { 
					outMsgLinkClick(data);
				} else if (data.getBusiness_type() == EnumDataTwo.MsgBusinessType.MC_CO_INFO.value()) {
				} else if (data.getBusiness_type() == EnumDataTwo.MsgBusinessType.MC_ACTIVITY.value()) {
				}
			}

		}
	}

	/**
	 * 外部消息 需要获取外部参数
	 * 
	 * @param data
	 */
	private void outMsgLinkClick(final MsgCenterData data) {
		ServiceParams serviceParams = new ServiceParams(
				EnumData.RequestType.COMPANY_PLUG_URL_PARAMS.order());
		// The request is asynchronous, so data is captured as final and the WebView opens from the
		// callback only on success.
		UserService.getDataFromServer(serviceParams, new ServiceRequester() {

			@Override
			public void onResult(ResultEx resultEx) {
				if (resultEx.isSuccess()) {
					String plug_url = (String) resultEx.getObject();

					// 组合URL
					String tmpUrl = data.getSupContent();

					if (StrUtil.notEmptyOrNull(plug_url)
							&& StrUtil.notEmptyOrNull(tmpUrl)) {

						// The server-supplied parameters are appended as a query string. Example:
						// "page" becomes "page?a=1", while "page?b=2" becomes "page?b=2&a=1". If
						// either part is empty, supContent is opened unchanged.
						if (!tmpUrl.contains("?")) {
							tmpUrl += "?" + plug_url;
						} else {
							tmpUrl += "&" + plug_url;
						}
					}

					if (StrUtil.notEmptyOrNull(tmpUrl)) {
						Intent intent = new Intent(MsgCenterActivity.this,
								WebViewActivity.class);
						intent.putExtra("WebViewData",
								new WebViewData(null, tmpUrl));
						intent.putExtra("bHideMore", true);
						startActivity(intent);
					}

				}

			}
		});
	}

	private void startToWeBoDetails(MsgCenterData data) {
		Intent intent = new Intent(this, WeBoActivity.class);
		intent.putExtra("msId", data.getSupId());
		intent.putExtra("param_coid", data.getCoId());
		intent.putExtra("title", "朋友圈");
		startActivity(intent);
	}

	private void startToDiscussJoin(String coId) {
		startToActivity(DiscussCheckActivity.class, null, coId);
	}

	private void startToContactNew(MsgCenterData data) {

		startToActivity(ContactNewActivity.class,
				getString(R.string.text_contact_new_contact), data.getgCoId());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void readDo() {
		// Collects the local ids for the local update and joins the sendNo values with commas for
		// the server. Example: sendNos 7 and 9 give "7,9".
		StringBuffer readIds = new StringBuffer();
		ArrayList<String> list = new ArrayList<String>();

		if (StrUtil.listNotNull(msgDatas)) {
			int size = msgDatas.size();
			for (int i = 0; i < msgDatas.size(); i++) {
				list.add(msgDatas.get(i).getId());
				if (i == size - 1) {
					readIds.append(msgDatas.get(i).getSendNo());
				} else {
					readIds.append(msgDatas.get(i).getSendNo()).append(",");
				}
			}

			// 1.告诉服务器消息已读
			XUtil.netRead(readIds.toString());

			// 2.告诉本地消息已读
			XUtil.mcRead(null, list);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Runs on every pause, so every record loaded so far is reported as read each time the
		// screen leaves the foreground.
		readDo();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Only DISCUSS_AVATAR refresh events are handled. They reset msgDatas to an empty list and
	 * rebuild the adapter, so paging restarts at offset 0.
	 */
	public void onEvent(RefreshEvent event) {
		if (event.type == EnumDataTwo.RefreshEnum.DISCUSS_AVATAR.getValue()) {
			initData();
		}
	}
}
