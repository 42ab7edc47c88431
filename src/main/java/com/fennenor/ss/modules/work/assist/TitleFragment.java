/*
 * Base for pager fragments. It keeps a loaded flag per instance, a static index of the current
 * page written by DetailPagerAdapter, and a click hook for the right title button.
 */
package com.fennenor.ss.modules.work.assist;

import android.support.v4.app.Fragment;
import android.view.View;

public abstract class TitleFragment extends Fragment implements
		View.OnClickListener {

	private boolean bLoaded = false;
	public static int itemPosition = 0;

	public boolean isbLoaded() {
		return bLoaded;
	}

	public void setbLoaded(boolean bLoaded) {
		this.bLoaded = bLoaded;
	}

	public abstract void btRightClick();

}
