/*
 * Inflates the comment bar into the host activity's llCommentView and wires its input box and send
 * button. Typing a single '@' while bArt is set calls atPeople, which records the already chosen
 * mids in paramMid and opens the contact picker. The host must forward its onActivityResult here.
 * That method drops the trailing '@' and lets ContactUtil.atReslut insert the picks and return the
 * updated choosePeople. sendComplete resets the text, the picks and the selection after a send.
 */
package com.fennenor.ss.modules.wq.webo.assist;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.data.ArtData;
import com.fennenor.ss.data.ContactIntentData;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 商圈的评论输入条（view_reused_sendcomment），放进页面的 llCommentView 里。可以@人（bArt）：输入一个“@”时打开联系人选择
 * （请求码 3），选中的人以“@名字 ”插入，发送前由调用方换成 getChoosePeople() 里的真实格式。
 */
public class SendCommentView {

	/** ContactUtil.atOthers 打开联系人选择用的请求码。 */
	public static final int REQUEST_AT = 3;

	private SharedDetailTitleActivity ctx;
	private boolean bArt;
	private String coId;
	private View view;
	private EditText etContent;
	private Button btnSend;
	/**
	 * Mentions in the current draft. The map is replaced wholesale by the result of atReslut on
	 * each pick and cleared by sendComplete.
	 */
	private Map<String, ArtData> choosePeople = new HashMap<String, ArtData>();
	/**
	 * Selection state passed to the picker; its earlier picks give paramMid before each open.
	 */
	private ContactIntentData selectData = new ContactIntentData();
	/** 打开联系人选择前已经@过的人，回来时据此算出新加的和去掉的。 */
	private String paramMid = "";

	public SendCommentView(SharedDetailTitleActivity ctx, boolean bArt, String coId) {
		this.ctx = ctx;
		this.bArt = bArt;
		this.coId = coId;
		initView();
	}

	private void initView() {
		ViewGroup parent = (ViewGroup) ctx.findViewById(R.id.llCommentView);
		// Inflated against the parent for layout params but not attached, so a missing
		// llCommentView still yields a view the caller can place via getView.
		view = LayoutInflater.from(ctx).inflate(R.layout.view_reused_sendcomment, parent, false);
		if (parent != null) {
			parent.addView(view);
		}
		etContent = (EditText) view.findViewById(R.id.etContent);
		btnSend = (Button) view.findViewById(R.id.btnSend);
		etContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 输入了一个"@"时选择要提醒的人
				if (bArt && count == 1 && s.charAt(start) == '@') {
					atPeople();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void atPeople() {
		paramMid = selectData.getParamMidStr("", false);
		selectData.setSelCoId(coId);
		ContactUtil.atOthers(ctx, selectData, false);
	}

	public View getView() {
		return view;
	}

	public EditText getEtContent() {
		return etContent;
	}

	/** 点“发送”时执行 listener；没有输入内容时只提示。 */
	public void setBtOnClickListener(final View.OnClickListener listener) {
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty, so the listener never receives a blank
				// comment.
				if (StrUtil.isEmptyOrNull(etContent.getText().toString().trim())) {
					L.toastShort("请输入评论内容~");
					return;
				}
				listener.onClick(v);
			}
		});
	}

	/** 输入框获得焦点并弹出键盘。 */
	public void becomeFocues() {
		etContent.requestFocus();
		XUtil.autoKeyBoardShow(etContent);
	}

	/** 发完一条：清空输入和@的人，收起键盘。 */
	public void sendComplete() {
		etContent.setText("");
		// Both choosePeople and selectData are cleared so the next comment starts with no
		// mentions.
		choosePeople.clear();
		selectData.clear();
		XUtil.hideKeyBoard(etContent);
	}

	public Map<String, ArtData> getChoosePeople() {
		return choosePeople;
	}

	/** 联系人选择（请求码 3）回来时把选中的人插进输入框。 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and cancelled picks are ignored, so the host can forward all of its
		// results here.
		if (requestCode != REQUEST_AT || resultCode != Activity.RESULT_OK) {
			return;
		}
		String content = etContent.getText().toString();
		// Only an '@' at the very end of the text is removed; an '@' typed elsewhere stays.
		if (content.endsWith("@")) {
			// 去掉触发选择的那个“@”
			etContent.setText(content.substring(0, content.length() - 1));
		}
		// atReslut gets the earlier picks and paramMid, and the map it returns replaces
		// choosePeople.
		choosePeople = ContactUtil.atReslut(etContent, coId, paramMid, choosePeople);
	}
}
