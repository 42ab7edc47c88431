/*
 * Lists join requests for ContactNewActivity and lets a user who passes XUtil.judgeCanAdmin accept
 * or refuse them. setItmems hands in the list and redraws it, while getView reuses rows through a
 * holder kept in the view tag and setData binds each row. Accept calls acceptNewContact with
 * optype 1 straight away. Refuse first collects a reason in refuseDialog and then calls it with
 * optype 2. The server reply changes the item's status in place and the activity refreshes, so the
 * rows rebind from the same objects.
 */
package com.fennenor.ss.modules.contact.assist;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.contact.ContactReason;
import com.fennenor.ss.modules.contact.ContactNewActivity;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.dialog.SharedCommonDialog;
import com.sytevio.utils.view.CommonImageView;

import java.util.List;

/**
 * T is only a list type here: setData binds rows whose item is a ContactReason and leaves the
 * holder's views untouched for any other item.
 */
public class ContactNewAdapter<T> extends BaseAdapter {

	/**
	 * Null until setItmems is called; getCount and getItem treat null as an empty list.
	 */
	private List<T> itmems;

	private ContactNewActivity ctx;

	public ContactNewAdapter(ContactNewActivity ctx) {
		this.ctx = ctx;
	}

	/**
	 * Keeps the caller's list reference, so status changes made later on its items show up on the
	 * next redraw.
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
		return itmems != null ? itmems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow row order rather than the item itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactNewViewHolder holder = null;
		// A recycled row already carries its holder in the tag set below, so findViewById runs
		// only once per inflated row.
		if (convertView != null) {
			holder = (ContactNewViewHolder) convertView.getTag();
		} else {
			holder = new ContactNewViewHolder();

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

		// Binding runs for both new and recycled rows, so each status case sets the visibility of
		// the reason, label and both buttons itself.
		setData(position, holder);

		return convertView;
	}

	private void setData(int position, ContactNewViewHolder holder) {

		if (getItem(position) instanceof ContactReason) {
			final ContactReason contact = (ContactReason) getItem(position);
			if (contact != null) {

                if (StrUtil.notEmptyOrNull(contact.getmLogo())) {
                    SytevioApplication.getInstance().getBitmapUtil().loadRound(holder.ivAvatar, contact.getmLogo(), EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
                } else {
                    holder.ivAvatar.setImageResource(GlobalUtil.getPeopleRes(ctx));
                }

                if (StrUtil.notEmptyOrNull(contact.getmName())) {
                    holder.tvName.setText(contact.getmName());
                } else {
                    holder.tvName.setText("");
                }

                // Only statuses 2 to 5 are handled. Any other value matches no case, and the
                // reason, label and buttons keep whatever the reused row last showed.
                switch (contact.getStatus()) {
                    // For status 2, users who pass judgeCanAdmin get the accept and refuse buttons
                    // and, when there is one, the join reason. Everyone else sees only the status
                    // label.
                    case 2:
                        if (StrUtil.notEmptyOrNull(contact.getJoinReason()) && XUtil.judgeCanAdmin(ctx.getCoIdParam())) {
                            holder.tvJoinReason.setVisibility(View.VISIBLE);
                            holder.tvJoinReason.setText(contact.getJoinReason());
                        } else {
                            holder.tvJoinReason.setVisibility(View.GONE);
                        }
                        if (XUtil.judgeCanAdmin(ctx.getCoIdParam())) {
                            holder.tvJoinStatus.setVisibility(View.GONE);
                            holder.btnSure.setVisibility(View.VISIBLE);
                            holder.btnRefuse.setVisibility(View.VISIBLE);
                        } else {
                            holder.tvJoinStatus.setVisibility(View.VISIBLE);
                            holder.tvJoinStatus.setText("申请中");
                            holder.btnSure.setVisibility(View.GONE);
                            holder.btnRefuse.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        if (StrUtil.notEmptyOrNull(contact.getJoinReason()) && XUtil.judgeCanAdmin(ctx.getCoIdParam())) {
                            holder.tvJoinReason.setVisibility(View.VISIBLE);
                            holder.tvJoinReason.setText(contact.getJoinReason());
                        } else {
                            holder.tvJoinReason.setVisibility(View.GONE);
                        }
                        holder.tvJoinStatus.setVisibility(View.VISIBLE);
                        holder.tvJoinStatus.setText("已加入");
                        holder.btnSure.setVisibility(View.GONE);
                        holder.btnRefuse.setVisibility(View.GONE);
                        break;
                    case 4:
                        // Status 4 shows the refuse reason, not the join reason, in the same
                        // tvJoinReason view.
                        if (StrUtil.notEmptyOrNull(contact.getRefuseReason()) && XUtil.judgeCanAdmin(ctx.getCoIdParam())) {
                            holder.tvJoinReason.setVisibility(View.VISIBLE);
                            holder.tvJoinReason.setText(contact.getRefuseReason());
                        } else {
                            holder.tvJoinReason.setVisibility(View.GONE);
                        }
                        holder.tvJoinStatus.setVisibility(View.VISIBLE);
                        holder.tvJoinStatus.setText("已拒绝");
                        holder.btnSure.setVisibility(View.GONE);
                        holder.btnRefuse.setVisibility(View.GONE);
                        break;
                    case 5:
                        if (StrUtil.notEmptyOrNull(contact.getJoinReason()) && XUtil.judgeCanAdmin(ctx.getCoIdParam())) {
                            holder.tvJoinReason.setVisibility(View.VISIBLE);
                            holder.tvJoinReason.setText(contact.getJoinReason());
                        } else {
                            holder.tvJoinReason.setVisibility(View.GONE);
                        }
                        holder.tvJoinStatus.setVisibility(View.VISIBLE);
                        holder.tvJoinStatus.setText("已取消");
                        holder.btnSure.setVisibility(View.GONE);
                        holder.btnRefuse.setVisibility(View.GONE);
                        break;
                }

                // Listeners are set again on every bind so that a recycled row's buttons act on
                // this row's contact. The click checks permission again instead of trusting the
                // visible buttons.
                holder.btnSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (XUtil.judgeCanAdmin(ctx.getCoIdParam())) {
                            // Optype 1 needs no reason, so an empty string is passed and later
                            // stored as the refuse reason.
                            acceptNewContact(contact, 1, "");
                        } else{
                            L.toastLong(R.string.tip_accept_by_admin);
                        }
                    }
                });

                // Unlike accept, a refuse tap by a user who fails the check does nothing and shows
                // no toast.
                holder.btnRefuse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (XUtil.judgeCanAdmin(ctx.getCoIdParam())) {
                            refuseDialog(contact);
                        }
                    }
                });
			}
		}

	}

    /**
     * Builds a confirm or cancel dialog around a text field. Only the positive button sends a
     * request, and it sends it even if the field is empty.
     */
    private void refuseDialog(final ContactReason contact) {
        SharedCommonDialog.Builder builder = new SharedCommonDialog.Builder(ctx);
        View view = LayoutInflater.from(ctx).inflate(R.layout.view_refuse_input, null);
        final EditText etInput = (EditText)view.findViewById(R.id.etRefuseReason);
        builder.setTitle("拒绝理由");
        builder.showBar(false);
        builder.setTitleAttr(true, null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The input is trimmed before sending, so "  full  " goes out as "full". A blank
                // field sends "".
                acceptNewContact(contact, 2, etInput.getText().toString().trim());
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
     * Sends nothing when the contact or its id is null. For example, id 42 refused with "full"
     * sends id=42, optype=2 and refuseReason=full. Accepting sends only id and optype=1.
     */
    private void acceptNewContact(final ContactReason contact, final int optype, final String refuseStr) {
        if (contact != null && contact.getId() != null) {
            ServiceParams params = new ServiceParams(EnumData.RequestType.HANDLE_ENTERPRISE_CONTACT_ACCEPT.order());
            params.put("id", contact.getId() + "");
            params.put("optype", optype + "");
            if (optype == 2) {
                params.put("refuseReason", refuseStr + "");
            }
            UserService.getDataFromServer(true, params, new ServiceRequester(ctx) {
                @Override
                public void onResult(ResultEx pResult) {
                    // On success, a refusal sets status 4. Any other optype sets status 3, syncs
                    // the contact directory and flags the CONTACT key through addRf. The refuse
                    // string is stored either way.
                    if (pResult.isSuccess() && contact != null) {
                        if (optype == 2) {
                            contact.setStatus(4);
                        } else{
                            contact.setStatus(3);
                            // The new member is in the server's directory only now.
                            ContactUtil.syncContact(SytevioApplication.getgMCoId());
                            SytevioApplication.addRf(WorkEnum.RefeshKey.CONTACT);
                        }
                        contact.setRefuseReason(refuseStr);
                        if (ctx instanceof ContactNewActivity) {
                            ctx.refresh();
                        }
                    }
                }

                @Override
                public void onError(Integer errCode) {
                    // Error codes -923, -924 and -925 set status 3, 4 and 5, so the row matches
                    // the status they stand for. Other codes leave the status as it is, but the
                    // list is still refreshed.
                    super.onError(errCode);
                    if (errCode == -923) {
                        contact.setStatus(3);
                    } else if (errCode == -924) {
                        contact.setStatus(4);
                    } else if(errCode == -925){
                        contact.setStatus(5);
                    }
                    if (ctx instanceof ContactNewActivity) {
                        ctx.refresh();
                    }
                }
            });
        }
    }

	/**
	 * Non-static inner class that holds one row's views. getView creates it and stores it in the
	 * row's tag.
	 */
	class ContactNewViewHolder {
		public CommonImageView ivAvatar;
		public TextView tvName;
        public TextView tvJoinReason;
        public TextView tvRefuseReason;
        public TextView tvJoinStatus;
        public Button btnSure;
        public Button btnRefuse;
	}

}
