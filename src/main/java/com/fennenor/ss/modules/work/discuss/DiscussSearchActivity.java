/*
 * Runs a keyword search over discussion groups on top of SharedSearchActivity. The base class gets
 * the request parameters, the numeric paging id of each item and the result adapter from this
 * class. A tap opens a join dialog when DiscussHandle.canJoin allows it, and otherwise opens
 * DiscussProgressActivity. A long press shows the searched-item popup. Confirming the dialog sends
 * a join request, and when the reply arrives the group is dropped from getSelDatas and the adapter
 * is rebound.
 */
package com.fennenor.ss.modules.work.discuss;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedSearchActivity;
import com.fennenor.ss.component.activity.assist.SharedSearchAdapter;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.net.work.discuss.DiscussData;
import com.fennenor.ss.modules.work.discuss.assist.DiscussHandle;
import com.fennenor.ss.modules.work.discuss.assist.DiscussSearchAdapter;
import com.sytevio.utils.dialog.SharedCommonDialog;

public class DiscussSearchActivity extends SharedSearchActivity<DiscussData> implements
		AdapterView.OnItemLongClickListener {
	
	/**
	 * Created lazily by getAdapter, so the base class and joinDiscuss share one instance.
	 */
	private DiscussSearchAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Long presses go to onItemLongClick, while taps arrive through the overridden
		// onItemClick.
		this.getPlSearch().getRefreshableView().setOnItemLongClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DiscussData discuss = (DiscussData) parent.getItemAtPosition(position);
		if (DiscussHandle.canJoin(discuss))
			joinDialog(discuss);
		else {
			startToActivity(DiscussProgressActivity.class, discuss);
		}
	}

	@Override
	protected ServiceParams getParam(Integer prewId, Integer nextId) {
		// prewId and nextId are the paging bounds chosen by the base class, and lastText is the
		// keyword that was searched last.
		ServiceParams params = new ServiceParams(
				EnumData.RequestType.SEARCH_DISCUSS.order(), prewId, nextId);
		params.put("keyword", lastText);
		return params;
	}

	@Override
	public Integer getIdByData(DiscussData t) {
		// Returns null for null data or a dId that is not a number: "42" gives 42, and "4a" prints
		// the stack trace and gives null.
		Integer id = null;
		if (t != null) {
			try {
				id = Integer.parseInt(t.getdId());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return id;
	}

	@Override
	public SharedSearchAdapter<DiscussData> getAdapter() {
		if(adapter == null)
			adapter = new DiscussSearchAdapter(this);
		return adapter;
	}

	public void joinDialog(final DiscussData discuss) {
		SharedCommonDialog.Builder builder = new SharedCommonDialog.Builder(this);
		// The dialog content is inflated from view_join_input, and its etJoinReason field becomes
		// the verification message.
		View joinReasonView = LayoutInflater.from(this).inflate(
				R.layout.view_join_input, null);
		final EditText etInput = (EditText) joinReasonView
				.findViewById(R.id.etJoinReason);
		etInput.setHint("请输入验证信息");
		builder.setTitle("加入群聊");
		builder.showBar(false);
		builder.setTitleAttr(true, null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The typed text is trimmed before sending, so input of only spaces is sent as an
				// empty reason.
				joinDiscuss(etInput.getText().toString().trim(), discuss);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setContentView(joinReasonView);
		builder.create().show();
	}

	private void joinDiscuss(String joinReason, final DiscussData discuss) {
		if (discuss != null) {
			ServiceParams params = new ServiceParams(
					EnumData.RequestType.JOIN_DISCUSS.order());
			params.put("joinReason", joinReason);
			params.put("dId", discuss.getdId());
			// The requester's onResult callback takes the updated list and the adapter refresh.
			UserService.getDataFromServer(params, new ServiceRequester() {
				@Override
				public void onResult(ResultEx result) {
					
					// 申请加入后从搜索结果中移除该群并刷新界面
					getSelDatas().remove(discuss);
					// Passing the same list back to setItems rebinds the adapter so the removed
					// row disappears.
					getAdapter().setItems(getSelDatas());
				}
			});
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		DiscussData discuss = (DiscussData) parent.getItemAtPosition(position);
		if(discuss != null)
			DiscussHandle.showSearchedEditPopup(this, discuss);
		// Returning true marks the long press as consumed, even when the row has no data.
		return true;
	}
	
}
