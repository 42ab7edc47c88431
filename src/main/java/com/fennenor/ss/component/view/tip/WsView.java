/*
 * Shows a tip row with the count that XUtil.wsCount returns for the type codes given to initWs,
 * and opens WaitSendActivity when the row is tapped. The constructor inflates the layout through
 * initView before any data is set. initData hides the row when the count is null or not positive;
 * otherwise it writes the count into tvTips and wires the click. hideWs and hideSingleWs only hide
 * the row, so showing it again needs another initData call.
 */
package com.fennenor.ss.component.view.tip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.modules.assist.waitsend.WaitSendActivity;

/**
 * 该view查询数据库中，是否有检索数据为待发送数据
 *
 */
public class WsView extends LinearLayout {

	private RelativeLayout rlView;
	private TextView tvTips;
	private LinearLayout llWs;
	private int[] iType;

	private Context ctx;

	public WsView(Context context) {
		this(context, null);
	}

	public WsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		// ctx must be assigned before this call because initView inflates through it.
		this.initView();
	}

	public void initWs(int[] itype) {
		iType = itype;
		initData();
	}

	public void initWs(Context context, int[] itype) {
		iType = itype;
		ctx = context;
		initData();
	}

	public void hideWs() {
		Integer wsCount = XUtil.wsCount(iType);
		if (wsCount == 0)
			rlView.setVisibility(View.GONE);
	}

	// 单独隐藏View
	public void hideSingleWs() {
		rlView.setVisibility(View.GONE);
	}

	public void initData() {
		// A null or empty type array returns without touching visibility, so the row keeps
		// whatever state it had.
		if (null == iType || iType.length <= 0)
			return;
		Integer WsCount = XUtil.wsCount(iType);
		if (null == WsCount || WsCount <= 0) {
			rlView.setVisibility(View.GONE);
			return;
		}
		tvTips.setText(WsCount + "条发送失败");
		llWs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, WaitSendActivity.class);
				intent.putExtra("key_ws_type", iType);
				((Activity) ctx).startActivityForResult(intent, 117);
			}
		});
		rlView.setVisibility(View.VISIBLE);
	}

	public void initView() {

		rlView = (RelativeLayout) ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_waitsend, null);
		rlView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		tvTips = (TextView) rlView.findViewById(R.id.tvTips);
		llWs = (LinearLayout) rlView.findViewById(R.id.llWs);

		addView(rlView);

	}

	public TextView getTvTips() {
		return tvTips;
	}

	public void setTvTips(TextView tvTips) {
		this.tvTips = tvTips;
	}

}
