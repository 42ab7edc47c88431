/*
 * Abstract callback that QuickAction calls when an entry is tapped. It carries an arbitrary tag
 * object chosen when the listener is created.
 */
package com.sytevio.utils.dialog.quickaction;

/**
 * QuickAction 的点击回调。tag 是建立监听时附带的对象（可为 null），留给子类使用。
 */
public abstract class OnActionItemClickListener {
	protected Object tag;

	public OnActionItemClickListener(Object tag) {
		this.tag = tag;
	}

	/**
	 * @param source 被点击的弹出菜单
	 * @param pos 被点击项在菜单里的位置
	 * @param actionId 被点击项的 id
	 */
	public abstract void onItemClick(QuickAction source, int pos, int actionId);
}
