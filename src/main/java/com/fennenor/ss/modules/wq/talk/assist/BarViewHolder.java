/*
 * Holds the image view and text view of one grid cell so they are looked up once and reused.
 */
package com.fennenor.ss.modules.wq.talk.assist;

import android.widget.TextView;

import com.sytevio.utils.view.CommonImageView;

class BarViewHolder {
	CommonImageView gv_vh_iv01;
	TextView gv_vh_tv01;
}
