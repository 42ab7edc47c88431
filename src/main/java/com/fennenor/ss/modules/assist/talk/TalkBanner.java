/*
 * Finds the input bar views in the host activity and routes user actions to TalkBarInterface:
 * typed text goes to sendText, a finished voice clip to sendVoice, a typed '@' to artPeople, and
 * Delete to delChar. initView must run after the host has set its layout and before setBarVisual
 * or getEtInput are used. The bar switches between text mode and voice mode. Text mode shows the
 * input field with either Send or the more button, and voice mode shows the hold-to-talk button.
 * The more panel closes whenever the keyboard or voice mode takes over.
 */
package com.fennenor.ss.modules.assist.talk;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.fennenor.ss.R;
import com.fennenor.ss.component.imageselect.SelectMediaUtils;
import com.fennenor.ss.component.utils.locate.LocationActivity;
import com.fennenor.ss.component.utils.sound.AudioRecordUtil;
import com.fennenor.ss.component.utils.sound.SoundPoolUtil;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WPf;
import com.fennenor.ss.data.net.loginreg.LoginUserData;
import com.fennenor.ss.modules.assist.activity.SharedAddLinkActivity;
import com.fennenor.ss.modules.assist.activity.SharedTalkActivity;
import com.fennenor.ss.modules.work.discuss.DiscussProgressActivity;
import com.fennenor.ss.modules.work.file.FileActivity;
import com.meltario.im.JrmfInterface;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.datastorage.file.PathUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 聊天输入栏：文字、按住说话的语音和"更多"面板（图片、视频、文件、文档、链接、位置、红包）。
 * The views live in the host's layout (activity_talk). Each picker answers in the host's
 * onActivityResult under the request code that host handles.
 */
public class TalkBanner {

	/** 录音最短时长（毫秒），更短的录音不发送 */
	private static final long MIN_VOICE_TIME = 1000;

	/**
	 * moreItemClick switches on the index of each label, so moving a label here means moving its
	 * case there too.
	 */
	private static final String[] MORE_ITEMS = { "图片", "视频", "文件", "文档", "链接", "位置", "红包" };

	private SharedTalkActivity<?> ctx;
	private String businessId;
	private TalkBarInterface barInterface;

	private LinearLayout llToolBar;
	private EditText etInput;
	private Button btnSend;
	private Button btnRecorder;
	private ImageButton ibVoice;
	private ImageButton ibAdd;
	private GridView gvTalk;

	/**
	 * startRecord sets voicePath and voiceStart, and stopRecord reads them. bRecording is true
	 * only while a recording that started successfully has not yet been stopped.
	 */
	private boolean bVoiceMode = false;
	private AudioRecordUtil recordUtil;
	private String voicePath;
	private long voiceStart = 0;
	private boolean bRecording = false;

	public TalkBanner(SharedTalkActivity<?> ctx, String businessId, TalkBarInterface barInterface) {
		this.ctx = ctx;
		this.businessId = businessId;
		this.barInterface = barInterface;
	}

	public void initView() {
		llToolBar = (LinearLayout) ctx.findViewById(R.id.llToolBar);
		etInput = (EditText) ctx.findViewById(R.id.etInput);
		btnSend = (Button) ctx.findViewById(R.id.btnSend);
		btnRecorder = (Button) ctx.findViewById(R.id.btnRecorder);
		ibVoice = (ImageButton) ctx.findViewById(R.id.ibVoice);
		ibAdd = (ImageButton) ctx.findViewById(R.id.ibAdd);
		gvTalk = (GridView) ctx.findViewById(R.id.gvTalk);

		gvTalk.setAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, MORE_ITEMS));
		gvTalk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				moreItemClick(position);
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = etInput.getText().toString();
				// Text made only of whitespace is not sent, but any other text is sent untrimmed.
				if (StrUtil.isEmptyOrNull(text.trim())) {
					return;
				}
				// Clearing the field fires afterTextChanged, which hides Send and shows the more
				// button again.
				etInput.setText("");
				barInterface.sendText(text);
				barInterface.scrollToSend();
			}
		});

		ibVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVoiceMode(!bVoiceMode);
			}
		});

		ibAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (gvTalk.getVisibility() == View.VISIBLE) {
					gvTalk.setVisibility(View.GONE);
				} else {
					hideKeyboard();
					gvTalk.setVisibility(View.VISIBLE);
					barInterface.scrollToSend();
				}
			}
		});

		etInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gvTalk.setVisibility(View.GONE);
				barInterface.scrollToSend();
			}
		});

		etInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Delete is reported on key down only, and the listener still returns false for
				// it, so the field deletes the character as usual.
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					barInterface.delChar(event);
				}
				// With "Enter sends" on (SettingTalkActivity), Enter sends the text instead of a new line.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& WPf.getInstance().get("msg_enterbtn_sendmsg", Boolean.class, false)) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						btnSend.performClick();
					}
					// Enter is consumed on both down and up so no new line is inserted, while the
					// send happens once, on down.
					return true;
				}
				return false;
			}
		});

		etInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 输入了一个"@"时选择要提醒的人
				if (count == 1 && s.charAt(start) == '@') {
					barInterface.artPeople();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				boolean hasText = s.toString().trim().length() > 0;
				// Send and the more button share one spot: Send shows while the field holds
				// non-blank text, and the more button shows otherwise.
				btnSend.setVisibility(hasText ? View.VISIBLE : View.GONE);
				ibAdd.setVisibility(hasText ? View.GONE : View.VISIBLE);
			}
		});

		btnRecorder.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startRecord();
					break;
				case MotionEvent.ACTION_UP:
					// 手指移出按钮后松开则取消
					boolean inside = event.getX() >= 0 && event.getY() >= 0 && event.getX() <= v.getWidth()
							&& event.getY() <= v.getHeight();
					// x and y are relative to the button, so inside means 0 <= x <= width and 0 <=
					// y <= height.
					stopRecord(inside);
					break;
				case MotionEvent.ACTION_CANCEL:
					// A gesture cancelled by the system, for example when a parent takes it over,
					// discards the recording.
					stopRecord(false);
					break;
				default:
					break;
				}
				return true;
			}
		});

		// The bar starts in text mode with an empty field, so only the more button shows.
		btnSend.setVisibility(View.GONE);
		setVoiceMode(false);
	}

	/**
	 * Entering voice mode hides the field, Send and the panel and shows the more button. Leaving
	 * it shows the field again but leaves Send and the more button as they were.
	 */
	private void setVoiceMode(boolean voice) {
		bVoiceMode = voice;
		if (voice) {
			hideKeyboard();
			gvTalk.setVisibility(View.GONE);
			etInput.setVisibility(View.GONE);
			btnSend.setVisibility(View.GONE);
			ibAdd.setVisibility(View.VISIBLE);
			btnRecorder.setVisibility(View.VISIBLE);
		} else {
			btnRecorder.setVisibility(View.GONE);
			etInput.setVisibility(View.VISIBLE);
		}
	}

	private void startRecord() {
		barInterface.onSendVoice();
		if (recordUtil == null) {
			recordUtil = new AudioRecordUtil();
		}
		// The file name is the current time to the second with the .amr extension, and voicePath
		// joins it to the voice folder.
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".amr";
		voicePath = PathUtil.getVoicePath() + File.separator + fileName;
		SoundPoolUtil.playSound(ctx);
		recordUtil.init(fileName);
		// If start fails, bRecording stays false, and stopRecord then only resets the button text.
		bRecording = recordUtil.start();
		voiceStart = System.currentTimeMillis();
		btnRecorder.setText("松开 发送");
	}

	private void stopRecord(boolean send) {
		btnRecorder.setText("按住 说话");
		// This also covers an ACTION_UP arriving after onPause has already stopped the recording.
		if (!bRecording) {
			return;
		}
		bRecording = false;
		recordUtil.stop();
		long duration = System.currentTimeMillis() - voiceStart;
		if (!send) {
			new File(voicePath).delete();
			return;
		}
		if (duration < MIN_VOICE_TIME) {
			new File(voicePath).delete();
			L.toastShort("说话时间太短");
			return;
		}
		// The duration is rounded to whole seconds, so 1499 ms gives 1 and 1500 ms gives 2.
		// Anything under 1000 ms never reaches this line.
		int seconds = (int) Math.round(duration / 1000.0);
		barInterface.sendVoice(voicePath, seconds);
		barInterface.scrollToSend();
	}

	private void moreItemClick(int position) {
		gvTalk.setVisibility(View.GONE);
		switch (position) {
		case 0: // 图片 -> 311
			SelectMediaUtils.addPicWithSource(ctx);
			break;
		case 1: // 视频 -> 201
			SelectMediaUtils.addVideo(ctx, 1);
			break;
		case 2: // 本地文件 -> 313
			SelectMediaUtils.addLocalFile(ctx);
			break;
		case 3: // 文档库中的文件 -> 314
			Intent fileIntent = new Intent(ctx, FileActivity.class);
			fileIntent.putExtra("type", EnumData.DocumentType.MY.value());
			fileIntent.putExtra("bChooseMode", true);
			ctx.startActivityForResult(fileIntent, 314);
			break;
		case 4: // 链接 -> 316
			ctx.startActivityForResult(new Intent(ctx, SharedAddLinkActivity.class), 316);
			break;
		case 5: // 位置 -> 119
			ctx.startToActivityForResult(LocationActivity.class, "位置信息", null, null, 119);
			break;
		case 6: // 红包 -> 317
			LoginUserData user = ctx.getLoginUser();
			// When there is no logged-in user, no envelope screen is opened.
			if (user == null) {
				return;
			}
			// A DiscussProgressActivity host opens the group flow and any other host opens the
			// single flow. Both pass businessId and the user's id, name and logo.
			if (ctx instanceof DiscussProgressActivity) {
				JrmfInterface.startGroupEnvelopeForResult(ctx, businessId, user.getMid(), user.getmName(),
						user.getmLogo(), 317);
			} else {
				JrmfInterface.startSingleEnvelopeForResult(ctx, businessId, user.getMid(), user.getmName(),
						user.getmLogo(), 317);
			}
			break;
		default:
			break;
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && etInput != null) {
			imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
		}
	}

	/**
	 * 收起键盘和"更多"面板（点了聊天列表时）
	 */
	public void hideView() {
		hideKeyboard();
		if (gvTalk != null) {
			gvTalk.setVisibility(View.GONE);
		}
	}

	public void setBarVisual(int visibility) {
		llToolBar.setVisibility(visibility);
		// Hiding the bar also closes the more panel, so the panel cannot stay open without its
		// bar.
		if (visibility != View.VISIBLE) {
			gvTalk.setVisibility(View.GONE);
		}
	}

	public EditText getEtInput() {
		return etInput;
	}

	/**
	 * 离开页面时中断录音，未写完的录音不发送
	 */
	public void onPause() {
		if (bRecording) {
			stopRecord(false);
		}
		hideKeyboard();
	}

	public void onResume() {
		// If the more panel was left open, scrollToSend is called again on return, just as when
		// the panel was opened.
		if (gvTalk != null && gvTalk.getVisibility() == View.VISIBLE) {
			barInterface.scrollToSend();
		}
	}
}
