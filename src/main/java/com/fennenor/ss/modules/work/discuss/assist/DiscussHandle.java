/*
 * Static helpers for group discussions. They decide who may edit, build a display title from
 * member ids, show the action menus and turn each pick into a server request, and draw the
 * discussion avatar. The menus from showEditPopup, showDeletePartInPopup and showSearchedEditPopup
 * switch on ActionItem ids (1 edit, 2 complete, 3 delete, 4 restart, 23 join, 25 remove member).
 * On success, the request methods drop the cached detail response keyed by
 * RcUtil.getDiscussDetailKey and refresh the calling activity. The dialog variants share the
 * static cDialog, so their click handlers dismiss whichever dialog was stored there last.
 */
package com.fennenor.ss.modules.work.discuss.assist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.RcUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.html.LinksData;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.work.discuss.DiscussData;
import com.fennenor.ss.data.net.work.discuss.DiscussProgress;
import com.fennenor.ss.data.net.wq.talk.TalkListData;
import com.fennenor.ss.modules.assist.DlgContentView;
import com.fennenor.ss.modules.assist.talk.TalkDataHandler;
import com.fennenor.ss.modules.contact.PartInContactActivity;
import com.fennenor.ss.modules.work.assist.PartInData;
import com.fennenor.ss.modules.work.discuss.DiscussActivity;
import com.fennenor.ss.modules.work.discuss.DiscussDetailActivity;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.bitmap.BitmapUtil;
import com.sytevio.utils.bitmap.DiscussShowData;
import com.sytevio.utils.dialog.quickaction.ActionItem;
import com.sytevio.utils.dialog.quickaction.OnActionItemClickListener;
import com.sytevio.utils.dialog.quickaction.QuickAction;

import java.util.ArrayList;
import java.util.List;

public class DiscussHandle {
	public static final String DISCUSS_NAME = "群聊";
	/**
	 * Holds the dialog most recently created by a dialog-based popup. Each popup overwrites it,
	 * and the click handlers read the field when clicked, not when they were created.
	 */
	private static Dialog cDialog;

	/**
	 * True when the logged-in user's mid matches the principal id ignoring case, otherwise when
	 * XUtil.judgeCanAdmin allows the discussion's company id; a null discussion gives false. The
	 * popups return early on false, so other users never see their menus.
	 */
	public static boolean canEdit(DiscussData paramDiscuss) {
		boolean bEdit = false;
		if (paramDiscuss != null) {
			String mid = SytevioApplication.getInstance().getLoginUser().getMid();
			if (mid.equalsIgnoreCase(paramDiscuss.getPrinId())
					|| mid.equalsIgnoreCase(paramDiscuss.getPrinId())) {
				bEdit = true;
			} else {
				if (XUtil.judgeCanAdmin(paramDiscuss.getgCoId())) {
					bEdit = true;
				}
			}
		}

		return bEdit;
	}

	/**
	 * Exact, case-sensitive match of the logged-in mid against prinId; a null or empty prinId
	 * gives false. Admin rights do not count here, so an admin who passes canEdit is offered only
	 * the delete item.
	 */
	public static boolean canEditMem(String prinId) {
		if (StrUtil.isEmptyOrNull(prinId) || !StrUtil.notEmptyOrNull(prinId))
			return false;

		if (SytevioApplication.getInstance().getLoginUser().getMid()
				.equals(prinId))
			return true;
		else
			return false;
	}

	/**
	 * List title: falls back to at most six names from the comma-separated manIds, including the
	 * current user.
	 */
	public static String getDiscussTitle(DiscussData paramDiscuss) {

		return getDiscussTitle(paramDiscuss.getTitle(),
				paramDiscuss.getManIds(), paramDiscuss.getPrinId(),
				paramDiscuss.getgCoId(), false);
	}

	/**
	 * Member summary: passes gettMans as the id list with bLim set, so every id is used and the
	 * current user is skipped.
	 */
	public static String getDiscussAdMem(DiscussData paramDiscuss) {

		return getDiscussTitle(paramDiscuss.getTitle(),
				paramDiscuss.gettMans(), paramDiscuss.getPrinId(),
				paramDiscuss.getgCoId(), true);
	}

	/**
	 * Returns title unchanged unless it is null, empty or equals 未命名 ignoring case. Otherwise
	 * names are looked up per id and joined with 、, and ids with no contact are skipped without
	 * adding a separator. With no id list, the principal's name is used, or an empty string if
	 * that is missing too. Example: ids "a,b,c" with bLim false and all resolving: curPos runs 0
	 * to 5, but only 0 to 2 are in range, giving "A、B、C".
	 */
	public static String getDiscussTitle(String title, String paramManIds,
			String prinId, String coId, boolean bLim) {
		String show = title;
		if (!StrUtil.notEmptyOrNull(show) || show.equalsIgnoreCase("未命名")) {// 未命名讨论
																			// or
																			// 没有讨论名称
			if (paramManIds != null) {
				show = "";

				String nameBuffer = "";
				String manIds[] = paramManIds.split(",");
				int all = manIds.length;
				// Without bLim at most six names are joined; bLim raises the cap to the full id
				// count.
				int len = 6;
				if (bLim)
					len = all;

				int curPos = 0;
				while (curPos < len) {
					// Keeps the fixed cap of six from indexing past a shorter id array.
					if (all > curPos) {
						String curMid = manIds[curPos];
						// With bLim the current user's own id is left out of the name list.
						if (!bLim
								|| !curMid.equalsIgnoreCase(SytevioApplication
										.getInstance().getLoginUser().getMid())) {

							SelData _sel = ContactUtil.getCMByMid(curMid,
									coId, false, true);
							if (_sel != null) {
								if (nameBuffer.length() == 0)
									nameBuffer += _sel.getmName();
								else
									nameBuffer += "、" + _sel.getmName();
							}
						}
					}
					++curPos;
				}
				show = nameBuffer;
			} else {
				if (StrUtil.notEmptyOrNull(prinId)) {
					SelData _sel = ContactUtil.getCMByMid(prinId, coId, false,
							true);
					show = _sel != null ? _sel.getmName() : "";
				} else
					show = "";
			}
		}

		return show;
	}

	/**
	 * Parses gettMans as a JSON array of PartInData and collects each non-empty mid in array
	 * order. When bself is false, the current user is dropped, compared ignoring case. Empty or
	 * unparsable input gives an empty list.
	 */
	public static ArrayList<String> getArtList(DiscussData paramhandlData,
			boolean bself) {
		ArrayList<String> sortMids = new ArrayList<String>();
		
		String mmid = SytevioApplication.getInstance().getLoginUser().getMid();
		if (StrUtil.notEmptyOrNull(paramhandlData.gettMans())) {
			try {
				List<PartInData> parts = JSONArray.parseArray(
						paramhandlData.gettMans(), PartInData.class);
				if (StrUtil.listNotNull(parts)) {
					for (PartInData part : parts) {
						if (part != null
								&& !StrUtil.isEmptyOrNull(part.getMid())&&(bself?true:!part.getMid().equalsIgnoreCase(mmid))) {
							sortMids.add(part.getMid());
						}
					}
				}

			} catch (Exception e) {

			}

		}
		return sortMids;
	}

	/**
	 * Anchored QuickAction variant. Delete is added for anyone who passes canEdit. Only the
	 * principal gets edit (plus complete when canOp is set) on a normal discussion, or restart on
	 * a completed one with canOp set.
	 */
	public static void showEditPopup(final SharedTitleActivity ctx, View v,
			final DiscussData disData) {
		if (disData == null)
			return;

		if (!canEdit(disData)) {
			return;
		}

		OnActionItemClickListener actionListen = new OnActionItemClickListener(null) {

			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch (actionId) {
				case 1:// 修改
					modifyDiscuss(ctx, disData);
					break;
				case 2:// 完成
					completeDiscuss(ctx, disData);
					break;
				case 3:// 删除
					deleteConfirm(ctx, disData);
					break;
				case 4:// 重启
					restartDiscuss(ctx, disData);
					break;
				default:
					break;
				}
			}
		};
		QuickAction quickAction = new QuickAction(ctx, 1);
		quickAction.addActionItem(deleteAction);
		if (canEditMem(disData.getPrinId())) {
			if (disData.getStatus() == EnumData.DiscussStatusEnum.DS_STATE_NORMAL
					.value()) {
				quickAction.addActionItem(editAction);
				if (canOp)
					quickAction.addActionItem(completeAction);
			} else if (disData.getStatus() == EnumData.DiscussStatusEnum.DS_STATE_COMPLETE
					.value() && canOp) {
				quickAction.addActionItem(restartAction);
			}
		}

		quickAction.setOnActionItemClickListener(actionListen);
		quickAction.show(v);
	}

	/**
	 * Dialog variant of the same menu. Delete and edit go in the ops row, and complete and restart
	 * go in the changes row, under the same principal and status rules; the dialog is titled with
	 * getDiscussTitle. Each click runs its handler, then dismisses cDialog.
	 */
	public static void showEditPopup(final SharedTitleActivity ctx,
			final DiscussData disData) {
		if (disData == null)
			return;

		if (!canEdit(disData)) {
			return;
		}

		DlgContentView view = new DlgContentView(ctx) {

			@Override
			public void doClick(int id) {
				switch (id) {
				case 1:// 修改
					modifyDiscuss(ctx, disData);
					// cDialog is read at click time, so this closes the dialog stored most
					// recently, which is this one unless another popup opened in between.
					cDialog.dismiss();
					break;
				case 2:// 完成
					completeDiscuss(ctx, disData);
					cDialog.dismiss();
					break;
				case 3:// 删除
					deleteConfirm(ctx, disData);
					cDialog.dismiss();
					break;
				case 4:// 重启
					restartDiscuss(ctx, disData);
					cDialog.dismiss();
					break;
				default:
					cDialog.dismiss();
					break;
				}
			}
		};
		List<ActionItem> ops = new ArrayList<ActionItem>();
		List<ActionItem> changes = new ArrayList<ActionItem>();
		ops.add(deleteAction);
		if (canEditMem(disData.getPrinId())) {
			if (disData.getStatus() == WorkEnum.DSStatusEnum.DS_STATE_NORMAL
					.value()) {
				ops.add(editAction);
				if (canOp)
					changes.add(completeAction);
			} else if (disData.getStatus() == WorkEnum.DSStatusEnum.DS_STATE_COMPLETE
					.value() && canOp) {
				changes.add(restartAction);
			}
		}
		view.initWorkOpInfo(ops, changes);
		// Stored in the static field so that doClick above can dismiss it.
		cDialog  = DialogUtil
				.initWorkOpDialog(ctx, null, view, getDiscussTitle(disData));

		cDialog.show();
	}

	/**
	 * Shared menu items; the first constructor argument is the action id matched in the click
	 * switches.
	 */
	private static ActionItem editAction = new ActionItem(1,
			"编辑群聊", null);// 编辑
	private static ActionItem deleteAction = new ActionItem(
			3, "删除群聊", null);// 删除
	private static ActionItem restartAction = new ActionItem(
			4, "重启群聊", null);// 重启
	private static ActionItem completeAction = new ActionItem(
			2, "完成群聊", null);// 完成
	private static ActionItem joinAction = new ActionItem(
			23, "加入群聊", null);// 加入
	
	/**
	 * Gates the complete and restart items in both edit popups; while it is false, neither item is
	 * offered.
	 */
	private static boolean canOp = false;
	/**
	 * Sends a member-removal request with the member id as tmans and the discussion id. On success
	 * it drops the cached detail. If the reply carries the updated discussion, it flags the detail
	 * screen for refresh, rewrites the talk-list entry, saves the row locally and tells a
	 * PartInContactActivity caller which mid was removed.
	 */
	protected static void removeDiscussMan(final SharedTitleActivity ctx,
			final String mid, final DiscussData discussData) {

		ServiceParams ps = new ServiceParams(
				EnumData.RequestType.DISCUSS_DELETE_MEM.order());
		ps.put("tmans", mid);
		ps.put("dId", discussData.getdId());
		// The requester is tagged with dId plus the request type, and onResult compares getId()
		// against this key so that it acts only on its own reply.
		final String reqKey = discussData.getdId() + ps.getItype();
		UserService.getDataFromServer(false, ps, new ServiceRequester(ctx,
				reqKey) {

			@Override
			public void onResult(ResultEx result) {
				if (getId().equalsIgnoreCase(reqKey)) {
					if (result.isSuccess()) {
						ServiceRequester.getReqCache().remove(
								RcUtil.getDiscussDetailKey(discussData.getdId()));
						L.toastShort("移除成功");
						DiscussData tmpData = result.getDataObject(DiscussData.class);
						if(tmpData!=null){
							SytevioApplication.addRf(WorkEnum.RefeshKey.DISCUSS_DETAIL);
							updateDiscuss(ctx, tmpData);
							ctx.getDbUtil().save(tmpData);
							if(ctx instanceof PartInContactActivity){
								((PartInContactActivity)ctx).removePartInSuccess(mid);
							}
						}
						
					}
				}

			}
		});
	}
	
	/**
	 * Clears the bitmap cache entry under "mutil:" plus dId so the group avatar is rebuilt. It
	 * then builds a talk-list entry saying the current user edited the group chat, titled with
	 * getDiscussTitle. The avatar field takes the member id list, or the principal id when that
	 * list is empty.
	 */
	public static void updateDiscuss(SharedTitleActivity ctx,DiscussData discussData) {

		
		String keyString = "mutil:" + discussData.getdId();
		if(L.D)L.e("clear key = "+keyString);
		SytevioApplication.getInstance().getBitmapUtil().clearCache(keyString);
		TalkListData mData = new TalkListData();
		mData.setType(EnumData.RequestType.EDIT_DISCUSS.order());
		mData.setBusiness_id(discussData.getdId());
		mData.setTitle(getDiscussTitle(discussData));
		mData.setContent("编辑了群聊");
		mData.setMid(ctx.getMid());
		if (StrUtil.isEmptyOrNull(discussData.getManIds()))
			mData.setAvatar(discussData.getPrinId());
		else
			mData.setAvatar(discussData.getManIds());
		mData.setTime(TimeUtils.getLongTime());
		mData.setgCoId(discussData.getgCoId());
		mData.setCoId(discussData.getgCoId());
		mData.setBusiness_type(EnumDataTwo.MsgBusinessType.DISCUSS.value());
		mData.setLevel(EnumDataTwo.MsgListLevelType.ONE.value());
		// Nothing is written to the talk list for a discussion without an id.
		if (StrUtil.notEmptyOrNull(mData.getBusiness_id())) {
			XUtil.upadteTalkList(mData);
		}
	}

	/**
	 * One-item dialog to remove a single member. The label is the remove_people_pre string
	 * followed by the member's name, and picking it (id 25) passes selData.getsId() to
	 * removeDiscussMan. It returns without a dialog for a null member, a null discussion, or a
	 * user who fails canEdit.
	 */
	public static void showDeletePartInPopup(final SharedTitleActivity ctx,
			final SelData selData, final DiscussData disData) {
		if (selData == null)
			return;

		if (!canEdit(disData)) {
			return;
		}

		DlgContentView view = new DlgContentView(ctx) {

			@Override
			public void doClick(int id) {
				switch (id) {
				case 25:// 删除群聊成员
					removeDiscussMan(ctx, selData.getsId(), disData);
					cDialog.dismiss();
					break;
				default:
					cDialog.dismiss();
					break;
				}

			}
		};
		List<ActionItem> ops = new ArrayList<ActionItem>();
		List<ActionItem> changes = new ArrayList<ActionItem>();
		ActionItem deletPartInActionItem = new ActionItem(25,
				ctx.getString(R.string.remove_people_pre)
						+ selData.getmName(), null);
		ops.add(deletPartInActionItem);
		view.initWorkOpInfo(ops, changes);
		// No title is passed, unlike the other dialogs.
		cDialog = DialogUtil.initWorkOpDialog(ctx, null, view, null);

		cDialog.show();
	}

	/**
	 * Menu for a discussion reached from search: delete for editors, and join while canJoin holds.
	 * Clicking either item dismisses cDialog.
	 */
	public static void showSearchedEditPopup(final SharedTitleActivity ctx,
			final DiscussData disData) {
		if (disData == null)
			return;

		DlgContentView view = new DlgContentView(ctx) {

			@Override
			public void doClick(int id) {
				switch (id) {
				case 3:// 删除群聊
					cDialog.dismiss();
					break;
				case 23:// 加入群聊
					cDialog.dismiss();
					break;
				default:
					cDialog.dismiss();
					break;
				}

			}
		};
		List<ActionItem> ops = new ArrayList<ActionItem>();
		List<ActionItem> changes = new ArrayList<ActionItem>();
		if (canEdit(disData)) {
			ops.add(deleteAction);
		}
		if (canJoin(disData)) {
			ops.add(joinAction);
		}
		// Returning here shows no empty dialog, and cDialog keeps pointing at the previous one.
		if (ops.size() == 0)
			return;
		view.initWorkOpInfo(ops, changes);

		cDialog = DialogUtil
				.initWorkOpDialog(ctx, null, view, getDiscussTitle(disData));

		cDialog.show();

	}

	/**
	 * Joining is allowed when no join status is set, or when it equals COULD_APPLY or CHECKING;
	 * any other value blocks it.
	 */
	public static boolean canJoin(DiscussData disData) {
		return disData.getJoinStatus() == null
				|| disData.getJoinStatus() == EnumData.DiscussJoinEnum.COULD_APPLY
						.value()
				|| disData.getJoinStatus() == EnumData.DiscussJoinEnum.CHECKING
						.value();
	}

	/**
	 * Restarts the discussion under its own company (setHasCoId false, mCoId from gCoId). A
	 * DiscussActivity caller drops the item from its list and refreshes. A DiscussDetailActivity
	 * caller flags the list for refresh, sets the local status back to normal, updates the stored
	 * row and redraws.
	 */
	public static void restartDiscuss(final SharedTitleActivity ctx,
			final DiscussData disData) {
		if (disData == null)
			return;

		ServiceParams ps = new ServiceParams(
				EnumData.RequestType.RESTART_DISCUSS.order());
		ps.put("dId", disData.getdId());
		ps.setHasCoId(false);
		ps.setmCoId(disData.getgCoId());
		UserService.getDataFromServer(true, ps, new ServiceRequester(ctx) {

			public void onResult(ResultEx result) {
				if (result.isSuccess()) {
					ServiceRequester.getReqCache().remove(
							RcUtil.getDiscussDetailKey(disData.getdId()));
					DiscussData resultDiscuss = result
							.getDataObject(DiscussData.class);

					// Only a reply for the same discussion changes the screen; the cache entry
					// above is removed either way.
					if (resultDiscuss.getdId().equals(disData.getdId())) {
						if (ctx instanceof DiscussActivity) {
							((DiscussActivity) ctx).getDiscussDatas().remove(
									disData);
							((DiscussActivity) ctx).refresh();
						} else if (ctx instanceof DiscussDetailActivity) {
							SytevioApplication
									.addRf(WorkEnum.RefeshKey.DISCUSS);
							disData.setStatus(EnumData.DiscussStatusEnum.DS_STATE_NORMAL
									.value());
							ctx.getDbUtil().update(disData);
							((DiscussDetailActivity) ctx)
									.initDiscussView(disData);
						}
						L.toastShort(R.string.tip_discuss_restart_success);
					}

				}
			};
		});
	}

	/**
	 * Same flow as restartDiscuss but with the finish request. The detail screen sets the status
	 * to complete, and a DiscussActivity caller likewise drops the item from its list.
	 */
	public static void completeDiscuss(final SharedTitleActivity ctx,
			final DiscussData disData) {
		if (disData == null)
			return;

		ServiceParams ps = new ServiceParams(
				EnumData.RequestType.FINISH_DISCUSS.order());
		ps.put("dId", disData.getdId());
		ps.setHasCoId(false);
		ps.setmCoId(disData.getgCoId());
		UserService.getDataFromServer(true, ps, new ServiceRequester(ctx) {

			public void onResult(ResultEx result) {
				if (result.isSuccess()) {
					ServiceRequester.getReqCache().remove(
							RcUtil.getDiscussDetailKey(disData.getdId()));
					DiscussData resultDiscuss = result
							.getDataObject(DiscussData.class);

					if (resultDiscuss.getdId().equals(disData.getdId())) {
						if (ctx instanceof DiscussActivity) {
							((DiscussActivity) ctx).getDiscussDatas().remove(
									disData);
							((DiscussActivity) ctx).refresh();
						} else if (ctx instanceof DiscussDetailActivity) {
							SytevioApplication
									.addRf(WorkEnum.RefeshKey.DISCUSS);
							disData.setStatus(EnumData.DiscussStatusEnum.DS_STATE_COMPLETE
									.value());
							ctx.getDbUtil().update(disData);
							((DiscussDetailActivity) ctx)
									.initDiscussView(disData);
						}
						L.toastShort(R.string.tip_discuss_complete_success);
					}

				}
			};
		});
	}

	/**
	 * Asks for confirmation. Only the positive button calls deleteDiscuss, and every button
	 * dismisses the dialog.
	 */
	public static void deleteConfirm(final SharedTitleActivity ctx,
			final DiscussData discussData) {

		Dialog mDialog = DialogUtil.initCommonDialog(ctx,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							deleteDiscuss(ctx, discussData);
							break;
						default:
							break;
						}
						dialog.dismiss();
					}
				}, "确定要删除吗?");
		mDialog.show();

	}

	/**
	 * Does nothing without a discussion id. On success it drops the cached detail and the
	 * talk-list entry for dId, then removes the item from a DiscussActivity list; other callers
	 * get only the toast.
	 */
	private static void deleteDiscuss(final SharedTitleActivity ctx,
			final DiscussData discussData) {
		if ((discussData) == null || (discussData).getdId() == null) {
			return;
		}
		ServiceParams ps = new ServiceParams(
				EnumData.RequestType.DEL_DISCUSS.order());
		ps.put("dId", discussData.getdId().toString());
		ps.setHasCoId(false);
		ps.setmCoId(discussData.getgCoId());
		UserService.getDataFromServer(true, ps, new ServiceRequester(ctx) {

			public void onResult(ResultEx result) {
				if (result.isSuccess()) {
					ServiceRequester.getReqCache().remove(
							RcUtil.getDiscussDetailKey(discussData.getdId()));

					XUtil.deleteTalkList((discussData).getdId());
					L.toastShort("删除成功");
					if (ctx instanceof DiscussActivity) {
						((DiscussActivity) ctx).getDiscussDatas().remove(
								discussData);
						((DiscussActivity) ctx).refresh();
					}
				}
			}
		});

	}

	/**
	 * Editing happens on the detail screen, opened with the 群聊详情 title and the discussion as
	 * payload.
	 */
	public static void modifyDiscuss(SharedTitleActivity ctx, DiscussData data) {
		ctx.startToActivity(DiscussDetailActivity.class, "群聊详情", data);
	}

	/**
	 * Wraps the id, member ids, principal and company in a DiscussShowData and draws it; a null
	 * discussion leaves the view untouched.
	 */
	public static void showDiscussIcon(ImageView iv, DiscussData discuss) {
		if (discuss != null) {
			DiscussShowData showData = new DiscussShowData(discuss.getdId(),
					discuss.getManIds(), discuss.getPrinId(),
					discuss.getgCoId());
			showDiscussIcon(iv, showData);
		}
	}

	/**
	 * When setDiscussIcons built an icon string, the stored DiscussShowData row for the image key
	 * is compared with it. A missing row is saved. A matching string keeps the cached composite
	 * unless the stored status is non-zero. A changed string updates the row and clears the cached
	 * bitmap. Without a database, nothing is drawn on this path.
	 */
	public static void showDiscussIcon(ImageView iv, DiscussShowData showData) {

		setDiscussIcons(showData);
		if (StrUtil.notEmptyOrNull(showData.getIconStrs())) {
			SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
			if (dbUtil != null) {
				DiscussShowData tmpShowData = dbUtil.findById(
						showData.getImgKey(), DiscussShowData.class);
				if (tmpShowData == null) {
					dbUtil.save(showData);
				} else {
					if (StrUtil.notEmptyOrNull(tmpShowData.getIconStrs())
							&& tmpShowData.getIconStrs().equalsIgnoreCase(
									showData.getIconStrs())) {
						if (tmpShowData.getStatus() != 0) {
							SytevioApplication.getInstance().getBitmapUtil()
									.clearCache(showData.getImgKey());
						}
					} else {
						dbUtil.update(showData);
						SytevioApplication.getInstance().getBitmapUtil()
								.clearCache(showData.getImgKey());
					}
				}
				showMutilDo(iv, showData);
			}
		} else {
			// Single-member, empty or unresolvable lists get one contact's logo instead of a
			// composite.
			setSingleDicsussIcon(iv, showData);
		}
	}

	/**
	 * Runs only for id lists containing a comma. It joins member logos with commas in id order,
	 * using -1 for a member without a logo, and stops at the first id with no contact. Example:
	 * ids a,b where a has logo L1 and b none gives "L1,-1"; if a has no contact, the string stays
	 * empty.
	 */
	private static void setDiscussIcons(DiscussShowData discussShowData) {
		if (StrUtil.notEmptyOrNull(discussShowData.getManIds())
				&& discussShowData.getManIds().contains(",")) {
			String mids[] = discussShowData.getManIds().split(",");
			String iconStr = "";
			for (int i = 0; i < mids.length; i++) {
				SelData selData = ContactUtil.getCMByMid(mids[i],
						discussShowData.getgCoId(), true, true);
				if (selData == null)
					break;

				String mLogo = selData.getmLogo();
				if (mLogo == null)
					mLogo = "-1";
				if (StrUtil.notEmptyOrNull(iconStr)) {
					iconStr += "," + mLogo;
				} else {
					iconStr = mLogo;
				}
			}
			discussShowData.setIconStrs(iconStr);
		}
	}

	/**
	 * Looks up the composite under the image key in memory, then on disk at 44dp square, and
	 * copies a disk hit into the memory cache. On a miss, it starts loading each member logo as a
	 * very small thumbnail with no target view, then loads the image key itself into iv.
	 */
	private static void showMutilDo(ImageView iv, DiscussShowData showData) {
		BitmapUtil bitmapUtil = SytevioApplication.getInstance().getBitmapUtil();
		Bitmap bitmap = bitmapUtil
				.getBitmapFromCache(showData.getImgKey());
		if (bitmap == null) {
			bitmap = bitmapUtil.getBitmapFromDiskCache(showData.getImgKey(), new ImageSize(
					XUtil.dip2px(44), XUtil.dip2px(44)));

			if (bitmap != null) {
				bitmapUtil.getMemoryCache().put(
						showData.getImgKey(),
						bitmap);
			}
		}
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		} else {
			// Entries of -1 mark members without a logo and are skipped.
			if (StrUtil.notEmptyOrNull(showData.getIconStrs()) && showData.getIconStrs().contains(",")) {
				String icons[] = showData.getIconStrs().split(",");
				for (int i = 0; i < icons.length; i++) {
					String str = icons[i];
					if (!StrUtil.isEmptyOrNull(str)
							&& !str.equalsIgnoreCase("-1")) {
						bitmapUtil.load(null, str,
								EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL
										.value());
					}
				}
			}
			bitmapUtil.load(iv, showData.getImgKey(), null);
		}
		iv.setBackgroundResource(R.drawable.discuss_icon_bg);
	}

	/**
	 * Deletes any stored composite row for this key, then shows one contact: the whole manIds
	 * value, or the principal when manIds is empty. A missing contact or logo falls back to the
	 * contact_do_icon drawable.
	 */
	private static void setSingleDicsussIcon(ImageView iv,
			DiscussShowData showData) {
		SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
		if (dbUtil != null) {
			dbUtil.delete(showData);
		}

		String contactMid;
		if (StrUtil.notEmptyOrNull(showData.getManIds())) {
			contactMid = showData.getManIds();
		} else {
			contactMid = showData.getPrinId();
		}
		SelData contact = ContactUtil.getCMByMid(contactMid,
				showData.getgCoId(), true, true);
		if (contact != null) {
			if (StrUtil.notEmptyOrNull(contact.getmLogo())) {
				SytevioApplication
						.getInstance()
						.getBitmapUtil()
						.load(iv,
								contact.getmLogo(),
								EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL
										.value());
			} else {
				SytevioApplication
						.getInstance()
						.getBitmapUtil()
						.load(iv,
								ImageDownloader.Scheme.DRAWABLE
										.wrap(R.drawable.contact_do_icon + ""),
								null);
			}
		} else {
			SytevioApplication
					.getInstance()
					.getBitmapUtil()
					.load(iv,
							ImageDownloader.Scheme.DRAWABLE.wrap(R.drawable.contact_do_icon + ""),
							null);
		}
		// Undoes the frame background that showMutilDo sets.
		iv.setBackgroundResource(0);
	}

	/**
	 * Request parameters for fetching one discussion's details by dId.
	 */
	public static ServiceParams getDiscussDetailParam(String dId) {
		ServiceParams ps = new ServiceParams(
				EnumData.RequestType.DISCUSS_OFDETAILS.order());
		ps.put("dId", dId);
		return ps;
	}

	/**
	 * One-line preview of a progress entry. A meeting shows [约局]. A link shows [链接] plus the
	 * parsed title, or the original content if parsing fails, with bare [链接] when that is empty.
	 * An entry with no text shows a tag for its picture, voice, video or file attachment. Example:
	 * empty content, attach type VOICE, no link or location gives [语音].
	 */
	public static String getDiscussProgressNotice(DiscussProgress progress) {
		String _content = progress.getContent();
		if (TalkDataHandler.isMeet(progress))
			_content = "[约局]";
		else if (StrUtil.notEmptyOrNull(progress.getLink())) {
			try {
				LinksData linksData = JSON.parseObject(progress.getLink(),
						LinksData.class);
				if (linksData != null) {
					_content = "[链接]" + linksData.getTitle();
				}
			} catch (JSONException e) {

			}
			if (StrUtil.isEmptyOrNull(_content)) {
				_content = "[链接]";
			}
		} else {
			if (StrUtil.isEmptyOrNull(_content)) {
				if (progress.getAttachType() == EnumData.AttachType.PICTURE
						.value()) {
					_content = "[图片]";
				} else if (progress.getAttachType() == EnumData.AttachType.VOICE
						.value()) {
					_content = "[语音]";
				} else if (progress.getAttachType() == EnumData.AttachType.VIDEO
						.value()) {
					_content = "[视频]";
				} else if (progress.getAttachType() == EnumData.AttachType.FILE
						.value()) {
					_content = "[文件]";
				}
			}
		}
		// A non-empty location overrides every earlier choice.
		if (StrUtil.notEmptyOrNull(progress.getLocusContent()))
			_content = "[位置]";

		return _content;
	}
}
