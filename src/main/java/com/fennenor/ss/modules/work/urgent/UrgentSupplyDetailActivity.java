/*
 * Shows one urgent supply record that another screen passes in, then replaces it with the server's
 * copy of the same record and refreshes the page. onCreate reads the record and calls initViews,
 * which binds the views and calls fillDataToViews; onResume keeps calling loadDetailData until a
 * load succeeds, and each success calls fillDataToViews again. fillDataToViews rebuilds the title
 * buttons, the link popup and the LinksData summary from mData, so these always follow the latest
 * record. Completing, deleting or an outside REFRESH_URGENT event all go through EventBus, which
 * this activity joins in onCreate and leaves in onDestroy.
 */
package com.fennenor.ss.modules.work.urgent;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.BaseUtils;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.ExpressionUtil;
import com.fennenor.ss.component.utils.ShareUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.component.view.title_pop.TitleItem;
import com.fennenor.ss.component.view.title_pop.TitlePopup;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.TransData;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.html.LinksData;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.file.IndexFileData;
import com.fennenor.ss.modules.assist.PageErrorActivity;
import com.fennenor.ss.modules.assist.attach.AttachActivity;
import com.fennenor.ss.modules.setting.workcenter.WcAddActivity;
import com.fennenor.ss.modules.work.urgent.assist.UrgentData;
import com.fennenor.ss.modules.work.urgent.assist.UrgentHandler;
import com.fennenor.ss.modules.wq.OpenFileActivity;
import com.fennenor.ss.modules.wq.talk.TalkActivity;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.sytevio.utils.CustomLinkMovementMethod;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.CommonImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UrgentSupplyDetailActivity extends SharedDetailTitleActivity {

	/**
	 * The same instance as this, kept so the anonymous listeners can start activities and finish
	 * the page.
	 */
	private SharedDetailTitleActivity ctx;
	private Dialog mSupplyNewLoadingDialog;
	private ScrollView svContainer;

	/**
	 * The record on screen: first the one passed in, then each successful server result; deleteDo
	 * sets it to null.
	 */
	private UrgentData mData;

	private TextView tvTitle, tvTime, tvEndDate, tvPhone, tvContent, tvRemainingDay, tvContactPhone, tvContactName,
			tvAttachCount;
	private TextView tvConfirm;

	private CommonImageView ivContactAvatar;
	private CommonImageView ivAttach;
	private GridView gvPicture;

	private View llAttach;
	private TableRow trContactBar;
	private TableRow trUrgentPhone;
	private LinearLayout llEndDate;

	/**
	 * Link summary for the share popup, built by initLinksData from mData; its menu actions do
	 * nothing while it is null.
	 */
	private LinksData data;

	/**
	 * Set only when a detail load succeeds, so onResume retries the load until one works.
	 */
	private boolean isDataLoaded = false;
	private TitlePopup titlePopup;
	/**
	 * Read from the "workDetail" intent extra; it turns on the custom title icons and the
	 * edit/delete menu in btRightDo.
	 */
	private boolean workDetail = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ctx = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supply_urgent_detail);
		// The record comes from the base class's data parameter; without it the page closes at
		// once and never joins EventBus.
		mData = (UrgentData) getDataParam();
		if (mData == null) {
			this.finish();
			L.toastShort("参数错误！");
		} else {
			EventBus.getDefault().register(this);
			Bundle extras = this.getIntent().getExtras();
			// Missing extras count as an empty bundle, so workDetail falls back to false.
			extras = extras == null ? new Bundle() : extras;
			this.workDetail = extras.getBoolean("workDetail",
					false);
			initViews();
		}
	}

	/**
	 * Uses the draft URL of the first picture file as the image. The first call builds LinksData
	 * from mData; later calls change only the image and URL, and only when the new value is not
	 * empty, so title and content keep their first values.
	 */
	private void initLinksData() {
		String image = null;
		List<IndexFileData> fileDatas = mData.getFileDatas();
		if (StrUtil.listNotNull(fileDatas)) {
			for (IndexFileData fileData : fileDatas) {
				int fileDataType = fileData.getType();
				if (fileDataType == EnumData.AttachType.PICTURE.value()) {
					image = fileData.getDarftUrl();
					break;
				}
			}
		}
		String url = mData.getUrl();
		if (data == null)
			data = new LinksData(image, mData.getTitle(), mData.getContent(), url);
		else {
			if (StrUtil.notEmptyOrNull(image)) {
				data.setImage(image);
			}
			if (StrUtil.notEmptyOrNull(url))
				data.setUrl(url);
		}
	}

	/**
	 * Must run before any load result arrives, because the load callback and fillDataToViews use
	 * the loading dialog and the view fields set here.
	 */
	private void initViews() {
		mSupplyNewLoadingDialog = DialogUtil.commonLoadingDialog(this, "正在加载，请稍候...");
		tvPhone = (TextView) findViewById(R.id.tv_urgent_supply_details_phone);
		tvTitle = (TextView) findViewById(R.id.tv_urgent_supply_details_title);
		tvContent = (TextView) findViewById(R.id.tv_urgent_supply_details_content);
		tvTime = (TextView) findViewById(R.id.tv_urgent_supply_details_time);
		tvRemainingDay = (TextView) findViewById(R.id.tv_urgent_supply_details_remaining_day);
		tvEndDate = (TextView) findViewById(R.id.tv_urgent_supply_details_end_date);
		tvConfirm = (TextView) findViewById(R.id.btn_confrim);
		gvPicture = (GridView) findViewById(R.id.gvPicture);
		llAttach = findViewById(R.id.llAttach);
		llEndDate = (LinearLayout) findViewById(R.id.ll_end_date);

		trUrgentPhone = (TableRow) findViewById(R.id.tr_urgent_supply_details_phone);
		trContactBar = (TableRow) findViewById(R.id.tr_urgent_supply_details_contact_bar);
		tvContactPhone = (TextView) findViewById(R.id.tv_urgent_supply_details_contact_phone);
		tvContactName = (TextView) findViewById(R.id.tv_urgent_supply_details_contact_name);
		tvAttachCount = (TextView) findViewById(R.id.tvAttachCount);

		ivContactAvatar = (CommonImageView) findViewById(R.id.iv_urgent_supply_details_contact_avatar);
		ivAttach = (CommonImageView) findViewById(R.id.ivAttach);

		svContainer = (ScrollView) findViewById(R.id.sv_urgent_supply_container);

		// Taps on these views reach onClickDo, which sends each one on by view id.
		tvConfirm.setOnClickListener(this);
		trContactBar.setOnClickListener(this);
		ViewUtils.bindClickListenerOnViews(this, this,
				R.id.iv_urgent_supply_details_contact_dial);
		fillDataToViews();
	}

	/**
	 * The share icon shows for common urgents or type "2". The right button stays hidden unless
	 * the record's cId matches the viewer's mid, ignoring case, so only the author can open the
	 * edit/delete menu.
	 */
	private void initBanner() {
		if (this.workDetail) {
			this.sharedTitleView.getButtonLeft().setImageResource(
					R.drawable.title_back);
			this.sharedTitleView.getButtonRight2().setImageResource(
					R.drawable.icon_fx);
			this.sharedTitleView.getButtonRight().setImageResource(
					R.drawable.selector_btn_details);
			if (this.mData != null) {
				if (UrgentHandler.isCommonUrgent(this.mData)
						|| "2".equals(
								this.mData.getType())) {
					ViewUtils.showView(this.sharedTitleView.getButtonRight2());
				} else {
					ViewUtils.hideView(this.sharedTitleView.getButtonRight2());
				}
			}
		}
		ViewUtils.hideView(this.sharedTitleView.getButtonRight());
		if (this.mData != null
				&& this.mData.getcId().equalsIgnoreCase(this.getMid())) {
			ViewUtils.showView(this.sharedTitleView.getButtonRight());
		}

	}

	private void initPopup() {
		// Creates a new popup on every fillDataToViews, so each menu action reads the current data
		// field.
		titlePopup = new TitlePopup(this, -2, -2);
		XUtil.initWebViewPopData(this, this.titlePopup,
				new TitlePopup.OnItemOnClickListener() {
					@Override
					public void onItemClick(TitleItem titleItem, int index) {
						// Index 0 opens the link inside the app through a TransData placed on the
						// application class; 1 passes the link to WcAddActivity as text; 2 shares
						// it; 3 opens the URL in an outside viewer through ACTION_VIEW; 4 copies
						// the URL.
						switch (index) {
						case 0:
							if (data != null) {
								TransData transData = new TransData();
								transData.setOuter(false);
								transData.setTransText(data.getUrl());
								transData.setInsideData(data);
								transData.setContentType(EnumData.MsgTypeEnum.LINK
										.value());
								SytevioApplication.transData = transData;
								if (ctx != null)
									ctx.startToActivity(OpenFileActivity.class);
							}
							break;
						case 1:
							if (data != null) {
								Intent addIntent = new Intent(ctx,
										WcAddActivity.class);
								addIntent.putExtra("LinksData", data.toString());
								ctx.startActivity(addIntent);
							}
							break;
						case 2:
							if (data != null) {
								shareTo(data);
							}
							break;
						case 3:
							if (data != null) {
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse(data.getUrl());
								intent.setData(content_url);
								ctx.startActivity(intent);
							}
							break;
						case 4:
							if (data != null
									&& StrUtil.notEmptyOrNull(data.getUrl())) {
								StrUtil.copyText(data.getUrl());
								L.toastShort("已复制到剪切板");
							}
							break;
						}

					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume until one load succeeds, then stops.
		if (!isDataLoaded) {
			loadDetailData();
			switchSupplyNewLoadingDialog(true);
		}
	}

	/**
	 * Called by EventBus for each posted RefreshEvent; only REFRESH_URGENT events reload the
	 * record.
	 */
	public void onEvent(RefreshEvent event) {
		int type = event.type;
		if (type == EnumDataTwo.RefreshEnum.REFRESH_URGENT.getValue()) {
			if (L.D) {
				L.e("刷新urgent 页面");
			}
			loadDetailData();
			switchSupplyNewLoadingDialog(true);
		}
	}

	private void modifyDo() {
		if (this.mData != null) {
			startToActivity(UrgentNewActivity.class, null,
					this.getCoIdParam(), this.mData);
		}
	}

	/**
	 * The server result is not checked: any callback to onResult posts the refresh and closes the
	 * page.
	 */
	private void deleteDo() {
		if (this.mData != null) {
			ServiceParams params = new ServiceParams(
					EnumData.RequestType.URGENT_DELETE.order());
			params.put("nId", this.mData.getnId());
			UserService.getDataFromServer(true, params, new ServiceRequester() {
				@Override
				public void onResult(ResultEx result) {
					RefreshEvent event = new RefreshEvent(
							EnumDataTwo.RefreshEnum.REFRESH_URGENT.getValue());
					// The tag has to be read before mData is cleared. Because this activity is
					// still registered, its own onEvent gets this event; with mData null,
					// loadDetailData skips the reload.
					event.tag = mData.getType();
					mData = null;
					EventBus.getDefault().post(event);
					finish();
				}
			});
		}
	}

	/**
	 * Only the positive button deletes; any button closes the dialog.
	 */
	public void deleteConfirm() {
		Dialog mDialog = DialogUtil.initCommonDialog(this,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							deleteDo();
							break;
						}
						dialog.dismiss();
					}
				}, "确定要删除吗?");
		mDialog.show();
	}

	private void loadDetailData() {
		if (mData != null) {
			// The callback turns the loading dialog off; on success it swaps in the server record
			// and fills the views again.
			UrgentHandler.getUrgentDetail(mData.getnId(), 1, new ServiceRequester() {
				@Override
				public void onResult(ResultEx result) {
					switchSupplyNewLoadingDialog(false);
					if (result.isSuccess()) {
						isDataLoaded = true;
						mData = result.getDataObject(UrgentData.class);
						fillDataToViews();
					}
				}
				@Override
				public void onError(Integer object) {
					super.onError(object);
					onLoadDetailError();
				}
			});
		}
	}
	/**
	 * A failed load sends the user to PageErrorActivity and closes this page, so it never stays
	 * half filled.
	 */
	private void onLoadDetailError() {
		switchSupplyNewLoadingDialog(false);
		startToActivity(PageErrorActivity.class);
		finish();
	}

	/**
	 * Safe to call many times; it resets every view from mData, including visibility, and does
	 * nothing while mData is null.
	 */
	private void fillDataToViews() {
		if (mData != null) {
			initBanner();
			initPopup();
			initLinksData();
			tvTitle.setText(mData.getTitle());
			tvContent.setText(ExpressionUtil.getExpressionString(this, mData.getContent()));
			tvContent.setMovementMethod(CustomLinkMovementMethod.getInstance());

			Long cDate = mData.getcDate();
			Long eDate = mData.geteDate();
			String text = TimeUtils.getDateMDHMFromLong(cDate);
			Integer count = mData.getrCnt();
			// A null view count shows as 0.
			String strBrows = count == null ? ("0") + "" : ((count) + "");
			text = text+ "  浏览量："+ strBrows;
			tvTime.setText(text);

			tvPhone.setText(ExpressionUtil.getExpressionString(this, mData.getnMobile()));

			long days = 0;
			// Whole days from now to the end, rounded down by integer division. Example: 36 hours
			// left gives 129600000 / 86400000 = 1 day. If the end date is missing, or already
			// past, this shows 0.
			long now = System.currentTimeMillis();
			if (eDate != null && eDate > now) {
				days = (eDate - now) / (24 * 60 * 60 * 1000);
			}
			String remainingDat = "还有" + days + "天结束";
			tvRemainingDay.setText(remainingDat);

			BaseUtils.stripUnderlines(tvPhone);
			// A missing end date prints today's date instead.
			String endDateStr = "结束时间：" + TimeUtils.getDateYMDFromLong(eDate == null ? System.currentTimeMillis() : eDate);
			tvEndDate.setText(endDateStr);
			SelData contact = ContactUtil.getCMByMid(mData.getcId(), null);
			if (contact != null) {
				getBitmapUtil().loadRound(ivContactAvatar,
						contact.getmLogo(),
						EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
				tvContactPhone.setText(mData.getnMobile());
				tvContactName.setText(contact.getmName());
			}

			// A record that isCommonUrgent rejects counts as finished: the button shows a disabled
			// done label and the end date row is hidden.
			if (!UrgentHandler.isCommonUrgent(mData)) {
				tvConfirm.setText("已完成");
				tvConfirm.setEnabled(false);
				llEndDate.setVisibility(View.GONE);
			} else {
				tvConfirm.setText("完成");
				tvConfirm.setEnabled(true);
				llEndDate.setVisibility(View.VISIBLE);
			}
			// The author sees the complete button and their own phone row; anyone else sees the
			// contact bar for chatting or dialing the author.
			if (getMid().equalsIgnoreCase(mData.getcId())) {
				tvConfirm.setVisibility(View.VISIBLE);
				trContactBar.setVisibility(View.GONE);
				trUrgentPhone.setVisibility(View.VISIBLE);
			} else {
				tvConfirm.setVisibility(View.GONE);
				trContactBar.setVisibility(View.VISIBLE);
				trUrgentPhone.setVisibility(View.GONE);
			}
			// The type check comes after the author check, so type "2" hides the button even for
			// the author, and type "1" shows it even for others.
			if ("2".equals(mData.getType())) {
				tvConfirm.setVisibility(View.GONE);
			} else if ("1".equals(
					mData.getType())) {
				tvConfirm.setVisibility(View.VISIBLE);
			}
			fillFileViews();
		}
	}

	/**
	 * Splits attachments in one pass: pictures and videos go to the grid, everything else is
	 * counted in the attachment row. For example, 2 pictures, 1 video and 3 documents give a grid
	 * of 3 and a count of "3".
	 */
	private void fillFileViews() {
		List<AttachmentData> attachDatas = mData.getAttachDatas();
		if (StrUtil.listIsNull(attachDatas)) {
			gvPicture.setVisibility(View.GONE);
			llAttach.setVisibility(View.GONE);
		} else {
			final ArrayList<AttachmentData> picsData = new ArrayList<AttachmentData>();
			final ArrayList<AttachmentData> filesData = new ArrayList<AttachmentData>();
			for (AttachmentData attachData : attachDatas) {
				if (attachData.getType() == EnumData.AttachType.PICTURE.value()
						|| attachData.getType() == EnumData.AttachType.VIDEO.value()) {
					picsData.add(attachData);
				} else {
					filesData.add(attachData);
				}
			}

			if (StrUtil.listIsNull(picsData)) {
				gvPicture.setVisibility(View.GONE);
			} else {
				XUtil.setPicView(this, gvPicture, picsData);
				gvPicture.setVisibility(View.VISIBLE);
			}

			if (StrUtil.listIsNull(filesData)) {
				llAttach.setVisibility(View.GONE);
			} else {
				llAttach.setVisibility(View.VISIBLE);
				tvAttachCount.setText(String.valueOf(filesData.size()));
				ivAttach.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ctx, AttachActivity.class);
						// The file list goes to AttachActivity as the string form of the list.
						intent.putExtra("key_attach", filesData.toString());
						startActivity(intent);
					}
				});
			}
			// Runs only when there are attachments, to bring the view back to the top after the
			// grid and row change size.
			svContainer.smoothScrollTo(0, 0);
		}
	}

	@Override
	protected void onClickDo(View v) {
		// The base class handles the tap first; title buttons have no fixed id here, so they are
		// matched by instance in the default branch.
		super.onClickDo(v);
		switch (v.getId()) {
		case R.id.tr_urgent_supply_details_contact_bar:
			goToTalk();
			break;
		case R.id.iv_urgent_supply_details_contact_dial:
			makePhoneCallDo();
			break;
		case R.id.btn_confrim:
			overUrgentConfirm();
			break;
		default:
			if (v == this.sharedTitleView.getButtonRight()) {
				btRightDo(v);
			} else if (v == this.sharedTitleView.getButtonRight2()) {
				btRight2Do(v);
			}
			break;
		}
	}

	/**
	 * Opens a chat only if the author is found in the local contacts.
	 */
	private void goToTalk() {
		SelData contact = ContactUtil
				.getCMByMid(mData.getcId(), null);
		if (contact != null) {
			Intent intent = new Intent(ctx, TalkActivity.class);
			intent.putExtra("friend_id", mData.getcId());
			intent.putExtra("bWx", false);
			startActivity(intent);
		}
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in but does not place the call; an
	 * exception from starting it is ignored.
	 */
	private void makePhoneCallDo() {
		String mobile = mData.getnMobile();
		if (!StrUtil.isEmptyOrNull(mobile)) {
			try {
				Intent callIntent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + mobile));
				startActivity(callIntent);
			} catch (Exception e) {
			}
		}
	}

	private void overUrgentConfirm() {
		// The dialog closes before the action runs, and only the positive button completes the
		// record.
		Dialog dialog = DialogUtil.initCommonDialog(ctx, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == DialogInterface.BUTTON_POSITIVE) {
					overUrgentDo();
				}
			}
		}, "确定要完成吗？", "提示", "确定", "取消");
		dialog.show();
	}

	/**
	 * Sends the record id and the viewer's mid. Any result posts REFRESH_URGENT tagged with the
	 * record type, which also makes this page reload itself, and then the page closes.
	 */
	private void overUrgentDo() {
		ServiceParams params = new ServiceParams(
				EnumData.RequestType.URGENT_COMPLETE.order());
		params.put("nId", mData.getnId());
		params.put("mid", this.getMid());
		UserService.getDataFromServer(true, params, new ServiceRequester() {
			@Override
			public void onResult(ResultEx result) {
				RefreshEvent event = new RefreshEvent(EnumDataTwo.RefreshEnum.REFRESH_URGENT.getValue());
				event.tag = mData.getType();
				EventBus.getDefault().post(event);
				ctx.finish();
			}
		});
	}

	private void btRight2Do(View v) {
		this.titlePopup.show(v);
	}

	/**
	 * Item ids, not positions, choose the action: 1 edits through UrgentNewActivity and 2 asks
	 * before deleting.
	 */
	protected void btRightDo(View v) {
		if (this.workDetail) {
			TitlePopup titlePopup = new TitlePopup(this, -2, -2);
			XUtil.initWorkWebPopData(this, titlePopup,
					new TitlePopup.OnItemOnClickListener() {
						@Override
						public void onItemClick(TitleItem item, int position) {
							int itemId = item.id;
							switch (itemId) {
							case 1:
								modifyDo();
								break;
							case 2:
								deleteConfirm();
								break;
							}
						}
					});
			titlePopup.show(v);
		}
	}

	/**
	 * Passing true shows the dialog when it is hidden; passing false cancels it.
	 */
	private void switchSupplyNewLoadingDialog(boolean flag) {
		if (mSupplyNewLoadingDialog != null) {
			if (flag && !mSupplyNewLoadingDialog.isShowing()) {
				mSupplyNewLoadingDialog.show();
			} else {
				mSupplyNewLoadingDialog.cancel();
			}
		}
	}

	/**
	 * An image that does not start with "http" is swapped for the remote image when there is one.
	 * With no image, the default share icon is used; with no content, the title is used as the
	 * text.
	 */
	private void shareTo(LinksData data) {
		if (data != null) {
			String img = data.getImage();
			if (img != null && !img.startsWith("http")) {
				if (StrUtil.notEmptyOrNull(data.getRimage())) {
					img = data.getRimage();
				}
			}
			L.e(img);
			String shareUrl = data.getUrl();
			UMImage image = null;
			if (StrUtil.notEmptyOrNull(img)) {
				image = new UMImage(ctx, img);
			} else {
				image = new UMImage(ctx, R.drawable.icon_share_default);
			}
			String title = data.getTitle();
			String content = data.getContent();
			if (StrUtil.isEmptyOrNull(content)) {
				content = title;
			}
			ShareUtil.getInstance(ctx).share(ctx, title, content, image, shareUrl, new UMShareListener() {

				@Override
				public void onResult(SHARE_MEDIA share_media) {
					L.toastShort("分享成功");
				}

				@Override
				public void onError(SHARE_MEDIA share_media,Throwable throwable) {
					String errStr = "分享错误";
                    if(throwable != null)
                    {
                        errStr += "，错误信息：" + throwable.getMessage();
                    }
					L.toastShort(errStr);
				}

				@Override
				public void onCancel(SHARE_MEDIA share_media) {
					L.toastShort("分享取消");
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}
}
