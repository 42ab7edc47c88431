/*
 * Shows join requests in recycled rows and lets the manager accept or refuse each one. getView
 * builds a row or reuses one, then passes its JoinViewHolder to setData. setData fills the texts
 * from the DiscussJoinData and shows either the two answer buttons or a status label. Accept calls
 * dispose directly, while refuse first asks for a reason in refuseDialog. On success dispose
 * writes the new status, and for a refusal the reason, into the same data object and calls
 * notifyDataSetChanged. The row then redraws from the changed item, with no reload from the
 * server.
 */
package com.fennenor.ss.modules.work.discuss.assist;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.work.discuss.DiscussJoinData;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.dialog.SharedCommonDialog;
import com.sytevio.utils.view.CommonImageView;

import java.util.List;

/**
 * Requests to join the group chats the user manages (DiscussJoinData rows). A pending request
 * (status 2) offers accept and refuse, sent as DISPOSE_DISCUSS {jId, optype 1 accept / 2 refuse,
 * rReason}; on success the row shows 已同意 (3) or 已拒绝 (4).
 */
public class DiscussJoinAdapter<T> extends BaseAdapter {

	/**
	 * Set by setItmems, and a null list counts as empty in getCount. Items that are not
	 * DiscussJoinData are still counted, but setData returns without filling their row.
	 */
	private List<T> itmems;

	private Activity ctx;

	public DiscussJoinAdapter(Activity ctx) {
		this.ctx = ctx;
	}

	/**
	 * Keeps the list object the caller passed, so later changes to that list show up on the next
	 * notifyDataSetChanged.
	 */
	public void setItmems(List<T> itmems) {
		this.itmems = itmems;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return itmems != null ? itmems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return itmems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JoinViewHolder holder;
		// Holder pattern: the views are looked up once when a row is first inflated and stored in
		// its tag. A recycled convertView returns that holder, so setData must set every view it
		// changes, which is why each branch sets visibility both ways.
		if (convertView != null) {
			holder = (JoinViewHolder) convertView.getTag();
		} else {
			holder = new JoinViewHolder();
			// Inflated without a parent, so the root's layout_ attributes from the XML are not
			// applied.
			convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_lv_contact_new, null);
			holder.ivAvatar = (CommonImageView) convertView.findViewById(R.id.iv_contact_new);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_contact_new_name);
			holder.tvJoinReason = (TextView) convertView.findViewById(R.id.tvJoinReason);
			holder.tvRefuseReason = (TextView) convertView.findViewById(R.id.tvRefuseReason);
			holder.tvJoinStatus = (TextView) convertView.findViewById(R.id.tvJoinStatus);
			holder.btnSure = (Button) convertView.findViewById(R.id.btnSure);
			holder.btnRefuse = (Button) convertView.findViewById(R.id.btnRefuse);
			convertView.setTag(holder);
		}
		setData(position, holder);
		return convertView;
	}

	private void setData(int position, JoinViewHolder holder) {
		if (!(getItem(position) instanceof DiscussJoinData)) {
			return;
		}
		final DiscussJoinData join = (DiscussJoinData) getItem(position);

		// Every row uses the generic people icon from GlobalUtil, never a per-user avatar.
		holder.ivAvatar.setImageResource(GlobalUtil.getPeopleRes(ctx));
		String name = XUtil.getContactNameById(join.getMid());
		// An unknown contact gives an empty name, so the line still reads as "<blank> applies to
		// join <title>" and never shows "null".
		if (StrUtil.isEmptyOrNull(name)) {
			name = "";
		}
		holder.tvName.setText(name + " 申请加入 " + (join.getTitle() == null ? "" : join.getTitle()));

		if (StrUtil.notEmptyOrNull(join.getjReason())) {
			holder.tvJoinReason.setVisibility(View.VISIBLE);
			holder.tvJoinReason.setText(join.getjReason());
		} else {
			holder.tvJoinReason.setVisibility(View.GONE);
		}

		// A missing status counts as 2 (pending), so a row without a status shows the accept and
		// refuse buttons.
		int status = join.getStatus() == null ? 2 : join.getStatus();
		// The refuse reason appears only on refused rows (4) that have text, and stays hidden for
		// every other status.
		if (status == 4 && StrUtil.notEmptyOrNull(join.getrReason())) {
			holder.tvRefuseReason.setVisibility(View.VISIBLE);
			holder.tvRefuseReason.setText(join.getrReason());
		} else {
			holder.tvRefuseReason.setVisibility(View.GONE);
		}

		if (status == 2) {
			holder.tvJoinStatus.setVisibility(View.GONE);
			holder.btnSure.setVisibility(View.VISIBLE);
			holder.btnRefuse.setVisibility(View.VISIBLE);
		} else {
			// Any status other than 2 shows the label, and any status other than 3 gets the
			// refused text, including values outside 2 to 4 such as 5.
			holder.tvJoinStatus.setVisibility(View.VISIBLE);
			holder.tvJoinStatus.setText(status == 3 ? "已同意" : "已拒绝");
			holder.btnSure.setVisibility(View.GONE);
			holder.btnRefuse.setVisibility(View.GONE);
		}

		// Both listeners are set again on every bind, replacing those from the row's previous
		// item, so a click always acts on this position's join object.
		holder.btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accept passes an empty reason, and dispose only sends the reason when optype is
				// 2.
				dispose(join, 1, "");
			}
		});
		holder.btnRefuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refuseDialog(join);
			}
		});
	}

	/**
	 * The typed reason is read only when the positive button is pressed. It is trimmed and may be
	 * empty, and cancel sends nothing.
	 */
	private void refuseDialog(final DiscussJoinData join) {
		SharedCommonDialog.Builder builder = new SharedCommonDialog.Builder(ctx);
		View view = LayoutInflater.from(ctx).inflate(R.layout.view_refuse_input, null);
		final EditText etInput = (EditText) view.findViewById(R.id.etRefuseReason);
		builder.setTitle("拒绝理由");
		builder.showBar(false);
		builder.setTitleAttr(true, null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The request starts before the dialog closes, and etInput stays reachable because
				// the listener captures it.
				dispose(join, 2, etInput.getText().toString().trim());
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setContentView(view);
		builder.create().show();
	}

	/**
	 * optype 1 accepts, 2 refuses with reason.
	 */
	private void dispose(final DiscussJoinData join, final int optype, final String reason) {
		// optype travels as a string, for example "2", and rReason is added only for a refusal.
		ServiceParams params = new ServiceParams(EnumData.RequestType.DISPOSE_DISCUSS.order());
		params.put("jId", join.getjId());
		params.put("optype", optype + "");
		if (optype == 2) {
			params.put("rReason", reason);
		}
		UserService.getDataFromServer(true, params, new ServiceRequester(ctx) {
			@Override
			public void onResult(ResultEx result) {
				// On failure the item is not touched, so it stays pending (2) with both buttons
				// and can be answered again.
				if (result.isSuccess()) {
					if (optype == 1) {
						join.setStatus(3);
						// Only an accept registers the DISCUSS refresh key through
						// SytevioApplication.addRf, and a refusal does not.
						SytevioApplication.addRf(WorkEnum.RefeshKey.DISCUSS);
					} else {
						join.setStatus(4);
						// Storing the typed reason lets the refused row show it at once without
						// fetching the request again.
						join.setrReason(reason);
					}
					notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Holds the views of one row and lives in that row's tag, so it is reused as long as the row
	 * is reused.
	 */
	class JoinViewHolder {
		public CommonImageView ivAvatar;
		public TextView tvName;
		public TextView tvJoinReason;
		public TextView tvRefuseReason;
		public TextView tvJoinStatus;
		public Button btnSure;
		public Button btnRefuse;
	}
}
