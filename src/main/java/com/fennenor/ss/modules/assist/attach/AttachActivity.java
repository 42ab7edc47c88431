/*
 * Creates an AttachUtils for this screen with adding turned off and gives it the attachments
 * parsed from the intent extra. AttachUtils then builds the list. While the screen is in front,
 * the AttachUtils download receiver, if there is one, is registered for the DownloadCountService
 * action at the highest priority. It is unregistered in onPause.
 */
package com.fennenor.ss.modules.assist.attach;

import java.util.List;

import android.content.IntentFilter;
import android.os.Bundle;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.utils.AttachUtils;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.sytevio.utils.StrUtil;

/**
 * Lists the attachments of a notice, a group notice or a demand/supply item. They come as the
 * JSON text of the list under "key_attach"; tapping one downloads or opens it (AttachUtils).
 */
public class AttachActivity extends SharedTitleActivity {

	private AttachUtils attachUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attachscan);
		sharedTitleView.initTopBanner("附件");
		List<AttachmentData> attachs = AttachmentData.fromList(AttachmentData.class,
				getIntent().getStringExtra("key_attach"));
		attachUtils = new AttachUtils(this, null);
		attachUtils.setNeedAdd(false);
		// A missing or empty list is not passed on, and initData then runs with nothing set from
		// this screen.
		if (StrUtil.listNotNull(attachs)) {
			attachUtils.setAttachDatas(attachs);
		}
		attachUtils.initData();
		// The list is what was passed in: nothing to refresh or page.
		attachUtils.getPlAttach().setPullToRefreshEnabled(false);
		attachUtils.getPlAttach().setmListLoadMore(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		attachUtils.onResume();
		if (attachUtils.getDownReceive() != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.fennenor.ss.DownloadCountService");
			// Integer.MAX_VALUE gives this receiver the highest possible priority among receivers
			// of that action.
			filter.setPriority(Integer.MAX_VALUE);
			registerReceiver(attachUtils.getDownReceive(), filter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (attachUtils.getDownReceive() != null) {
			// This mirrors the registration in onResume, and both sides check getDownReceive the
			// same way.
			unregisterReceiver(attachUtils.getDownReceive());
		}
	}
}
