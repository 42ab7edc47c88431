/*
 * Screen contract: give a layout id, build views, attach listeners, and handle clicks by view id.
 */
package com.meltario.im.interfaces;

import android.view.View;

public interface UIInterface extends View.OnClickListener {
	public int getLayoutId();
	public void initView();
	public void initListener();
	public void onClick(int id);
}
