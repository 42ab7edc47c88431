/*
 * Shows one notice, named by the "noticeId" intent extra. onCreate binds the views, then getDb
 * reads any stored NoticeDetailData for that id and calls getData at once to request the notice
 * from the server. Only a successful reply with data fills the screen: the reply is saved to the
 * database and setData renders every section. While rendering, setData sends a read report when
 * isRead is "1". The noticeDetail field is shared by the rendering, both click paths and the read
 * report's callback, and each server reply replaces it.
 */
package com.fennenor.ss.modules.work.notice;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.BaseUtils;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.ExpressionUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.data.net.wq.notice.NoticeDepData;
import com.fennenor.ss.data.net.wq.notice.NoticeDetailData;
import com.fennenor.ss.data.net.wq.notice.NoticeManData;
import com.fennenor.ss.modules.assist.PageErrorActivity;
import com.fennenor.ss.modules.assist.attach.AttachActivity;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.CommonImageView;

import java.util.List;

public class NoticeDetailsActivity extends SharedDetailTitleActivity {

	private NoticeDetailsActivity ctx;
	private TextView tvTitle, tvTime, tvContent, tvPerson, tvPersonCount;
	private CommonImageView ivPic;
	private String noticeId;
	/**
	 * Holds the database copy until a server reply arrives. onClick checks it for null only on the
	 * picture path.
	 */
	private NoticeDetailData noticeDetail;
	/**
	 * Kept as a field so the copy option's listener, created before the dialog exists, can dismiss
	 * the dialog it belongs to.
	 */
	private Dialog longDialog;

	public GridView gvPicture;
	public CommonImageView ivAttach;
	public TextView tvAttachCount, tvSendScope;
	public RelativeLayout rlAttach;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_details);
		ctx = this;
		initMain();
		initData();
	}

	private void initData() {
		getDb();
	}

	private void initMain() {
		// The launching intent must carry extras, because getExtras() returns null when there are
		// none and this line would then throw.
		noticeId = getIntent().getExtras().getString("noticeId");
		sharedTitleView.initTopBanner("通知详情");

		tvTitle = (TextView) findViewById(R.id.notice_details_tv_title);
		tvTime = (TextView) findViewById(R.id.notice_details_tv_time);
		tvContent = (TextView) findViewById(R.id.notice_details_tv_content);
		tvPerson = (TextView) findViewById(R.id.notice_details_tv_person);
		tvPersonCount = (TextView) findViewById(R.id.notice_details_tv_person_count);

		ivPic = (CommonImageView) findViewById(R.id.notice_details_iv_pic);
		ivPic.setOnClickListener(this);

		gvPicture = (GridView) findViewById(R.id.gvPicture);
		ivAttach = (CommonImageView) findViewById(R.id.ivAttach);
		tvAttachCount = (TextView) findViewById(R.id.tvAttachCount);
		tvSendScope = (TextView) findViewById(R.id.tvSendScope);
		rlAttach = (RelativeLayout) findViewById(R.id.rlAttach);
	}

	private void setData() {
		// Only the exact value "1", in any letter case, triggers the report. The report's callback
		// then sets the value to "2".
		if (StrUtil.notEmptyOrNull(noticeDetail.getIsRead()) && noticeDetail.getIsRead().equalsIgnoreCase("1")) {
			reporteNoticeRead();
		}
		// Users accepted by judgeCanAdmin for the notice's company get the "统计" button, which
		// opens NoticeAyaActivity from onClick. Everyone else also loses the read/unread count
		// line.
		if (XUtil.judgeCanAdmin(noticeDetail.getgCoId())) {
			sharedTitleView.getButtonStringRight().setText("统计");
			ViewUtils.showView(sharedTitleView.getButtonStringRight());
		} else {
			ViewUtils.hideViews(new View[] { sharedTitleView.getButtonStringRight(), tvPersonCount });
		}
		if (StrUtil.notEmptyOrNull(noticeDetail.getTitle())) {
			tvTitle.setVisibility(View.VISIBLE);

			tvTitle.setText(ExpressionUtil
					.getExpressionString(ctx, noticeDetail.getTitle()));
		} else {
			tvTitle.setVisibility(View.GONE);
		}
		CompanyInfoData coInfo = ContactUtil.getCoInfoByCoId(noticeDetail
				.getgCoId());
		String coName = null;
		if (coInfo != null) {
			coName = coInfo.getCoName();
		}

		if (StrUtil.notEmptyOrNull(noticeDetail.getGmtCreate())) {
			tvTime.setVisibility(View.VISIBLE);
			// If the company name cannot be found, tvTime is still made visible but keeps whatever
			// text it had.
			if (StrUtil.notEmptyOrNull(coName)) {
				tvTime.setText(TimeUtils
						.getTimeYMDHM(noticeDetail.getGmtCreate())
						+ "    "
						+ coName);
			}
		} else {
			tvTime.setVisibility(View.GONE);
		}

		if (StrUtil.notEmptyOrNull(noticeDetail.getContent())) {
			tvContent.setVisibility(View.VISIBLE);
			tvContent.setText(ExpressionUtil.getExpressionString(ctx,
					noticeDetail.getContent()));
		} else {
			tvContent.setVisibility(View.GONE);
		}

		// Returning false leaves the long press unconsumed. The copy option copies the raw
		// content, not the expression-formatted text.
		tvContent.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				longDialog = DialogUtil
						.initLongClickDialog(ctx, null, new String[] { "复制" },
								new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										longDialog.dismiss();
										StrUtil.copyText(noticeDetail
												.getContent());
									}
								});
				longDialog.show();
				return false;
			}
		});

		// A null read count is shown as 0. The unread count is used directly.
		Integer xRead = noticeDetail.getReaded();
		int readed;
		if (xRead == null) {
			readed = 0;
		} else {
			readed = xRead;
		}

		int unread = noticeDetail.getUnread();

		// For example, 3 read and 5 unread build "已读<font color='#45ADFF'>3</font>人    未读<font
		// color='#45ADFF'>5</font>人". Html.fromHtml then colours only the two numbers.
		String personCountStr = "已读" + "<font color=" + "'#45ADFF'" + ">"
				+ readed + "</font>" + "人" + "    " + "未读" + "<font color="
				+ "'#45ADFF'" + ">" + unread + "</font>" + "人";
		tvPersonCount.setText(Html.fromHtml(personCountStr));

		// The publisher line needs two things: a creation time, and a contact found by cId within
		// the notice's company that has a non-empty name.
		if (StrUtil.notEmptyOrNull(noticeDetail.getGmtCreate())) {
			SelData contact = ContactUtil.getCMByMid(noticeDetail.getcId(),
					noticeDetail.getgCoId());
			if (contact != null
					&& StrUtil.notEmptyOrNull(contact.getmName())) {
				tvPerson.setVisibility(View.VISIBLE);
				tvPerson.setText("由" + contact.getmName() + "发布");
			} else {
				tvPerson.setVisibility(View.GONE);
			}
		} else {
			tvPerson.setVisibility(View.GONE);
		}
		// 设置发送范围
		String sendScope = "发送范围:";
		// With neither a department list nor a member list, the scope reads "全组织". In that case
		// tvSendScope keeps its layout visibility, because only the else branch sets it to
		// VISIBLE.
		if (!StrUtil.notEmptyOrNull(noticeDetail.getScDps())
				&& !StrUtil.notEmptyOrNull(noticeDetail.getScMans())) {
			sendScope += "全组织";
		} else {
			// Each list is parsed by fromList and its names are joined with commas, with none
			// after the last. For example, departments A and B with member C give "发送范围:A,B  C".
			// Members only give "发送范围:C".
			StringBuffer sbDep = new StringBuffer();
			StringBuffer sbMan = new StringBuffer();
			if (StrUtil.notEmptyOrNull(noticeDetail.getScDps())) {
				List<NoticeDepData> depDatas = NoticeDepData.fromList(
						NoticeDepData.class, noticeDetail.getScDps());
				if (StrUtil.listNotNull(depDatas)) {
					for (int i = 0; i < depDatas.size(); i++) {
						if (i == depDatas.size() - 1) {
							sbDep.append(XUtil.getDepNameById(depDatas.get(i)
									.getDpId()));
						} else {
							sbDep.append(XUtil.getDepNameById(depDatas.get(i)
									.getDpId())).append(",");
						}
					}
				}
			}
			if (StrUtil.notEmptyOrNull(noticeDetail.getScMans())) {
				List<NoticeManData> manDatas = NoticeManData.fromList(
						NoticeManData.class, noticeDetail.getScMans());
				if (StrUtil.listNotNull(manDatas)) {
					for (int i = 0; i < manDatas.size(); i++) {
						if (i == manDatas.size() - 1) {
							sbMan.append(XUtil.getContactNameById(manDatas.get(
									i).getMid()));
						} else {
							sbMan.append(XUtil.getContactNameById(
									manDatas.get(i).getMid())).append(",");
						}
					}
				}
			}
			tvSendScope.setVisibility(View.VISIBLE);
			if (StrUtil.notEmptyOrNull(sbDep.toString())) {
				sendScope += sbDep.toString() + "  " + sbMan.toString();
			} else {
				sendScope += sbMan.toString();
			}
		}
		tvSendScope.setText(sendScope);

		// Declared final so the click listener can capture it. AttachActivity receives only the
		// string form of the list, under "key_attach".
		final List<AttachmentData> attachs = noticeDetail.getAttach();
		if (StrUtil.listNotNull(attachs)) {
			rlAttach.setVisibility(View.VISIBLE);
			tvAttachCount.setText(String.valueOf(attachs.size()));

			ivAttach.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(NoticeDetailsActivity.this,
							AttachActivity.class);
					intent.putExtra("key_attach",
							attachs.toString());
					startActivity(intent);
				}
			});
		} else {
			rlAttach.setVisibility(View.GONE);
		}

		if (StrUtil.notEmptyOrNull(noticeDetail.getImgUrl())) {
			ivPic.setVisibility(View.VISIBLE);
			this.getBitmapUtil()
					.load(ivPic,
							noticeDetail.getImgUrl(),
							EnumData.ImageThumbTypeEnums.THUMB_MIDDLE.value());
		} else {
			ivPic.setVisibility(View.GONE);
		}

		// The grid is filled unless imgUrl is set and pics has exactly one entry. For example, an
		// imgUrl with one pic leaves the grid unfilled, while an imgUrl with two pics fills it.
		List<AttachmentData> gFiles = noticeDetail.getPics();
		if (StrUtil.listNotNull(gFiles)) {
			if (!StrUtil.notEmptyOrNull(noticeDetail.getImgUrl())
					|| (gFiles.size() != 1)) {
				XUtil.setPicView(ctx, gvPicture, gFiles);
			}
		}
		// Called last, after the title and content text have been set.
		BaseUtils.stripUnderlines(tvContent);
		BaseUtils.stripUnderlines(tvTitle);
	}

	/**
	 * 从本地数据库读取通知详情，再请求后台数据
	 */
	private void getDb() {
		// The fresh object is replaced at once by whatever findById returns for noticeId. That
		// stored copy is not rendered here.
		noticeDetail = new NoticeDetailData();
		noticeDetail = this.getDbUtil().findById(noticeId,
				NoticeDetailData.class);
		getData();
	}

	/**
	 * 从后台获取通知详情
	 */
	private void getData() {

		ServiceParams serviceParams = new ServiceParams(
				EnumData.RequestType.GET_NOTICE_DETAIL.order());
		serviceParams.put("noId", noticeId);
		UserService.getDataFromServer(true, serviceParams,
				new ServiceRequester(this) {
					@Override
					public void onResult(ResultEx result) {
						if (result.isSuccess()) {
							noticeDetail = new NoticeDetailData();
							noticeDetail = result
									.getDataObject(NoticeDetailData.class);
							// A successful reply without a notice shows the deleted toast and
							// leaves the screen unfilled. The stored copy is not removed.
							if (noticeDetail != null) {
								getDbUtil().save(noticeDetail, true);
								setData();
							} else {
								L.toastShort("很抱歉,通知已经被删除!");
							}
						}
					}

					@Override
					public void onError(Integer statusCode) {
						// Only status -303 closes this screen, opening PageErrorActivity in its
						// place. Other errors change nothing.
						if (statusCode.intValue() == -303) {
							startToActivity(PageErrorActivity.class);
							finish();
						}
					}
				});
	}

	/**
	 * 将通知设为已读
	 */
	private void reporteNoticeRead() {
		ServiceParams serviceParams = new ServiceParams(
				EnumData.RequestType.READ_NOTICE.order());
		serviceParams.put("noIds", noticeId);
		UserService.getDataFromServer(false, serviceParams,
				new ServiceRequester() {
					@Override
					public void onResult(ResultEx result) {
						// Runs on every result, successful or not. It marks whatever noticeDetail
						// holds at that moment as "2" and updates that row.
						noticeDetail.setIsRead("2");
						getDbUtil().update(noticeDetail);
					}

				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super.onClick runs first. The stats button passes noticeDetail along even when it is
		// null.
		if (v == ivPic && noticeDetail != null) {

			XUtil.viewPicture(this, noticeDetail.getImgUrl());

		} else if (v == sharedTitleView.getButtonStringRight()) {
			this.startToActivity(NoticeAyaActivity.class, noticeDetail);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MobclickAgent onResume and onPause calls are made in pairs, one in each lifecycle
		// method.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
