/*
 * Shows a message-center tip strip that counts messages of the given business types through XUtil
 * and hides itself when there are none. Otherwise it shows "N条新消息", the avatar of the newest
 * matching message's author, and opens MsgCenterActivity when tapped. The constructor calls
 * initView, which inflates view_msg_center and finds its child views; initMc then stores the types
 * and optional id and runs initData to do the counting, querying and binding. Only the inflated
 * rlView is switched between GONE and VISIBLE, while the outer layout stays attached.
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
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.wq.msgcenter.MsgCenterData;
import com.fennenor.ss.modules.wq.msgcenter.MsgCenterActivity;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.view.CommonImageView;

/**
 * 消息中心小组件
 */

public class McView extends LinearLayout { 

	private RelativeLayout rlView; 
	private LinearLayout llMc;
	private CommonImageView ivHead; 
	private TextView tvTips; 
	/**
	 * Business type codes that filter both the count and the newest-message query; they are set
	 * only through initMc.
	 */
	private int[] iType;
	private Context ctx; 
	/**
	 * Optional id: when non-empty it narrows the count by supId and the newest-message query by
	 * cId, and it is passed on to MsgCenterActivity.
	 */
	private String clId;

	public McView(Context context) {
		this(context, null);
	}

	public McView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context; 
		initView();
	}
	
	public void initMc(int[] itype,String clId){
		this.iType = itype; 
		this.clId = clId;
		initData();
	}
	
	/**
	 * This overload leaves clId unchanged, so an id from an earlier initMc(int[], String) call
	 * still filters the results.
	 */
	public void initMc(int[] itype){
		this.iType = itype; 
		initData();
	}

	public void hideMc() {
		rlView.setVisibility(View.GONE);
	}

	/**
	 * Writes into tvTips, ivHead and llMc, so it relies on initView having already run in the
	 * constructor.
	 */
	private void initData() {
		
		if (iType == null || iType.length <= 0) {
			hideMc();
			return;
		}
		
		Integer mcCount = 0;

		// 单引号转义，避免拼接进 SQL 条件时被注入
		if(StrUtil.notEmptyOrNull(clId)){
			mcCount = XUtil.mcCountBusinessType(true, iType, "supId = '" + clId.replace("'", "''") + "'");
		}else{
			mcCount = XUtil.mcCountBusinessType(true, iType, null);
		}
		
		// A null or non-positive count hides the strip before any listener or avatar is set up.
		if (null == mcCount || mcCount <= 0) {
			hideMc();
			return;
		}


		tvTips.setText(mcCount + "条新消息");

		// Each initData call replaces the previous listener. ctx is cast to Activity and used for
		// startActivityForResult with code 116, so the view must be built from an Activity
		// context.
		llMc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) { 

				Intent intent = new Intent(ctx, MsgCenterActivity.class);
				intent.putExtra("key_mc_type", iType);
				intent.putExtra("key_mc_readed", false);
				if(StrUtil.notEmptyOrNull(clId)){
					intent.putExtra("clId", clId);
				}
				
				((Activity)ctx).startActivityForResult(intent, 116);
			}
		});

		// Builds the where clause for the newest message, e.g. types {3,5} with clId "a'b" give
		// "business_type in ( 3,5) and cId = 'a''b'".
		StringBuffer itype = new StringBuffer();
		
		if (iType != null) {
			itype.append("business_type in ( ");
			for (int i = 0; i < iType.length; i++) {
				if (i == iType.length - 1) {
					itype.append(iType[i]).append(")");
				} else {
					itype.append(iType[i]).append(",");
				}
			}
		} else {
			itype.append(" 1 = 1");
		}
		
		if(StrUtil.notEmptyOrNull(clId)){
			itype.append(" and cId = '" + clId.replace("'", "''") + "'");
		}
		 
		
		MsgCenterData tMcd = null;
		tMcd = SytevioApplication.getInstance().getDbUtil()
						.findTopByWhere(MsgCenterData.class, itype.toString());
		
		// If no contact is found for the message's mid, ivHead keeps whatever image it already
		// had; only a found contact without a logo falls back to the default people image.
		if (null != tMcd) { 
			SelData tCm = ContactUtil.getCMByMid(tMcd.getMid(), tMcd.getgCoId());// 动态作者
			if (null != tCm) {
				if (!StrUtil.isEmptyOrNull(tCm.getmLogo())) {
					SytevioApplication
							.getInstance()
							.getBitmapUtil()
							.loadRound(
									ivHead,
									tCm.getmLogo(),
									EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL
											.value());
				} else {
					ivHead.setImageResource(GlobalUtil
							.getPeopleRes(ctx));
				}
			}
		} else {
			ivHead.setImageResource(GlobalUtil.getPeopleRes(ctx));
		}
		// Reached only with a positive count, so a later initMc that finds zero messages hides the
		// strip again.
		rlView.setVisibility(View.VISIBLE);
	}

	public void initView() {
		// Inflated without a parent, so the width and height params are set explicitly before
		// addView.
		rlView = (RelativeLayout) ((LayoutInflater) ctx
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_msg_center, null);
		rlView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		tvTips = (TextView) rlView.findViewById(R.id.tvTips);
		ivHead = (CommonImageView) rlView.findViewById(R.id.ivHead);
		llMc = (LinearLayout) rlView.findViewById(R.id.llMc);

		addView(rlView);
	}

	/**
	 * The setters only swap the field reference; the view that is actually laid out stays in
	 * place, while initData draws into whatever view the field now holds.
	 */
	public CommonImageView getIvHead() {
		return ivHead;
	}

	public void setIvHead(CommonImageView ivHead) {
		this.ivHead = ivHead;
	}

	public TextView getTvTips() {
		return tvTips;
	}

	public void setTvTips(TextView tvTips) {
		this.tvTips = tvTips;
	}
}
