/*
 * Adapts discussion progress messages to the shared talk adapter, taking the company id and the
 * @-mention state from the owning DiscussProgressActivity. Long-pressing another user's avatar
 * adds that user to the selection and inserts a mention into the input box. Recalling a message
 * sends a DISCUSS_BACK request; its callback turns the local item into a system notice, saves it
 * through the database helper and puts it back at the same list position.
 */
package com.fennenor.ss.modules.work.discuss.assist;

import android.view.View;
import android.widget.ImageView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.work.discuss.DiscussProgress;
import com.fennenor.ss.modules.assist.talk.CommonTalkAdapter;
import com.fennenor.ss.modules.work.discuss.DiscussProgressActivity;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;

import java.util.ArrayList;
import java.util.List;

public class DiscussProgressAdapter extends CommonTalkAdapter<DiscussProgress>{

	/**
	 * Kept as the concrete activity type so discussion-specific members such as getDiscussData,
	 * paramMid and setChoosePeople are reachable.
	 */
	private DiscussProgressActivity dctx;
	private List<DiscussProgress> items;

	public List<DiscussProgress> getItems() {
		return items;
	}

	/**
	 * Replacing the list also calls notifyDataSetChanged, so the list redraws at once.
	 */
	public void setItems(List<DiscussProgress> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	public DiscussProgressAdapter(DiscussProgressActivity ctx) {
		super(ctx);
		dctx = ctx;
	}

	@Override
	protected String getMid(int position) {
		DiscussProgress data = (DiscussProgress) getItem(position);
		return data != null ? data.getMid() : "";
	}

	@Override
	protected boolean isFriend(int position) {
		DiscussProgress data = (DiscussProgress) getItem(position);
		// A null item or an empty sender id counts as not a friend, and so does the current user's
		// own id, compared case-insensitively.
		return data != null && StrUtil.notEmptyOrNull(data.getMid())
				&& !data.getMid().equalsIgnoreCase(ctx.getMid());
	}

	@Override
	protected String getCoId() {
		// Needs the activity's discussion data to be loaded; a null getDiscussData here would
		// throw.
		return dctx.getDiscussData().getgCoId();
	}

	@Override
	protected boolean showStatus() {
		return false;
	}

	@Override
	protected void iconLongClick(final int position, final String mid,
			final ImageView ivAvatar) {
		ivAvatar.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// Only other users' avatars start a mention; a long press on your own avatar is
				// consumed and does nothing.
				if (isFriend(position)) {
					// The selected ids are captured into paramMid before the new id is added.
					dctx.paramMid = ctx.getSelectData()
							.getParamMidStr("", false);
					// The mention is only inserted when add reports that the id was newly added.
					if (ctx.getSelectData().getSelMids().add(mid)) {
						dctx.setChoosePeople(ContactUtil.atReslut(ctx
								.getEtInput(), dctx.getDiscussData().getgCoId(), dctx.paramMid, dctx
								.getChoosePeople()));
					}
				}
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});
	}

	@Override
	protected AttachmentData getAttData(int position) {
		AttachmentData data = null;
		DiscussProgress tmpData = (DiscussProgress) getItem(position);
		// The item's files field is parsed into a list, and only its first entry is used.
		List<AttachmentData> gFiles = AttachmentData.fromList(AttachmentData.class, tmpData.getFiles());
		if (StrUtil.listNotNull(gFiles)
				&& gFiles.get(0) != null) {
			data = gFiles.get(0);
			// When the attachment has no server url, its local path is used instead.
			if (StrUtil.isEmptyOrNull(data.getUrl())) {
				data.setUrl(data.getLoaclUrl());
			}
		} else {
			// When no attachment can be parsed, the error is logged and null is returned.
			L.e("数据错误，注意排查");
			data = null;
		}
		return data;
	}

	@Override
	protected void backMsgDo(final int position) {
		final DiscussProgress tmpData = (DiscussProgress) getItem(position);
		if (tmpData == null)
			return;
		// messages older than two minutes can no longer be recalled
		if (tmpData.getcDate() != null
				&& System.currentTimeMillis() - tmpData.getcDate() > 2 * 60 * 1000) {
			showBackDlg();
			return;
		}
		String rpId = tmpData.getRpId();
		String dId = tmpData.getdId();
		ServiceParams params = new ServiceParams(EnumData.RequestType.DISCUSS_BACK.order());
		params.put("rpId", rpId);
		params.put("dId", dId);
		UserService.getDataFromServer(params,
				new ServiceRequester() {

					@Override
					public void onResult(ResultEx result) {
						dctx.setbSend(true);
						String str = ctx.getResources().getString(
								R.string.back_str);
						// The recall text replaces the content, and every file, picture and
						// attachment field is cleared so the row draws as a plain system notice.
						tmpData.setContent(str);
						tmpData.setType(WorkEnum.DynamicEnum.DYNAMIC_SYSTEM.value());
						tmpData.setFiles("");
						tmpData.setMsgType(DiscussProgress.DiscussMsgType.NORMAL.value());
						tmpData.setPics("");
						tmpData.setAttach("");
						tmpData.setAttachType(EnumData.AttachType.NONE.value());

						// The item is saved to the database before it replaces the old entry at
						// the same position in the list.
						ctx.getDbUtil().update(tmpData);
						getItems().remove(position);
						getItems().add(position, tmpData);
						notifyDataSetChanged();
					}
				});
	}

	@Override
	public void setItems(ArrayList<DiscussProgress> items) {
	}

	@Override
	public void backMsgSuccess(int position) {
	}
}
