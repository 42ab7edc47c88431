/*
 * Static helpers for department (group) screens. The edit popup and title menu lead to editing,
 * adding a child group or deleting after confirmation, and other helpers add or remove members or
 * start a group discussion with a department's people. Requests clear setHasCoId and set the
 * company id taken from the department data or the caller. After a change, pushChange resyncs
 * contacts, redraws DepartmentSecondActivity and posts a RefreshEvent. A single static dialog
 * field ties showEditPopup to its click handler.
 */
package com.fennenor.ss.modules.contact.assist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.component.view.title_pop.TitleItem;
import com.fennenor.ss.component.view.title_pop.TitlePopup;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.eventbus.RefreshEvent;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.contact.DepartmentData;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.data.net.work.discuss.DiscussData;
import com.fennenor.ss.data.net.work.discuss.params.DiscussDataParams;
import com.fennenor.ss.data.net.wq.talk.TalkListData;
import com.fennenor.ss.modules.assist.DlgContentView;
import com.fennenor.ss.modules.contact.DepartmentActivity;
import com.fennenor.ss.modules.contact.DepartmentModifyActivity;
import com.fennenor.ss.modules.contact.DepartmentSecondActivity;
import com.fennenor.ss.modules.work.discuss.DiscussProgressActivity;
import com.fennenor.ss.modules.work.discuss.assist.DiscussHandle;
import com.fennenor.ss.modules.wq.talk.TalkActivity;
import com.fennenor.ss.modules.wq.talk.TalkDetailActivity;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.dialog.quickaction.ActionItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DepartHandler {

	/**
	 * Holds the last dialog that showEditPopup opened, so that doClick can dismiss it. A later
	 * call overwrites it.
	 */
	private static Dialog departDialog;

	/**
	 * Shows nothing for a null department. The action ids 1 and 3 are what doClick switches on,
	 * and delete is listed above edit.
	 */
	public static void showEditPopup(final SharedTitleActivity ctx, final DepartmentData departmentData) {
		ActionItem editAction = new ActionItem(1, "编辑", null);
		ActionItem deleteAction = new ActionItem(3, "删除", null);

		if (departmentData != null) {
			DlgContentView view = new DlgContentView(ctx) {
				@Override
				public void doClick(int actionId) {
					switch (actionId) {
					case 1:
						// edit
						editDepartment(ctx, departmentData);
						// The dialog is closed after the edit screen starts, and also for any
						// unknown action id.
						departDialog.dismiss();
						break;
					case 3:
						deleteConfirm(ctx, departmentData);
						departDialog.dismiss();
						break;
					default:
						departDialog.dismiss();
						break;
					}
				}
			};

			List<ActionItem> ops = new ArrayList<ActionItem>();
			List<ActionItem> changes = new ArrayList<ActionItem>();
			
			ops.add(deleteAction);
			ops.add(editAction);

			// The second list is passed empty, so the dialog offers only the two operations.
			view.initWorkOpInfo(ops, changes);

			departDialog = DialogUtil.initWorkOpDialog(ctx, null, view, departmentData.getDepartmentName());

			departDialog.show();
		}
	}

	/**
	 * Deletes only on the positive button, and dismisses the dialog whichever button was pressed.
	 */
	public static void deleteConfirm(final SharedTitleActivity ctx, final DepartmentData departmentData) {
		Dialog mDialog = DialogUtil.initCommonDialog(ctx, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					deleteDepartment(ctx, departmentData);
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		}, "确定要删除该分组吗?");
		mDialog.show();
	}

	/**
	 * The parentId extra is added only when depData is given. The company id is always passed as
	 * param_coid.
	 */
	public static void toAddDepartment(SharedTitleActivity ctx, DepartmentData depData, String coId) {
		Intent intent = new Intent(ctx, DepartmentModifyActivity.class);
		if (depData != null) {
			intent.putExtra("parentId", depData.getDepartmentId());
		}
		intent.putExtra("param_coid", coId);
		ctx.startActivity(intent);
	}

	/**
	 * Nothing is sent when the department or its id is null. After success the local database row
	 * is removed by id, the DEPARTMENT refresh key is flagged, and pushChange resyncs.
	 */
	public static void deleteDepartment(final SharedTitleActivity ctx, final DepartmentData departmentData) {
		if (departmentData != null && departmentData.getDepartmentId() != null) {
			ServiceParams params = new ServiceParams(EnumData.RequestType.DELETE_DEPAERT.order());
			params.put("departmentId", departmentData.getDepartmentId());
			params.setHasCoId(false);
			params.setmCoId(departmentData.getCoId());
			UserService.getDataFromServer(true, params, new ServiceRequester(ctx) {
				@Override
				public void onResult(ResultEx pResult) {
					if (pResult.isSuccess()) {
						// delete from database
						ctx.getDbUtil().deleteById(DepartmentData.class, departmentData.getDepartmentId());
						
						SytevioApplication.addRf(WorkEnum.RefeshKey.DEPARTMENT);
						
						L.toastShort("分组删除成功");
						pushChange(ctx, departmentData.getCoId());
						// DepartmentSecondActivity closes only for a top-level group, meaning an
						// empty parent or "0". For a sub-group the screen stays open, while
						// DepartmentActivity reloads its list.
						if(ctx instanceof DepartmentSecondActivity && (StrUtil.isEmptyOrNull(departmentData.getParentId())||departmentData.getParentId().equalsIgnoreCase("0"))){
							ctx.finish();
						} else if(ctx instanceof DepartmentActivity){
							((DepartmentActivity)ctx).setDepartmentData();;
						}
					}
				}
			});
		}
	}

	public static void editDepartment(SharedTitleActivity ctx, DepartmentData departmentData) {
		// Opens DepartmentSecondActivity titled with the group name, passing the company id and
		// the department itself.
		ctx.startToActivity(DepartmentSecondActivity.class, departmentData.getDepartmentName(), departmentData.getCoId(), departmentData);
	}

	public static void addDepartment(final SharedTitleActivity ctx, final String departName, String paramMid, String parentId, final String coId) {
		
		// An empty name only shows a toast, and no request is sent.
		if (StrUtil.isEmptyOrNull(departName)) {
			L.toastShort("请输入分组名称");
			return;
		}
		
		ServiceParams params = new ServiceParams(EnumData.RequestType.ADD_DEPARTMENT.order());
		// Member ids and parent id are added only when non-empty. Without a parentId no parent is
		// sent.
		if(StrUtil.notEmptyOrNull(paramMid)){
			params.put("mids", paramMid);
		}
		
		params.put("departmentName", departName);
		if(StrUtil.notEmptyOrNull(parentId)){
			params.put("parentId", parentId);
		}
		params.setHasCoId(false);
		params.setmCoId(coId);
		
		UserService.getDataFromServer(false, params, new ServiceRequester(ctx, departName) {
			@Override
			public void onResult(ResultEx pResult) {
				// The requester was built with departName as its id, and the reply is handled only
				// when getId still equals that name. On success the screen closes after the
				// refresh flag and pushChange.
				if (getId().equals(departName)) {
					if (pResult.isSuccess()) {
						
						SytevioApplication.addRf(WorkEnum.RefeshKey.DEPARTMENT);
						pushChange(ctx, coId);
						ctx.finish();
					}
				}
			}
		});

	}

	// 删除分组成员
	public static void removeDepartMan(String mid, DepartmentData departData, ServiceRequester requester) {

		// Sends only the member ids, with no departmentId. The caller's requester handles the
		// reply, and departData must be non-null because the company id is read from it.
		ServiceParams params = new ServiceParams(EnumData.RequestType.REMOVE_DEPARTMENT_MEM.order());
		params.put("mids", mid);
		params.setHasCoId(false);
		params.setmCoId(departData.getCoId());
		
		UserService.getDataFromServer(false, params, requester);

	}

	public static void addDepartMan(final SharedTitleActivity ctx, String midStr, final DepartmentData departData) {

		ServiceParams params = new ServiceParams(EnumData.RequestType.ADD_DEPARTMENT_MEM.order());
		params.put("mids", midStr);
		params.put("departmentId", departData.getDepartmentId());
		params.setHasCoId(false);
		params.setmCoId(departData.getCoId());
		
		
		// The department id is the requester's id, and the reply is handled only when getId
		// matches it.
		UserService.getDataFromServer(false, params, new ServiceRequester(ctx, departData.getDepartmentId()) {
			@Override
			public void onResult(ResultEx pResult) {
				if (getId().equals(departData.getDepartmentId())) {
					if (pResult.isSuccess()) {
						pushChange(ctx, departData.getCoId());
					}
				}
			}

			// The empty override replaces the superclass error handling, so a failed add gives no
			// feedback.
			@Override
			public void onError(Integer errCode) {
			}
		});

	}

	public static void sendAllMsg(final SharedTitleActivity ctx, List<EnterpriseContact> contacts) {

		// An empty or null list only shows a toast.
		if (contacts != null && contacts.size() > 0) {

			StringBuffer midBuffer = new StringBuffer();
			StringBuffer nameBuffer = new StringBuffer();
			for (EnterpriseContact tmpContact : contacts) {
				// Skips the current user. For contacts with mids m1, m2 (the current user) and m3,
				// the mid string becomes "m1,m3" and names are joined the same way. If only the
				// current user is listed, an empty mid string is still sent.
				if (!tmpContact.getMid().equalsIgnoreCase(ctx.getMid())) {
					if (midBuffer.length() == 0) {
						midBuffer.append(tmpContact.getMid());
						nameBuffer.append(tmpContact.getmName());
					} else {
						midBuffer.append("," + tmpContact.getMid());
						nameBuffer.append("," + tmpContact.getmName());
					}
				}
			}
			final String paramMidStr = midBuffer.toString();
			final String paramNameStr = nameBuffer.toString();

			final DiscussDataParams params = new DiscussDataParams(EnumData.RequestType.PUBLISH_DISCUSS.order());
			params.setTmans(paramMidStr);

			UserService.getDataFromServer(null, params, new ServiceRequester(ctx, params.toString()) {
				@Override
				public void onResult(ResultEx pResult) {
					DiscussData sendData = pResult.getDataObject(DiscussData.class);
					sendData.setcId(ctx.getMid());
					sendData.settMans(paramMidStr);
					sendData.settManNames(paramNameStr);

					// Builds a message-list entry for the new discussion so the talk list shows it
					// before any sync.
					TalkListData mData = new TalkListData();
					mData.setType(params.getItype());
					mData.setBusiness_id(sendData.getdId());
					mData.setTitle(DiscussHandle.getDiscussTitle(sendData));
					mData.setContent("发起了群聊");
					mData.setMid(ctx.getMid());
					
					// When the returned member ids hold a comma, the whole trimmed id list becomes
					// the avatar value. Otherwise the creator id set just above is used.
					if (!StrUtil.isEmptyOrNull(sendData.getManIds()) && sendData.getManIds().contains(",")) {
						String mids = sendData.getManIds().trim();
						mData.setAvatar(mids);
					} else {
						mData.setAvatar(sendData.getcId());
					}
					
					mData.setTime(TimeUtils.getLongTime());
					mData.setgCoId(SytevioApplication.getgMCoId());
					mData.setLevel(EnumDataTwo.MsgListLevelType.ONE.value());
					mData.setBusiness_type(EnumDataTwo.MsgBusinessType.DISCUSS.value());
					
					// 更新管家消息列表
					if (StrUtil.notEmptyOrNull(mData.getBusiness_id())) {
						XUtil.upadteTalkList(mData);
					}
					// Any open talk screens are closed before the discussion screen starts, and
					// then the calling screen finishes.
					if (TalkDetailActivity.getInstance() != null) {
						TalkDetailActivity.getInstance().finish();
					}
					if (TalkActivity.getInstance() != null) {
						TalkActivity.getInstance().finish();
					}
					
					ctx.startToActivity(DiscussProgressActivity.class, DiscussHandle.getDiscussTitle(sendData), sendData);
					ctx.finish();
				}
			});
		} else {
			L.toastLong("没有成员，不能发消息");
		}
	}

	public static void pushChange(SharedTitleActivity ctx, String coId) {
		//修改列表数据
		ContactUtil.syncContact(coId);
		
		if(ctx instanceof DepartmentSecondActivity){
			((DepartmentSecondActivity)ctx).setDepartView();
		}
		
		//传递刷新通知
		EventBus.getDefault().post(new RefreshEvent(EnumDataTwo.RefreshEnum.MODIFY_DEP_NAME.getValue()));
	}
	
	// 部门操作pop
	public static void initPopDep(final SharedTitleActivity ctx, TitlePopup titlePopup, final DepartmentData departmentData) {
		
		// Item positions follow insertion order, so position 0 adds a child group and position 1
		// deletes. Adding uses getgCoId, while other helpers use getCoId.
		titlePopup.addAction(new TitleItem(ctx, "添加子分组", null));
		titlePopup.addAction(new TitleItem(ctx, "删除", null)); // 删除

		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(TitleItem item, int position) {
				switch (position) {
				case 0:
					DepartHandler.toAddDepartment(ctx, departmentData, departmentData.getgCoId());
					break;
				case 1:
					DepartHandler.deleteConfirm(ctx, departmentData);
					break;
				default:
					break;
				}
			}
		});
	}
	
	
}
