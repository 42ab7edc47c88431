/*
 * Forwarding screen for whatever SytevioApplication.transData holds. It shows a one-line
 * description of the content and offers a colleague, a group chat or a document folder as the
 * target. The target screens do the actual sending, and this screen only starts them and passes
 * the target. transData is the shared state: if it is null at create or on resume the screen
 * finishes, and back clears it so nothing is forwarded later. getInstance returns the instance
 * stored in onCreate.
 */
package com.fennenor.ss.modules.wq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.data.ContactReturnData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.TransData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.html.LinksData;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.modules.assist.talk.TalkDataHandler;
import com.fennenor.ss.modules.work.discuss.DiscussActivity;
import com.fennenor.ss.modules.work.file.FileActivity;
import com.fennenor.ss.modules.wq.talk.TalkActivity;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;

/**
 * 转发：SytevioApplication.transData 里放着要转发的内容，这里选择发给谁（同事、群聊）或存到文档。
 * The chosen target screen sends it (TalkActivity and DiscussProgressActivity read transData when
 * they open; FileActivity uploads it and then finishes this screen through getInstance()).
 */
public class OpenFileActivity extends SharedDetailTitleActivity {

	/**
	 * Request code of the contact chooser, matched in onActivityResult.
	 */
	private static final int REQ_CONTACT = 0;

	/**
	 * Set only in onCreate and not cleared anywhere in this class.
	 */
	private static OpenFileActivity instance;

	public static OpenFileActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_open_file);
		sharedTitleView.initTopBanner("转发");

		TransData transData = SytevioApplication.transData;
		// With nothing to forward the screen closes, and the return skips all view setup.
		if (transData == null) {
			finish();
			return;
		}
		TextView tvContent = (TextView) findViewById(R.id.tvTransContent);
		tvContent.setText(describe(transData));

		// 只有附件能存进文档
		if (!(transData.getInsideData() instanceof AttachmentData)) {
			ViewUtils.hideViews(new View[] { findViewById(R.id.tv_zf_myfile), findViewById(R.id.tv_zf_cofile) });
		}
		ViewUtils.bindClickListenerOnViews(this, this, R.id.tv_zf_contact, R.id.tv_zf_discuss, R.id.tv_zf_myfile,
				R.id.tv_zf_cofile);
	}

	/**
	 * Picks the first case that fits: outer media with a path, then attachments, links, the plain
	 * message types, the inside data's own text and finally the forwarded text. For example, a
	 * video attachment named a.mp4 gives "[视频]a.mp4", while an attachment of any type other than
	 * image or video gets the file prefix.
	 */
	private String describe(TransData transData) {
		int type = transData.getContentType();
		if (transData.isOuter() && transData.getMediaData() != null) {
			return "[文件]" + transData.getMediaData().getPath();
		}
		if (transData.getInsideData() instanceof AttachmentData) {
			AttachmentData att = (AttachmentData) transData.getInsideData();
			return (type == EnumData.MsgTypeEnum.IMAGE.value() ? "[图片]" : type == EnumData.MsgTypeEnum.VIDEO.value() ? "[视频]" : "[文件]")
					+ (StrUtil.notEmptyOrNull(att.getName()) ? att.getName() : "");
		}
		if (transData.getInsideData() instanceof LinksData) {
			LinksData linksData = (LinksData) transData.getInsideData();
			// The link's title is used when present, otherwise the forwarded text.
			return "[链接]" + (StrUtil.notEmptyOrNull(linksData.getTitle()) ? linksData.getTitle() : transData.getTransText());
		}
		if (type == EnumData.MsgTypeEnum.IMAGE.value()) {
			return "[图片]";
		} else if (type == EnumData.MsgTypeEnum.VOICE.value()) {
			return "[语音]";
		} else if (type == EnumData.MsgTypeEnum.VIDEO.value()) {
			return "[视频]";
		} else if (type == EnumData.MsgTypeEnum.LOCATION.value()) {
			return "[位置]";
		} else if (type == EnumData.MsgTypeEnum.FILE.value()) {
			return "[文件]";
		}
		// This is reached only by content of no listed type. It uses TalkDataHandler's text for
		// the inside data and shows an empty string instead of null.
		if (transData.getInsideData() != null) {
			String content = TalkDataHandler.getContent(transData.getInsideData());
			return content == null ? "" : content;
		}
		return transData.getTransText() == null ? "" : transData.getTransText();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_zf_contact) {
			// Opens the contact chooser for the current organisation. The choice comes back
			// through SytevioApplication's mAtData, not through the result Intent.
			ContactUtil.chooseAdmin(this, "发送给", REQ_CONTACT, SytevioApplication.getgMCoId());
		} else if (id == R.id.tv_zf_discuss) {
			startToActivity(DiscussActivity.class, null, SytevioApplication.getgMCoId());
		} else if (id == R.id.tv_zf_myfile || id == R.id.tv_zf_cofile) {
			Intent intent = new Intent(this, FileActivity.class);
			// The tapped row chooses between my documents and company documents, and FileActivity
			// opens with bChooseMode set to false.
			intent.putExtra("type", id == R.id.tv_zf_myfile ? EnumData.DocumentType.MY.value()
					: EnumData.DocumentType.COMPANY.value());
			intent.putExtra("bChooseMode", false);
			startActivity(intent);
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_CONTACT && resultCode == Activity.RESULT_OK) {
			ContactReturnData dataReturn = SytevioApplication.getInstance().getmAtData();
			// Cleared straight after reading so a later chooser result cannot reuse this contact.
			SytevioApplication.getInstance().setmAtData(null);
			if (dataReturn != null && dataReturn.getAdminContact() != null) {
				// 聊天页打开时发送 transData
				Intent intent = new Intent(this, TalkActivity.class);
				// The chosen contact's sId opens the chat as friend_id. This screen finishes so
				// that returning does not show it again.
				intent.putExtra("friend_id", dataReturn.getAdminContact().getsId());
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 目标页面返回时已清掉转发内容
		if (SytevioApplication.transData == null) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clearing transData after leaving means no later screen picks up the abandoned forward.
		SytevioApplication.transData = null;
	}
}
