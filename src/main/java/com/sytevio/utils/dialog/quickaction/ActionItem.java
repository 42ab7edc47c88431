/*
 * Holds one menu entry's id, title, optional icon and selected flag. QuickAction reads these
 * values when it builds the entry's view.
 */
package com.sytevio.utils.dialog.quickaction;

import android.graphics.drawable.Drawable;

/**
 * 弹出菜单（QuickAction 或操作对话框）里的一项：id、文字、可选图标，以及是否为当前选中项。
 */
public class ActionItem {
	private int actionId;
	private String title;
	private Drawable icon;
	/**
	 * Read only when the item is added to a QuickAction, so changing it later does not restyle an
	 * entry already added.
	 */
	private boolean selected;

	public ActionItem(int actionId, String title) {
		this(actionId, title, null);
	}

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
