/*
 * Screen for publishing or editing an urgent-need post (type "1") or a supply post (type "2").
 * onCreate reads the passed UrgentData, the copy flag and the type; initView then picks the title,
 * builds the UrgentParam with a publish or edit request type and, when data was passed, fills the
 * form at once and again when getUrgentDetail answers. The right title button runs modifyUrgent or
 * publishUrgent, which validate the form, save a WaitSendData row to the local database, attach
 * pictures and hand the row to AttachService before finishing. The validity dialog and the phone
 * editor write straight into param.
 */
package com.fennenor.ss.modules.work.urgent;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fennenor.ss.R;
import com.fennenor.ss.component.AttachService;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.imageselect.SelectMediaUtils;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.view.picture.PictureGridView;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.assist.send.WaitSendData;
import com.fennenor.ss.data.net.loginreg.LoginUserData;
import com.fennenor.ss.modules.work.discuss.ModifySingleActivity;
import com.fennenor.ss.modules.work.urgent.assist.UrgentData;
import com.fennenor.ss.modules.work.urgent.assist.UrgentHandler;
import com.fennenor.ss.modules.work.urgent.assist.UrgentParam;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrgentNewActivity extends SharedDetailTitleActivity {
	
	/**
	 * Intent extra; when true, the passed post only seeds the form and the result is published as
	 * a new post rather than saved as an edit.
	 */
	public static final String KEY_IS_COPY_NEW_SUPPLY = "key_is_copy_new_supply";
	
	//copy成新的补充
	private boolean isCopyNewSupply = false;
	//"1" 急需，"2" 供应
	private String type = "1";
	
	/**
	 * Self reference used inside the anonymous callbacks and for the database and service calls.
	 */
	private UrgentNewActivity ctx;
	
	private UrgentData passedData;
	private UrgentParam param;
	
	private EditText etTitle;
	private EditText etContent;
	private PictureGridView pictrueView;
	/**
	 * Held in a field so the dialog's own click listener can dismiss it.
	 */
	private Dialog timeDlg;
	/**
	 * Sticky: once isbModify sets it true, nothing sets it back to false.
	 */
	private boolean bModify;
	private boolean isSupply;
	
	private TextView tvPhone;
	private TextView tvTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_urgent_new);
		ctx = this;
		passedData = (UrgentData) getDataParam();
		isCopyNewSupply = getIntent().getBooleanExtra(KEY_IS_COPY_NEW_SUPPLY, false);
		type = getIntent().getStringExtra("type");
		if(type==null) type = "1";
		
		// initView relies on passedData, isCopyNewSupply and type all being set above.
		initView();
		initData();
	}

	/**
	 * 是否是修改
	 */
	public boolean isbModify() {
		//修改且不是copy成新的补充
		if(passedData!=null && !isCopyNewSupply)
			bModify = true;
		return bModify;
	}

	private void initView() {
		// A type of "2" from the intent means supply; supply posts have no validity row.
		isSupply = "2".equals(type);
		if(isSupply){
			ViewUtils.hideViews(this, R.id.tr_urgent_time);
			type = "2";
		}
		String rightStr, title;
		if(isbModify()){
			rightStr = getString(R.string.title_button_save);
			// In edit mode the stored post's own type wins, so a supply post opened without the
			// type extra is still edited as supply.
			if("2".equals(passedData.getType())){
				isSupply = true;
				type = "2";
			}
			title = getString(isSupply?R.string.str_edit_supply:R.string.str_edit_urgent);
		} else {
			rightStr = getString(R.string.bt_publish);
			title = getString(isSupply?R.string.str_send_supply:R.string.str_send_urgent);
		}
		sharedTitleView.initTopBanner(title, rightStr);

		tvPhone = (TextView) findViewById(R.id.tv_urgent_phone);
		tvTime = (TextView) findViewById(R.id.tv_urgent_time);
		etTitle = (EditText) findViewById(R.id.et_newbuisness_title);
		etContent = (EditText) findViewById(R.id.et_newbuisness_content);
		String edtHint = isSupply?"我的供应":"我的需求";
		etTitle.setHint(edtHint);
		etContent.setHint("详细描述一下");

		// 初始化图片 gridview
		initPicView();

		// param has to exist before initPassedView, which writes the mobile and validity into it;
		// the detail request goes out first, and its reply runs initPassedView again with the
		// fetched data.
		if(passedData!=null) {
			int requestType;
			if(isCopyNewSupply)
				requestType = EnumData.RequestType.URGENT_PUBLISH.order();
			else
				requestType = EnumData.RequestType.URGENT_EDIT.order();
			param = new UrgentParam(requestType);
			param.setType(type);
			getModifyData();
			initPassedView();
		} else {
			param = new UrgentParam(EnumData.RequestType.URGENT_PUBLISH.order());
			param.setType(type);
			LoginUserData loginUser = getLoginUser();
			if (loginUser != null) {
				tvPhone.setText(loginUser.getMobile());
				param.setnMobile(loginUser.getMobile());
			}
			// New posts default to 30 days of validity, shown as the 1月 option that modifyTime
			// also maps to "30".
			String dayInit = "30";
			tvTime.setText("1月");
			param.setnValid(dayInit);
		}
		
		ViewUtils.bindClickListenerOnViews(this, this, R.id.tr_urgent_time,
				R.id.tr_urgent_phone);
	}

	private void getModifyData() {
		UrgentHandler.getUrgentDetail(passedData.getnId(), 1, new ServiceRequester(){

			@Override
			public void onResult(ResultEx result) {
				UrgentData tmpData = result.getDataObject(UrgentData.class);
				if(tmpData!=null){
					passedData = tmpData;
					initPassedView();
				}
			}
		});
	}

	private void initPassedView() {
		String title = passedData.getTitle();
		if (StrUtil.notEmptyOrNull(title)) {
			etTitle.setText(title);
			etTitle.setSelection(title.length());
		}
		String content = passedData.getContent();
		if (StrUtil.notEmptyOrNull(content)) {
			etContent.setText(content);
			etContent.setSelection(content.length());
		}
		String mobile = passedData.getnMobile();
		if (StrUtil.notEmptyOrNull(mobile)) {
			tvPhone.setText(mobile);
			param.setnMobile(mobile);
		}

		// Common urgent and supply posts hide the validity row; supply gets a fixed 30 days while
		// a common urgent post leaves nValid as it was. Any other urgent post shows the row reset
		// to 30 days, not to its stored value.
		if (UrgentHandler.isCommonUrgent(passedData) || isSupply) {
			ViewUtils.hideViews(ctx, R.id.tr_urgent_time);
			if(isSupply)
				param.setnValid("30");
		} else {
			ViewUtils.showViews(ctx, R.id.tr_urgent_time);
			String dayInit = "30";
			tvTime.setText("1月");
			param.setnValid(dayInit);
		}
		
		GlobalUtil.setFileView(passedData.getFiles(), pictrueView);
	}

	private void initData() {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		backDo();
	}

	/**
	 * Empties the application-wide list of selected images so picks made on this screen do not
	 * stay in it; both the back key and the left title button run it.
	 */
	private void backDo() {
		SytevioApplication.getInstance().getSelectedImgs().clear();
	}

	@Override
	public void onClickDo(View v) {

		if (v == sharedTitleView.getButtonLeft()) {
			backDo();
			finish();
		} else if (v == sharedTitleView.getButtonStringRight()) {

			// Edit mode saves through modifyUrgent; new posts and copies go through publishUrgent.
			if(isbModify())
				modifyUrgent();
			else
				publishUrgent();
		} else if (v.getId() == R.id.tr_urgent_time) {
			modifyTime();
		} else if (v.getId() == R.id.tr_urgent_phone) {
			modifyPhone();
		}
	}

	private void modifyUrgent() {
		if (passedData != null) {
			String title = etTitle.getText().toString();
			String content = etContent.getText().toString();
			String phone = tvPhone.getText().toString();

			// Checks run in this order and stop at the first failure: title, content, phone, then
			// a phone shorter than 11 characters.
			if (StrUtil.isEmptyOrNull(title)) {
				L.toastShort("请输入你的需求");
			} else if (StrUtil.isEmptyOrNull(content)) {
				L.toastLong("请输入详细描述");
			} else if (StrUtil.isEmptyOrNull(phone)) {
				L.toastLong("请输入联系电话");
			} else if (phone.length() < 11) {
				L.toastShort("手机号码格式不正确");
			} else {

				// 判断是否有修改
				if (!title.equalsIgnoreCase(passedData.getTitle())) {
					// Only fields that differ from the stored post are set on param; the
					// comparison ignores letter case, so a change only in case is not sent.
					param.setnTitle(title);
				}
				if (!content.equalsIgnoreCase(passedData.getContent()))
					param.setnContent(content);

				if (!phone.equalsIgnoreCase(passedData.getnMobile())) {
					param.setnMobile(phone);
				}
				param.put("type", type);
				
				// 图片判断修改
				String passedFile = passedData.getFiles();
				// Current picture paths are compared with the stored attachments index by index:
				// fEdit is NO only when both lists have the same length and each path equals the
				// attachment URL at that index. Example: two stored pictures kept in order give
				// NO; removing one gives lengths 1 and 2, so YES.
				ArrayList<String> paths = pictrueView.getAddedPaths();
				if (StrUtil.notEmptyOrNull(passedFile)) {
					List<AttachmentData> attDatas = JSON.parseArray(passedFile,
							AttachmentData.class);
					if (StrUtil.listNotNull(paths)) {
						if (paths.size() == attDatas.size()) {
							boolean modify = false;
							for (int i = 0; i < paths.size(); i++) {
								String tmpPath = paths.get(i);
								AttachmentData tmpData = attDatas.get(i);

								if (!tmpPath.equalsIgnoreCase(tmpData.getUrl())) {
									modify = true;
									break;
								}
							}

							if (modify) {
								param.setfEdit(WorkEnum.FileEditEnum.YES.value());
							} else {
								param.setfEdit(WorkEnum.FileEditEnum.NO.value());
							}
						} else {
							param.setfEdit(WorkEnum.FileEditEnum.YES.value());
						}
					} else {
						// 修改为空
						param.setfEdit(WorkEnum.FileEditEnum.YES.value());
						param.setFiIds("");
					}
				} else {
					if (StrUtil.listNotNull(paths)) {
						param.setfEdit(WorkEnum.FileEditEnum.YES.value());
					} else {
						param.setfEdit(WorkEnum.FileEditEnum.NO.value());
					}
				}

				// Nothing changed, so finish without queuing a request. Besides the explicit
				// common-urgent check, nValid must still be unset, and initPassedView assigns it
				// on every other path.
				if (param.getnTitle() == null
						&& param.getnContent() == null
						&& param.getnMobile() == null
						&& param.getfEdit() == WorkEnum.FileEditEnum.NO.value()
						&& UrgentHandler.isCommonUrgent(passedData)
						&& param.getnValid() == null) {
					if (L.D) {
						L.e("没有需要修改的，直接返回");
					}
					finish();
				} else {
					param.setnId(passedData.getnId());
					// The edit is queued as a WaitSendData row holding the serialized param, the
					// title and the current time; a null title here means the title did not
					// change.
					WaitSendData waitSendData = new WaitSendData(
							EnumData.RequestType.URGENT_EDIT.order(),
							param.getnTitle(), TimeUtils.getLongTime(),
							param.toString(), getCoIdParam());
					ctx.getDbUtil().save(waitSendData, false);
					// Pictures are attached to the row findTop returns, only when they changed,
					// and that same row is passed to AttachService under key_attach_op.
					WaitSendData top = ctx.getDbUtil().findTop(WaitSendData.class);
					if (top != null
							&& param.getfEdit() == WorkEnum.FileEditEnum.YES.value()) {
						SelectMediaUtils.saveSendFile(top, pictrueView, ctx);
					}
					Intent intent = new Intent(ctx, AttachService.class);
					intent.putExtra("key_attach_op", top);
					ctx.startService(intent);

					finish();
				}
			}
		}
	}

	private void publishUrgent() {
		String title = etTitle.getText().toString();
		String content = etContent.getText().toString();
		String phone = tvPhone.getText().toString();

		if (StrUtil.isEmptyOrNull(title)) {
			L.toastShort("请输入你的需求");
		} else if (StrUtil.isEmptyOrNull(content)) {
			L.toastLong("请输入详细描述");
		} else if (StrUtil.isEmptyOrNull(param.getnMobile())) {
			L.toastLong("请输入联系电话");
		} else if (phone.length() < 11) {
			L.toastShort("手机号码格式不正确");
		} else {
			param.setnTitle(title);
			param.setnContent(content);
			param.put("type", type);
			param.setmCoId(SytevioApplication.getgMCoId());
			WaitSendData waitSendData = new WaitSendData(
					EnumData.RequestType.URGENT_PUBLISH.order(),
					param.getnTitle(), TimeUtils.getLongTime(),
					param.toString(), getCoIdParam());
			ctx.getDbUtil().save(waitSendData, false);

			ArrayList<String> paths = new ArrayList<String>();
			paths = pictrueView.getAddedPaths();
			WaitSendData top = ctx.getDbUtil().findTop(WaitSendData.class);
			// Unlike editing, pictures are saved whenever any were added.
			if (StrUtil.listNotNull(paths) && top != null) {
				SelectMediaUtils.saveSendFile(top, pictrueView, ctx);
			}
			Intent intent = new Intent(ctx, AttachService.class);
			intent.putExtra("key_attach_op", top);
			ctx.startService(intent);

			finish();
		}

	}

	private void modifyTime() {

		timeDlg = DialogUtil.initLongCheckedClickDialog(ctx, "有效时间",
				new String[] { "1季度", "1月", "1周", "1天" }, tvTime.getText()
						.toString(), "逾期后，该条急需自动变为\"已完成\"状态",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TextView tv = (TextView) v
								.findViewById(R.id.tv_dlg_title);
						timeDlg.dismiss();
						String timeStr = tv.getText().toString();
						tvTime.setText(timeStr);
						// Maps the chosen label to days of validity, for example 1周 becomes "7"
						// and 1季度 becomes "120"; a label outside these four still updates tvTime
						// but leaves nValid as it was.
						switch (timeStr) {
						case "1季度":
							param.setnValid("120");
							break;
						case "1月":
							param.setnValid("30");
							break;
						case "1周":
							param.setnValid("7");
							break;
						case "1天":
							param.setnValid("1");
							break;
						}
					}
				});

		timeDlg.show();
	}

	private void modifyPhone() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("title", getString(R.string.str_phone));
		param.put("name", tvPhone.getText().toString());
		// Request code 1 is read back in onActivityResult, which expects the edited number under
		// the same "name" key.
		startToActivityForResult(ModifySingleActivity.class, param, 1);

	}

	/** 添加图片 gridview 视图 */
	private void initPicView() {
		LinearLayout llPic = (LinearLayout) findViewById(R.id.ll_newbuisness_pic);
		pictrueView = new PictureGridView(ctx);
		pictrueView.setSingleAdd(true);
		llPic.addView(pictrueView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Picture selection results are passed on for every request code and result, before the OK
		// check.
		SelectMediaUtils.onMediaResult(ctx, pictrueView, requestCode,
				resultCode, data);

		// -1 is Activity.RESULT_OK; cancelled or failed results stop here.
		if (resultCode != -1)
			return;

		switch (requestCode) {
		case 1:
			String name = data.getStringExtra("name");
			tvPhone.setText(name);
			param.setnMobile(name);
			break;
		}
	}
}
