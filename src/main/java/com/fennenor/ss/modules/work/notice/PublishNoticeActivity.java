/*
 * Builds a notice from the form and hands it to a background queue instead of sending it directly.
 * publish checks the title and content, then saves a WaitSendData carrying the serialized
 * NoticeParams. It reads back findTop's row to get its gId, saves picture and file uploads under
 * that gId and starts AttachService with the row. File attachments are collected in
 * onActivityResult, while pictures live in PictureGridView and the app-wide selected image list.
 * backDo clears that image list on every exit.
 */
package com.fennenor.ss.modules.work.notice;

import java.io.File;
import java.util.ArrayList;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.AttachService;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.imageselect.SelectMediaUtils;
import com.fennenor.ss.component.view.picture.PictureGridView;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.assist.send.WaitSendData;
import com.fennenor.ss.data.net.assist.send.WaitUpFileData;
import com.fennenor.ss.data.net.wq.notice.NoticeData;
import com.fennenor.ss.data.net.wq.notice.NoticeDetailData;
import com.fennenor.ss.data.net.wq.notice.params.NoticeParams;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.ViewUtils;

/**
 * Writes a notice to the whole organisation: title, text, pictures and file attachments. Opened
 * with a NoticeData (clone from the inbox), the form starts with that notice's title and text.
 * The notice is queued as a WaitSendData(PUBLISH_NOTICE) with NoticeParams; AttachService uploads
 * the files (NOTICE_UP_FILE), sets fiId and sends it.
 */
public class PublishNoticeActivity extends SharedDetailTitleActivity {

	/** Request code of the local file picker (SelectMediaUtils.addLocalFile). */
	private static final int REQ_LOCAL_FILE = 313;

	private PublishNoticeActivity ctx;
	private EditText etTitle;
	private EditText etContent;
	private PictureGridView pictureView;
	private TextView tvAttach;
	/**
	 * Local file paths picked for attachment. Each is checked to exist, be non-empty and be under
	 * the size limit, and a path is never added twice.
	 */
	private ArrayList<String> attachPaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_notice);
		ctx = this;
		// The right-hand string button set here is the one onClickDo treats as publish.
		sharedTitleView.initTopBanner(getString(R.string.notice_new), getString(R.string.bt_publish));
		etTitle = (EditText) findViewById(R.id.et_newbuisness_title);
		etContent = (EditText) findViewById(R.id.et_newbuisness_content);
		tvAttach = (TextView) findViewById(R.id.tv_notice_attach);
		LinearLayout llPic = (LinearLayout) findViewById(R.id.ll_newbuisness_pic);
		pictureView = new PictureGridView(ctx);
		llPic.addView(pictureView);
		ViewUtils.bindClickListenerOnViews(this, this, R.id.tr_notice_attach);
		initClone();
	}

	/** A cloned notice: its title, and the full text when its detail was cached, else the summary. */
	private void initClone() {
		// Only a NoticeData parameter fills the form, so any other parameter leaves it empty.
		if (!(getDataParam() instanceof NoticeData)) {
			return;
		}
		NoticeData notice = (NoticeData) getDataParam();
		if (StrUtil.notEmptyOrNull(notice.getTitle())) {
			etTitle.setText(notice.getTitle());
			// Puts the cursor after the copied title.
			etTitle.setSelection(notice.getTitle().length());
		}
		String content = notice.getSummary();
		if (StrUtil.notEmptyOrNull(notice.getId())) {
			// The full text comes from the locally cached NoticeDetailData for that id. The
			// summary is used only when no cached detail with content exists.
			NoticeDetailData detail = getDbUtil().findById(notice.getId(), NoticeDetailData.class);
			if (detail != null && StrUtil.notEmptyOrNull(detail.getContent())) {
				content = detail.getContent();
			}
		}
		if (StrUtil.notEmptyOrNull(content)) {
			etContent.setText(content);
		}
	}

	@Override
	protected void onClickDo(View v) {
		// The back button in the title clears the picked pictures before closing, the same as the
		// hardware back key.
		if (v == sharedTitleView.getButtonLeft()) {
			backDo();
			finish();
		} else if (v == sharedTitleView.getButtonStringRight()) {
			publish();
		} else if (v.getId() == R.id.tr_notice_attach) {
			SelectMediaUtils.addLocalFile(ctx);
		}
	}

	@Override
	public void onBackPressed() {
		// The screen is finishing before the image list is cleared. Both happen on the same call,
		// so the next editor starts empty.
		super.onBackPressed();
		backDo();
	}

	private void backDo() {
		// The picked pictures are held app-wide; they must not carry into the next editor.
		SytevioApplication.getInstance().getSelectedImgs().clear();
	}

	/**
	 * The organisation is taken in this order: the launch parameter, then the cloned notice's
	 * gCoId, then the app's current organisation.
	 */
	private String getCoId() {
		if (StrUtil.notEmptyOrNull(getCoIdParam())) {
			return getCoIdParam();
		}
		if (getDataParam() instanceof NoticeData && StrUtil.notEmptyOrNull(((NoticeData) getDataParam()).getgCoId())) {
			return ((NoticeData) getDataParam()).getgCoId();
		}
		return SytevioApplication.getgMCoId();
	}

	private void publish() {
		String title = etTitle.getText().toString().trim();
		String content = etContent.getText().toString().trim();
		// The title is checked before the content. The first empty one shows its toast and returns
		// before anything is saved.
		if (StrUtil.isEmptyOrNull(title)) {
			L.toastShort(getString(R.string.notice_title_null));
			return;
		}
		if (StrUtil.isEmptyOrNull(content)) {
			L.toastShort(getString(R.string.notice_content_null));
			return;
		}
		String coId = getCoId();
		NoticeParams params = new NoticeParams(EnumData.RequestType.PUBLISH_NOTICE.order());
		params.setContent(content);
		params.put("title", title);
		params.setmCoId(coId);
		WaitSendData waitSendData = new WaitSendData(EnumData.RequestType.PUBLISH_NOTICE.order(), title,
				TimeUtils.getLongTime(), params.toString(), coId);
		// The queued row is saved first, and findTop must return that row so the uploads below
		// attach to its gId. If findTop returns nothing, the method stops and the screen stays
		// open.
		getDbUtil().save(waitSendData, false);
		WaitSendData top = getDbUtil().findTop(WaitSendData.class);
		if (top == null) {
			return;
		}
		if (StrUtil.listNotNull(pictureView.getAddedPaths())) {
			// Picture uploads are saved only when the grid has added paths.
			SelectMediaUtils.saveSendFile(top, pictureView, ctx);
		}
		for (String path : attachPaths) {
			// Each attachment becomes its own WaitUpFileData of the FILE type, linked to the
			// queued notice through gId.
			getDbUtil().save(new WaitUpFileData(top.getgId(), path, EnumData.AttachType.FILE.value()));
		}
		Intent intent = new Intent(ctx, AttachService.class);
		// The queued row goes to AttachService under "key_attach_op", and the service sends it
		// once the files are uploaded.
		intent.putExtra("key_attach_op", top);
		startService(intent);
		// The images are cleared and the screen closed only after the service has been started.
		backDo();
		finish();
	}

	/**
	 * Lists the file names, not full paths, one per line. For example, /a/x.pdf and /b/y.doc show
	 * as x.pdf and y.doc on two lines.
	 */
	private void showAttachs() {
		if (attachPaths.isEmpty()) {
			tvAttach.setText("");
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (String path : attachPaths) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(new File(path).getName());
		}
		tvAttach.setText(sb.toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to SelectMediaUtils first, so picture picks reach pictureView. Only a
		// successful file-picker result with extras gets past the check below.
		SelectMediaUtils.onMediaResult(ctx, pictureView, requestCode, resultCode, data);
		if (resultCode != RESULT_OK || requestCode != REQ_LOCAL_FILE || data == null || data.getExtras() == null) {
			return;
		}
		String path = data.getExtras().getString("FILE-PATH");
		if (StrUtil.isEmptyOrNull(path)) {
			return;
		}
		File file = new File(path);
		// A missing or 0-byte file is rejected. The limit is 300 × 1024 × 1024 = 314572800 bytes,
		// and a file of exactly that size is also refused because the test is >=.
		if (!file.exists() || file.length() <= 0) {
			L.toastShort("文件不存在!");
		} else if (file.length() >= 300 * 1024 * 1024) {
			L.toastShort("文件大小不能超过300MB!");
		} else if (!attachPaths.contains(path)) {
			attachPaths.add(path);
			showAttachs();
		}
	}
}
