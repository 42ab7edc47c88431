/*
 * Shows the members of a group chat. The comma-separated manIds of the DiscussData are split into
 * two index-aligned lists, member ids and display names, and the adapter shows the names list
 * directly. A long press looks up the member and opens DiscussHandle's removal popup. When removal
 * succeeds, removePartInSuccess deletes the same index from both lists and refreshes the list.
 */
package com.fennenor.ss.modules.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.net.work.discuss.DiscussData;
import com.fennenor.ss.modules.work.discuss.assist.DiscussHandle;
import com.sytevio.utils.StrUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊参与人列表：extra "basedata" 为群聊（DiscussData），列出 manIds 中的成员；
 * 长按某人可将其移出群聊，移出成功后由 DiscussHandle 回调 removePartInSuccess。
 */
public class PartInContactActivity extends SharedDetailTitleActivity {

	private DiscussData discussData;
	/**
	 * mids and names always change together, so position i in the list refers to mids.get(i).
	 */
	private final List<String> mids = new ArrayList<String>();
	private final List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_part_in_contact);
		sharedTitleView.initTopBanner("参与人");
		if (getDataParam() instanceof DiscussData) {
			discussData = (DiscussData) getDataParam();
			if (StrUtil.notEmptyOrNull(discussData.getManIds())) {
				// Example: "m1,,m2" gives two members, m1 and m2; the empty piece is skipped.
				for (String mid : discussData.getManIds().split(",")) {
					if (StrUtil.notEmptyOrNull(mid)) {
						mids.add(mid);
						names.add(getName(mid));
					}
				}
			}
		}
		ListView lvContact = (ListView) findViewById(R.id.lv_contact);
		// The adapter wraps the names list itself, so removing from names and calling
		// notifyDataSetChanged updates the screen.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		lvContact.setAdapter(adapter);
		lvContact.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Members are looked up within the group's own organization, gCoId; if none is
				// found, no popup is shown.
				SelData selData = ContactUtil.getCMByMid(mids.get(position), discussData.getgCoId());
				if (selData != null) {
					DiscussHandle.showDeletePartInPopup(PartInContactActivity.this, selData, discussData);
				}
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});
	}

	private String getName(String mid) {
		SelData selData = ContactUtil.getCMByMid(mid, discussData.getgCoId());
		// If the contact is unknown or has no name, the raw member id is shown.
		return selData != null && StrUtil.notEmptyOrNull(selData.getmName()) ? selData.getmName() : mid;
	}

	/**
	 * 移出群聊成功：从列表中去掉此人
	 */
	public void removePartInSuccess(String mid) {
		// indexOf finds the first matching entry; an id that is not in the list is ignored.
		int index = mids.indexOf(mid);
		if (index >= 0) {
			mids.remove(index);
			names.remove(index);
			adapter.notifyDataSetChanged();
		}
	}
}
