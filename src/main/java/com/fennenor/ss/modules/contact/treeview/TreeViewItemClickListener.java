/*
 * Handles taps and long presses on the rows of a list backed by TreeViewAdapter. A tap on a leaf
 * opens the contact for its member id, and a tap on a branch expands or collapses it by editing
 * the adapter's visible element list. Expanding inserts the direct children found in the full data
 * list; collapsing removes the following rows of deeper level. A long press on a leaf offers a
 * move action that opens GroupSelectActivity. List positions are reduced by one to map them to
 * adapter items.
 */
package com.fennenor.ss.modules.contact.treeview;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.modules.contact.GroupSelectActivity;
import com.sytevio.utils.StrUtil;

import java.util.ArrayList;

public class TreeViewItemClickListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private TreeViewAdapter treeViewAdapter;
	private SharedTitleActivity ctx;

	private Dialog longDialog;

	public TreeViewItemClickListener(SharedTitleActivity ctx, TreeViewAdapter treeViewAdapter) {
		this.ctx = ctx;
		this.treeViewAdapter = treeViewAdapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Subtracting one maps the ListView position to the adapter index, as when the list has
		// one header row.
		Element element = treeViewAdapter.getItem(position - 1);

		ArrayList<Element> elements = treeViewAdapter.getElements();
		ArrayList<Element> elementsData = treeViewAdapter.getElementsData();
		if (!element.isHasChildren()) { // 最后一层
			EnterpriseContact currentItem = (EnterpriseContact) element.getContact();
			String mid = null;
			if (element != null && currentItem != null && StrUtil.notEmptyOrNull(currentItem.getMid())) {
				mid = currentItem.getMid();
			}
			if (StrUtil.notEmptyOrNull(mid))
				XUtil.viewClickDo(ctx, mid, SytevioApplication.getgMCoId());
		} else if (element.isExpanded()) { // 展开状态
			element.setExpanded(false);
			ArrayList<Element> elementsToDel = new ArrayList<Element>();
			// The element sits at index position - 1, so the scan starts just after it and stops
			// at the first row whose level is not deeper. For a level-1 element at index 3, rows
			// from index 4 are removed until a row of level 1 or less, which removes every visible
			// descendant.
			for (int ii = position; ii < elements.size() && element.getLevel() < elements.get(ii).getLevel(); ii++) {
				elementsToDel.add(elements.get(ii));
			}
			elements.removeAll(elementsToDel);
			treeViewAdapter.notifyDataSetChanged();
		} else { // 未展开
			element.setExpanded(true);
			// Each child is inserted at position - 1 + i, right after the element and in the order
			// found in elementsData. Children are set collapsed, so grandchildren stay hidden.
			int i = 1;
			for (Element e : elementsData) {
				if (e.getParendId().equals(element.getId())) {
					e.setExpanded(false);
					elements.add(position - 1 + i, e);
					i++;
				}
			}
			treeViewAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Element ele = treeViewAdapter.getItem(position - 1);
		if (!ele.isHasChildren()) { // 最后一层
			String mid = null;
			EnterpriseContact contt = (EnterpriseContact) ele.getContact();
			if (contt != null && StrUtil.notEmptyOrNull(contt.getMid())) {
				mid = contt.getMid();
			}
			if (StrUtil.notEmptyOrNull(mid))
				onTreeContactLongClick(mid);
		}
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}

	/****************************** 显示联系人的长按对话框 ****************************/
	private void onTreeContactLongClick(final String mid) {
		String[] strArray = new String[] { "移至" };
		longDialog = DialogUtil.initLongClickDialog(ctx, null, strArray, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the new screen opens; the current company id and the
				// contact's member id are passed as extras.
				longDialog.dismiss();
				Intent newIntent = new Intent(ctx, GroupSelectActivity.class);
				newIntent.putExtra("param_coid", SytevioApplication.getgMCoId());
				newIntent.putExtra("key_contact_mid", mid);
				ctx.startActivity(newIntent);
			}
		});
		longDialog.show();
	}

}
